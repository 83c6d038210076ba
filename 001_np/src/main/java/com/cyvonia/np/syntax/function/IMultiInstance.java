package com.cyvonia.np.syntax.function;

/**
 * 函数多实例接口。
 * 
 * <p>实现此接口的函数在被查找时将返回其克隆实例，而不是共享的同一实例。
 * 
 */
public interface IMultiInstance extends Cloneable {
    
    /**
     * 获取多实例克隆对象。
     * 
     * @return  返回多实例克隆对象。
     */
    Object clone();

}
