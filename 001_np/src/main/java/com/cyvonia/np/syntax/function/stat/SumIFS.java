/*
 * Sums the numbers of the first region at the cells where every criteria range passes its
 * criterion. A Boolean mask the size of the sum range is refined pair by pair through
 * filterCriteria, and each pair tests only the cells earlier pairs did not reject. statValue then
 * adds the Number values under TRUE mask cells. If any pair matches no cell, the result is 0.0 and
 * later pairs are not evaluated.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.function.stat.critica.ICriticaFilter;
import com.cyvonia.np.syntax.grid.GridHelper;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

public final class SumIFS extends Function {

	private static final long serialVersionUID = 1L;
	
	public SumIFS() {
		parameters().add(new Parameter("range", 0, "求和区域范围"));
		parameters().add(new Parameter("criteria_range1", 0, "计算关联条件的第一个区域"));
		parameters().add(new Parameter("criteria1", 0, "关联条件，形式可以为数字、表达式、单元格引用或文本"));
		parameters().add(new Parameter("more_criteria", 0, "其它关联条件", true));
	}

	@Override
	public boolean isInfiniteParameter() {
		return true;
	}
	
	@Override
	public int infiniteParameterCount() {
		return 2;
	}
	
	@Override
	public String name() {
		return "SumIFS";
	}

	@Override
	public String title() {
		return "对区域中满足多个条件的单元格求和";
	}

    @Override
    public int validate(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // Beyond three arguments the count must be odd, so every criteria range has a criterion
        // after it: five arguments are accepted, four are rejected.
        if (parameters.size() > 3 && parameters.size() % 2 == 0) {
            throw new SyntaxException("传入参数不完整。");
        }
        GridHelper.checkRangeParam(context, parameters.get(0));
        // Checks the sum range and the criteria ranges at positions 1, 3, 5 and so on; the
        // criteria themselves are not checked.
        for (int p = 1; p < parameters.size(); p += 2) {
            GridHelper.checkRangeParam(context, parameters.get(p));
        }
        return super.validate(context, parameters);
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return 3;
    }

    @Override
    public String category() {
        return "统计函数";
    }

    @Override
    public boolean support(Language lang) {
        return lang == Language.FORMULA || lang == Language.EXCEL || lang == Language.EXPLAIN;
    }

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		ArrayData range = GridHelper.evalRegionValue(context, parameters.get(0));
		if (range == null) {
			return null;
		}
		ArrayData criteria = new ArrayData(1, range.xSize(), range.ySize());
		// Stops before the last index, so each step reads a range together with the criterion
		// right after it.
		for (int cur = 1; cur < parameters.size() - 1; cur += 2) {
			if (!filterCriteria(context, parameters.get(cur), parameters.get(cur + 1), criteria)) {
				return 0.0;
			}
		}
		return statValue(range, criteria);
	}
	
	private boolean filterCriteria(IContext context, IASTNode rangeNode, 
			IASTNode criteriaNode, ArrayData criteria) throws SyntaxException {
		ArrayData range = GridHelper.evalRegionValue(context, rangeNode);
		// Each criteria range must match the sum range's columns and rows exactly, because the
		// mask is indexed by the same positions.
		if (range == null || range.xSize() != criteria.xSize() 
				|| range.ySize() != criteria.ySize()) {
			throw new SyntaxException(rangeNode.getToken(), "指定的条件范围错误。");
		}
		ICriticaFilter filter = StatIFFunction.createFilter(context, criteriaNode);
		boolean hasData = false;
		for (int x = 0; x < range.xSize(); x++) {
			for (int y = 0; y < range.ySize(); y++) {
				Boolean current = (Boolean) criteria.get(x, y);
				// 已被之前条件排除的单元格不再判断
				if (current == Boolean.FALSE) {
					continue;
				}
				if (filter.filter(range.get(x, y))) {
					criteria.set(x, y, Boolean.TRUE);
					hasData = true;
				} else {
					criteria.set(x, y, Boolean.FALSE);
				}
			}
		}
		return hasData;
	}
	
	private Double statValue(ArrayData range, ArrayData criteria) {
		double sum = 0.0;
		for (int x = 0; x < range.xSize(); x++) {
			for (int y = 0; y < range.ySize(); y++) {
				Boolean filter = (Boolean) criteria.get(x, y);
				if (filter) {
					Object value = range.get(x, y);
					if (value instanceof Number) {
						sum += ((Number) value).doubleValue();
					}
				}
			}
		}
		return sum;
	}

}
