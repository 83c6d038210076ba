/*
 * Maps table-definition type names to five value types and converts values in both directions for
 * JDBC: toJdbc normalizes argument values before binding, and read turns result columns back into
 * Java values. GUIDs travel as 16 big-endian bytes and come back as UUID.
 */
package com.cyvonia.np.sql.type;

import java.nio.ByteBuffer;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.UUID;

/**
 * NpSql字段与参数的数据类型。
 * <p>
 * 参数值按类型转换后绑定，结果列按类型读取；GUID以16字节存储，读出为{@link UUID}。
 * </p>
 */
public enum DataType {

	STRING, INT, LONG, BOOLEAN, GUID;

	/**
	 * 由表定义中的类型名解析数据类型，如{@code varchar(64)}、{@code int}、{@code bigint}、{@code boolean}、{@code guid}。
	 * 
	 * @param name 类型名
	 * @return 数据类型
	 */
	public static DataType parse(String name) {
		// Example: " VARCHAR(64) " trims and lowercases to "varchar(64)", the suffix is cut at
		// '(', and the result is STRING.
		String type = name.trim().toLowerCase(Locale.ROOT);
		int p = type.indexOf('(');
		if (p >= 0) {
			type = type.substring(0, p).trim();
		}
		switch (type) {
		case "varchar":
		case "char":
			return STRING;
		case "int":
			return INT;
		case "bigint":
			return LONG;
		case "boolean":
			return BOOLEAN;
		case "guid":
			return GUID;
		default:
			throw new IllegalArgumentException("Unknown data type: " + name);
		}
	}

	/**
	 * 将参数值转换为绑定到JDBC的值，null保持为null。
	 * 
	 * @param value 参数值
	 * @return 绑定值
	 */
	public Object toJdbc(Object value) {
		if (value == null) {
			return null;
		}
		switch (this) {
		case INT:
			// Numbers are narrowed, so 3.9 binds as 3; text is trimmed, so " 42 " binds as 42.
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(value.toString().trim());
		case LONG:
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(value.toString().trim());
		case BOOLEAN:
			if (value instanceof Boolean) {
				return value;
			}
			if (value instanceof Number) {
				// Any nonzero number is true; text other than "true" in any case becomes false.
				return ((Number) value).intValue() != 0;
			}
			return Boolean.valueOf(value.toString().trim());
		case GUID:
			return toBytes(toGuid(value));
		default:
			return value.toString();
		}
	}

	/**
	 * 按类型读取结果集的列值，GUID列读出为{@link UUID}。
	 * 
	 * @param rs 结果集
	 * @param column 列序号，从1开始
	 * @return 列值
	 * @throws SQLException 读取失败
	 */
	public Object read(ResultSet rs, int column) throws SQLException {
		Object value;
		switch (this) {
		case INT:
			value = rs.getInt(column);
			break;
		case LONG:
			value = rs.getLong(column);
			break;
		case BOOLEAN:
			value = rs.getBoolean(column);
			break;
		case GUID:
			byte[] bytes = rs.getBytes(column);
			// getBytes already yields null for SQL NULL, so GUID returns here without the wasNull
			// check.
			return bytes == null ? null : toGuid(bytes);
		default:
			return rs.getString(column);
		}
		// getInt, getLong and getBoolean give 0 or false for SQL NULL, so wasNull restores null.
		return rs.wasNull() ? null : value;
	}

	/**
	 * 由{@link UUID}、16字节或32位十六进制（可带连字符）文本得到GUID。
	 */
	private static UUID toGuid(Object value) {
		if (value instanceof UUID) {
			return (UUID) value;
		}
		if (value instanceof byte[]) {
			byte[] bytes = (byte[]) value;
			if (bytes.length != 16) {
				throw new IllegalArgumentException("A GUID has 16 bytes, not " + bytes.length);
			}
			ByteBuffer buf = ByteBuffer.wrap(bytes);
			// The first 8 bytes become the most significant half.
			return new UUID(buf.getLong(), buf.getLong());
		}
		String hex = value.toString().trim().replace("-", "");
		if (hex.length() != 32) {
			throw new IllegalArgumentException("Not a GUID: " + value);
		}
		// Each 16-digit half is parsed unsigned because a half starting with 8 to f exceeds
		// Long.MAX_VALUE.
		return new UUID(Long.parseUnsignedLong(hex.substring(0, 16), 16),
				Long.parseUnsignedLong(hex.substring(16), 16));
	}

	private static byte[] toBytes(UUID guid) {
		return ByteBuffer.allocate(16).putLong(guid.getMostSignificantBits())
				.putLong(guid.getLeastSignificantBits()).array();
	}

}
