/*
 * Checks core rules of the expression library with JUnit 5: DataType comparison and formatting,
 * spreadsheet-style criteria filters, the Like operator, the per-clone cache in GetEnv, and
 * compiling Java source in memory into a loadable IFunction. Each test builds its own inputs and
 * passes a null context, so every call here must work without a parser context. The GetEnv test
 * sets and later clears a JVM-wide system property, so that property is process state shared for
 * the length of that test.
 */
package com.cyvonia.np.syntax;

import com.cyvonia.np.complier.JavaStringCompiler;
import com.cyvonia.np.complier.MemoryClassLoader;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.env.GetEnv;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.function.stat.critica.CriticaFilterFactory;
import com.cyvonia.np.syntax.function.stat.critica.ICriticaFilter;
import com.cyvonia.np.syntax.operator.Like;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class CoreRulesTest {

	@Test
	void dataTypeComparesAndFormats() throws SyntaxException {
		// The third argument acts as a scale: at 2, 1.005 and 1.01 compare equal, while at -1000
		// they stay apart and the smaller one gives -1.
		assertEquals(0, DataType.compare(1.005, new BigDecimal("1.01"), 2));
		assertEquals(-1, DataType.compare(1.005, new BigDecimal("1.01"), -1000));
		// A null left operand sorts below a number rather than throwing.
		assertEquals(-1, DataType.compare(null, 1, -1000));
		// In double arithmetic 0.1 + 0.2 is not exactly 0.3, so this equality shows the
		// two-argument form does not compare raw double values.
		assertEquals(0, DataType.compare(0.1 + 0.2, 0.3));
		// With a leading type code, strings order as text ("a" before "b"), while code 0 with a
		// string against a number is rejected with SyntaxException instead of being ordered.
		assertEquals(-1, DataType.compare(6, "a", "b"));
		assertEquals(1, DataType.compare(0, 2, new BigDecimal("1.5")));
		assertThrows(SyntaxException.class, () -> DataType.compare(0, "a", 1));
		// An Integer and a Double of the same value compare equal.
		assertEquals(0, DataType.compareObject(1, 1.0));

		Calendar date = Calendar.getInstance();
		// clear() drops the time of day that getInstance filled in, so only the year, month and
		// day set next remain and the value prints as a bare date.
		date.clear();
		date.set(2020, Calendar.MARCH, 5);
		assertEquals("2020-03-05", DataType.formatValue(2, date));
		// A whole double prints without a fraction, and a tiny one prints in plain decimal rather
		// than scientific notation.
		assertEquals("7", DataType.formatValue(3, 7.0));
		assertEquals("0.000001", DataType.formatValue(0, 1e-6));
		assertEquals("TRUE", DataType.formatValue(0, Boolean.TRUE));
		assertEquals("NULL", DataType.formatValue(6, null));
		assertTrue(DataType.isCompatible(1, 10));
		assertFalse(DataType.isCompatible(2, 6));
	}

	@Test
	void criteriaFollowExcelRules() throws SyntaxException {
		// A numeric criterion matches only numbers: 5.0 passes and 4 fails, and the text "9" fails
		// because text is not turned into a number.
		ICriticaFilter atLeast5 = CriticaFilterFactory.createFilter(">=5");
		assertTrue(atLeast5.filter(5.0));
		assertFalse(atLeast5.filter(4));
		assertFalse(atLeast5.filter("9"));
		// A not-equal criterion rejects the matching text but accepts a value of another type.
		ICriticaFilter notA = CriticaFilterFactory.createFilter("<>a");
		assertFalse(notA.filter("a"));
		assertTrue(notA.filter(1.0));
		// The * wildcard is matched ignoring case and anchored at the start, so "abc" matches
		// "AB*" and "xabc" does not.
		ICriticaFilter prefix = CriticaFilterFactory.createFilter("AB*");
		assertTrue(prefix.filter("abc"));
		assertFalse(prefix.filter("xabc"));
		// A bare number matches by equality, and a null criterion matches a null value.
		assertTrue(CriticaFilterFactory.createFilter("5").filter(5));
		assertTrue(CriticaFilterFactory.createFilter(null).filter(null));
		// A Boolean criterion is not supported and raises SyntaxException when the filter is
		// created.
		assertThrows(SyntaxException.class, () -> CriticaFilterFactory.createFilter(Boolean.TRUE));
	}

	@Test
	void likeMatchesWholeTextWithWildcards() throws SyntaxException {
		// % stands for any run of characters and _ for exactly one. The pattern must cover the
		// whole text, so "a_" fails on "abc", and matching is case-sensitive.
		assertEquals(Boolean.TRUE, like("abc", "a%").evaluate(null));
		assertEquals(Boolean.TRUE, like("abc", "%b_").evaluate(null));
		assertEquals(Boolean.FALSE, like("abc", "b%").evaluate(null));
		assertEquals(Boolean.FALSE, like("abc", "a_").evaluate(null));
		assertEquals(Boolean.FALSE, like("ABC", "abc").evaluate(null));
	}

	/**
	 * Wraps both strings as constant DataNodes, so the operator can be evaluated without a
	 * context.
	 */
	private static Like like(String text, String pattern) {
		return new Like(null, new DataNode(null, text), new DataNode(null, pattern));
	}

	@Test
	void getEnvClonesKeepTheirOwnCache() throws SyntaxException {
		// The "sys." prefix makes GetEnv read the system property named by the rest of the key.
		List<IASTNode> key = Collections.<IASTNode>singletonList(new DataNode(null, "sys.core.test.key"));
		GetEnv first = new GetEnv();
		// The clone is taken before either instance has evaluated anything.
		GetEnv second = (GetEnv) first.clone();
		System.setProperty("core.test.key", "one");
		// The first evaluation of the clone reads "one" and caches it.
		assertEquals("one", second.evalute(null, key));
		System.setProperty("core.test.key", "two");
		// The original has not evaluated yet, so it reads the current value "two".
		assertEquals("two", first.evalute(null, key));
		// The clone still returns its cached "one": clones do not share a cache, and a cached
		// value is not refreshed when the property changes.
		assertEquals("one", second.evalute(null, key));
		System.clearProperty("core.test.key");
	}

	@Test
	void javaSourceCompilesToLoadableFunction() throws Exception {
		// The class names every library type in full because the source has no imports. It
		// declares no constructor, so the compiler supplies the public no-argument one that
		// newInstance needs.
		String source = "public class MyFunc extends com.cyvonia.np.syntax.function.Function {\n"
				+ "  public String name() { return \"MYFUNC\"; }\n"
				+ "  public String title() { return \"t\"; }\n"
				+ "  public String category() { return \"c\"; }\n"
				+ "  public int getResultType(com.cyvonia.np.syntax.parser.IContext c, java.util.List<com.cyvonia.np.syntax.ast.IASTNode> p) { return 3; }\n"
				+ "  public Object evalute(com.cyvonia.np.syntax.parser.IContext c, java.util.List<com.cyvonia.np.syntax.ast.IASTNode> p) { return 42.0; }\n"
				+ "}\n";
		// The map holds bytecode by class name, and the loader below resolves "MyFunc" from it.
		Map<String, byte[]> classes = new JavaStringCompiler().compile("MyFunc", source);
		try (MemoryClassLoader loader = new MemoryClassLoader(classes)) {
			Object function = loader.loadClass("MyFunc").newInstance();
			assertTrue(function instanceof IFunction);
			assertEquals(42.0, ((IFunction) function).evalute(null, Collections.<IASTNode>emptyList()));
		}
		// Unfinished source makes compile throw IOException, and its message names the source
		// file.
		IOException e = assertThrows(IOException.class, () -> new JavaStringCompiler().compile("Bad.java", "class Bad {"));
		assertTrue(e.getMessage().contains("Bad.java"));
	}
}
