/*
 * Writes sheet descriptors into one Excel workbook. It uses the older binary format, or the newer
 * XML format when xlsx is chosen by flag or by extension. Each export pass pulls every descriptor
 * from the iterator, gives its sheet a unique name, applies print options and builds a writer with
 * a formula hook. Only after all sheets exist are the writers run and the workbook written to the
 * stream. The sheet iterator and the set of used names are instance state, so a second export on
 * the same instance finds the iterator already exhausted.
 */
package com.cyvonia.np.syntax.excel;

import com.cyvonia.np.grid.GridCell;
import com.cyvonia.np.office.excel.ICellOperaterEx;
import com.cyvonia.np.office.excel.IWorksheetWriter;
import com.cyvonia.np.office.excel.WorksheetWriter;
import com.cyvonia.np.office.excel.WorksheetWriterExs;
import com.cyvonia.np.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.formula.FormulaParseException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Excel导出 */
public class ExcelExportor {

	/** 描述工作表 */
	private Iterator<ISheetDescriptor> sheets;

	/** Excel 扩展名，如果为null，则导出为2003的excel文件[xls] */
	private String ext;

	/** 文件名的集合，在处理中，会对文件名称进行处理 */
	private HashSet<String> filenames;

	/** 如果是2007格式输出，则该值为true */
	private boolean isXlsx = false;

	/**
	 * @param sheets
	 *            工作表描述信息，以迭代器组织
	 */
	public ExcelExportor(Iterator<ISheetDescriptor> sheets) {
		super();
		// A null iterator is rejected here instead of failing later inside export.
		if (sheets == null)
			throw new IllegalArgumentException();
		this.sheets = sheets;
		this.filenames = new HashSet<String>();
	}

	/**
	 * 以2003、2007版本输出excel空值
	 * 
	 * @param sheets
	 *            工作薄信息
	 * @param isXlsx
	 *            是否导出为2007以上版本
	 */
	public ExcelExportor(Iterator<ISheetDescriptor> sheets, boolean isXlsx) {
		super();
		if (sheets == null)
			throw new IllegalArgumentException();
		this.sheets = sheets;
		this.filenames = new HashSet<String>();
		this.isXlsx = isXlsx;
	}

	/**
	 * @param sheets
	 *            工作表描述信息，以迭代器组织
	 * @param ext
	 *            扩展名，默认为xls
	 */
	public ExcelExportor(Iterator<ISheetDescriptor> sheets, String ext) {
		this(sheets);
		this.ext = ext;
		// Only "xlsx", in any case, switches to the newer format. Any other extension keeps the
		// older format but is still used as the file suffix by getFileName.
		if ("xlsx".equalsIgnoreCase(ext))
			isXlsx = true;
	}

	/**
	 * 导出为Excel文件。
	 * 
	 * @param outStream
	 *            导出到指定的输出流，当前输出流应该是以二进制输出的，比如FileOutputStream.
	 * @throws ExcelException
	 */
	public void export(OutputStream outStream) throws ExcelException {
		if (isXlsx)
			exportAs2007(outStream);
		else
			exportAs2003(outStream);
	}

	/**
	 * @param filename
	 * @throws ExcelException
	 */
	public void export(String filename) throws ExcelException {
		try {
			// getFileName appends the extension when the name lacks it. For example, "report" in
			// the older format with no ext becomes "report.xls".
			OutputStream outStream = new FileOutputStream(getFileName(filename));
			try {
				OutputStream bufOut = new BufferedOutputStream(outStream);
				try {
					export(bufOut);
				} finally {
					// Closing the buffer first flushes its pending bytes into the file stream
					// before the outer finally closes that stream.
					bufOut.close();
				}
			} finally {
				outStream.close();
			}
		} catch (IOException e) {
			// Failures opening, writing or closing the file are reported as ExcelException; an
			// ExcelException from export itself passes through unchanged.
			throw new ExcelException(e);
		}
	}

	/** 注册工作表的公式负责功能 */
	private void registerFormulaSupport(IWorksheetWriter writer, final ISheetDescriptor sheet) {
		writer.addCellOperater(new ICellOperaterEx() {
			public void handle(GridCell gridCell, Cell cell) {
				// Coordinates come straight from the grid cell, so the descriptor must use the
				// same numbering as the grid.
				String expr = sheet.getExpression(gridCell.getColNum(), gridCell.getRowNum());

				if (!StringUtils.isEmpty(expr))
					try {
						// A null or empty expression leaves the cell as the writer produced it.
						cell.setCellFormula(expr);
					} catch (FormulaParseException e) {
						// When POI cannot parse the expression, it is stored as text behind an
						// apostrophe instead of aborting the export.
						cell.setCellValue("'=" + expr);
					}
			}
		});
	}

