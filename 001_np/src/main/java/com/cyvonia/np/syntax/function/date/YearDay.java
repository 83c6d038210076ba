package com.cyvonia.np.syntax.function.date;

import com.cyvonia.np.syntax.interpret.Language;

import java.util.Calendar;

/**
 * 返回日期在当年中的天数（1～366）
 * <p>
 * 例子：<code>YearDay(Date(2024,12,31)) = 366</code>
 * </p>
 */
public final class YearDay extends DatePart {

    private static final long serialVersionUID = -537196824355548806L;

    public YearDay() {
        super("YearDay", "返回日期在当年中的天数", Calendar.DAY_OF_YEAR, "TO_NUMBER(TO_CHAR(", ", 'DDD'))");
    }

    public boolean support(Language lang) {
        // No Excel function computes this, so only SQL is added to the defaults.
        if (lang == Language.EXCEL || lang == Language.JavaScript)
            return false;
        return true;
    }
}
