/*
 * Adapts a single value, either a local number or a term named in the calculation engine at a
 * situation. It listens to the engine so that each iteration change widens the tracked minimum and
 * maximum and notifies listeners. It listens to the model so that a term whose name vanishes from
 * the engine is invalidated. Writes are refused when the proxy is fixed, names the independent
 * quantity, or is pinned to another iteration. Number listeners hear only changes made while the
 * proxy is a number; property listeners hear every change.
 */
package cyrizo.core.animator;

import java.util.ArrayList;

import cyrizo.core.model.IModel;
import cyrizo.core.model.IModelListener;
import cyrizo.core.model.engine.ICalculationEngine;
import cyrizo.core.model.engine.ICalculationEngineIterationChangedListener;
import cyrizo.core.model.engine.Value;

public class PropertyProxy implements IPropertyProxy, ICalculationEngineIterationChangedListener, IModelListener
{
	public static final String INVALID_PROPERTY = "";

	/**
	 * Marked transient, so Java serialization skips the engine and both listener lists.
	 */
	private transient ICalculationEngine calculationEngine;
	
	private int situation;
	private int iteration = 0;
	private String name;
	private double value = 0;
	/**
	 * The range seen across iterations, kept by determineLimits and determineFullLimits.
	 */
	private double maximum;
	private double minimum;
	private boolean isNumber;
	/**
	 * Becomes true on the first setIteration and never goes back to false. From then on, setValue
	 * and iteration events act only on that iteration.
	 */
	private boolean isIterationSet = false;
	private transient ArrayList<IPropertyListener> listeners = new ArrayList<IPropertyListener>();
	private transient ArrayList<INumberListener> numberListeners = new ArrayList<INumberListener>();
	private boolean isFixed = false;
	private IModel model;

	/**
	 * Registers with the model and the model's engine, then clears the name, so the proxy starts
	 * out as neither a valid term nor a number.
	 */
	public PropertyProxy(IModel model) {
		this.model = model;

		this.model.addListener(this);
		
		setCalculationEngine(model.getCalculationEngine());
		invalidate();
	}

	/**
	 * No model is set, so the only link is to the engine; the name given here decides, through
	 * setName, whether the proxy is a term.
	 */
	public PropertyProxy(String name, ICalculationEngine calculationEngine) {
		setCalculationEngine(calculationEngine);
		setName(name);
	}

	public PropertyProxy(IPropertyProxy property) {
		model = property.getModel();
		model.addListener(this);
		setCalculationEngine(model.getCalculationEngine());
		setName(property.getName());
		setSituation(property.getSituation());
		setIteration(property.getIteration());
		// The value is assigned directly to avoid setValue's fixed, independent-name and iteration
		// checks and the write to the engine.
		value = property.getValue();
		setIsNumber(property.isNumber());
		setIsFixed(property.isFixed());
	}

	public void setIsNumber(boolean state) {
		isNumber = state;
		onChanged();
	}

	public boolean isNumber() {
		return isNumber;
	}
	
	/**
	 * A term is a non-number whose name exists in the engine.
	 */
	public boolean isTerm() {
		return !isNumber && isValid();
	}

	public void setIsFixed(boolean state) {
		isFixed = state;
		onFixedChanged();		
	}

	private void onFixedChanged() {
		for(IPropertyListener listener : listeners)
		{
			listener.fixedChanged();
		}
	}

	public boolean isFixed() {
		return isFixed;
	}
	
	public int getSituation() {
		return situation;
	}

	public void setSituation(int situation) {
		this.situation = situation;
		determineFullLimits();		
		onChanged();
	}

	public String getName() {
		return name;
	}

	/**
	 * isValid is true whenever isNumber is set, so a number proxy always takes the else branch and
	 * becomes a term. The first branch runs only for a term whose new name is empty or unknown,
	 * turning it into a number; an invalid name replacing an invalid name notifies no one.
	 */
	public void setName(String name) {
		boolean wasPropertyValid = isValid();
		this.name = name;
		
		if (!isValid())
		{
			if (wasPropertyValid)
			{
				isNumber = true;
				onChanged();
				onNameChanged();
			}
		}
		else
		{
			isNumber = false;
			determineFullLimits();		
			
			onChanged();
			onNameChanged();
		}
	}

	private void onNameChanged() {
		for(IPropertyListener listener : listeners)
		{
			listener.propertyNameChanged();
		}
	}

	/**
	 * The guards run in order: fixed, independent name, and pinned iteration mismatch. A proxy
	 * still invalid after them is turned into a number. A term writes through to the engine at its
	 * situation and does not call onChanged here.
	 */
	public void setValue(double value)
	{
		if (isFixed) return;
		
		if (name.compareTo(calculationEngine.getIndependentName()) == 0) return;
		
		if (isIterationSet)
			if (iteration != calculationEngine.getIteration()) return;

		if (!isValid())
			isNumber = true;
		
		if (isNumber)
			this.value = value;
		else
		{
			this.value = value;
			calculationEngine.set(situation, name, value);
		}
		
		if (isNumber) onChanged();
	}
	
	/**
	 * For a number, listeners are notified twice, once inside setValue and once here.
	 */
	public void setValue(double value, boolean ignoreFixed)
	{
		boolean previousIsFixedValue = isFixed;
		if (ignoreFixed) isFixed = false;
		
		setValue(value);
		
		isFixed = previousIsFixedValue;
		
		if (isNumber) onChanged();
	}
	
	public void beginNoCalculate() {
		calculationEngine.beginNoCalculate();
	}

	public void endNoCalculate() {
		calculationEngine.endNoCalculate();
	}
	
	public void addListener(IPropertyListener listener) {
		listeners.add(listener);
	}
	
	public void addListener(INumberListener numberListener) {
		numberListeners.add(numberListener);
	}

