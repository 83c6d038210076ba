/*
 * Evaluates Replace by reading every argument as a string through readTexts, then replacing each
 * literal occurrence of the second argument in the first with the third. A null in any argument
 * gives null. For the EXCEL language the function is emitted as SUBSTITUTE, and JavaScript is not
 * supported. ReplaceAll also uses the package-visible readTexts.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * Replace将文本中出现的每一处旧字符串替换为新字符串，同SQL的REPLACE。
 */
public final class Replace extends Function {

    private static final long serialVersionUID = -8806012345096433165L;

    public Replace() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("old", 6, "要替换的字符串"));
        this.parameters().add(new Parameter("new", 6, "替换成的字符串"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String[] args = readTexts(context, parameters, name());
        if (args == null) {
            return null;
        }
        // An empty search string leaves the text as it is, as SQL REPLACE does.
        return args[1].isEmpty() ? args[0] : args[0].replace(args[1], args[2]);
    }

    /**
     * 读取全部字符串参数，任一为空值时返回null。
     */
    static String[] readTexts(IContext context, List<IASTNode> parameters, String func) throws SyntaxException {
        String[] args = new String[parameters.size()];
        for (int i = 0; i < args.length; i++) {
            Object value = parameters.get(i).evaluate(context);
            if (value == null) {
                // Arguments are checked in order, and the first null stops the loop, so later
                // arguments are never evaluated.
                return null;
            }
            if (!(value instanceof String)) {
                // The error gives the 1-based argument index, so a number passed as the third
                // argument reports parameter 3.
                throw new SyntaxException(parameters.get(i).getToken(), func + "()的第" + (i + 1) + "个参数必须为字符串类型");
            }
            args[i] = (String) value;
        }
        return args;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Replace";
    }

    @Override
    public String title() {
        return "将文本中的旧字符串全部替换为新字符串";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        // Excel's REPLACE replaces by position; SUBSTITUTE is the same function as this one.
        return lang == Language.EXCEL ? "SUBSTITUTE" : super.nameOf(lang, info);
    }

}
