/*
 * Syntax tree leaf holding a bare keyword that takes part in formulas but has no value. Evaluating
 * it raises SyntaxException naming the keyword, it reports type 0, and it counts as static in any
 * context. Both plain and formula rendering write the keyword text unchanged.
 */
package com.cyvonia.np.syntax.keyword;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.ASTNode;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 关键字节点。
 */
public class KeywordNode extends ASTNode implements IASTNode {
    private static final long serialVersionUID = 2716835147547321059L;

    private String keyword;

    public KeywordNode(Token token, String keyword) {
        super(token);
        this.keyword = keyword;
    }

    @Override
    public Object evaluate(IContext context) throws SyntaxException {
        throw new SyntaxException("关键字节点【" + keyword + "】不能参与运算");
    }

    public String getKeyword() {
        return keyword;
    }

    @Override
    public ASTNodeType getNodeType() {
        return ASTNodeType.KEYWORD;
    }

    @Override
    public int getType(IContext context) throws SyntaxException {
        // Zero is returned for every context without consulting anything.
        return 0;
    }

    @Override
    public boolean isStatic(IContext context) {
        // Static because the result depends only on the fixed keyword text, never on context.
        return true;
    }

    @Override
    public IASTNode optimize(IContext context, int level) throws SyntaxException {
        // The node itself is kept, but its token is null from here on.
        token = null;
        return this;
    }

    @Override
    public void toString(StringBuilder buffer) {
        buffer.append(keyword);
    }

    @Override
    protected void toFormula(IContext context, StringBuilder buffer, Object info) throws InterpretException {
        buffer.append(keyword);
    }

}
