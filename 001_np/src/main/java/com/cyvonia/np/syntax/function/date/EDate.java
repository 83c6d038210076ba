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
 * 返回起始日期之前或之后指定月数的同一天
 * <p>
 * 例子：<code>EDate(Date(2024,1,31),1) = 2024/2/29</code>
 * </p>
 */
public final class EDate extends Function {

    private static final long serialVersionUID = -6170962207428000528L;

    public EDate() {
        this.parameters().add(new Parameter("start_date", 2, "起始日期"));
        this.parameters().add(new Parameter("months", 3, "月数"));
    }

    @Override
    public String category() {
        return "日期函数";
    }

    /**
     * A null argument returns null, and so does a Calendar at epoch millisecond 0, as in DateAdd.
     * The months are truncated by intValue, and Calendar.add clamps the day to the month end.
     */
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return shiftMonths("EDate", context, parameters);
    }

    /**
     * Copies year, month and day of the first argument into a new Calendar at midnight and adds the
     * months of the second argument to it. The argument Calendar is left unchanged.
     */
    static Calendar shiftMonths(String funcName, IContext context, List<IASTNode> parameters)
            throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
        if (obj == null)
            return null;
        if (!(obj instanceof Calendar)) {
            throw new SyntaxException(funcName + "()函数的第一个参数必须为日期类型");
        }
        Calendar calendar = (Calendar) obj;
        if (calendar.getTimeInMillis() == 0) {
            return null;
        }
        obj = parameters.get(1).evaluate(context);
        if (obj == null)
            return null;
        if (!(obj instanceof Number)) {
            throw new SyntaxException(funcName + "()函数的第二个参数必须为数值类型");
        }
        Calendar date = Calendar.getInstance();
        date.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);
        date.add(Calendar.MONTH, ((Number) obj).intValue());
        return date;
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 2;
    }

    public String name() {
        return "EDate";
    }

    public String title() {
        return "返回起始日期之前或之后指定月数的日期";
    }

    public boolean support(Language lang) {
        // Every language except JavaScript is supported.
        return lang != Language.JavaScript;
    }

    /**
     * The Oracle form ADD_MONTHS(date, months).
     */
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        buffer.append("ADD_MONTHS(");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(", ");
        children.get(1).interpret(context, buffer, Language.SQL, info);
        buffer.append(")");
    }
}
