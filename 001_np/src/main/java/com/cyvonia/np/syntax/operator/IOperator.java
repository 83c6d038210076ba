package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.ast.IASTNode;

/**
 * An AST node with an operator sign and a precedence level.
 */
public interface IOperator extends IASTNode {

   /**
    * 返回运算符符号。
    *
    * @return 运算符符号。
    */
   String sign();

   /**
    * 返回当前运算符的优先级。
    *
    * @return 运算符优先级。
    */
   int level();

}
