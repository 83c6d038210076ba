package com.cyvonia.np.syntax.dynamic;

import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 能获取被签名过Zigin参数标记的类的提供者。
 */
public interface IDynamicNodeProvider {

	/**
	 * 查找类标记为指定的名称的类的实例，并返回。
	 * @param context 分析上下文
	 * @param tkn 当前分析的记号
	 * @param name 类名称
	 * @return	动态节点。
	 * @throws DynamicNodeException 在初始化动态节点时发生的异常。
	 */
	IASTNode find(IContext context, Token tkn, String name) throws DynamicNodeException;
	
	/**
	 * 查找被标记为特殊（特殊语法）名称的类的实例，并返回。
	 * 如不允许特殊语法定义则返回null
	 * @param context 分析上下文
	 * @param tkn 当前分析的记号
	 * @param name 类名称
	 * @return	动态节点。
	 * @throws DynamicNodeException 在初始化动态节点时发生的异常。
	 */
	IASTNode findSpecial(IContext context, Token tkn, String name) throws DynamicNodeException;
	
	/**
	 * 查找类标记为指定限定名的类的实例，并返回。
	 * @param context 分析上下文。
	 * @param tkn 当前分析的记号
	 * @param restrictName 类限定名
	 * @return	动态节点
	 * @throws DynamicNodeException 在初始化动态节点时发生的异常。
	 */
	IASTNode find(IContext context, Token tkn, List<String> restrictName) throws DynamicNodeException;

	/**
	 * 查找类标记为指定的名称的类的实例，并返回。
	 * @param context 分析上下文
	 * @param tkn 当前分析的记号
	 * @param spec 分析中的数据类型
	 * @param name 类名称
	 * @param parameters 命名参数列表
	 * @return	动态节点。
	 * @throws DynamicNodeException 在初始化动态节点时发生的异常。
	 */
	IASTNode findSpec(IContext context, Token tkn, String spec, String name, List<IASTNode> parameters) throws DynamicNodeException;
	
	/**
	 * 查找类标记为指定限定名的类的实例，并返回。
	 * @param context 分析上下文。
	 * @param tkn 当前分析的记号
	 * @param restrictName 类限定名
	 * @param parameters 命名参数列表
	 * @return	动态节点
	 * @throws DynamicNodeException 在初始化动态节点时发生的异常。
	 */
	IASTNode findRestrict(IContext context, Token tkn, List<String> restrictName, List<IASTNode> parameters) throws DynamicNodeException;
}
