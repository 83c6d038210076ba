/*
 * Implements a VLOOKUP-style formula function: it searches a table's first column for a value and
 * returns the cell at the same position in the requested column. evalute validates the value, the
 * table and the 1-based column number, and reads the range_lookup flag through isRangeLookup. For
 * an approximate lookup it calls LookUp's static helpers; for an exact lookup it uses its own
 * exactLookUp methods. When the requested column is the first, the single-array variants return
 * the matched key itself. VRegionLookUp also uses getRawArray.
 */
package com.cyvonia.np.syntax.function.lookup;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.cell.IRegionNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 在表格或数值数组的首列中搜索值，然后返回表格或数组中指定列的所在行中的值。
 */
public final class VLookUp extends Function {

    private static final long serialVersionUID = -3905798338393965904L;

    public VLookUp() {
        parameters().add(new Parameter("lookup_value", 0, "要在第一列中搜索的值"));
        parameters().add(new Parameter("table_array", 11, "包含数据的区域"));
        parameters().add(new Parameter("col_index_num", 3, "返回的匹配值的列号"));
        parameters().add(new Parameter("range_lookup", 1, "是否采用近似匹配，默认为TRUE", true));
    }

    @Override
    public String name() {
        return "VLookUp";
    }

    @Override
    public String title() {
        return "在表格或数值数组的首列中搜索值，然后返回表格或数组中指定列的所在行中的值。详细用法参考Excel帮助。";
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return 0;
    }

    @Override
    public String category() {
        return "查找函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // 查找值
        Object value = parameters.get(0).evaluate(context);
        if (value == null) {
            return null;
        }
        // As in LookUp, a declared type of 0 falls back to the value's own type. That type is then
        // used to read the first column.
        int lookupType = parameters.get(0).getType(context);
        if (lookupType == 0) {
            lookupType = DataType.typeOf(value);
        }
        // 数据表
        ArrayData lookupTable = getRawArray(context, parameters.get(1));
        if (lookupTable == null || lookupTable.size() == 0) {
            return null;
        }
        // 返回列号
        int returnCol = ((Number)parameters.get(2).evaluate(context)).intValue();
        if (returnCol < 1 || returnCol > lookupTable.xSize()) {
            throw new SyntaxException(parameters.get(2).getToken(), "查找的返回值列号越界。");
        }
        // 模糊查找
        boolean range_lookup = isRangeLookup(context, parameters);
        ArrayData lookupArr = lookupTable.getCol(0, lookupType);
        if (range_lookup) {
            if (returnCol == 1) {
                return LookUp.lookUp(value, lookupArr);
            }
            ArrayData returnArr = lookupTable.getCol(returnCol - 1);
            return LookUp.lookUp(value, lookupArr, returnArr);
        } else {
            // 精确查找
            if (returnCol == 1) {
                return exactLookUp(value, lookupArr);
            }
            ArrayData returnArr = lookupTable.getCol(returnCol - 1);
            return exactLookUp(value, lookupArr, returnArr);
        }
    }

    /**
     * 公共方法用来获取模糊查找标志。
     *
     * @param context 上下文
     * @param parameters 语法树参数集
     * @return 是否采用模糊查找
     * @throws SyntaxException 公式异常
     */
    public static boolean isRangeLookup(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // An omitted fourth argument means approximate matching. A Boolean is used as is, and a
        // number is true unless it equals 0, so 2 gives true and 0 gives false. Any other result,
        // null included, gives false.
        if (parameters.size() < 4) {
            return true;
        }
        Object value = parameters.get(3).evaluate(context);
        if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue();
        }
        if (value instanceof Number) {
            return DataType.compare(((Number)value).doubleValue(), 0.0) != 0;
        }
        return false;
    }

    /**
     * 精确查找值。
     *
     * @param value 查找值
     * @param lookupArr 查找数组
     * @return 对应的返回值
     * @throws SyntaxException 公式异常
     */
    public static Object exactLookUp(Object value, ArrayData lookupArr) throws SyntaxException {
        // Returns the first item equal to the value, or null if there is none; unlike the
        // approximate path, item order does not matter.
        for (Object item : lookupArr) {
            if (DataType.compare(lookupArr.baseType(), value, item) == 0) {
                return item;
            }
        }
        return null;
    }

    /**
     * 精确查找值。
     *
     * @param value 查找值
     * @param lookupArr 查找数组
     * @param returnArr 返回值数组
     * @return 对应的返回值
     * @throws SyntaxException 公式异常
     */
    public static Object exactLookUp(Object value, ArrayData lookupArr, ArrayData returnArr) throws SyntaxException {
        // Same scan, but the matched position indexes the return column, by x alone when that
        // column is one-dimensional.
        ArrayData.ItemIterator i = lookupArr.itemIterator();
        while (i.hasNext()) {
            Object item = i.next();
            if (DataType.compare(lookupArr.baseType(), value, item) == 0) {
                if (returnArr.ySize() == 0) {
                    return returnArr.get(i.x());
                } else {
                    return returnArr.get(i.x(), i.y());
                }
            }
        }
        return null;
    }

    /**
     * 如果参数是区域引用，获取其原始值数组，否则直接求值。
     *
     * @param context 上下文
     * @param param 参数节点
     * @return 引用对象数组
     * @throws SyntaxException 公式异常
     */
    public static ArrayData getRawArray(IContext context, IASTNode param) throws SyntaxException {
        // Region references are read through evaluateRaw; any other node must evaluate to an
        // ArrayData, or the cast fails.
        if (param instanceof IRegionNode) {
            return ((IRegionNode)param).evaluateRaw(context);
        }
        return (ArrayData)param.evaluate(context);
    }
}
