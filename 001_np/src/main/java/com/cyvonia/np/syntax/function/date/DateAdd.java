/*
 * Shifts a date by a number of years and optional months and days, returning a new Calendar or
 * emitting SQL. evalute copies only the year, month and day of its first argument into a fresh
 * midnight Calendar, so the caller's Calendar is left unmodified and its time of day is dropped.
 * It then applies the day, month and year offsets in that order. toSQL folds years and months into
 * one add_months call and adds the days afterwards.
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
 * 将当前的日期值按照指定的偏移条件进行计算
 */
public final class DateAdd extends Function {

    private static final long serialVersionUID = 4453624458456948256L;

    /**
     * Year is required, and month and day are optional. Because both are read by position, a day
     * can only be given together with a month.
     */
    public DateAdd(){
        this.parameters().add(new Parameter("date", 2, "日期"));
        this.parameters().add(new Parameter("year", 3, "增加的年数"));
        this.parameters().add(new Parameter("month", 3, "增加的月数", true));
        this.parameters().add(new Parameter("day", 3, "增加的天数", true));
    }

    @Override
    public String category() {
        return "日期函数";
    }


    public Object evalute(IContext context,List<IASTNode> parameters) throws SyntaxException{
        Object obj = parameters.get(0).evaluate(context);
        if (obj == null)
            return null;
        if (!(obj instanceof Calendar)){
            throw new SyntaxException("DateAdd()函数的第一个参数必须为日期类型");
        }
        Calendar calendar = (Calendar)obj;
        // A Calendar at time 0 is treated like a missing date and yields null.
        if(calendar.getTimeInMillis() == 0){
        	return null;
        }
        Calendar date = Calendar.getInstance();
    	date.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE), 0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);
        obj = parameters.get(1).evaluate(context);
        if (obj == null)
            return null;
        if (!(obj instanceof Number)){
            throw new SyntaxException("DateAdd()函数的第二个参数必须为数值类型");
        }
        Number year = (Number)obj;

        Number month = null;
        Number day   = null;

        // A month or day that evaluates to null counts as 0, whereas a null year returns null for
        // the whole call.
        if(parameters.size() > 2){

            obj = parameters.get(2).evaluate(context);

            //无效的日期表达式等价于0值
            if(obj == null){
                month = 0;
            }else if (!(obj instanceof Number)){
                throw new SyntaxException("DateAdd()函数的第三个参数必须为数值类型");
            }else{
                month = (Number)obj;
            }

            if(parameters.size() > 3){
                obj = parameters.get(3).evaluate(context);
                //无效的日期表达式等价于0值
                 if(obj == null){
                    day = 0;
                }else if (!(obj instanceof Number)){
                    throw new SyntaxException("DateAdd()函数的第四个参数必须为数值类型");
                 }else{                     
                    day = (Number)obj;
                 }
                // Days are added before months, and Calendar.add clamps the day of month. From 30
                // Jan 2000 with day 1 and month 1, the day step gives 31 Jan and the month step 29
                // Feb; applying months first would give 1 Mar.
                date.add(Calendar.DATE, day.intValue());
            }


            date.add(Calendar.MONTH, month.intValue());
        }

        // Year is applied last, so 29 Feb 2000 plus 1 year clamps to 28 Feb 2001.
        date.add(Calendar.YEAR, year.intValue());
        return date;
    }

    public int getResultType(IContext context,List<IASTNode> parameters){
        return 2;
    }

    public String name() {
        return "DateAdd";
    }


    public String title() {
        return "返回偏移后的新日期";
    }

    public boolean support(Language lang) {
        // Rejected for EXCEL and JavaScript; all other languages are accepted.
        if (lang == Language.EXCEL || lang == Language.JavaScript)
            return false;
        return true;
    }

    protected void toSQL(IContext context,List<IASTNode> children,StringBuilder buffer,ISQLInfo info) throws InterpretException{
        // With children d, 1, 2, 3 the output is add_months(d, 1*12 + 2) + 3. With three children
        // the trailing day term is omitted, and with two the output is add_months(d, 1*12 ).
        int count = children.size();
        boolean hasMonth = count >= 3;
        boolean hasDay = count == 4;        

        buffer.append("add_months(");
        children.get(0).interpret(context,buffer,Language.SQL, info);
        buffer.append(", ");
        children.get(1).interpret(context,buffer,Language.SQL, info);
        buffer.append("*12 ");

        if(hasMonth){
            buffer.append("+ " );
            children.get(2).interpret(context,buffer,Language.SQL, info);
        }
        buffer.append(")");

        if(hasDay){
            buffer.append(" + ");
            children.get(3).interpret(context,buffer,Language.SQL, info);
        }
    }
}
