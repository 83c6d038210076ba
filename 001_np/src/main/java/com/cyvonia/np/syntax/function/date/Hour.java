/*
 * Reads the hour of the day, 0 to 23, through DatePart: Calendar.HOUR_OF_DAY when evaluated, and
 * TO_CHAR with 'HH24' turned back into a number in SQL.
 */
package com.cyvonia.np.syntax.function.date;

import java.util.Calendar;

/**
 * 返回日期中的小时数（0～23）
 * <p>
 * 例子：<code>Hour(Now())</code>
 * </p>
 */
public final class Hour extends DatePart {

    private static final long serialVersionUID = 4231072179777158099L;

    public Hour() {
        super("Hour", "返回日期的小时数", Calendar.HOUR_OF_DAY, "TO_NUMBER(TO_CHAR(", ", 'HH24'))");
    }
}
