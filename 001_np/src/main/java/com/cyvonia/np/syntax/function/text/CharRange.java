/*
 * Implements CharRange, which reads three texts through Replace.readTexts. It returns TRUE when
 * every UTF-16 char of the first text lies between the first chars of the second and third texts,
 * inclusive, comparing char codes.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * CharRange判断文本的每个字符是否都在指定的字符范围内。<br>
 * 例如：CharRange("20240131","0","9")返回TRUE。
 */
public final class CharRange extends Function {

    private static final long serialVersionUID = 6720870152932408395L;

    public CharRange() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("from", 6, "起始字符"));
        this.parameters().add(new Parameter("to", 6, "结束字符"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String[] args = Replace.readTexts(context, parameters, name());
        // When readTexts yields null, the result is null rather than FALSE.
        if (args == null) {
            return null;
        }
        if (args[1].isEmpty() || args[2].isEmpty()) {
            throw new SyntaxException("CharRange()的起始字符和结束字符不能为空");
        }
        // Only the first char of each bound counts: CharRange("a1", "0", "9z") tests against
        // '0'..'9' and returns FALSE at 'a'.
        char from = args[1].charAt(0);
        char to = args[2].charAt(0);
        // An empty text has no char that can fail, so it gives TRUE. A range whose from char is
        // above its to char rejects any non-empty text.
        for (int i = 0; i < args[0].length(); i++) {
            char c = args[0].charAt(i);
            if (c < from || c > to) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "CharRange";
    }

    @Override
    public String title() {
        return "判断文本的每个字符是否都在指定的字符范围内";
    }

}
