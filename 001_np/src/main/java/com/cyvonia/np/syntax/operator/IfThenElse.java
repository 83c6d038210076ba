/*
 * Implements the IF cond THEN a ELSE b node, where operand0 is the condition, operand1 the THEN
 * branch and operand2 the ELSE branch; either branch may be absent. The result type comes from the
 * branches, which must be compatible. evaluate, judge and execute judge the condition and run only
 * the chosen branch, and optimize replaces the node with that branch when the condition is static.
 * Output is IF(...) for Excel and IF/THEN/ELSE text for FORMULA, EXPLAIN and MDX. For SQL it is
 * either a CASE expression or, for a boolean IF in a condition, an equivalent tree of And, Or and
 * Not nodes.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.FunctionNode;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.function.logic.IfThen;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.Iterator;

public final class IfThenElse extends TernaryOperator implements IASTNode, IOperator {

   private static final long serialVersionUID = 4075133091913248613L;

   public IfThenElse(final Token token, final IASTNode condOperand, final IASTNode trueOperand, final IASTNode falseOperand) {
      super(token, condOperand, trueOperand, falseOperand);
   }

   /**
    * 构造函数
    *
    * @param token
    */
   public IfThenElse(final Token token) {
      super(token);
   }

   /**
    * 构造函数
    *
    */
   public IfThenElse() {
      super(null);
   }

   @Override
   public String sign() {
      return "IF-THEN-ELSE";
   }

   @Override
   public int level() {
      // Lowest precedence reported here; Equal reports 6.
      return 1;
   }

   @Override
   public boolean hasPrevOperand() {
      return true;
   }

   @Override
   public boolean hasSuccOperand() {
      return true;
   }

   @Override
   public int childrenSize() {
   	// A missing ELSE drops the count to 2, so index-based loops stop before getChild(2). A missing
   	// THEN still counts as a slot.
   	return (this.operand2 == null ? 2 : 3);
   }

   /*
    * 返回节点取值的数据类型。
    *
    * @param context 上下文信息 。
    *
    * @return 节点描述的函数的数据类型。
    *
    * @throws SyntaxException
    */
   @Override
   public int getType(IContext context) throws SyntaxException {
      // With one branch missing, the type of the other branch is used unchecked.
      if (this.operand1 == null) {
         return this.operand2.getType(context);
      }
      if (this.operand2 == null) {
         return this.operand1.getType(context);
      }
		int trueType = this.operand1.getType(context);
		int falseType = this.operand2.getType(context);
		return IfThenElse.getType(context, trueType, falseType);
   }

   public static int getType(IContext context, int trueType, int falseType) throws SyntaxException{
		// The branch types must be compatible. Code 0 on one side defers to the other, and
		// otherwise the THEN type wins. For example, (0, 6) gives 6 and (3, 0) gives 3.
		if (!DataType.isCompatible(trueType, falseType)) {
			throw new SyntaxException("IF表达式的分支结果数据类型不一致！");
		}
		if (trueType == 0) {
			return falseType;
		}
		if (falseType == 0) {
			return trueType;
		}
		return trueType;
   }

   /*
    * 静态类型检查（通常由语法分析器调用）。
    *
    * @param context 上下文信息 。
    *
    * @return 表达式的静态类型。
    *
    * @exception SyntaxException
    * 语法异常。
    */
   @Override
   public int validate(IContext context) throws SyntaxException {
      // The condition is required and validated, but its type does not enter the result; branch
      // handling then mirrors getType.
      if (this.operand0 == null) {
         throw new SyntaxException(this.token, OperatorError.ERR_CONDOPERAND_MISSED);
      }
      this.operand0.validate(context);
      if (this.operand1 == null) {
         return this.operand2.validate(context);
      }
      if (this.operand2 == null) {
         return this.operand1.validate(context);
      }
      final int trueType = this.operand1.validate(context);
      final int falseType = this.operand2.validate(context);
      return IfThenElse.getType(context, trueType, falseType);
   }

    /*
     * 求值（执行此操作节点）。
     *
     * @param context 上下文信息。
     *
     * @return 节点值。
     *
     * @exception SyntaxException
     */
   @Override
   public Object evaluate(IContext context) throws SyntaxException {
      if (this.operand0.judge(context)) {
         // A chosen branch that is missing yields null.
         return (this.operand1 == null ? null : this.operand1.evaluate(context));
      }
    	  return this.operand2 == null ? null : this.operand2.evaluate(context);
   }

   @Override
   public boolean judge(IContext context) throws SyntaxException {
   	if (this.operand0.judge(context)) {//当条件判断失败时，如果没有ELSE分支时，应该返回真值
         // A true condition with no THEN branch judges false.
         return this.operand1 == null ? false : this.operand1.judge(context);
      }
    	  return this.operand2 == null ? true : this.operand2.judge(context);
   }

   @Override
   public int execute(IContext context) throws SyntaxException {
      if (this.operand0.judge(context)) {
          // A chosen branch that is missing executes nothing and returns 0.
          return this.operand1 == null ? 0 : this.operand1.execute(context);
      }
      return this.operand2 == null ? 0 : this.operand2.execute(context);
   }

   /*
    * 检查节点是否静态的。要求条件节点是静态的，且按条件选中的分支为空或是静态的。
    *
    * @return 如果节点是静态的，返回<code>true</code>。
    */
   @Override
   public boolean isStatic(IContext context) {
      if (!this.operand0.isStatic(context)) {
         return false;
      }
      // The condition is judged now. A SyntaxException while judging makes the node count as
      // non-static rather than failing.
      try {
			if (this.operand0.judge(context)) {
			   return (this.operand1 == null ? true : this.operand1.isStatic(context));
			}
			return (this.operand2 == null ? true : this.operand2.isStatic(context));
		} catch (SyntaxException e) {
			return false;
		}
   }

   /*
    * 语法树简化操作。先优化子节点，简化等级不低于2且条件为静态时，直接返回选中的分支。
    *
    * @param context 上下文信息 。
    *
    * @param level 简化等级。
    *
    * @return 生成的新的语法树节点等价于当前语法树节点。
    *
    * @exception SyntaxException
    * 语法异常。
    */
   @Override
   public IASTNode optimize(IContext context, final int level) throws SyntaxException {
      //优化子节点
      final IASTNode newNode = super.optimize(context, level);
      //优化IF-THEN-ELSE表达式
      if (level >= 2) {
         // Folding happens only if the optimized node is still an IfThenElse.
         if (newNode instanceof IfThenElse) {
            final IASTNode ifNode = newNode.getChild(0);
            if (!ifNode.isStatic(context)) {
               return newNode;
            }
            IASTNode retNode;
            // The condition is judged as evaluate does: a null or false value selects ELSE, a
            // number other than 0 selects THEN.
            if (ifNode.judge(context)) {
               retNode = newNode.getChild(1);
            } else {
               retNode = newNode.getChild(2);
            }
            // A missing chosen branch becomes a typed null DataNode, so the folded node keeps this
            // node's type.
            return (retNode == null ? DataNode.nullOf(getType(context)) : retNode);
         }
         return newNode;
      }
      return newNode;
   }

   @Override
   public boolean support(Language lang) {
   	// Each non-null child must support the language; absent branches are ignored.
   	for(int i = 0; i < this.childrenSize(); i++){
   		IASTNode node = this.getChild(i);
   		if(node != null && !node.support(lang)) return false;
   	}
      return true;
   }

   @Override
   protected void toExcel(IContext context, StringBuilder buffer, Object info) throws InterpretException {
      // The output is IF(cond,then) or IF(cond,then,else).
      buffer.append("IF(");
      this.operand0.interpret(context, buffer, Language.EXCEL, info);
      buffer.append(',');
      this.operand1.interpret(context, buffer, Language.EXCEL, info);
      if (this.operand2 != null) {
         buffer.append(',');
         this.operand2.interpret(context, buffer, Language.EXCEL, info);
      }
      buffer.append(')');
   }

   @Override
   protected void toFormula(IContext context, StringBuilder buffer, Object info) throws InterpretException {
      buffer.append("IF ");
      this.operand0.interpret(context, buffer, Language.FORMULA, info);
      buffer.append(" THEN ");
      this.operand1.interpret(context, buffer, Language.FORMULA, info);
      if (this.operand2 != null) {
         buffer.append(" ELSE ");
         this.operand2.interpret(context, buffer, Language.FORMULA, info);
      }
   }

   @Override
   protected void toExplain(IContext context, StringBuilder buffer, Object info) throws InterpretException {
      buffer.append("IF ");
      this.operand0.interpret(context, buffer, Language.EXPLAIN, info);
      buffer.append(" THEN ");
      this.operand1.interpret(context, buffer, Language.EXPLAIN, info);
      if (this.operand2 != null) {
         buffer.append(" ELSE ");
         this.operand2.interpret(context, buffer, Language.EXPLAIN, info);
      }
   }

   @Override
   protected void toMDX(IContext context, StringBuilder buffer, Object info) throws InterpretException {
      buffer.append("IF ");
      this.operand0.interpret(context, buffer, Language.JQMDX, info);
      buffer.append(" THEN ");
      this.operand1.interpret(context, buffer, Language.JQMDX, info);
      if (this.operand2 != null) {
         buffer.append(" ELSE ");
         this.operand2.interpret(context, buffer, Language.JQMDX, info);
      }
   }

   @Override
	protected void toSQL(final IContext context, final StringBuilder buffer, final ISQLInfo info) throws InterpretException {
		try {
			// A code 1 IF in a condition context becomes a logical expression; anything else
			// becomes a CASE expression. checkIfThen runs first because that rewrite cannot handle
			// IfThen functions.
			if(this.getType(context) == 1 && info.isCondition()){
				this.checkIfThen();
				this.toJudgeSQL(context, buffer, info);
			}else{
				this.toEvalSQL(context, buffer, info);
			}
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
	}

	private void toEvalSQL(final IContext context, final StringBuilder buffer, final ISQLInfo info)
			throws InterpretException {
		// Nested ELSE IF chains become extra WHEN arms. For example, IF c THEN a ELSE IF d THEN b
		// ELSE e gives "CASE WHEN c THEN a WHEN d THEN b ELSE e END".
		buffer.append("CASE WHEN ");
		this.operand0.interpret(context, buffer, Language.SQL, info);
		if(this.operand0.childrenSize() == 0){
			//条件为叶子节点时，追加=1构成比较条件
			buffer.append("=1");
		}
		buffer.append(" THEN ");
		this.operand1.interpret(context, buffer, Language.SQL, info);
		if (this.operand2 != null) {
			generateElseSQL(context, buffer, info, this.operand2);
		}
		buffer.append(" END");
	}

	private void checkIfThen() throws InterpretException {
		// Each node from this.iterator() is checked; a FunctionNode defined by IfThen stops SQL
		// generation.
		for (Iterator<IASTNode> iterator = this.iterator(); iterator.hasNext();) {
			IASTNode child = iterator.next();
			if(child instanceof FunctionNode){
				IFunction func = ((FunctionNode)child).getDefine();
				if(func instanceof IfThen)
					throw new InterpretException("返回值为布尔类型的IfThen()函数在IF-THEN-ELSE表达式中出现或自身嵌套出现时无法优化为SQL语句。");
			}
		}
	}

	private void toJudgeSQL(final IContext context, final StringBuilder buffer, final ISQLInfo info)
			throws InterpretException {
		final IASTNode node = this.toLogicNode(context);
		node.interpret(context, buffer, Language.SQL, info);
	}

	/**
	 * An IF inside a condition becomes (cond AND then) OR (NOT cond AND else), and without ELSE
	 * (cond AND then) OR NOT cond. An ELSE that is itself an IF recurses, so IF c THEN a ELSE IF d
	 * THEN b gives (c AND a) OR (NOT c AND ((d AND b) OR NOT d)). The result is then optimized at
	 * level 2.
	 */
	private IASTNode toLogicNode(final IContext context) throws InterpretException {
		And thenTerm = null;
		if (this.operand1 != null) {
			// operand0 is reused by the THEN term and the negated ELSE term, so the condition
			// appears twice in the generated SQL.
			thenTerm = new And(null, this.operand0, this.operand1);
		}
		IASTNode elseTerm = null;
		if (this.operand2 != null) {
			elseTerm = new And(null, new Not(null, this.operand0),
					(this.operand2 instanceof IfThenElse ? ((IfThenElse) this.operand2).toLogicNode(context)
							: this.operand2));
		} else if (this.operand1 != null) {
			// Without ELSE a false condition judges true, as in judge().
			elseTerm = new Not(null, this.operand0);
		}
		IASTNode node;
		if (thenTerm != null && elseTerm != null) {
			node = new Or(null, thenTerm, elseTerm);
		} else {
			node = (thenTerm == null ? elseTerm : thenTerm);
			// Reached only when both branches are absent.
			if(node == null) throw new InterpretException("IF-THEN语法错误。");
		}
		try {
			return node.optimize(context, 2);
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
	}

	private void generateElseSQL(final IContext context, final StringBuilder buffer, final ISQLInfo info, final IASTNode elseNode)
         throws InterpretException {
     // An ELSE that is itself an IfThenElse adds a WHEN arm, and the recursion continues only when
     // that node has its own ELSE (3 children). Otherwise the CASE ends without an ELSE, which SQL
     // evaluates as NULL for unmatched rows.
     if (elseNode instanceof IfThenElse) {
        buffer.append(" WHEN ");
        final IASTNode condition = elseNode.getChild(0);
        condition.interpret(context, buffer, Language.SQL, info);
		if(condition.childrenSize() == 0){
			//条件为叶子节点时，追加=1构成比较条件
			buffer.append("=1");
		}
        buffer.append(" THEN ");
        elseNode.getChild(1).interpret(context, buffer, Language.SQL, info);
        if (elseNode.childrenSize() == 3) {
           generateElseSQL(context, buffer, info, elseNode.getChild(2));
        }
     } else {
        // Any other ELSE node becomes the CASE's final ELSE value.
        buffer.append(" ELSE ");
        elseNode.interpret(context, buffer, Language.SQL, info);
     }
  }

}
