/*
 * Immutable description of one column: owning table, name and data type; query building matches
 * the owner by identity.
 */
package com.cyvonia.np.sql.def.table;

import com.cyvonia.np.sql.type.DataType;

/**
 * 表字段定义。
 */
public class TableFieldDefine {

	private final TableDefine owner;
	private final String name;
	private final DataType type;

	/**
	 * Package-private, so fields are created through TableDeclare.newField, which also adds them
	 * to their owner's list.
	 */
	TableFieldDefine(TableDefine owner, String name, DataType type) {
		this.owner = owner;
		this.name = name;
		this.type = type;
	}

	/**
	 * @return 字段所属的表
	 */
	public TableDefine getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}

	@Override
	public String toString() {
		// Renders as table.field plus the type, e.g. "orders.id GUID".
		return owner.getName() + "." + name + " " + type;
	}

}
