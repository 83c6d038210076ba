/*
 * Formats a date as text, using SimpleDateFormat at run time or TO_CHAR in SQL, with yyyy-MM-dd
 * when no pattern is given. evalute and toSQL both fall back to DEFAULT_FORMAT for a single
 * argument. Only toSQL passes a given pattern through DateValue.transToOracleFormat.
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class FormatDate extends Function {
    private static final long serialVersionUID = 82448611331052722L;

    public FormatDate() {
        this.parameters().add(new Parameter("date", 2, "日期"));
        this.parameters().add(new Parameter("format", 6, "日期格式", true));
    }

    private static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    @Override
    public String category() {
        return "日期函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object param1 = parameters.get(0).evaluate(context);

        if (param1 == null) {
            return null;
        }
        // The cast is unchecked, so a non-Calendar value raises ClassCastException rather than
        // SyntaxException.
        Calendar date = (Calendar) param1;

        String pattern = null;

        if (parameters.size() < 2) {
        	pattern = DEFAULT_FORMAT;
        } else {
            Object param2 = parameters.get(1).evaluate(context);

            // Unlike an omitted pattern, a pattern that evaluates to null makes the whole result
            // null.
            if (param2 == null) {
                return null;
            }

            pattern = (String) param2;
        }

        try {
	        // An invalid pattern makes the SimpleDateFormat constructor throw
	        // IllegalArgumentException, which is reported as SyntaxException. For example,
	        // Date(2000,12,3) gives 2000-12-03 with the default pattern and 2000/12 with yyyy/MM.
	        DateFormat dFormat = new SimpleDateFormat(pattern);
	        return dFormat.format(date.getTime());
        } catch (IllegalArgumentException e) {
        	throw new SyntaxException("格式化字符串格式错误", e);
		}
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
        throws InterpretException {
        buffer.append("TO_CHAR(");
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(", ");

        if (children.size() == 2) {
            // The pattern's SimpleDateFormat letters are rewritten to the database's, as DateValue
            // does for TO_DATE, so mm stays minutes.
            StringBuilder format = new StringBuilder();
            children.get(1).interpret(context, format, Language.SQL, info);
            buffer.append(DateValue.transToOracleFormat(format.toString()));
        } else {
            // The default pattern is emitted without passing through transToOracleFormat, so
            // FormatDate(d) becomes TO_CHAR(d, 'yyyy-MM-dd').
            buffer.append("'").append(DEFAULT_FORMAT).append("'");
        }

        buffer.append(")");
    }

    public boolean support(Language lang) {
        // SQL is always accepted here; other languages are decided by the inherited support.
        if (lang == Language.SQL) {
            return true;
        }

        return super.support(lang);
    }

    public String name() {
        return "FormatDate";
    }

    public String title() {
        return "将日期值转化为指定格式的字符串";
    }

}
