/*
 * Holds one sheet's name, its GridData and its formula strings keyed by cell position. The
 * formulas are kept in a TreeMap, so they iterate in Position's natural order and Position keys
 * must be comparable. getFormulas hands out the live map, which GridCalcCenter.addFormula writes
 * into directly.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.cell.Position;

import java.util.Map;
import java.util.TreeMap;

/**
 * 计算页签
 * 
 */
final class GridSheetItem {

    /**
     * 页签名称
     */
    private String name;

    /**
     * 页签数据
     */
    private GridData gridData;
    
    /**
     * 页签公式
     */
    private Map<Position, String> formulas;
    
    /**
     * 构造方法
     */
    public GridSheetItem(String name, GridData gridData) {
        this.name = name;
        this.gridData = gridData;
        formulas = new TreeMap<>();
    }

    /**
     * 页签名称
     */
    public String getName() {
        return name;
    }

    /**
     * 页签名称
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 页签数据
     */
    public GridData getGridData() {
        return gridData;
    }

    /**
     * 页签数据
     */
    public void setGridData(GridData gridData) {
        this.gridData = gridData;
    }

    /**
     * 页签公式
     */
    public Map<Position, String> getFormulas() {
        return formulas;
    }

    @Override
    public String toString() {
        // The text form is the sheet name alone.
        return name;
    }
}
