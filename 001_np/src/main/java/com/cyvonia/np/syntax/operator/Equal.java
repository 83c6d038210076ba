/*
 * Implements the "=" node, which acts as an equality test or as an assignment. As a comparison,
 * getType checks operand type codes while parsing and evaluate compares runtime values, treating
 * arrays, nulls and undetermined types (code 0) as special cases. As a statement, execute writes
 * the right operand's value into an assignable left operand. For SQL output, toSQL turns a static
 * null or array operand into an IS NULL or IN condition. For JavaScript in calc mode, an
 * assignable left side yields an Assign operator node, and every other case goes to
 * BinaryOperator's rendering.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.IAssignable;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.cell.IRegionNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;

public final class Equal extends BinaryOperator implements IASTNode, IOperator {

   private static final long serialVersionUID = 1899260638086455631L;

   public Equal(final Token token, final IASTNode leftOperand, final IASTNode rightOperand) {
      super(token, leftOperand, rightOperand);
   }

   /**
    * 构造函数
    *
    * @param token
    */
   public Equal(final Token token) {
      super(token);
   }

   /**
    * 构造函数
    *
    */
   public Equal() {
      super(null);
   }

   @Override
   public String sign() {
      return "=";
   }

   @Override
   public int level() {
      // Precedence reported through IOperator to the parser; IfThenElse in this package reports 1.
      return 6;
   }

   @Override
   protected int getType(IContext context, int leftType, int rightType) throws SyntaxException {
      switch (leftType) {
         case 0:
         {
            switch (rightType) {
               case 0 :
               case 1 :
               case 2 :
               case 3 :
               case 6 :
               case 10 :
               {
                  return 1;
               }
               case 11:
                  return 11;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 1:
         {
            switch (rightType) {
               case 0 :
               case 1 :
               case 3 :
               case 10 :
                  return 1;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 2:
         {
            switch (rightType) {
               case 0 :
               case 2 :
                  return 1;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 3:
         {
            switch (rightType) {
               case 0 :
               case 1 :
               case 3 :
               case 10 :
                  return 1;
               case 11:
                  return 11;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 6:
         {
            switch (rightType) {
               case 0 :
               case 6 :
                  return 1;
               case 11:
                  return 11;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 10:
         {
            switch (rightType) {
               case 0 :
               case 1 :
               case 3 :
               case 10 :
                  return 1;
               case 11:
                  return 11;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 11:
            // Left code 11 accepts any right type without checking it.
            return 11;
         case 33:
         {
            // Code 33 matches only itself, so unlike the other rows a right operand of code 0 is
            // rejected here.
            switch (rightType) {
               case 33 :
                  return 1;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         default:
            throw new SyntaxException(this.token, "左操作数类型错误！");
      }
   }

   /**
    * Region nodes are read through evaluateRaw rather than evaluate, so the comparison sees their
    * raw value; all other nodes use evaluate.
    */
   private Object evalParam(IContext context, IASTNode param) throws SyntaxException
   {
   	if(param instanceof IRegionNode)
   		return ((IRegionNode)param).evaluateRaw(context);
   	return param.evaluate(context);
   }

   /*
    * 求值（求节点值）。
    *
    * @param context 上下文信息。
    *
    * @return 节点值。
    */
   @Override
   public Object evaluate(IContext context) throws SyntaxException {
      // Both operands are evaluated before any null or type handling, so each side's evaluation
      // always runs once.
      final Object left = this.evalParam(context, this.leftOperand);
      final Object right = this.evalParam(context, this.rightOperand);
      //如果存在数组，则为数组相等判断
      if(left instanceof ArrayData) return ((ArrayData)left).equalTo(right);
      // The left array is tested first, so when both sides are arrays the left one's equalTo
      // decides the result.
      if(right instanceof ArrayData) return ((ArrayData)right).equalTo(left);

      // Declared types may be 0 here; they are resolved from the runtime values further down.
      int leftType = this.leftOperand.getType(context);
      int rightType = this.rightOperand.getType(context);
      // A null of code 6 on the left equals only a null or an empty string. For example, left null
      // with right "" gives true, and left null with right "a" gives false.
      if (leftType == 6 && left == null) {
          if (right == null) {
              return true;
          }
          if(right instanceof String && ((String)right).length() == 0){
              return true;
          }
          return false;
      }
      // A null of code 6 on the right equals only an empty-string left. A null left is caught here
      // only when the left's type is also 6, so a null left of another type returns false.
      if (rightType == 6 && right == null) {
          if (left instanceof String && ((String)left).length() == 0){
              return true;
          }
          return false;
      }
      // Code 0 is resolved with DataType.typeOf on the value; if the value still gives no type,
      // evaluation fails.
      if (leftType == 0) {
         leftType = DataType.typeOf(left);
         if (leftType == 0) {
            throw new SyntaxException(this.token, "无法确定的数据类型！");
         }
      }
      if (rightType == 0) {
         rightType = DataType.typeOf(right);
         if (rightType == 0) {
            throw new SyntaxException(this.token, "无法确定的数据类型！");
         }
      }

      // Code 11 is accepted by getType but has no case in this switch, so an operand resolved to
      // 11 ends in a SyntaxException.
      switch (leftType) {
         case 1:
         {
            switch (rightType) {
               case 1 :
                  return (((Boolean) left).booleanValue() == ((Boolean) right)
                     .booleanValue());
               case 3 :
               case 10 :
                  // A boolean compared with a numeric operand uses the numeric operand's judge()
                  // result, not its value.
                  return this.rightOperand.judge(context) == ((Boolean) left).booleanValue();
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 2:
         {
            switch (rightType) {
               case 2 :
                  return DataType.compare(2, left, right) == 0;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 3:
         {
            switch (rightType) {
               case 1 :
                  return this.leftOperand.judge(context) == ((Boolean) right).booleanValue();
               case 3:
                  return DataType.compare((Number)left, (Number)right, this.getNumScale()) == 0;
               case 10:
                  return DataType.compare((Number)left, (BigDecimal) right, this.getNumScale()) == 0;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 6:
         {
            switch (rightType) {
               case 6 :
                  // compareTo returns 0 only for identical character sequences, so this is a
                  // case-sensitive exact match.
                  return (((String) left).compareTo((String) right) == 0);
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");

            }
         }
         case 10:
         {
            switch (rightType) {
               case 3:
                  return DataType.compare((BigDecimal) left, (Number)right, this.getNumScale()) == 0;
               case 10:
                  return DataType.compare((BigDecimal) left, (BigDecimal) right, this.getNumScale()) == 0;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");
            }
         }
         case 33:
         {
            switch (rightType) {
               case 33 :
                  return DataType.compare(33, left, right) == 0;
               default:
                  throw new SyntaxException(this.token, "操作数类型不匹配！");

            }
         }
         default:
             throw new SyntaxException(this.token, "左操作数类型错误！");
      }
   }

   @Override
   public int execute(IContext context) throws SyntaxException {
      if (!(this.leftOperand instanceof IAssignable)) {
         throw new SyntaxException(this.token, "赋值操作失败：左值不支持写入！");
      }
      final int leftType = this.leftOperand.getType(context);
      final int rightType = this.rightOperand.getType(context);
      if (!DataType.isCompatible(leftType, rightType)) {
         throw new SyntaxException(this.token, "赋值操作失败：运算数类型不匹配！");
      }
      final Object value = this.rightOperand.evaluate(context);
      return ((IAssignable) this.leftOperand).setValue(context, value);
   }

   @Override
   public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
      // Only SQL goes through toSQL here, so the null and array rewrites apply to SQL alone.
      if (lang == Language.SQL) {
         this.toSQL(context, buffer, (ISQLInfo) info);
      } else {
         super.interpret(context, buffer, lang, info);
      }
   }

   @Override
   protected void toSQL(final IContext context, final StringBuilder buffer, final ISQLInfo info) throws InterpretException {
   	IASTNode operand = null;
   	Object nullValue = null;
   	ArrayData arrValue = null;
   	// Only one side is inspected. If the left is static, the right is not examined even when the
   	// left's value is neither null nor an array, so "5 = NULL" with a static left keeps the plain
   	// rendering.
   	try {
			if(this.leftOperand.isStatic(context)){
				Object value = this.leftOperand.evaluate(context);
				if(DataType.isNull(value)){
					operand = this.rightOperand;
					nullValue = value;
				}else if(value instanceof ArrayData){
					operand = this.rightOperand;
					arrValue = (ArrayData)value;
				}
			}else if(this.rightOperand.isStatic(context)){
				Object value = this.rightOperand.evaluate(context);
				if(DataType.isNull(value)){
					operand = this.leftOperand;
					nullValue = value;
				}else if(value instanceof ArrayData){
					operand = this.leftOperand;
					arrValue = (ArrayData)value;
				}
			}
		} catch (SyntaxException e) {
			throw new InterpretException(e);
		}
   	if(operand == null) {
   		// No rewrite applies, so the comparison falls back to BinaryOperator's SQL rendering.
   		super.interpret(context, buffer, Language.SQL, info);
   	}else if(arrValue != null){
   		// A constant array on either side turns the test into an IN list over the other operand.
   		In.toInSQL(context, buffer, info, operand, arrValue);
   	}else{
   		Equal.toNullSQL(context, buffer, info, operand, nullValue);
   	}
   }

	/**
	 * 将"="表达式优化成包含"IS NULL"关键字的SQL语句。
	 * @param context
	 * @param operand
	 * @param nullVal
	 * @throws InterpretException
	 */
	public static void toNullSQL(final IContext context, final StringBuilder buffer, final ISQLInfo info, final IASTNode operand, final Object nullVal) throws InterpretException{
		// An empty-string constant forces code 6; otherwise the operand's static type decides.
		// When that type is 6 or 0 and the database descriptor supports empty strings, both '' and
		// NULL must match. For example, name = '' gives "(name='' OR name IS NULL)" on such a
		// database and "name IS NULL" elsewhere.
		int dataType;
		if("".equals(nullVal)){
			dataType = 6;
		}else{
			try {
				dataType = operand.getType(context);
			} catch (SyntaxException e) {
				throw new InterpretException(e);
			}
		}
		if((dataType == 6 || dataType == 0) && info.getDatabase().getDescriptor().supportEmptyString()){
			buffer.append('(');
			// The operand is rendered twice, once for each alternative.
			Equal.printOperand(context, buffer, info, operand);
			buffer.append("='' OR ");
			Equal.printOperand(context, buffer, info, operand);
			buffer.append(" IS NULL)");
		}else{
			Equal.printOperand(context, buffer, info, operand);
			buffer.append(" IS NULL");
		}
	}

	@Override
	protected void toJavaScript(IContext context, StringBuilder buffer, ScriptInfo info) throws InterpretException{
		// Assignment form is used only in calc mode, outside an if-node, with an assignable left.
		// setCalc(false) is called before the children are interpreted, so they render in non-calc
		// mode.
		if(info.isCalc() && !info.isIfNode() && this.leftOperand instanceof IAssignable) {
			info.setCalc(false);
			// The Assign variable is named and declared before the operands are emitted.
			// getCurrentName after each child then returns the variable that child produced.
			String opName = info.getNodeName(this.getClass());
			buffer.append("var ").append(opName).append(" = new Assign();");
			String leftParam = null;
			String rightParam = null;
			// A missing operand leaves its parameter null, which StringBuilder appends as the text
			// "null".
			if(this.leftOperand != null){
				this.leftOperand.interpret(context, buffer, Language.JavaScript, info);
				leftParam = info.getCurrentName();
			}
			if(this.rightOperand != null){
				this.rightOperand.interpret(context, buffer, Language.JavaScript, info);
				rightParam = info.getCurrentName();
			}

			String nodeName = info.getNodeName(this.getClass());
			buffer.append("var ").append(nodeName).append(" = new OperatorNode(").append(opName).append(",").append(leftParam).append(",").append(rightParam).append(");");
		}else{
			super.toJavaScript(context, buffer, info);
		}
	}

	/**
	 * Operator operands are wrapped in parentheses so their own operators cannot bind with the
	 * surrounding "=" or IS NULL. For example, a+b becomes "(a+b) IS NULL".
	 */
	static void printOperand(final IContext context, final StringBuilder buffer, final ISQLInfo info, final IASTNode operand) throws InterpretException{
		if(operand instanceof IOperator){
			buffer.append('(');
			operand.interpret(context, buffer, Language.SQL, info);
			buffer.append(')');
		}else{
			operand.interpret(context, buffer, Language.SQL, info);
		}
	}
}
