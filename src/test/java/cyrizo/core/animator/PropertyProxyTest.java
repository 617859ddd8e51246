/*
 * Exercises PropertyProxy against StubModel and StubCalculationEngine; setUp builds a fresh pair
 * for each test, with the independent term t and a declared term x. According to these tests, a
 * proxy is a plain number until it gets a known name, and from then on it reads and writes the
 * engine at its situation and at the engine's current iteration. The anonymous listeners only bump
 * int counters, so each check compares a counter with the number of events expected. The tests
 * also pin when a write is dropped: on a fixed proxy, on the independent term, and when the proxy
 * is bound to an iteration other than the current one.
 */
package cyrizo.core.animator;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

import cyrizo.stubs.StubCalculationEngine;
import cyrizo.stubs.StubModel;

public class PropertyProxyTest
{
	private StubCalculationEngine engine;
	private StubModel model;
	private int changed, propertyChanged, nameChanged, fixedChanged;

	private INumberListener numberListener = new INumberListener() {
		public void changed() { changed++; }
	};

	private IPropertyListener propertyListener = new IPropertyListener() {
		public void propertyChanged() { propertyChanged++; }
		public void propertyNameChanged() { nameChanged++; }
		public void fixedChanged() { fixedChanged++; }
	};

	@Before
	public void setUp() {
		engine = new StubCalculationEngine("t");
		engine.declare("x");
		model = new StubModel(engine);
	}

	private PropertyProxy term(String name, int situation) {
		PropertyProxy proxy = new PropertyProxy(model);
		proxy.setName(name);
		proxy.setSituation(situation);
		return proxy;
	}

	@Test
	public void numberIsWrittenUnlessFixedAndTellsItsListeners() {
		PropertyProxy proxy = new PropertyProxy(model);
		proxy.addListener(numberListener);
		proxy.addListener(propertyListener);

		proxy.setValue(4);
		assertTrue(proxy.isNumber());
		assertEquals(4, proxy.getValue(), 0);
		assertEquals(1, changed);
		assertEquals(1, propertyChanged);

		proxy.setIsFixed(true);
		assertEquals(1, fixedChanged);
		// This write is ignored while the proxy is fixed, so the value stays 4; the two-argument
		// setValue with true writes anyway and leaves the flag set.
		proxy.setValue(5);
		assertEquals(4, proxy.getValue(), 0);
		proxy.setValue(6, true);
		assertEquals(6, proxy.getValue(), 0);
		assertTrue(proxy.isFixed());

		proxy.removeListener(numberListener);
		proxy.removeListener(propertyListener);
		// With both listeners removed, the sum of the counters must not move, whatever events the
		// next calls raise.
		int before = changed + propertyChanged + fixedChanged;
		proxy.setIsFixed(false);
		proxy.setValue(7);
		assertEquals(7, proxy.getValue(), 0);
		assertEquals(before, changed + propertyChanged + fixedChanged);
	}

	@Test
	public void termReadsAndWritesTheEngine() {
		engine.set(0, "x", 1);
		engine.set(2, "x", 3);
		PropertyProxy proxy = new PropertyProxy(model);
		proxy.addListener(propertyListener);
		proxy.setName("x");
		assertTrue(proxy.isTerm());
		assertEquals(1, nameChanged);
		assertEquals(1, proxy.getValue(), 0);
		proxy.setSituation(2);
		assertEquals(3, proxy.getValue(), 0);

		// At iteration 1 the write of 8 lands in that iteration, while iteration 0 still holds 3,
		// which getValue(0) reads.
		engine.moveTo(1);
		proxy.setValue(8);
		assertEquals(8, engine.get(2, "x"), 0);
		assertEquals(3, proxy.getValue(0), 0);

		PropertyProxy independent = term("t", 0);
		assertTrue(independent.isTerm());
		// Writes to the independent term t are dropped, so the engine still reads its default of 0
		// at situation 0.
		independent.setValue(9);
		assertEquals(0, engine.get(0, "t"), 0);

		PropertyProxy bound = term("x", 2);
		// With the proxy bound to iteration 0 while the engine is at 1, the write is dropped and 8
		// stays; once the engine is back at 0, the same write goes through and replaces the 3
		// there.
		bound.setIteration(0);
		bound.setValue(10);
		assertEquals(8, engine.get(2, "x"), 0);
		engine.moveTo(0);
		bound.setValue(10);
		assertEquals(10, engine.get(2, "x"), 0);

		PropertyProxy unknown = term("y", 0);
		// y was never declared, so the proxy is invalid, and setValue turns it into a plain number
		// without touching the engine.
		assertFalse(unknown.isValid());
		unknown.setValue(2);
		assertTrue(unknown.isNumber());
		assertEquals(2, unknown.getValue(), 0);
		assertFalse(engine.exists("y"));
	}

