/*
 * Checked exception that environment providers throw when a property lookup fails. GetEnv catches
 * it and rethrows it as a SyntaxException whose message names the key.
 */
package com.cyvonia.np.syntax.env;

/**
 * 提供的获取环境属性的异常类
 */
public class EnvException extends Exception {

    /** 版本信息 */
    private static final long serialVersionUID = 1L;
    
    public EnvException() {
        super();
    }
    
    public EnvException(String message) {
        super(message);
    }
    
    public EnvException(Throwable cause) {
        super(cause);
    }
    
    public EnvException(String message, Throwable cause) {
        super(message, cause);
    }
    
    
}
