/*
 * Turns the callbacks of an ANTLR grammar into a formula syntax tree, using operator precedence
 * with two stacks. A subclass overrides evaluate to drive the grammar and calls the push methods
 * as it meets subjects, ranges, constants, operators and brackets. Pending operators are folded
 * with the top two operands into tree nodes. A rejected subject code is recorded in errors and
 * stops the grammar with RecognitionException. getTree runs the grammar, folds what is left and
 * returns the single root.
 */
package com.cyvonia.np.financialformula.parse;

import com.cyvonia.np.financialformula.ErrorInfo;
import com.cyvonia.np.financialformula.INodeProvider;
import com.cyvonia.np.financialformula.InterpretException;
import com.cyvonia.np.financialformula.ParseException;
import com.cyvonia.np.financialformula.Token;
import com.cyvonia.np.util.StringHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.antlr.runtime.Parser;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.TokenStream;

public class BaseParser extends Parser{
  /**
   * Sources of subject validity and titles; when null or empty, every code is accepted and printed
   * as itself.
   */
  private List<INodeProvider> providers;

  /**
   * Errors found while parsing, each tied to its token; getTree copies them into the
   * ParseException it throws. Nothing here clears this list or the stacks.
   */
  private List<ErrorInfo> errors = new ArrayList<>();

  private Stack<INode> operand = new Stack<>();

  private Stack<INode> operator = new Stack<>();

	public BaseParser(TokenStream input) {
		this(input, new RecognizerSharedState());
	}

	public BaseParser(TokenStream input, RecognizerSharedState state) {
		super(input, state);
	}

	/**
	 * 解析公式并获取语法树
	 */
	public INode getTree() throws ParseException {
	  // Any failure inside the grammar becomes a ParseException with a copy of the recorded
	  // errors, including the RecognitionException raised after an error is recorded.
	  try {
	    evaluate();
    } catch (Exception e) {
      ParseException ex = new ParseException(e);
      ex.setDetails(new ArrayList<>(errors));
      throw ex;
    }

	  if(!errors.isEmpty()) {
      ParseException ex = new ParseException("语法解析失败。");
      ex.setDetails(new ArrayList<>(errors));
      throw ex;
	  }
	  // Folds the operators still pending at end of input. For a-b+c the + has already folded a-b,
	  // so this joins (a-b) and c into the one root.
	  processOperatorStack();

	  // 正常的状态是，操作符栈中，应该不存在任何运算操作符
	  if(operator.size() ==0 && operand.size() == 1) {
	    return operand.pop();
	  }
	  throw new ParseException("语法解析失败");
  }

  public void setProviders(List<INodeProvider> providers) {
    this.providers = providers;
  }

  protected Object evaluate() throws RecognitionException{
	  return null;
  }

  protected void pushSubjectNode(String text, int line, int pos) throws RecognitionException{
    Token token = new Token(line, pos, text);
    operand.add(findNode(token, text));
  }

  protected void pushSubjectRegionNode(String text, int line, int pos) throws RecognitionException {
    Token token = new Token(line, pos, text);
    operand.add(findRegion(token, text));
  }

  protected void pushLeftBracket() {
    pushOperator(BracketOperator.LEFT_BRACKET);
  }

  protected void pushRightBracket() {
    pushOperator(BracketOperator.RIGHT_BRACKET);
  }

  protected void pushOperatorNode(String text, int line, int pos) {
    Token token = new Token(line, pos, text);
    pushOperator(new Operator(token));
  }

  protected void pushDataNode(String text, int line, int pos) {
    Token token = new Token(line, pos, text);
    operand.add(new DataNode(token));
  }

  /**
   * A left bracket is always pushed. Otherwise pending operators whose level is at most the new
   * one are folded first, so equal levels group to the left. For a+b*c the * sees + (2 > 1) and
   * waits, so b*c folds before +.
   */
  private void pushOperator(IOperator oper) {
    if(operator.isEmpty() || oper == BracketOperator.LEFT_BRACKET) {
      operator.add(oper);
    }else {
      IOperator top = (IOperator)operator.peek();
      // 栈顶不是左括号，且栈顶运算符优先级不低于当前操作符（level越小优先级越高），需要先将栈顶运算符计算完成，再压入当前运算符
      if(top != BracketOperator.LEFT_BRACKET && top.level() <= oper.level()) {
        // Folds only the operators that bind at least as tight, down to the nearest left bracket.
        while(!operator.isEmpty() && operator.peek() != BracketOperator.LEFT_BRACKET
            && ((IOperator)operator.peek()).level() <= oper.level()) {
          fold((IOperator)operator.pop());
        }
        operator.add(oper);
      // 右侧括号，需要将操作符栈中的操作符提升执行
      }else if(oper == BracketOperator.RIGHT_BRACKET) {
        // The right bracket folds back to its left bracket, discards it, and is not pushed itself.
        processOperatorStack();
      }else {
        operator.add(oper);
      }

    }
  }

