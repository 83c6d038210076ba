/*
 * Implements a formula function that returns the last characters of a text, both when evaluated
 * directly and when written out as SQL. evalute uses Left's argument readers. toSQL writes the
 * whole call text itself instead of only renaming the function.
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
 * Right取右边的若干个字符，同Excel的RIGHT，字符数缺省为1。
 */
public final class Right extends Function {

    private static final long serialVersionUID = -6413580839386417309L;

    public Right() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("length", 3, "字符数", true));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, "Right");
        Integer n = Left.readCount(context, parameters, "Right");
        // A null text or count makes the result null.
        if (text == null || n == null) {
            return null;
        }
        // Math.max clamps the start at 0, so a count longer than the text returns the whole text:
        // "hello" with 2 starts at 5 − 2 = 3 and gives "lo", while with 9 it starts at 0.
        return text.substring(Math.max(0, text.length() - n));
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Right";
    }

    @Override
    public String title() {
        return "返回文本右边指定个数的字符";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // Oracle has no RIGHT: SUBSTR(t, -n).
        boolean oracle = info.isDatabase("ORACLE", "DM", "KINGBASE");
        // ORACLE, DM and KINGBASE use SUBSTR with a negated length so that the start counts from
        // the end; the other databases use RIGHT.
        buffer.append(oracle ? "SUBSTR(" : "RIGHT(");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(oracle ? ", -(" : ", ");
        // Without a second argument the length is written as the literal 1, so on ORACLE the
        // output is SUBSTR(t, -(1)).
        if (children.size() > 1) {
            children.get(1).interpret(context, buffer, Language.SQL, info);
        } else {
            buffer.append('1');
        }
        // The extra parenthesis closes the -( opened around the length.
        buffer.append(oracle ? "))" : ")");
    }

}
