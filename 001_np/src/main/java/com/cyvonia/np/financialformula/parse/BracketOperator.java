/*
 * Marks parentheses on BaseParser's operator stack; they have no children and never enter the
 * tree, because BaseParser discards them while folding.
 */
package com.cyvonia.np.financialformula.parse;

import com.cyvonia.np.financialformula.InterpretException;
import com.cyvonia.np.financialformula.Token;

/**
 * 括号操作符
 */
public class BracketOperator implements IOperator {

  private INode parent;

  private Token token;

  /**
   * BaseParser recognises brackets by identity with these two instances, so another
   * BracketOperator built through the public constructor would not act as a bracket.
   */
  public static final BracketOperator LEFT_BRACKET = new BracketOperator(new Token(-1, -1, "("));
  public static final BracketOperator RIGHT_BRACKET = new BracketOperator(new Token(-1, -1, ")"));

  public BracketOperator(Token token) {
    super();
    this.token = token;
  }

  @Override
  public int level() {
    // pushOperator checks for the left bracket by identity before it uses levels.
    return 0;
  }

  @Override
  public String sign() {
    return this.token.getText();
  }

  @Override
  public int childSize() {
    return 0;
  }

  @Override
  public INode getChild(int index) {
    return null;
  }

  @Override
  public Token getToken() {
    return token;
  }

  @Override
  public int getType() {
    return TYPE_OPERATOR;
  }

  /**
   * Prints nothing, because Operator writes its own brackets from the levels.
   */
  @Override
  public void interpret(StringBuilder buf) throws InterpretException {
  }

  @Override
  public void setChild(int index, INode child) {

  }

  @Override
  public INode getParent() {
    return this.parent;
  }

  @Override
  public void setParent(INode parent) {
    this.parent = parent;
  }

  @Override
  public String toString() {
    return this.token.getText();
  }

  @Override
  public double getFactor() {
    return 1;
  }
}
