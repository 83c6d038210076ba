/*
 * Starts the test application in Hibernate mode. It checks that the registry is read through the
 * Hibernate DAO and that lookups of unregistered or non-listed tenants fail. It also checks that a
 * primary Hibernate session opened under a tenant reaches that tenant's database.
 */
package com.cyvonia.np.tenant;

import static com.cyvonia.np.tenant.TenantTestSupport.ids;
import static com.cyvonia.np.tenant.TenantTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.cyvonia.np.tenant.TenantTestSupport.HibernateMode;
import com.cyvonia.np.tenant.spring.TenantDao;
import com.cyvonia.np.tenant.spring.TenantNotFoundException;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.TenantService;
import com.cyvonia.np.tenant.spring.internal.dao.HibernateTenantDao;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.orm.hibernate5.HibernateOperations;

class HibernateModeTest {

    @Test
    void tenantsFromHibernateAndSessionsPerTenant() throws Exception {
        run(HibernateMode.class, ctx -> {
            assertInstanceOf(HibernateTenantDao.class, ctx.getBean(TenantDao.class));
            TenantService service = ctx.getBean(TenantService.class);
            assertEquals(Arrays.asList("t1", "t2"), ids(service.listTenants()));
            assertEquals("Tenant two", service.getTenant("t2").getTitle());
            // t3 is registered but in state CREATED, and getTenant refuses it just as listTenants
            // leaves it out.
            assertThrows(TenantNotFoundException.class, () -> service.getTenant("t3"));
            // initTenant also fails for an id the registry does not hold at all.
            assertThrows(TenantNotFoundException.class, () -> service.initTenant("t9"));
            // the property maps are lazy and must have been read inside the session
            TenantJdbcDataSource tds = service.getTenantMainDataSource("t1");
            assertEquals(Collections.singletonMap("MODE", "Regular"), tds.getConnectionProperties());
            // The max pool size of the same row comes through as 3, not the -1 of an unset column.
            assertEquals(3, tds.getMaxPoolSize());

            HibernateOperations hibernate = ctx.getBean("np.primary.hibernate.HibernateTemplate", HibernateOperations.class);
            // The native query runs in a session opened while t2 is current, so it reads the
            // greeting row the listener seeded in t2's database.
            assertEquals("hello from t2", ctx.getBean(TenantRuntime.class).runAsTenant("t2",
                () -> hibernate.execute(s -> s.createNativeQuery("select text from greeting").getSingleResult())));
        });
    }
}
