/*
 * Implements a formula function that parses text into a number. evalute reads the text through
 * Left.readText, trims it, parses it with BigDecimal and returns a double. SQL output is named
 * TO_NUMBER and EXCEL output VALUE.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;
import java.util.List;

/**
 * Val将文本转换为数值，同SQL的TO_NUMBER。
 */
public final class Val extends Function {

    private static final long serialVersionUID = 4017625542189137405L;

    public Val() {
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, name());
        // Null, empty or blank-only text gives null instead of a parse error.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            // BigDecimal accepts signs and exponents, so " 1.5e2 " gives 150.0; grouped text such
            // as "1,000" is rejected and reported with the untrimmed text at the argument's token.
            return new BigDecimal(text.trim()).doubleValue();
        } catch (NumberFormatException e) {
            throw new SyntaxException(parameters.get(0).getToken(), "Val()无法将\"" + text + "\"转换为数值");
        }
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public int getNumScale() {
        return -100;
    }

    @Override
    public String name() {
        return "Val";
    }

    @Override
    public String title() {
        return "将文本转换为数值";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        if (lang == Language.SQL) {
            return "TO_NUMBER";
        }
        return lang == Language.EXCEL ? "VALUE" : super.nameOf(lang, info);
    }

}
