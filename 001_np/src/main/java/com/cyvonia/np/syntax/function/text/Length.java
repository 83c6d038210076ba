/*
 * Evaluates Length by returning the text's char count as an Integer, or null for null text;
 * non-string input raises an error through Left.readText. getNumScale reports 0 decimal places.
 * Translation names the function LEN for the EXCEL language, and for SQL chooses LEN on databases
 * matched as MSSQL and LENGTH on all others. Subclasses such as Len reuse all of this and change
 * only the name.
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
 * Length返回文本的字符个数
 */
public class Length extends Function {

    private static final long serialVersionUID = 5402285542946390516L;

    public Length() {
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        String text = Left.readText(context, parameters, name());
        // The count is in UTF-16 chars, so a character outside the Basic Multilingual Plane counts
        // as 2.
        return text == null ? null : Integer.valueOf(text.length());
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public int getNumScale() {
        return 0;
    }

    @Override
    public String name() {
        return "Length";
    }

    @Override
    public String title() {
        return "返回文本的字符个数";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        if (lang == Language.EXCEL) {
            return "LEN";
        }
        if (lang == Language.SQL) {
            return ((ISQLInfo) info).isDatabase("MSSQL") ? "LEN" : "LENGTH";
        }
        return super.nameOf(lang, info);
    }

}
