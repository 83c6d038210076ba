/*
 * Reads the day of the month, 1 to 31, through DatePart from Calendar.DAY_OF_MONTH, with
 * EXTRACT(DAY FROM ...) in SQL; nameOf changes only the name written for Excel.
 */
package com.cyvonia.np.syntax.function.date;

import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;

import java.util.Calendar;

/**
 * 返回日期在当月中的天数（1～31）
 * <p>
 * 例子：<code>MonthDay(Date(2024,2,29)) = 29</code>
 * </p>
 */
public final class MonthDay extends DatePart {

    private static final long serialVersionUID = -3397881294623463945L;

    public MonthDay() {
        super("MonthDay", "返回日期在当月中的天数", Calendar.DAY_OF_MONTH, "EXTRACT(DAY FROM ", ")");
    }

    /**
     * Every other language gets name(), that is MonthDay.
     */
    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        // Excel spells this function DAY.
        return lang == Language.EXCEL ? "DAY" : this.name();
    }
}
