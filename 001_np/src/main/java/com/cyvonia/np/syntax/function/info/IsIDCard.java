/*
 * Tests an identity number without raising format errors. A null or non-string gives FALSE,
 * IDCardDate.birthDateOf screens the length and birth date, a 15-character number must then be all
 * digits, and an 18-character one must end with the check character IDC.callFunction computes from
 * its first 17.
 */
package com.cyvonia.np.syntax.function.info;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 判断是否为有效的身份证号码
 * <p>
 * 18位号码校验出生日期和校验码，15位号码校验出生日期。
 * </p>
 */
public final class IsIDCard extends Function {

    private static final long serialVersionUID = -8617384050612275310L;

    public IsIDCard() {
        this.parameters().add(new Parameter("idcard", 6, "身份证号码"));
    }

    @Override
    public String category() {
        return "信息函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
        if (!(obj instanceof String)) {
            return Boolean.FALSE;
        }
        String idcard = (String) obj;
        // This rejects any length other than 15 or 18 and any impossible birth date, such as
        // 19490231 in the date part.
        if (IDCardDate.birthDateOf(idcard) == null) {
            return Boolean.FALSE;
        }
        if (idcard.length() == 15) {
            // birthDateOf checked only the date characters, so the characters around them still
            // need this loop.
            for (int i = 0; i < 15; i++) {
                if (idcard.charAt(i) < '0' || idcard.charAt(i) > '9') {
                    return Boolean.FALSE;
                }
            }
            return Boolean.TRUE;
        }
        // 18 characters: IDC checks that the first 17 are digits, and the last must be its result.
        String check = IDC.callFunction(idcard);
        // equalsIgnoreCase accepts a lower-case x, so 11010519491231002x gives TRUE.
        return check != null && check.equalsIgnoreCase(idcard.substring(17)) ? Boolean.TRUE : Boolean.FALSE;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "IsIDCard";
    }

    @Override
    public String title() {
        return "判断是否为有效的身份证号码";
    }

}
