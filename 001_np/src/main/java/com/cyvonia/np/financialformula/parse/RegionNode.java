/*
 * Leaf for a range of subjects; BaseParser supplies interpret and evaluate, which check codes
 * through its providers.
 */
package com.cyvonia.np.financialformula.parse;

import com.cyvonia.np.financialformula.Token;

import java.util.Set;

/**
 * 科目区域节点
 */
public abstract class RegionNode implements INode {

  protected INode parent;

  protected Token token;

  public RegionNode(Token token) {
    super();
    this.token = token;
  }

  @Override
  public Token getToken() {
    return this.token;
  }

  @Override
  public int getType() {
    return TYPE_SUBJECT_SET;
  }

  @Override
  public int childSize() {
    return 0;
  }

  @Override
  public INode getChild(int index) {
    // Leaves have no children; childSize 0 keeps Itr from calling this.
    throw new RuntimeException("科目节点没有下级节点");
  }

  @Override
  public void setChild(int index, INode child) {
    throw new RuntimeException("科目节点没有下级节点");
  }

  @Override
  public INode getParent() {
    return this.parent;
  }

  @Override
  public void setParent(INode parent) {
    this.parent = parent;
  }

  /**
   * 返回当前节点对应的科目集合
   */
  public abstract Set<String> evaluate();

  @Override
  public String toString() {
    // Prints the range as written in the formula, not the titles that interpret uses.
    return this.token.getText();
  }
}
