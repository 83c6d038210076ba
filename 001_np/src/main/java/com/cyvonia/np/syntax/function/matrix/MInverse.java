/*
 * Registers the MINVERSE matrix function, which evaluates its single array argument and returns
 * what ArrayData.inverse produces, or null when the argument evaluates to null.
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
 * 返回数组或区域的逆矩阵
 */
public final class MInverse extends Function {
	private static final long serialVersionUID = 1032824126736328566L;

	public MInverse() {
		this.parameters().add(new Parameter("array", 11, "数组"));
	}

	@Override
	public final String category() {
		return "矩阵函数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		ArrayData array = (ArrayData) parameters.get(0).evaluate(context);
		if (array == null) {
			return null;
		}
		// Unlike MDETERM, no element-type check is made here, so inverse receives the array as it
		// is.
		return array.inverse();
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) {
		// Declares result type code 11, the same code its parameter is declared with.
		return 11;
	}

	@Override
	public String name() {
		return "MINVERSE";
	}

	@Override
	public String title() {
		return "返回矩阵的逆矩阵";
	}

	@Override
	public boolean support(Language lang) {
		if (lang == Language.SQL || lang == Language.JavaScript) {
			return false;
		}
		return true;
	}
}
