/*
 * An AST node usable in postfix evaluation: it converts itself to the RPN node placed in the
 * sequence for a context, and writes or reads its own state through BIFF records.
 */
package com.cyvonia.np.syntax.rpn;

import com.cyvonia.np.io.BIFFReader;
import com.cyvonia.np.io.BIFFWriter;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.parser.IContext;

import java.io.IOException;

/**
 * RPN节点。
 * <p>
 * 
 */
public interface IRPNNode extends IASTNode {
	
	IRPNNode toRPNNode(IContext context) throws SyntaxException;

	void save(BIFFWriter writer) throws SyntaxException, IOException;

	void load(BIFFReader reader) throws SyntaxException, IOException;

}
