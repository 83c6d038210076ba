/*
 * Implements a formula function that removes leading and trailing blanks, and provides the
 * package-level trim helper that RightTrim calls with only the right side enabled.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * Trim去掉文本首尾的空白字符
 */
public final class Trim extends Function {

    private static final long serialVersionUID = 1427359006409853311L;

    public Trim() {
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, name());
        return text == null ? null : trim(text, true, true);
    }

    /**
     * 去掉文本左边和（或）右边的空白字符。
     */
    static String trim(String text, boolean left, boolean right) {
        // Two indexes move inward from the ends; any char at or below the space character, tabs
        // and line breaks included, counts as blank, and every character above it is kept.
        int begin = 0;
        int end = text.length();
        while (left && begin < end && text.charAt(begin) <= ' ') {
            begin++;
        }
        // end > begin stops the right scan at begin, so a text made only of blanks gives an empty
        // string; "  a b\n" gives begin 2 and end 5, which yields "a b".
        while (right && end > begin && text.charAt(end - 1) <= ' ') {
            end--;
        }
        return text.substring(begin, end);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Trim";
    }

    @Override
    public String title() {
        return "去掉文本首尾的空白字符";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

}
