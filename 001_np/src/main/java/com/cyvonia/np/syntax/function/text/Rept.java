/*
 * Implements a formula function that repeats a text a given number of times. evalute reads the
 * text and the count through Left.readText and Left.readCount, yields null when either is null,
 * and otherwise joins that many copies. nameOf chooses a database function name when the formula
 * is turned into SQL.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * Rept将文本重复指定的次数，同Excel的REPT。
 */
public final class Rept extends Function {

    private static final long serialVersionUID = -1067203459985413752L;

    public Rept() {
        this.parameters().add(new Parameter("text", 6, "文本"));
        this.parameters().add(new Parameter("times", 3, "重复次数"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, name());
        Integer times = Left.readCount(context, parameters, name());
        // A null in either argument becomes a null result rather than an error.
        if (text == null || times == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder();
        // A count of zero or below skips the loop and gives an empty string; "ab" with 3 gives
        // "ababab".
        for (int i = 0; i < times; i++) {
            buffer.append(text);
        }
        return buffer.toString();
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Rept";
    }

    @Override
    public String title() {
        return "将文本重复指定的次数";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        if (lang == Language.SQL) {
            ISQLInfo sqlInfo = (ISQLInfo) info;
            // ORACLE and DM have no translation, so the conversion fails with an
            // InterpretException that names the target database.
            if (sqlInfo.isDatabase("ORACLE", "DM")) {
                throw new InterpretException("Rept函数不支持向" + sqlInfo.getDatabase().getTitle() + "转化。");
            }
            // MSSQL spells it REPLICATE and any other database reaching this line REPEAT; non-SQL
            // languages keep the base class's name.
            return sqlInfo.isDatabase("MSSQL") ? "REPLICATE" : "REPEAT";
        }
        return super.nameOf(lang, info);
    }

}
