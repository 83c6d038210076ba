/*
 * Base for functions that take one date and return one Calendar field as an integer. A subclass
 * supplies the name, the title, the Calendar field constant and the SQL text placed around the
 * argument. evalute checks the argument, and valueOf reads the field; a subclass may override
 * valueOf to adjust the value. toSQL emits sqlPrefix, then the interpreted argument, then
 * sqlSuffix.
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
 * 返回日期中某一部分（年、月、日、时、分、秒等）的函数的基类
 */
public abstract class DatePart extends Function {

    private static final long serialVersionUID = 1L;

    private final String name;

    private final String title;

    // Calendar中的字段
    private final int field;

    // SQL中日期参数前、后的部分
    private final String sqlPrefix;

    private final String sqlSuffix;

    protected DatePart(String name, String title, int field, String sqlPrefix, String sqlSuffix) {
        this.name = name;
        this.title = title;
        this.field = field;
        this.sqlPrefix = sqlPrefix;
        this.sqlSuffix = sqlSuffix;
        // Each subclass gets exactly one parameter, added here before the body of the subclass
        // constructor runs.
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
            throw new SyntaxException(name + "()函数的第一个参数必须为日期类型");
        }
        Calendar date = (Calendar) obj;
        if (date.getTimeInMillis() == 0) {
            return null;
        }
        return valueOf(date);
    }

    /**
     * @return 日期中本函数所取的部分
     */
    protected int valueOf(Calendar date) {
        // Calendar.get returns raw values, so for MONTH a January date gives 0 unless a subclass
        // overrides this. For YEAR or DAY_OF_MONTH, the value is the plain number.
        return date.get(field);
    }

    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public int getNumScale() {
        return 0;
    }

    public String name() {
        return name;
    }

    public String title() {
        return title;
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
        // Prefix and suffix are appended verbatim around the interpreted argument, so together
        // they must form valid SQL.
        buffer.append(sqlPrefix);
        children.get(0).interpret(context, buffer, Language.SQL, info);
        buffer.append(sqlSuffix);
    }
}
