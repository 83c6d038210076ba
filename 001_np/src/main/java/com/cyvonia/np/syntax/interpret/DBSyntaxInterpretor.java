/*
 * Turns function call nodes into SQL by dispatching on the function name to registered
 * IFunctionInterpretor instances. Names are upper-cased both on registration and on lookup, so
 * matching ignores case. toSQL returns false, having appended nothing, for non-function nodes or
 * unregistered names. It returns true after a registered interpreter has run.
 */
package com.cyvonia.np.syntax.interpret;

import com.cyvonia.np.database.DBException;
import com.cyvonia.np.database.syntax.ISyntaxInterpretor;
import com.cyvonia.np.syntax.function.FunctionNode;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.HashMap;
import java.util.Map;

public class DBSyntaxInterpretor implements ISyntaxInterpretor {

	/**
	 * Keys are upper-case function names; registering the same name again replaces the earlier
	 * interpreter.
	 */
	private Map<String, IFunctionInterpretor> functionItepretors = new HashMap<String, IFunctionInterpretor>();
	
	public DBSyntaxInterpretor() {
	}
	
	@Override
	public boolean toSQL(Object context, Object astNode, Object info, StringBuilder buffer) throws DBException {
		if ( astNode instanceof FunctionNode ) {
			// context and info are cast unchecked, so for a FunctionNode they must be an IContext
			// and an ISQLInfo.
			return toFunctionSQL((IContext)context, (FunctionNode) astNode, (ISQLInfo)info, buffer);
		}
		return false;
	}
	
	private boolean toFunctionSQL(IContext context, FunctionNode functionNode, ISQLInfo info, StringBuilder buffer) throws DBException {
		IFunctionInterpretor interpretor = functionItepretors.get(functionNode.getDefine().name().toUpperCase());
		if ( interpretor == null ) {
			return false;
		}
		try {
			interpretor.toSQL(context, functionNode.getDefine(), functionNode.getParameters(), info, buffer);
		} catch ( InterpretException e) {
			// Interpreter failures reach the caller as DBException, with the original exception as
			// its cause.
			throw new DBException(e);
		}
		return true;
	}
	
	public void registerInterpretor(String funcName, IFunctionInterpretor interpretor) {
		functionItepretors.put(funcName.toUpperCase(), interpretor);
	}
	
	public void unregisterInterpretor(String funcName) {
		functionItepretors.remove(funcName.toUpperCase());
	}
}
