package com.cyvonia.np.syntax.context;

import com.cyvonia.np.syntax.parser.IContext;

/**
 * 用户绑定context
 * <p>系统中的user类个性化的user对象，在公式执行的上下文中，经常需要获取用户特性信息
 * 在实现这个类之后，在对应的结点temp节点中无法找到变量值时，可以调用getUserID来获取
 * 用户的标识
 * 
 */
public interface IUserBindingContext extends IContext {
	/**
	 * 返回用户ID
	 * @return 用户ID
	 */
	public String getUserID();
}
