/*
 * Computes a logical OR over any number of arguments. Evaluation walks the arguments in order and
 * stops at the first TRUE. If none is TRUE, a null seen along the way makes the result null, and
 * otherwise the result is FALSE. optimize folds static arguments at level 2 or above. toSQL chains
 * the arguments into Or operator nodes, optimizes the chain at level 2 and interprets it as SQL.
 */
package com.cyvonia.np.syntax.function.logic;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.FunctionNode;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.Or;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 对所有参数求或逻辑运算
 * 
 */
public final class OR extends Function {
    private static final long serialVersionUID = 1149409067549844168L;

    public OR() {
        this.parameters().add(new Parameter("logic", 1, "逻辑表达式"));
    }

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public IASTNode optimize(IContext context, List<IASTNode> parameters, int level) throws SyntaxException {
        // No folding happens below level 2. Null is returned here and also when no argument was
        // dropped.
        if (level < 2) {
            return null;
        }
        List<IASTNode> newParams = new ArrayList<IASTNode>();
        for (IASTNode param : parameters) {
            // Static arguments are evaluated now. A null or FALSE one is dropped, and a TRUE one
            // turns the whole call into the constant true. Example: OR(FALSE, x) becomes OR(x),
            // and OR(x, TRUE) becomes true. If every argument is static and none is TRUE, the
            // result is an OR with no arguments, which evaluates to FALSE.
            if (param.isStatic(context)) {
                Object value = param.evaluate(context);
                if (value == null || !(Boolean) value) {
                    continue;
                }
                return DataNode.valueOf(true);
            } else {
                newParams.add(param);
            }
        }
        if (newParams.size() == parameters.size()) {
            return null;
        }
        return new FunctionNode(null, this, newParams);
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        boolean hasNull = false;
        Object obj;
        for (int i = 0; i < parameters.size(); i++) {
            obj = parameters.get(i).evaluate(context);
            // A null is remembered but does not stop the scan, so OR(null, TRUE) is TRUE and
            // OR(null, FALSE) is null.
            if (obj == null) {
                hasNull = true;
                continue;
            }
            if (!(obj instanceof Boolean)) {
                throw new SyntaxException("OR()函数的参数必须为布尔类型");
            }
            // Returning at the first TRUE means later arguments are neither evaluated nor
            // type-checked.
            if ((Boolean) obj) {
                return Boolean.TRUE;
            }
        }
        return hasNull ? null : Boolean.FALSE;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "OR";
    }

    @Override
    public String title() {
        return "对所有逻辑值求或运算";
    }

    @Override
    public boolean isInfiniteParameter() {
        return true;
    }

    @Override
    public boolean support(Language lang) {
        // 不支持JavaScript语言
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // This builds a left-nested chain, so OR(a, b, c) becomes Or(Or(a, b), c). A single
        // argument is written alone.
        IASTNode root = children.get(0);
        for (int i = 1; i < children.size(); i++) {
            root = new Or(null, root, children.get(i));
        }
        IASTNode node;
        // Optimization errors are rethrown as InterpretException, the only checked exception this
        // method declares.
        try {
            node = root.optimize(context, 2);
        } catch (SyntaxException e) {
            throw new InterpretException(e);
        }
        node.interpret(context, buffer, Language.SQL, info);
    }

}
