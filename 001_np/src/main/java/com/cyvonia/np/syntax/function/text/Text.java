/*
 * Turns a number or date into text, and can also be emitted as SQL. The value argument is
 * evaluated first, and a null value gives null. The optional second argument must evaluate to a
 * string pattern. With no pattern or an empty one, the text comes from the value node's own format
 * if it has one, and otherwise from per-type defaults. With a pattern, numbers go through
 * DecimalFormat and Calendars through SimpleDateFormat. In SQL the call becomes TO_CHAR or
 * TO_VARCHAR, depending on the target database, and any other database is rejected.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.syntax.util.ASTHelper;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * Text函数，数值或日期类型格式化为字符串
 */
public final class Text extends Function {

    private static final long serialVersionUID = -3275125487162507799L;

    public Text() {
        this.parameters().add(new Parameter("value", 0, "数值或日期类型"));
        this.parameters().add(new Parameter("format", 6, "格式化字符串", true));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // The value is evaluated before the format, so a null value returns null without
        // evaluating the second argument, and that argument's type is never checked.
        Object value = parameters.get(0).evaluate(context);
        if (value == null) {
            return null;
        }
        String formatStr = getFormat(context, parameters);
        // An empty pattern is treated the same as an omitted or null one.
        if (formatStr == null || formatStr.length() == 0) {
            return format(value, parameters.get(0), context);
        }
        return format(value, formatStr);

    }

    private Object format(Object value, IASTNode valNode, IContext context) throws SyntaxException {
        // A format attached to the value node wins over every type default below.
        Format formator = ASTHelper.getNodeFormat(context, valNode);
        if (formator != null) {
            return formator.format(value);
        }

        if (value instanceof String) {
            return value;
        }
        if (value instanceof Calendar) {
            Calendar cal = (Calendar) value;
            // Only year, month and day are kept, so the time of day is dropped.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(cal.getTime());
        }
        if (value instanceof Number) {
            NumberFormat format = NumberFormat.getInstance();
            // Up to 255 fraction digits and no grouping, so 1234567.25 prints as "1234567.25"
            // rather than "1,234,567.25". The decimal separator still follows the default locale.
            format.setMaximumFractionDigits(255);
            format.setGroupingUsed(false);
            return format.format(value);
        }
        return String.valueOf(value);
    }

    private Object format(Object value, String format) throws SyntaxException {
        if (value instanceof Number) {
            try {
                NumberFormat numFormat = new DecimalFormat(format);
                // The value is converted to double first, so a long or BigDecimal with more
                // precision than a double loses digits. For example, pattern "0.00" with 3.14159
                // gives "3.14".
                return numFormat.format(((Number) value).doubleValue());
            } catch (IllegalArgumentException e) {
                // An invalid pattern surfaces as a SyntaxException instead of an
                // IllegalArgumentException.
                throw new SyntaxException("模式匹配字符串输入非法", e);
            }
        } else if (value instanceof Calendar) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(format);
                return dateFormat.format(((Calendar) value).getTime());
            } catch (IllegalArgumentException e) {
                throw new SyntaxException("模式匹配字符串输入非法", e);
            }
        } else {
            // Once a pattern is given, a String value is an error, although the no-pattern path
            // returns strings unchanged.
            throw new SyntaxException("第一个参数只能为数值或日期类型");
        }
    }

    private String getFormat(IContext context, List<IASTNode> parameters) throws SyntaxException {
        if (parameters.size() < 2) {
            return null;
        }
        // A null second argument falls back to the default formatting. Any non-string value is an
        // error.
        Object value = parameters.get(1).evaluate(context);
        if (value == null) {
            return null;
        }
        if (!(value instanceof String)) {
            throw new SyntaxException("Text()的第二个参数必须为字符串类型");
        }
        return (String) value;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Text";
    }

    @Override
    public String title() {
        return "返回格式化后的数值或日期字符串";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // The pattern argument is passed through unchanged, so in SQL it is read by the database's
        // TO_CHAR, not by Java's pattern syntax.
        if (info.isDatabase("ORACLE", "DM", "KINGBASE", "GBASE")) {
            buffer.append("TO_CHAR(");
            children.get(0).interpret(context, buffer, Language.SQL, info);
            if (children.size() > 1) {
                buffer.append(", ");
                children.get(1).interpret(context, buffer, Language.SQL, info);
            }
            buffer.append(")");
        } else if (info.isDatabase("HANA")) {
            buffer.append("TO_VARCHAR(");
            children.get(0).interpret(context, buffer, Language.SQL, info);
            if (children.size() > 1) {
                buffer.append(", ");
                children.get(1).interpret(context, buffer, Language.SQL, info);
            }
            buffer.append(")");
        } else {
            // Every database not named above, including any with its own formatting function,
            // fails here.
            throw new InterpretException("Text函数不支持向" + info.getDatabase().getTitle() + "转化。");
        }
    }

}
