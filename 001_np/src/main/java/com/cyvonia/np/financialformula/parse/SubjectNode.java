/*
 * Leaf for a single subject code. The code serves as both its value and its debug text, while
 * printing with a title is left to a subclass such as the one BaseParser builds.
 */
package com.cyvonia.np.financialformula.parse;

import com.cyvonia.np.financialformula.Token;

/**
 * 科目节点
 */
public abstract class SubjectNode implements INode {

  protected INode parent;

  protected Token token;

  /**
   * The code as written in the formula; when BaseParser builds the node, a provider has already
   * accepted it.
   */
  protected String code;

  public SubjectNode(Token token, String code) {
    super();
    this.token = token;
    this.code = code;
  }

  @Override
  public Token getToken() {
    return this.token;
  }

  @Override
  public int getType() {
    return TYPE_SUBJECT;
  }

  @Override
  public int childSize() {
    return 0;
  }

  @Override
  public INode getChild(int index) {
    throw new RuntimeException("科目节点没有下级节点");
  }

  @Override
  public void setChild(int index, INode child) {
    // Throws, since fold sets children only on operators.
    throw new RuntimeException("科目节点没有下级节点");
  }

  @Override
  public void setParent(INode parent) {
    this.parent = parent;
  }

  @Override
  public INode getParent() {
    return this.parent;
  }

  /**
   * 返回当前节点对应的科目
   */
  public String evaluate() {
    return this.code;
  }

  @Override
  public String toString() {
    return this.code;
  }
}
