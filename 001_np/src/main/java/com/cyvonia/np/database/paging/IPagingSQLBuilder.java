package com.cyvonia.np.database.paging;

import com.cyvonia.np.database.DBException;

import java.util.List;

/**
 * 分页SQL构造器
 */
public interface IPagingSQLBuilder {

	/**
	 * @param withSQL
	 *            WITH部分，原样写在最前，可为空
	 */
	void setWithSQL(String withSQL);

	/**
	 * @param rawSQL
	 *            查询语句
	 */
	void setRawSQL(String rawSQL);

	/**
	 * @return 排序字段
	 */
	List<OrderField> getOrderFields();

	/**
	 * @return 过滤条件中引用查询结果字段时使用的表别名
	 */
	String getInnerTableAlias();

	/**
	 * @param filter
	 *            过滤条件，不带WHERE，可为空
	 */
	void setFilter(String filter);

	/**
	 * 生成分页SQL，行号从1开始
	 * 
	 * @param startRow
	 *            起始行号（含）
	 * @param endRow
	 *            终止行号（含）
	 * @return 分页SQL
	 */
	String buildSQL(int startRow, int endRow) throws DBException;
}
