/*
 * Implements a formula function that turns any value into text. Direct evaluation hands formatting
 * to DataType, using the value's own runtime type. SQL generation wraps the single argument in a
 * conversion that depends on the database, and it rejects any database it has no form for.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * Str将任意值转换为文本
 */
public final class Str extends Function {

    private static final long serialVersionUID = -663520383937520455L;

    public Str() {
        this.parameters().add(new Parameter("value", 0, "值"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object value = parameters.get(0).evaluate(context);
        // Null passes through as null rather than being formatted.
        return value == null ? null : DataType.formatValue(DataType.typeOf(value), value);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Str";
    }

    @Override
    public String title() {
        return "将值转换为文本";
    }

    @Override
    public boolean support(Language lang) {
        // Excel has no such function.
        return lang == Language.FORMULA || lang == Language.EXPLAIN || lang == Language.SQL;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // The same conversions as the date functions' string expressions.
        IASTNode node = children.get(0);
        // Each branch wraps the argument's own SQL in a different conversion; on MYSQL, for
        // example, a column x becomes CAST(x AS CHAR).
        if (info.isDatabase("DB2")) {
            buffer.append("CHAR(");
            node.interpret(context, buffer, Language.SQL, info);
            buffer.append(")");
        } else if (info.isDatabase("ORACLE", "DM", "KINGBASE", "GBASE")) {
            buffer.append("TO_CHAR(");
            node.interpret(context, buffer, Language.SQL, info);
            buffer.append(")");
        } else if (info.isDatabase("MYSQL")) {
            buffer.append("CAST(");
            node.interpret(context, buffer, Language.SQL, info);
            buffer.append(" AS CHAR)");
        } else if (info.isDatabase("MSSQL")) {
            // MSSQL casts to NVARCHAR(1024), so the declared length caps the converted text at
            // 1024 characters.
            buffer.append("CAST(");
            node.interpret(context, buffer, Language.SQL, info);
            buffer.append(" AS NVARCHAR(1024))");
        } else {
            // Any database outside the listed ones fails the conversion with an InterpretException
            // that names it.
            throw new InterpretException("Str函数不支持向" + info.getDatabase().getTitle() + "转化。");
        }
    }

}
