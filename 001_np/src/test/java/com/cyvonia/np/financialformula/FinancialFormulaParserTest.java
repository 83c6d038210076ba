/*
 * Tests FinancialFormulaParser from end to end. parse turns a formula into SubjectItems with
 * signed, multiplied factors and token positions. interpret prints the formula back, using titles
 * from a registered provider. Failures surface as ParseException details that give a line and a
 * column. One shared provider rejects some codes and supplies titles, so the tests cover both the
 * validation path and the title path, and unregistering the provider removes its checks.
 */
package com.cyvonia.np.financialformula;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

class FinancialFormulaParserTest {

	/** Rejects codes starting with X by an exception and Y by false, accepts the rest; titles for K01 and K03. */
	private static final INodeProvider PROVIDER = new INodeProvider() {
		@Override
		public boolean validate(String code) throws ParseException {
			if (code.startsWith("X")) {
				throw new ParseException("科目" + code + "不存在");
			}
			return !code.startsWith("Y");
		}

		@Override
		public String getTitle(String code) {
			return code.equals("K01") ? "营业收入" : code.equals("K03") ? "营业成本" : null;
		}
	};

	/**
	 * Builds a fresh parser on each call, so a registration never carries over between tests.
	 */
	private static FinancialFormulaParser withProvider() {
		FinancialFormulaParser parser = FinancialFormulaParser.newInstance();
		parser.registerNodeProvider(PROVIDER);
		return parser;
	}

	private static Map<String, Double> factors(String formula) throws ParseException {
		Map<String, Double> result = new TreeMap<>();
		for (SubjectItem item : FinancialFormulaParser.newInstance().parse(formula)) {
			result.put(item.getCode(), item.getFactor());
		}
		return result;
	}

	private static String details(String formula) {
		ParseException e = assertThrows(ParseException.class, () -> withProvider().parse(formula));
		return String.valueOf(e.getDetails());
	}

	@Test
	void parseGivesSignedFactorsWithPositions() throws ParseException {
		List<SubjectItem> items = FinancialFormulaParser.newInstance().parse("K01-\n 3.2*K03");
		// The minus before 3.2*K03 is folded into the product, which gives -3.2.
		assertEquals("[{code:K01; factor:1.0}, {code:K03; factor:-3.2}]", items.toString());
		assertEquals(2, items.get(1).getToken().getLine());
		// Columns count from 0: in " 3.2*K03", K03 starts at index 5.
		assertEquals(5, items.get(1).getToken().getColumn());
	}

	@Test
	void precedenceBracketsAndConstants() throws ParseException {
		// Constants multiply through, so -3.2*2 gives -6.4. An added constant such as 5 yields no
		// item, and "3.2" alone yields none at all.
		assertEquals("{K01=1.0, K03=-6.4}", factors("K01-3.2*K03*2").toString());
		assertEquals("{K01=2.0}", factors("(K01*2)").toString());
		assertEquals("{K01=2.0, K02=2.0}", factors("(K01+K02)*2").toString());
		assertEquals("{K01=1.0, K02=-1.0, K03=1.0}", factors("K01-(K02-K03)").toString());
		assertEquals("{K01=1.0}", factors("K01+5").toString());
		assertEquals("{}", factors("3.2").toString());
	}

	@Test
	void regionExpandsAndPrintsWithTitles() throws ParseException {
		FinancialFormulaParser parser = withProvider();
		Map<String, Double> codes = new TreeMap<>();
		for (SubjectItem item : parser.parse("K01:K03")) {
			codes.put(item.getCode(), item.getFactor());
		}
		assertEquals("{K01=1.0, K02=1.0, K03=1.0}", codes.toString());
		// TreeMap orders the keys as text, so K9 sorts after K10 and K11.
		assertEquals("[K10, K11, K9]", factors("K9:K11").keySet().toString());
		assertEquals("营业收入:营业成本", parser.interpret("K01:K03"));
		// With no provider registered, no titles are found and the codes print as written.
		assertEquals("K01:K01", FinancialFormulaParser.newInstance().interpret("K01:K01"));
	}

	@Test
	void interpretPrintsTitlesAndNeededBrackets() throws ParseException {
		FinancialFormulaParser parser = withProvider();
		assertEquals("营业收入-3.2*营业成本", parser.interpret("K01-3.2*K03"));
		// The brackets stay where removing them would flip the signs inside; around K02*2 they
		// change nothing and are dropped.
		assertEquals("营业收入-(K02-营业成本)", parser.interpret("K01 - (K02-K03)"));
		assertEquals("营业收入-K02*2", parser.interpret("K01-(K02*2)"));
		InterpretException e = assertThrows(InterpretException.class, () -> parser.interpret("K01%"));
		assertInstanceOf(ParseException.class, e.getCause());
	}

	@Test
	void errorsCarryLineAndColumn() {
		assertEquals("[科目X01不存在(line 1, col 4)]", details("K01-X01"));
		// A provider returning false produces the same message as one that throws.
		assertEquals("[科目Y01不存在(line 1, col 4)]", details("K01-Y01"));
		// A reversed region is reported at column 0, where the region starts.
		assertEquals("[区域语法表示错误(line 1, col 0)]", details("K05:K01"));
		assertEquals("[no viable alternative at character '%'(line 1, col 11)]", details("K01-3.2*K03%"));
		// A trailing operator or a stray bracket still fails, but the exception carries no detail
		// entries.
		assertEquals("[]", details("K01+"));
		assertEquals("[]", details("K01)"));
	}

	@Test
	void unregisteredProviderNoLongerRejects() throws ParseException {
		FinancialFormulaParser parser = withProvider();
		parser.unregisterNodeProvider(PROVIDER);
		assertEquals(1, parser.parse("X01").size());
	}
}
