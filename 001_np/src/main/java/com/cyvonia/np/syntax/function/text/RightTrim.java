/*
 * Implements a formula function that removes trailing blanks by calling Trim.trim with only the
 * right-hand flag set. Direct evaluation handles null itself. SQL output renames the call to
 * RTRIM, and only the formula, explain and SQL languages are supported.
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
 * RightTrim去掉文本末尾的空白字符
 */
public final class RightTrim extends Function {

    private static final long serialVersionUID = 2318650973163925548L;

    public RightTrim() {
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, name());
        // left=false keeps leading blanks, so "  ab \t" becomes "  ab"; a null text stays null and
        // never reaches trim.
        return text == null ? null : Trim.trim(text, false, true);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "RightTrim";
    }

    @Override
    public String title() {
        return "去掉文本末尾的空白字符";
    }

    @Override
    public boolean support(Language lang) {
        // Excel has no such function.
        return lang == Language.FORMULA || lang == Language.EXPLAIN || lang == Language.SQL;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        // Languages other than SQL fall back to the base class's naming.
        return lang == Language.SQL ? "RTRIM" : super.nameOf(lang, info);
    }

}
