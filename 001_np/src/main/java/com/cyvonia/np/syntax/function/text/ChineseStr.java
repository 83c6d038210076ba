/*
 * Implements ChineseStr, which converts an amount to Chinese capital numerals. toCents rounds the
 * argument half-up to whole cents, and callFunction splits off the sign, the yuan digits, 角 and 分.
 * appendInteger writes the yuan digits in four-digit groups and asks groupHasDigit whether a group
 * should get its group unit. ChineseDigitUnit shares toCents and DIGITS.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/**
 * ChineseStr将金额转换为人民币大写，按票据和结算凭证的填写规定。<br>
 * 例如：16409.02返回"壹万陆仟肆佰零玖元零贰分"，1004返回"壹仟零肆元整"。
 */
public final class ChineseStr extends Function {

    private static final long serialVersionUID = -3489560243917405127L;

    /** 大写数字 */
    static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";

    private static final String[] UNITS = { "", "拾", "佰", "仟" };

    private static final String[] GROUP_UNITS = { "", "万", "亿", "万亿" };

    public ChineseStr() {
        this.parameters().add(new Parameter("value", 3, "金额"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        BigDecimal cents = toCents(context, parameters, name());
        return cents == null ? null : callFunction(cents);
    }

    /**
     * 读取第一个参数的金额，四舍五入到分后返回以分为单位的整数值。
     */
    static BigDecimal toCents(IContext context, List<IASTNode> parameters, String func) throws SyntaxException {
        Object value = parameters.get(0).evaluate(context);
        if (value == null) {
            return null;
        }
        if (!(value instanceof Number)) {
            throw new SyntaxException(parameters.get(0).getToken(), func + "()的第1个参数必须为数值类型");
        }
        // A non-BigDecimal number goes through its double value and BigDecimal.valueOf, so 0.125
        // becomes 0.13 and then 13. The result has scale 0.
        BigDecimal amount = value instanceof BigDecimal ? (BigDecimal) value
                : BigDecimal.valueOf(((Number) value).doubleValue());
        return amount.setScale(2, RoundingMode.HALF_UP).movePointRight(2);
    }

    private static String callFunction(BigDecimal cents) throws SyntaxException {
        StringBuilder buffer = new StringBuilder();
        if (cents.signum() < 0) {
            buffer.append('负');
            cents = cents.negate();
        }
        // For 16409.02 the cents are 1640902, which gives integer "16409", jiao 0 and fen 2.
        String integer = cents.movePointLeft(2).setScale(0, RoundingMode.DOWN).toPlainString();
        int jiao = cents.remainder(BigDecimal.valueOf(100)).intValue() / 10;
        int fen = cents.remainder(BigDecimal.TEN).intValue();
        // At most 16 integer digits fit the four group units, and 17 or more throw.
        if (integer.length() > 4 * GROUP_UNITS.length) {
            throw new SyntaxException("金额超出可转换的范围");
        }
        if (!"0".equals(integer)) {
            appendInteger(buffer, integer);
            buffer.append('元');
        } else if (jiao == 0 && fen == 0) {
            buffer.append("零元");
        }
        if (jiao == 0 && fen == 0) {
            buffer.append('整');
        } else if (jiao != 0) {
            buffer.append(DIGITS.charAt(jiao)).append('角');
            if (fen != 0) {
                buffer.append(DIGITS.charAt(fen)).append('分');
            }
        } else {
            if (!"0".equals(integer)) {
                buffer.append('零');
            }
            buffer.append(DIGITS.charAt(fen)).append('分');
        }
        return buffer.toString();
    }

    /**
     * 按四位一组输出整数部分：组内连续的零只写一个“零”，组末的零不写，全零的组不写组单位。
     */
    private static void appendInteger(StringBuilder buffer, String integer) {
        int length = integer.length();
        // zero records a skipped zero after some digit was written. The next non-zero digit is
        // then preceded by a single 零, and trailing zeros write nothing.
        boolean zero = false;
        boolean started = false;
        for (int i = 0; i < length; i++) {
            int digit = integer.charAt(i) - '0';
            int place = length - 1 - i;
            if (digit == 0) {
                zero = started;
            } else {
                if (zero) {
                    buffer.append('零');
                    zero = false;
                }
                buffer.append(DIGITS.charAt(digit)).append(UNITS[place % 4]);
                started = true;
            }
            // The group unit follows the last place of a group that wrote a digit.
            if (place % 4 == 0 && place > 0 && groupHasDigit(integer, i)) {
                buffer.append(GROUP_UNITS[place / 4]);
            }
        }
    }

    /**
     * Starting at max(0, last - 3) keeps a leading partial group inside the string.
     */
    private static boolean groupHasDigit(String integer, int last) {
        for (int i = Math.max(0, last - 3); i <= last; i++) {
            if (integer.charAt(i) != '0') {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "ChineseStr";
    }

    @Override
    public String title() {
        return "将金额转换为人民币大写";
    }

}
