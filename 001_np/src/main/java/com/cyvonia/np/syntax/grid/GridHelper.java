/*
 * Static helpers that read grid cells for formula functions. They enumerate a rectangular region
 * into a flat list with a text-or-number verdict, read one cell as a general value or as a number,
 * map a cell's data type code, and check or evaluate range arguments. Type codes 2 to 4 are read
 * through getFloat, code 5 becomes a Calendar where a general value is read, and code 0 text
 * becomes a Double when it parses.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.grid.CellField;
import com.cyvonia.np.grid.GridCell;
import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.cell.ICellNode;
import com.cyvonia.np.syntax.cell.IRegionNode;
import com.cyvonia.np.syntax.cell.Region;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.StringUtils;

import java.util.Calendar;
import java.util.List;

/**
 * 表格函数辅助类
 * 
 */
public class GridHelper {

    /**
     * Cannot be instantiated; every member is static.
     */
    private GridHelper() {
    }

    /**
     * 获取区域数据(返回数据基本类型)
     */
    public static int enumValues(GridData grid, Region region, List<Object> values) {
        // Values are appended one per cell in row-major order, top row first. The cell at offset
        // (x, y) therefore lands at index y * width + x, which callers depend on.
        boolean hasNumber = false;
        // Example verdicts: {"abc", 5} gives 3, {"abc", empty} gives 6, and an all-empty range
        // gives 3, because only text with no number yields 6.
        boolean hasText = false;
        for (int row = region.top(); row <= region.bottom(); row++) {
            for (int col = region.left(); col <= region.right(); col++) {
                if ((col < grid.getColCount()) && (row < grid.getRowCount())) {
                    CellField cf = grid.expandCell(col, row);
                    // Only the top-left cell of a merged area contributes its value. Other covered
                    // cells, and cells outside the grid, add null so positions stay aligned.
                    if ((cf.left == col) && (cf.top == row)) {
                        GridCell cell = grid.getCellEx(col, row);
                        String cellData = cell.getCellData();
                        switch (cell.getDataType()) {
                        case 2:
                        case 3:
                        case 4:
                            hasNumber = true;
                            // A numeric cell marks the range as numeric even when it is empty, and
                            // then adds null.
                            if (StringUtils.isEmpty(cellData))
                                values.add(null);
                            else
                                values.add(cell.getFloat());
                            break;
                        // Type 0 text that parses adds a Double and breaks out; empty or
                        // unparsable text falls through to the default branch.
                        case 0:
                            // Untyped text that parses, such as a formula result, is a number.
                            if (!StringUtils.isEmpty(cellData))
                                try {
                                    values.add(Double.parseDouble(cellData));
                                    hasNumber = true;
                                    break;
                                } catch (NumberFormatException e) {
                                    // not a number: read as text below
                                }
                        default:
                            // Other types, dates included, add the raw cell text; empty text does
                            // not mark the range as text.
                            values.add(cellData);
                            if (!StringUtils.isEmpty(cellData))
                                hasText = true;
                            break;
                        }
                    } else {
                        values.add(null);
                    }
                } else {
                    values.add(null);
                }
            }
        }

        // 仅含文本时为文本类型，否则为数值类型
        return hasNumber || (!hasText) ? 3 : 6;
    }

    /**
     * 读取单元格数值(返回通用对象)
     */
    public static Object readCellValue(GridData grid, int col, int row) {
        // Emptiness is tested through getCellData first, so an empty cell returns null whatever
        // its type; no bounds check is made here.
        String cellData = grid.getCellData(col, row);
        if (StringUtils.isEmpty(cellData))
            return null;

        GridCell cell = grid.getCellEx(col, row);
        switch (cell.getDataType()) {
        case 1:
            return cellData;
        case 2:
        case 3:
        case 4:
            return cell.getFloat();
        case 5: // 日期改为日历处理
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime(cell.getDate());
            return cal;
        }
        // Any other type is parsed as a number, falling back to the original text.
        default: {
            try {
                return Double.parseDouble(cellData);
            } catch (NumberFormatException e) {
                return cellData;
            }
        }
        }
    }

    /**
     * 读取单元格数值(返回数字类型)
     */
    public static Number readCellNumber(GridData grid, int col, int row) {
        // A number is returned only for types 2 to 4 or for type 0 text that parses, so "12.5"
        // gives 12.5; other text, dates and unparsable strings give null.
        String cellData = grid.getCellData(col, row);
        if (StringUtils.isEmpty(cellData))
            return null;

        GridCell cell = grid.getCellEx(col, row);
        switch (cell.getDataType()) {
        case 2:
        case 3:
        case 4:
            return cell.getFloat();
        case 0: {
            try {
                return Double.parseDouble(cellData);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        default:
            return null;
        }
    }

    /**
     * 获取单元格类型
     */
    public static int getCellType(GridData grid, int col, int row) {
        // Same mapping as GridCellNode.getType; positions outside the grid give 0.
        if ((col < grid.getColCount()) && (row < grid.getRowCount())) {
            GridCell cell = grid.getCellEx(col, row);
            switch (cell.getDataType()) {
            case 1:
                return 6;
            case 2:
            case 3:
            case 4:
                return 3;
            case 5: // 日期改为日历处理
                return 2;
            default:
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 验证区间或数组参数
     */
    public static void checkRangeParam(IContext context, IASTNode param) throws SyntaxException {
        // Cell and region references pass without their type being checked. Any other node must
        // report type code 11 or 0, or a SyntaxException is raised at its token.
        if ((param instanceof IRegionNode) || (param instanceof ICellNode)) {
            return;
        }

        int dataType = param.getType(context);
        if ((dataType == 11) || (dataType == 0))
            return;

        throw new SyntaxException(param.getToken(), "参数类型不匹配。");
    }

    /**
     * 求解数组参数
     */
    public static ArrayData evalRegionValue(IContext context, IASTNode rangeParam) throws SyntaxException {
        // Every result is an ArrayData with x and y sizes. Regions are read raw, without filtering
        // by text or number.
        if (rangeParam instanceof IRegionNode)
            // 求解区间
            return ((IRegionNode) rangeParam).evaluateRaw(context);
        else if (rangeParam instanceof ICellNode) {
            // 求解单值
            Object value = rangeParam.evaluate(context);
            if (value instanceof ArrayData) {
                ArrayData arr = (ArrayData) value;
                // A result that has rows is returned as is; a one-dimensional array of length n is
                // copied into an n by 1 array with the same base type.
                if (arr.ySize() > 0)
                    // 求解二维数组
                    return arr;

                ArrayData range = new ArrayData(arr.baseType(), arr.xSize(), 1);
                for (int x = 0; x < arr.xSize(); x++)
                    range.set(x, 0, arr.get(x));
                return range;
            } else {
                // A single value is wrapped in a 1 by 1 array of base type 0.
                ArrayData range = new ArrayData(0, 1, 1);
                range.set(0, 0, value);
                return range;
            }
        }

        // 求解数组
        return (ArrayData) rangeParam.evaluate(context);
    }
    
}
