package com.cyvonia.np.syntax.function;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.interpret.IInterpretable;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 函数。
 *
 */
public interface IFunction extends IInterpretable {

	/**
	 * 获取函数名称。
	 * 
	 * @return 返回函数名称。
	 */
	String name();

	/**
	 * 获取函数别名。
	 * 
	 * @return 返回函数别名清单。
	 */
	String[] aliases();

	/**
	 * 获取函数说明。
	 * 
	 * @return 返回函数说明。
	 */
	String title();

	/**
	 * 获取函数的结果类型。
	 */
	int getResultType(IContext context, List<IASTNode> children) throws SyntaxException;

	/**
	 * 获取函数所接受的参数清单，通过此清单可以获知函数的参数声明、数量、类型等属性。
	 * 
	 * @return 返回函数的参数清单。
	 */
	List<IParameter> parameters();

	/**
	 * 获取函数是否为无限参数。
	 * 
	 * <p>若函数的参数数量可以有上限则返回false；若函数的参数数量无上限则返回true。
	 * 
	 * @return 若函数的参数数量可以无上限则返回true；否则返回false。
	 */
	boolean isInfiniteParameter();

	/**
	 * 获取无限参数的重复项数量。
	 * 
	 * <p>只有在{@link #isInfiniteParameter()}返回true的情况下，此方法的返回值才有意义。
	 * 
	 * @return 返回无限参数的重复项数量。
	 */
	int infiniteParameterCount();

	/**
	 * 获取函数的分类。
	 * 
	 * @return 返回函数的分类。
	 */
	String category();
    
    /**
     * 校验函数调用的参数。
     */
    int validate(IContext context, List<IASTNode> children) throws SyntaxException;
    
    /**
     * @see Function#evalute
     */
    Object evalute(IContext context, List<IASTNode> children) throws SyntaxException;
    
    /**
     * 获取函数调用是否为静态。
     */
    boolean isStatic(IContext context, List<IASTNode> children);
    
	/**
	 * 按指定优化级别优化函数调用。
	 */
	IASTNode optimize(IContext context, List<IASTNode> children, int optLevel) throws SyntaxException;

	/**
	 * 获取函数声明，函数声明将用于在文档中描述函数时显示。
	 * 
	 * @return 返回函数声明。
	 */
	String toDeclaration();

	/**
	 * 获取函数的详细描述，函数描述将显示函数和参数的详细介绍。
	 * 
	 * @return 返回函数的详细描述。
	 */
	String toDescription();

	/**
	 * 获取函数是否已弃用。
	 * 
	 * @return 若标记为弃用则返回true；否则返回false。
	 */
	boolean isDeprecated();

	int getNumScale();

}
