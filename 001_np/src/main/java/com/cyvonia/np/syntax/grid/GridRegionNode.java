/*
 * Formula node for a cell region whose values are read from the worksheet's GridData. A whole-row
 * reference is widened to columns 1 through the last column, and a whole-column reference to rows
 * 1 through the last row; getDataRegion exposes that widened rectangle. evaluate builds a typed
 * array from GridHelper.enumValues, keeping only numbers when the range counts as numeric and only
 * text otherwise. evaluateRaw keeps the listed values unchanged in an array of base type 0.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.cell.IWorksheet;
import com.cyvonia.np.syntax.cell.Region;
import com.cyvonia.np.syntax.cell.RegionNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 表格节点
 * 
 */
public final class GridRegionNode extends RegionNode {

    /**
     * 构造方法
     */
    public GridRegionNode(Token token, IWorksheet workSheet, Region region, int options) {
        super(token, workSheet, region, options);
    }

    /**
     * 构造方法
     */
    public GridRegionNode(Token token, IWorksheet workSheet, Region region) {
        super(token, workSheet, region);
    }

    /**
     * 求解数据节点
     */
    @Override
    public Object evaluate(IContext context) throws SyntaxException {
        GridData grid = ((IGridDataProvider) workSheet).getGridData();
        // Row mode is tested before column mode here, while evaluateRaw tests them in the opposite
        // order.
        if (region.isRowMode())
            return evalRow(grid, region);
        else if (region.isColMode())
            return evalCol(grid, region);
        else
            return evalRect(grid, region);
    }

    private ArrayData evalRow(GridData grid, Region dataRegion) {
        Region rowRegion = getRowRegion(grid, dataRegion);

        return evalRect(grid, rowRegion);
    }

    /**
     * Widening uses the grid's counts at call time, so the result changes if the grid grows.
     */
    public Region getDataRegion() {
        if (region.isRowMode())
            return getRowRegion(((IGridDataProvider) workSheet).getGridData(), region);
        else if (region.isColMode())
            return getColRegion(((IGridDataProvider) workSheet).getGridData(), region);
        else
            return region;
    }

    private Region getRowRegion(GridData grid, Region dataRegion) {
        // Example: with 10 columns, rows 3 to 5 become the rectangle from column 1, row 3 to
        // column 9, row 5; column 0 is not included.
        return new Region(1, dataRegion.top(), grid.getColCount() - 1, dataRegion.bottom());
    }

    private ArrayData evalCol(GridData grid, Region dataRegion) {
        Region colRegion = getColRegion(grid, dataRegion);

        return evalRect(grid, colRegion);
    }

    private Region getColRegion(GridData grid, Region dataRegion) {
        // Example: with 20 rows, columns 2 to 4 become the rectangle from column 2, row 1 to
        // column 4, row 19; row 0 is not included.
        return new Region(dataRegion.left(), 1, dataRegion.right(), grid.getRowCount() - 1);
    }

    private ArrayData evalRect(GridData grid, Region dataRegion) {
        // The list is sized to the region and filled in row-major order by enumValues, whose
        // return value sets the array's base type.
        List<Object> values = new ArrayList<>(dataRegion.size());
        int baseType = GridHelper.enumValues(grid, dataRegion, values);

        ArrayData arr = new ArrayData(baseType, dataRegion.colSize(), dataRegion.rowSize());
        // A numeric verdict keeps only Number values and blanks everything else, so text cells in
        // a mixed range become null.
        if (baseType == 3) {
            for (int row = dataRegion.top(); row <= dataRegion.bottom(); row++) {
                for (int col = dataRegion.left(); col <= dataRegion.right(); col++) {
                    int x = col - dataRegion.left();
                    int y = row - dataRegion.top();
                    // The index y * width + x matches the order enumValues uses. For example, with
                    // left 2, top 4 and width 3, cell (3, 5) has x 1, y 1 and index 4.
                    Object value = values.get(y * dataRegion.colSize() + x);
                    arr.set(x, y, (value instanceof Number) ? value : null);
                }
            }
        } else {
            for (int row = dataRegion.top(); row <= dataRegion.bottom(); row++) {
                for (int col = dataRegion.left(); col <= dataRegion.right(); col++) {
                    int x = col - dataRegion.left();
                    int y = row - dataRegion.top();
                    Object value = values.get(y * dataRegion.colSize() + x);
                    // Calendar values are formatted by DataType.formatValue with code 2; all other
                    // values become their toString text, and null stays null.
                    if (value instanceof Calendar) {
                        arr.set(x, y, DataType.formatValue(2, value));
                    } else {
                        arr.set(x, y, (value == null) ? null : value.toString());
                    }
                }
            }
        }
        return arr;
    }

    @Override
    public ArrayData evaluateRaw(IContext context) throws SyntaxException {
        GridData grid = ((IGridDataProvider) workSheet).getGridData();
        if (region.isColMode()) {
            return evalColRaw(grid, region);
        }else if (region.isRowMode()) {
            return evalRowRaw(grid, region);
        } else {
            return evalRectRaw(grid, region);
        }
    }

    private ArrayData evalColRaw(GridData grid, Region dataRegion) {
        Region colRegion = getColRegion(grid, dataRegion);
        return evalRectRaw(grid, colRegion);
    }

    private ArrayData evalRowRaw(GridData grid, Region dataRegion) {
        Region rowRegion = getRowRegion(grid, dataRegion);
        return evalRectRaw(grid, rowRegion);
    }

    private ArrayData evalRectRaw(GridData grid, Region dataRegion) {
        List<Object> values = new ArrayList<>(dataRegion.size());
        GridHelper.enumValues(grid, dataRegion, values);

        // Base type 0 with no filtering: numbers, text and nulls are stored exactly as enumValues
        // produced them.
        ArrayData arr = new ArrayData(0, dataRegion.colSize(), dataRegion.rowSize());
        for (int row = dataRegion.top(); row <= dataRegion.bottom(); row++) {
            for (int col = dataRegion.left(); col <= dataRegion.right(); col++) {
                int x = col - dataRegion.left();
                int y = row - dataRegion.top();
                Object value = values.get(y * dataRegion.colSize() + x);
                arr.set(x, y, value);
            }
        }
        return arr;
    }
}
