/*
 * Static registry of environment providers that answers a property lookup by asking each provider
 * in turn and taking the first non-null value. Registration inserts at the front, so later
 * providers override earlier ones for the same name. A built-in provider for JVM system properties
 * is registered when the class loads. Its static block depends on the providers list being
 * initialised first, which holds because the field declaration appears above the block.
 */
package com.cyvonia.np.syntax.env;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性提供者管理
 */
public class EnvProviderManager {
    
    private EnvProviderManager(){}
    
    /**
     * 注册属性提供者
     * @param provider 属性提供者
     */
    public static void registerProvider(IEnvProvider provider) {
        // Index 0 makes the newest provider the first one asked. For example, a custom provider
        // registered at startup is consulted before the built-in sys. provider.
        providers.add(0, provider);
    }

    /**
     * 取消注册属性提供者
     * @param provider
     */
    public static void unregisterProvider(IEnvProvider provider) {
        // Removes the first element equal to the argument; a provider that is not in the list is
        // ignored.
        providers.remove(provider);
    }

    /**
     * 获取环境属性值，按提供者注册的逆向循环获取。
     * @param context 上下文
     * @param propName 属性名
     * @return 属性值
     */
    public static Object getEnvValue(Object context, String propName) throws EnvException {
        Object value = null; 
        // Stops at the first provider that returns non-null. A provider that throws ends the whole
        // lookup with its EnvException.
        for (IEnvProvider provider : providers) {
            value = provider.getEnvValue(context, propName);
            if (value != null)
                return value;
        }
        // Reached only when every provider returned null or the list is empty, so the result here
        // is null.
        return value;
    }
    
    /**
     * 仅在系统启动阶段调用
     */
    private static List<IEnvProvider> providers = new ArrayList<IEnvProvider>();
    
    /**
     * 系统属性提供者。
     * 系统属性以 sys. 作为前缀
     */
    private final static class SystemEnvProvider implements IEnvProvider {

        /** 
         * 获取系统的环境变量。
         * @see com.cyvonia.np.syntax.env.IEnvProvider#getEnvValue(java.lang.Object, java.lang.String)
         */
        public Object getEnvValue(Object context, String name) throws EnvException {
            // The prefix check ignores case, but the rest of the name keeps its case. For example,
            // "SYS.java.version" looks up the system property "java.version".
            if (name.toLowerCase().startsWith("sys.")) {
                return System.getProperty(name.substring(4));
            }
            return null;
        }
    }
    
    static {
        // 注册系统属性
        EnvProviderManager.registerProvider(new SystemEnvProvider());
    }
}
