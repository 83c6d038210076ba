/*
 * Implements EXP, which evaluates its single argument and returns Math.exp of it as a double. For
 * example, EXP(1) gives e and EXP(0) gives 1.0.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 返回e的n次幂、常数e等于2.71828182845904，是自然对数的底数。n等于1的结果为常数e，其值为2.71828182845904。
 */
public final class EXP extends Function {

    private static final long serialVersionUID = 1L;

    public EXP(){
        this.parameters().add(new Parameter("n", 3, "底数 e 的指数"));
    }
   
	@Override
	public String name() {
		return "EXP";
	}
	
	@Override
	public String title() {
		return "返回e的n次幂。";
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
		Number n = (Number)parameters.get(0).evaluate(context);
		// A null argument gives a null result rather than an error.
		if(n == null) {
			return null;
		}
		return Math.exp(n.doubleValue());
	}
    @Override
    public int getNumScale() {
        return -100;
    }
}
