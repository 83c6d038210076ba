package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 可写入的结点(左值)
 */
public interface IAssignable {

	/**
	 * 将值写入结点所指的对象
	 * @return 写入的数目
	 */
	int setValue(IContext context, Object value) throws SyntaxException;
}
