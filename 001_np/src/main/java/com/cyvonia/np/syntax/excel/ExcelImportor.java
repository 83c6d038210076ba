/*
 * Reads every sheet of a workbook, from a stream or a file, into descriptors supplied by an
 * IWorkbookDescriptor. For each sheet name, the workbook descriptor returns either a sheet
 * descriptor or null to skip that sheet. A WorksheetReader is then pointed at that descriptor's
 * grid and given a formula hook that stores each cell formula back on the descriptor by column and
 * row.
 */
package com.cyvonia.np.syntax.excel;

import com.cyvonia.np.grid.GridCell;
import com.cyvonia.np.office.excel.FormulaConvertor;
import com.cyvonia.np.office.excel.WorksheetReader;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/** Excel导入器 */
public class ExcelImportor {

    /** 工作薄描述信息 */
    private IWorkbookDescriptor workbookDescriptor;
    
    /** 构造函数 */
    public ExcelImportor(IWorkbookDescriptor workbookDescriptor){
        this.workbookDescriptor = workbookDescriptor;
       
    }
   
    /** 导入 */
    public void read(InputStream inputStream) throws ExcelException {
        try {
            // WorkbookFactory detects the format from the stream content, so both older and newer
            // files are accepted.
            Workbook workbook = WorkbookFactory.create(inputStream);
            int sheetSize = workbook.getNumberOfSheets();
            for (int i = 0; i < sheetSize; i++) {
                final ISheetDescriptor sheetDescriptor = workbookDescriptor.add(workbook.getSheetName(i));
                // A null descriptor means the workbook descriptor does not want this sheet, so it
                // is skipped.
                if (sheetDescriptor != null) {
                    Sheet sheet =  workbook.getSheetAt(i);
                    WorksheetReader reader = new WorksheetReader(workbook, sheet);
                    // Both the target grid and the formula hook are set before getGridData is
                    // called.
                    reader.setGridData(sheetDescriptor.grid());
                    // 注册公式处理事件
                    registerFormulaSupport(reader, sheetDescriptor);
                    reader.getGridData();
                }
            }
        } catch (Exception e) {
            // Every failure, checked or runtime, becomes an ExcelException. Descriptors already
            // added for earlier sheets stay added.
            throw new ExcelException("导入文件出错", e);
        }
    }
    
    /** 从文件中导入 */
    public void read(String filename) throws ExcelException {
        try {
            InputStream inputStream = new FileInputStream(filename);
            try {
                InputStream bufIn = new BufferedInputStream(inputStream);
                try {
                    read(bufIn);
                } finally {
                    // The buffer is closed before the file stream, as in the exporter.
                    bufIn.close();
                }
            } finally {
                inputStream.close();
            }
        } catch (IOException e) {
            // Only failures opening or closing the file arrive here; an ExcelException from
            // reading the stream passes through.
            throw new ExcelException(e);
        }
    }
    
    /** 注册工作表的公式负责功能 */
    private void registerFormulaSupport(WorksheetReader reader, final ISheetDescriptor sheetDescriptor) {       
        reader.setFormulaConvertor(new FormulaConvertor() {
            public void setGridCellFormula(String cellFormula, GridCell gridCell) {
                // Column and row are passed exactly as the grid cell gives them, the same pair the
                // exporter later uses to look the expression up.
                sheetDescriptor.setExpression(gridCell.getColNum(), gridCell.getRowNum(), cellFormula);               
            }
        });
    }   
}
