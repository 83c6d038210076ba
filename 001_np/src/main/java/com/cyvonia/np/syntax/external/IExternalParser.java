package com.cyvonia.np.syntax.external;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 外部接入的解析接口
 *
 */
public interface IExternalParser {

    /**
     * 执行自定义的解析。
     * @param context 当前的上下文
     * @param formula 要解析的公式文本
     * @param token 当前的Token
     * @return 返回一个ASTNode。如果不能解析，返回null
     * @throws SyntaxException 执行过程中遇到的异常
     */
    IASTNode parse(IContext context, String formula, Token token) throws SyntaxException;
}
