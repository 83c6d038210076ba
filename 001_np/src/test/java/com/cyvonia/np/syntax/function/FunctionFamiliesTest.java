/*
 * Checks built-in function results by wrapping constant DataNode arguments in a FunctionNode and
 * evaluating it with a null context. node finds the function by name in a chosen FunctionProvider,
 * and call does the same through the global provider and evaluates at once. v turns plain Java
 * values into typed constant nodes, while d and assertDate take 1-based months and convert them to
 * Calendar's 0-based ones. The SQL checks compare generated text per database dialect, and h2 runs
 * the generated expression in an in-memory H2 database so that its answer can be compared with
 * evaluation.
 */
package com.cyvonia.np.syntax.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.database.DatabaseManager;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.SQLInfoDescr;
import com.cyvonia.np.syntax.operator.Divide;
import com.cyvonia.np.syntax.operator.Plus;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.jupiter.api.Test;

/** Results of the date, logic, info and Excel functions through FunctionNode. */
class FunctionFamiliesTest {

	/**
	 * No context is passed to find or to the node, so only functions that need no context can be
	 * built this way; FunctionProviderTest shows that find matches names in either case.
	 */
	static FunctionNode node(FunctionProvider provider, String name, IASTNode... args) throws SyntaxException {
		return new FunctionNode(null, provider.find(null, name), args);
	}

	/**
	 * Because evaluate gets a null context, the arguments must be constants or functions such as
	 * Now that need no outside data.
	 */
	static Object call(String name, IASTNode... args) throws SyntaxException {
		return node(FunctionProvider.GLOBAL_PROVIDER, name, args).evaluate(null);
	}

	/**
	 * The checks run in order Boolean, Number, Calendar, then String, so any other type fails the
	 * cast. Every Number is widened to double, which is why results such as IfThen's come back as
	 * 1.0 rather than 1.
	 */
	static DataNode v(Object value) {
		if (value instanceof Boolean)
			return DataNode.valueOf((Boolean) value);
		if (value instanceof Number)
			return DataNode.valueOf(((Number) value).doubleValue());
		if (value instanceof Calendar)
			return DataNode.valueOf((Calendar) value);
		return DataNode.valueOf((String) value);
	}

	/**
	 * d(2024, 2, 29) builds GregorianCalendar(2024, 1, 29), which is 29 February.
	 */
	static DataNode d(int y, int m, int day) {
		return v(new GregorianCalendar(y, m - 1, day));
	}

	/**
	 * Only the instants from getTime are compared, so other Calendar settings on the result do not
	 * affect the check.
	 */
	static void assertDate(int y, int m, int day, Object actual) {
		assertEquals(new GregorianCalendar(y, m - 1, day).getTime(), ((Calendar) actual).getTime());
	}

	/**
	 * intValue lets Integer, Double and BigDecimal results all be compared with an int.
	 */
	static int num(Object value) {
		return ((Number) value).intValue();
	}

	@Test
	void dates() throws Exception {
		assertEquals(2024, num(call("Year", d(2024, 2, 29))));
		assertEquals(2, num(call("month", d(2024, 2, 29))));
		assertEquals(29, num(call("MonthDay", d(2024, 2, 29))));
		// 1 January 2024 is a Monday, and WeekDay gives 2 for it, the same number as
		// Calendar.MONDAY.
		assertEquals(2, num(call("WeekDay", d(2024, 1, 1))));
		// 2024 is a leap year, so 31 December is day 366.
		assertEquals(366, num(call("YearDay", d(2024, 12, 31))));
		Calendar time = new GregorianCalendar(2024, 0, 1, 13, 45, 30);
		assertEquals(13, num(call("Hour", v(time))));
		assertEquals(45, num(call("Minute", v(time))));
		assertEquals(30, num(call("Second", v(time))));
		// Adding one month to 31 January clamps to the last day of February, here the leap day.
		assertDate(2024, 2, 29, call("EDate", d(2024, 1, 31), v(1)));
		// Going back four months from 31 March lands in November, which has 30 days, so the day
		// clamps to 30.
		assertDate(2023, 11, 30, call("EDate", d(2024, 3, 31), v(-4)));
		// EoMonth moves by the month offset and then goes to that month's last day; offset 0 stays
		// in the same month.
		assertDate(2024, 2, 29, call("EoMonth", d(2024, 1, 15), v(1)));
		assertDate(2023, 12, 31, call("EoMonth", d(2023, 12, 1), v(0)));
		// The second date is subtracted from the first, in days: 1 February to 1 March 2024 spans
		// 29 days.
		assertEquals(29, num(call("DateDiff", d(2024, 3, 1), d(2024, 2, 1))));
		// When the second date is 30 minutes past midnight on 1 March, subtracting it from 29
		// February still reads as -1 through intValue.
		assertEquals(-1, num(call("DateDiff", d(2024, 2, 29), v(new GregorianCalendar(2024, 2, 1, 0, 30)))));
		Calendar today = (Calendar) call("Today");
		// The three fields are never negative, so a zero sum means Today's hour, minute and
		// millisecond are all zero.
		assertEquals(0, today.get(Calendar.HOUR_OF_DAY) + today.get(Calendar.MINUTE) + today.get(Calendar.MILLISECOND));
		// null and the epoch-0 "no date" give null; a value that is not a date is an error
		assertNull(call("DateDiff", DataNode.DATE_NULL, d(2024, 2, 1)));
		// A Calendar at epoch millisecond 0 counts as "no date", so Year gives null for it.
		Calendar epoch = Calendar.getInstance();
		epoch.setTimeInMillis(0);
		assertNull(call("Year", v(epoch)));
		// A string argument is rejected even when it looks like a year.
		assertThrows(SyntaxException.class, () -> call("Year", v("2024")));
	}

