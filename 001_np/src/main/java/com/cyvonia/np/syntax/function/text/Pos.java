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
 * Pos同Position，返回子串在文本中第一次出现的位置（从1开始），未找到时返回0。
 */
public final class Pos extends Function {

    private static final long serialVersionUID = -7709650416380466520L;

    public Pos() {
        this.parameters().add(new Parameter("substring", 6, "要查找的字符串"));
        this.parameters().add(new Parameter("text", 6, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return Position.indexOf(context, parameters, name());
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
        return "Pos";
    }

    @Override
    public String title() {
        return "返回子串在文本中第一次出现的位置，未找到时返回0";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        return lang == Language.EXCEL ? "FIND" : super.nameOf(lang, info);
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        Position.toSQL(context, children.get(0), children.get(1), buffer, info);
    }

}
