/*
 * Implements a right-padding formula function whose evaluation is handed entirely to LeftPad.pad
 * with false as its final argument; SQL output renames the call to RPAD.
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
 * RightPad在文本右边填充字符到指定长度，同SQL的RPAD：超长的文本截取为指定长度。
 */
public final class RightPad extends Function {

    private static final long serialVersionUID = -3150847246961893092L;

    public RightPad() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("length", 3, "长度"));
        this.parameters().add(new Parameter("pad", 6, "填充字符", true));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // LeftPad.pad does all argument reading, null handling and truncation; this class supplies
        // only its own name for messages and the false flag.
        return LeftPad.pad(context, parameters, name(), false);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "RightPad";
    }

    @Override
    public String title() {
        return "在文本右边填充字符到指定长度";
    }

    /**
     * Only FORMULA, EXPLAIN and SQL are accepted, so every other language, JavaScript included,
     * reports no support.
     */
    @Override
    public boolean support(Language lang) {
        // Excel has no such function.
        return lang == Language.FORMULA || lang == Language.EXPLAIN || lang == Language.SQL;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        // SQL output is named RPAD, and other languages keep the base class's name.
        return lang == Language.SQL ? "RPAD" : super.nameOf(lang, info);
    }

}
