/*
 * Evaluates LOWER by lower-casing a string argument. It returns null for null input and raises a
 * SyntaxException for any other type. The argument is evaluated directly rather than through
 * Left.readText. The function is registered as LOWER with the alias LowerCase and is supported in
 * every language except JavaScript.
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
 * Lower字符串转换成小写
 */
public final class Lower extends Function {

    private static final long serialVersionUID = -4227016237521961871L;

    public Lower() {
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object obj = parameters.get(0).evaluate(context);
        if (obj == null) {
            return null;
        }
        if (!(obj instanceof String)) {
            throw new SyntaxException("Lower()的参数必须为字符串类型");
        }
        // toLowerCase without an argument uses the default locale, so the result can vary with the
        // JVM's locale setting.
        return ((String) obj).toLowerCase();
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "LOWER";
    }

    @Override
    public String title() {
        return "将字符串转化为小写";
    }

    @Override
    public String[] aliases() {
        return new String[]{"LowerCase"};
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

}
