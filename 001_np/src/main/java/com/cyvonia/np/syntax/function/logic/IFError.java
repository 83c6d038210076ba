/*
 * Implements the IFError formula function. It evaluates the first argument and, if that evaluation
 * throws one of the engine's syntax or array exceptions, evaluates and returns the second argument
 * instead. The result type is merged from both argument types by IfThenElse.getType. The function
 * can be written out only for the formula, spreadsheet and explain languages, and the spreadsheet
 * spelling is IFERROR.
 */
package com.cyvonia.np.syntax.function.logic;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.SyntaxRuntimeException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayRuntimeException;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.IfThenElse;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 参数计算出错时返回指定的值，否则返回参数值
 * <p>
 * 在逆波兰式中参数先于函数计算，其错误无法被本函数捕获。
 * </p>
 */
public final class IFError extends Function {
    private static final long serialVersionUID = 4190712823716480539L;

    /**
     * Declares the two arguments in call order, because evalute reads them by index 0 and 1.
     */
    public IFError() {
        this.parameters().add(new Parameter("value", 0, "值"));
        this.parameters().add(new Parameter("value_if_error", 0, "出错时返回的值"));
    }

    @Override
    public String category() {
        return "逻辑函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // An error in this engine is a thrown exception; the second argument is evaluated only
        // when the first one throws.
        try {
            return parameters.get(0).evaluate(context);
        } catch (SyntaxException | SyntaxRuntimeException | ArrayRuntimeException e) {
            return parameters.get(1).evaluate(context);
        }
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Called with null parameters by toDeclaration.
        if (parameters == null) {
            return 0;
        }
        return IfThenElse.getType(context, parameters.get(0).getType(context), parameters.get(1).getType(context));
    }

    @Override
    public String name() {
        return "IFError";
    }

    @Override
    public String title() {
        return "参数计算出错时返回指定的值";
    }

    @Override
    public boolean support(Language lang) {
        // No SQL form.
        return lang == Language.FORMULA || lang == Language.EXCEL || lang == Language.EXPLAIN;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        return lang == Language.EXCEL ? "IFERROR" : this.name();
    }

}