	@Test
	void logic() throws Exception {
		// AND follows three-valued logic: a false argument decides the result even when the other
		// argument is null, and the name matches in lower case too.
		assertEquals(Boolean.FALSE, call("AND", v(true), v(false)));
		assertEquals(Boolean.FALSE, call("and", DataNode.BOOL_NULL, v(false)));
		// With true and null and no false, the result is null.
		assertNull(call("AND", v(true), DataNode.BOOL_NULL));
		assertEquals(Boolean.TRUE, call("AND", v(true), v(true), v(true)));
		assertEquals(Boolean.FALSE, call("FALSE"));
		// A numeric condition of 0 counts as false, so IfThen picks its third argument.
		assertEquals(1.0, call("IfThen", v(true), v(1), v(2)));
		assertEquals(2.0, call("IfThen", v(0), v(1), v(2)));
		// When the condition is false and there is no else argument, the result is null.
		assertNull(call("IfThen", v(false), v(1)));
		assertEquals(5.0, call("IfNull", DataNode.NUMERIC_NULL, v(5)));
		assertEquals(3.0, call("IfNull", v(3), v(5)));
		assertEquals(Boolean.TRUE, call("IsNotNull", v("x")));
		assertEquals(Boolean.FALSE, call("IsNotNull", DataNode.ANY_NULL));
		// Evaluating this division by the numeric null is expected to fail: IFError then returns
		// its fallback 0 and IsError reports true, while a plain constant passes through
		// unchanged.
		IASTNode failing = new Divide(null, v(1), DataNode.NUMERIC_NULL, false);
		assertEquals(0.0, call("IFError", failing, v(0)));
		assertEquals(1.0, call("IFError", v(1), v(0)));
		assertEquals(Boolean.TRUE, call("IsError", failing));
		assertEquals(Boolean.FALSE, call("IsError", v(1)));
	}

	@Test
	void andOrFoldOnlyTheirStaticArguments() throws Exception {
		// Now is not constant, so IsNotNull(Now()) cannot be folded and stays a live child in
		// every case below.
		IASTNode dynamic = node(FunctionProvider.GLOBAL_PROVIDER, "IsNotNull", node(FunctionProvider.GLOBAL_PROVIDER, "Now"));
		// The static false cannot change an OR, so optimizing drops it and leaves a FunctionNode
		// with only the dynamic child.
		IASTNode or = node(FunctionProvider.GLOBAL_PROVIDER, "OR", dynamic, v(false)).optimize(null, 2);
		assertTrue(or instanceof FunctionNode);
		assertEquals(1, or.childrenSize());
		// A static true decides OR and a static false decides AND, so the whole call folds to that
		// constant whatever the dynamic child gives.
		assertEquals(Boolean.TRUE, node(FunctionProvider.GLOBAL_PROVIDER, "OR", dynamic, v(true)).optimize(null, 2).evaluate(null));
		assertEquals(Boolean.FALSE, node(FunctionProvider.GLOBAL_PROVIDER, "AND", dynamic, v(false)).optimize(null, 2).evaluate(null));
		// A static true cannot change an AND, so only the dynamic child remains.
		assertEquals(1, node(FunctionProvider.GLOBAL_PROVIDER, "AND", dynamic, v(true)).optimize(null, 2).childrenSize());
	}

	@Test
	void roundingKeepsExactAndLargeValues() throws Exception {
		// Rounding to 10 places must not lose the digits of a value above one billion.
		assertEquals(1000000000.123, (Double) call("Round", v(1000000000.123), v(10)), 1e-6);
		// Values that are already exact at the given places stay unchanged even when their binary
		// double lies a little above or below the decimal, for example 1.1 up and 0.29 down. A
		// real excess such as 3.7800000001 does round up to 3.79.
		assertEquals(1.1, call("RoundUp", v(1.1), v(2)));
		assertEquals(0.29, call("RoundDown", v(0.29), v(2)));
		assertEquals(74863620.01, call("RoundUp", v(74863620.01), v(2)));
		assertEquals(74863620.32, call("RoundDown", v(74863620.32), v(2)));
		assertEquals(3.79, call("RoundUp", v(3.7800000001), v(2)));
	}

