/*
 * Mutable column definition read by CreateTableStatement, which passes dataType and size to the
 * dialect's toSQLType.
 */
package com.cyvonia.np.database.metadata;

/**
 * 逻辑字段定义
 */
public class LogicField {

	private String fieldName;

	private int dataType;

	private int size;

	/**
	 * Columns default to nullable, so NOT NULL is emitted only after setNullable(false).
	 */
	private boolean nullable = true;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}
}
