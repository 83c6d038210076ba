package com.cyvonia.np.syntax.function;

import com.cyvonia.np.syntax.parser.IContext;

/**
 * 函数提供者，提供一组可按名称查找的函数。
 */
public interface IFunctionProvider extends Iterable<IFunction> {

	/**
	 * 在函数提供者中查找指定名称的函数。
	 * 
	 * @param context  查找时的语法上下文。
	 * @param funcName 函数名称。
	 * @return 若存在则返回函数实例，否则返回null。
	 * @throws FunctionException 查找函数时发生异常。
	 */
	IFunction find(IContext context, String funcName) throws FunctionException;

}
