/*
 * Abstract base for syntax tree nodes whose value is worked out when the expression is evaluated.
 * Subclasses supply getType and evaluate from the parse context. This class fixes the node type as
 * DYNAMICDATA and reports every node as not static.
 */
package com.cyvonia.np.syntax.dynamic;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.ASTNode;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 动态语法节点
 */
public abstract class DynamicNode extends ASTNode implements IASTNode {
    
    /**
	 * @param token
	 */
	public DynamicNode(Token token) {
		super(token);
	}

	/**
     * @see com.cyvonia.np.syntax.ast.IASTNode#getNodeType()
     */
    public ASTNodeType getNodeType() {
        // The same node type is returned for every subclass that does not override this method.
        return ASTNodeType.DYNAMICDATA;
    }
    
    /**
     * @see com.cyvonia.np.syntax.ast.IASTNode#isStatic(com.cyvonia.np.syntax.parser.IContext)
     */
    public boolean isStatic(IContext context) {
        // Ignores the context and returns false, so a subclass counts as static only if it
        // overrides this method.
        return false;
    }

    /**
     * 获取语法树节点的值的类型
     * @see com.cyvonia.np.syntax.ast.IASTNode#getType(com.cyvonia.np.syntax.parser.IContext)
     */
    public abstract int getType(IContext context) throws SyntaxException;
    
    /**
     * 获取节点的值
	 * @see com.cyvonia.np.syntax.ast.IASTNode#evaluate(com.cyvonia.np.syntax.parser.IContext)
     */
    public abstract Object evaluate(IContext context) throws SyntaxException;

}
