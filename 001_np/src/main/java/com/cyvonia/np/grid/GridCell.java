/*
 * One cell of a GridData, holding text, a type code and an attached object. Typed reads parse the
 * text on every call instead of storing converted values.
 */
package com.cyvonia.np.grid;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 表格单元格：文本值与数据类型。
 * <p>
 * 数据类型：0 未指定(能解析为数字时按数字处理)，1 文本，2、3、4 数值，5 日期(yyyy-MM-dd)。
 */
public class GridCell {

	private final int colNum;

	private final int rowNum;

	private String cellData;

	private int dataType;

	/**
	 * 附带的对象，由GridData.getObj/setObj读写
	 */
	Object obj;

	/**
	 * The constructor is package-private, so cells are created only by GridData, which stamps them
	 * with their position.
	 */
	GridCell(int colNum, int rowNum) {
		this.colNum = colNum;
		this.rowNum = rowNum;
	}

	/**
	 * 列号，数据单元格从1开始
	 */
	public int getColNum() {
		return colNum;
	}

	/**
	 * 行号，数据单元格从1开始
	 */
	public int getRowNum() {
		return rowNum;
	}

	public String getCellData() {
		return cellData;
	}

	public void setCellData(String cellData) {
		this.cellData = cellData;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	/**
	 * 数值；文本不是数字时为NaN
	 */
	public double getFloat() {
		try {
			// Surrounding spaces are trimmed first, so " 12.5 " gives 12.5, and text like "abc"
			// gives NaN instead of throwing.
			return Double.parseDouble(cellData.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/**
	 * 按yyyy-MM-dd解析的日期(其后的时间部分被忽略)
	 * @throws IllegalArgumentException 文本不是日期
	 */
	public Date getDate() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// Strict parsing rejects an out-of-range day or month instead of rolling it into the next
		// month.
		format.setLenient(false);
		try {
			return format.parse(cellData);
		} catch (ParseException e) {
			throw new IllegalArgumentException("单元格数据不是日期：" + cellData, e);
		}
	}
}
