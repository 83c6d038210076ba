/*
 * Parses a string into a date, either with an explicit SimpleDateFormat pattern or by trying a
 * fixed list of patterns, and emits the matching TO_DATE SQL. evalute delegates to parseDate or
 * tryParseDate. tryParseDate loops over DATE_FORMATS, calling parseDate until one succeeds.
 * transToOracleFormat rewrites a SimpleDateFormat pattern into database format letters and is
 * shared with FormatDate's SQL output.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * 将字符串按照指定的格式解析成日期型
 */
public final class DateValue extends Function {

    private static final long serialVersionUID = -9014510620405726732L;

    public DateValue(){
        this.parameters().add(new Parameter("datetext", 6, "日期字符串"));
        this.parameters().add(new Parameter("format", 6, "日期格式", true));
    }

    @Override
    public String category() {
        return "日期函数";
    }


    /**
     * Only a missing or null format falls back to the automatic patterns. A string format is
     * passed to SimpleDateFormat unchanged.
     */
    public Object evalute(IContext context,List<IASTNode> parameters) throws SyntaxException{
        Object obj = parameters.get(0).evaluate(context);
        if (obj == null)
            return null;

        if (!(obj instanceof String)){
            throw new SyntaxException("DateValue()函数的第一个参数必须为字符串类型");
        }
        String text = (String)obj;
        Calendar date = Calendar.getInstance();
        // Everything in this try is caught below and rethrown wrapped in a new SyntaxException,
        // including the SyntaxException raised for a non-string format.
        try {
            if (parameters.size() == 1){

                date.setTime(tryParseDate(text).getTime());
            }else{
                obj = parameters.get(1).evaluate(context);
                if (obj == null)
                {
                    date.setTime(tryParseDate(text).getTime());
                }
                else
                {
                    if (!(obj instanceof String)){
                        throw new SyntaxException("DateValue()函数的第二个参数必须为字符串类型");
                    }
                    String format = (String)obj;
    
                    date.setTime(parseDate(text, format).getTime());
                }
            }

            // A parse landing exactly on time 0 gives null, matching DateAdd, which treats such a
            // Calendar as empty.
            return date.getTimeInMillis() == 0 ? null : date;
        } catch (Exception e) {
            throw new SyntaxException(e);
        }
    }

    /**
     * 解析日期字符串为Calendar
     */
    public static Calendar parseDate(String text, String format) throws ParseException{
        // A new SimpleDateFormat per call means no formatter instance is shared between calls. It
        // is lenient, and parse(String) reads from the start of the text without requiring all of
        // it, so trailing characters after a full match are ignored.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        java.util.Date date = dateFormat.parse(text);
        Calendar result = Calendar.getInstance();
        result.setTime(date);
        return result;
    }

    /**
     * 将通用的日期格式转换成ORACLE支持的格式<br>
     * 例如：yyyyMMdd转换成yyyymmdd
     * @param format 通用的日期格式
     */
    public static String transToOracleFormat(String format){

         // Order matters. Lowercase m, d, h run before the rules that emit "mm", "ddd", "hh24",
         // "month", "mon", "day" and "dy", so those outputs are not rewritten again. For example,
         // yyyy-MM-dd HH:mm:ss becomes yyyy-mm-dd hh24:mi:ss. Quotes around the text pass through
         // unchanged. A null format returns null.
         if(format == null)
             return null;

        /* 所有的表达式顺序必须一致 */
        format = format.replaceAll("m+", "mi");
        // Each run of a letter becomes one fixed token whatever its length, so s and sss both
        // become ss.
        format = format.replaceAll("s+", "ss");
        // d+ runs before D+, so the ddd emitted for day-of-year is not turned back into dd.
        format = format.replaceAll("d+", "dd");
        format = format.replaceAll("D+", "ddd");
        format = format.replaceAll("h+", "hh");
        format = format.replaceAll("H+", "hh24");
        format = format.replaceAll("W+", "W");
        format = format.replaceAll("w+", "WW");

        // Longer runs are matched first: MMMMM becomes month, MMMM and MMM become mon, and only
        // one or two Ms reach M+ to become mm.
        format = format.replaceAll("M{5,}", "month");
        format = format.replaceAll("M{3,}", "mon");
        format = format.replaceAll("M+", "mm");


        // Weekday names follow the same longest-first order: EEEE becomes day and EEE becomes dy.
        format = format.replaceAll("E{4,}", "day");
        format = format.replaceAll("E+", "dy");

        return format;
    }

    /**
     * 自动尝试解析日期的格式<br>
     * 到目前为止支持：<br>
     * 2010/1/1<br>
     * 2010-1-1<br>
     * 2010.1.1<br>
     * 20100101
     */
    private static final String[] DATE_FORMATS = new String[]{
        "yyyy-MM-dd", "yyyyMMdd", "yyyy/MM/dd", "yyyy.MM.dd"
    };

    /**
     * Patterns are tried in DATE_FORMATS order and the first that parses wins. For 20100101 the
     * dash pattern reads all eight digits as the year, then finds no '-' and fails, so yyyyMMdd
     * matches. If none parses, a ParseException at offset 0 is thrown.
     */
    public static Calendar tryParseDate(String dateText) throws ParseException{
        for(String format : DATE_FORMATS){
            try{
                return parseDate(dateText, format);
            }catch(ParseException ex){
                continue;
            }
        }

        throw new ParseException("解析日期格式错误！", 0);
    }

    public int getResultType(IContext context,List<IASTNode> parameters){
        return 2;
    }


    public String name() {
        return "DateValue";
    }


    public String title() {
        return "按指定格式将字符串解析为日期值";
    }

    public boolean support(Language lang) {
        // Rejected for EXCEL and JavaScript; all other languages are accepted.
        if (lang == Language.EXCEL || lang == Language.JavaScript)
            return false;
        return true;
    }

    /**
     * 存在两种格式<br>
     * 1、默认格式为<code>TO_DATE(expression1, 'yyyy-mm-dd')</code><br>
     * 2、指定格式时为<code>TO_DATE(expression1, expression2)</code><br>
     */
    protected void toSQL(IContext context,List<IASTNode> children,StringBuilder buffer,ISQLInfo info) throws InterpretException{
        // Any count other than two, meaning a single argument, uses the default pattern.
        boolean noFormat = children.size() != 2;

        buffer.append("TO_DATE(");
        //第一个参数
        children.get(0).interpret(context,buffer,Language.SQL, info);
        //第二个分隔符
        buffer.append(", ");
        if(noFormat)//不指定日期格式时指定默认的格式化字符串yyyy-mm-dd
            buffer.append("'yyyy-mm-dd'");
        else{
            // The format is rendered into its own buffer so its SQL text can be rewritten as a
            // whole; a literal rendering as 'yyyy/MM/dd' ends up as 'yyyy/mm/dd'.
            StringBuilder sb = new StringBuilder();
            children.get(1).interpret(context,sb,Language.SQL, info);
            buffer.append(transToOracleFormat(sb.toString()));
        }
        buffer.append(")");
    }
}
