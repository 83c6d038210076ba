/*
 * Renders a construct in a target Language. support reports whether that language is handled, and
 * interpret either appends to a buffer or returns the text.
 */
package com.cyvonia.np.syntax.interpret;

import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

public interface IInterpretable {

	boolean support(Language lang);

	void interpret(IContext context, List<IASTNode> parameters, Language lang, StringBuilder buffer, Object info) throws InterpretException;
	
	String interpret(IContext context, List<IASTNode> parameters, Language lang, Object info) throws InterpretException;
	
}