  /**
   * 依次弹出运算符直到遇到左括号，并与操作数组装成语法树节点
   */
  private void processOperatorStack() {
    IOperator top = null;
    while(!operator.isEmpty()) {
      top = (IOperator)operator.pop();
      if(top == BracketOperator.LEFT_BRACKET) {
        break;
      }
      fold(top);
    }
  }

  /**
   * Pops right first because it was pushed last; with fewer than two operands Stack.pop throws
   * EmptyStackException. The joined operator goes back on the stack as one operand.
   */
  private void fold(IOperator top) {
    INode right = operand.pop();
    INode left = operand.pop();
    right.setParent(top);
    left.setParent(top);
    top.setChild(0, left);
    top.setChild(1, right);
    operand.add(top);
  }

  private SubjectNode findNode(final Token token, final String text) throws RecognitionException {
    try {
      // A code that no provider accepts is recorded like a provider's own ParseException.
      if(!validate(text)) {
        throw new ParseException("科目" + text + "不存在");
      }
    } catch (ParseException e1) {
      errors.add(new ErrorInfo(token, e1.getMessage()));
      throw new RecognitionException();
    }

    return new SubjectNode(token, text) {
      @Override
      public void interpret(StringBuilder buf) throws InterpretException {
        try {
          buf.append(find(text));
        } catch (ParseException e) {
          buf.append(text);
        }
      }

      @Override
      public String evaluate() {
        return text;
      }
    };
  }

  private RegionNode findRegion(final Token token, final String text) throws RecognitionException {
    final String[] codes = StringHelper.regionStringToArray(text);

    if(codes == null) {
      this.errors.add(new ErrorInfo(token, "区域语法表示错误"));
      throw new RecognitionException();
    }

    try {
      // Only a provider's ParseException is recorded here; a code that validate rejects stays in
      // the range and is dropped later by evaluate.
      for(String code : codes) {
        validate(code);
      }
    } catch (ParseException e) {
      this.errors.add(new ErrorInfo(token, e.getMessage()));
      throw new RecognitionException();
    }

    return new RegionNode(token) {
      @Override
      public void interpret(StringBuilder buf) throws InterpretException {
        try {
          // The first and the last code are printed, joined by a colon.
          String firstTitle = find(codes[0]);
          String lastTitle = find(codes[codes.length - 1]);
          buf.append(firstTitle).append(":").append(lastTitle);
        } catch (ParseException e) {
          throw new InterpretException(e);
        }
      }

      @Override
      public Set<String> evaluate() {
        // Keeps the codes that some provider accepts, without duplicates or order; on a provider
        // ParseException the codes gathered so far are returned.
        Set<String> result = new HashSet<>();
        try {
          for(String code : codes) {
            if(validate(code)) {
              result.add(code);
            }
          }
        } catch (ParseException e) {
          e.printStackTrace();
        }
        return result;
      }
    };
  }

  /**
   * With providers [P1 accepting the code but giving no title, P2 accepting it with title T], P1
   * is skipped and T is returned; if no provider qualifies, the code itself is returned.
   */
  private String find(String code) throws ParseException {
    if(providers == null || providers.isEmpty()) {
      return code;
    }

    for(INodeProvider provider : providers) {
      // 可能provider无法存储指标对应的名称，但是它认为指标存在
      // 所以这里，在provider存在指标名称时，使用名称，否则使用编号。
      String title = provider.getTitle(code);
      if(provider.validate(code) && title != null) {
        return title;
      }
    }
    return code;
  }

  /**
   * True with no providers or when any provider accepts the code; a provider's ParseException
   * propagates to the caller.
   */
  private boolean validate(String code) throws ParseException {
    if(providers == null || providers.isEmpty()) {
      return true;
    }

    for(INodeProvider provider : providers) {
      if(provider.validate(code)) {
        return true;
      }
    }
    return false;
  }
}
