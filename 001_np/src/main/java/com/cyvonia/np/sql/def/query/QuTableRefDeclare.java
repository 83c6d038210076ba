/*
 * Binds an alias to a table definition within a query. expOf hands out field expressions tied to
 * this alias, so the same table can appear under different aliases.
 */
package com.cyvonia.np.sql.def.query;

import com.cyvonia.np.sql.def.exp.TableFieldRefExpr;
import com.cyvonia.np.sql.def.table.TableDefine;
import com.cyvonia.np.sql.def.table.TableFieldDefine;

/**
 * 查询语句中对一张表的引用，带别名。
 */
public class QuTableRefDeclare {

	private final String name;
	private final TableDefine target;

	QuTableRefDeclare(String name, TableDefine target) {
		this.name = name;
		this.target = target;
	}

	/**
	 * @return 别名
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return 被引用的表
	 */
	public TableDefine getTarget() {
		return target;
	}

	/**
	 * 经本引用访问字段。
	 * 
	 * @param field 被引用表的字段
	 * @return 字段表达式
	 */
	public TableFieldRefExpr expOf(TableFieldDefine field) {
		// The owner is checked by identity, so a field of another table is rejected even when the
		// names match.
		if (field.getOwner() != target) {
			throw new IllegalArgumentException("Field " + field + " is not of table " + target.getName());
		}
		return new TableFieldRefExpr(this, field);
	}

	/**
	 * 经本引用按名称访问字段，不区分大小写。
	 * 
	 * @param fieldName 字段名
	 * @return 字段表达式
	 */
	public TableFieldRefExpr expOf(String fieldName) {
		// The name lookup is delegated to the target table's getColumn.
		return new TableFieldRefExpr(this, target.getColumn(fieldName));
	}

}
