package com.cyvonia.np.syntax.ast;

/**
 * 结点访问器
 */
public interface IASTNodeVisitor {

	/**
	 * 访问指定的结点
	 * @return 需要继续访问其子结点时返回true
	 */
	boolean visit(IASTNode node) throws VisitException;
}
