/*
 * Reads the year through DatePart, from Calendar.YEAR when evaluated and with EXTRACT(YEAR FROM
 * ...) in SQL.
 */
package com.cyvonia.np.syntax.function.date;

import java.util.Calendar;

/**
 * 返回日期中的年份
 * <p>
 * 例子：<code>Year(Date(2024,2,29)) = 2024</code>
 * </p>
 */
public final class Year extends DatePart {

    private static final long serialVersionUID = -2418468246093235492L;

    public Year() {
        super("Year", "返回日期的年份", Calendar.YEAR, "EXTRACT(YEAR FROM ", ")");
    }
}
