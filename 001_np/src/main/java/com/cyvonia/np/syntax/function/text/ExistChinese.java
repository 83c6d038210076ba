/*
 * Implements ExistChinese, which returns TRUE as soon as one code point of the text read by
 * Left.readText belongs to the Unicode HAN script, and FALSE otherwise.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * ExistChinese判断文本中是否含有汉字
 */
public final class ExistChinese extends Function {

    private static final long serialVersionUID = -8021659722093615473L;

    public ExistChinese() {
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, name());
        // A null text gives FALSE rather than null, and so does an empty one.
        if (text == null) {
            return Boolean.FALSE;
        }
        // Stepping by code points keeps surrogate pairs whole, so Han characters outside the Basic
        // Multilingual Plane are found too.
        for (int i = 0; i < text.length(); i = text.offsetByCodePoints(i, 1)) {
            if (Character.UnicodeScript.of(text.codePointAt(i)) == Character.UnicodeScript.HAN) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "ExistChinese";
    }

    @Override
    public String title() {
        return "判断文本中是否含有汉字";
    }

}
