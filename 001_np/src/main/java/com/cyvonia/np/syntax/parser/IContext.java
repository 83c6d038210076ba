package com.cyvonia.np.syntax.parser;

/**
 * 公式计算上下文接口。
 * 
 * @see IFunction
 */
public interface IContext {
	// empty.
}
