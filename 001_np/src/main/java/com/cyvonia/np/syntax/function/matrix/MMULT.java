/*
 * Registers the MMULT matrix function. Its two array arguments are evaluated in order and the
 * result comes from array1.mMultiply(array2), so the operand order follows the argument order.
 */
package com.cyvonia.np.syntax.function.matrix;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 返回array1与array2的矩阵乘积
 */
public final class MMULT extends Function {
	private static final long serialVersionUID = 2559127831149070847L;

	public MMULT() {
		this.parameters().add(new Parameter("array1", 11, "数组"));
		this.parameters().add(new Parameter("array2", 11, "数组"));
	}

	@Override
	public final String category() {
		return "矩阵函数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		ArrayData array1 = (ArrayData) parameters.get(0).evaluate(context);
		// Returning here, before the second argument is evaluated, means the expression for array2
		// is never run when array1 is null.
		if (array1 == null) {
			return null;
		}
		ArrayData array2 = (ArrayData) parameters.get(1).evaluate(context);
		if (array2 == null) {
			return null;
		}
		// This method makes no size or type checks of its own beyond the null checks above.
		return array1.mMultiply(array2);
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) {
		return 11;
	}

	@Override
	public String name() {
		return "MMULT";
	}

	@Override
	public String title() {
		return "返回矩阵的乘积";
	}

	@Override
	public boolean support(Language lang) {
		// SQL and JavaScript report no support; all other languages do.
		if (lang == Language.SQL || lang == Language.JavaScript) {
			return false;
		}
		return true;
	}
}
