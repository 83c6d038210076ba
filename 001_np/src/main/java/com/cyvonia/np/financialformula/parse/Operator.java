/*
 * Binary operator node of the formula tree. Its level sets precedence for BaseParser and decides
 * where brackets go when the tree is printed. interpret and toString rebuild the text with
 * brackets only where grouping needs them. getFactor derives a signed coefficient by walking up
 * through parents, and the iterator walks the subtree depth first.
 */
package com.cyvonia.np.financialformula.parse;

import com.cyvonia.np.financialformula.InterpretException;
import com.cyvonia.np.financialformula.Token;

import java.util.Iterator;
import java.util.Stack;

public class Operator implements IOperator {

  private INode parent;

  private Token token;

  private INode left;

  private INode right;

  public Operator(Token token) {
    super();
    this.token = token;
  }

  public Iterator<INode> iterator() {
    return new Itr(this);
  }
  @Override
  public int level() {
    // A lower level binds tighter: + and - are 2, * is 1, and any other sign is 0, the same as a
    // bracket.
    String sign = this.sign();
    if(sign.equals("+") || sign.equals("-")) {
      return 2;
    }else if(sign.equals("*")) {
      return 1;
    }

    return 0;
  }

  @Override
  public String sign() {
    return this.token.getText();
  }

  @Override
  public int childSize() {
    return 2;
  }
  @Override
  public INode getChild(int index) {
    if(index == 0) {
      return left;
    }else if(index == 1) {
      return right;
    }
    throw new RuntimeException("传入的索引号错误");
  }

  @Override
  public Token getToken() {
    return token;
  }

  @Override
  public int getType() {
    return TYPE_OPERATOR;
  }

  @Override
  public void interpret(StringBuilder buf) throws InterpretException {
    //判断左右两侧是否需要加上括弧
    boolean needLeft = needLeftBracket();
    boolean needRight = needRightBracket();
    if(needLeft) {
      buf.append("(");
    }
    this.left.interpret(buf);
    if(needLeft) {
      buf.append(")");
    }

    buf.append(sign());

    if(needRight) {
      buf.append("(");
    }
    this.right.interpret(buf);
    if(needRight) {
      buf.append(")");
    }
  }

  @Override
  public void setChild(int index, INode child) {
    if(index == 0) {
      left = child;
    }else if(index == 1) {
      right = child;
    }
  }

  /**
   * Pre-order walk: children are pushed right to left so the left child is popped first; for
   * (a*b)+c it yields +, *, a, b, c.
   */
  private static final class Itr implements Iterator<INode> {

    private Stack<INode> stack = new Stack<>();

    public Itr(INode root) {
      stack.push(root);
    }

    @Override
    public boolean hasNext() {
      return !stack.isEmpty();
    }

    @Override
    public INode next() {
      INode current = stack.pop();
      for(int i = current.childSize() - 1; i >= 0; i--) {
        stack.push(current.getChild(i));
      }
      return current;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * The left child needs brackets only when it binds looser: (a+b)*c keeps them, a*b+c does not.
   */
  protected boolean needLeftBracket() {
    return (this.left instanceof IOperator) && ((IOperator)this.left).level() > this.level();
  }

  /**
   * The right child also gets brackets at equal level, so a-(b-c) keeps its grouping; a+(b+c) is
   * printed with brackets too.
   */
  protected boolean needRightBracket() {
    return (this.right instanceof IOperator) && ((IOperator)this.right).level() >= this.level();
  }

  @Override
  public String toString() {
    StringBuilder buf = new StringBuilder();
    boolean needLeft = needLeftBracket();
    boolean needRight = needRightBracket();
    if(needLeft) {
      buf.append("(");
    }
    buf.append(this.left == null ? "null" : this.left);
    if(needLeft) {
      buf.append(")");
    }

    buf.append(sign());

    if(needRight) {
      buf.append("(");
    }
    buf.append(this.right == null ? "null" : this.right);
    if(needRight) {
      buf.append(")");
    }
    return buf.toString();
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
  public double getFactor() {
    // Multiplies signs along the path to the root: the parent's factor, negated when this node is
    // the right child of -, times this node's own constant. For a-2*b the * node gets 1 from the
    // root, becomes -1 as the right child, then -2.
    double factor = 1;
    if(this.parent != null) {
      IOperator operParent = (IOperator)this.parent;
      factor = operParent.getFactor();
      // 如果当前节点是第二个（右侧）节点，且它的父节点是-号，则当前公式应该使用负数
      if(this.parent.getChild(1) == this && operParent.sign().equals("-")) {
        factor = -1 * factor;
      }
    }

    return factor * this.getSelfFactor();
  }

  private double getSelfFactor() {
    // Only a product scales by its constant; a constant under + or - is a term of its own.
    if(!this.sign().equals("*")) {
      return 1;
    }
    // The left constant is checked first, so 2*3 gives 2; a product of two subtrees gives 1.
    double factor = 1;
    if(this.left.getType() == INode.TYPE_CONST) {
      factor = ((DataNode)this.left).getValue();
    }else if(this.right.getType() == INode.TYPE_CONST) {
      factor = ((DataNode)this.right).getValue();
    }else {
      factor = 1;
    }
    return factor;
  }
}
