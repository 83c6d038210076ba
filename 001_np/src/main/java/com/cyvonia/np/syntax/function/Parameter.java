/*
 * Describes one function parameter as an immutable value: a name, a data type code, a title and
 * whether a call may leave it out. The three-argument constructor is shorthand for a required
 * parameter, and toString renders all four for display.
 */
package com.cyvonia.np.syntax.function;

import com.cyvonia.np.syntax.DataType;

import java.io.Serializable;

/**
 * 函数参数。
 *
 */
public final class Parameter implements IParameter, Serializable, Cloneable {
    
    /** serialVersionUID. */
    private static final long serialVersionUID = -6482486408668857037L;
    
    /**
     * 参数名称。
     */
    private final String name;

    /**
     * 参数类型。
     */
    private final int dataType;

    /**
     * 参数说明。
     */
    private final String title;

    /**
     * 是否可省略。
     */
    private final boolean isOmitable;
    
    /**
     * 构造函数。
     * 
     * @param name  参数名称。
     * @param dataType  参数类型。
     * @param title  参数说明。
     * @param isOmitable  是否可省略。
     */
    public Parameter(String name, int dataType, String title, boolean isOmitable) {
        // All four fields are final and set only here; nothing is checked, so a null name or title
        // is kept and later printed as "null" by toString.
        this.name = name;
        this.dataType = dataType;
        this.title = title;
        this.isOmitable = isOmitable;
    }
    
    /**
     * 构造不可省略的参数。
     * 
     * @param name  参数名称。
     * @param dataType  参数类型。
     * @param title  参数说明。
     */
    public Parameter(String name, int dataType, String title) {
        // Fixes isOmitable to false, so a parameter built this way must be supplied in every call.
        this(name, dataType, title, false);
    }

    /**
     * @see IParameter#name()
     */
    @Override
    public String name() {
        return name;
    }

    /**
     * @see IParameter#dataType()
     */
    @Override
    public int dataType() {
        return dataType;
    }

    /**
     * @see IParameter#title()
     */
    @Override
    public String title() {
        return title;
    }

    @Override
    public boolean isOmitable() {
        return isOmitable;
    }
    
    /**
     * A shallow copy through Object.clone; the fields are final primitives or Strings, so the copy
     * behaves the same as the original, and the catch cannot trigger because the class implements
     * Cloneable.
     */
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError();
        }
    }

    /**
     * @see Object#toString()
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        // For name "x", title "t" and omitable set, the result is "x: ", then DataType.toString of
        // the code, then " - t（可省略）"; without the flag the suffix is left off.
        buffer.append(name).append(": ").append(DataType.toString(dataType)).append(" - ").append(title);
        if (isOmitable)
            buffer.append("（可省略）");
        
        return buffer.toString();
    }

}
