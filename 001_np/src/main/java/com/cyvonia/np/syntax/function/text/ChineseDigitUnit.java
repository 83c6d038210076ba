/*
 * Implements ChineseDigitUnit. ChineseStr.toCents rounds the amount to whole cents, and the
 * absolute value is written as a decimal digit string. The unit name's index in UNITS selects a
 * digit counted from the right, which is returned as one ChineseStr.DIGITS character.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

/**
 * ChineseDigitUnit返回金额在指定数位上的大写数字，用于按数位分格填写的票据。<br>
 * 高于整数部分最高非零位的数位返回空串。例如：1234.56在“仟”位返回"壹"，在“万”位返回""。
 */
public final class ChineseDigitUnit extends Function {

    private static final long serialVersionUID = 2449281057316700486L;

    /** 从分开始的各个数位 */
    private static final List<String> UNITS = Arrays.asList("分", "角", "元", "拾", "佰", "仟", "万", "拾万", "佰万",
            "仟万", "亿");

    public ChineseDigitUnit() {
        this.parameters().add(new Parameter("value", 3, "金额"));
        this.parameters().add(new Parameter("unit", 6, "数位：分/角/元/拾/佰/仟/万/拾万/佰万/仟万/亿"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        BigDecimal cents = ChineseStr.toCents(context, parameters, name());
        Object unit = parameters.get(1).evaluate(context);
        if (cents == null || unit == null) {
            return null;
        }
        int place = UNITS.indexOf(unit);
        if (place < 0) {
            throw new SyntaxException(parameters.get(1).getToken(), "ChineseDigitUnit()不支持的数位：" + unit);
        }
        String digits = cents.abs().toBigInteger().toString();
        // For 1234.56 the digits are "123456": 仟 reads index 0 and gives 壹, while 万 at index 6 is
        // past the end and gives "". The two cent places give 零 instead when past the end, so 0.05
        // at 角 gives 零.
        if (place >= 2 && place >= digits.length()) {
            return "";
        }
        return place >= digits.length() ? String.valueOf(ChineseStr.DIGITS.charAt(0))
                : String.valueOf(ChineseStr.DIGITS.charAt(digits.charAt(digits.length() - 1 - place) - '0'));
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "ChineseDigitUnit";
    }

    @Override
    public String title() {
        return "返回金额在指定数位上的大写数字";
    }

}
