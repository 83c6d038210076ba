/*
 * Leaf holding a constant exactly as written; it is printed unchanged and read as a number when
 * Operator needs a product's coefficient.
 */
package com.cyvonia.np.financialformula.parse;

import com.cyvonia.np.financialformula.InterpretException;
import com.cyvonia.np.financialformula.Token;

/**
 * 值节点
 */
public class DataNode implements INode {

  private INode parent;

  private Token token;

  private String value;

  public DataNode(Token token) {
    super();
    this.token = token;
    this.value = token.getText();
  }

  @Override
  public int childSize() {
    return 0;
  }

  @Override
  public Token getToken() {
    return this.token;
  }

  @Override
  public int getType() {
    return TYPE_CONST;
  }

  @Override
  public void interpret(StringBuilder buf) throws InterpretException {
    buf.append(this.value);
  }

  @Override
  public void setChild(int index, INode child) {
    // A constant is a leaf: fold sets children only on operators, and Itr never asks for children
    // here because childSize is 0.
    throw new RuntimeException("常量节点没有下级节点");
  }

  @Override
  public INode getChild(int index) {
    throw new RuntimeException("常量节点没有下级节点");
  }

  @Override
  public String toString() {
    return this.value;
  }

  @Override
  public INode getParent() {
    return this.parent;
  }

  public double getValue() {
    // Double.valueOf throws NumberFormatException when the text is not a number; "2.5" gives 2.5.
    return Double.valueOf(this.value);
  }
  @Override
  public void setParent(INode parent) {
    this.parent = parent;
  }

}
