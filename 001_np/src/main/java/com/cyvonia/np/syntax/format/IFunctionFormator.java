/*
 * A data formator that can also be handed a function call's argument nodes and context through
 * setParams.
 */
package com.cyvonia.np.syntax.format;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

public interface IFunctionFormator extends IDataFormator {
    
    void setParams(IContext context, List<IASTNode> parameters) throws SyntaxException;
}
