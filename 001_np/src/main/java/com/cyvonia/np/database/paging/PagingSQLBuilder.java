/*
 * Wraps a query in paging SQL for one dialect. Callers set the optional WITH part, the raw query,
 * the filter and the order fields, then call buildSQL. Both branches alias the raw query as R, so
 * filters and order fields refer to R's columns. With limitFormat set, a row-limit clause is
 * appended. Otherwise ROW_NUMBER() numbers the rows in an inner query, and the outer query keeps
 * RN_ between the requested rows.
 */
package com.cyvonia.np.database.paging;

import com.cyvonia.np.database.DBException;
import com.cyvonia.np.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页SQL构造器：行数限制子句方式（如LIMIT/OFFSET），或ROW_NUMBER()方式
 */
public class PagingSQLBuilder implements IPagingSQLBuilder {

	private static final String ALIAS = "R";

	// 行数限制子句的格式，%1$d为跳过的行数，%2$d为返回的行数；为空时使用ROW_NUMBER()分页
	private final String limitFormat;

	// ROW_NUMBER()没有排序字段时的排序子句
	private final String noOrder;

	private String withSQL;

	private String rawSQL;

	private String filter;

	/**
	 * Live list returned by getOrderFields, and callers add to it directly.
	 */
	private final List<OrderField> orderFields = new ArrayList<>();

	public PagingSQLBuilder(String limitFormat, String noOrder) {
		this.limitFormat = limitFormat;
		this.noOrder = noOrder;
	}

	@Override
	public void setWithSQL(String withSQL) {
		this.withSQL = withSQL;
	}

	@Override
	public void setRawSQL(String rawSQL) {
		this.rawSQL = rawSQL;
	}

	@Override
	public List<OrderField> getOrderFields() {
		return orderFields;
	}

	@Override
	public String getInnerTableAlias() {
		return ALIAS;
	}

	@Override
	public void setFilter(String filter) {
		this.filter = filter;
	}

	@Override
	public String buildSQL(int startRow, int endRow) throws DBException {
		// Rows count from 1 and both ends are inclusive, so a startRow of 0, or an endRow below
		// startRow, is rejected.
		if (startRow < 1 || endRow < startRow) {
			throw new DBException("分页行号错误：" + startRow + "-" + endRow);
		}
		StringBuilder sql = new StringBuilder();
		if (withSQL != null) {
			// It is appended as is with no separator, so withSQL must end with any spacing the
			// SELECT needs.
			sql.append(withSQL);
		}
		if (limitFormat == null) {
			sql.append("SELECT P.* FROM (SELECT R.*, ROW_NUMBER() OVER (");
			if (orderFields.isEmpty()) {
				// noOrder supplies the OVER clause body when nothing is sorted, e.g. "ORDER BY
				// NULL" for Oracle or empty for the default dialect.
				sql.append(noOrder);
			} else {
				appendOrderBy(sql);
			}
			sql.append(") RN_ FROM (").append(rawSQL).append(") R");
			appendFilter(sql);
			sql.append(") P WHERE P.RN_ BETWEEN ").append(startRow).append(" AND ").append(endRow);
		} else {
			sql.append("SELECT R.* FROM (").append(rawSQL).append(") R");
			appendFilter(sql);
			if (!orderFields.isEmpty()) {
				sql.append(' ');
				appendOrderBy(sql);
			}
			// Skipped rows are startRow - 1 and returned rows are endRow - startRow + 1, so rows
			// 11 to 20 give 10 and 10.
			sql.append(String.format(limitFormat, startRow - 1, endRow - startRow + 1));
		}
		return sql.toString();
	}

	private void appendFilter(StringBuilder sql) {
		if (StringUtils.isNotEmpty(filter)) {
			sql.append(" WHERE ").append(filter);
		}
	}

	private void appendOrderBy(StringBuilder sql) {
		sql.append("ORDER BY ");
		for (int i = 0; i < orderFields.size(); i++) {
			OrderField field = orderFields.get(i);
			String name = field.getFieldName();
			if (i > 0) {
				sql.append(',');
			}
			// The text after the first dot is kept, so "t.NAME" becomes "R.NAME". A name without a
			// dot has indexOf -1, so the whole name is kept.
			sql.append(ALIAS).append('.').append(name.substring(name.indexOf('.') + 1));
			if (StringUtils.isNotEmpty(field.getOrderMode())) {
				sql.append(' ').append(field.getOrderMode());
			}
		}
	}
}
