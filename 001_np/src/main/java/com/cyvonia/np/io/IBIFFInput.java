/*
 * Read side of one BIFF record: sign identifies the record, the typed read methods decode its
 * data, data gives the raw bytes and toReader reads them as nested records.
 */
package com.cyvonia.np.io;

import java.io.DataInput;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;

/**
 * 一条读出的BIFF记录
 */
public interface IBIFFInput {

	/** 记录的标识 */
	byte sign();

	int readInt() throws IOException;

	double readDouble() throws IOException;

	boolean readBoolean() throws IOException;

	String readString() throws IOException;

	Calendar readDateTime() throws IOException;

	BigDecimal readBigDecimal() throws IOException;

	/** 直接读取本记录的数据 */
	DataInput data();

	/** 以嵌套记录的方式读取本记录的数据 */
	BIFFReader toReader();
}
