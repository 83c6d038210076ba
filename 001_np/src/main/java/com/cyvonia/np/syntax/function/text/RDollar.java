/*
 * Evaluates R$ by returning the part of the text after the first pos characters; null text or a
 * null position gives null. The public static callFunction holds the slicing on its own, so it can
 * be called with plain values.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * R$在指定位置截断文本，返回截断位置之后的部分。<br>
 * 例如：R$("12110000689200060B",17)返回"B"。
 */
public final class RDollar extends Function {

    private static final long serialVersionUID = 8529316520462176436L;

    public RDollar() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("pos", 3, "截断位置"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, "R$");
        Integer pos = LDollar.readPos(context, parameters, 1, "R$");
        if (text == null || pos == null) {
            return null;
        }
        return callFunction(text, pos);
    }

    /**
     * 返回前pos个字符之后的部分。
     */
    public static String callFunction(String text, int pos) {
        // pos is clamped to 0..length: for "ABC", pos 1 gives "BC", pos 5 gives "" and pos -1
        // gives the whole "ABC".
        return text.substring(Math.max(0, Math.min(pos, text.length())));
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "R$";
    }

    @Override
    public String title() {
        return "在指定位置截断文本，返回其后的部分";
    }

}
