/*
 * Drives FormulaParser from formula text to an expression tree, then to a value through evaluate
 * or to text through interpret in the FORMULA, EXCEL and SQL languages. Names and dotted paths
 * that are not functions go to the test provider Fields. A private FunctionProvider holding Twice
 * shows a registered function taking over a built-in name. The helpers build a fresh parser per
 * call, in fast mode keeping the tree as written or otherwise folding constant parts. error()
 * returns the ParseException message so tests can check what it points at.
 */
package com.cyvonia.np.syntax.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.database.DatabaseManager;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.dynamic.DynamicNode;
import com.cyvonia.np.syntax.dynamic.DynamicNodeException;
import com.cyvonia.np.syntax.dynamic.IDynamicNodeProvider;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.FunctionProvider;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.function.IFunctionNodeProvider;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.SQLInfoDescr;
import com.cyvonia.np.syntax.operator.Multiply;
import com.cyvonia.np.syntax.operator.Plus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class FormulaParserTest {

	/** A field of the test provider: AGE is 20, R.NAME is "x", both untyped (0) like filter fields. */
	static final class Field extends DynamicNode {
		private static final long serialVersionUID = 1L;
		/**
		 * Printed by both toString and toFormula, so interpreting in FORMULA gives back the name
		 * or path as written.
		 */
		final String text;
		/**
		 * Returned as is by evaluate; null for restrictions.
		 */
		final Object value;

		Field(Token token, String text, Object value) {
			super(token);
			this.text = text;
			this.value = value;
		}

		@Override
		public int getType(IContext context) {
			// Type 0 for every field is what lets AGE be compared with a date or TRUE without a
			// parse error in the provider test.
			return 0;
		}

		@Override
		public Object evaluate(IContext context) {
			return value;
		}

		@Override
		public boolean support(Language lang) {
			return true;
		}

		@Override
		public void toString(StringBuilder buffer) {
			buffer.append(text);
		}

		@Override
		protected void toFormula(IContext context, StringBuilder buffer, Object info) {
			buffer.append(text);
		}
	}

	static final class Fields implements IDynamicNodeProvider {
		/**
		 * Only the bare name AGE resolves, to 20.0; any other name gives null, which the parser
		 * reports as an error naming it, as with SEX.
		 */
		public IASTNode find(IContext context, Token tkn, String name) {
			return name.equals("AGE") ? new Field(tkn, name, 20.0) : null;
		}

		public IASTNode findSpecial(IContext context, Token tkn, String name) {
			return null;
		}

		/**
		 * Any two-part path such as R.NAME resolves to a field with value "x"; paths of other
		 * lengths give null.
		 */
		public IASTNode find(IContext context, Token tkn, List<String> path) {
			return path.size() == 2 ? new Field(tkn, String.join(".", path), "x") : null;
		}

		public IASTNode findSpec(IContext context, Token tkn, String spec, String name, List<IASTNode> parameters) {
			return null;
		}

		/**
		 * Each item is turned back into FORMULA text and joined inside brackets after the first
		 * path part, so M[[MDCODE]="hn", AGE > 1] prints as written; an InterpretException is
		 * rewrapped because only DynamicNodeException is declared.
		 */
		public IASTNode findRestrict(IContext context, Token tkn, List<String> path, List<IASTNode> items)
				throws DynamicNodeException {
			List<String> texts = new ArrayList<>();
			try {
				for (IASTNode item : items)
					texts.add(item.interpret(context, Language.FORMULA, null));
			} catch (InterpretException e) {
				throw new DynamicNodeException(e);
			}
			return new Field(tkn, path.get(0) + "[" + String.join(", ", texts) + "]", null);
		}
	}

	/** Shadows the global ABS, and builds its own node: x * 2. */
	static final class Twice extends Function implements IFunctionNodeProvider {
		private static final long serialVersionUID = 1L;

		public String name() {
			return "ABS";
		}

		public String title() {
			return "twice";
		}

		public String category() {
			return "test";
		}

		public int getResultType(IContext context, List<IASTNode> parameters) {
			return 3;
		}

		public Object evalute(IContext context, List<IASTNode> parameters) {
			return null;
		}

		/**
		 * The test's -6 for abs(-3) comes from this Multiply node, -3 * 2, since evalute returns
		 * null.
		 */
		public IASTNode createNode(IContext context, Token token, IFunction function, List<IASTNode> children) {
			return new Multiply(token, children.get(0), DataNode.valueOf(2), false);
		}
	}

	private static FormulaParser parser(boolean fast) {
		FormulaParser parser = new FormulaParser();
		// Fast mode keeps the parsed tree as written; without it constant subtrees are folded into
		// single DataNode values.
		parser.setFastMode(fast);
		parser.registerDynamicNodeProvider(new Fields());
		return parser;
	}

	private static Object eval(String formula) throws Exception {
		return parser(false).parseEval(formula, null).evaluate(null);
	}

	private static String text(String formula, boolean fast, Language lang) throws Exception {
		return parser(fast).parseEval(formula, null).interpret(null, lang, null);
	}

	private static String error(String formula) {
		return assertThrows(ParseException.class, () -> parser(false).parseEval(formula, null)).getMessage();
	}

	@Test
	void arithmeticFollowsTheNodeLevelsLeftToRight() throws Exception {
		assertEquals(7.0, eval("1 + 2 * 3"));
		assertEquals(9.0, eval("(1 + 2) * 3"));
		assertEquals(3.0, eval("10 - 4 - 3"));
		// Unary minus binds looser than ^, so -2 ^ 2 is -(2 ^ 2) = -4, while ^ groups from the
		// left, 2 ^ 3 ^ 2 being (2 ^ 3) ^ 2 = 64.
		assertEquals(-4.0, eval("-2 ^ 2"));
		assertEquals(64.0, eval("2 ^ 3 ^ 2"));
		assertEquals(-6.0, eval("2 * -3"));
		assertEquals(3.5, eval("7 / 2"));
		// In fast mode the text keeps exactly the parentheses the order of evaluation needs.
		assertEquals("(1 + 2) * 3", text("(1 + 2) * 3", true, Language.FORMULA));
		assertEquals("10 - (4 - 3)", text("10 - (4 - 3)", true, Language.FORMULA));
	}

	@Test
	void comparisonsAndLogic() throws Exception {
		assertEquals(true, eval("1 = 1 AND 2 < 1 OR TRUE"));
		assertEquals(false, eval("TRUE AND (FALSE OR 2 < 1)"));
		assertEquals(false, eval("not TRUE"));
		assertEquals(true, eval("NOT 1 = 2"));
		// TRUE compares equal to 1 and unequal to 0.
		assertEquals(true, eval("TRUE = 1"));
		assertEquals(false, eval("TRUE = 0"));
		assertEquals(false, eval("TRUE <> 1"));
		// String comparison follows character codes, so "B" (66) sorts before "a" (97).
		assertEquals(true, eval("\"B\" < \"a\""));
		assertEquals(true, eval("2 >= 2 AND 1 <= 2 AND 3 > 2"));
	}

	@Test
	void stringsAndAmpersandInBothModes() throws Exception {
		assertEquals("abcd", eval("\"ab\" + \"cd\""));
		// + with a string operand concatenates, turning TRUE into its text.
		assertEquals("aTRUE", eval("\"a\" + TRUE"));
		assertEquals("a\"b", eval("\"a\\\"b\""));
		assertEquals("ab", eval("\"a\" & \"b\""));
		assertEquals("\"a\" & \"b\"", text("\"a\" & \"b\"", true, Language.FORMULA));
		FormulaParser excel = new FormulaParser();
		// Excel mode accepts a leading =, lets & join numbers as text, giving "12", and writes a
		// quote inside a string as two quotes instead of a backslash escape.
		excel.setExcelMode(true);
		assertEquals("12", excel.parseEval("=1 & 2", null).evaluate(null));
		assertEquals("say \"hi\"", excel.parseEval("\"say \"\"hi\"\"\"", null).evaluate(null));
	}

	@Test
	void percentsKeepTheirTextWhenFolded() throws Exception {
		assertEquals(0.2, eval("20%"));
		assertEquals(0.125, eval("12.5%"));
		// Folding turns 20% into 0.2, yet the text still prints 20%.
		assertEquals("20%", text("20%", false, Language.FORMULA));
		assertEquals("12.5%", text("12.5%", false, Language.FORMULA));
	}

	@Test
	void dateLiterals() throws Exception {
		Calendar date = (Calendar) eval("'2020-03-05'");
		// GregorianCalendar months count from 0, so 2 is March.
		assertEquals(new GregorianCalendar(2020, 2, 5).getTimeInMillis(), date.getTimeInMillis());
		// A month or day without a leading zero is written back padded; in EXCEL the literal
		// becomes DATEVALUE on a string.
		assertEquals("'2020-03-05'", text("'2020-3-5'", true, Language.FORMULA));
		assertEquals("DATEVALUE(\"2020-03-05\")", text("'2020-03-05'", true, Language.EXCEL));
		// Month 13 fails at parse time, with the bad literal in the message.
		assertTrue(error("'2020-13-05'").contains("2020-13-05"));
	}

	@Test
	void arraysInAndLike() throws Exception {
		// Commas separate items and semicolons separate rows, so get(1, 1) is the second item of
		// the second row, -4.
		ArrayData array = (ArrayData) eval("{1, NULL; 3, -4}");
		assertEquals(2, array.xSize());
		assertEquals(2, array.ySize());
		assertEquals(-4.0, array.get(1, 1));
		assertEquals(true, eval("3 IN {1, 2, 3}"));
		// A NULL item in the list does not stop a later match.
		assertEquals(true, eval("2 IN {1, NULL, 2}"));
		assertEquals(false, eval("5 IN {1, 2}"));
		assertEquals(true, eval("\"b\" IN {\"a\", \"b\"}"));
		assertEquals(true, eval("\"abc\" LIKE \"a%\""));
		// _ matches exactly one character, so a_ does not match the three-letter abc while a%
		// does.
		assertEquals(false, eval("\"abc\" like \"a_\""));
		// Rows of unequal length are rejected.
		error("{1, 2; 3}");
	}

	@Test
	void ifThenElseAndTheIfFunctionForm() throws Exception {
		assertEquals("b", eval("IF 1 > 2 THEN \"a\" ELSE \"b\""));
		assertEquals("b", eval("IF(1 > 2, \"a\", \"b\")"));
		assertEquals("a", eval("IF (1 < 2) THEN \"a\" ELSE \"b\""));
		// Without ELSE a false condition gives null.
		assertNull(eval("IF FALSE THEN 1"));
		assertEquals(3.0, eval("IF FALSE THEN 1 ELSE IF TRUE THEN 3 ELSE 4"));
		// A number is accepted as a condition, 1 counting as true.
		assertEquals(5.0, eval("IF 1 THEN 5 ELSE 6"));
		assertEquals(4.0, eval("(IF TRUE THEN 1 ELSE 2) + 3"));
		assertEquals("(IF TRUE THEN 1 ELSE 2) + 3", text("(IF TRUE THEN 1 ELSE 2) + 3", true, Language.FORMULA));
		// Inside THEN, NOT applies to 2 alone, and NOT of the nonzero 2 gives false.
		assertEquals(false, eval("IF TRUE THEN NOT 2 ELSE TRUE"));
		// A condition that cannot be typed, a power of a string, is rejected while parsing; so is
		// a missing THEN.
		error("IF 2 ^ \"a\" THEN 1 ELSE 2");
		error("IF 1 > 2 \"a\"");
	}

	@Test
	void functionCallsAreLookedUpAndValidated() throws Exception {
		assertEquals(2.35, ((Number) eval("ROUND(2.345, 2)")).doubleValue(), 1e-9);
		assertEquals(3.0, ((Number) eval("abs(-3)")).doubleValue(), 1e-9);
		// Function names match without regard to case; fast mode prints the call as written, with
		// the unary minus spaced, while folding reduces it to 3.
		assertEquals("abs(- 3)", text("abs(-3)", true, Language.FORMULA));
		assertEquals("3", text("abs(-3)", false, Language.FORMULA));
		// Wrong argument count and wrong argument type are told apart by their messages; an
		// unknown function's message names it.
		assertTrue(error("ABS(1, 2)").contains("参数个数不匹配"));
		assertTrue(error("ABS(\"a\")").contains("参数类型不匹配"));
		assertTrue(error("NOPE(1)").contains("NOPE"));
		FunctionProvider own = new FunctionProvider();
		own.add(new Twice());
		FormulaParser p = parser(true);
		// Once registered, the private provider's ABS is used instead of the built-in one, for abs
		// in lower case too.
		p.registerFunctionProvider(own);
		assertEquals(-6.0, p.parseEval("abs(-3)", null).evaluate(null));
	}

	@Test
	void namesPathsAndRestrictionsGoToTheDynamicProviders() throws Exception {
		IExpression e = parser(true).parseEval("AGE > 18 AND R.NAME = \"x\"", null);
		assertEquals(true, e.evaluate(null));
		assertEquals("M[[MDCODE]=\"hn\", AGE > 1]",
				text("M[[MDCODE]=\"hn\", AGE > 1]", true, Language.FORMULA));
		// Folding drops NULL from an OR and a constant 1 from an AND, leaving only the field
		// comparison.
		assertEquals("AGE > 18", text("NULL OR AGE > 18", false, Language.FORMULA));
		assertEquals("AGE > 18", text("1 AND AGE > 18", false, Language.FORMULA));
		// Fields of type 0 may be compared with dates and booleans without a parse error.
		parser(true).parseEval("AGE = '2020-01-01' OR AGE <> '2020-01-01' OR AGE < TRUE", null);
		assertTrue(error("SEX = 1").contains("SEX"));
	}

	@Test
	void oneFormulaInFormulaExcelAndSql() throws Exception {
		String formula = "AGE > 18 AND NOT R.NAME = \"x\"";
		assertEquals(formula, text(formula, true, Language.FORMULA));
		// EXCEL writes AND and NOT as functions and prints the number 18 as 18.0.
		assertEquals("AND(AGE > 18.0, NOT(R.NAME = \"x\"))", text(formula, true, Language.EXCEL));
		// SQL output needs database info, here the H2 entry from the shared DatabaseManager;
		// string literals come out in single quotes.
		ISQLInfo h2 = new SQLInfoDescr(DatabaseManager.getInstance().findDatabase("H2"), true);
		assertEquals("AGE > 18 AND NOT R.NAME = 'x'",
				parser(true).parseEval(formula, null).interpret(null, Language.SQL, h2));
		// without ELSE a false condition holds, in SQL as in judge()
		assertEquals("AGE > 18 AND R.NAME = 'x' OR NOT AGE > 18",
				parser(true).parseEval("IF AGE > 18 THEN R.NAME = \"x\"", null).interpret(null, Language.SQL, h2));
	}

	@Test
	void fastModeSkipsFoldingOnly() throws Exception {
		// Both trees give 3.0; only the folded one replaces 1 + 2 by a DataNode, and fast mode
		// still rejects a string times a number.
		IExpression fast = parser(true).parseEval("1 + 2", null);
		IExpression folded = parser(false).parseEval("1 + 2", null);
		assertTrue(fast.getChild(0) instanceof Plus);
		assertTrue(folded.getChild(0) instanceof DataNode);
		assertEquals(3.0, fast.evaluate(null));
		assertEquals(3.0, folded.evaluate(null));
		assertThrows(ParseException.class, () -> parser(true).parseEval("\"a\" * 2", null));
	}

	@Test
	void syntaxErrorsArePositioned() {
		// Errors carry a position: "1 +" ends at column 3, so the missing operand is reported at
		// column 4.
		assertTrue(error("1 +").contains("(line 1, col 4)"));
		error("(1");
		error("1 2");
		error("1)");
		error("  ");
		error("\"open");
	}
}
