package com.cyvonia.np.syntax.function;

/**
 * 函数参数。
 *
 */
public interface IParameter {

    /**
     * 获取参数名称。
     * 
     * @return 返回参数名称。
     */
    String name();

    /**
     * 获取参数的数据类型。
     * 
     * <p>参考{@link DataType}枚举类型值。
     * 
     * @return 返回参数的类型。
     */
    int dataType();

    /**
     * 获取参数的说明。
     * 
     * @return 返回参数的说明。
     */
    String title();

    /**
     * 获取参数是否可省略。
     * 
     * <p>若参数可省略的话则此参数可在调用函数时完全省略，否则不能省略。
     * 
     * @return  若参数可省略则返回true，否则返回false。
     */
    boolean isOmitable();

}
