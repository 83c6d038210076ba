/*
 * Converts a 15-character identity number to the 18-character form by inserting the century and
 * appending the check character from IDC.callFunction, while an 18-character number passes through
 * upper-cased. A null argument gives null, and any other length or content ends in the format
 * error.
 */
package com.cyvonia.np.syntax.function.info;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 将15位身份证号码升位为18位
 * <p>
 * 例子：<code>IDCard18("110105491231002") = "11010519491231002X"</code>
 * </p>
 */
public final class IDCard18 extends Function {

    private static final long serialVersionUID = 2740117690148306529L;

    public IDCard18() {
        this.parameters().add(new Parameter("idcard", 6, "身份证号码"));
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
            throw new SyntaxException("IDCard18()的参数必须为字符串类型");
        }
        String idcard = (String) obj;
        // An 18-character number is already upgraded; only a lower-case x is changed.
        if (idcard.length() == 18) {
            // Only the case changes; the digits and check character of such a number are not
            // verified here.
            return idcard.toUpperCase();
        }
        if (idcard.length() == 15) {
            // The century 19 goes before the two-digit year, then the check character follows.
            String body = idcard.substring(0, 6) + "19" + idcard.substring(6);
            // callFunction also rejects non-digits, so a 15-character string with a letter returns
            // null here and falls through to the error.
            String check = IDC.callFunction(body);
            if (check != null) {
                return body + check;
            }
        }
        // Reached for every length other than 15 or 18 and for 15 characters that are not all
        // digits.
        throw new SyntaxException(parameters.get(0).getToken(), "身份证号码格式错误");
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "IDCard18";
    }

    @Override
    public String title() {
        return "将15位身份证号码升位为18位";
    }

}
