/*
 * Tree of SQL conditions: leaves compare a field with operands, and and() nests two conditions.
 * render walks the tree left to right, writing '?' for each argument and appending that argument
 * to marks. This keeps marks in the same order as the placeholders, which Session relies on to
 * bind values.
 */
package com.cyvonia.np.sql.def.exp;

import com.cyvonia.np.sql.db.DbMetadata;
import com.cyvonia.np.sql.def.arg.ArgumentDeclare;

import java.util.List;

/**
 * 条件表达式：字段与操作数比较（{@code =}、{@code IN}），或两个条件的{@code AND}。
 */
public class ConditionalExpr {

	static final String EQ = " = ";
	static final String IN = " IN ";
	private static final String AND = " AND ";

	private final String operator;
	private final Object left;
	private final Object[] operands;

	ConditionalExpr(String operator, Object left, Object... operands) {
		this.operator = operator;
		this.left = left;
		this.operands = operands;
	}

	/**
	 * 与另一个条件同时成立，写作{@code (左) AND (右)}。
	 * 
	 * @param other 另一个条件
	 * @return 条件表达式
	 */
	public ConditionalExpr and(ConditionalExpr other) {
		// Stores this as the left side and other as the single operand.
		return new ConditionalExpr(AND, this, other);
	}

	/**
	 * 写出条件的SQL，参数写作{@code ?}，并按其出现顺序记入{@code marks}。
	 * 
	 * @param sql SQL
	 * @param marks 依次对应每个{@code ?}的参数
	 * @param db 数据库元数据
	 */
	public void render(StringBuilder sql, List<ArgumentDeclare> marks, DbMetadata db) {
		// The operator is compared by identity against the class constants.
		if (operator == AND) {
			sql.append('(');
			renderOperand(sql, left, marks, db);
			// Parentheses keep each side's precedence. Example: (a.id = ?) AND (b.x IN (?, ?)),
			// with marks [id argument, first x argument, second x argument].
			sql.append(')').append(AND).append('(');
			renderOperand(sql, operands[0], marks, db);
			sql.append(')');
			return;
		}
		renderOperand(sql, left, marks, db);
		sql.append(operator);
		if (operator == IN) {
			sql.append('(');
			for (int i = 0; i < operands.length; i++) {
				if (i > 0) {
					sql.append(", ");
				}
				renderOperand(sql, operands[i], marks, db);
			}
			sql.append(')');
		} else {
			renderOperand(sql, operands[0], marks, db);
		}
	}

	/**
	 * Literal values are rejected, so every value reaches the database as a bound parameter.
	 */
	private static void renderOperand(StringBuilder sql, Object operand, List<ArgumentDeclare> marks, DbMetadata db) {
		if (operand instanceof ArgumentDeclare) {
			sql.append('?');
			marks.add((ArgumentDeclare) operand);
		} else if (operand instanceof TableFieldRefExpr) {
			((TableFieldRefExpr) operand).render(sql, db);
		} else if (operand instanceof ConditionalExpr) {
			((ConditionalExpr) operand).render(sql, marks, db);
		} else {
			// values are never written into the SQL: they are passed through arguments
			throw new IllegalArgumentException("Unsupported operand, declare an argument instead: " + operand);
		}
	}

}
