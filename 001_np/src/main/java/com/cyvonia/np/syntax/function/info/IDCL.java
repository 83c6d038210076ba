/*
 * Computes the check character of a unified social credit code. Each of the first 17 characters is
 * mapped to its index in CHARS and multiplied by its weight, and the sum modulo 31 selects the
 * result from CHARS again. evalute wraps the static callFunction, turning its null for a bad
 * format into a SyntaxException and passing a null argument through as null.
 */
package com.cyvonia.np.syntax.function.info;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 计算法人和其他组织统一社会信用代码（GB 32100-2015）的校验码
 * <p>
 * 例子：<code>IDCL("12110000689200060") = "B"</code>
 * </p>
 */
public final class IDCL extends Function {

    private static final long serialVersionUID = 7361958220475716592L;

    /** 代码字符集，字符的序号即其代码值（不使用I、O、Z、S、V） */
    private static final String CHARS = "0123456789ABCDEFGHJKLMNPQRTUWXY";

    /** 前17位的加权因子 */
    private static final int[] WEIGHTS = { 1, 3, 9, 27, 19, 26, 16, 17, 20, 29, 25, 13, 8, 24, 10, 30, 28 };

    public IDCL() {
        this.parameters().add(new Parameter("code", 6, "统一社会信用代码前17位"));
    }

    @Override
    public String category() {
        return "信息函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof String)) {
            // This error has no token, unlike the format error below.
            throw new SyntaxException("IDCL()的参数必须为字符串类型");
        }
        String check = callFunction((String) obj);
        if (check == null) {
            throw new SyntaxException(parameters.get(0).getToken(), "统一社会信用代码格式错误");
        }
        return check;
    }

    /**
     * 计算校验码。
     * 
     * @param code 17位本体代码，或18位代码（仅取前17位），小写字母按大写处理
     * @return 校验码，格式错误时返回null

     */
    public static String callFunction(String code) {
        // With 18 characters only the first 17 are used; the given check character is not compared
        // with the result.
        if (code.length() != 17 && code.length() != 18) {
            return null;
        }
        String upper = code.toUpperCase();
        // Example: for 12110000689200060 the sum is 826, 826 % 31 = 20 and 31 - 20 = 11 selects B;
        // a remainder of 0 gives 31 % 31 = 0, that is the character 0.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            int value = CHARS.indexOf(upper.charAt(i));
            if (value < 0) {
                return null;
            }
            sum += value * WEIGHTS[i];
        }
        // C18 = 31 - (sum mod 31), where 31 stands for 0.
        return String.valueOf(CHARS.charAt((31 - sum % 31) % 31));
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "IDCL";
    }

    @Override
    public String title() {
        return "计算统一社会信用代码的校验码";
    }

}
