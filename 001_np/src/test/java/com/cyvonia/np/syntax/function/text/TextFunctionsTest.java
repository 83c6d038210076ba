/*
 * Tests text functions the way a parsed formula would run them: a new function instance and
 * constant argument nodes go into a FunctionNode, which is validated and then evaluated with a
 * null context. The static callFunction helpers, the error messages, and the SQL and Excel
 * renderings for Oracle and MySQL are checked too.
 */
package com.cyvonia.np.syntax.function.text;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvonia.np.database.DatabaseManager;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.FunctionException;
import com.cyvonia.np.syntax.function.FunctionNode;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.SQLInfoDescr;

import org.junit.jupiter.api.Test;

/** Text functions evaluated as a formula evaluates them: a FunctionNode over constant nodes. */
class TextFunctionsTest {

	/**
	 * A null argument becomes the string-typed null and every number is widened to double. No
	 * validation happens here, so the error tests can tell validation failures from evaluation
	 * failures.
	 */
	private static FunctionNode call(Function f, Object... args) {
		IASTNode[] nodes = new IASTNode[args.length];
		for (int i = 0; i < args.length; i++) {
			Object a = args[i];
			nodes[i] = a == null ? DataNode.STRING_NULL
					: a instanceof String ? DataNode.valueOf((String) a)
					: a instanceof Boolean ? DataNode.valueOf((Boolean) a)
					: DataNode.valueOf(((Number) a).doubleValue());
		}
		return new FunctionNode(null, f, nodes);
	}

	/**
	 * Validating before evaluating makes argument-count and type errors show up as they would in a
	 * formula.
	 */
	private static Object eval(Function f, Object... args) throws SyntaxException {
		FunctionNode node = call(f, args);
		node.validate(null);
		return node.evaluate(null);
	}

	@Test
	void substrings() throws SyntaxException {
		// Start and length count from 1, so 1, 2 gives the first two characters.
		assertEquals("要截", eval(new Substr(), "要截取的字符串", 1, 2));
		assertEquals("要截", Substr.callFunction("要截取的字符串", 1, 2));
		// Without a length the result runs to the end of the text. A negative start with an
		// over-long length still gives "bc", and a start past the end gives the empty string.
		assertEquals("bc", eval(new Substr(), "abc", 2));
		assertEquals("bc", eval(new Substr(), "abc", -2, 5));
		assertEquals("", eval(new Substr(), "abc", 4, 1));
		assertEquals("bcd", eval(new Mid(), "abcdef", 2, 3));
		assertEquals("a", eval(new Left(), "abc"));
		// Left takes one character by default, and a count longer than the text returns the whole
		// text.
		assertEquals("abc", eval(new Left(), "abc", 9));
		assertEquals("bc", eval(new Right(), "abc", 2));
		// For "12110000689200060B", RDollar(…, 17) gives what follows the first 17 characters and
		// LDollar gives those 17 characters. MDollar(…, 8, 17) gives characters 9 to 17,
		// "689200060".
		assertEquals("B", eval(new RDollar(), "12110000689200060B", 17));
		assertEquals("B", RDollar.callFunction("12110000689200060B", 17));
		assertEquals("12110000689200060", eval(new LDollar(), "12110000689200060B", 17));
		assertEquals("689200060", eval(new MDollar(), "12110000689200060B", 8, 17));
		// A null text gives null rather than an error.
		assertNull(eval(new Substr(), null, 1, 2));
	}

	@Test
	void paddingAndTrimming() throws SyntaxException {
		// LeftPad fills on the left to the width, and text longer than the width is cut to its
		// first 3 characters. RightPad repeats "xy" and cuts it to fit, giving "ab" + "xyx".
		assertEquals("007", eval(new LeftPad(), "7", 3, "0"));
		assertEquals("123", eval(new LeftPad(), "12345", 3));
		assertEquals("abxyx", eval(new RightPad(), "ab", 5, "xy"));
		// Trim removes only outer spaces; the space between a and b stays.
		assertEquals("a b", eval(new Trim(), "  a b  "));
		assertEquals("a ", eval(new LeftTrim(), "  a "));
		assertEquals("  a", eval(new RightTrim(), "  a "));
	}

	@Test
	void searchAndReplace() throws SyntaxException {
		// Position takes the text to find first and counts from 1, and Pos gives 0 when there is
		// no match.
		assertEquals(3, ((Number) eval(new Position(), "c", "abc")).intValue());
		assertEquals(0, ((Number) eval(new Pos(), "z", "abc")).intValue());
		assertEquals(3, ((Number) eval(new Len(), "要截取")).intValue());
		// Replace works on literal text, while ReplaceAll takes a regular expression, so an
		// invalid pattern such as "(" throws SyntaxException.
		assertEquals("a+b+c", eval(new Replace(), "a-b-c", "-", "+"));
		assertEquals("a#b#", eval(new ReplaceAll(), "a1b22", "[0-9]+", "#"));
		assertThrows(SyntaxException.class, () -> eval(new ReplaceAll(), "a", "(", "#"));
		assertEquals("ababab", eval(new Rept(), "ab", 3));
		// Concatenate skips null arguments and returns null only when all of them are null.
		assertEquals("ab", eval(new Concatenate(), "a", null, "b"));
		assertNull(eval(new Concatenate(), null, null));
	}

