/*
 * Computes a logical AND over any number of arguments with three-valued null handling. optimize
 * simplifies calls whose arguments are static when the optimization level is 2 or higher. For SQL,
 * toSQL turns the arguments into a chain of And operator nodes, optimizes that chain and writes it
 * as SQL.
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
import com.cyvonia.np.syntax.operator.And;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 对所有参数求与逻辑运算
 * 
 */
public final class AND extends Function {
    private static final long serialVersionUID = 3620914823570542806L;

    public AND() {
        this.parameters().add(new Parameter("logic", 1, "逻辑表达式"));
    }

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public IASTNode optimize(IContext context, List<IASTNode> parameters, int level) throws SyntaxException {
        // Below level 2 nothing is rewritten; null is also the answer when no argument is dropped,
        // so it means the node stays as it is.
        if (level < 2) {
            return null;
        }
        List<IASTNode> newParams = new ArrayList<IASTNode>();
        for (IASTNode param : parameters) {
            // A static FALSE makes the whole call false, while static TRUE or null arguments are
            // dropped. For example, AND(a, TRUE, b) becomes AND(a, b) and AND(a, FALSE) becomes false.
            if (param.isStatic(context)) {
                Object value = param.evaluate(context);
                if (value == null || (Boolean) value) {
                    continue;
                }
                // Returning at once skips the remaining arguments, static or not.
                return DataNode.valueOf(false);
            } else {
                newParams.add(param);
            }
        }
        // No argument was static, so the node is left unchanged.
        if (newParams.size() == parameters.size()) {
            return null;
        }
        // If every argument was a static TRUE or null, the new call has no arguments, and evalute
        // then returns TRUE.
        return new FunctionNode(null, this, newParams);
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Three-valued: any FALSE wins even after a null, and otherwise a null gives null.
        // Evaluation stops at the first FALSE.
        boolean hasNull = false;
        Object obj;
        for (int i = 0; i < parameters.size(); i++) {
            obj = parameters.get(i).evaluate(context);
            if (obj == null) {
                hasNull = true;
                continue;
            }
            if (!(obj instanceof Boolean)) {
                // A non-Boolean is an error only when reached: AND(FALSE, 1) returns FALSE before
                // 1 is seen.
                throw new SyntaxException("AND()函数的参数必须为布尔类型");
            }
            if (!(Boolean) obj) {
                return Boolean.FALSE;
            }
        }
        // Example: AND(TRUE, null) gives null, AND(null, FALSE) gives FALSE and AND(TRUE, TRUE)
        // gives TRUE.
        return hasNull ? null : Boolean.TRUE;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "AND";
    }

    @Override
    public String title() {
        return "对所有逻辑值求与运算";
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
        // A single argument is written alone; more build a left-nested And chain, as OR does.
        IASTNode root = children.get(0);
        // Example: arguments a, b and c build And(And(a, b), c).
        for (int i = 1; i < children.size(); i++) {
            root = new And(null, root, children.get(i));
        }
        IASTNode node;
        try {
            // The optimized result, not root, is the node written below.
            node = root.optimize(context, 2);
        } catch (SyntaxException e) {
            // toSQL may throw only InterpretException, so the optimizer's SyntaxException is
            // wrapped.
            throw new InterpretException(e);
        }
        // The language is fixed to SQL here, and info is passed on for the nested nodes.
        node.interpret(context, buffer, Language.SQL, info);
    }

}
