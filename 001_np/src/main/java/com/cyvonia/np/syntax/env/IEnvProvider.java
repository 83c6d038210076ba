package com.cyvonia.np.syntax.env;

/**
 * 提供的环境变量
 */
public interface IEnvProvider {

    /** 用户登录名称属性名称 */
    public static final String PROP_USERNAME = "user.name";
    
    /** 用户名称属性名称 */
    public static final String PROP_USERTITLE = "user.title";

    /** 部门登录名称属性名称 */
    public static final String PROP_ORGNAME = "org.name";
    
    /** 部门名称属性名称 */
    public static final String PROP_ORGTITLE = "org.title";

    /**
     * 获取某一属性的值，如提供者不能满足该属性，需要返回null值
     * @param context 上下文
     * @param propName 属性名
     * @return 值
     */
    Object getEnvValue(Object context, String propName) throws EnvException ;
}
