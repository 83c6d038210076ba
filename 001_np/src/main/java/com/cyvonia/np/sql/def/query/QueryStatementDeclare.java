/*
 * Builds a SELECT statement step by step: callers add table references, output columns bound to
 * those references, arguments and an optional condition, and toSQL renders them in that fixed
 * order. A column built from a field can only be added after its table is referenced, since
 * newColumn searches the references made so far. Columns and arguments keep insertion order, which
 * callers rely on to line up result positions and argument values.
 */
package com.cyvonia.np.sql.def.query;

import com.cyvonia.np.sql.db.DbMetadata;
import com.cyvonia.np.sql.def.arg.ArgumentDeclare;
import com.cyvonia.np.sql.def.exp.ConditionalExpr;
import com.cyvonia.np.sql.def.exp.TableFieldRefExpr;
import com.cyvonia.np.sql.def.table.TableDefine;
import com.cyvonia.np.sql.def.table.TableFieldDefine;
import com.cyvonia.np.sql.type.DataType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 查询语句声明：表引用（FROM）、输出列、参数和条件（WHERE）。
 */
public class QueryStatementDeclare {

	private final List<QuTableRefDeclare> references = new ArrayList<>();
	private final List<TableFieldRefExpr> columns = new ArrayList<>();
	private final List<ArgumentDeclare> arguments = new ArrayList<>();
	private ConditionalExpr condition;

	/**
	 * 引用一张表，别名依次为T0、T1……
	 * 
	 * @param table 表定义
	 * @return 表引用
	 */
	public QuTableRefDeclare newReference(TableDefine table) {
		// The alias comes from the current count, so the first reference is T0 and the third is
		// T2; the same table referenced twice gets two distinct aliases.
		QuTableRefDeclare ref = new QuTableRefDeclare("T" + references.size(), table);
		references.add(ref);
		return ref;
	}

	/**
	 * 增加输出列。
	 * 
	 * @param expr 字段表达式
	 * @return 字段表达式
	 */
	public TableFieldRefExpr newColumn(TableFieldRefExpr expr) {
		columns.add(expr);
		return expr;
	}

	/**
	 * 经语句中已有的对字段所属表的引用，增加输出列。
	 * 
	 * @param field 字段
	 * @return 字段表达式
	 */
	public TableFieldRefExpr newColumn(TableFieldDefine field) {
		// The owner is matched by identity and the first match wins, so with a table referenced as
		// T0 and T1 the column is bound to T0.
		for (QuTableRefDeclare ref : references) {
			if (ref.getTarget() == field.getOwner()) {
				return newColumn(ref.expOf(field));
			}
		}
		throw new IllegalArgumentException("Table of field " + field + " is not referenced in the query");
	}

	/**
	 * 声明与字段同名同类型的参数。
	 * 
	 * @param field 字段
	 * @return 参数声明
	 */
	public ArgumentDeclare newArgument(TableFieldDefine field) {
		return newArgument(field.getName(), field.getType());
	}

	/**
	 * 声明参数。
	 * 
	 * @param name 参数名
	 * @param type 数据类型
	 * @return 参数声明
	 */
	public ArgumentDeclare newArgument(String name, DataType type) {
		ArgumentDeclare arg = new ArgumentDeclare(name, type);
		arguments.add(arg);
		return arg;
	}

	/**
	 * Replaces any earlier condition; null removes the WHERE clause.
	 */
	public void setCondition(ConditionalExpr condition) {
		this.condition = condition;
	}

	/**
	 * @return 按声明顺序排列的输出列
	 */
	public List<TableFieldRefExpr> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	/**
	 * @return 按声明顺序排列的参数，执行时的参数值与之一一对应
	 */
	public List<ArgumentDeclare> getArguments() {
		return Collections.unmodifiableList(arguments);
	}

	/**
	 * 生成SQL。
	 * 
	 * @param db 数据库元数据，决定哪些标识符须加引号
	 * @param marks 依次记入每个{@code ?}对应的参数
	 * @return SQL
	 */
	public String toSQL(DbMetadata db, List<ArgumentDeclare> marks) {
		if (columns.isEmpty()) {
			throw new IllegalStateException("The query has no column");
		}
		StringBuilder sql = new StringBuilder("SELECT ");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			columns.get(i).render(sql, db);
		}
		sql.append(" FROM ");
		for (int i = 0; i < references.size(); i++) {
			if (i > 0) {
				sql.append(", ");
			}
			QuTableRefDeclare ref = references.get(i);
			// Only the table name goes through db.quote; the generated alias is appended as is.
			sql.append(db.quote(ref.getTarget().getName())).append(' ').append(ref.getName());
		}
		if (condition != null) {
			sql.append(" WHERE ");
			// The condition appends to marks as it renders, so afterwards marks lists the argument
			// for each ? in order of appearance.
			condition.render(sql, marks, db);
		}
		return sql.toString();
	}

}