	@Test
	void maxAndMinCompareMixedNumbers() throws Exception {
		// The array mixes an Integer and a BigDecimal; MAX and MIN compare them as numbers and
		// return the original objects, 3 and BigDecimal 2.5.
		DataNode mixed = DataNode.valueOf(new ArrayData(0, Arrays.asList(3, new BigDecimal("2.5"))));
		assertEquals(3, node(FunctionProvider.STAT_PROVIDER, "MAX", mixed).evaluate(null));
		assertEquals(new BigDecimal("2.5"), node(FunctionProvider.STAT_PROVIDER, "MIN", mixed).evaluate(null));
	}

	@Test
	void identityNumbers() throws Exception {
		// IDC returns the check character for the first 17 digits, and also accepts an
		// 18-character number.
		assertEquals("X", call("IDC", v("11010519491231002")));
		assertEquals("X", call("IDC", v("11010519491231002X")));
		// IDCL accepts lower-case letters among its characters, as in the second case.
		assertEquals("B", call("IDCL", v("12110000689200060")));
		assertEquals("3", call("IDCL", v("91350100m000100y4")));
		// IDCard18 widens a 15-digit number to 18 characters with the century and check character,
		// and upper-cases a trailing x.
		assertEquals("11010519491231002X", call("IDCard18", v("110105491231002")));
		assertEquals("11010519491231002X", call("IDCard18", v("11010519491231002x")));
		// The birth date is read from both the 18-character and the 15-digit form.
		assertDate(1949, 12, 31, call("IDCardDate", v("11010519491231002X")));
		assertDate(1949, 12, 31, call("IDCardDate", v("110105491231002")));
		// IsIDCard accepts a lower-case x and the 15-digit form. It rejects a wrong check
		// character, an impossible date such as 29 February 1949 (1949 is not a leap year) and the
		// string null, returning false rather than throwing.
		assertEquals(Boolean.TRUE, call("IsIDCard", v("11010519491231002x")));
		assertEquals(Boolean.TRUE, call("IsIDCard", v("110105491231002")));
		assertEquals(Boolean.FALSE, call("IsIDCard", v("110105194912310021")));
		assertEquals(Boolean.FALSE, call("IsIDCard", v("11010519490229002X")));
		assertEquals(Boolean.FALSE, call("IsIDCard", DataNode.STRING_NULL));
		// A letter among the first 17 characters throws with a fixed message, and IDCL also
		// rejects a letter O in the last place.
		SyntaxException e = assertThrows(SyntaxException.class, () -> call("IDC", v("1101051949123100A")));
		assertEquals("身份证号码格式错误", e.getMessage());
		assertThrows(SyntaxException.class, () -> call("IDCL", v("1211000068920006O")));
		// Month 13 in the embedded date makes IDCardDate throw.
		assertThrows(SyntaxException.class, () -> call("IDCardDate", v("11010519491331002X")));
		// IsNumber and IsText go by the argument's type, not by its content, so "1" is not a
		// number and the empty string is text.
		assertEquals(Boolean.TRUE, call("IsNumber", v(1)));
		assertEquals(Boolean.FALSE, call("IsNumber", v("1")));
		assertEquals(Boolean.FALSE, call("IsText", v(1)));
		assertEquals(Boolean.TRUE, call("IsText", v("")));
	}

	@Test
	void excelSum() throws Exception {
		FunctionProvider excel = FunctionProvider.EXCEL_PROVIDER;
		// Excel's SUM of a null gives 0, while the statistics provider's SUM gives null.
		assertEquals(0.0, node(excel, "SUM", DataNode.NUMERIC_NULL).evaluate(null));
		assertNull(node(FunctionProvider.STAT_PROVIDER, "SUM", DataNode.NUMERIC_NULL).evaluate(null));
		// Arguments passed directly are coerced: true counts as 1 and " 2 " is trimmed and read as
		// 2, giving 3.
		assertEquals(3.0, node(excel, "SUM", v(true), v(" 2 ")).evaluate(null));
		// Inside a range only real numbers count: 1.0 + 2.5 from the range plus the direct 10
		// gives 13.5, while the text "5", true and null are skipped.
		ArrayData range = new ArrayData(0, Arrays.asList(1.0, "5", true, null, 2.5));
		assertEquals(13.5, node(excel, "SUM", DataNode.valueOf(range), v(10)).evaluate(null));
		// Direct text that is not a number throws.
		assertThrows(SyntaxException.class, () -> node(excel, "SUM", v("x")).evaluate(null));
	}

