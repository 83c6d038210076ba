/*
 * Formula node for a single cell reference, read from the GridData of its worksheet, which is cast
 * to IGridDataProvider. getType maps the cell's data type code to a formula type code, using the
 * same mapping as GridHelper.getCellType. evaluate returns the cell's value as text, a number, a
 * Calendar or null. Positions at or beyond the grid's column or row count give type 0 and a null
 * value.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.grid.GridCell;
import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.cell.CellNode;
import com.cyvonia.np.syntax.cell.IWorksheet;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.StringUtils;

import java.util.Calendar;

/**
 * 表格节点
 * 
 */
public final class GridCellNode extends CellNode {

    /**
     * 构造方法
     */
    public GridCellNode(Token token, IWorksheet workSheet, Position position, int options) {
        super(token, workSheet, position, options);
    }

    /**
     * 构造方法
     */
    public GridCellNode(Token token, IWorksheet workSheet, Position position) {
        super(token, workSheet, position);
    }

    /**
     * 获取节点类型代码
     */
    @Override
    public int getType(IContext context) throws SyntaxException {
        GridData grid = ((IGridDataProvider) workSheet).getGridData();
        // Both counts are checked before getCellEx is called.
        if ((position.col() < grid.getColCount()) && (position.row() < grid.getRowCount())) {
            GridCell cell = grid.getCellEx(position.col(), position.row());
            // 单元格数据类型映射为公式数据类型
            switch (cell.getDataType()) {
            // Type 1 cells evaluate as plain text and report 6, the same code enumValues returns
            // for a text-only range.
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
     * 求解数据节点
     */
    @Override
    public Object evaluate(IContext context) throws SyntaxException {
        GridData grid = ((IGridDataProvider) workSheet).getGridData();
        if ((position.col() < grid.getColCount()) && (position.row() < grid.getRowCount())) {
            GridCell cell = grid.getCellEx(position.col(), position.row());
            // Empty cell data returns null before the type is examined, so an empty date or number
            // cell is null rather than zero.
            if (StringUtils.isEmpty(cell.getCellData())) {
                return null;
            }

            switch (cell.getDataType()) {
            case 1:
                return cell.getCellData();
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
            // Other types, 0 included, become a Double when the text parses and otherwise stay
            // text: "3.5" gives 3.5, while "N/A" stays "N/A".
            default: {
                // 能解析为数字则返回数字，否则返回原文本
                String val = cell.getCellData();
                try {
                    return Double.parseDouble(val);
                } catch (NumberFormatException e) {
                    return val;
                }
            }
            }
        } else {
            return null;
        }
    }

}
