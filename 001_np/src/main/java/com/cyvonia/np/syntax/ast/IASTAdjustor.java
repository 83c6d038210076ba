package com.cyvonia.np.syntax.ast;

/**
 * 结点调整器
 */
public interface IASTAdjustor {

	/**
	 * 调整指定的结点
	 * @return 结点被修改时返回true
	 */
	boolean adjust(IASTNode node) throws AdjustException;
}
