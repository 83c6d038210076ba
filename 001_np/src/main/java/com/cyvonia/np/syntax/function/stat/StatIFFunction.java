/*
 * Runs the shared flow behind conditional statistics such as SUMIF. It evaluates the condition
 * range, builds a criteria filter, and passes each matching value to a subclass through beginStat,
 * statValue and endStat, in that order. Without a third argument the matching condition cells
 * themselves are accumulated. With one, the stat range is reshaped to the condition range's size,
 * and the cell at the same column and row is accumulated instead.
 */
package com.cyvonia.np.syntax.function.stat;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.cell.ICellNode;
import com.cyvonia.np.syntax.cell.IRegionNode;
import com.cyvonia.np.syntax.cell.Region;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.function.stat.critica.CriticaFilterFactory;
import com.cyvonia.np.syntax.function.stat.critica.ICriticaFilter;
import com.cyvonia.np.syntax.grid.GridHelper;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 满足指定条件的统计函数抽象基类<p>
 * 该类用于提供SUMIF等函数的实现。
 *
 */
public abstract class StatIFFunction extends Function {

	private static final long serialVersionUID = 1L;

	/**
	 * Registers range, criteria and sum_range in the positions evalute reads them by; sum_range
	 * may be absent.
	 */
	public StatIFFunction() {
		parameters()
				.add(new Parameter("range", 0, "用于条件计算的单元格区域"));
		parameters()
				.add(new Parameter("criteria", 0, "用于确定对哪些单元格求和的条件"));
		parameters()
				.add(new Parameter("sum_range", 0, "统计的实际单元格区域，未指定时使用条件区域", true));
	}

	/**
	 * 函数的分类
	 */
	@Override
	public String category() {
		return "统计函数";
	}

	@Override
	public boolean support(Language lang) {
		return lang == Language.FORMULA || lang == Language.EXCEL || lang == Language.EXPLAIN;
	}
	
    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return 3;
    }
    
	@Override
	public int validate(IContext context, List<IASTNode> parameters) throws SyntaxException {
		GridHelper.checkRangeParam(context, parameters.get(0));
		if (parameters.size() >= 3) {
			GridHelper.checkRangeParam(context, parameters.get(2));
		}
		return 3;
	}

	/**
	 * 执行函数
	 */
	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		ArrayData range = GridHelper.evalRegionValue(context, parameters.get(0));
		// A null condition range returns null before the criteria argument is ever evaluated.
		if (range == null) {
			return null;
		}
		ICriticaFilter filter = createFilter(context, parameters.get(1));
		if (parameters.size() < 3) {
			return statValues(range, filter);
		}
		ArrayData stat_range = evalStatRange(context, parameters.get(2), range.xSize(), range.ySize());
		return statValues(range, filter, stat_range);
	}
	
	static ICriticaFilter createFilter(IContext context, IASTNode param) throws SyntaxException {
		Object critica = param.evaluate(context);
		try {
			return CriticaFilterFactory.createFilter(critica);
		} catch (SyntaxException e) {
			// Rewraps the factory error with the criteria argument's token, so the failure points
			// at that argument.
			throw new SyntaxException(param.getToken(), e);
		}
	}
	
	public static ArrayData evalStatRange(IContext context, IASTNode param, 
			int xSize, int ySize) throws SyntaxException {
		if (param instanceof IRegionNode) {
			IRegionNode regionNode = (IRegionNode) param;
			Region region = regionNode.getCellRegion();
			// A region already sized like the condition range is read as is; otherwise it is read
			// at the requested size.
			if (region.colSize() == xSize && region.rowSize() == ySize) {
				return regionNode.evaluateRaw(context);
			}
			return regionNode.evaluateRaw(context, xSize, ySize);
		} else if (param instanceof ICellNode) {
			Object value = param.evaluate(context);
			if (value instanceof ArrayData) {
				return getRangedArray((ArrayData) value, xSize, ySize);
			} else {
				// A single non-array value becomes an array of base type 0 holding the value at
				// column 0, row 0; other positions are not set here.
				ArrayData arr = new ArrayData(0, xSize, ySize);
				arr.set(0, 0, value);
				return arr;
			}
		}
		ArrayData arr = (ArrayData) param.evaluate(context);
		return getRangedArray(arr, xSize, ySize);
	}

    /**
     * Returns the same array when the sizes match. Otherwise it copies the overlapping part into a
     * new array of the same base type, dropping extra cells and leaving missing ones unset.
     */
    private static ArrayData getRangedArray(ArrayData arr, int xSize, int ySize) {
        if (arr.xSize() == xSize && arr.ySize() == ySize) {
			return arr;
		}
		ArrayData range = new ArrayData(arr.baseType(), xSize, ySize);
		// An array with ySize 0 is read by index alone into row 0. For example, three items
		// reshaped to 2 by 2 put items 0 and 1 at (0,0) and (1,0).
		if (arr.ySize() == 0) {
		    for (int x = 0; x < Math.min(arr.xSize(), xSize); x++) {
		        range.set(x, 0, arr.get(x));
		    }
		} else {
    		for (int x = 0; x < Math.min(arr.xSize(), xSize); x++) {
    			for (int y = 0; y < Math.min(arr.ySize(), ySize); y++) {
    				range.set(x, y, arr.get(x, y));
    			}
    		}
		}
		return range;
    }
	
	private Object statValues(ArrayData range, ICriticaFilter filter) {
		beginStat(range);
		for (Object value : range) {
			if (filter.filter(value)) {
				statValue(value);
			}
		}
		return endStat();
	}

	private Object statValues(ArrayData range, ICriticaFilter filter, ArrayData stat_range) {
		beginStat(stat_range);
		// The iterator's column and row of the current condition cell select the matching
		// stat_range cell.
		ArrayData.ItemIterator i = range.itemIterator();
		while (i.hasNext()) {
			Object value = i.next();
			if (filter.filter(value)) {
				statValue(stat_range.get(i.x(), i.y()));
			}
		}
		return endStat();
	}
	
	protected abstract void beginStat(ArrayData statValues);
	
	protected abstract void statValue(Object value);
	
	protected abstract Object endStat();
}
