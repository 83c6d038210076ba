/*
 * Abstract base for AST nodes that supplies the shared tree behaviour: pre-order iteration,
 * truth-value judging, constant folding in optimize, cloning, offsetting, adjusting, visiting and
 * translation into target languages. Subclasses supply type, evaluation, isStatic and string form,
 * and those with children override childrenSize, getChild and setChild, which clone, optimize,
 * offset and createNode rely on. The numeric scale is computed lazily from the children and cached
 * in a field.
 */
package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.SyntaxRuntimeException;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.format.IDataFormator;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.Iterator;
import java.util.Stack;

/**
 * 所有节点的基类
 */
public abstract class ASTNode implements IASTNode, Iterable<IASTNode>, Cloneable{
	
	private static final long serialVersionUID = -918706723050682549L;

	/** 本节点的依据的源 */
	protected Token token;

	/**
	 * -1000 marks a scale not yet computed; getNumScale fills it in on first use.
	 */
	protected int scale = -1000;

	public ASTNode(Token token) {
		this.token = token;
	}

	@Override
	public Iterator<IASTNode> iterator() {
		return new Itr(this);
	}

	/** 获得本节点的类型 */
	@Override
	public abstract ASTNodeType getNodeType();

	/**
	 * 获得节点类型
	 * @throws SyntaxException
	 */
	@Override
	public abstract int getType(IContext context) throws SyntaxException;

	/**
	 * 根据当前的上下文计算本节点的值
	 * @throws SyntaxException
	 */
	@Override
	public abstract Object evaluate(IContext context) throws SyntaxException;

	/**
	 * 根据当前的上下文计算本节点的判断值
	 * @throws SyntaxException	
	 */
	@Override
	public boolean judge(IContext context) throws SyntaxException {
		Object obj = evaluate(context);
		if (obj == null) {
			return false;
		}
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		if (obj instanceof Number) {
			// Numbers count as true when not equal to zero by DataType.compare, so 0.0 gives false
			// and -2 gives true; any other type, such as a String, throws below.
			return DataType.compare(((Number) obj).doubleValue(), 0) != 0;
		}
		throw new SyntaxException("无法以判断模式执行该节点");
	}

	/**
	 * 根据当前的上下文执行本节点
	 * @throws SyntaxException	当前节点不支持赋值模式的运算
	 */
	@Override
	public int execute(IContext context) throws SyntaxException {
		throw new SyntaxException("当前节点不支持赋值模式的运算！");
	}

	/** 获得节点的子节点数 */
	@Override
	public int childrenSize() {
		return 0;
	}

	/** 获得指定的子节点 */
	@Override
	public IASTNode getChild(int index) {
		throw new SyntaxRuntimeException("当前节点不存在下级节点！");
	}

	/** 设置指定的子节点 */
	@Override
	public void setChild(int index, IASTNode node) {
		throw new SyntaxRuntimeException("当前节点不支持设置子节点的操作！");
	}

	/** 为节点添加(逻辑上)一个新的子节点 */
	@Override
	public void addChild(IASTNode node) {
		throw new SyntaxRuntimeException("当前节点不支持增加子节点的操作！");
	}

	/** 获得本节点的依据的源 */
	@Override
	public Token getToken() {
		return token;
	}

	/** 判断当前节点已经表达式是否是静态表达式 */
	@Override
	public abstract boolean isStatic(IContext context);

	/** 做表达式节点优化 */
	@Override
	public IASTNode optimize(IContext context, int level) throws SyntaxException {
		// At level 2 or higher a static subtree is evaluated once and replaced by a DataNode
		// holding the value and type; DataNode itself is excluded so the fold does not repeat on
		// its own result.
		if(level >= 2 && isStatic(context) && !(this instanceof DataNode)) {
			Object value = evaluate(context);
			DataNode ret = new DataNode(null, getType(context), value);
			return ret.optimize(context, level);
		}
		// A leaf drops its token and returns itself, so the optimized tree no longer refers back
		// to its source text.
		if(childrenSize() == 0) {
			token = null;
			return this;
		}
		IASTNode[] children = new IASTNode[childrenSize()];
		boolean newInstance = false;
		for(int i = 0; i < childrenSize(); i++) {
			IASTNode child = getChild(i);
			children[i] = child.optimize(context, level);
			// Identity comparison: a new node is built only when some child actually came back as
			// a different object.
			if(children[i] != child) {
				newInstance = true;
			}
		}
		// The token is cleared before createNode, so the copy made from this node carries no token
		// either.
		token = null;
		return newInstance ? createNode(children) : this;
	}
	
