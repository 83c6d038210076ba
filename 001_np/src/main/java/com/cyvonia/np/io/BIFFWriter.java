/*
 * Writes BIFF records to a stream. Each record buffers its payload in memory so its length is
 * known. Only on close does it write the sign byte, the int length and the payload to the output.
 * The typed write methods create, fill and close a record in one call. add returns an open record
 * that the caller fills and must close, and its toWriter lets nested records be written into that
 * payload.
 */
package com.cyvonia.np.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

/**
 * BIFF数据写入器：数据由记录组成，每条记录为[标识(1字节)][长度(int)][数据]，数据中可以嵌套记录
 */
public class BIFFWriter {

	private final DataOutputStream out;

	public BIFFWriter(OutputStream out) {
		this.out = new DataOutputStream(out);
	}

	/**
	 * write((byte) 1, 5) emits 9 bytes: 01, then the length 00 00 00 04, then 00 00 00 05.
	 */
	public void write(byte sign, int value) throws IOException {
		Record record = new Record(sign);
		record.data.writeInt(value);
		record.close();
	}

	public void write(byte sign, double value) throws IOException {
		Record record = new Record(sign);
		record.data.writeDouble(value);
		record.close();
	}

	public void write(byte sign, boolean value) throws IOException {
		Record record = new Record(sign);
		record.data.writeBoolean(value);
		record.close();
	}

	public void write(byte sign, String value) throws IOException {
		Record record = new Record(sign);
		writeString(record.data, value);
		record.close();
	}

	public void write(byte sign, Calendar value) throws IOException {
		Record record = new Record(sign);
		writeCalendar(record.data, value);
		record.close();
	}

	public void write(byte sign, BigDecimal value) throws IOException {
		Record record = new Record(sign);
		writeBigDecimal(record.data, value);
		record.close();
	}

	/** 开始一条新记录，记录关闭时写入 */
	public IBIFFOutput add(byte sign) throws IOException {
		// Nothing reaches the output until the returned record is closed, so records appear in
		// close order, not creation order.
		return new Record(sign);
	}

	public void close() throws IOException {
		// This only flushes; the underlying stream stays open and stays the caller's to close.
		out.flush();
	}

	/** 写入字符串：字节数(null为-1)及UTF-8字节 */
	public static void writeString(DataOutput out, String str) throws IOException {
		if (str == null) {
			out.writeInt(-1);
			return;
		}
		// The length counts UTF-8 bytes, not characters, so "中" is written as length 3 followed by
		// 3 bytes.
		byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
		out.writeInt(bytes.length);
		out.write(bytes);
	}

	/** 写入日期时间：毫秒数及时区 */
	public static void writeCalendar(DataOutput out, Calendar cal) throws IOException {
		out.writeLong(cal.getTimeInMillis());
		writeString(out, cal.getTimeZone().getID());
	}

	public static void writeBigDecimal(DataOutput out, BigDecimal value) throws IOException {
		writeString(out, value == null ? null : value.toString());
	}

	/**
	 * Record is an inner, non-static class, so close can write to the enclosing writer's out.
	 */
	private final class Record implements IBIFFOutput {

		private final byte sign;

		private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		private final DataOutputStream data = new DataOutputStream(buffer);

		private boolean closed;

		Record(byte sign) {
			this.sign = sign;
		}

		@Override
		public BIFFWriter toWriter() {
			// Nested records go into this record's buffer, so they must be closed before this
			// record is closed to become part of its payload.
			return new BIFFWriter(buffer);
		}

		@Override
		public DataOutput data() {
			return data;
		}

		@Override
		public void close() throws IOException {
			// The closed flag keeps a second close from writing the record twice.
			if (closed)
				return;
			closed = true;
			data.flush();
			out.writeByte(sign);
			out.writeInt(buffer.size());
			buffer.writeTo(out);
		}
	}
}
