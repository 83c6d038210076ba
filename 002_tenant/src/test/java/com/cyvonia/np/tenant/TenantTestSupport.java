/*
 * Builds, runs and closes one test context. It registers the chosen mode class and the listener,
 * plus Spring Boot's DataSource, SQL-init and transaction auto-configurations and this module's
 * auto-configurations. Test properties create and fill the system database before the callback
 * receives the refreshed context. The listener seeds each tenant database as its data source is
 * initialized, which is why later queries find one greeting per tenant.
 */
package com.cyvonia.np.tenant;

import com.cyvonia.np.tenant.hibernate.EnableMultiTenantHibernate;
import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.event.TenantDataSourceInitedEvent;
import com.cyvonia.np.tenant.spring.event.TenantEvent;
import com.cyvonia.np.tenant.spring.jdbc.EnableMultiTenantJdbc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.sql.init.SqlInitializationAutoConfiguration;
import org.springframework.boot.autoconfigure.transaction.TransactionAutoConfiguration;
import org.springframework.boot.context.annotation.Configurations;
import org.springframework.boot.test.context.FilteredClassLoader;
import org.springframework.boot.test.util.TestPropertyValues;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.event.EventListener;
import org.springframework.core.io.support.SpringFactoriesLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.ClassUtils;

/**
 * An application on H2: a system database holding tenants t1, t2 (ACTIVE) and t3 (CREATED), each
 * with its own database, and the tenant auto-configurations of META-INF/spring.factories. The
 * NpSql classes are hidden, as for an application without 001_np.
 */
class TenantTestSupport {

    @EnableMultiTenantJdbc
    static class JdbcMode {
    }

    @EnableMultiTenantHibernate
    static class HibernateMode {
    }

    /**
     * A consumer that may throw checked exceptions, so test bodies can call into the context
     * without wrapping them.
     */
    interface ContextTest {
        void accept(ConfigurableApplicationContext ctx) throws Exception;
    }

    static void run(Class<?> mode, ContextTest test, String... properties) throws Exception {
        // The default loader hides just the com.cyvonia.np.sql prefix.
        run(new FilteredClassLoader("com.cyvonia.np.sql"), mode, test, properties);
    }

    /**
     * As {@link #run(Class, ContextTest, String...)}, with the classes that the given loader hides
     * (it must hide the NpSql classes too).
     */
    static void run(FilteredClassLoader classLoader, Class<?> mode, ContextTest test, String... properties) throws Exception {
        List<Class<?>> configs = new ArrayList<>();
        configs.add(DataSourceAutoConfiguration.class);
        configs.add(SqlInitializationAutoConfiguration.class);
        configs.add(TransactionAutoConfiguration.class);
        // Reads the EnableAutoConfiguration entries of every spring.factories on the classpath and
        // keeps only this module's, so other libraries' auto-configurations stay out of the
        // context.
        for (String name : SpringFactoriesLoader.loadFactoryNames(EnableAutoConfiguration.class, null)) {
            if (name.startsWith("com.cyvonia.np.tenant.")) {
                configs.add(ClassUtils.resolveClassName(name, null));
            }
        }
        try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
            // With circular references forbidden, a bean cycle among the tenant configurations
            // fails the refresh instead of being resolved.
            ctx.setAllowCircularReferences(false);
            // Set before refresh, so the hidden classes count when class conditions on the
            // configurations are evaluated.
            ctx.setClassLoader(classLoader);
            // The caller's properties are added after these and override matching keys, as
            // np.multitenancy.enabled=false does in the single-tenant test.
            TestPropertyValues.of("np.multitenancy.enabled=true", "spring.sql.init.schema-locations=classpath:config/system/sql/np_tenant.sql",
                "spring.sql.init.data-locations=classpath:tenant-data.sql").and(properties).applyTo(ctx);
            ctx.register(mode, Listener.class);
            // AutoConfigurations.of sorts the classes by their auto-configuration ordering before
            // they are registered.
            ctx.register(Configurations.getClasses(AutoConfigurations.of(configs.toArray(new Class<?>[0]))));
            ctx.refresh();
            test.accept(ctx);
        }
    }

    /**
     * Sorts the ids so assertions do not depend on the order in which the DAO returns tenants.
     */
    static List<String> ids(List<? extends Tenant> tenants) {
        return tenants.stream().map(Tenant::getId).sorted().collect(Collectors.toList());
    }

    /**
     * Records the tenant events with the tenant current at the time, and fills each tenant's new
     * database with one greeting.
     */
    static class Listener {
        /**
         * A copy-on-write list that tests read and clear directly.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Autowired
        TenantRuntime runtime;

        @EventListener
        public void on(TenantEvent event) {
            String id = event.getTenant().getId();
            // Each entry is event class, tenant id and current tenant id, for example
            // "TenantInitedEvent t3 t3".
            events.add(event.getClass().getSimpleName() + " " + id + " " + runtime.getCurrentTenantId());
            // Only data source events that carry a main data source seed a database; other events
            // are just recorded.
            if (event instanceof TenantDataSourceInitedEvent && ((TenantDataSourceInitedEvent) event).getMainDataSource() != null) {
                JdbcTemplate jdbc = new JdbcTemplate(((TenantDataSourceInitedEvent) event).getMainDataSource());
                // Create-if-not-exists followed by delete makes seeding repeatable: each
                // initialization leaves exactly one row, "hello from t1" for t1.
                jdbc.execute("create table if not exists greeting(id bigint auto_increment primary key, text varchar(100))");
                jdbc.update("delete from greeting");
                jdbc.update("insert into greeting(text) values (?)", "hello from " + id);
            }
        }
    }
}
