/*
 * Error type for grid calculation, a SyntaxException subclass. Its constructors forward a message,
 * a cause or both, and the Token variants also attach the source token the error refers to.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Token;

/**
 * 表格计算异常
 * 
 */
public class GridCalcException extends SyntaxException {

    private static final long serialVersionUID = -5077663756953638142L;

    public GridCalcException() {
    }

    /**
     * 构造方法
     */
    public GridCalcException(String message) {
        super(message);
    }

    /**
     * 构造方法
     */
    public GridCalcException(Throwable cause) {
        // GridCalcCenter uses this form to wrap IO and Excel export failures.
        super(cause);
    }
    
    /**
     * 构造方法
     */
    public GridCalcException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * 构造方法
     */
    public GridCalcException(Token refer, String message) {
        super(refer, message);
    }

    /**
     * 构造方法
     */
    public GridCalcException(Token refer, Throwable cause) {
        super(refer, cause);
    }

}
