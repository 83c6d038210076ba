/*
 * Registers the same first-occurrence search under the name Pos, inheriting evaluation and
 * translation.
 */
package com.cyvonia.np.syntax.function.text;

/**
 * Pos同Position，返回子串在文本中第一次出现的位置（从1开始），未找到时返回0。
 */
public final class Pos extends Position {

    private static final long serialVersionUID = -7709650416380466520L;

    @Override
    public String name() {
        return "Pos";
    }
}