	/** 对文件进行检查，避免文件名过长或重复 */
	private String validate(String filename) {
		// 控制名称过长的情况
		if (StringUtils.isEmpty(filename) || filename.length() >= 32)
			filename = "report";

		// 保证每个名字都不同
		int index = 0;
		// Names are unique across all sheets this exporter writes, ignoring case as Excel does.
		// For example, "a", "A", "a" become "a", "A_1", "a_2". An empty name, or one of 32 or
		// more characters, becomes "report", "report_1", and so on.
		String newName = filename;
		while (filenames.contains(newName.toUpperCase())) {
			index++;
			newName = filename + "_" + Integer.toString(index);
		}

		filenames.add(newName.toUpperCase());
		return newName;
	}

	/** 导出为2003 Excel格式文件 */
	private void exportAs2003(OutputStream outStream) throws ExcelException {
		// 建立地址和样式的映射关系
		HashMap styleMap = new HashMap();
		// 工作表的写入器
		List<IWorksheetWriter> sheetWriters = new ArrayList<IWorksheetWriter>();
		// 工作薄
		HSSFWorkbook workbook = new HSSFWorkbook();

		// Consumes the iterator, and nothing rewinds it.
		while (sheets.hasNext()) {
			ISheetDescriptor sheetDescriptor = sheets.next();
			String name = validate(sheetDescriptor.name());
			HSSFSheet hSheet = workbook.createSheet(name);

			// Print options take effect only for SheetDescriptorAdapter descriptors; for any other
			// descriptor, POI's defaults are kept.
			new PrintOptionHandler(sheetDescriptor).handlePrintOption(hSheet);

			// One style map is shared by every writer of this workbook.
			IWorksheetWriter sheetWriter = new WorksheetWriter(workbook, hSheet, sheetDescriptor.grid(), styleMap);
			registerFormulaSupport(sheetWriter, sheetDescriptor);

			sheetWriters.add(sheetWriter);
		}

		// Cells are written only after every sheet has been created and named.
		for (IWorksheetWriter writer : sheetWriters) {
			writer.writeWorkSheet();
		}

		try {
			// The stream is left open here, so closing it is up to the caller.
			workbook.write(outStream);
		} catch (IOException e) {
			throw new ExcelException(e);
		}
	}

	/** 导出为2007Excel格式文件 */
	private void exportAs2007(OutputStream outStream) throws ExcelException {
		// 建立地址和样式的映射关系
		HashMap styleMap = new HashMap();
		// 工作表的写入器
		List<IWorksheetWriter> sheetWriters = new ArrayList<IWorksheetWriter>();
		// 工作薄
		XSSFWorkbook workbook = new XSSFWorkbook();

		while (sheets.hasNext()) {
			ISheetDescriptor sheetDescriptor = sheets.next();
			String name = validate(sheetDescriptor.name());
			XSSFSheet hSheet = workbook.createSheet(name);

			new PrintOptionHandler(sheetDescriptor).handlePrintOption(hSheet);

			// Same steps as the older format, but with XSSF sheets and the WorksheetWriterExs
			// writer.
			IWorksheetWriter sheetWriter = new WorksheetWriterExs(workbook, hSheet, sheetDescriptor.grid(), styleMap);
			registerFormulaSupport(sheetWriter, sheetDescriptor);

			sheetWriters.add(sheetWriter);
		}

		for (IWorksheetWriter writer : sheetWriters) {
			writer.writeWorkSheet();
		}

		try {
			workbook.write(outStream);
		} catch (IOException e) {
			throw new ExcelException(e);
		}
	}

	/**
	 * Upper-casing is only for the suffix test, so the returned name keeps the caller's case. With
	 * xlsx and no ext, "Out" becomes "Out.xlsx" and "Out.XLSX" is returned unchanged.
	 */
	private String getFileName(String filename) {
		String name = filename.toUpperCase();
		if (isXlsx) {
			if (!name.endsWith(".XLSX")) {
				StringBuffer buf = new StringBuffer(filename);
				if (StringUtils.isNotEmpty(ext)) {
					// Accepts ext with or without a leading dot, so "xlsx" and ".xlsx" both give a
					// single dot.
					if (ext.startsWith(".")) {
						buf.append(ext);
					} else {
						buf.append(".").append(ext);
					}
				} else {
					buf.append(".xlsx");
				}
				filename = buf.toString();
			}
		} else if (!name.endsWith(".XLS")) {
			StringBuffer buf = new StringBuffer(filename);
			if (StringUtils.isNotEmpty(ext)) {
				if (ext.startsWith(".")) {
					buf.append(ext);
				} else {
					buf.append(".").append(ext);
				}
			} else {
				buf.append(".xls");
			}

			filename = buf.toString();
		}
		return filename;
	}
}
