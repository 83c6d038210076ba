/*
 * Turns text holding a year, month and day, separated by a hyphen, slash or backslash, into a
 * DataNode that holds a Calendar at midnight. It returns null for any text it rejects, so that the
 * caller can try another parser.
 */
package com.cyvonia.np.syntax.external;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateParser implements IExternalParser {
    
    public static final DateParser INSTANCE = new DateParser(); 
    
    /**
     * Anchored at both ends, the pattern needs four year digits and then one or two digits each
     * for the month and day, so "2020-1-5" and "2020\01\05" match but "20-1-5" does not.
     */
    private static final Pattern pattern = Pattern.compile("^(\\d{4})[-/\\\\](\\d{1,2})[-/\\\\](\\d{1,2})$");

    @Override
    public IASTNode parse(IContext context, String formula, Token token) throws SyntaxException {
        if (formula == null) return null;
        
        Matcher m = pattern.matcher(formula.trim());
        if (!m.matches()) return null;
        
        int year = Integer.parseInt(m.group(1));
        if (year < 1900 || year >= 3000) return null;
        
        int month = Integer.parseInt(m.group(2));
        if (month <= 0 || month > 12) return null;
        
        int day = Integer.parseInt(m.group(3));
        if (day <= 0 || day > 31) return null;
        
        Calendar date = Calendar.getInstance();
        // Calendar months count from zero, so an input month of 3 is passed as 2. This call does
        // not touch the millisecond field.
        date.set(year, (month - 1), day, 0, 0, 0);
        // A day past the month's end, such as February 30, rolls over into the next month.
        if (date.get(Calendar.DAY_OF_MONTH) != day) return null;
        // Without this step, two parses of the same date could differ by the milliseconds of the
        // moment getInstance ran.
        date.set(Calendar.MILLISECOND, 0);
        
        return new DataNode(token, date);
    }
}
