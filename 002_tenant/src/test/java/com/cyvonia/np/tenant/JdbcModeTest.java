/*
 * Runs the JDBC-mode application through TenantTestSupport, with each test building and closing
 * its own context. The tests cover the single-tenant fallback when multitenancy is off, and
 * listing and lookup of tenants with their data source rows. They also cover routing of the
 * primary JdbcTemplate by current tenant, transactions inside a tenant, and the events published
 * by initTenant and unload.
 */
package com.cyvonia.np.tenant;

import static com.cyvonia.np.tenant.TenantTestSupport.ids;
import static com.cyvonia.np.tenant.TenantTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonia.np.tenant.TenantTestSupport.JdbcMode;
import com.cyvonia.np.tenant.TenantTestSupport.Listener;
import com.cyvonia.np.tenant.spring.TenantDao;
import com.cyvonia.np.tenant.spring.TenantDataSourceLookup;
import com.cyvonia.np.tenant.spring.TenantException;
import com.cyvonia.np.tenant.spring.TenantNotFoundException;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.TenantService;
import com.cyvonia.np.tenant.spring.internal.NoneTenancyTenantRuntime;
import com.cyvonia.np.tenant.spring.internal.dao.JdbcTenantDao;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import org.junit.jupiter.api.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.lookup.DataSourceLookupFailureException;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

class JdbcModeTest {

    @Test
    void singleTenantMode() throws Exception {
        run(JdbcMode.class, ctx -> {
            TenantRuntime runtime = ctx.getBean(TenantRuntime.class);
            // With np.multitenancy.enabled=false the runtime is the no-tenancy one, and no
            // TenantService bean exists.
            assertInstanceOf(NoneTenancyTenantRuntime.class, runtime);
            assertTrue(ctx.getBeansOfType(TenantService.class).isEmpty());
            // The requested tenant is ignored: inside runAsTenant("t1") the current id is still
            // the default tenant.
            runtime.runAsTenant("t1", () -> assertEquals(Tenant.DEFAULT_TENANT, runtime.getCurrentTenantId()));
            JdbcTemplate jdbc = ctx.getBean(JdbcTemplate.class);
            // Even when t1 is requested, the template reads the system database, where np_tenant
            // holds four rows.
            assertEquals(4, runtime.runAsTenant("t1", () -> jdbc.queryForObject("select count(*) from np_tenant", Integer.class)));
        }, "np.multitenancy.enabled=false");
    }

    @Test
    void listAndGetTenants() throws Exception {
        run(JdbcMode.class, ctx -> {
            assertInstanceOf(JdbcTenantDao.class, ctx.getBean(TenantDao.class));
            TenantService service = ctx.getBean(TenantService.class);
            // Only t1 and t2 are listed; t3, though registered, is left out.
            assertEquals(Arrays.asList("t1", "t2"), ids(service.listTenants()));
            assertEquals("Tenant one", service.getTenant("t1").getTitle());
            TenantNotFoundException e = assertThrows(TenantNotFoundException.class, () -> service.getTenant("t3"));
            // The message is asserted exactly, with the id in square brackets.
            assertEquals("Cannot find tenant[t3]", e.getMessage());
            TenantJdbcDataSource tds = service.getTenantMainDataSource("t1");
            assertEquals(Collections.singletonMap("MODE", "Regular"), tds.getConnectionProperties());
            assertEquals("pool-t1", tds.getPoolProperties().get("poolName"));
            assertEquals(3, tds.getMaxPoolSize());
            // t2's main source has no max pool size, so the getter's -1 comes through.
            assertEquals(-1, service.getTenantMainDataSource("t2").getMaxPoolSize());
        });
    }

