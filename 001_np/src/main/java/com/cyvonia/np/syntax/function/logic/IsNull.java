/*
 * Answers whether its single argument is empty. It yields TRUE when DataType.isNull accepts the
 * value or when the value is an ArrayData with xSize() 0, and FALSE otherwise. It is named ISBLANK
 * for the EXCEL target and IsNull for every other language. For SQL it hands the argument to
 * Equal.toNullSQL.
 */
package com.cyvonia.np.syntax.function.logic;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.Equal;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 判断指定的参数是否为空值（空数组也视为空）
 * 
 */
public final class IsNull extends Function {

    private static final long serialVersionUID = 7215234516104833149L;

    public IsNull() {
        this.parameters().add(new Parameter("value", 0, "数值"));
    }

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Null is tested before the ArrayData case, so a null never reaches the cast. Example: an
        // ArrayData with xSize() 0 gives TRUE, and one with xSize() 3 gives FALSE.
        Object value = parameters.get(0).evaluate(context);
        if (DataType.isNull(value)) {
            return Boolean.TRUE;
        } else if (value instanceof ArrayData) {
            return ((ArrayData) value).xSize() == 0 ? Boolean.TRUE : Boolean.FALSE;
        } else {
            return Boolean.FALSE;
        }
    }

    @Override
    public int validate(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Returns 1 without inspecting the arguments, so no argument check happens here.
        return 1;
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "IsNull";
    }

    @Override
    public String[] aliases() {
        return new String[] { "IsBlank" };
    }

    @Override
    public String title() {
        return "判断指定的参数是否为空";
    }

    @Override
    public boolean support(Language lang) {
        // 不支持JavaScript语言
        return lang != Language.JavaScript;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        return lang == Language.EXCEL ? "ISBLANK" : this.name();
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // The trailing null is passed through to Equal.toNullSQL as it is, and all of the SQL text
        // comes from that helper.
        Equal.toNullSQL(context, buffer, info, children.get(0), null);
    }

}
