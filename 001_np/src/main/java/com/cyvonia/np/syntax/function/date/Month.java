package com.cyvonia.np.syntax.function.date;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.Calendar;
import java.util.List;

/**
 * 返回日期中的月份（1～12）
 * <p>
 * 例子：<code>Month(Date(2024,2,29)) = 2</code>
 * </p>
 */
public final class Month extends Function {

    private static final long serialVersionUID = 8479455736623011014L;

    public Month() {
        this.parameters().add(new Parameter("date", 2, "日期"));
    }

    @Override
    public String category() {
        return "日期函数";
    }

    /**
     * A null date returns null, and so does a Calendar at epoch millisecond 0, as in DateAdd.
     */
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
        if (obj == null)
            return null;
        if (!(obj instanceof Calendar)) {
            throw new SyntaxException("Month()函数的第一个参数必须为日期类型");
        }
        Calendar date = (Calendar) obj;
        if (date.getTimeInMillis() == 0) {
            return null;
        }
        // Calendar months are zero-based.
        return date.get(Calendar.MONTH) + 1;
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public int getNumScale() {
        return 0;
    }

    public String name() {
        return "Month";
    }

    public String title() {
        return "返回日期的月份";
    }

    public boolean support(Language lang) {
        // Every language except JavaScript is supported.
        return lang != Language.JavaScript;
    }

    /**
     * The Oracle form. Other databases register their own interpretor under the upper-cased name.
     */
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        buffer.append("EXTRACT(MONTH FROM ");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(")");
    }
}
