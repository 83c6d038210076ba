/*
 * Extracts the birth date from an identity number as a Calendar at local midnight. evalute hands
 * the text to birthDateOf, which IsIDCard also calls, and turns its null into a format error
 * carrying the argument's token; a null argument gives null.
 */
package com.cyvonia.np.syntax.function.info;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 返回身份证号码中的出生日期
 * <p>
 * 例子：<code>IDCardDate("11010519491231002X") = 1949/12/31</code>
 * </p>
 */
public final class IDCardDate extends Function {

    private static final long serialVersionUID = -5203390917423486174L;

    public IDCardDate() {
        this.parameters().add(new Parameter("idcard", 6, "身份证号码"));
    }

    @Override
    public String category() {
        return "信息函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof String)) {
            throw new SyntaxException("IDCardDate()的参数必须为字符串类型");
        }
        Calendar date = birthDateOf((String) obj);
        if (date == null) {
            throw new SyntaxException(parameters.get(0).getToken(), "身份证号码格式错误");
        }
        return date;
    }

    /**
     * The birth date of an 18-character number (characters 7-14, yyyyMMdd) or a 15-character one
     * (characters 7-12, yyMMdd in the 1900s), at midnight. Null when the number has another length
     * or the date is not a real one.
     */
    static Calendar birthDateOf(String idcard) {
        String text;
        if (idcard.length() == 18) {
            // Example: 11010519491231002X gives 19491231.
            text = idcard.substring(6, 14);
        } else if (idcard.length() == 15) {
            // Example: 110105491231002 gives 19 + 491231 = 19491231.
            text = "19" + idcard.substring(6, 12);
        } else {
            return null;
        }
        // The date part must be all digits; a letter anywhere in those eight characters gives null
        // before any parsing.
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return null;
            }
        }
        // A new formatter on each call, since SimpleDateFormat keeps parse state and a shared
        // instance would not be thread-safe.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates, so 19490231 fails instead of rolling over
        // into March.
        format.setLenient(false);
        // This parse overload returns null on failure instead of throwing ParseException, which
        // the null check below relies on.
        Date birth = format.parse(text, new ParsePosition(0));
        if (birth == null) {
            return null;
        }
        // Calendar.getInstance uses the same default time zone as the formatter, so the value
        // lands at midnight of the birth date.
        Calendar date = Calendar.getInstance();
        date.setTime(birth);
        return date;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 2;
    }

    @Override
    public String name() {
        return "IDCardDate";
    }

    @Override
    public String title() {
        return "返回身份证号码中的出生日期";
    }

}
