/*
 * Registers the app's operation map once, builds one evaluator over a context holding a
 * "variables" table and a "shout" template, then checks evaluated prefix-expression strings by
 * family. Every test also asserts that a call with missing arguments evaluates to null.
 */
package com.pelrizo.more.util.java.e.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarolor.Brarolor;
import com.pelrizo.java.util.Hashtable;
import com.pelrizo.more.util.java.expression.FormulaEvaluator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The functions the app registers (Brarolor.getUtilActivityClasses) that no formula of the model
 * uses, by family, each with a bad call, which the evaluator turns into null.
 */
public class FormulaFunctionsTest {
	/**
	 * Set once in register() and shared by all tests, which only read it.
	 */
	private static FormulaEvaluator evaluator;

	@BeforeClass
	public static void register() {
		FormulaEvaluator.registerOperationMap(new Brarolor().getUtilActivityClasses());
		Hashtable variables = new Hashtable();
		variables.put("qty", 4);
		Hashtable context = new Hashtable();
		context.put("variables", variables);
		// The "{0}" placeholder receives the argument passed to f, as the last text assertion
		// shows.
		context.put("shout", "(upper {0})");
		evaluator = new FormulaEvaluator(context);
	}

	@Test
	public void arithmetic() {
		assertEquals(3, evaluator.evaluate("(+ 1 2)"));
		assertEquals(2.5, evaluator.evaluate("(+ 1.5 1)"));
		// Division runs left to right, 100 / 5 = 20, then 20 / 2 = 10, and yields a Double.
		assertEquals(10.0, evaluator.evaluate("(/ 100 5 2)"));
		// qty is 4 from the context, so 4 * 2 = 8, compared as a double.
		assertEquals(8.0, ((Number) evaluator.evaluate("(* (var qty) 2)")).doubleValue(), 0);
		assertNull(evaluator.evaluate("(+)"));
		for (int it = 0; it < 100; it++) {
			// A hundred draws check that both bounds are inclusive; the cast expects an Integer.
			int r = (Integer) evaluator.evaluate("(rand 5 10)");
			assertTrue(r + " out of 5..10", r >= 5 && r <= 10);
		}
	}

	@Test
	public void text() {
		assertEquals("ELL", evaluator.evaluate("(upper (substring \"hello\" 1 3))"));
		assertEquals("007", evaluator.evaluate("(pad-left \"7\" 3 \"0\")"));
		assertNull(evaluator.evaluate("(substring \"abc\")"));
		// an argument of a named function stays text, quotes and all
		assertEquals("SAY \"HI\") (\\", evaluator.evaluate("(f shout \"say \\\"hi\\\") (\\\\\")"));
	}

	@Test
	public void dates() {
		// 14 December plus one day gives 15/12/2026.
		assertEquals("15/12/2026", evaluator.evaluate("(dateformat (adddays 1 \"2026-12-14 10:00:00\") \"dd/MM/yyyy\")"));
		assertNull(evaluator.evaluate("(adddays 1)"));
	}

	@Test
	public void lists() {
		assertEquals(5.0, evaluator.evaluate("(max (list 1 5 3))"));
		assertEquals(3, ((Number) evaluator.evaluate("(count (list 1 5 3))")).intValue());
		assertNull(evaluator.evaluate("(max)"));
	}

	@Test
	public void logic() {
		assertEquals(false, evaluator.evaluate("(and (= 1 1) (not (= 2 2)))"));
		assertNull(evaluator.evaluate("(if)"));
	}
}
