package com.cyvonia.np.syntax.sql;

import com.cyvonia.np.syntax.SyntaxException;

/**
 * SQL查询监听器：提供SQL语句中参数的值
 */
public interface ISQLQueryListener {

	/**
	 * 查找参数
	 * 
	 * @param paramName
	 *            参数名称（大写）
	 * @return 参数信息，不是本监听器的参数时返回null
	 */
	ParamInfo findParam(String paramName) throws SyntaxException;

	/**
	 * 参数信息
	 */
	class ParamInfo {

		// 参数名称
		public String name;

		// 数据类型
		public int dataType;

		// 参数值
		public Object value;

		public ParamInfo(String name, int dataType, Object value) {
			this.name = name;
			this.dataType = dataType;
			this.value = value;
		}
	}
}
