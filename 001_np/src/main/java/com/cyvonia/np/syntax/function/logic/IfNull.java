/*
 * Implements IfNull, which returns the first argument unless it evaluates to null; in that case
 * the second argument is evaluated and returned. For SQL output the same two-argument call is
 * written with the null-replacing function that nvlOf picks for the target database. The public
 * helper _nvl_v_0 also uses nvlOf, to wrap a single expression with a zero default. The result
 * type merges both argument types through IfThenElse.getType.
 */
package com.cyvonia.np.syntax.function.logic;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.IfThenElse;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 参数值为空时返回替代值，否则返回参数值
 * <p>
 * 例子：<code>IfNull(null, 5) = 5</code>
 * </p>
 */
public final class IfNull extends Function {
    private static final long serialVersionUID = 8802318093640452163L;

    public IfNull() {
        this.parameters().add(new Parameter("value", 0, "值"));
        this.parameters().add(new Parameter("replacement", 0, "值为空时的替代值"));
    }

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // The replacement is evaluated only when the value is null.
        Object value = parameters.get(0).evaluate(context);
        // A non-null value short-circuits, so the replacement expression runs, and can fail, only
        // when the first argument is null. IfNull(null, 5) gives 5.
        return value != null ? value : parameters.get(1).evaluate(context);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Called with null parameters by toDeclaration.
        if (parameters == null) {
            return 0;
        }
        return IfThenElse.getType(context, parameters.get(0).getType(context), parameters.get(1).getType(context));
    }

    @Override
    public String name() {
        return "IfNull";
    }

    @Override
    public String title() {
        return "参数值为空时返回替代值";
    }

    @Override
    public boolean support(Language lang) {
        // Excel has no such function.
        return lang != Language.JavaScript && lang != Language.EXCEL;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // Writes name(first, second), for example COALESCE(a, b) for a database that nvlOf does
        // not match.
        buffer.append(nvlOf(info)).append('(');
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(", ");
        children.get(1).interpret(context, buffer, Language.SQL, info);
        buffer.append(')');
    }

    /**
     * 输出以0替代空值的SQL表达式，如NVL(A, 0)，使SQL中的数值运算与公式计算一样将空值视为0。
     */
    public static void _nvl_v_0(IContext context, IASTNode node, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        buffer.append(nvlOf(info)).append('(');
        node.interpret(context, buffer, Language.SQL, info);
        buffer.append(", 0)");
    }

    /**
     * The null-replacing SQL function of the target database.
     */
    private static String nvlOf(ISQLInfo info) {
        // Databases are tested in this order and the first match decides. Every database not named
        // here falls through to COALESCE, the standard SQL spelling.
        if (info.isDatabase("ORACLE", "DM", "KINGBASE", "GBASE")) {
            return "NVL";
        } else if (info.isDatabase("MYSQL")) {
            return "IFNULL";
        } else if (info.isDatabase("MSSQL")) {
            return "ISNULL";
        }
        return "COALESCE";
    }

}
