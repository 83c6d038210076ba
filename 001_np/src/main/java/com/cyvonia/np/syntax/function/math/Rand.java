/*
 * Implements Rand, also reachable by the alias random. It takes no parameters and returns a double
 * in [0, 1) from a new java.util.Random created on each call.
 */
package com.cyvonia.np.syntax.function.math;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;
import java.util.Random;

/**
 * 生成一个从0到1的随机数，包含0但不包含1
 */
public class Rand extends Function {

    private static final long serialVersionUID = 7946754604211281502L;

    @Override
    public String category() {
        return "数学函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // A new Random is created on every call, so two Rand calls in one expression give
        // independent values.
        return new Random().nextDouble();
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 3;
    }

    @Override
    public String name() {
        return "Rand";
    }

    @Override
    public String title() {
        return "生成一个从0到1的随机数，包含0但不包含1";
    }

    @Override
    public String[] aliases() {
        return new String[] { "random" };
    }

    @Override
    public int getNumScale() {
        return -100;
    }
}
