package com.cyvonia.np.syntax.function;

/**
 * 高级函数的抽象基类。
 */
public abstract class AdvanceFunction extends Function {
}
