/*
 * Formula function giving the last day of the month that lies a given number of months from a
 * start date. evalute hands the argument checks and the month shift to EDate.shiftMonths, which
 * returns a new midnight Calendar or null. It then moves the day to that month's maximum. toSQL
 * nests the same two steps.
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

import java.util.Calendar;
import java.util.List;

/**
 * 返回起始日期之前或之后指定月数的月末日期
 * <p>
 * 例子：<code>EoMonth(Date(2024,1,15),1) = 2024/2/29</code>
 * </p>
 */
public final class EoMonth extends Function {

    private static final long serialVersionUID = 5922750361430262245L;

    public EoMonth() {
        this.parameters().add(new Parameter("start_date", 2, "起始日期"));
        this.parameters().add(new Parameter("months", 3, "月数"));
    }

    @Override
    public String category() {
        return "日期函数";
    }

    /**
     * The months are added as EDate does, then the day is set to the last day of that month.
     */
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Calendar date = EDate.shiftMonths("EoMonth", context, parameters);
        // A null from shiftMonths, caused by a null argument or an epoch-0 date, passes straight
        // through as the result.
        if (date != null) {
            // getActualMaximum follows the month and the leap year: starting 2024-03-15 with -1
            // month gives February 2024, whose maximum is 29, so the result is 2024-02-29.
            date.set(Calendar.DAY_OF_MONTH, date.getActualMaximum(Calendar.DAY_OF_MONTH));
        }
        return date;
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 2;
    }

    public String name() {
        return "EoMonth";
    }

    public String title() {
        return "返回起始日期之前或之后指定月数的月末日期";
    }

    public boolean support(Language lang) {
        // Every language except JavaScript is supported.
        return lang != Language.JavaScript;
    }

    /**
     * The Oracle form LAST_DAY(ADD_MONTHS(date, months)).
     */
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        buffer.append("LAST_DAY(ADD_MONTHS(");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(", ");
        children.get(1).interpret(context, buffer, Language.SQL, info);
        buffer.append("))");
    }
}
