/*
 * Holds a mutable table definition: fields are added in order under names that are unique
 * regardless of case, and one of them may be marked as the record id. Lookups scan the field list;
 * findColumn returns null on a miss, while getColumn and f_RECID throw instead.
 */
package com.cyvonia.np.sql.def.table;

import com.cyvonia.np.sql.type.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 表声明（可写的表定义），由表定义容器从XML资源载入。
 */
public class TableDeclare implements TableDefine {

	private final String name;
	private final List<TableFieldDefine> fields = new ArrayList<>();
	private TableFieldDefine recid;

	public TableDeclare(String name) {
		this.name = name;
	}

	/**
	 * 声明一个新字段。
	 * 
	 * @param fieldName 字段名
	 * @param type 数据类型
	 * @return 字段定义
	 */
	public TableFieldDefine newField(String fieldName, DataType type) {
		// The duplicate check ignores case, so adding "ID" after "id" throws.
		if (findColumn(fieldName) != null) {
			throw new IllegalArgumentException("Duplicate field " + fieldName + " in table " + name);
		}
		TableFieldDefine field = new TableFieldDefine(this, fieldName, type);
		fields.add(field);
		return field;
	}

	/**
	 * 设置记录标识字段：表中已有同名字段时即为该字段，否则以给定类型新增。
	 * 
	 * @param fieldName 字段名
	 * @param type 新增字段时的数据类型
	 */
	public void setRecid(String fieldName, DataType type) {
		TableFieldDefine field = findColumn(fieldName);
		// An existing field is reused whatever its type, so the given type only matters when the
		// field is new.
		this.recid = field != null ? field : newField(fieldName, type);
	}

	/**
	 * 按名称查找字段，不区分大小写。
	 * 
	 * @param fieldName 字段名
	 * @return 字段定义，没有时为null
	 */
	public TableFieldDefine findColumn(String fieldName) {
		for (TableFieldDefine field : fields) {
			if (field.getName().equalsIgnoreCase(fieldName)) {
				return field;
			}
		}
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<TableFieldDefine> getFields() {
		return Collections.unmodifiableList(fields);
	}

	@Override
	public TableFieldDefine getColumn(String fieldName) {
		TableFieldDefine field = findColumn(fieldName);
		if (field == null) {
			throw new IllegalArgumentException("Cannot find field " + fieldName + " in table " + name);
		}
		return field;
	}

	@Override
	public TableFieldDefine f_RECID() {
		// Throws until setRecid has been called.
		if (recid == null) {
			throw new IllegalStateException("Table " + name + " has no record id field");
		}
		return recid;
	}

}
