/*
 * Evaluates Position by searching the text for the substring and returning the 1-based index of
 * its first occurrence, or 0 when it is absent; a null in either argument gives null. The
 * substring comes first and the text second, and the SQL translation swaps them where the target
 * function expects the text first. The EXCEL language uses the name FIND, while toSQL builds the
 * SQL output. The static indexOf and toSQL helpers take the function name or the two nodes
 * directly.
 */
package com.cyvonia.np.syntax.function.text;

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
 * Position返回子串在文本中第一次出现的位置（从1开始），未找到时返回0。
 */
public class Position extends Function {

    private static final long serialVersionUID = 6119435186436580157L;

    public Position() {
        this.parameters().add(new Parameter("substring", 6, "要查找的字符串"));
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return indexOf(context, parameters, name());
    }

    /**
     * Both arguments are evaluated before either is checked, and the type-error message names the
     * function.
     */
    static Object indexOf(IContext context, List<IASTNode> parameters, String func) throws SyntaxException {
        Object sub = parameters.get(0).evaluate(context);
        Object text = parameters.get(1).evaluate(context);
        if (sub == null || text == null) {
            return null;
        }
        if (!(sub instanceof String) || !(text instanceof String)) {
            throw new SyntaxException(func + "()的参数必须为字符串类型");
        }
        // indexOf returns -1 when the substring is missing, so adding 1 maps "not found" to 0 and
        // index 0 to position 1; an empty substring gives 1.
        return Integer.valueOf(((String) text).indexOf((String) sub) + 1);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public int getNumScale() {
        return 0;
    }

    @Override
    public String name() {
        return "Position";
    }

    @Override
    public String title() {
        return "返回子串在文本中第一次出现的位置，未找到时返回0";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        return lang == Language.EXCEL ? "FIND" : super.nameOf(lang, info);
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        toSQL(context, children.get(0), children.get(1), buffer, info);
    }

    static void toSQL(IContext context, IASTNode sub, IASTNode text, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // INSTR takes the text first; CHARINDEX and standard POSITION take the substring first.
        boolean mssql = info.isDatabase("MSSQL");
        // Databases matched as MSSQL get CHARINDEX(sub, text), the listed ones get INSTR(text,
        // sub), and all others get POSITION(sub IN text).
        if (mssql) {
            buffer.append("CHARINDEX(");
        } else if (info.isDatabase("ORACLE", "DM", "KINGBASE", "GBASE", "DB2", "MYSQL", "IMPALA")) {
            buffer.append("INSTR(");
            text.interpret(context, buffer, Language.SQL, info);
            buffer.append(", ");
            sub.interpret(context, buffer, Language.SQL, info);
            buffer.append(')');
            // The INSTR branch closes its own call and returns early because its argument order
            // differs from the shared tail below.
            return;
        } else {
            buffer.append("POSITION(");
        }
        sub.interpret(context, buffer, Language.SQL, info);
        buffer.append(mssql ? ", " : " IN ");
        text.interpret(context, buffer, Language.SQL, info);
        buffer.append(')');
    }

}
