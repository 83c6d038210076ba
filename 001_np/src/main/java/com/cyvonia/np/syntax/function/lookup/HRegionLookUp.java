/*
 * Searches a table column by column for a column whose leading cells match a whole column of
 * lookup values. It then returns the cell in that column at a given 1-based row. evalute
 * normalizes the lookup argument with getLookUpValue, gets the table through VLookUp.getRawArray
 * and checks the row number. lookup then scans columns from left to right with compareCol and
 * returns the first full match, or null when no column matches.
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
 * 在表格或数值数组开始的多行中，按栏方向搜索值，然后返回表格或数组中指定行的所在列中的值
 * 
 */
public final class HRegionLookUp extends Function {

    private static final long serialVersionUID = 1L;

    public HRegionLookUp() {
        this.parameters().add(new Parameter("lookup_value", 11, "查找的数组或单元格区域值，必须为单列多行"));
        this.parameters().add(new Parameter("table_array", 11, "包含数据的区域"));
        this.parameters().add(new Parameter("row_index_num", 3, "返回的匹配值的行号"));
    }

    @Override
    public String name() {
        return "HRegionLookUp";
    }

    @Override
    public String[] aliases() {
        return new String[] { "HRLookUp" };
    }

    @Override
    public String title() {
        return "在表格或数值数组开始的多行中，按栏方向搜索值，然后返回表格或数组中指定行的所在列中的值。";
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
        // If the table has fewer rows than there are lookup values, no column could match fully,
        // so null is returned early.
        if (lookupArr == null || lookupArr.ySize() < lookupVal.xSize()) {
            return null;
        }
        Number rowNum = (Number) parameters.get(2).evaluate(context);
        // A null, zero or too-large row number raises a SyntaxException. An accepted row number is
        // turned into a 0-based index before lookup.
        if (rowNum == null || rowNum.intValue() < 1 || rowNum.intValue() > lookupArr.ySize()) {
            throw new SyntaxException(parameters.get(2).getToken(), "指定返回行号错误。");
        }
        return lookup(lookupVal, lookupArr, rowNum.intValue() - 1);
    }

    private Object lookup(ArrayData lookupVal, ArrayData lookupArr, int returnRow) {
        for (int x = 0; x < lookupArr.xSize(); x++) {
            if (compareCol(lookupVal, lookupArr, x) == 0) {
                return lookupArr.get(x, returnRow);
            }
        }
        return null;
    }

    // 比较单列数值
    private int compareCol(ArrayData lookupVal, ArrayData lookupArr, int x) {
        for (int y = 0; y < lookupVal.xSize(); y++) {
            // Lookup value y is compared with the table cell at column x, row y, and the first
            // difference decides the result. Example: with lookup values {A, B}, column x matches
            // only when its rows 0 and 1 hold A and B; any rows below those are not compared.
            int c = DataType.compareObject(lookupVal.get(y), lookupArr.get(x, y));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // 变化查找的值为单列多行数据
    private ArrayData getLookUpValue(IContext context, IASTNode param) throws SyntaxException {
        ArrayData arr = VLookUp.getRawArray(context, param);
        if (arr == null) {
            return null;
        }
        // An argument with ySize() 0 is returned unchanged and skips the single-column check.
        if (arr.ySize() == 0) {
            return arr;
        }
        if (arr.xSize() == 1) {
            return arr.getCol(0);
        } else {
            throw new SyntaxException(param.getToken(), "查找的值区域错误，必须为单列区域。");
        }
    }
}
