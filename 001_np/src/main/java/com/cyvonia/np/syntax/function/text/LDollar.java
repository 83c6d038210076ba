/*
 * Evaluates L$ by reading the text and a cut position, then returning the characters before that
 * position; a null in either argument gives null. The position is clamped to 0..length, so
 * out-of-range values never throw: for "ABC", 5 gives "ABC" and -2 gives "". The package-visible
 * helper readPos reads a numeric position argument by index and is reused by the other
 * position-based functions.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * L$在指定位置截断文本，返回截断位置之前的部分。<br>
 * 例如：L$("12110000689200060B",17)返回"12110000689200060"。
 */
public final class LDollar extends Function {

    private static final long serialVersionUID = -4460710870953425367L;

    public LDollar() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("pos", 3, "截断位置"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, "L$");
        Integer pos = readPos(context, parameters, 1, "L$");
        if (text == null || pos == null) {
            return null;
        }
        // With an 18-character text and pos 20, min(20, 18) = 18 keeps the whole text.
        return text.substring(0, Math.max(0, Math.min(pos, text.length())));
    }

    /**
     * 读取第index个参数的截断位置，空值返回null。
     */
    static Integer readPos(IContext context, List<IASTNode> parameters, int index, String func)
            throws SyntaxException {
        Object pos = parameters.get(index).evaluate(context);
        if (pos == null) {
            return null;
        }
        if (!(pos instanceof Number)) {
            throw new SyntaxException(parameters.get(index).getToken(), func + "()的第" + (index + 1) + "个参数必须为数值类型");
        }
        // intValue truncates toward zero, so a position of 2.9 becomes 2.
        return ((Number) pos).intValue();
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "L$";
    }

    @Override
    public String title() {
        return "在指定位置截断文本，返回其前的部分";
    }

}
