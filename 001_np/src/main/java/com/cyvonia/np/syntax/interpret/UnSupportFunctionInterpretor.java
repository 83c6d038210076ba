/*
 * Interpreter for functions the target database cannot express. Each call fails with an
 * InterpretException naming the database and the function, and DBSyntaxInterpretor turns that into
 * a DBException.
 */
package com.cyvonia.np.syntax.interpret;

import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

public class UnSupportFunctionInterpretor implements IFunctionInterpretor {

	@Override
	public void toSQL(IContext context, IFunction function, List<IASTNode> parameters, ISQLInfo info, StringBuilder buffer)
			throws InterpretException {
		throw new InterpretException(info.getDatabase().getName() + "不支持函数：" + function.name());
	}

}
