/*
 * Evaluates M$ by returning the characters between two cut positions, from and to, each read by
 * LDollar.readPos; a null in any argument gives null. Both positions are clamped to 0..length
 * before slicing, and a start at or after the end gives "" rather than an error.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * M$返回两个截断位置之间的部分。<br>
 * 例如：M$("12110000689200060B",8,17)返回"689200060"。
 */
public final class MDollar extends Function {

    private static final long serialVersionUID = 3036650271707994817L;

    public MDollar() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("from", 3, "起始截断位置"));
        this.parameters().add(new Parameter("to", 3, "结束截断位置"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, "M$");
        Integer from = LDollar.readPos(context, parameters, 1, "M$");
        Integer to = LDollar.readPos(context, parameters, 2, "M$");
        if (text == null || from == null || to == null) {
            return null;
        }
        int len = text.length();
        int begin = Math.max(0, Math.min(from, len));
        int end = Math.max(0, Math.min(to, len));
        // For "ABCDEF" with from 4 and to 2, begin 4 is at or past end 2, so the result is "";
        // with from 2 and to 99, end clamps to 6 and the result is "CDEF".
        return begin >= end ? "" : text.substring(begin, end);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "M$";
    }

    @Override
    public String title() {
        return "返回两个截断位置之间的文本";
    }

}
