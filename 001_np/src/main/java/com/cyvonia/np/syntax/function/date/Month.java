/*
 * Reads the month as 1 to 12 through DatePart, with EXTRACT(MONTH FROM ...) in SQL; valueOf is
 * overridden because the Calendar field alone is one lower.
 */
package com.cyvonia.np.syntax.function.date;

import java.util.Calendar;

/**
 * 返回日期中的月份（1～12）
 * <p>
 * 例子：<code>Month(Date(2024,2,29)) = 2</code>
 * </p>
 */
public final class Month extends DatePart {

    private static final long serialVersionUID = 8479455736623011014L;

    public Month() {
        super("Month", "返回日期的月份", Calendar.MONTH, "EXTRACT(MONTH FROM ", ")");
    }

    /**
     * Example: a February date has Calendar.MONTH equal to 1, so this returns 2, the same number
     * EXTRACT gives in SQL.
     */
    @Override
    protected int valueOf(Calendar date) {
        // Calendar months are zero-based.
        return date.get(Calendar.MONTH) + 1;
    }
}
