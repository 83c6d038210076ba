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
 * 返回日期是星期几（1为星期日，7为星期六）
 * <p>
 * 例子：<code>WeekDay(Date(2024,1,1)) = 2</code>
 * </p>
 */
public final class WeekDay extends Function {

    private static final long serialVersionUID = -2975520289292667617L;

    public WeekDay() {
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
            throw new SyntaxException("WeekDay()函数的第一个参数必须为日期类型");
        }
        Calendar date = (Calendar) obj;
        if (date.getTimeInMillis() == 0) {
            return null;
        }
        return date.get(Calendar.DAY_OF_WEEK);
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public int getNumScale() {
        return 0;
    }

    public String name() {
        return "WeekDay";
    }

    public String title() {
        return "返回日期是星期几";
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
        buffer.append("TO_NUMBER(TO_CHAR(");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(", 'D'))");
    }
}
