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
 * 返回日期在当月中的天数（1～31）
 * <p>
 * 例子：<code>MonthDay(Date(2024,2,29)) = 29</code>
 * </p>
 */
public final class MonthDay extends Function {

    private static final long serialVersionUID = -3397881294623463945L;

    public MonthDay() {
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
            throw new SyntaxException("MonthDay()函数的第一个参数必须为日期类型");
        }
        Calendar date = (Calendar) obj;
        if (date.getTimeInMillis() == 0) {
            return null;
        }
        return date.get(Calendar.DAY_OF_MONTH);
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public int getNumScale() {
        return 0;
    }

    public String name() {
        return "MonthDay";
    }

    public String title() {
        return "返回日期在当月中的天数";
    }

    public boolean support(Language lang) {
        // Every language except JavaScript is supported.
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        // Excel spells this function DAY.
        return lang == Language.EXCEL ? "DAY" : this.name();
    }

    /**
     * The Oracle form. Other databases register their own interpretor under the upper-cased name.
     */
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        buffer.append("EXTRACT(DAY FROM ");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(")");
    }
}
