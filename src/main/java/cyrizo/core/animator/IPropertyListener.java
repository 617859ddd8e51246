package cyrizo.core.animator;

/**
 * Told when a property proxy's value, name or fixed flag changes.
 */
public interface IPropertyListener {
	void propertyChanged();
	void propertyNameChanged();
	void fixedChanged();
}
