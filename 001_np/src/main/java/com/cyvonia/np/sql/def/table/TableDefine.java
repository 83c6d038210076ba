package com.cyvonia.np.sql.def.table;

import java.util.List;

/**
 * 表定义（只读）。
 */
public interface TableDefine {

	/**
	 * @return 数据表名
	 */
	String getName();

	/**
	 * @return 按声明顺序排列的字段
	 */
	List<? extends TableFieldDefine> getFields();

	/**
	 * 按名称查找字段，不区分大小写。
	 * 
	 * @param name 字段名
	 * @return 字段定义
	 * @throws IllegalArgumentException 表中没有该字段
	 */
	TableFieldDefine getColumn(String name);

	/**
	 * @return 记录标识字段
	 */
	TableFieldDefine f_RECID();

}
