/*
 * Runs SQLQueryExecutor against an in-memory H2 database in Oracle mode holding four EMP rows. The
 * tests cover named parameters resolved by a registered listener, ${...} macros, ordering, paging,
 * filters, grouping and distinct values, then build filter SQL per database through
 * QuerySQLBuilder. Each test opens a query, then runs it or counts rows. setUp creates the table
 * and the listener, and tearDown closes the executor before the connection.
 */
package com.cyvonia.np.syntax.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.database.DatabaseManager;
import com.cyvonia.np.database.IDatabase;
import com.cyvonia.np.database.paging.OrderField;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.interpret.DBSyntaxInterpretor;
import com.cyvonia.np.syntax.interpret.UnSupportFunctionInterpretor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SQLQueryExecutorTest {

	/**
	 * With MINAGE at 18.0 this keeps Ann 30, Cy 45 and Di 22 and drops Bob 17.
	 */
	private static final String EMP_QUERY = "SELECT ID, NAME, DEPT, AGE FROM EMP WHERE AGE >= :MINAGE";

	private Connection conn;

	private SQLQueryExecutor executor;

	@BeforeEach
	void setUp() throws SQLException {
		// H2 drops an in-memory database when its last connection closes, so closing conn after
		// each test lets the next setUp create EMP again.
		conn = DriverManager.getConnection("jdbc:h2:mem:sqlquery;MODE=Oracle");
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("CREATE TABLE EMP (ID INT, NAME VARCHAR(20), DEPT VARCHAR(10), AGE INT)");
			stmt.execute("INSERT INTO EMP VALUES (1, 'Ann', 'D01', 30), (2, 'Bob', 'D02', 17), "
					+ "(3, 'Cy', 'D01', 45), (4, 'Di', 'D03', 22)");
		}
		executor = new SQLQueryExecutor(conn);
		// The listener maps each parameter name to its type code and value; DEPTS is the list D01,
		// D03 and any other name returns null.
		executor.registerListener(name -> {
			switch (name) {
			case "MINAGE":
				return new ISQLQueryListener.ParamInfo(name, 3, 18.0);
			case "DEPTS":
				return new ISQLQueryListener.ParamInfo(name, 11, new ArrayData(6, Arrays.asList("D01", "D03")));
			default:
				return null;
			}
		});
	}

	@AfterEach
	void tearDown() throws SQLException {
		executor.close();
		conn.close();
	}

	private static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<>();
		while (rs.next()) {
			values.add(rs.getString(name));
		}
		return values;
	}

	@Test
	void namedParameterMacroAndOrderBy() throws Exception {
		executor.open("SELECT ID FROM EMP WHERE DEPT IN ${DEPTS} ${OrderBy(\"ID\", \"DESC\")}");
		// DEPT IN D01, D03 keeps IDs 1, 3 and 4, and the OrderBy macro sorts them descending.
		assertEquals(Arrays.asList("4", "3", "1"), column(executor.executeQuery(), "ID"));

		// a second open does not keep the ORDER BY of the first
		executor.open(EMP_QUERY);
		assertTrue(executor.getOrderFields().isEmpty());
		assertEquals(3, column(executor.executeQuery(), "NAME").size());
	}

	@Test
	void pageCountFiltersGroupsAndDistinct() throws Exception {
		// An order field added before open is kept and sorts the rows by NAME descending.
		executor.getOrderFields().add(new OrderField("NAME", "DESC"));
		executor.open(EMP_QUERY);
		assertEquals(Arrays.asList("Di", "Cy", "Ann"), column(executor.executeQuery(), "NAME"));
		// Paging starts at the 1-based row given: from 1, two rows; from 3, only Ann is left of
		// the three.
		assertEquals(Arrays.asList("Di", "Cy"), column(executor.executeQuery(1, 2), "NAME"));
		assertEquals(Collections.singletonList("Ann"), column(executor.executeQuery(3, 10), "NAME"));
		assertEquals(3, executor.getRecordCount());

		Map<String, Object> filters = new TreeMap<>();
		filters.put("DEPT", "D01");
		// An empty range adds no condition, so only DEPT D01 narrows the three rows to Cy and Ann.
		filters.put("AGE", new RangeValues(null, null));
		assertEquals(Arrays.asList("Cy", "Ann"), column(executor.executeQuery(filters, null), "NAME"));
		// Ages 18 to 40 keep Ann 30 and Di 22; Cy 45 falls outside.
		assertEquals(2, executor.getRecordCount(Collections.singletonMap("AGE", new RangeValues(18, 40)), null));
		assertEquals(Arrays.asList("Di", "Ann"),
				column(executor.executeQuery(null, "NAME = \"Ann\" OR DEPT = \"D03\""), "NAME"));
		// filters that are all empty give no WHERE at all
		assertEquals(3, executor.getRecordCount(Collections.singletonMap("DEPT", new ArrayList<>()), ""));

		// Groups count the rows left by MINAGE: Ann and Cy in D01, Di in D03, and no D02 because
		// Bob is 17.
		Map<Object, Integer> groups = new TreeMap<>();
		for (SQLQueryExecutor.GroupInfo info : executor.getGroupInfos("DEPT")) {
			groups.put(info.value, info.count);
		}
		assertEquals("{D01=2, D03=1}", groups.toString());
		List<String> depts = column(executor.distinct(Collections.singletonList("DEPT"), null, null), "DEPT");
		Collections.sort(depts);
		assertEquals(Arrays.asList("D01", "D03"), depts);
	}

	@Test
	void valueAsTableIsDroppedOnClose() throws Exception {
		// ValueAsTable turns DEPTS into a table read through VAL_KEY; after close no table named
		// like TMP_ may remain.
		executor.open("SELECT ID FROM EMP WHERE DEPT IN (SELECT VAL_KEY FROM ${ValueAsTable(DEPTS)}) ORDER BY ID");
		assertEquals(Arrays.asList("1", "3", "4"), column(executor.executeQuery(), "ID"));
		executor.close();
		try (ResultSet rs = conn.getMetaData().getTables(null, null, "TMP_%", null)) {
			assertFalse(rs.next());
		}
	}

	@Test
	void errors() throws Exception {
		executor.open("SELECT ID FROM EMP WHERE NAME = :UNKNOWN");
		// An unknown named parameter is only reported when the query runs, with its name in the
		// message, while a positional ?, an unknown macro function and an unclosed macro already
		// fail at open.
		SQLQueryException missing = assertThrows(SQLQueryException.class, executor::executeQuery);
		assertEquals("查找参数不存在：UNKNOWN", missing.getMessage());
		assertThrows(SQLQueryException.class, () -> executor.open("SELECT ID FROM EMP WHERE ID = ?"));
		assertThrows(SQLQueryException.class, () -> executor.open("SELECT ${NOSUCH(1)} FROM EMP"));
		assertThrows(SQLQueryException.class, () -> executor.open("SELECT ${1 + FROM EMP"));
	}

	@Test
	void filterFormulaToSQLPerDatabase() throws Exception {
		DatabaseManager manager = DatabaseManager.getInstance();
		IDatabase oracle = manager.findDatabase("ORACLE");
		QuerySQLBuilder builder = new QuerySQLBuilder(manager.getDefaultDatabase());
		builder.setQuerySQL("SELECT NAME FROM EMP");
		// The default database turns equality with "" into a test for empty or null; for Oracle,
		// which stores '' as NULL, only IS NULL is written.
		assertEquals("SELECT R.* FROM (SELECT NAME FROM EMP) R WHERE ((R.NAME='' OR R.NAME IS NULL))",
				builder.build(null, "NAME = \"\""));
		builder = new QuerySQLBuilder(oracle);
		builder.setQuerySQL("SELECT NAME FROM EMP");
		assertEquals("SELECT R.* FROM (SELECT NAME FROM EMP) R WHERE (R.NAME IS NULL)",
				builder.build(null, "NAME = \"\""));
		// SQLSERVER also answers to the name MSSQL.
		assertTrue(manager.findDatabase("SQLSERVER").isDatabase("MSSQL"));

		DBSyntaxInterpretor interpretor = (DBSyntaxInterpretor) oracle.getSyntaxInterpretor();
		// The interpretor belongs to the ORACLE entry of the shared DatabaseManager, so the
		// finally block removes the registration to keep it from reaching other tests; the
		// lower-case key still catches Round in the formula.
		interpretor.registerInterpretor("round", new UnSupportFunctionInterpretor());
		try {
			SQLQueryException e = assertThrows(SQLQueryException.class, () -> {
				QuerySQLBuilder b = new QuerySQLBuilder(oracle);
				b.setQuerySQL("SELECT AGE FROM EMP");
				b.build(null, "Round(AGE, 0) = 30");
			});
			assertTrue(e.getMessage().endsWith("ORACLE不支持函数：Round"), e.getMessage());
		} finally {
			interpretor.unregisterInterpretor("round");
		}
	}
}
