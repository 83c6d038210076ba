package com.cyvonia.np.syntax.excel;

/**
 * 工作薄描述器
 * 工作薄是用于描述工作薄的名称、工作薄中包含的工作表信息
 */
public interface IWorkbookDescriptor {
  
    /**
     * 添加一个工作表
     * @param name 工作表名称
     */
    ISheetDescriptor add(String name);
   
}
