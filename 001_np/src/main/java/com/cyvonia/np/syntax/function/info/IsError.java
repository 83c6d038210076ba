/*
 * Reports whether evaluating its one argument throws one of three engine exception types. The
 * argument is evaluated inside a try, its value is discarded, and the outcome becomes TRUE or
 * FALSE. Only formula, Excel and explain output are offered, and Excel receives the name ISERROR.
 */
package com.cyvonia.np.syntax.function.info;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.SyntaxRuntimeException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayRuntimeException;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 判断参数计算是否出错
 * <p>
 * 在逆波兰式中参数先于函数计算，其错误无法被本函数捕获。
 * </p>
 */
public final class IsError extends Function {

    private static final long serialVersionUID = 6120374433829005814L;

    public IsError() {
        this.parameters().add(new Parameter("value", 0, "值"));
    }

    @Override
    public String category() {
        return "信息函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // An error in this engine is a thrown exception. Division by zero gives null, not an
        // error, so IsError(1/0) is FALSE.
        try {
            // The value itself is dropped; only whether evaluation completed matters.
            parameters.get(0).evaluate(context);
            return Boolean.FALSE;
        } catch (SyntaxException | SyntaxRuntimeException | ArrayRuntimeException e) {
            // Only these three exception types count as errors; any other exception is not caught
            // and leaves this call.
            return Boolean.TRUE;
        }
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 1;
    }

    @Override
    public String name() {
        return "IsError";
    }

    @Override
    public String title() {
        return "判断参数计算是否出错";
    }

    @Override
    public boolean support(Language lang) {
        // No SQL form.
        return lang == Language.FORMULA || lang == Language.EXCEL || lang == Language.EXPLAIN;
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        // Other supported languages write IsError.
        return lang == Language.EXCEL ? "ISERROR" : this.name();
    }

}
