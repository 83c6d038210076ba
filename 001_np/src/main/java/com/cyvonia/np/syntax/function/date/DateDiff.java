/*
 * Formula function returning the day count of date1 minus date2. evalute evaluates each argument,
 * turns a Calendar into a LocalDate from its year, month and day fields, and subtracts epoch days.
 * The second argument is evaluated only when the first yields a date. toSQL writes a subtraction
 * of truncated dates, and support switches the function off for two languages.
 */
package com.cyvonia.np.syntax.function.date;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.List;

/**
 * 返回两个日期相差的天数（日期1减日期2）
 * <p>
 * 例子：<code>DateDiff(Date(2024,3,1),Date(2024,2,1)) = 29</code>
 * </p>
 */
public final class DateDiff extends Function {

    private static final long serialVersionUID = -4571402384961337760L;

    public DateDiff() {
        this.parameters().add(new Parameter("date1", 2, "日期1"));
        this.parameters().add(new Parameter("date2", 2, "日期2"));
    }

    @Override
    public String category() {
        return "日期函数";
    }

    /**
     * Whole days from date2 to date1, counted on the calendar dates, so the time of day and
     * daylight saving time play no part. A null or epoch-0 date returns null.
     */
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Argument order sets the sign: 2024-01-01 minus 2024-01-10 gives -9.
        LocalDate date1 = dateOf(context, parameters.get(0), "第一个");
        if (date1 == null)
            return null;
        LocalDate date2 = dateOf(context, parameters.get(1), "第二个");
        if (date2 == null)
            return null;
        return (int) (date1.toEpochDay() - date2.toEpochDay());
    }

    private static LocalDate dateOf(IContext context, IASTNode param, String order) throws SyntaxException {
        Object obj = param.evaluate(context);
        if (obj == null)
            return null;
        if (!(obj instanceof Calendar)) {
            // Any value that is not a Calendar, such as a number or a string, is an error rather
            // than null.
            throw new SyntaxException("DateDiff()函数的" + order + "参数必须为日期类型");
        }
        Calendar calendar = (Calendar) obj;
        if (calendar.getTimeInMillis() == 0) {
            return null;
        }
        // Calendar months start at 0, hence the + 1. The fields are read in the Calendar's own
        // time zone, so the date is the one that Calendar shows.
        return LocalDate.of(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public int getNumScale() {
        return 0;
    }

    public String name() {
        return "DateDiff";
    }

    public String title() {
        return "返回两个日期相差的天数";
    }

    public boolean support(Language lang) {
        // Excel has no such function.
        if (lang == Language.EXCEL || lang == Language.JavaScript)
            return false;
        return true;
    }

    /**
     * The Oracle form (TRUNC(date1) - TRUNC(date2)).
     */
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // Both arguments are wrapped in TRUNC so their time parts drop out before the subtraction,
        // which matches the whole-day rule of evalute.
        buffer.append("(TRUNC(");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(") - TRUNC(");
        children.get(1).interpret(context, buffer, Language.SQL, info);
        buffer.append("))");
    }
}
