/*
 * Registers the same length function under the name Len, inheriting all evaluation and
 * translation.
 */
package com.cyvonia.np.syntax.function.text;

/**
 * Len同Length，返回文本的字符个数
 */
public final class Len extends Length {

    private static final long serialVersionUID = -2846381372616384412L;

    @Override
    public String name() {
        return "Len";
    }
}
