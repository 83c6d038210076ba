/*
 * Evaluates Left like the spreadsheet LEFT: it takes the first n characters of the text, with n
 * defaulting to 1, and returns null when the text or an explicit count is null. Its
 * package-visible helpers readText and readCount check the first and second arguments, and the
 * other text functions here reuse them. For SQL output, toSQL writes either SUBSTR(text, 1, n) or
 * LEFT(text, n) depending on the target database, and writes 1 when the count is omitted.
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
 * Left取左边的若干个字符，同Excel的LEFT，字符数缺省为1。
 */
public final class Left extends Function {

    private static final long serialVersionUID = 2791632417385208764L;

    public Left() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("length", 3, "字符数", true));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = readText(context, parameters, "Left");
        Integer n = readCount(context, parameters, "Left");
        if (text == null || n == null) {
            return null;
        }
        // The count is already non-negative, so only the upper bound needs clamping: Left("AB", 5)
        // takes min(5, 2) = 2 characters, the whole "AB".
        return text.substring(0, Math.min(n, text.length()));
    }

    /**
     * 读取第一个参数的文本，空值返回null。
     */
    static String readText(IContext context, List<IASTNode> parameters, String func) throws SyntaxException {
        Object text = parameters.get(0).evaluate(context);
        // Null passes through so that callers can return null; any non-string value raises an
        // error at the argument's token.
        if (text != null && !(text instanceof String)) {
            throw new SyntaxException(parameters.get(0).getToken(), func + "()的第1个参数必须为字符串类型");
        }
        return (String) text;
    }

    /**
     * 读取可省略的第二个参数（字符数），省略时为1，负数出错。
     */
    static Integer readCount(IContext context, List<IASTNode> parameters, String func) throws SyntaxException {
        // An omitted second argument means one character, so Left("abc") gives "a".
        if (parameters.size() < 2) {
            return 1;
        }
        Object n = parameters.get(1).evaluate(context);
        if (n == null) {
            return null;
        }
        // A negative count and a non-number are both rejected with the same message; the sign is
        // judged after intValue truncation.
        if (!(n instanceof Number) || ((Number) n).intValue() < 0) {
            throw new SyntaxException(parameters.get(1).getToken(), func + "()的第2个参数必须为非负数值");
        }
        return ((Number) n).intValue();
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Left";
    }

    @Override
    public String title() {
        return "返回文本左边指定个数的字符";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // Oracle has no LEFT: SUBSTR(t, 1, n).
        boolean oracle = info.isDatabase("ORACLE", "DM", "KINGBASE");
        buffer.append(oracle ? "SUBSTR(" : "LEFT(");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(oracle ? ", 1, " : ", ");
        if (children.size() > 1) {
            children.get(1).interpret(context, buffer, Language.SQL, info);
        } else {
            buffer.append('1');
        }
        buffer.append(')');
    }

}