    @Test
    void runAsTenantReadsTheTenantsDatabase() throws Exception {
        run(JdbcMode.class, ctx -> {
            TenantRuntime runtime = ctx.getBean(TenantRuntime.class);
            JdbcTemplate jdbc = ctx.getBean(JdbcTemplate.class);
            Callable<String> greeting = () -> jdbc.queryForObject("select text from greeting", String.class);
            assertEquals("hello from t1", runtime.runAsTenant("t1", greeting));
            assertEquals("hello from t2", runtime.runAsTenant("t2", greeting));
            // runAsDefaultTenant points the same template back at the system database, the one
            // holding np_tenant.
            assertEquals(4, runtime.runAsDefaultTenant(() -> jdbc.queryForObject("select count(*) from np_tenant", Integer.class)));
            assertThrows(TenantNotFoundException.class, () -> runtime.runAsTenant("t9", greeting));
            // The routing lookup wraps an unknown tenant in Spring's
            // DataSourceLookupFailureException and keeps TenantNotFoundException as its cause,
            // while runAsTenant throws the latter directly.
            DataSourceLookupFailureException e = assertThrows(DataSourceLookupFailureException.class,
                () -> ctx.getBean(TenantDataSourceLookup.class).getDataSource("t9"));
            assertInstanceOf(TenantNotFoundException.class, e.getCause());
        });
    }

    @Test
    void tenantTransactionCommitsAndRollsBack() throws Exception {
        run(JdbcMode.class, ctx -> {
            JdbcTemplate jdbc = ctx.getBean(JdbcTemplate.class);
            TransactionTemplate tx = new TransactionTemplate(ctx.getBean(PlatformTransactionManager.class));
            // Both transactions run with t1 current, so the commit and the rollback apply to t1's
            // database, which the final query reads back.
            ctx.getBean(TenantRuntime.class).runAsTenant("t1", () -> {
                tx.executeWithoutResult(s -> jdbc.update("insert into greeting(text) values ('kept')"));
                assertThrows(IllegalStateException.class, () -> tx.executeWithoutResult(s -> {
                    jdbc.update("insert into greeting(text) values ('lost')");
                    throw new IllegalStateException();
                }));
                // Rows come back in id order: the seeded greeting, then 'kept'; 'lost' was rolled
                // back together with the exception.
                assertEquals(Arrays.asList("hello from t1", "kept"), jdbc.queryForList("select text from greeting order by id", String.class));
            });
        });
    }

    @Test
    void initTenantAndUnloadWithTheirEvents() throws Exception {
        run(JdbcMode.class, ctx -> {
            TenantService service = ctx.getBean(TenantService.class);
            Listener listener = ctx.getBean(Listener.class);
            assertThrows(TenantNotFoundException.class, () -> service.initTenant("t3"));
            assertEquals("CREATED", service.initTenant("t3").getState());
            assertTrue(service.existsTenant("t3"));
            // Each entry reads "event, tenant, current tenant": the data source event is published
            // while the current id is still __default_tenant__, and TenantInitedEvent is published
            // once t3 is current.
            assertEquals(Arrays.asList("TenantDataSourceInitedEvent t3 __default_tenant__", "TenantInitedEvent t3 t3"), listener.events);
            listener.events.clear();
            // Unloading publishes a single TenantUnloadingEvent with t2 current, and drops t2 from
            // listTenants, which now shows t1 and t3.
            service.unload("t2");
            assertEquals(Arrays.asList("TenantUnloadingEvent t2 t2"), listener.events);
            assertEquals(Arrays.asList("t1", "t3"), ids(service.listTenants()));
            // initTenant("t4") succeeds, and the tenant it returns has no data sources, so
            // getDataSources gives an empty map rather than null.
            assertEquals(Collections.emptyMap(), service.getDataSources(service.initTenant("t4").getId()));
            assertThrows(TenantNotFoundException.class, () -> service.initTenant("t9"));
            // Initializing the default tenant id fails with a TenantException; assertThrows would
            // also accept a subtype of it.
            assertThrows(TenantException.class, () -> service.initTenant(Tenant.DEFAULT_TENANT));
        });
    }
}
