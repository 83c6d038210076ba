/*
 * Immutable sort key consumed by PagingSQLBuilder, which drops the text up to the first dot and
 * appends the mode only when it is non-empty.
 */
package com.cyvonia.np.database.paging;

/**
 * 排序字段
 */
public class OrderField {

	// 字段名，可带表别名前缀
	private final String fieldName;

	// 排序方式，ASC或DESC，可为空
	private final String orderMode;

	public OrderField(String fieldName, String orderMode) {
		this.fieldName = fieldName;
		this.orderMode = orderMode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getOrderMode() {
		return orderMode;
	}
}
