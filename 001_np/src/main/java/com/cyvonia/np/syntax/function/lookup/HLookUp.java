/*
 * Performs a horizontal lookup: it searches the first row of a table for a value and returns the
 * entry in the same column of a chosen row. evalute gets the table through VLookUp.getRawArray,
 * checks the 1-based row index and reads the match mode through VLookUp.isRangeLookup. Approximate
 * matching then uses LookUp.lookUp and exact matching uses VLookUp.exactLookUp. validate adds a
 * type check on the optional fourth argument before deferring to the base class.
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
 * 在表格或数值数组的首行中搜索值，然后返回表格或数组中指定行的所在列中的值
 * 
 */
public final class HLookUp extends Function {
    private static final long serialVersionUID = 8237162224492221340L;

    public HLookUp() {
        this.parameters().add(new Parameter(
                "lookup_value", 0, "要在第一行中搜索的值"));
        this.parameters().add(new Parameter(
                "table_array", 11, "包含数据的区域"));
        this.parameters().add(new Parameter(
                "row_index_num", 3, "返回的匹配值的行号"));
        this.parameters().add(new Parameter(
                "range_lookup", 0, "是否采用近似匹配，默认为TRUE", true));
    }

    @Override
    public String name() {
        return "HLookUp";
    }

    @Override
    public String title() {
        return "在表格或数值数组的首行中搜索值，然后返回表格或数组中指定行的所在列中的值。详细用法参考Excel帮助。";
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
        Object value = parameters.get(0).evaluate(context);
        if (value == null) {
            return null;
        }
        // The static type of the lookup expression is preferred. When it reports 0, the runtime
        // value's type is used instead, and getRow reads the first row as that type.
        int lookupType = parameters.get(0).getType(context);
        if (lookupType == 0) {
            lookupType = DataType.typeOf(value);
        }
        ArrayData lookupTable = VLookUp.getRawArray(context, parameters.get(1));
        // A missing or empty table yields null rather than an error.
        if(lookupTable == null || lookupTable.size() == 0){
            return null;
        }
        // row_index_num is 1-based and must lie in 1..ySize(). It is checked before range_lookup
        // is read.
        int returnRow = ((Number) parameters.get(2).evaluate(context)).intValue();
        if (returnRow < 1 || returnRow > lookupTable.ySize()) {
            throw new SyntaxException(parameters.get(2).getToken(), "查找的返回值行号越界。");
        }
        boolean range_lookup = VLookUp.isRangeLookup(context, parameters);
        ArrayData lookupArr = lookupTable.getRow(0, lookupType);
        if (range_lookup) {
            // Row 1 is the search row itself, so the single-array form returns the matched entry
            // directly. Otherwise a row_index_num of 3 reads getRow(2) as the parallel return row.
            if (returnRow == 1) {
                return LookUp.lookUp(value, lookupArr);
            } else {
                ArrayData returnArr = lookupTable.getRow(returnRow - 1);
                return LookUp.lookUp(value, lookupArr, returnArr);
            }
        } else {
            if (returnRow == 1) {
                return VLookUp.exactLookUp(value, lookupArr);
            } else {
                ArrayData returnArr = lookupTable.getRow(returnRow - 1);
                return VLookUp.exactLookUp(value, lookupArr, returnArr);
            }
        }
    }
    
    @Override
    public int validate(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // The fourth argument is optional. When it is present, its static type code must be 0, 1
        // or 3.
        if(parameters.size() >= 4) {
            int type = parameters.get(3).getType(context);
            if (type != 1 && type != 0 && type != 3) {
                throw new SyntaxException(parameters.get(3).getToken(), "参数类型不匹配！");
            }
        }
        return super.validate(context, parameters);
    }
    
    
}
