/*
 * Implements the macro function OrderBy(field[, mode]). Each evaluation appends an OrderField,
 * built from the evaluated arguments, to a list held by the instance, and yields an empty string,
 * so the call leaves no text in the expanded result. The caller reads the collected fields through
 * getOrderFields, which returns the live list rather than a copy, and empties the list with reset
 * between uses.
 */
package com.cyvonia.np.syntax.sql;

import com.cyvonia.np.database.paging.OrderField;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.List;

/**
 * SQL宏中的排序函数：OrderBy(字段名[, 排序方式])，记录查询的排序字段，返回空字符串
 */
public class OrderBy extends Function {

	private static final long serialVersionUID = 1L;

	private final List<OrderField> orderFields = new ArrayList<>();

	public OrderBy() {
		parameters().add(new Parameter("fieldName", 6, "字段名"));
		// orderMode may be left out, as the brackets in the class comment show.
		parameters().add(new Parameter("orderMode", 6, "排序方式", true));
	}

	@Override
	public String name() {
		return "OrderBy";
	}

	@Override
	public String title() {
		return "排序";
	}

	@Override
	public String category() {
		return "SQL函数";
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 6;
	}

	/**
	 * 每次调用都要记录排序字段，不能在分析时求值
	 */
	@Override
	public boolean isStatic(IContext context, List<IASTNode> parameters) {
		return false;
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		String fieldName = (String) parameters.get(0).evaluate(context);
		// With only the field argument the mode is null, so OrderBy("A") records OrderField("A",
		// null).
		String orderMode = parameters.size() > 1 ? (String) parameters.get(1).evaluate(context) : null;
		orderFields.add(new OrderField(fieldName, orderMode));
		return "";
	}

	/**
	 * 清除记录的排序字段
	 */
	public void reset() {
		orderFields.clear();
	}

	public List<OrderField> getOrderFields() {
		return orderFields;
	}
}
