/*
 * Registers a DruidDataSourceCreator as the DataSourceCreator bean when multitenancy is enabled,
 * the Druid classes are on the classpath and the pool rules below select Druid. The outer class is
 * ordered after the Hikari auto-configuration, so a Hikari creator from there is already visible
 * when the bean checks here run. Any existing DataSourceCreator bean stops this one from being
 * added.
 */
package com.cyvonia.np.tenant.datasource.druid;

import com.alibaba.druid.pool.DruidDataSource;
import com.cyvonia.np.tenant.datasource.DataSourceCreator;
import com.cyvonia.np.tenant.datasource.c3p0.C3P0DataSourceCreator;
import com.cyvonia.np.tenant.datasource.hikari.HikariAutoConfiguration;
import com.cyvonia.np.tenant.datasource.hikari.HikariDataSourceCreator;

import org.springframework.boot.autoconfigure.AutoConfigureAfter;
import org.springframework.boot.autoconfigure.condition.AnyNestedCondition;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ConfigurationCondition;

@Configuration
@ConditionalOnClass({ DruidDataSource.class, DruidDataSourceCreator.class })
@ConditionalOnProperty(name = "np.multitenancy.enabled", havingValue = "true")
@AutoConfigureAfter(HikariAutoConfiguration.class)
public class DruidAutoConfiguration {

  @Configuration
  @Conditional(DruidDataSourceCreatorCondition.class)
  public static class DruidDataSourceCreatorConfiguration {

    @Bean
    @ConditionalOnMissingBean(DataSourceCreator.class)
    public DruidDataSourceCreator druidDataSourceCreator() {
      return new DruidDataSourceCreator();
    }
  }

  // Matches when at least one nested class matches: Druid is named outright, or no pool is named
  // and neither a Hikari nor a C3P0 creator exists. With the pool set to hikari, neither matches
  // and no Druid creator is made.
  private static class DruidDataSourceCreatorCondition extends AnyNestedCondition {
    public DruidDataSourceCreatorCondition() {
      // Bean-based conditions such as the missing-bean check below can only be judged in the bean
      // registration phase, not while configuration classes are parsed.
      super(ConfigurationCondition.ConfigurationPhase.REGISTER_BEAN);
    }

    @ConditionalOnProperty(name = "np.multitenancy.connectionPool.pool", havingValue = "druid")
    static class DruidPreferred {
    }

    /**
     * Fallback case: the pool setting read from the environment is unset or empty, and neither a
     * Hikari nor a C3P0 creator exists.
     */
    @ConditionalOnExpression("#{(environment['np.multitenancy.connectionPool.pool'] ?: '') == ''}")
    @ConditionalOnMissingBean({ HikariDataSourceCreator.class, C3P0DataSourceCreator.class })
    static class PreferredNothingAndOthersUnavailable {
    }

  }
}
