/*
 * Reads a stream of records written by BIFFWriter, each a sign byte, an int length and that many
 * payload bytes. hasNext reads one byte ahead and keeps it in nextSign for next. next then reads
 * the whole payload into a Record, whose typed reads consume it in order. Strings, calendars and
 * decimals use the same encodings as BIFFWriter's static writers.
 */
package com.cyvonia.np.io;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * BIFF数据读取器，读取BIFFWriter写入的记录
 */
public class BIFFReader {

	private final DataInputStream in;

	/** 已读出的下一条记录的标识，-1表示尚未读取 */
	private int nextSign = -1;

	public BIFFReader(InputStream in) {
		this.in = new DataInputStream(in);
	}

	public boolean hasNext() throws IOException {
		if (nextSign < 0)
			nextSign = in.read();
		return nextSign >= 0;
	}

	public IBIFFInput next() throws IOException {
		if (!hasNext())
			throw new EOFException();
		// The byte was read as a value from 0 to 255, and the cast restores the signed value the
		// writer wrote, e.g. 200 becomes -56.
		byte sign = (byte) nextSign;
		// Reset so that the next hasNext reads the following record's sign.
		nextSign = -1;
		byte[] bytes = new byte[in.readInt()];
		in.readFully(bytes);
		return new Record(sign, bytes);
	}

	public static String readString(DataInput in) throws IOException {
		int length = in.readInt();
		// A negative length marks null, matching the -1 that writeString writes.
		if (length < 0)
			return null;
		byte[] bytes = new byte[length];
		in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public static Calendar readCalendar(DataInput in) throws IOException {
		long time = in.readLong();
		// The millisecond time comes first, then the time zone ID, in the order writeCalendar
		// uses.
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(readString(in)));
		cal.setTimeInMillis(time);
		return cal;
	}

	public static BigDecimal readBigDecimal(DataInput in) throws IOException {
		String str = readString(in);
		return str == null ? null : new BigDecimal(str);
	}

	private static final class Record implements IBIFFInput {

		private final byte sign;

		private final byte[] bytes;

		private final DataInputStream data;

		Record(byte sign, byte[] bytes) {
			this.sign = sign;
			this.bytes = bytes;
			// All typed reads share this stream, so they must follow the order in which the values
			// were written.
			this.data = new DataInputStream(new ByteArrayInputStream(bytes));
		}

		@Override
		public byte sign() {
			return sign;
		}

		@Override
		public int readInt() throws IOException {
			return data.readInt();
		}

		@Override
		public double readDouble() throws IOException {
			return data.readDouble();
		}

		@Override
		public boolean readBoolean() throws IOException {
			return data.readBoolean();
		}

		@Override
		public String readString() throws IOException {
			return BIFFReader.readString(data);
		}

		@Override
		public Calendar readDateTime() throws IOException {
			return readCalendar(data);
		}

		@Override
		public BigDecimal readBigDecimal() throws IOException {
			return BIFFReader.readBigDecimal(data);
		}

		@Override
		public DataInput data() {
			return data;
		}

		@Override
		public BIFFReader toReader() {
			// Parses the payload as nested records from its start, however far data has already
			// been read.
			return new BIFFReader(new ByteArrayInputStream(bytes));
		}
	}
}