	public void removeListener(IPropertyListener listener) {
		listeners.remove(listener);
	}
	
	public void removeListener(INumberListener numberListener) {
		numberListeners.remove(numberListener);
	}

	protected void onChanged() {
		
		if (isNumber())
		{
			for(INumberListener numberListener : numberListeners)
			{
				numberListener.changed();
			}
		}

		for(IPropertyListener listener : listeners)
		{
			listener.propertyChanged();
		}
	}

	/**
	 * An invalid proxy reads as 0; a term reads the engine at the current iteration.
	 */
	public double getValue() {
		if (!isValid())
			return 0;

		if (isNumber)
			return value;
		else
			return calculationEngine.get(situation, getName());
	}
	
	/**
	 * Unlike getValue(), this skips the validity check and passes the name to the engine as it is.
	 */
	public double getValue(int iteration) {
		if (isNumber)
			return value;
		else
			return calculationEngine.get(situation, getName(), iteration);
	}
	
	/**
	 * The current value is folded in, even if determineLimits has not seen it yet; for example,
	 * with a minimum of 2 and a current value of 1, this returns 1.
	 */
	public double getMinimum() {
		if (isNumber)
			return value;
		else
			return minimum > getValue() ? getValue() : minimum;
	}
	
	public double getMaximum() {
		if (isNumber)
			return value;
		else
			return maximum < getValue() ? getValue() : maximum;
	}

	/**
	 * A term is valid only when its name is non-null, non-empty and known to the engine.
	 */
	public boolean isValid() {
		return  isNumber || 
				!(name == null || name.equals("") ||
				  !calculationEngine.exists(getName()));
	}
	
	public void invalidate()
	{
		name = INVALID_PROPERTY;
	}

	public int getDecimalPlaces() {
		return model.getDecimalPlaces();
	}

	public int getExponentialThreshold() {
		return model.getExponentialThreshold();
	}
	
	public ICalculationEngine getCalculationEngine() { return calculationEngine; }
	
	public void setCalculationEngine(ICalculationEngine calculationEngine) {
		this.calculationEngine = calculationEngine;
		this.calculationEngine.addIterationChangedListener(this);		
	}

	/**
	 * Limits are updated even for numbers; only a term notifies, and only when it is unpinned or
	 * pinned to the new iteration.
	 */
	public void calculationEngineIterationChanged() {
		determineLimits();

		if (isNumber) return;

		if (!isIterationSet ||
			iteration == calculationEngine.getIteration())
			onChanged();
	}

	private void determineLimits()
	{
		int iteration = calculationEngine.getIteration();
		// At iteration n > 0, the value at n-1 is folded in; for example, with a range of 1 to 3
		// and a value of 5 at iteration 3 when n = 4, the maximum becomes 5. Iteration 0 resets
		// both ends to the current value.
		if (iteration > 0)
		{
			double value = getValue(iteration-1);
			minimum = minimum > value ? value : minimum;
			maximum = maximum < value ? value : maximum;
		}
		else
		{
			double value  = getValue();
			minimum = value;
			maximum = value;
		}
	}

	/**
	 * Rebuilds the range from the current value and then folds in iterations 0 to iteration-1, for
	 * use after the name or situation changes.
	 */
	private void determineFullLimits()
	{
		double value  = getValue();
		minimum = value;
		maximum = value;
		
		for(int i = 0; i < calculationEngine.getIteration(); i++)
		{
			value = getValue(i);
			minimum = minimum > value ? value : minimum;
			maximum = maximum < value ? value : maximum;
		}
	}

	public void calculationStopped() {}
	
	@Override
	public String toString() {
		String text = "PropertyProxy - ";
		
		if (isNumber)
		{
			text += Value.synchronizedFormat(getValue(), model.getDecimalPlaces(), model.getExponentialThreshold());
		}
		else
			text += getName() + "[" + situation + "] = " + Value.synchronizedFormat(getValue(), model.getDecimalPlaces(), model.getExponentialThreshold());
		
		return text;
	}

	public int getIteration() {
		return iteration;
	}

	public void setIteration(int iteration) {
		this.iteration = iteration;
		isIterationSet = true;
	}
	
	public boolean getIsIterationSet() {
		return isIterationSet;
	}

	/**
	 * A number source copies only its value, not its fixed flag. A term source copies name,
	 * situation and fixed flag, and copies the iteration only if this proxy is already pinned.
	 */
	public void copy(IPropertyProxy property) {
		if (property.isNumber())
		{
			value = property.getValue();
			setIsNumber(true);
		}
		else
		{
			setName(property.getName());
			setSituation(property.getSituation());
			setIsFixed(property.isFixed());
			if (getIsIterationSet()) setIteration(property.getIteration());
		}
	}
	
	public boolean isNaNOrInfinite(int iteration) {
		double value = getValue(iteration);
		return (Double.isInfinite(value) || Double.isNaN(value));
	}
	
	public boolean isNaNOrInfinite() {
		double value = getValue();
		return (Double.isInfinite(value) || Double.isNaN(value));
	}

	public void modelChanged() {
		// isValid is false only for a non-number, so this invalidates a term whose name the engine
		// no longer knows.
		if (!isValid() && !isNumber)
			invalidate();
	}

	public void Dispose() {
		// Both listeners are removed; a proxy built without a model has only the engine one.
		calculationEngine.removeIterationChangedListener(this);
		if (model != null) model.removeListener(this);
		
	}
	
	public void decimalPlacesChanged() {}

	public void exponentialThresholdChanged() {}

	public void useDegreesChanged() {}

	public void situationActiveChanged() {}

	public void isProtectedChanged() {}

	public void modelCleared() {}

	public IModel getModel() {
		return model;
	}
}
