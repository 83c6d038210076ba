/*
 * Selects an element, a whole row or a whole column from an array or region using 1-based indices.
 * evalute reads a region node in raw form and otherwise casts the evaluated argument to ArrayData.
 * Arrays with ySize() 0 go to evalArray and all others go to evalMatrix. Any RuntimeException
 * raised while indexing is rethrown as RefErrorException. Only the FORMULA and EXCEL languages are
 * reported as supported.
 */
package com.cyvonia.np.syntax.function.lookup;

import com.cyvonia.np.syntax.RefErrorException;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.cell.IRegionNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 使用索引从引用或数组中选择值，可以是行号、列号，或者是行号和列号都有
 */
public final class INDEX extends Function {
    private static final long serialVersionUID = 1L;

    public INDEX() {
        this.parameters().add(new Parameter("array", 11, "单元格区域或数组常量"));
        this.parameters().add(new Parameter("row_num", 3, "选择数组中的某行，函数从该行返回数值"));
        this.parameters().add(new Parameter("col_num", 3, "选择数组中的某列，函数从该列返回数值", true));

    }

    @Override
    public String name() {
        return "INDEX";
    }

    @Override
    public String title() {
        return "使用索引从引用或数组中选择值";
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
        IASTNode region = parameters.get(0);
        ArrayData arr;
        // Region nodes go through evaluateRaw instead of evaluate. Any other argument must
        // evaluate to ArrayData or null, or the cast fails.
        if(region instanceof IRegionNode){
            arr = ((IRegionNode)region).evaluateRaw(context);
        }else{
            arr = (ArrayData) parameters.get(0).evaluate(context);
        }
        if(arr == null){
            return null;
        }
        try{
            if (arr.ySize() == 0) {
                return evalArray(context, arr, parameters);
            } else {
                return evalMatrix(context, arr, parameters);
            }
        }catch (RuntimeException e) {
            throw new RefErrorException(e);
        }
    }

    /**
     * For a one-dimensional array, a positive col_num is the position, and row_num must then be
     * null or at most 1. Otherwise row_num is the position. Example: INDEX({10,20,30}, 1, 3) gives
     * position 3 and returns 30, and INDEX({10,20,30}, 2) returns 20. Position 0, including a null
     * index, returns the whole array.
     */
    private Object evalArray(IContext context, ArrayData array, List<IASTNode> parameters) throws SyntaxException {
        int pos;
        if(parameters.size() == 3){
            Number col = (Number) parameters.get(2).evaluate(context);
            if(col == null || col.intValue() <= 0){
                Number row = (Number) parameters.get(1).evaluate(context);
                pos = row == null ? 0 : row.intValue();
            }else{
                pos = col.intValue();
                Number row = (Number) parameters.get(1).evaluate(context);
                if(row != null && row.intValue() > 1){
                    throw new SyntaxException(parameters.get(1).getToken(), "指定行索错误。");
                }
            }
        }else{
            Number row = (Number) parameters.get(1).evaluate(context);
            pos = row == null ? 0 : row.intValue();
        }
        return pos == 0 ? array : array.get(pos - 1);
    }

    private Object evalMatrix(IContext context, ArrayData matrix, List<IASTNode> parameters) throws SyntaxException {
        Number rowVal = (Number) parameters.get(1).evaluate(context);
        int row = rowVal == null ? 0 : rowVal.intValue();
        int col;
        if(parameters.size() == 3){
            Number colVal = (Number) parameters.get(2).evaluate(context);
            col = colVal == null ? 0 : colVal.intValue();
        }else{
            col = 0;
        }
        // A null index counts as 0, and at least one of row and column must be non-zero.
        if (col == 0 && row == 0) {
            throw new SyntaxException("索引位置指定错误。");
        }
        if (col == 0) {
            // Column 0 selects the whole row and row 0 selects the whole column. Otherwise get
            // takes the column index first, so INDEX(m, 2, 3) reads get(2, 1).
            return matrix.getRow(row - 1);
        }
        if (row == 0) {
            return matrix.getCol(col - 1);
        }
        return matrix.get(col - 1, row - 1);
    }
    
    @Override
    public boolean support(Language lang) {
        return lang == Language.FORMULA || lang == Language.EXCEL || lang == Language.EXCEL;
    }
}
