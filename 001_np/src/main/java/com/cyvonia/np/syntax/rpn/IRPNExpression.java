/*
 * Contract for a compiled expression run against an IContext: it reports its result data type,
 * evaluates to a value, judges as a boolean, executes for an int result, and saves or loads itself
 * through byte streams.
 */
package com.cyvonia.np.syntax.rpn;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.parser.IContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface IRPNExpression {

	int getDataType(IContext context) throws SyntaxException;
	
	Object evaluate(IContext context) throws SyntaxException;
	
	boolean judge(IContext context) throws SyntaxException;
	
	int execute(IContext context) throws SyntaxException;
	
	void save(OutputStream outStream) throws SyntaxException, IOException;
	
	void load(InputStream inStream) throws SyntaxException, IOException;

}
