package com.cyvonia.np.examples.tenant;

import com.cyvonia.np.tenant.spring.TenantRuntime;
import com.cyvonia.np.tenant.spring.event.TenantDataSourceInitedEvent;
import com.cyvonia.np.tenant.spring.jdbc.EnableMultiTenantJdbc;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.event.EventListener;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Tenant example: the system database (H2 in memory) registers tenants t1 and t2, each with its own
 * H2 database. GET / answers with the current tenant, taken from the "tenant-id" header, and the
 * greeting read from that tenant's database through the primary JdbcTemplate.
 */
@SpringBootApplication
@EnableMultiTenantJdbc
@RestController
public class TenantExampleApplication {

    @Autowired
    private TenantRuntime tenantRuntime;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    public static void main(String[] args) {
        SpringApplication.run(TenantExampleApplication.class, args);
    }

    @GetMapping("/")
    public String greeting() {
        return tenantRuntime.getCurrentTenantId() + ": " + jdbcTemplate.queryForObject("select text from greeting", String.class) + "\n";
    }

    /**
     * Fills each tenant's new database with its greeting.
     */
    @EventListener
    public void onTenantDataSourceInited(TenantDataSourceInitedEvent event) {
        JdbcTemplate jdbc = new JdbcTemplate(event.getMainDataSource());
        jdbc.execute("create table if not exists greeting(text varchar(100))");
        jdbc.update("delete from greeting");
        jdbc.update("insert into greeting(text) values (?)", "hello from " + event.getTenant().getTitle());
    }
}
