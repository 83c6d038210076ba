/*
 * Implements IsNotNull, which evaluates its single argument. It returns FALSE for a value that
 * DataType.isNull treats as null or for an ArrayData whose xSize() is zero, and TRUE for anything
 * else. The spreadsheet language gets the same test as NOT(ISBLANK(x)), and SQL output is
 * delegated to NotEqual.toNotNullSQL. JavaScript output is not supported.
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
import com.cyvonia.np.syntax.operator.NotEqual;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 判断指定的参数是否不为空值（空数组视为空），与IsNull相反
 * 
 */
public final class IsNotNull extends Function {

    private static final long serialVersionUID = -2297146270815960861L;

    public IsNotNull() {
        this.parameters().add(new Parameter("value", 0, "数值"));
    }

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Exactly the negation of IsNull: null and an ArrayData whose xSize() is zero give FALSE.
        Object value = parameters.get(0).evaluate(context);
        // The null check comes first, so a null value never reaches the array test. For an
        // ArrayData only the element count is examined, not the elements themselves.
        if (DataType.isNull(value)) {
            return Boolean.FALSE;
        } else if (value instanceof ArrayData) {
            return ((ArrayData) value).xSize() == 0 ? Boolean.FALSE : Boolean.TRUE;
        } else {
            return Boolean.TRUE;
        }
    }

    /**
     * Accepts any argument type without checking it and reports type code 1.
     */
    @Override
    public int validate(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return 1;
    }

    /**
     * The result type is fixed at 1, the code this document also declares for boolean parameters
     * such as FormatNum's thousand, whatever the argument type.
     */
    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "IsNotNull";
    }

    @Override
    public String title() {
        return "判断指定的参数是否不为空";
    }

    @Override
    public boolean support(Language lang) {
        // 不支持JavaScript语言
        return lang != Language.JavaScript;
    }

    /**
     * Excel has no such function, so it is written as NOT(ISBLANK(x)).
     */
    @Override
    protected void toExcel(IContext context, List<IASTNode> parameters, StringBuilder buffer, Object info)
            throws InterpretException {
        buffer.append("NOT(ISBLANK(");
        parameters.get(0).interpret(context, buffer, Language.EXCEL, info);
        buffer.append("))");
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // SQL output comes from the not-null test of NotEqual, as IsNull uses Equal.
        NotEqual.toNotNullSQL(context, buffer, info, children.get(0), null);
    }

}
