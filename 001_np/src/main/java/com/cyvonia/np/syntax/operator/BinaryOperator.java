package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 二元运算符
 * 
 */
public abstract class BinaryOperator extends OperatorNode implements IASTNode, IOperator {

	private static final long serialVersionUID = 7878893967161160935L;
	// 运算数
    protected IASTNode leftOperand;
    protected IASTNode rightOperand;

    public BinaryOperator(final Token t, final IASTNode left, final IASTNode right) {
        super(t);
        this.setChild(0, left);
        this.setChild(1, right);
    }

    /**
     * Both operands stay null until setChild fills them; validate reports them if still missing.
     */
    public BinaryOperator(final Token t) {
        super(t);
    }

    @Override
    public abstract String sign();

    @Override
    public abstract int level();

    /**
     * 前面是否有操作数
     * 
     * @return
     */
    @Override
    public boolean hasPrevOperand() {
        return true;
    }

    /**
     * 后面是否有操作数
     * 
     * @return
     */
    @Override
    public boolean hasSuccOperand() {
        return true;
    }

    /**
     * 返回表达式的值类型
     *
     * @param context 上下文信息。(输入)
     * @return 值类型
     * @throws SyntaxException
     */
    @Override
    public final int getType(final IContext context) throws SyntaxException {
        // Operand types are read fresh on each call. Subclasses decide the result type by
        // overriding the three-argument overload.
        final int leftType = this.leftOperand.getType(context);
        final int rightType = this.rightOperand.getType(context);
        return this.getType(context, leftType, rightType);
    }

    /**
     * 根据左右操作数的类型决定结果类型
     * 
     * @param context
     * @param leftType 左操作数类型
     * @param rightType 右操作数类型
     * @return
     * @throws SyntaxException
     */
    protected int getType(final IContext context, final int leftType, final int rightType) throws SyntaxException {
    	// Default rule: both operands must have the same type, and that type is the result.
    	if (leftType != rightType) {
    		throw new SyntaxException(this.token,"运算类型不匹配！");
    	}
        return leftType;
    }

    /**
     * 计算表达式
     *
     * @param context 上下文信息。(输入)
     * @return 计算结果
     * @throws SyntaxException
     */
    @Override
    public abstract Object evaluate(IContext context) throws SyntaxException;

    /**
     * 子节点个数
     * 
     * @return
     */
    @Override
    public int childrenSize() {
        return 2;
    }

    /**
     * 获取指定子节点。
     *
     * @param index 子节点下标。
     * @return IASTNode 子节点。
     */
    @Override
    public IASTNode getChild(final int index) {
        // Only indexes 0 and 1 exist; any other index throws.
        switch (index) {
            case 0:
                return this.leftOperand;
            case 1:
                return this.rightOperand;
            default:
                throw new IndexOutOfBoundsException(Integer.toString(index));
        }
    }

    /**
     * 设置子节点的值
     * 
     * @param index
     * @param operand
     */
    @Override
    public void setChild(final int index, final IASTNode operand) {
        switch (index) {
            case 0:
                this.leftOperand = operand;
                break;
            case 1:
                this.rightOperand = operand;
                break;
            default:
                throw new IndexOutOfBoundsException(Integer.toString(index));
        }
    }

    /**
     * 表达式是否为静态值，即：表达式中只由静态值计算组成，不依赖于外部输入值发生变化。
     *
     * @param context 上下文信息。(输入)
     * @return true：静态值；false：动态值。
     */
    @Override
    public boolean isStatic(final IContext context) {
        // The expression is static only when both sides are static.
        return this.leftOperand.isStatic(context) && this.rightOperand.isStatic(context);
    }

    /**
     * 此项支持指定的语言吗？
     *
     * @param lang 语言 (输入)
     * @return 支持性判断。
     */
    @Override
    public boolean support(final Language lang) {
        return this.leftOperand.support(lang) && this.rightOperand.support(lang);
    }

    /**
     * 解释表达式
     *
     * @param context 上下文信息。 (输入)
     * @param buffer 保存输出内容。 (输入)
     * @param lang 需要解释成的目标语言。 (输入)
     * @param info 其他特殊处理的信息。 (输入)
     * @throws InterpretException
     */
    @Override
    public void interpret(final IContext context, final StringBuilder buffer, final Language lang, final Object info)
        throws InterpretException {
    	if (lang == Language.JavaScript) {
    		// JavaScript output requires info to be a ScriptInfo; any other object fails this
    		// cast.
    		this.toJavaScript(context, buffer, (ScriptInfo) info);
    	} else {
	        if (this.needLeftBracket()) {
	            buffer.append('(');
	            this.leftOperand.interpret(context, buffer, lang, info);
	            buffer.append(')');
	        } else {
	            this.leftOperand.interpret(context, buffer, lang, info);
	        }
	        buffer.append(" ");
	        buffer.append(this.sign());
	        buffer.append(" ");
	        if (this.needRightBracket()) {
	            buffer.append('(');
	            this.rightOperand.interpret(context, buffer, lang, info);
	            buffer.append(')');
	        } else {
	            this.rightOperand.interpret(context, buffer, lang, info);
	        }
    	}
    }

