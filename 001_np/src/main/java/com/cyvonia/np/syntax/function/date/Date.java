/*
 * Builds a date from year, month and day numbers, either as a Calendar at run time or as SQL text.
 * evalute checks and converts the three arguments itself. toSQL and the nested Interpretor both
 * wrap the output of generateDateSQL in TO_DATE(..., 'yyyy-mm-dd'). generateDateSQL writes a
 * quoted year-month-day string. For any part that is not a DATA node, it switches to a
 * database-specific string cast joined with the database's concatenation operator. DaysInMonth
 * reuses toSQL with a fixed day of 1.
 */
package com.cyvonia.np.syntax.function.date;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.IFunctionInterpretor;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.Calendar;
import java.util.List;

/**
 * 返回生成的日期值
 * <p>
 * 例子：<code>Date(2000,12,3) = 2000/12/3</code>
 * </p>
 */
public final class Date extends Function {

    private static final long serialVersionUID = -8493868638030394350L;

    /**
     * Declares the three arguments in call order, and evalute and both toSQL methods read them by
     * index 0, 1 and 2.
     */
    public Date(){
        this.parameters().add(new Parameter("year", 3, "年"));
        this.parameters().add(new Parameter("month", 3, "月"));
        this.parameters().add(new Parameter("day", 3, "日"));
    }

    @Override
    public String category() {
        return "日期函数";
    }


