/*
 * Reads the second, 0 to 59, through DatePart: Calendar.SECOND when evaluated, and TO_CHAR with
 * 'SS' turned back into a number in SQL.
 */
package com.cyvonia.np.syntax.function.date;

import java.util.Calendar;

/**
 * 返回日期中的秒数（0～59）
 * <p>
 * 例子：<code>Second(Now())</code>
 * </p>
 */
public final class Second extends DatePart {

    private static final long serialVersionUID = 6244492028641459310L;

    public Second() {
        super("Second", "返回日期的秒数", Calendar.SECOND, "TO_NUMBER(TO_CHAR(", ", 'SS'))");
    }
}
