/*
 * Supplies the constant FALSE: evaluation returns Boolean.FALSE whatever the context, every
 * language except JavaScript is offered, and SQL output is the literal 0.
 */
package com.cyvonia.np.syntax.function.logic;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 返回逻辑值 False
 * 
 */
public final class FALSE extends Function {
    private static final long serialVersionUID = 5081369424577207316L;

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // No parameters are declared, so the result never depends on the context or any argument.
        return Boolean.FALSE;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "FALSE";
    }

    @Override
    public String title() {
        return "返回逻辑值False";
    }

    @Override
    public boolean support(Language lang) {
        // 不支持JavaScript语言
        return lang != Language.JavaScript;
    }

    /**
     * Writes 0, as DataNode writes a boolean false. An empty text would read as no condition.
     */
    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        buffer.append('0');
    }

}
