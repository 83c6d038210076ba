/*
 * Collects named sheets of grid data and formula strings keyed by cell position, computes the
 * formulas, and can write all sheets to a spreadsheet file. Sheets are kept in an ordered list and
 * in a dictionary keyed by the upper-cased name. Both live in a shared GridCalcEnv, which execute
 * passes in turn to a FormulaCompiler, a FormulaAnalyzer and a FormulaExecutor. Sheets and
 * formulas must be added before execute is called. Export walks the sheets through an inner
 * iterator and renders formula cells back into Excel syntax while exportFormula is set.
 */
package com.cyvonia.np.syntax.grid;

import com.cyvonia.np.grid.GridData;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.excel.ExcelException;
import com.cyvonia.np.syntax.excel.ExcelExportor;
import com.cyvonia.np.syntax.excel.ISheetDescriptor;
import com.cyvonia.np.syntax.function.FunctionProvider;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.FormulaParser;
import com.cyvonia.np.syntax.parser.IContext;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

/**
 * 表格计算器
 * 
 */
public final class GridCalcCenter {

    /**
     * Shared state holding the parser, sheets, listeners and context; the compile, analyze and
     * evaluate steps all receive this same object.
     */
    private GridCalcEnv env;
    private boolean exportFormula;

    /**
     * Excel mode and five function providers are set on the parser before any formula can be
     * compiled; formula export starts enabled.
     */
    public GridCalcCenter() {
        env = new GridCalcEnv();
        env.parser.setExcelMode(true);
        env.parser.registerFunctionProvider(FunctionProvider.MATRIX_PROVIDER);
        env.parser.registerFunctionProvider(FunctionProvider.STAT_PROVIDER);
        env.parser.registerFunctionProvider(FunctionProvider.LOOKUP_PROVIDER);
        env.parser.registerFunctionProvider(FunctionProvider.INFO_PROVIDER);
        env.parser.registerFunctionProvider(FunctionProvider.EXCEL_PROVIDER);
        exportFormula = true;
    }

    /**
     * 注册计算监听器
     */
    public void registerListener(IGridCalcListener listener) {
        env.listeners.add(listener);
    }

    /**
     * 删除计算监听器
     */
    public void unregisterListener(IGridCalcListener listener) {
        env.listeners.remove(listener);
    }

    /**
     * 获取公式分析器
     */
    public FormulaParser getParser() {
        return env.parser;
    }
    
    /**
     * 获取公式分析上下文
     */
    public IContext getContext() {
        return env.context;
    }

    /**
     * 设置公式分析上下文
     */
    public void setContext(IContext context) {
        env.context = context;
    }

    /**
     * 添加计算页签
     */
    public int addSheet(String sheetName, GridData gridData) throws GridCalcException {
        // Names match case-insensitively, so adding "Sales" after "SALES" throws. The returned
        // index is the sheet's position in the list and is what the index-based overloads expect;
        // the first sheet added gets 0.
        String key = sheetName.toUpperCase();
        if (env.sheetFinder.containsKey(key))
            throw new GridCalcException("添加计算页签重复：" + sheetName);

        GridSheetItem sheet = new GridSheetItem(sheetName, gridData);
        env.sheets.add(sheet);
        env.sheetFinder.put(key, sheet);
        return env.sheets.size() - 1;
    }

    /**
     * 添加公式
     */
    public void addFormula(String sheetName, Position position, String expression) throws GridCalcException {
        GridSheetItem sheet = env.sheetFinder.get(sheetName.toUpperCase());
        if (sheet == null)
            throw new GridCalcException("查找页签[" + sheetName + "]不存在。");
        // A second formula at the same position replaces the first; formulas are only stored here
        // and are compiled when execute runs.
        sheet.getFormulas().put(position, expression);
    }

    /**
     * 添加公式
     */
    public void addFormula(int sheetIndex, Position position, String expression) throws GridCalcException {
        // The index is the one addSheet returned, and the sheet is read straight from the list
        // without a name lookup.
        GridSheetItem sheet = env.sheets.get(sheetIndex);
        sheet.getFormulas().put(position, expression);
    }

    /**
     * 页签数
     */
    public int sheetSize() {
        return env.sheets.size();
    }

    /**
     * 获取页签名称
     */
    public String getSheetName(int index) {
        return env.sheets.get(index).getName();
    }

    /**
     * 获取页签数据
     */
    public GridData getSheetData(int index) {
        return env.sheets.get(index).getGridData();
    }

    /**
     * 获取页签数据
     */
    public GridData getSheetData(String sheetName) throws GridCalcException {
        GridSheetItem sheet = env.sheetFinder.get(sheetName.toUpperCase());
        if (sheet == null)
            throw new GridCalcException("查找页签[" + sheetName + "]不存在。");
        return sheet.getGridData();
    }

    /**
     * 计算所有公式
     */
    public void execute() throws GridCalcException {
        // 编译所有公式
        compile();

        // 分析公式计算顺序与循环依赖
        List<FormulaCell> cells = analyze();

        // 逐一计算所有公式
        evaluate(cells);
    }

