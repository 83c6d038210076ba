/*
 * Implements a formula function with no parameters that returns a new random UUID string on every
 * evaluation, so repeated evaluations give different results.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;
import java.util.UUID;

/**
 * Uuid生成一个新的UUID字符串（36个字符），每次计算都不同。
 */
public final class Uuid extends Function {

    private static final long serialVersionUID = -2019684476913006254L;

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // UUID.randomUUID produces a version 4 UUID, and toString gives its 36-character
        // hyphenated form.
        return UUID.randomUUID().toString();
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Uuid";
    }

    @Override
    public String title() {
        return "生成一个新的UUID字符串";
    }

}
