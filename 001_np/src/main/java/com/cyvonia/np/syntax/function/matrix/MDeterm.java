/*
 * Registers the MDETERM matrix function: it evaluates one array argument, returns null when that
 * argument evaluates to null, and otherwise checks the element base type before handing the array
 * to computeDeterm.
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
 * 返回数组或区域的行列式值
 */
public final class MDeterm extends Function {
	private static final long serialVersionUID = 8200898539678577293L;

	public MDeterm() {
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
		// Only base types 3 and 10 pass this check. Any other element type raises a
		// SyntaxException before computeDeterm is reached.
		if (array.baseType() != 3 && array.baseType() != 10) {
			throw new SyntaxException("数组元素只能为数值类型");
		}
		return array.computeDeterm();
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) {
		return 3;
	}

	@Override
	public String name() {
		return "MDETERM";
	}

	@Override
	public String title() {
		return "返回矩阵的行列式值";
	}

	@Override
	public boolean support(Language lang) {
		// The function reports itself unavailable for SQL and JavaScript, and supported for every
		// other language.
		if (lang == Language.SQL || lang == Language.JavaScript) {
			return false;
		}
		return true;
	}
}
