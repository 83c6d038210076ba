/*
 * Checks which DataSource class backs a tenant's main source for each value of
 * np.multitenancy.connectionPool.pool, and which pool is chosen when pool libraries are hidden.
 * The helper reads back one setting to show that t1's row reached the chosen class. For the three
 * pools that setting is the pool name; for the plain DataSource it is the MODE connection
 * property.
 */
package com.cyvonia.np.tenant;

import static com.cyvonia.np.tenant.TenantTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.alibaba.druid.pool.DruidDataSource;
import com.cyvonia.np.tenant.TenantTestSupport.JdbcMode;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.TenantService;
import com.mchange.v2.c3p0.PooledDataSource;
import com.zaxxer.hikari.HikariDataSource;

import javax.sql.DataSource;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

class PoolTest {

    /**
     * Each pool gets the tenant's pool property by its own name; the plain DataSource only its
     * connection property.
     */
    @ParameterizedTest
    @CsvSource({ "hikari, com.zaxxer.hikari.HikariDataSource, pool-t1", "druid, com.alibaba.druid.pool.DruidDataSource, pool-t1",
        "c3p0, com.mchange.v2.c3p0.PooledDataSource, pool-t1", "none, org.springframework.jdbc.datasource.DriverManagerDataSource, Regular" })
    void poolChoiceGivesItsDataSource(String pool, Class<?> type, String property) throws Exception {
        run(JdbcMode.class, ctx -> {
            // The instance check on the object returned for t1 is what shows which class was
            // built.
            DataSource ds = ctx.getBean(TenantService.class).getMainDataSource("t1");
            assertInstanceOf(type, ds);
            assertEquals(property, property(ds));
            JdbcTemplate jdbc = ctx.getBean(JdbcTemplate.class);
            // Whatever the pool, the primary template run as t1 still reaches t1's database.
            assertEquals("hello from t1", ctx.getBean(TenantRuntime.class).runAsTenant("t1", () -> jdbc.queryForObject("select text from greeting", String.class)));
        }, "np.multitenancy.connectionPool.pool=" + pool);
    }

    /**
     * With no pool chosen and no Hikari, Druid is taken; with neither Hikari nor Druid, c3p0. (The
     * system database then needs a type of its own.)
     */
    @ParameterizedTest
    @CsvSource({ "com.zaxxer.hikari, com.alibaba.druid.pool.DruidDataSource", "com.zaxxer.hikari com.alibaba.druid, com.mchange.v2.c3p0.PooledDataSource" })
    void withoutHikariTheNextPoolIsTaken(String hidden, Class<?> type) throws Exception {
        // The hidden prefixes are the NpSql package plus the CSV entry split on spaces. For
        // example "com.zaxxer.hikari com.alibaba.druid" hides both Hikari and Druid, leaving c3p0.
        run(new FilteredClassLoader(("com.cyvonia.np.sql " + hidden).split(" ")), JdbcMode.class, ctx -> {
            DataSource ds = ctx.getBean(TenantService.class).getMainDataSource("t1");
            assertInstanceOf(type, ds);
            assertEquals("pool-t1", property(ds));
        }, "spring.datasource.type=org.springframework.jdbc.datasource.SimpleDriverDataSource");
    }

    /**
     * Dispatches on the concrete class; anything other than the three pools is cast to
     * DriverManagerDataSource, so any other class would fail with ClassCastException.
     */
    private static String property(DataSource ds) {
        if (ds instanceof HikariDataSource) {
            return ((HikariDataSource) ds).getPoolName();
        } else if (ds instanceof DruidDataSource) {
            return ((DruidDataSource) ds).getName();
        } else if (ds instanceof PooledDataSource) {
            return ((PooledDataSource) ds).getDataSourceName();
        }
        // For the plain source, t1's MODE entry, Regular, arrives as a java.util.Properties
        // connection property.
        return ((DriverManagerDataSource) ds).getConnectionProperties().getProperty("MODE");
    }
}
