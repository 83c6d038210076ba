/*
 * A field reached through a table alias. It builds = and IN conditions with itself on the left,
 * and it renders as alias.field with the field name quoted through DbMetadata.
 */
package com.cyvonia.np.sql.def.exp;

import com.cyvonia.np.sql.db.DbMetadata;
import com.cyvonia.np.sql.def.query.QuTableRefDeclare;
import com.cyvonia.np.sql.def.table.TableFieldDefine;

/**
 * 经表引用访问的字段表达式，写作{@code 别名.字段名}。
 */
public class TableFieldRefExpr {

	private final QuTableRefDeclare reference;
	private final TableFieldDefine field;

	public TableFieldRefExpr(QuTableRefDeclare reference, TableFieldDefine field) {
		this.reference = reference;
		this.field = field;
	}

	public TableFieldDefine getField() {
		return field;
	}

	/**
	 * 等于条件。
	 * 
	 * @param operand 参数声明或字段表达式
	 * @return 条件表达式
	 */
	public ConditionalExpr xEq(Object operand) {
		return new ConditionalExpr(ConditionalExpr.EQ, this, operand);
	}

	/**
	 * IN条件，每个操作数一个位置。
	 * 
	 * @param operands 参数声明或字段表达式
	 * @return 条件表达式
	 */
	public ConditionalExpr xIn(Object... operands) {
		return new ConditionalExpr(ConditionalExpr.IN, this, operands);
	}

	public void render(StringBuilder sql, DbMetadata db) {
		// The alias is written as-is; only the field name goes through quote. Example: t.order
		// becomes t."ORDER" when ORDER is reserved and the database stores upper case.
		sql.append(reference.getName()).append('.').append(db.quote(field.getName()));
	}

}
