/*
 * Implements the Now formula function, which evaluates to the current date and time as a Calendar
 * and becomes SYSDATE in SQL.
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
 * 返回当前的日期和时间
 */
public final class Now extends Function {

    private static final long serialVersionUID = 2264127458937730195L;

    @Override
    public String category() {
        return "日期函数";
    }

    /**
     * No parameters are declared, so the call is never static and never folded into a constant.
     */
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Calendar.getInstance builds a new object on each call, so each evaluation returns a
        // separate Calendar holding the time of that call.
        return Calendar.getInstance();
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        // Type code 2 is the same code EDate returns for its date result.
        return 2;
    }

    public String name() {
        return "Now";
    }

    public String title() {
        return "返回当前的日期和时间";
    }

    public boolean support(Language lang) {
        // Every language except JavaScript, SQL and Excel included, is reported as supported.
        return lang != Language.JavaScript;
    }

    /**
     * Oracle SYSDATE takes no brackets.
     */
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // The children are not read, since no parameters are declared.
        buffer.append("SYSDATE");
    }
}
