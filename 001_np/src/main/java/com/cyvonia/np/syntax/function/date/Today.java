/*
 * Gives the current date at midnight. Evaluation builds a fresh Calendar with the clock fields
 * cleared, and SQL writes TRUNC(SYSDATE), which also drops the time of day; JavaScript is not
 * offered.
 */
package com.cyvonia.np.syntax.function.date;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.Calendar;
import java.util.List;

/**
 * 返回当前的日期（时间为零点）
 */
public final class Today extends Function {

    private static final long serialVersionUID = -3325186937470906143L;

    @Override
    public String category() {
        return "日期函数";
    }

    /**
     * Today at midnight with milliseconds cleared, as Date builds its values. Never folded, as it
     * has no parameters.
     */
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // A new Calendar on each call, in the default time zone of the running machine.
        Calendar date = Calendar.getInstance();
        // This six-argument set puts hour, minute and second at zero but leaves the millisecond
        // field untouched, hence the next line.
        date.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DATE), 0, 0, 0);
        // Without it, two Today() values taken in the same day would usually differ by their
        // milliseconds and compare unequal.
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 2;
    }

    public String name() {
        return "Today";
    }

    public String title() {
        return "返回当前的日期";
    }

    public boolean support(Language lang) {
        // Every language except JavaScript is supported.
        return lang != Language.JavaScript;
    }

    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        buffer.append("TRUNC(SYSDATE)");
    }
}
