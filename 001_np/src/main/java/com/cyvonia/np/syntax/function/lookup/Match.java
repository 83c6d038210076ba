/*
 * Implements a MATCH-style formula function that returns the 1-based position of a value within a
 * single row or column. evalute reads the value, fetches the region through GridHelper, refuses a
 * two-dimensional region and reads the optional mode, which defaults to 1. match then picks a
 * comparator from the value's runtime type and dispatches to the ascending, exact or descending
 * search. Both comparators return -2 for an item of another kind, which none of the searches
 * counts as a match. Positions are displayed with a grouped integer format.
 */
package com.cyvonia.np.syntax.function.lookup;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.format.IDataFormator;
import com.cyvonia.np.syntax.format.IFormatable;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.grid.GridHelper;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Comparator;
import java.util.List;

/**
 * 单元格区域 （区域：工作表上的两个或多个单元格。区域中的单元格可以相邻或不相邻。）中搜索指定项，然后返回该项在单元格区域中的相对位置
 */
public final class Match extends Function implements IFormatable {

	private static final long serialVersionUID = 1L;

	public Match() {
		parameters().add(new Parameter("lookup_value", 0, "要匹配的值"));
		parameters().add(new Parameter("lookup_array", 0, "要搜索的单元格区域"));
		parameters().add(new Parameter("match_type", 3, "匹配模式", true));
	}

	@Override
	public String name() {
		return "Match";
	}

	@Override
	public String title() {
		return "单元格区域 （区域:工作表上的两个或多个单元格。区域中的单元格可以相邻或不相邻。）中搜索指定项，然后返回该项在单元格区域中的相对位置";
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 3;
	}

	@Override
	public String category() {
		return "查找函数";
	}

	@Override
	public int validate(IContext context, List<IASTNode> parameters) throws SyntaxException {
		GridHelper.checkRangeParam(context, parameters.get(1));
		return super.validate(context, parameters);
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		Object value = parameters.get(0).evaluate(context);
		if (DataType.isNull(value)) {
			return null;
		}
		ArrayData arr = GridHelper.evalRegionValue(context, parameters.get(1));
		// A region with more than one column and more than one row is refused; a single row, a
		// single column or a one-dimensional array passes.
		if (arr.xSize() > 1 && arr.ySize() > 1) {
			throw new SyntaxException("匹配范围错误。");
		}
		// 判断匹配模式，默认值为1
		int mode = 1;
		if (parameters.size() > 2) {
			Number modeVal = (Number) parameters.get(2).evaluate(context);
			if (modeVal != null) {
				mode = modeVal.intValue();
			}
		}
		return match(value, arr, mode, parameters);
	}

	private Integer match(Object value, ArrayData arr, int mode, List<IASTNode> parameters) throws SyntaxException {
		Comparator<Object> cmp = createComparator(value, parameters.get(0));
		switch (mode) {
		case 1:
			return matchASC(value, arr, cmp);
		case 0:
			return matchEqual(value, arr, cmp);
		case -1:
			return matchDESC(value, arr, cmp);
		default:
			// Any mode other than 1, 0 or -1 fails, and a token is attached only when the mode
			// argument was actually given.
			throw new SyntaxException(parameters.size() >= 3 ? parameters.get(2).getToken() : null,
					name() + "()函数指定了错误的匹配方式。");
		}
	}

	/** 根据值类型创建比较器，只处理字符串和数值类型。 */
	private Comparator<Object> createComparator(Object value, IASTNode valNode) throws SyntaxException {
		int type = DataType.typeOf(value);
		// The type code from DataType.typeOf selects the comparator; any code other than the two
		// listed raises an error on the value's token.
		switch (type) {
		case 6:
			return new StringComparator();
		case 3:
			return new NumberComparator();
		default:
			throw new SyntaxException(valNode.getToken(), "查找值类型错误。");
		}
	}

