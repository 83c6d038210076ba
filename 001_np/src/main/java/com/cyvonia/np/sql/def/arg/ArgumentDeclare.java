/*
 * Named, typed query argument. The class defines no equals, so list lookups such as the binding in
 * Session match an argument by identity.
 */
package com.cyvonia.np.sql.def.arg;

import com.cyvonia.np.sql.type.DataType;

/**
 * 查询参数声明，在SQL中写作{@code ?}，执行时按声明顺序传入参数值。
 */
public class ArgumentDeclare {

	private final String name;
	private final DataType type;

	public ArgumentDeclare(String name, DataType type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}

	@Override
	public String toString() {
		return "@" + name + " " + type;
	}

}
