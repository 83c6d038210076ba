/*
 * Implements a substring function that counts from 1 and accepts negative starts. evalute checks
 * the three arguments and converts them, then passes plain ints to the public static callFunction.
 * callFunction does the index arithmetic, and its two-argument overload reads to the end. nameOf
 * renames the call to MID for EXCEL and to SUBSTRING for MSSQL.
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
 * Substr截取子串，同Oracle的SUBSTR：起始位置从1开始，0视为1，负数从末尾倒数。
 */
public final class Substr extends Function {

    private static final long serialVersionUID = 4635018260270384563L;

    public Substr() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("start", 3, "起始位置"));
        this.parameters().add(new Parameter("length", 3, "截取长度", true));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object text = parameters.get(0).evaluate(context);
        Object start = parameters.get(1).evaluate(context);
        // An omitted length becomes Integer.MAX_VALUE, which means up to the end of the text;
        // because that default is a Number, the third-argument type check can fail only when a
        // third argument exists, so get(2) there is always in range.
        Object length = parameters.size() > 2 ? parameters.get(2).evaluate(context) : Integer.MAX_VALUE;
        // Null checks run before the type checks, so a null in any position returns null even when
        // another argument has the wrong type.
        if (text == null || start == null || length == null) {
            return null;
        }
        if (!(text instanceof String)) {
            throw new SyntaxException(parameters.get(0).getToken(), "Substr()的第1个参数必须为字符串类型");
        }
        if (!(start instanceof Number)) {
            throw new SyntaxException(parameters.get(1).getToken(), "Substr()的第2个参数必须为数值类型");
        }
        if (!(length instanceof Number)) {
            throw new SyntaxException(parameters.get(2).getToken(), "Substr()的第3个参数必须为数值类型");
        }
        // intValue drops the fraction, so a start of 2.9 acts as 2.
        return callFunction((String) text, ((Number) start).intValue(), ((Number) length).intValue());
    }

    /**
     * 从start开始截取到末尾。
     */
    public static String callFunction(String text, int start) {
        return callFunction(text, start, Integer.MAX_VALUE);
    }

    /**
     * 从start（从1开始，负数从末尾倒数）开始截取length个字符，越界部分忽略。
     */
    public static String callFunction(String text, int start, int length) {
        int len = text.length();
        // begin is a zero-based index: start 2 gives 1, start 0 gives 0, and start −2 on "abcdef"
        // gives 6 − 2 = 4, which yields "ef".
        int begin = start > 0 ? start - 1 : (start == 0 ? 0 : len + start);
        // A start before the beginning or past the end, or a length of zero or below, gives an
        // empty string instead of an exception; start −10 on a six-character text gives begin −4.
        if (begin < 0 || begin >= len || length <= 0) {
            return "";
        }
        // Comparing length with the characters that remain, instead of computing begin + length,
        // avoids int overflow when length is Integer.MAX_VALUE; "abcdef", 2, 3 gives substring(1,
        // 4) = "bcd".
        return text.substring(begin, length >= len - begin ? len : begin + length);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Substr";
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
        if (lang == Language.EXCEL) {
            return "MID";
        }
        // info is cast to ISQLInfo whenever the language is SQL, and only MSSQL gets SUBSTRING.
        if (lang == Language.SQL && ((ISQLInfo) info).isDatabase("MSSQL")) {
            return "SUBSTRING";
        }
        return super.nameOf(lang, info);
    }

}
