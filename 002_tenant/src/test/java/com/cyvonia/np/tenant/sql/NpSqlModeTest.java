/*
 * Boots full Spring Boot applications with the NpSql classes visible. The tests check that the
 * registry and data source rows are read through the NpSql DAOs, and that the primary NpSql
 * template reads the current tenant's database. They also check that table definitions are scoped
 * per tenant, and that under Hibernate the registry is read the same way under any tenant. One
 * shared context is started after the two tenant databases are created by hand and is closed after
 * all tests. The Hibernate test starts and closes a second context on a separate system database.
 */
package com.cyvonia.np.tenant.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.sql.def.query.QuTableRefDeclare;
import com.cyvonia.np.sql.def.query.QueryStatementDeclare;
import com.cyvonia.np.sql.def.table.TableDefine;
import com.cyvonia.np.sql.da.RecordSet;
import com.cyvonia.np.sql.spring.NpSqlOperations;
import com.cyvonia.np.sql.spring.hibernate.NpSqlSingleDataSourceHibernateTemplate;
import com.cyvonia.np.tenant.Tenant;
import com.cyvonia.np.tenant.TenantJdbcDataSource;
import com.cyvonia.np.tenant.hibernate.EnableMultiTenantHibernate;
import com.cyvonia.np.tenant.spring.TenantDao;
import com.cyvonia.np.tenant.spring.TenantJdbcDataSourceDao;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.TenantService;
import com.cyvonia.np.tenant.spring.internal.dao.NpSqlTenantDao;
import com.cyvonia.np.tenant.spring.internal.dao.NpSqlTenantJdbcDataSourceDao;
import com.cyvonia.np.tenant.spring.jdbc.EnableMultiTenantJdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * NpSql mode: 001_np on the classpath, a system database with the registry and two tenant databases, all H2.
 */
class NpSqlModeTest {

	/**
	 * JDBC-mode application used by the shared context.
	 */
	@SpringBootConfiguration
	@EnableAutoConfiguration
	@EnableMultiTenantJdbc
	static class App {
	}

	/**
	 * Hibernate mode with NpSql on Hibernate; started only inside the last test.
	 */
	@SpringBootConfiguration
	@EnableAutoConfiguration
	@EnableMultiTenantHibernate
	@EnableMultiTenantNpSqlWithHibernate
	static class HibernateApp {
	}

	/**
	 * Shared by all tests; set in start() and closed in stop().
	 */
	private static ConfigurableApplicationContext context;

	@BeforeAll
	static void start() throws Exception {
		for (String tenant : Arrays.asList("t1", "t2")) {
			// DB_CLOSE_DELAY=-1 keeps each in-memory H2 database alive after this connection
			// closes, so the application later finds the tables under the same name.
			try (Connection conn = DriverManager.getConnection("jdbc:h2:mem:npsql_" + tenant + ";DB_CLOSE_DELAY=-1", "sa", "");
					Statement st = conn.createStatement()) {
				st.execute("create table greeting (id bigint primary key, text varchar(100))");
				st.execute("insert into greeting values (1, 'hello from " + tenant + "')");
				// Both databases hold a secret table, yet the visibility test expects only t2 to
				// read it, so the table's presence in a database does not decide access.
				st.execute("create table secret (id bigint primary key, text varchar(100))");
				st.execute("insert into secret values (1, 'secret of " + tenant + "')");
			}
		}
		// Started only after both tenant databases hold their tables.
		context = start(App.class, "npsql_system");
	}

