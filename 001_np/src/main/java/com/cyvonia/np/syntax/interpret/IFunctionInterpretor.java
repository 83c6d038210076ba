/*
 * Appends the SQL for one function call, built from its definition and argument nodes, to the
 * buffer for the database in info.
 */
package com.cyvonia.np.syntax.interpret;

import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

public interface IFunctionInterpretor {
	
	void toSQL(IContext context, IFunction function, List<IASTNode> parameters, ISQLInfo info, StringBuilder buffer) throws InterpretException;
	
}
