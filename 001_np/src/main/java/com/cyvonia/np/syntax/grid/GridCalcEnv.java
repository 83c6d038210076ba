/*
 * Holds the state shared by the calculator and its compile, analyze and execute steps: a fast-mode
 * parser, the sheet list with its upper-cased name dictionary, the listeners, and the analysis
 * context. handleError forwards an error to the listeners in registration order, and if one
 * listener throws, the later ones are not called.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.syntax.parser.FormulaParser;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计算环境对象
 *
 */
final class GridCalcEnv {

    /**
     * 公式分析器
     */
    public final FormulaParser parser;
    
    /**
     * 表格页签列表
     */
    public final List<GridSheetItem> sheets;
    
    /**
     * 表格页签查找字典
     */
    public final Map<String, GridSheetItem> sheetFinder;
    
    /**
     * 监听器
     */
    public final List<IGridCalcListener> listeners;
    
    /**
     * 公式分析上下文
     */
    public IContext context;
    
    /**
     * The context stays null until GridCalcCenter.setContext assigns one.
     */
    public GridCalcEnv() {
        // 公式分析器
        parser = new FormulaParser();
        parser.setFastMode(true);
        
        // 表格页签
        sheets = new ArrayList<>();
        // Keys are upper-cased sheet names, and GridCalcCenter adds each sheet to this map and to
        // the list together.
        sheetFinder = new HashMap<>();
        
        // 监听器
        listeners = new ArrayList<>();
    }

    /**
     * 发送错误事件
     */
    public void handleError(String message, Throwable error) throws GridCalcException {
        // 通知所有监听者
        for (IGridCalcListener l : listeners)
            l.handleError(message, error);
    }
}