    /**
     * Evaluates the arguments in order and stops at the first null, returning null before any
     * later argument is evaluated. A non-Number argument raises SyntaxException. Fractional values
     * are truncated by intValue, so 2000.9 acts as 2000.
     */
    public Object evalute(IContext context,List<IASTNode> parameters) throws SyntaxException{
        Object obj = parameters.get(0).evaluate(context);
        if (obj == null)
            return null;
        if (!(obj instanceof Number)){
            throw new SyntaxException("Date()函数的第一个参数必须为数值类型");
        }
        Number year = (Number)obj;

        obj = parameters.get(1).evaluate(context);
        if (obj == null)
            return null;
        if (!(obj instanceof Number)){
            throw new SyntaxException("Date()函数的第二个参数必须为数值类型");
        }
        Number month = (Number)obj;

        obj = parameters.get(2).evaluate(context);
        if (obj == null)
            return null;
        if (!(obj instanceof Number)){
            throw new SyntaxException("Date()函数的第三个参数必须为数值类型");
        }
        Number day = (Number)obj;

        //获得日期实例
        Calendar date = Calendar.getInstance();
        // Calendar months start at 0, hence month - 1: Date(2000,12,3) sets month index 11, giving
        // 3 December 2000 at 00:00:00. Calendar.getInstance is lenient by default, so out-of-range
        // parts roll over; month 13 of 2000 becomes January 2001.
        date.set(year.intValue(), month.intValue() - 1, day.intValue(), 0, 0, 0);
        // set(y, m, d, h, m, s) keeps the milliseconds of the current time, so they are cleared
        // here. This way two dates built from the same numbers hold the same time in milliseconds.
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    public int getResultType(IContext context,List<IASTNode> parameters){
        return 2;
    }

    public String name() {
        return "Date";
    }


    public String title() {
        return "返回生成的日期";
    }

    public boolean support(Language lang) {

        // Every language except JavaScript is accepted.
        return lang != Language.JavaScript;
    }

    protected void toSQL(IContext context,List<IASTNode> children,StringBuilder buffer,ISQLInfo info) throws InterpretException{
        IASTNode year = children.get(0);
        IASTNode month = children.get(1);
        IASTNode day = children.get(2);

        buffer.append("TO_DATE(");
        Interpretor.generateDateSQL(context,year,month,day,buffer,info);
        buffer.append(", 'yyyy-mm-dd')");
    }

    /**
     * Base for per-database interpretors. The public toSQL splits the three arguments and hands
     * them to the protected overload, which subclasses can replace while still calling the static
     * generateDateSQL.
     */
    public static abstract class Interpretor implements IFunctionInterpretor {

        public void toSQL(IContext context,IFunction function,List<IASTNode> parameters,
                ISQLInfo info,StringBuilder buffer) throws InterpretException{
            IASTNode year = parameters.get(0);
            IASTNode month = parameters.get(1);
            IASTNode day = parameters.get(2);

            toSQL(context,year,month,day,info,buffer);
        }

        protected void toSQL(IContext context,IASTNode year,IASTNode month,IASTNode day,
                ISQLInfo info,StringBuilder buffer) throws InterpretException{
            buffer.append("TO_DATE(");
            generateDateSQL(context,year,month,day,buffer,info);
            buffer.append(", 'yyyy-mm-dd')");
        }

        /**
         * 生成日期字符串的SQL片段
         */
        protected static void generateDateSQL(IContext context,IASTNode year,IASTNode month,IASTNode day,
                StringBuilder buffer,ISQLInfo info) throws InterpretException{
            // Trace with all three as DATA nodes rendering 2008, 1 and 1: the buffer gets
            // '2008-1-1'. The year and month branches each leave the buffer inside an open string
            // literal ending in '-', and the month and day branches rely on that.
            if (year.getNodeType() == ASTNodeType.DATA){
                buffer.append("'");
                year.interpret(context,buffer,Language.SQL,info);
                buffer.append("-");
            }else{
                // For a computed year, with op as the concatenation operator, this writes the
                // database's string cast of the year followed by op'-, opening the literal that
                // the later parts continue.
                generateSTRExpression(context,info,buffer,year);
                buffer.append(getDBStrOperator(info)).append("'-");
            }

            if (month.getNodeType() == ASTNodeType.DATA){
                month.interpret(context,buffer,Language.SQL,info);
                buffer.append("-");
            }else{
                // The open literal is closed before the computed month is joined. For a DATA year
                // 2008 on Oracle this gives '2008-' op TO_CHAR(m) op'-.
                buffer.append("'").append(getDBStrOperator(info));
                generateSTRExpression(context,info,buffer,month);
                buffer.append(getDBStrOperator(info)).append("'-");
            }

            if (day.getNodeType() == ASTNodeType.DATA){
                day.interpret(context,buffer,Language.SQL,info);
                buffer.append("'");
            }else{
                // A computed day closes the literal and joins the cast expression with no trailing
                // quote, so the quotes stay balanced, e.g. '2008-1-' op TO_CHAR(d) on Oracle.
                buffer.append("'").append(getDBStrOperator(info));
                generateSTRExpression(context,info,buffer,day);
            }
        }

        protected static void generateSTRExpression(IContext context,ISQLInfo info,
                StringBuilder buffer,IASTNode node)
                throws InterpretException {
            // Picks the string cast by the ISQLInfo database. A database not listed raises
            // InterpretException naming its title, which stops SQL generation for the expression.
            if(info.isDatabase("DB2")){
                buffer.append("CHAR(");
                node.interpret(context, buffer, Language.SQL, info);
                buffer.append(") ");
            }else if(info.isDatabase("ORACLE", "GBASE")){
                buffer.append("TO_CHAR(");
                node.interpret(context, buffer, Language.SQL, info);
                buffer.append(") ");
            }else if(info.isDatabase("MYSQL")){
                buffer.append("CAST(");
                node.interpret(context, buffer, Language.SQL, info);
                buffer.append(" AS CHAR)");
            }else if(info.isDatabase("MSSQL")){
                buffer.append("CAST(");
                node.interpret(context, buffer, Language.SQL, info);
                buffer.append(" AS NVARCHAR(1024))");
            }else if(info.isDatabase("IMPALA")){
                buffer.append("FROM_UNIXTIME(");
                node.interpret(context, buffer, Language.SQL, info);
                buffer.append(")");
            }else{
                throw new InterpretException("尚未支持的数据库类型：" + info.getDatabase().getTitle());
            }
        }

        private static String getDBStrOperator(ISQLInfo info) throws InterpretException {
            // The concatenation operator comes from the current database's descriptor.
            return info.getDatabase().getDescriptor().getStrcatOperator();
        }

    }
}
