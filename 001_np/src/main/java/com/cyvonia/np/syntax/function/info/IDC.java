/*
 * Computes the check character of an 18-character identity number from its first 17 digits.
 * evalute checks the argument and reports problems as SyntaxException, while the static
 * callFunction does the weighted sum and signals a bad format with null instead of throwing.
 * IDCard18 and IsIDCard reuse callFunction directly.
 */
package com.cyvonia.np.syntax.function.info;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 计算公民身份号码（GB 11643-1999）的校验码
 * <p>
 * 例子：<code>IDC("11010519491231002") = "X"</code>
 * </p>
 */
public final class IDC extends Function {

    private static final long serialVersionUID = -1486226092592926335L;

    /** 前17位的加权因子 */
    private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

    /** 加权和模11对应的校验码 */
    private static final String CHECK_CODES = "10X98765432";

    public IDC() {
        this.parameters().add(new Parameter("idcard", 6, "身份证号码前17位"));
    }

    @Override
    public String category() {
        return "信息函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
        // A null argument gives a null result rather than an error.
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof String)) {
            // This error has no token, unlike the format error below.
            throw new SyntaxException("IDC()的参数必须为字符串类型");
        }
        String check = callFunction((String) obj);
        if (check == null) {
            throw new SyntaxException(parameters.get(0).getToken(), "身份证号码格式错误");
        }
        return check;
    }

    /**
     * 计算校验码（ISO 7064 MOD 11-2）。
     * 
     * @param idcard 17位本体码，或18位号码（仅取前17位）
     * @return 校验码'0'～'9'或'X'，格式错误时返回null

     */
    public static String callFunction(String idcard) {
        // An 18-character number is accepted so a full number can be passed, but its last
        // character is never read.
        if (idcard.length() != 17 && idcard.length() != 18) {
            return null;
        }
        // Example: for 11010519491231002 the weighted sum is 167, and 167 % 11 = 2 picks X from
        // CHECK_CODES.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            char c = idcard.charAt(i);
            // Any non-digit among the first 17 gives null, so a 17-character input ending in X is
            // rejected.
            if (c < '0' || c > '9') {
                return null;
            }
            sum += (c - '0') * WEIGHTS[i];
        }
        return String.valueOf(CHECK_CODES.charAt(sum % 11));
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "IDC";
    }

    @Override
    public String title() {
        return "计算身份证号码的校验码";
    }

}