    /**
     * 编译所有公式
     */
    private void compile() throws GridCalcException {
        // A fresh compiler is created on each call and works only through the shared env.
        FormulaCompiler compiler = new FormulaCompiler(env);
        compiler.compile();
    }

    /**
     * 分析公式计算顺序与循环依赖
     */
    private List<FormulaCell> analyze() throws GridCalcException {
        // The analyzer's formula cells come back as a list that execute passes unchanged to
        // evaluate; a GridCalcException here stops execute before any evaluation.
        FormulaAnalyzer analyzer = new FormulaAnalyzer(env);
        analyzer.analyze();
        return analyzer.getFormulaCells();
    }

    /**
     * 逐一计算所有公式
     */
    private void evaluate(List<FormulaCell> cells) throws GridCalcException {
        FormulaExecutor executor = new FormulaExecutor(env);
        executor.evaluate(cells);
    }

    /**
     * 是否导出公式
     */
    public boolean getExprotFormula() {
        return exportFormula;
    }

    /**
     * 是否导出公式
     */
    public void setExprotFormula(boolean exportFormula) {
        this.exportFormula = exportFormula;
    }

    /**
     * 导出所有页签到Excel
     */
    public void export(String fileName) throws GridCalcException {
        // The extension is the text after the last dot, so "out/report.xls" gives "xls"; a name
        // with no dot defaults to "xlsx".
        int dotIndex = fileName.lastIndexOf('.');
        String fileExt = (dotIndex == -1) ? "xlsx" : fileName.substring(dotIndex + 1);
       
        try {
            // The inner resource closes first, so the buffered stream flushes into the file stream
            // before that one closes; any IOException from opening, writing or closing is rethrown
            // as GridCalcException.
            try (
                FileOutputStream fileStream = new FileOutputStream(fileName)
            ) {
                try (
                    BufferedOutputStream bufferedStream = new BufferedOutputStream(fileStream)
                ) {
                    export(bufferedStream, fileExt);
                }
            }
        }
        catch(IOException e) {
            throw new GridCalcException(e);
        }
    }
    
    /**
     * 导出所有页签到Excel
     */
    public void export(OutputStream outStream) throws GridCalcException {
        // Stream export has no file name to take an extension from, so it always uses xlsx.
        this.export(outStream, "xlsx");
    }
    
    /**
     * 导出所有页签到Excel
     */
    public void export(OutputStream outStream, String fileExt) throws GridCalcException {
        // The exporter pulls sheets through a new SheetIterator; ExcelException is wrapped so
        // callers only need to handle GridCalcException.
        ExcelExportor exportor = new ExcelExportor(new SheetIterator(), fileExt);
        try {
            exportor.export(outStream);
        }
        catch(ExcelException e) {
            throw new GridCalcException(e);
        }
    }
    
    /**
     * Walks env.sheets in insertion order and wraps each sheet in a SheetDescriptor; hasNext
     * rereads the list size on every call.
     */
    private final class SheetIterator implements Iterator<ISheetDescriptor> {

        private int current = 0;
        
        @Override
        public boolean hasNext() {
            return (current < env.sheets.size());
        }

        @Override
        public ISheetDescriptor next() {
            GridSheetItem sheet = env.sheets.get(current);
            current ++;
            return new SheetDescriptor(sheet);
        }

        @Override
        public void remove() {
            // Removal is not supported, so the exporter cannot drop sheets through the iterator.
            throw new UnsupportedOperationException();
        }
    }
    
    /**
     * Read-only view of one sheet for the exporter: the name and data come from the sheet, and
     * expressions come from its formula cells.
     */
    private final class SheetDescriptor implements ISheetDescriptor {
        
        private final GridSheetItem sheet;

        public SheetDescriptor(GridSheetItem sheet) {
            this.sheet = sheet;
        }
        
        @Override
        public String name() {
            return sheet.getName();
        }

        @Override
        public GridData grid() {
            return sheet.getGridData();
        }

        @Override
        public String getExpression(int col, int row) {
            // The object at the cell is read as a FormulaCell, and its parsed expression is
            // rendered in Excel syntax using the env context. An empty cell, a cell without an
            // expression, an interpretation failure, or disabled formula export all yield null, so
            // only the value is exported.
            if (exportFormula) {
                FormulaCell cell = (FormulaCell) sheet.getGridData().getObj(col, row);
                if ((cell != null) && (cell.getExpression() != null))
                    try {
                        return cell.getExpression().interpret(env.context, Language.EXCEL, null);
                    } catch (InterpretException e) {
                        return null;
                    }
                else
                    return null;
            } else {
                return null;
            }
        }

        @Override
        public void setExpression(int col, int row, String expr) {
            // Expressions cannot be written back; the descriptor only feeds export.
            throw new UnsupportedOperationException();
        }
    }
}