    /**
     * 右操作数是否需要括号
     * 
     * @return 是否需要
     */
    protected boolean needRightBracket() {
        // A right operand of equal level is bracketed but a left one is not, which keeps
        // left-to-right grouping. For example, a / (b / c) keeps its brackets, while (a / b) / c
        // prints as a / b / c. An IF operand is always bracketed, as its ELSE branch would
        // otherwise take in the rest of the text when read back.
        return ((this.rightOperand instanceof IOperator) && (((IOperator) this.rightOperand).level() >= this.level()))
            || this.rightOperand instanceof IfThenElse;
    }

    /**
     * 左操作数是否需要括号
     * 
     * @return 是否需要
     */
    protected boolean needLeftBracket() {
        // A higher level binds looser. For example, an And (8) as the left operand of a Divide (4)
        // gets brackets because 8 > 4. An IF operand is always bracketed, see needRightBracket.
        return ((this.leftOperand instanceof IOperator) && (((IOperator) this.leftOperand).level() > this.level()))
            || this.leftOperand instanceof IfThenElse;
    }

    /**
     * 校验表达式逻辑关系
     *
     * @param context 上下文信息。(输入)
     * @throws SyntaxException
     */
    @Override
    public int validate(final IContext context) throws SyntaxException {
        // The left side is checked and validated before the right side is checked. So a missing
        // right operand is reported only after the left one validates.
        if (this.leftOperand == null) {
            throw new SyntaxException(this.token, "运算符缺少左运算数！");
        }
        final int leftType = this.leftOperand.validate(context);
        if (this.rightOperand == null) {
            throw new SyntaxException(this.token, "运算符缺少右运算数！");
        }
        final int rightType = this.rightOperand.validate(context);
        return this.getType(context, leftType, rightType);
    }

    /**
     * 转换为string表达式
     * 
     * @param buffer
     */
    @Override
    public void toString(final StringBuilder buffer) {
        // Prefix form "(sign,left,right)". A missing operand leaves its slot empty, for example
        // "(/,a,)".
        buffer.append('(').append(this.sign()).append(',');
        if (this.leftOperand != null) {
            this.leftOperand.toString(buffer);
        }
        buffer.append(',');
        if (this.rightOperand != null) {
            this.rightOperand.toString(buffer);
        }
        buffer.append(')');
    }

    /**
     * 翻译为公式
     * 
     * @param context
     * @param buffer
     * @param info
     * @throws InterpretException
     */
    @Override
    protected void toFormula(final IContext context, final StringBuilder buffer, final Object info)
        throws InterpretException {
        // Unlike interpret, formula output adds no brackets, whatever the operand levels.
        this.leftOperand.interpret(context, buffer, Language.FORMULA, info);
        buffer.append(' ');
        buffer.append(this.sign());
        buffer.append(' ');
        this.rightOperand.interpret(context, buffer, Language.FORMULA, info);
    }

    /**
     * 翻译为jqmdx
     * 
     * @param context
     * @param buffer
     * @param info
     * @throws InterpretException
     */
    @Override
    protected void toMDX(final IContext context, final StringBuilder buffer, final Object info)
        throws InterpretException {
        // MDX output likewise writes operands without brackets.
        this.leftOperand.interpret(context, buffer, Language.JQMDX, info);
        buffer.append(' ');
        buffer.append(this.sign());
        buffer.append(' ');
        this.rightOperand.interpret(context, buffer, Language.JQMDX, info);
    }

    /**
     * 翻译为JavaScript
     * 
     * @param context
     * @param buffer
     * @param info
     * @throws InterpretException
     */
    @Override
    protected void toJavaScript(final IContext context, final StringBuilder buffer, final ScriptInfo info)
        throws InterpretException {
        // The operator variable is declared first. Each child then writes its own statements and
        // exposes its variable through getCurrentName, so these calls must stay in this order.
        String opParam = info.getNodeName(this.getClass());
        buffer.append("var ").append(opParam).append(" = new ").append(this.getClass().getSimpleName()).append("();");
        String leftParam = null;
        String rightParam = null;
        if (this.leftOperand != null) {
            this.leftOperand.interpret(context, buffer, Language.JavaScript, info);
            leftParam = info.getCurrentName();
        }
        if (this.rightOperand != null) {
            this.rightOperand.interpret(context, buffer, Language.JavaScript, info);
            rightParam = info.getCurrentName();
        }
        String curParam = info.getNodeName(this.getClass());
        buffer.append("var ").append(curParam).append(" = new OperatorNode(").append(opParam).append(",")
            .append(leftParam).append(",").append(rightParam).append(");");
    }
}