	@Test
	public void limitsRunAcrossIterationsAndResetAtZero() {
		// Iteration 0 holds 5 and iterations 1 to 4 get 6 to 9, so the extremes are 5 and 9; back
		// at iteration 0 only that iteration counts, which gives 5 for both.
		engine.set(0, "x", 5);
		PropertyProxy proxy = term("x", 0);
		for(int i = 1; i < 5; i++)
		{
			engine.moveTo(i);
			engine.set(0, "x", 5 + i);
		}
		assertEquals(5, proxy.getMinimum(), 0);
		assertEquals(9, proxy.getMaximum(), 0);

		engine.moveTo(0);
		assertEquals(5, proxy.getMinimum(), 0);
		assertEquals(5, proxy.getMaximum(), 0);
	}

	@Test
	public void modelChangeInvalidatesATermTheEngineLost() {
		PropertyProxy proxy = term("x", 0);
		// Once x is removed from the engine and modelChanged fires, the proxy is expected to
		// replace its name with INVALID_PROPERTY.
		engine.remove("x");
		model.fireModelChanged();
		assertEquals(PropertyProxy.INVALID_PROPERTY, proxy.getName());
		assertFalse(proxy.isValid());
	}

	@Test
	public void copiesKeepANumberOrATerm() {
		PropertyProxy number = new PropertyProxy(model);
		number.setValue(2.5);
		PropertyProxy termProxy = term("x", 3);
		termProxy.setIsFixed(true);

		PropertyProxy numberCopy = new PropertyProxy(number);
		assertTrue(numberCopy.isNumber());
		assertEquals(2.5, numberCopy.getValue(), 0);
		PropertyProxy termCopy = new PropertyProxy(termProxy);
		assertEquals("x", termCopy.getName());
		assertEquals(3, termCopy.getSituation());
		assertTrue(termCopy.isFixed());

		PropertyProxy copied = new PropertyProxy(model);
		copied.copy(termProxy);
		assertTrue(copied.isTerm());
		assertEquals(3, copied.getSituation());
		assertTrue(copied.isFixed());
		// copy takes the term, situation and fixed flag, but not an iteration binding.
		assertFalse(copied.getIsIterationSet());
		copied.copy(number);
		assertTrue(copied.isNumber());
		assertEquals(2.5, copied.getValue(), 0);
		// Copying a number onto a term writes nothing into the engine, so x at situation 3 still
		// reads 0.
		term("x", 3).copy(number);
		assertEquals(0, engine.get(3, "x"), 0);
		engine.moveTo(1);
		// After the engine moves on, a copy of a number still gives 2.5, because a number does not
		// depend on the iteration.
		assertEquals(2.5, new PropertyProxy(number).getValue(), 0);
	}

	@Test
	public void displayTextFollowsTheModelAndNaNIsCaught() {
		// With two places and exponential notation from 10 to the power 4, 1234.567 shows as
		// 1234.57; the absolute value of -12345.678 reaches 10000, and the pattern 0.00E0 gives
		// -1.23E4, as Value.synchronizedFormat would.
		model.setDecimalPlaces(2);
		model.setExponentialThreshold(4);
		PropertyProxy number = new PropertyProxy(model);
		number.setValue(1234.567);
		assertEquals("PropertyProxy - 1234.57", number.toString());
		number.setValue(-12345.678);
		assertEquals("PropertyProxy - -1.23E4", number.toString());
		engine.set(1, "x", 0.5);
		assertEquals("PropertyProxy - x[1] = 0.50", term("x", 1).toString());

		assertFalse(number.isNaNOrInfinite());
		number.setValue(Double.NaN);
		assertTrue(number.isNaNOrInfinite());
		// Infinity sits at iteration 0 and is copied into iteration 1, where it is then
		// overwritten with 1; the check without an argument reads only the current iteration, and
		// the other check is given iteration 0.
		engine.set(0, "x", Double.POSITIVE_INFINITY);
		engine.moveTo(1);
		engine.set(0, "x", 1);
		PropertyProxy proxy = term("x", 0);
		assertFalse(proxy.isNaNOrInfinite());
		assertTrue(proxy.isNaNOrInfinite(0));
	}

	@Test
	public void noCalculateReachesTheEngineAndDisposeStopsIterationNews() {
		PropertyProxy proxy = term("x", 0);
		// begin and end reach the engine, whose depth counter goes up to 1 and back to 0.
		proxy.beginNoCalculate();
		assertEquals(1, engine.getNoCalculateDepth());
		proxy.endNoCalculate();
		assertEquals(0, engine.getNoCalculateDepth());

		proxy.addListener(propertyListener);
		// An iteration change raises propertyChanged on a term proxy; after Dispose the next
		// change raises none, so the count stays 1.
		engine.moveTo(1);
		assertEquals(1, propertyChanged);
		proxy.Dispose();
		engine.moveTo(2);
		assertEquals(1, propertyChanged);
	}
}
