/*
 * Returns TRUE only when the text argument is non-null, non-empty and every char lies between '0'
 * and '9'; otherwise it returns FALSE, so it never yields null. The text is read through
 * Left.readText, so a non-string argument raises a SyntaxException naming this function.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * IsDigit判断文本是否非空且全部由数字0-9组成
 */
public final class IsDigit extends Function {

    private static final long serialVersionUID = 1869516305432011624L;

    public IsDigit() {
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, name());
        // Null and empty text both give FALSE, so an empty string does not count as all digits.
        if (text == null || text.isEmpty()) {
            return Boolean.FALSE;
        }
        for (int i = 0; i < text.length(); i++) {
            // Only ASCII digits: Character.isDigit would also accept full-width ones.
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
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
        return "IsDigit";
    }

    @Override
    public String title() {
        return "判断文本是否全部由数字组成";
    }

}
