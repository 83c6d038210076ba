/*
 * Implements Power, which returns number raised to power through Math.pow as a double. support
 * excludes JavaScript.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 用给定参数进行幂运算,函数功能等同于求number的power次对方
 */
public final class Power extends Function {

	private static final long serialVersionUID = -8620133893797941232L;
	
	public Power(){
		this.parameters().add(new Parameter("number", 3, "底数"));
		this.parameters().add(new Parameter("power", 3, "指数，底数按该指数次幂乘方"));
	}
	
	@Override
	public String name() {
		return "Power";
	}

	@Override
	public String title() {
		return "计算给定数字的乘幂";
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 3;
	}

	@Override
	public String category() {
		return "数学函数";
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		// The base is evaluated and checked for null before the exponent. A null base therefore
		// returns null without the exponent ever being evaluated.
		Number number = (Number)parameters.get(0).evaluate(context);
		if(number == null) {
			return null;
		}
		Number power = (Number)parameters.get(1).evaluate(context);
		if(power == null) {
			return null;
		}
		// Math.pow(2, 10) gives 1024.0 and Math.pow(4, 0.5) gives 2.0. A negative base with a
		// fractional exponent gives NaN.
		return Math.pow(number.doubleValue(), power.doubleValue());
	}

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    public int getNumScale() {
        return -100;
    }
}
