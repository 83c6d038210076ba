/*
 * Evaluates LeftPad like SQL LPAD: it pads the text on the left with a repeated pad string up to
 * the given length, or cuts the text to that length when it is already as long or longer. The
 * shared static pad method does the work, and its left flag chooses which side gets the padding.
 * For SQL the function is emitted as LPAD, and only the FORMULA, EXPLAIN and SQL languages are
 * supported.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * LeftPad在文本左边填充字符到指定长度，同SQL的LPAD：超长的文本截取为指定长度。
 */
public final class LeftPad extends Function {

    private static final long serialVersionUID = 7424108653924413380L;

    public LeftPad() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("length", 3, "长度"));
        this.parameters().add(new Parameter("pad", 6, "填充字符", true));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return pad(context, parameters, name(), true);
    }

    /**
     * 在左边或右边填充到指定长度。填充字符为空串时同SQL返回空值。
     */
    static String pad(IContext context, List<IASTNode> parameters, String func, boolean left)
            throws SyntaxException {
        String text = Left.readText(context, parameters, func);
        Integer length = LDollar.readPos(context, parameters, 1, func);
        // With no third argument the pad is a single space.
        Object pad = parameters.size() > 2 ? parameters.get(2).evaluate(context) : " ";
        if (text == null || length == null || pad == null) {
            return null;
        }
        if (!(pad instanceof String)) {
            throw new SyntaxException(parameters.get(2).getToken(), func + "()的第3个参数必须为字符串类型");
        }
        // Texts at least as long as the target are cut, and a negative length is clamped to 0 and
        // gives "".
        if (length <= text.length()) {
            return text.substring(0, Math.max(0, length));
        }
        String padStr = (String) pad;
        if (padStr.isEmpty()) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        int count = length - text.length();
        // The pad string is repeated until it covers the gap and is then cut back: padding "7" to
        // length 4 with "ab" needs 3 characters, so the loop builds "abab", setLength(3) leaves
        // "aba", and the result is "aba7".
        while (buffer.length() < count) {
            buffer.append(padStr);
        }
        buffer.setLength(count);
        return left ? buffer.append(text).toString() : text + buffer;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "LeftPad";
    }

    @Override
    public String title() {
        return "在文本左边填充字符到指定长度";
    }

    @Override
    public boolean support(Language lang) {
        // Excel has no such function.
        return lang == Language.FORMULA || lang == Language.EXPLAIN || lang == Language.SQL;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        return lang == Language.SQL ? "LPAD" : super.nameOf(lang, info);
    }

}
