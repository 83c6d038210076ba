/*
 * Reads the day of the week from Calendar.DAY_OF_WEEK through DatePart, where 1 is Sunday and 7
 * Saturday, and uses TO_CHAR with 'D' in SQL.
 */
package com.cyvonia.np.syntax.function.date;

import java.util.Calendar;

/**
 * 返回日期是星期几（1为星期日，7为星期六）
 * <p>
 * 例子：<code>WeekDay(Date(2024,1,1)) = 2</code>
 * </p>
 */
public final class WeekDay extends DatePart {

    private static final long serialVersionUID = -2975520289292667617L;

    public WeekDay() {
        super("WeekDay", "返回日期是星期几", Calendar.DAY_OF_WEEK, "TO_NUMBER(TO_CHAR(", ", 'D'))");
    }
}
