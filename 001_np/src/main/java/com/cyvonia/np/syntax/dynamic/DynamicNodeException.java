package com.cyvonia.np.syntax.dynamic;

import com.cyvonia.np.syntax.SyntaxException;

/**
 * 动态节点提供者异常。
 */
public class DynamicNodeException extends SyntaxException {

	/**
	 * 序列化版本号
	 */
	private static final long serialVersionUID = 1331507503092258939L;

	/**
	 * 构造函数
	 */
	public DynamicNodeException() {
		// Unlike DynamicDataException, this class has no Token constructor. Provider failures
		// therefore carry only a message and/or a cause.
		super();
	}

	/**
	 * 构造函数
	 * @param message
	 */
	public DynamicNodeException(String message) {
		super(message);
	}

	/**
	 * 构造函数
	 * @param cause
	 */
	public DynamicNodeException(Throwable cause) {
		super(cause);
	}

	/**
	 * 构造函数
	 * @param message
	 * @param cause
	 */
	public DynamicNodeException(String message, Throwable cause) {
		super(message, cause);
	}

}
