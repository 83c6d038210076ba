/*
 * Implements a multi-column row lookup, also callable as VRLookUp. The lookup value is a single
 * row of values. The first table row whose leading columns equal that row element by element
 * supplies the cell in the requested column. evalute normalises the lookup value through
 * getLookUpValue, gets the table through VLookUp.getRawArray and validates the 1-based column
 * number before lookup scans the rows from top to bottom.
 */
package com.cyvonia.np.syntax.function.lookup;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 在数据区域开始的多列中按行查找与查找值数组相同的行，并返回该行中指定列处的值。
 */
public final class VRegionLookUp extends Function {

    private static final long serialVersionUID = 1L;

    public VRegionLookUp() {
        parameters().add(new Parameter("lookup_value", 11, "查找的数组或单元格区域值，必须为单行多列的数组"));
        parameters().add(new Parameter("table_array", 11, "包含数据的区域"));
        parameters().add(new Parameter("col_index_num", 3, "返回的匹配值的列号"));
    }

    @Override
    public String name() {
        return "VRegionLookUp";
    }

    @Override
    public String[] aliases() {
        return new String[] {"VRLookUp"};
    }

    @Override
    public String title() {
        return "在表格或数值数组开始的多列中，按行方向搜索值，然后返回表格或数组中指定列的所在行中的值。";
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
        ArrayData lookupVal = getLookUpValue(context, parameters.get(0));
        if (lookupVal == null) {
            return null;
        }
        ArrayData lookupArr = VLookUp.getRawArray(context, parameters.get(1));
        // A table narrower than the lookup row cannot match, so null is returned instead of an
        // error.
        if (lookupArr == null || lookupArr.xSize() < lookupVal.xSize()) {
            return null;
        }
        Number colNum = (Number) parameters.get(2).evaluate(context);
        if(null == colNum || colNum.intValue() < 1 || colNum.intValue() > lookupArr.xSize()) {
            throw new SyntaxException(parameters.get(2).getToken(),"指定返回列号错误。");
        }
        return lookup(lookupVal, lookupArr, colNum.intValue() - 1);
    }

    private Object lookup(ArrayData lookupVal, ArrayData lookupArr, int returnCol) {
        // For example, looking up a, 1 against rows a, 2, x and a, 1, y with column 3 (index 2):
        // row 0 differs at the second column and row 1 matches, so y is returned. If no row
        // matches, the result is null.
        for (int y = 0; y < lookupArr.ySize(); y++) {
            if (compareRow(lookupVal, lookupArr, y) == 0) {
                return lookupArr.get(returnCol, y);
            }
        }
        return null;
    }

    private int compareRow(ArrayData lookupVal, ArrayData lookupArr, int y) {
        // Only the first lookupVal.xSize() columns are compared, and the first non-zero
        // compareObject result is returned; the caller only tests it against 0.
        for (int x = 0; x < lookupVal.xSize(); x++) {
            int c = DataType.compareObject(lookupVal.get(x), lookupArr.get(x, y));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private ArrayData getLookUpValue(IContext context, IASTNode param) throws SyntaxException {
        ArrayData arr = VLookUp.getRawArray(context, param);
        if (arr == null) {
            return null;
        }
        // A ySize of 0 means a one-dimensional array, which is used as is. A single-row region is
        // reduced to that row, and taller regions are rejected.
        if (arr.ySize() == 0) {
            return arr;
        }
        if (arr.ySize() == 1) {
            return arr.getRow(0);
        }
        throw new SyntaxException(param.getToken(),"查找的值区域错误，必须为单行区域。");
    }

}
