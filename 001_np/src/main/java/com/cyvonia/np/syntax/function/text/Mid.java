/*
 * Evaluates Mid like the spreadsheet MID: after checking the text, a 1-based start and a
 * non-negative length, it hands the three values to Substr.callFunction for the slice. A null in
 * any argument gives null before any type check runs, so Mid(null, "x", 1) returns null instead of
 * failing. For SQL the function is named SUBSTRING on databases matched as MSSQL and SUBSTR
 * elsewhere; JavaScript is not supported.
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
 * Mid截取子串，同Excel的MID：起始位置从1开始。
 */
public final class Mid extends Function {

    private static final long serialVersionUID = -2260384925213765905L;

    public Mid() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("start", 3, "起始位置"));
        this.parameters().add(new Parameter("length", 3, "截取长度"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // All three arguments are evaluated before any of them is checked, so each expression runs
        // even when another turns out to be null.
        Object text = parameters.get(0).evaluate(context);
        Object start = parameters.get(1).evaluate(context);
        Object length = parameters.get(2).evaluate(context);
        if (text == null || start == null || length == null) {
            return null;
        }
        if (!(text instanceof String)) {
            throw new SyntaxException(parameters.get(0).getToken(), "Mid()的第1个参数必须为字符串类型");
        }
        // Any start below 1, including 0, is rejected to keep positions 1-based.
        if (!(start instanceof Number) || ((Number) start).intValue() < 1) {
            throw new SyntaxException(parameters.get(1).getToken(), "Mid()的起始位置必须为不小于1的数值");
        }
        // A length of 0 passes this check; both the checks and the call use intValue, so a length
        // of 2.7 is treated as 2.
        if (!(length instanceof Number) || ((Number) length).intValue() < 0) {
            throw new SyntaxException(parameters.get(2).getToken(), "Mid()的截取长度必须为非负数值");
        }
        return Substr.callFunction((String) text, ((Number) start).intValue(), ((Number) length).intValue());
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Mid";
    }

    @Override
    public String title() {
        return "从指定位置开始截取指定长度的子串";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        if (lang == Language.SQL) {
            return ((ISQLInfo) info).isDatabase("MSSQL") ? "SUBSTRING" : "SUBSTR";
        }
        return super.nameOf(lang, info);
    }

}
