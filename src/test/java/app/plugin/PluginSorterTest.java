/*
 * Tests PluginSorter.create().sort using small Plugin subclasses whose getOrder names the classes
 * they must follow. The first test checks the resulting order, that a new list is returned, and
 * that the input list is left unchanged. The second test checks the exact IllegalStateException
 * message for a missing dependency, a duplicate plugin and a cycle.
 */
package app.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.fail;

import app.Plugin;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

public class PluginSorterTest {

	static class A extends Plugin {
		@Override public PluginOrder getOrder() { return PluginOrder.empty(); }
	}

	static class B extends Plugin {
		@Override public PluginOrder getOrder() { return PluginOrder.after(A.class); }
	}

	static class C extends Plugin {
		/**
		 * C follows both B and A, so it lands one step after B: A at depth 0, B at 1, C at 2.
		 */
		@Override public PluginOrder getOrder() { return PluginOrder.newBuilder().add(B.class).add(A.class).build(); }
	}

	static class D extends Plugin {
		@Override public PluginOrder getOrder() { return PluginOrder.empty(); }
	}

	/** Named as a dependency; only its subtype Sub is added. */
	abstract static class Base extends Plugin {
	}

	static class Sub extends Base {
		@Override public PluginOrder getOrder() { return PluginOrder.empty(); }
	}

	/**
	 * Names the abstract Base rather than a concrete class; the expected order treats the added
	 * Sub as meeting it, which puts AfterBase at depth 1.
	 */
	static class AfterBase extends Plugin {
		@Override public PluginOrder getOrder() { return PluginOrder.after(Base.class); }
	}

	/**
	 * Cycle1 and Cycle2 each name the other, so neither can be placed.
	 */
	static class Cycle1 extends Plugin {
		@Override public PluginOrder getOrder() { return PluginOrder.after(Cycle2.class); }
	}

	static class Cycle2 extends Plugin {
		@Override public PluginOrder getOrder() { return PluginOrder.after(Cycle1.class); }
	}

	@Test
	public void sortsAfterDependenciesKeepingInputOrderOfEqualDepths() {
		Plugin a = new A(), b = new B(), c = new C(), d = new D(), sub = new Sub(), afterBase = new AfterBase();
		List<Plugin> input = Arrays.asList(c, afterBase, b, d, a, sub);

		List<Plugin> sorted = PluginSorter.create().sort(input);

		// depth 0 in input order (d, a, sub), then depth 1 (afterBase, b), then c
		assertEquals(Arrays.asList(d, a, sub, afterBase, b, c), sorted);
		// sort must return a new list rather than reorder the input in place.
		assertNotSame(input, sorted);
		assertEquals(Arrays.asList(c, afterBase, b, d, a, sub), input);
	}

	@Test
	public void missingDuplicateAndCycleThrow() {
		assertThrows("Markwon unsatisfied dependency found. Plugin `" + B.class.getName()
				+ "` comes after `" + A.class.getName() + "` but it is not added.", new B(), new D());
		A second = new A();
		// Two instances of A; the message ends with the later one's toString, so this checks which
		// instance is reported.
		assertThrows("Markwon duplicate plugin found `" + A.class.getName() + "`: " + second, new A(), new D(), second);
		assertThrows("Markwon plugin `" + Cycle1.class.getName() + "` defined self as a dependency or "
				+ "being referenced by own dependency (cycle)", new Cycle1(), new Cycle2());
	}

	/**
	 * Passes only when sort throws IllegalStateException with exactly this message; any other
	 * exception type propagates and errors the test.
	 */
	private static void assertThrows(String message, Plugin... plugins) {
		try {
			PluginSorter.create().sort(Arrays.asList(plugins));
			fail("expected IllegalStateException: " + message);
		} catch (IllegalStateException e) {
			assertEquals(message, e.getMessage());
		}
	}
}
