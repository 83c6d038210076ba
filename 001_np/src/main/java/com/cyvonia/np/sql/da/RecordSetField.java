/*
 * Pairs one output column's definition with the value read for it in the current row; only
 * RecordSet creates these.
 */
package com.cyvonia.np.sql.da;

import com.cyvonia.np.sql.def.table.TableFieldDefine;

/**
 * 记录集当前行的一个字段。
 */
public class RecordSetField {

	private final TableFieldDefine define;
	private final Object value;

	RecordSetField(TableFieldDefine define, Object value) {
		this.define = define;
		this.value = value;
	}

	/**
	 * @return 输出列的字段定义
	 */
	public TableFieldDefine getDefine() {
		return define;
	}

	/**
	 * @return 按字段类型读出的值
	 */
	public Object getObject() {
		return value;
	}

	/**
	 * @return 值的文本，null仍为null
	 */
	public String getString() {
		// The text comes from the value's own toString.
		return value == null ? null : value.toString();
	}

}
