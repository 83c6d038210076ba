/*
 * Kind of change an alter statement performs: adding or dropping.
 */
package com.cyvonia.np.database.statement;

/**
 * 修改类型
 */
public enum AlterType {
	ADD, DROP
}