	/**
	 * Each context gets the system database name passed in, so the Hibernate application has a
	 * registry of its own, filled from npsql/data.sql.
	 */
	private static ConfigurableApplicationContext start(Class<?> app, String systemDb) {
		return new SpringApplicationBuilder(app).web(WebApplicationType.NONE).run(
				"--spring.datasource.url=jdbc:h2:mem:" + systemDb + ";DB_CLOSE_DELAY=-1",
				"--spring.sql.init.schema-locations=classpath:config/system/sql/np_tenant.sql",
				"--spring.sql.init.data-locations=classpath:npsql/data.sql",
				"--np.multitenancy.enabled=true");
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	private static List<String> ids(List<? extends Tenant> tenants) {
		return tenants.stream().map(Tenant::getId).sorted().collect(Collectors.toList());
	}

	/** One column of each row, through the primary template, as the current tenant. */
	private static List<String> read(String table) {
		return read(context, table, "text");
	}

	private static List<String> read(String table, String column) {
		return read(context, table, column);
	}

	/**
	 * Looks up the table definition by name as the current tenant, selects one column and collects
	 * it from each row as a string. A table not defined for the current tenant makes the read fail
	 * with IllegalArgumentException, as the visibility test expects.
	 */
	private static List<String> read(ConfigurableApplicationContext context, String table, String column) {
		NpSqlOperations npSql = context.getBean("np.primary.sql.NpSqlTemplate", NpSqlOperations.class);
		return npSql.execute(session -> {
			TableDefine td = session.getTable(table);
			QueryStatementDeclare query = session.newQueryStatement();
			QuTableRefDeclare ref = query.newReference(td);
			query.newColumn(ref.expOf(column));
			RecordSet rs = session.openQuery(query);
			List<String> texts = new ArrayList<>();
			while (rs.next()) {
				// Only one column is selected, so field 0 is that column.
				texts.add(rs.getFields().get(0).getString());
			}
			return texts;
		});
	}

	@Test
	void registryIsReadThroughTheNpSqlDaos() {
		TenantDao dao = context.getBean(TenantDao.class);
		assertTrue(dao instanceof NpSqlTenantDao, dao.getClass().getName());
		// The DAO lists all three registered tenants, CREATED included, whereas the service lists
		// only t1 and t2.
		assertEquals(Arrays.asList("t1", "t2", "t3"), ids(dao.listTenants()));
		assertEquals(Collections.singletonList("t3"), ids(dao.listTenantsByState("CREATED")));
		// Both overloads, varargs and list, match tenants in any of the given states.
		assertEquals(Arrays.asList("t1", "t2", "t3"), ids(dao.listTenantsByStates("ACTIVE", "CREATED")));
		assertEquals(Arrays.asList("t1", "t2"), ids(dao.listTenantsByStates(Collections.singletonList("ACTIVE"))));
		assertEquals("Tenant one", dao.getTenant("t1").getTitle());
		// The DAO returns null for an unknown id, where the service throws
		// TenantNotFoundException.
		assertNull(dao.getTenant("t9"));
		assertEquals(Arrays.asList("t1", "t2"), ids(context.getBean(TenantService.class).listTenants()));

		TenantJdbcDataSourceDao dsDao = context.getBean(TenantJdbcDataSourceDao.class);
		assertTrue(dsDao instanceof NpSqlTenantJdbcDataSourceDao, dsDao.getClass().getName());
		Tenant t1 = dao.getTenant("t1");
		List<? extends TenantJdbcDataSource> list = dsDao.listJdbcDataSources(t1, true);
		assertEquals(Arrays.asList("main", "report"),
				list.stream().map(TenantJdbcDataSource::getUsage).sorted().collect(Collectors.toList()));
		TenantJdbcDataSource main = dsDao.getJdbcDataSource(t1, "main", true);
		assertEquals("jdbc:h2:mem:npsql_t1;DB_CLOSE_DELAY=-1", main.getUrl());
		assertEquals(5, main.getMaxPoolSize());
		// An unset idle timeout reads as -1, following the NpTenantJdbcDataSource convention.
		assertEquals(-1, main.getIdleTimeout());
		assertEquals(Collections.singletonMap("MODE", "Regular"), main.getConnectionProperties());
		assertEquals(Collections.singletonMap("poolName", "pool-t1"), main.getPoolProperties());
		// An unknown usage gives null, and the report source, which has no pool properties, gives
		// a null map rather than an empty one.
		assertNull(dsDao.getJdbcDataSource(t1, "none", true));
		assertNull(dsDao.getJdbcDataSource(t1, "report", true).getPoolProperties());
	}

	@Test
	void primaryTemplateReadsTheCurrentTenantsDatabase() throws Exception {
		TenantRuntime runtime = context.getBean(TenantRuntime.class);
		assertEquals(Collections.singletonList("hello from t1"), runtime.runAsTenant("t1", () -> read("greeting")));
		assertEquals(Collections.singletonList("hello from t2"), runtime.runAsTenant("t2", () -> read("greeting")));
		// the registry tables are defined for the default tenant (the system database) only
		assertEquals(Arrays.asList("Tenant one", "Tenant two", "Tenant three"), runtime.runAsDefaultTenant(() -> read("np_tenant", "title")));
	}

	@Test
	void tenantTableIsVisibleToItsTenantAlone() throws Exception {
		TenantRuntime runtime = context.getBean(TenantRuntime.class);
		assertEquals(Collections.singletonList("secret of t2"), runtime.runAsTenant("t2", () -> read("secret")));
		// t1's database holds a secret table too, but t1 has no definition for it, so the read
		// fails.
		assertThrows(IllegalArgumentException.class, () -> runtime.runAsTenant("t1", () -> read("secret")));
		// np_tenant is defined for the default tenant only, so t1 cannot read it either.
		assertThrows(IllegalArgumentException.class, () -> runtime.runAsTenant("t1", () -> read("np_tenant")));
	}

	@Test
	void withHibernateTheRegistryIsReadTheSameUnderAnyTenant() throws Exception {
		try (ConfigurableApplicationContext hibernate = start(HibernateApp.class, "npsql_hsystem")) {
			// The system NpSql template here is the single-DataSource Hibernate one, bound to the
			// system database rather than to the current tenant.
			assertTrue(hibernate.getBean("np.system.sql.NpSqlTemplate") instanceof NpSqlSingleDataSourceHibernateTemplate);
			TenantRuntime runtime = hibernate.getBean(TenantRuntime.class);
			TenantDao dao = hibernate.getBean(TenantDao.class);
			// Listing while t1 is current still returns all three registry rows.
			assertEquals(Arrays.asList("t1", "t2", "t3"), runtime.runAsTenant("t1", () -> ids(dao.listTenants())));
			// The overload taking an explicit context reads t2's greeting through the second
			// application's primary template.
			assertEquals(Collections.singletonList("hello from t2"),
					runtime.runAsTenant("t2", () -> read(hibernate, "greeting", "text")));
		}
	}

}