	@Test
	void caseAndCharacterTests() throws SyntaxException {
		assertEquals("abc", eval(new Lower(), "AbC"));
		assertEquals("ABC", eval(new Upper(), "aBc"));
		assertEquals(Boolean.TRUE, eval(new IsDigit(), "0123"));
		assertEquals(Boolean.FALSE, eval(new IsDigit(), "12a"));
		// Full-width digits do not count as digits.
		assertEquals(Boolean.FALSE, eval(new IsDigit(), "１２"));
		assertEquals(Boolean.TRUE, eval(new ExistChinese(), "abc中"));
		assertEquals(Boolean.FALSE, eval(new ExistChinese(), "abc"));
		// CharRange requires every character to lie between the two bounds, so the '-' makes the
		// second case false.
		assertEquals(Boolean.TRUE, eval(new CharRange(), "20240131", "0", "9"));
		assertEquals(Boolean.FALSE, eval(new CharRange(), "2024-01", "0", "9"));
	}

	@Test
	void numbersToText() throws SyntaxException {
		// 1234567.125 is exact in binary, so it rounds half up to .13; true turns on grouping
		// separators.
		assertEquals("1,234,567.13", eval(new FormatNum(), 1234567.125, 2, true));
		// With 0 places and no grouping, 1234.5 rounds up to 1235; called with one argument,
		// FormatNum uses 2 places with grouping.
		assertEquals("1235", eval(new FormatNum(), 1234.5, 0, false));
		assertEquals("1,234.50", eval(new FormatNum(), 1234.5));
		// Val trims the spaces before parsing and throws on trailing letters.
		assertEquals(12.5, eval(new Val(), " 12.5 "));
		assertThrows(SyntaxException.class, () -> eval(new Val(), "12a"));
		Object id = eval(new Uuid());
		// Two calls must give different 36-character strings.
		assertEquals(36, ((String) id).length());
		assertNotEquals(id, eval(new Uuid()));
	}

	@Test
	void chineseAmounts() throws SyntaxException {
		// Each pair holds an amount and the Chinese amount text expected for it, covering inner
		// zeros, whole amounts, amounts below one, a negative and zero. The amount text also
		// serves as the assertion message.
		String[][] cases = { { "1234.56", "壹仟贰佰叁拾肆元伍角陆分" }, { "16409.02", "壹万陆仟肆佰零玖元零贰分" },
				{ "325.04", "叁佰贰拾伍元零肆分" }, { "100000", "壹拾万元整" }, { "1004", "壹仟零肆元整" },
				{ "105000", "壹拾万零伍仟元整" }, { "100010000.1", "壹亿零壹万元壹角" }, { "0.5", "伍角" },
				{ "0.05", "伍分" }, { "-12.3", "负壹拾贰元叁角" }, { "0", "零元整" } };
		for (String[] c : cases) {
			assertEquals(c[1], eval(new ChineseStr(), Double.parseDouble(c[0])), c[0]);
		}
		// ChineseDigitUnit returns the digit at the named unit; a unit above the number's size
		// gives the empty string, and a unit it does not know throws.
		assertEquals("贰", eval(new ChineseDigitUnit(), 1234.56, "佰"));
		assertEquals("陆", eval(new ChineseDigitUnit(), 1234.56, "分"));
		assertEquals("", eval(new ChineseDigitUnit(), 1234.56, "万"));
		assertThrows(SyntaxException.class, () -> eval(new ChineseDigitUnit(), 1234.56, "厘"));
	}

	@Test
	void errorPaths() {
		// The node is evaluated without validation, so the type error on Left's numeric argument
		// comes from evaluation; its message names the function and the 1-based argument index.
		SyntaxException e = assertThrows(SyntaxException.class, () -> call(new Left(), 1).evaluate(null));
		assertEquals("Left()的第1个参数必须为字符串类型", e.getMessage());
		// Mid's start counts from 1, so 0 throws, and a negative repeat count for Rept throws.
		assertThrows(SyntaxException.class, () -> call(new Mid(), "abc", 0, 1).evaluate(null));
		assertThrows(SyntaxException.class, () -> call(new Rept(), "a", -1).evaluate(null));
		// Too few arguments for Substr are caught by validate as a FunctionException, which is a
		// kind of SyntaxException.
		assertInstanceOf(FunctionException.class,
				assertThrows(SyntaxException.class, () -> call(new Substr(), "a").validate(null)));
	}

	@Test
	void sqlAndExcelForms() throws Exception {
		ISQLInfo oracle = new SQLInfoDescr(DatabaseManager.getInstance().findDatabase("ORACLE"), false);
		ISQLInfo mysql = new SQLInfoDescr(DatabaseManager.getInstance().findDatabase("MYSQL"), false);
		// Oracle formats with TO_CHAR and an FM picture. MySQL's FORMAT is followed by removing
		// commas when grouping is off, and Excel uses FIXED with the grouping flag negated.
		assertEquals("TO_CHAR(1234.5, 'FM999,999,999,999,990.00')",
				call(new FormatNum(), 1234.5, 2, true).interpret(null, Language.SQL, oracle));
		assertEquals("REPLACE(FORMAT(1234.5, 0), ',', '')",
				call(new FormatNum(), 1234.5, 0, false).interpret(null, Language.SQL, mysql));
		assertEquals("FIXED(1234.5,0.0,NOT(0))", call(new FormatNum(), 1234.5, 0, false).interpret(null, Language.EXCEL, null));
		// Oracle joins text with || while MySQL calls CONCAT.
		assertEquals("'a' || 'b'", call(new Concatenate(), "a", "b").interpret(null, Language.SQL, oracle));
		assertEquals("CONCAT('a','b')", call(new Concatenate(), "a", "b").interpret(null, Language.SQL, mysql));
		// INSTR takes the searched text first, the reverse of Position's argument order, and Left
		// becomes SUBSTR from position 1.
		assertEquals("INSTR('abc', 'c')", call(new Position(), "c", "abc").interpret(null, Language.SQL, oracle));
		assertEquals("SUBSTR('abc', 1, 2)", call(new Left(), "abc", 2).interpret(null, Language.SQL, oracle));
	}

}
