/*
 * Reads the minute, 0 to 59, through DatePart: Calendar.MINUTE when evaluated, and TO_CHAR with
 * 'MI' turned back into a number in SQL.
 */
package com.cyvonia.np.syntax.function.date;

import java.util.Calendar;

/**
 * 返回日期中的分钟数（0～59）
 * <p>
 * 例子：<code>Minute(Now())</code>
 * </p>
 */
public final class Minute extends DatePart {

    private static final long serialVersionUID = -3532892787957911726L;

    public Minute() {
        super("Minute", "返回日期的分钟数", Calendar.MINUTE, "TO_NUMBER(TO_CHAR(", ", 'MI'))");
    }
}
