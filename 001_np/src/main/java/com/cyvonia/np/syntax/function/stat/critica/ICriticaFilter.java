package com.cyvonia.np.syntax.function.stat.critica;

/**
 * 条件过滤器(Excel的SUMIF、COUNTIF等函数的条件)
 */
public interface ICriticaFilter {

	/** 等于 */
	int EQUAL = 0;

	/** 不等于 */
	int NOT_EQUAL = 1;

	/** 大于 */
	int GREATER = 2;

	/** 大于等于 */
	int GREATER_EQUAL = 3;

	/** 小于 */
	int LESS = 4;

	/** 小于等于 */
	int LESS_EQUAL = 5;

	/** 判断值是否满足条件 */
	boolean filter(Object value);
}