	/** 查找小于或等于查找值的最大值的位置，查找区域需按升序排列。 */
	private Integer matchASC(Object value, ArrayData arr, Comparator<Object> cmp) {
		int prev = -1;
		int cur = 1;
		// Trailing null cells are excluded so the scan ends at the last real value. With 10, 20,
		// 30, null and value 25, last is 3; 10 and 20 set prev to 1 and then 2, and 30 compares as
		// 1 and ends the scan, giving 2. A value below 10 leaves prev at -1 and returns null.
		int last = arr.size() - lastNullSize(arr);
		for (Object current : arr) {
			if(cur > last) {
				break;
			}
			int c = cmp.compare(current, value);
			if (c == -1 || c == 0) {
				// 找到相等或者值更小的向下访问
				prev = cur;
			} else if (c == 1) {
				break;
			}
			cur++;
		}
		return prev == -1 ? null : prev;
	}

	/**
	 * 获取连续null值的个数（从后往前查找）
	 * @param arr 查找范围
	 * @return null值的个数
	 */
	private int lastNullSize(ArrayData arr) {
		// Counts null cells from the end back to the first non-null one. For a two-dimensional
		// array it walks rows from the bottom and columns from right to left.
		int c = 0;
		if (arr.ySize() == 0) {
			for (int x = arr.xSize() - 1; x >= 0; x--) {
				if (!DataType.isNull(arr.get(x))) {
					return c;
				}
				c++;
			}
		} else {
			for (int y = arr.ySize() - 1; y >= 0; y--) {
				for (int x = arr.xSize() - 1; x >= 0; x--) {
					if (!DataType.isNull(arr.get(x, y))) {
						return c;
					}
					c++;
				}
			}
		}
		return c;
	}

	/** 返回查找区域中第一个等于查找值的位置。 */
	private Integer matchEqual(Object value, ArrayData arr, Comparator<Object> cmp) {
		// Unlike the ordered searches, this scans every cell, trailing blanks included, and
		// returns the first equal position or null.
		int cur = 1;
		for (Object current : arr) {
			int c = cmp.compare(current, value);
			if (c == 0) {
				return cur;
			}
			cur++;
		}
		return null;
	}

	/** 查找大于或等于查找值的最小值的位置，查找区域需按降序排列。 */
	private Integer matchDESC(Object value, ArrayData arr, Comparator<Object> cmp) {
		int prev = -1;
		int cur = 1;
		// Descending counterpart: items comparing as 1 or 0 are remembered, and the first item
		// comparing as 0 or -1 ends the scan. With 30, 20, 10 and value 25, 30 sets prev to 1 and
		// 20 stops the scan, giving 1; with value 20 the result is 2.
		int last = arr.size() - lastNullSize(arr);
		for (Object current : arr) {
			if(cur > last) {
				break;
			}
			int c = cmp.compare(current, value);
			if (c == 1 || c == 0) {
				// 找到相等或者值更大的向下访问
				prev = cur;
			}
			if (c == 0 || c == -1) {
				break;
			}
			cur++;
		}
		return prev == -1 ? null : prev;
	}

	@Override
	public boolean support(Language lang) {
		return lang == Language.FORMULA || lang == Language.EXCEL || lang == Language.EXPLAIN;
	}

	@Override
	public IDataFormator getDataFormator(IContext context) throws SyntaxException {
		return new IDataFormator() {
			@Override
			public Format getFormator(IContext context) throws SyntaxException {
				// Positions are formatted as whole numbers with grouping, so 1234 shows as 1,234.
				return new DecimalFormat("#,###");
			}
		};
	}

	private static final class StringComparator implements Comparator<Object> {

		/**
		 * 比较两个字符串的值
		 */
		@Override
		public int compare(Object o1, Object o2) {
			// A non-String item gets -2, so it is neither matched nor able to end an ordered scan;
			// a null item is still passed on to compareZHString.
			if (o1 != null && !(o1 instanceof String)) {
				return -2;
			}
			int c = DataType.compareZHString((String)o1, (String)o2);
			if (c == 0) {
				return 0;
			} else if (c > 0) {
				return 1;
			} else {
				return -1;
			}
		}

	}

	private static final class NumberComparator implements Comparator<Object> {

		/**
		 * 比较两个数
		 */
		@Override
		public int compare(Object o1, Object o2) {
			// -2 flags an item that is not a Number, a blank included.
			if (!(o1 instanceof Number)) {
				return -2;
			}
			return DataType.compare(((Number)o1).doubleValue(), ((Number)o2).doubleValue());
		}

	}

}
