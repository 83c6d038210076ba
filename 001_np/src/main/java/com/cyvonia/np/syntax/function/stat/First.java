/*
 * Returns the first non-null value across the arguments in order, looking inside arrays. It can
 * only be rendered as an explanation or a formula.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Statistics;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.Iterator;
import java.util.List;

/**
 * 求第一个非空数
 */
public final class First extends Statistics {

	private static final long serialVersionUID = -7893015064076744953L;

	@Override
	public String name() {
		return "FIRST";
	}

	@Override
	public String title() {
		return "返回参数的第一个非空值";
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		// The declared type is that of the first argument whose type code is not 0, or 0 if every
		// argument has type code 0.
		if (parameters != null) {
			for (int i = 0; i < parameters.size(); i++) {
				int type = parameters.get(i).getType(context);
				if (type != 0)
					return type;
			}
		}
		return 0;
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		for (IASTNode p : parameters) {
			Object value = p.evaluate(context);
			if (value == null)
				continue;
			// An array that holds only nulls is passed over and the search moves to the next
			// argument, so arguments {null, null} and 7 give 7.
			if (value instanceof ArrayData) {
				Iterator<Object> objs = ((ArrayData) value).iterator();
				while (objs.hasNext()) {
					Object o = objs.next();
					if (o != null)
						return o;
				}
			} else
				return value;
		}
		return null;
	}

	@Override
	public boolean support(Language lang) {
		return lang == Language.EXPLAIN || lang == Language.FORMULA;	//不支持对数据库的解析
	}

}
