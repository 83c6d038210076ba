/*
 * Common contract for formula tree nodes: leaves for subjects, subject ranges and constants, and
 * operators as inner nodes, linked both ways through children and parent.
 */
package com.cyvonia.np.financialformula.parse;

import com.cyvonia.np.financialformula.InterpretException;
import com.cyvonia.np.financialformula.Token;

/**
 * 语法树中的节点，可以是指标（树中的叶子节点），也可以是运算符（树中的中间节点）
 */
public interface INode {

  /**
   * 科目类型
   */
  public static final int TYPE_SUBJECT = 0x1;

  /**
   * Type returned by RegionNode, a set of subjects.
   */
  public static final int TYPE_SUBJECT_SET = 0x2;

  /**
   * 常量类型，如数字
   */
  public static final int TYPE_CONST = 0x3;

  /**
   * 运算符类型
   */
  public static final int TYPE_OPERATOR = 0x4;


  /**
   * 获取节点对应的语法类型
   */
  int getType();

  /**
   * 获取公式语法中的片段
   */
  Token getToken();

  /**
   * 将当前节点的语法树，解释称文本表达式
   * @param buf 输出的文本
   */
  void interpret(StringBuilder buf) throws InterpretException;

  /**
   * 获取下级节点
   */
  INode getChild(int index);

  /**
   * 添加下级节点
   * @param index 指定第几个下级节点
   */
  void setChild(int index, INode child);

  /**
   * Number of children: 2 for Operator and 0 for leaves; Operator's iterator relies on it to walk
   * the tree.
   */
  int childSize();

  /**
   * 上级节点
   */
  INode getParent();

  /**
   * 设置上级节点
   */
  void setParent(INode parent);
}
