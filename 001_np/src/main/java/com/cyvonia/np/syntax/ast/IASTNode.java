package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.format.IFormatable;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.io.Serializable;

/**
 * 语法树结点
 */
public interface IASTNode extends Iterable<IASTNode>, IFormatable, Serializable, Cloneable {

	/** 获得本节点的类型 */
	ASTNodeType getNodeType();

	/** 获得节点返回结果的数据类型 */
	int getType(IContext context) throws SyntaxException;

	/** 根据当前的上下文计算本节点的值 */
	Object evaluate(IContext context) throws SyntaxException;

	/** 根据当前的上下文计算本节点的判断值 */
	boolean judge(IContext context) throws SyntaxException;

	/** 根据当前的上下文执行本节点(赋值模式) */
	int execute(IContext context) throws SyntaxException;

	/** 获得节点的子节点数 */
	int childrenSize();

	/** 获得指定的子节点 */
	IASTNode getChild(int index);

	/** 设置指定的子节点 */
	void setChild(int index, IASTNode node);

	/** 为节点添加一个新的子节点 */
	void addChild(IASTNode node);

	/** 获得本节点的依据的源 */
	Token getToken();

	/** 判断当前节点是否是静态表达式 */
	boolean isStatic(IContext context);

	/** 做表达式节点优化 */
	IASTNode optimize(IContext context, int level) throws SyntaxException;

	/** 判断当前节点是否支持指定的转换语言 */
	boolean support(Language lang);

	/** 根据当前的上下文，将本节点转换为指定语言的表达式 */
	String interpret(IContext context, Language lang, Object info) throws InterpretException;

	/** 根据当前的上下文，将本节点转换为指定语言的表达式 */
	void interpret(IContext context, StringBuilder buffer, Language lang, Object info) throws InterpretException;

	/** 验证本节点的合法性，返回节点的数据类型 */
	int validate(IContext context) throws SyntaxException;

	/** 得到进行列与行方向操作后的新节点 */
	IASTNode offset(int deltaCol, int deltaRow) throws SyntaxException;

	/** 用调整器调整本节点及其子节点，返回被修改的节点数 */
	int adjust(IASTAdjustor adjustor) throws AdjustException;

	/** 访问本节点及其子节点 */
	void accept(IASTNodeVisitor visitor) throws VisitException;

	/** 克隆本节点及其子节点 */
	Object clone();

	/** 将本节点及其子节点转换成字符串 */
	void toString(StringBuilder buffer);

	/** 获得数值结果的精度 */
	int getNumScale();
}
