/*
 * Operator nodes add a sign, a precedence level and a coefficient.
 */
package com.cyvonia.np.financialformula.parse;

public interface IOperator extends INode {

  /**
   * 运算符符号表示，如+,-,*
   */
  String sign();

  /**
   * 运算符优先级
   */
  int level();

  /**
   * 获取当前公式的因子，经过计算得到一个系数
   */
  double getFactor();
}
