package com.cyvonia.np.database.sql;

import com.cyvonia.np.database.sql.parser.SQLInterpretException;

import java.util.Date;

/**
 * 数据库SQL解释器
 */
public interface ISQLInterpretor {

	/**
	 * 生成日期常量的SQL
	 * 
	 * @param date
	 *            日期
	 * @param pattern
	 *            日期格式，为空时使用yyyy-MM-dd HH:mm:ss
	 * @return SQL日期常量
	 */
	String formatSQLDate(Date date, String pattern);

	/**
	 * 生成字段类型的SQL
	 * 
	 * @param dataType
	 *            数据类型
	 * @param size
	 *            长度
	 * @return 字段类型
	 */
	String toSQLType(int dataType, int size) throws SQLInterpretException;
}
