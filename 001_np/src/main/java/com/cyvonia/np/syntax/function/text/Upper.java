/*
 * Upper-cases a string argument, passes null through unchanged, and rejects any other type.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * Upper字符串转换成大写
 */
public final class Upper extends Function {

    private static final long serialVersionUID = -1811482478845878106L;

    public Upper() {
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Numbers and dates are not converted to text here; any value that is not a String throws.
        Object obj = parameters.get(0).evaluate(context);
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof String)) {
            throw new SyntaxException("Upper()的参数必须为字符串类型");
        }
        // toUpperCase() with no argument follows the default locale's case rules.
        return ((String) obj).toUpperCase();
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "UPPER";
    }

    @Override
    public String title() {
        return "将字符串转化为大写";
    }

    @Override
    public String[] aliases() {
        // The function can also be called as UpperCase.
        return new String[]{"UpperCase"};
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

}