	/**
	 * 根据子结点数构造一个新的结点
	 * @param children 新子结点
	 * @return 新结点
	 */
	protected IASTNode createNode(IASTNode[] children) {
		IASTNode retNode;
		try {
			// Object.clone is called directly, skipping ASTNode.clone, so children are not
			// deep-copied here; setChild then puts in the optimized ones.
			retNode = (IASTNode)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
		if(children != null) {
			for(int i = 0; i < children.length; i++) {
				retNode.setChild(i, children[i]);
			}
		}
		return retNode;
	}

	/** 判断当前节点是否支持指定的转换语言 */
	@Override
	public boolean support(Language lang) {
		// FORMULA and EXPLAIN are claimed because toExplain falls back to toFormula; other
		// languages rely on subclass overrides.
		return lang == Language.FORMULA || lang == Language.EXPLAIN;
	}

	/** 根据当前的上下文，将本节点转换为指定语言的表达式 */
	@Override
	public final String interpret(IContext context, Language lang, Object info) throws InterpretException {
		StringBuilder buffer = new StringBuilder();
		interpret(context, buffer, lang, info);
		return buffer.toString();
	}

	/** 根据当前的上下文，将本节点转换为指定语言的表达式 */
	@Override
	public void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException {
		// EXCEL, EXPLAIN, SQL and MDX default to toFormula, which throws
		// UnsupportedOperationException unless overridden; SQL and JavaScript cast info to their
		// own info types.
		switch (lang) {
		case FORMULA:
			toFormula(context, buffer, info);
			break;
		case EXCEL:
			toExcel(context, buffer, info);
			break;
		case EXPLAIN:
			toExplain(context, buffer, info);
			break;
		case SQL:
			toSQL(context, buffer, (ISQLInfo) info);
			break;
		case JQMDX:
			toMDX(context, buffer, info);
			break;
		case JavaScript:
			toJavaScript(context, buffer, (ScriptInfo) info);
			break;
		default:
			throw new InterpretException("未支持的转换语言！");
		}
	}
	
	/**
	 * 根据当前的上下文，验证本节点的合法性
	 */
	@Override
	public int validate(IContext context) throws SyntaxException {
		return getType(context);
	}

	protected void toExcel(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		toFormula(context, buffer, info);
	}

	protected void toExplain(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		toFormula(context, buffer, info);
	}

	protected void toFormula(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		throw new UnsupportedOperationException();
	}

	protected void toSQL(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		toFormula(context, buffer, info);
	}

	protected void toMDX(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		toFormula(context, buffer, info);
	}

	protected void toJavaScript(IContext context, StringBuilder buffer, ScriptInfo info) throws InterpretException {
		String opName = info.getNodeName(getClass());
		buffer.append("var ").append(opName).append(" = new FormulaNode(");
		// Each double quote in the token text becomes backslash-quote, so a"b is written as a\"b;
		// a null token, as after optimize, writes an empty string.
		buffer.append("\"").append(token == null ? "" : token.text().replaceAll("\"", "\\\\\"")).append("\");");
	}

	/** 得到进行列与行方向操作后的新节点 */
	@Override
	public IASTNode offset(int deltaCol, int deltaRow) throws SyntaxException {
		// With a zero delta the result is a plain deep clone; otherwise each child of the clone is
		// replaced by the child's own offset result.
		if (deltaCol == 0 && deltaRow == 0)
			return (IASTNode) this.clone();
		IASTNode node = (IASTNode) this.clone();
		for (int i = 0; i < this.childrenSize(); i++) {
			IASTNode child = this.getChild(i);
			node.setChild(i, child.offset(deltaCol, deltaRow));
		}
		return node;
	}

	@Override
	public int adjust(IASTAdjustor adjustor) throws AdjustException {
		int modifySize = 0;
		Stack<IASTNode> stack = new Stack<IASTNode>();
		stack.push(this);
		while (!stack.isEmpty()) {
			IASTNode current = stack.pop();
			// Every node, the root included, is offered to the adjustor; the count is the number
			// of nodes for which it returned true.
			if (adjustor.adjust(current))
				modifySize++;
			for (int i = 0; i < current.childrenSize(); i++)
				stack.push(current.getChild(i));
		}
		return modifySize;
	}

	/**
	 * 访问表达式节点的子节点，并对子节点进行操作
	 * @param visitor
	 * @throws VisitException
	 */
	@Override
	public void accept(IASTNodeVisitor visitor) throws VisitException {
		// Children are visited only when visit returns true, so a visitor can prune whole
		// subtrees.
		if (visitor.visit(this))
			for (int i = 0; i < childrenSize(); i++)
				getChild(i).accept(visitor);
	}

	/** 克隆本节点及其子节点(token不复制) */
	@Override
	public Object clone() {
		try {
			// Object.clone copies the fields, so the token reference is shared rather than
			// duplicated; each child is then cloned recursively, giving a separate subtree.
			ASTNode ret = (ASTNode) super.clone();
			for (int i = 0; i < this.childrenSize(); i++) {
				IASTNode child = (IASTNode) this.getChild(i).clone();
				ret.setChild(i, child);
			}
			return ret;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.getMessage());
		}
	}

	@Override
	public IDataFormator getDataFormator(IContext context) throws SyntaxException {
		return null;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(32);
		toString(buffer);
		return buffer.toString();
	}

	/** 将本节点及其子节点转换成字符串 */
	@Override
	public abstract void toString(StringBuilder buffer);

	/**
	 * Pre-order iterator that, unlike ASTIterator, always returns the root first and always
	 * descends into children.
	 */
	private static final class Itr implements Iterator<IASTNode> {

		private Stack<IASTNode> stack = new Stack<IASTNode>();

		public Itr(IASTNode root) {
			stack.push(root);
		}

		@Override
		public boolean hasNext() {
			return !stack.isEmpty();
		}

		@Override
		public IASTNode next() {
			IASTNode current = stack.pop();
			for (int i = current.childrenSize() - 1; i >= 0; i--) {
				stack.push(current.getChild(i));
			}
			return current;
		}

		@Override
		public void remove() {
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public int getNumScale() {
		// When no child has a scale above -1000, for example a leaf, the value stays -1000 and is
		// recomputed on each call.
		if(scale == -1000) {
			initNumSacle();
		}
		return scale;
	}

	protected void initNumSacle(){
		// Scale is the largest child scale; children with scales 2 and 5 give 5.
		for( int i = 0 ; i < childrenSize() ;i++){
			int childScale = getChild(i).getNumScale();
			if(childScale > scale){
				scale = childScale;
			}
		}
	}
}
