package com.cyvonia.np.syntax.excel;

import com.cyvonia.np.grid.GridData;

/**
 * 工作表描述器
 */
public interface ISheetDescriptor {

    /**
     * 获取工作表的名称
     */
    String name();
    
    /**
     * 获取当前工作表的数据对象
     */
    GridData grid();
    
    /**
     * 获取地址对应的表达式
     * @param colNum 列号1开始
     * @param rowNum 行号1开始
     */
    String getExpression(int colNum, int rowNum);
    
    /**
     * 设置地址对应的表达式
     * @param colNum 列号1开始
     * @param rowNum 行号1开始
     */
    void setExpression(int colNum, int rowNum, String expression);
}
