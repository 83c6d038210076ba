/*
 * Resolves sheet names to worksheets for formula parsing. On first lookup each GridSheetItem is
 * wrapped in a GridWorksheet and cached under its upper-cased name, so later lookups return the
 * same object. The active worksheet is whichever one setActiveWorksheet last chose, and
 * activeWorksheet returns null before that call; the group key is ignored.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.syntax.cell.CellExcpetion;
import com.cyvonia.np.syntax.cell.ICellProvider;
import com.cyvonia.np.syntax.cell.IWorksheet;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.HashMap;
import java.util.Map;

/**
 * 单元格提供者
 *
 */
final class GridCellProvider implements ICellProvider {

    /**
     * 表格页签字典
     */
    private Map<String, GridSheetItem> sheets;

    /**
     * 表格页签字典
     */
    private Map<String, IWorksheet> worksheets;

    /**
     * 当前页签
     */
    private IWorksheet curWorksheet;

    /**
     * 构造方法
     */
    public GridCellProvider(Map<String, GridSheetItem> sheets) {
        // The sheet dictionary is kept by reference, so sheets added to it later can still be
        // found.
        this.sheets = sheets;
        this.worksheets = new HashMap<>();
    }

    /**
     * 设置当前页签
     */
    public void setActiveWorksheet(IContext context, String sheetName) throws CellExcpetion {
        IWorksheet worksheet = find(context, null, sheetName);
        if (worksheet == null)
            throw new CellExcpetion("查找页签[" + sheetName + "]不存在。");
        curWorksheet = worksheet;
    }

    /**
     * 获取当前页签
     */
    @Override
    public IWorksheet activeWorksheet(IContext context, String groupKey) throws CellExcpetion {
        return curWorksheet;
    }

    /**
     * 查找页签
     */
    @Override
    public IWorksheet find(IContext context, String groupKey, String sheetName) throws CellExcpetion {
        // Lookup is case-insensitive, and an unknown name throws CellExcpetion instead of
        // returning null.
        String key = sheetName.toUpperCase();
        IWorksheet worksheet = worksheets.get(key);
        if (worksheet == null) {
            GridSheetItem sheetItem = sheets.get(key);
            if (sheetItem == null)
                throw new CellExcpetion("查找页签[" + sheetName + "]不存在。");
            worksheet = new GridWorksheet(sheetItem);
            worksheets.put(key, worksheet);
        }
        return worksheet;
    }
}