	@Test
	void lookupSlips() throws Exception {
		FunctionProvider lookup = FunctionProvider.LOOKUP_PROVIDER;
		ArrayData withBlank = new ArrayData(3, Arrays.asList(1.0, null, 5.0));
		// Match with type 0 finds 5 at 1-based position 3 even though the blank entry comes before
		// it.
		assertEquals(3, num(node(lookup, "Match", v(5), DataNode.valueOf(withBlank), v(0)).evaluate(null)));
		// two rows, three columns: row 2 is in range, row 3 is not
		ArrayData table = new ArrayData(0, 3, 2);
		for (int x = 0; x < 3; x++) {
			// Row 0 holds the keys k0 to k2 and row 1 holds the values 0 to 2, so the key k2 lives
			// in column 2.
			table.set(x, 0, "k" + x);
			table.set(x, 1, (double) x);
		}
		// Row index 2 is the second, last row, so the lookup returns the value 2.0 under k2.
		assertEquals(2.0, node(lookup, "HLookUp", v("k2"), DataNode.valueOf(table), v(2), v(false)).evaluate(null));
		SyntaxException e = assertThrows(SyntaxException.class,
				() -> node(lookup, "HLookUp", v("k2"), DataNode.valueOf(table), v(3), v(false)).evaluate(null));
		assertTrue(e.getMessage().contains("行号越界"));
	}

	static ISQLInfo sql(String name) {
		// The database description is looked up by name in DatabaseManager, so the same node can
		// be rendered in each dialect.
		return new SQLInfoDescr(DatabaseManager.getInstance().findDatabase(name), false);
	}

	/** the value that H2 computes for the node's SQL */
	static Object h2(IASTNode node) throws Exception {
		// Each call opens a new unnamed in-memory H2 database in its Oracle compatibility mode,
		// renders the node for the "H2" dialect and selects it without a FROM clause.
		try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle");
				ResultSet rs = conn.createStatement().executeQuery("SELECT " + node.interpret(null, Language.SQL, sql("H2")))) {
			// A SELECT of a bare expression gives exactly one row, so the first column of that row
			// is the value.
			rs.next();
			return rs.getObject(1);
		}
	}

	@Test
	void sqlGivesWhatEvaluationGives() throws Exception {
		// Int takes the floor, so -2.5 gives -3 rather than -2, and the SQL form must agree with
		// evaluation.
		IASTNode intNode = node(FunctionProvider.GLOBAL_PROVIDER, "Int", v(-2.5));
		assertEquals(-3, num(intNode.evaluate(null)));
		assertEquals(-3, num(h2(intNode)));
		// The Java-style pattern must format the date the same way in evaluation and in the SQL
		// run on H2.
		IASTNode formatted = node(FunctionProvider.GLOBAL_PROVIDER, "FormatDate", d(2024, 1, 1), v("yyyy-MM-dd HH:mm"));
		assertEquals("2024-01-01 00:00", formatted.evaluate(null));
		assertEquals("2024-01-01 00:00", h2(formatted));
	}

	@Test
	void sql() throws Exception {
		FunctionNode text = node(FunctionProvider.GLOBAL_PROVIDER, "Text", v(1));
		// Text without a format maps to each dialect's own conversion function.
		assertEquals("TO_VARCHAR(1)", text.interpret(null, Language.SQL, sql("HANA")));
		assertEquals("TO_CHAR(1)", text.interpret(null, Language.SQL, sql("GBASE")));
		FunctionNode formatted = node(FunctionProvider.GLOBAL_PROVIDER, "Text", v(1), v("0.00"));
		assertEquals("TO_CHAR(1, '0.00')", formatted.interpret(null, Language.SQL, sql("ORACLE")));
		// Plus wraps each operand in the dialect's null-to-zero function, including the IfNull
		// call, which itself becomes NVL or IFNULL.
		Plus plus = new Plus(null, v(1), node(FunctionProvider.GLOBAL_PROVIDER, "IfNull", DataNode.NUMERIC_NULL, v(2)));
		assertEquals("NVL(1, 0) + NVL(NVL(NULL, 2), 0)", plus.interpret(null, Language.SQL, sql("ORACLE")));
		assertEquals("IFNULL(1, 0) + IFNULL(IFNULL(NULL, 2), 0)", plus.interpret(null, Language.SQL, sql("MYSQL")));
		// H2 gets booleans as numbers, so FALSE, and an OR over a single false, both render as 0.
		assertEquals("0", node(FunctionProvider.GLOBAL_PROVIDER, "FALSE").interpret(null, Language.SQL, sql("H2")));
		assertEquals("0", node(FunctionProvider.GLOBAL_PROVIDER, "OR", v(false)).interpret(null, Language.SQL, sql("H2")));
	}
}
