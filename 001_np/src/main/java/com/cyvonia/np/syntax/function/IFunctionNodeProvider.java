package com.cyvonia.np.syntax.function;

import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 函数节点提供者。
 *
 */
public interface IFunctionNodeProvider {
    
    /**
     * 创建公式节点。
     * 
     * @param context  语法上下文。
     * @param token  标记对象。
     * @param function  指定函数。
     * @param children  子公式节点集合。
     * @return  返回创建的公式节点。
     * @throws FunctionException  创建公式节点的异常。
     */
    IASTNode createNode(IContext context, Token token, IFunction function, List<IASTNode> children) 
            throws FunctionException;

}
