/*
 * Converts between numeric data type codes and JDBC java.sql.Types: 1 boolean, 2 date, 3 double, 6
 * string and 10 decimal. It also coerces numbers into the Java class that a type code expects.
 */
package com.cyvonia.np.sql;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 公式引擎的数据类型(见com.cyvonia.np.syntax.DataType)与JDBC类型之间的转换
 */
public final class DataTypes {

	private DataTypes() {
	}

	/** 获得数据类型对应的JDBC类型(java.sql.Types) */
	public static int toJavaSQLType(int dataType) {
		switch (dataType) {
		case 1:
			return Types.BOOLEAN;
		case 2:
			return Types.DATE;
		case 3:
			return Types.DOUBLE;
		case 6:
			return Types.VARCHAR;
		case 10:
			return Types.DECIMAL;
		default:
			// Any other code maps to Types.NULL.
			return Types.NULL;
		}
	}

	/** 获得结果集中指定列(从1开始)的数据类型，无法转换的类型返回0 */
	public static int fromJavaSQLType(ResultSetMetaData metaData, int column) throws SQLException {
		// Several JDBC types collapse into one code: all date, time and timestamp types become 2,
		// and all integer and floating types become 3.
		switch (metaData.getColumnType(column)) {
		case Types.BIT:
		case Types.BOOLEAN:
			return 1;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIME_WITH_TIMEZONE:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return 2;
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return 3;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return 10;
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return 6;
		default:
			return 0;
		}
	}

	/** 将数值转换为数据类型对应的Java类型：3为Double，10为BigDecimal，其它类型不转换 */
	public static Object convertNumber(Number value, int dataType) {
		if (value == null)
			return null;
		if (dataType == 3 && !(value instanceof Double))
			return value.doubleValue();
		if (dataType == 10 && !(value instanceof BigDecimal))
			return new BigDecimal(value.toString());
		return value;
	}
}
