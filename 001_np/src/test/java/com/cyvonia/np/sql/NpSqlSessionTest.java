/*
 * Tests the SQL session layer against an in-memory H2 database. setUp creates and fills an item
 * table over one shared connection, then builds a SessionFactory from two table-definition
 * containers with a null entry between them. Each test opens a Session on that connection, using
 * metadata detected from it, and declares queries through table references, columns, arguments and
 * conditions. The tests check returned rows, the order in which arguments bind, failures on
 * misuse, identifier quoting, and the Spring auto-configuration path.
 */
package com.cyvonia.np.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.sql.da.RecordSet;
import com.cyvonia.np.sql.da.RecordSetField;
import com.cyvonia.np.sql.db.DbMetadata;
import com.cyvonia.np.sql.db.DbProduct;
import com.cyvonia.np.sql.db.DbProductManager;
import com.cyvonia.np.sql.def.arg.ArgumentDeclare;
import com.cyvonia.np.sql.def.query.QuTableRefDeclare;
import com.cyvonia.np.sql.def.query.QueryStatementDeclare;
import com.cyvonia.np.sql.def.table.TableDefine;
import com.cyvonia.np.sql.def.table.TableFieldDefine;
import com.cyvonia.np.sql.spring.NpSqlOperations;
import com.cyvonia.np.sql.spring.config.NpSqlTemplateAutoConfiguration;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

class NpSqlSessionTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps this named in-memory database alive while the JVM runs, so the
	 * DataSource in the Spring test sees the table and rows created in setUp.
	 */
	private static final String URL = "jdbc:h2:mem:npsql;DB_CLOSE_DELAY=-1";
	/**
	 * A has the same hex digits as the first row's id, so querying by A finds row a.
	 */
	private static final UUID A = UUID.fromString("11111111-2222-3333-4444-555555555555");
	private static Connection conn;
	private static SessionFactory factory;

	@BeforeAll
	static void setUp() throws Exception {
		conn = DriverManager.getConnection(URL);
		try (Statement st = conn.createStatement()) {
			// H2 lists TOP among its keywords: the layer quotes it, in the upper case H2 stores
			st.execute("create table item (id binary(16) primary key, name varchar(20), qty int, \"TOP\" varchar(10))");
			// Row c has a null qty and shares the TOP value x with row a; the assertions below
			// rely on both facts.
			st.execute("insert into item values (X'11111111222233334444555555555555', 'a', 1, 'x'),"
					+ " (X'21111111222233334444555555555555', 'b', 2, 'y'), (X'31111111222233334444555555555555', 'c', null, 'x')");
		}
		DefaultTableDefineContainer first = new DefaultTableDefineContainer();
		// The second argument names the record-id field and its type, so the table other gets
		// recid, as misuseFailsClearly checks.
		first.postTable(first.loadFromInputStream(xml("<table name='other'><field name='code' type='varchar(5)'/></table>"), "recid:guid"));
		DefaultTableDefineContainer second = new DefaultTableDefineContainer();
		second.postTable(second.loadFromInputStream(NpSqlSessionTest.class.getResourceAsStream("/config/td/item.xml"), "id:guid"));
		// A null provider between the two containers does not stop build, and getTable still finds
		// tables from both containers.
		factory = new SessionFactoryBuilder().addTableDefineProvider(first).addTableDefineProvider(null)
				.addTableDefineProvider(second).build();
	}

	@AfterAll
	static void tearDown() throws Exception {
		conn.close();
	}

	private static ByteArrayInputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	private static Session openSession() {
		// Every session reuses the shared connection, and DbProductManager detects the product
		// from that connection to get its metadata.
		return factory.openSession(conn, DbProductManager.INSTANCE.detect(conn).getMetadata(conn));
	}

	private static List<String> names(RecordSet rs) {
		List<String> names = new ArrayList<>();
		while (rs.next()) {
			// Reads the second column of each row; every caller puts name there.
			names.add(rs.getFields().get(1).getString());
		}
		return names;
	}

	@Test
	void queriesBindArgumentsInDeclarationOrder() {
		try (Session session = openSession()) {
			TableDefine table = session.getTable("ITEM");
			QueryStatementDeclare query = session.newQueryStatement();
			QuTableRefDeclare ref = query.newReference(table);
			for (TableFieldDefine field : table.getFields()) {
				query.newColumn(ref.expOf(field));
			}
			// Declares two arguments of the name column's type, then one taken from the top column
			// itself.
			ArgumentDeclare name0 = query.newArgument("arg0", table.getColumn("name").getType());
			ArgumentDeclare name1 = query.newArgument("arg1", table.getColumn("name").getType());
			ArgumentDeclare top = query.newArgument(table.getColumn("top"));
			// the marks come in another order than the arguments were declared
			query.setCondition(ref.expOf("top").xEq(top).and(ref.expOf("name").xIn(name1, name0)));
			// Values bind in declaration order (arg0, arg1, top). ("b","b","x") asks for name in
			// (b, b) with top x, and row b has top y, so no row matches.
			assertEquals(Collections.emptyList(), names(session.openQuery(query, "b", "b", "x")));
			// ("a","b","y") asks for name in (b, a) with top y, which matches only row b.
			assertEquals(Arrays.asList("b"), names(session.openQuery(query, "a", "b", "y")));
			// ("a","c","x") asks for name in (c, a) with top x, which matches rows a and c.
			assertEquals(Arrays.asList("a", "c"), names(session.openQuery(query, "a", "c", "x")));

			QueryStatementDeclare byId = session.newQueryStatement();
			QuTableRefDeclare idRef = byId.newReference(table);
			byId.newColumn(table.getColumn("id"));
			byId.newColumn(table.getColumn("qty"));
			// f_RECID resolves to the id column, matching the "id:guid" given when item was
			// loaded.
			byId.setCondition(idRef.expOf(table.f_RECID()).xEq(byId.newArgument(table.f_RECID())));
			RecordSet rs = session.openQuery(byId, A);
			assertTrue(rs.next());
			List<RecordSetField> fields = rs.getFields();
			assertEquals("id", fields.get(0).getDefine().getName());
			// The binary(16) id reads back as a UUID equal to A.
			assertEquals(A, fields.get(0).getObject());
			assertEquals(1, fields.get(1).getObject());
			assertFalse(rs.next());
			// the same id given as text, and a null int read back as null
			rs = session.openQuery(byId, "31111111222233334444555555555555");
			assertTrue(rs.next());
			assertNull(rs.getFields().get(1).getObject());
		}
	}

	@Test
	void misuseFailsClearly() {
		try (Session session = openSession()) {
			TableDefine other = session.getTable("other");
			assertEquals("recid", other.f_RECID().getName());
			// An unknown table or column throws IllegalArgumentException instead of returning
			// null.
			assertThrows(IllegalArgumentException.class, () -> session.getTable("nope"));
			TableDefine table = session.getTable("item");
			assertThrows(IllegalArgumentException.class, () -> table.getColumn("nope"));
			QueryStatementDeclare query = session.newQueryStatement();
			QuTableRefDeclare ref = query.newReference(table);
			// A column of the table other is rejected, because this query references only item.
			assertThrows(IllegalArgumentException.class, () -> query.newColumn(other.getColumn("code")));
			query.newColumn(ref.expOf("name"));
			query.setCondition(ref.expOf("name").xEq(query.newArgument(table.getColumn("name"))));
			// The query declares one argument but gets no value, and the message states the
			// declared count.
			IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> session.openQuery(query));
			assertTrue(e.getMessage().contains("1 arguments"), e.getMessage());
			// a value is never written into the SQL
			query.setCondition(ref.expOf("name").xEq("a"));
			assertThrows(IllegalArgumentException.class, () -> session.openQuery(query, "a"));
		}
	}

	@Test
	void reservedWordsAreQuotedInTheStoredCase() {
		DbMetadata mariadb = new DbMetadata(DbProduct.MYSQL, "MariaDB", "10.11", "`", "ACCESSIBLE,USAGE", false, true);
		// USAGE is in this metadata's reserved list, so it is quoted with backticks, in lower
		// case.
		assertEquals("`usage`", mariadb.quote("USAGE"));
		// url is not in the reserved list, so it passes through unchanged.
		assertEquals("url", mariadb.quote("url"));
		// With a space as the quote string and the other flag values, even the reserved word usage
		// comes back unchanged.
		assertEquals("usage", new DbMetadata(DbProduct.OTHER, "X", "1", " ", "USAGE", true, false).quote("usage"));
	}

	@Test
	void autoConfiguredTemplateRunsOnTheApplicationDataSource() {
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL(URL);
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext()) {
			// The only DataSource bean uses the same H2 URL, so the template reaches the table
			// created in setUp.
			context.registerBean(DataSource.class, () -> ds);
			// Both auto-configurations are registered by hand because no Boot application is
			// started here.
			context.register(JdbcTemplateAutoConfiguration.class, NpSqlTemplateAutoConfiguration.class);
			context.refresh();
			NpSqlOperations template = context.getBean(NpSqlOperations.class);
			// execute passes a Session to the callback and returns the callback's result.
			List<String> names = template.execute(session -> {
				TableDefine table = session.getTable("item");
				QueryStatementDeclare query = session.newQueryStatement();
				QuTableRefDeclare ref = query.newReference(table);
				// top is selected first so that name lands at index 1, where names reads it;
				// selecting top also exercises the quoted TOP column.
				query.newColumn(ref.expOf("top"));
				query.newColumn(ref.expOf("name"));
				return names(session.openQuery(query));
			});
			// The query sets no ordering; the assertion expects the rows in insert order.
			assertEquals(Arrays.asList("a", "b", "c"), names);
		}
	}

}
