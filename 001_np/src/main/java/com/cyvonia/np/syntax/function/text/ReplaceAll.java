/*
 * Evaluates ReplaceAll by reading the three string arguments through Replace.readTexts and calling
 * String.replaceAll, with the second argument as a regular expression and the third as the
 * replacement. A null in any argument gives null. Errors from the regex engine become a
 * SyntaxException that keeps the cause. For SQL the call is named REGEXP_REPLACE, and only
 * FORMULA, EXPLAIN and SQL are supported.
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
 * ReplaceAll将文本中匹配正则表达式的每一处替换为新字符串。
 */
public final class ReplaceAll extends Function {

    private static final long serialVersionUID = 5297306018153606645L;

    public ReplaceAll() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("regex", 6, "正则表达式"));
        this.parameters().add(new Parameter("new", 6, "替换成的字符串"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String[] args = Replace.readTexts(context, parameters, name());
        if (args == null) {
            return null;
        }
        try {
            // The replacement is not literal: $1 refers to the first group and a backslash escapes
            // the next character, so replacing "(\d+)" with "[$1]" turns "a12" into "a[12]".
            return args[0].replaceAll(args[1], args[2]);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            // A bad pattern, or a group reference in the replacement that the pattern lacks.
            throw new SyntaxException("ReplaceAll()的正则表达式错误：" + e.getMessage(), e);
        }
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "ReplaceAll";
    }

    @Override
    public String title() {
        return "将文本中匹配正则表达式的部分全部替换为新字符串";
    }

    @Override
    public boolean support(Language lang) {
        // Excel has no such function.
        return lang == Language.FORMULA || lang == Language.EXPLAIN || lang == Language.SQL;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        return lang == Language.SQL ? "REGEXP_REPLACE" : super.nameOf(lang, info);
    }

}
