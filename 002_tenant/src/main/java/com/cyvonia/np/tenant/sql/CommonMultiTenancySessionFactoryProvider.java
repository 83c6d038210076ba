package com.cyvonia.np.tenant.sql;

import com.cyvonia.np.sql.DefaultTableDefineContainer;
import com.cyvonia.np.sql.SessionFactoryBuilder;
import com.cyvonia.np.sql.TableDefineContainer;
import com.cyvonia.np.sql.def.table.TableDeclare;
import com.cyvonia.np.tenant.spring.TenantException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.expression.MapAccessor;
import org.springframework.core.io.Resource;
import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.common.TemplateParserContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.xml.sax.SAXException;

/**
 * The common {@link MultiTenancySessionFactoryProvider} implement class
 *
 */
public class CommonMultiTenancySessionFactoryProvider extends AbstractMultiTenancySessionFactoryProvider {

    /**
     * The common config properties
     */
    @Autowired
    protected SqlSessionFactoryProperties properties;
    /**
     * The common {@link TableDefineContainer} used by all tenants, may be null
     */
    private volatile TableDefineContainer commonTDProvider;


    /**
     * Config default {@link SessionFactoryBuilder}
     * <p>
     * Add system and common {@link TableDefineContainer}
     * </p>
     *
     * @see #getCommonTDProvider()
     * @param builder {@link SessionFactoryBuilder}
     */
    @Override
    protected void configDefaultSessionFactoryBuilder(SessionFactoryBuilder builder) {
        builder.addTableDefineProvider(createSystemTDProvider());
        builder.addTableDefineProvider(getCommonTDProvider());
    }

    /**
     * Create system {@link TableDefineContainer} from {@link SqlSessionFactoryProperties#getTd()} {@code .system}
     *
     * @see #getResources(String)
     * @return System {@link TableDefineContainer}
     */
    protected TableDefineContainer createSystemTDProvider() {
        DefaultTableDefineContainer systemTDProvider = new DefaultTableDefineContainer();
        String[] paths = properties.getTd().getSystem();
        if (paths != null) {
            Set<Resource> allResources = new HashSet<Resource>();
            for (int i = 0; i < paths.length; i++) {
                Resource[] resources = getResources(paths[i]);
                Collections.addAll(allResources, resources);
            }
            loadResources(systemTDProvider, allResources);
        }
        return systemTDProvider;
    }

    /**
     * Config {@link SessionFactoryBuilder} for tenant {@link SessionFactory}, add common  {@link TableDefineContainer} and tenant
     * {@link TableDefineContainer}
     *
     * @see #getCommonTDProvider()
     * @see #createTenantTDProvider(String)
     */
    @Override
    protected void configSessionFactoryBuilder(SessionFactoryBuilder builder, String tenantId) {
        builder.addTableDefineProvider(getCommonTDProvider());
        builder.addTableDefineProvider(createTenantTDProvider(tenantId));
    }

    /**
     * Get common {@link TableDefineContainer} used by all tenants
     *
     * @see #createCommonTDProvider()
     * @return Common {@link TableDefineContainer}
     */
    protected TableDefineContainer getCommonTDProvider() {
        if (this.commonTDProvider == null) {
            synchronized (this) {
                if (this.commonTDProvider == null) {
                    this.commonTDProvider = createCommonTDProvider();
                }
            }
        }
        return this.commonTDProvider;
    }

    /**
     * Create common {@link TableDefineContainer} from {@link SqlSessionFactoryProperties#getTd()} {@code .path}
     *
     * @see #getResources(String)
     * @return Common {@link TableDefineContainer}
     */
    protected TableDefineContainer createCommonTDProvider() {
        DefaultTableDefineContainer commonTDProvider = new DefaultTableDefineContainer();
        String[] paths = properties.getTd().getPath();
        if (paths != null) {
            Set<Resource> allResources = new HashSet<Resource>();
            for (int i = 0; i < paths.length; i++) {
                Resource[] resources = getResources(paths[i]);
                Collections.addAll(allResources, resources);
            }
            loadResources(commonTDProvider, allResources);
        }
        return commonTDProvider;
    }

    /**
     * Create tenant {@link TableDefineContainer} from {@link SqlSessionFactoryProperties#getTd()} {@code .tenant}
     *
     * @param tenantId Target tenantId, caculate {@code tenantId} variable in SPEL expression
     * @see #getResources(String)
     * @see #caculatePath(String, String)
     * @return Tenant {@link TableDefineContainer}
     */
    protected TableDefineContainer createTenantTDProvider(String tenantId) {
        DefaultTableDefineContainer tenantTDProvider = new DefaultTableDefineContainer();
        String[] paths = properties.getTd().getTenant();
        if (paths != null) {
            Set<Resource> allResources = new HashSet<Resource>();
            for (int i = 0; i < paths.length; i++) {
                String path = caculatePath(tenantId, paths[i]);
                Resource[] resources = getResources(path);
                Collections.addAll(allResources, resources);
            }
            loadResources(tenantTDProvider, allResources);
        }
        return tenantTDProvider;
    }

    /**
     * Caculate RESOURCE property value with {@code tenantId} variable
     *
     * @param tenantId The target tenant identifier
     * @param path     The path string
     * @return Cacaluated path
     */
    private String caculatePath(String tenantId, String path) {
        ExpressionParser parser = new SpelExpressionParser();
        Expression expre = parser.parseExpression(path, new TemplateParserContext());
        Map<String, Object> evalRoot = new HashMap<String, Object>();
        evalRoot.put("tenantId", tenantId);
        StandardEvaluationContext context = new StandardEvaluationContext(evalRoot);
        context.addPropertyAccessor(new MapAccessor());
        return expre.getValue(context, String.class);
    }

    /**
     * Get resources from pattern
     *
     * @param locationPattern The resource location pattern
     * @return Found resources array
     * @throws TenantException {@link IOException}
     */
    private Resource[] getResources(String locationPattern) {
        try {
            return getApplicationContext().getResources(locationPattern);
        } catch (IllegalStateException | IOException e) {
            throw new TenantException("Failed to get resources from " + locationPattern, e);
        }
    }

    private void loadResources(TableDefineContainer container, Set<Resource> allResources) {
        for (Resource resource : allResources) {
            TableDeclare td = null;
            try (InputStream in = resource.getInputStream()) {
                td = container.loadFromInputStream(in, properties.getTd().getPkFieldInfo());
            } catch (IOException | SAXException | ParserConfigurationException e) {
                throw new TenantException("Failed to parse TableDefine from " + resource, e);
            }
            container.postTable(td);
        }
    }
}
