/*
 * Static helpers for the formula engine's integer type codes: classify a runtime value into a
 * code, name and format codes, check compatibility and compare values. Numbers compare as doubles
 * within a 1e-10 tolerance unless a BigDecimal or a non-negative scale forces decimal comparison,
 * and every compare method orders null before any value. Comparing under code 0 first resolves a
 * code from the runtime values.
 */
package com.cyvonia.np.syntax;

import com.cyvonia.np.syntax.data.ArrayData;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 数据类型：0 任意(混合)、1 布尔、2 日期、3 数值、6 字符串、10 高精度数值、11 数组
 */
public final class DataType {

	/** 两个数值之差小于该值时视为相等 */
	private static final double PRECISION = 1e-10;

	/**
	 * One shared collator; compareZHString serializes calls on it.
	 */
	private static final Collator ZH_COLLATOR = Collator.getInstance(Locale.CHINA);

	private DataType() {
	}

	/** 获得值的数据类型，无法确定时返回0 */
	public static int typeOf(Object value) {
		if (value == null)
			return 0;
		if (value instanceof Boolean)
			return 1;
		if (value instanceof Calendar || value instanceof Date)
			return 2;
		// BigDecimal must be tested before Number, since it is also a Number.
		if (value instanceof BigDecimal)
			return 10;
		if (value instanceof Number)
			return 3;
		if (value instanceof String || value instanceof Character)
			return 6;
		if (value instanceof ArrayData)
			return 11;
		return 0;
	}

	/** 按公式引擎的格式输出值的字符串形式 */
	public static String formatValue(int type, Object value) {
		if (value == null)
			return "NULL";
		switch (type) {
		case 1:
			if (value instanceof Boolean)
				return ((Boolean) value) ? "TRUE" : "FALSE";
			break;
		case 2:
			if (value instanceof Calendar)
				value = ((Calendar) value).getTime();
			if (value instanceof Date)
				return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
			break;
		case 3:
		case 10:
			if (value instanceof BigDecimal)
				return ((BigDecimal) value).toPlainString();
			if (value instanceof Number) {
				double d = ((Number) value).doubleValue();
				if (Double.isNaN(d) || Double.isInfinite(d))
					return String.valueOf(d);
				// Example: 2.50 gives "2.5" and 100.0 gives "100" rather than "1E+2", since
				// toPlainString follows stripTrailingZeros.
				return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
			}
			break;
		case 0:
			// Code 0 formats by the value's own code; if that is also 0, toString is used.
			int valueType = typeOf(value);
			if (valueType != 0)
				return formatValue(valueType, value);
			break;
		default:
			break;
		}
		return value.toString();
	}

	/** 判断值是否为空(null或空字符串) */
	public static boolean isNull(Object value) {
		return value == null || "".equals(value);
	}

	/** 获得数据类型的显示名称 */
	public static String toString(int type) {
		switch (type) {
		case 0:
			return "任意类型";
		case 1:
			return "布尔型";
		case 2:
			return "日期型";
		case 3:
			return "数值型";
		case 6:
			return "字符型";
		case 10:
			return "高精度数值型";
		case 11:
			return "数组";
		default:
			return "未知类型(" + type + ")";
		}
	}

	/** 获得数据类型在函数声明中的名称 */
	public static String toExpression(int type) {
		switch (type) {
		case 0:
			return "any";
		case 1:
			return "boolean";
		case 2:
			return "date";
		case 3:
			return "decimal";
		case 6:
			return "string";
		case 10:
			return "bigdecimal";
		case 11:
			return "array";
		default:
			return "unknown";
		}
	}

	/** 判断两个数据类型是否兼容 */
	public static boolean isCompatible(int type1, int type2) {
		if (type1 == type2 || type1 == 0 || type2 == 0)
			return true;
		// Boolean, number and big decimal codes are mutually compatible; date and string, for
		// example, are not.
		return isNumberOrBoolean(type1) && isNumberOrBoolean(type2);
	}

	private static boolean isNumberOrBoolean(int type) {
		return type == 1 || type == 3 || type == 10;
	}

	/** 比较两个数值，差值在精度以内视为相等 */
	public static int compare(double d1, double d2) {
		// Example: 0.1 + 0.2 against 0.3 differs by about 5.6e-17, so the result is 0.
		if (Math.abs(d1 - d2) < PRECISION)
			return 0;
		return d1 < d2 ? -1 : 1;
	}

	/**
	 * 按指定的精度比较两个数值，精度为负数时精确比较；null小于任何数值
	 */
	public static int compare(Number n1, Number n2, int scale) {
		if (n1 == null || n2 == null)
			return n1 == n2 ? 0 : (n1 == null ? -1 : 1);
		if (scale >= 0) {
			// Example with scale 2: 1.004 and 1.001 both round to 1.00 and compare equal.
			BigDecimal b1 = toBigDecimal(n1).setScale(scale, RoundingMode.HALF_UP);
			BigDecimal b2 = toBigDecimal(n2).setScale(scale, RoundingMode.HALF_UP);
			return b1.compareTo(b2);
		}
		if (n1 instanceof BigDecimal || n2 instanceof BigDecimal)
			return toBigDecimal(n1).compareTo(toBigDecimal(n2));
		return compare(n1.doubleValue(), n2.doubleValue());
	}

	private static BigDecimal toBigDecimal(Number n) {
		if (n instanceof BigDecimal)
			return (BigDecimal) n;
		// Going through toString keeps a Double such as 0.1 as the decimal 0.1 instead of its
		// binary expansion.
		return new BigDecimal(n.toString());
	}

	/** 按指定的数据类型比较两个值；null小于任何值 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compare(int type, Object o1, Object o2) throws SyntaxException {
		if (o1 == null || o2 == null)
			return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
		if (type == 0) {
			// 按运行时的类型比较，数值与高精度数值之间按数值比较
			int type1 = typeOf(o1), type2 = typeOf(o2);
			// Example: an Integer and a BigDecimal compare as numbers; an Integer and a String
			// throw.
			if ((type1 == 3 || type1 == 10) && (type2 == 3 || type2 == 10))
				type = 3;
			else if (type1 == type2 && type1 != 0)
				type = type1;
			else
				throw new SyntaxException("无法比较不同类型的数据：" + o1 + "、" + o2);
		}
		try {
			switch (type) {
			case 1:
				return Boolean.compare((Boolean) o1, (Boolean) o2);
			case 2:
				return Long.compare(timeOf(o1), timeOf(o2));
			case 3:
			case 10:
				// -1000 is simply a negative scale, which selects exact comparison.
				return compare((Number) o1, (Number) o2, -1000);
			case 6:
				return ((String) o1).compareTo((String) o2);
			case 33:
				// Code 33 compares through Comparable when the first value implements it;
				// otherwise control falls to the unsupported-type exception.
				if (o1 instanceof Comparable)
					return ((Comparable) o1).compareTo(o2);
				break;
			default:
				break;
			}
		} catch (ClassCastException e) {
			// A value that does not fit the requested code surfaces as a SyntaxException, not a
			// ClassCastException.
			throw new SyntaxException("数据与类型(" + toString(type) + ")不匹配！", e);
		}
		throw new SyntaxException("不支持比较的数据类型：" + toString(type));
	}

	private static long timeOf(Object date) {
		if (date instanceof Calendar)
			return ((Calendar) date).getTimeInMillis();
		return ((Date) date).getTime();
	}

	/** 比较两个任意的值，数值按大小比较，不同类型的值按类型排序；null小于任何值 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static int compareObject(Object o1, Object o2) {
		if (o1 == null || o2 == null)
			return o1 == o2 ? 0 : (o1 == null ? -1 : 1);
		if (o1 instanceof Number && o2 instanceof Number)
			return compare((Number) o1, (Number) o2, -1000);
		if (o1.getClass() == o2.getClass()) {
			if (o1 instanceof Comparable)
				return ((Comparable) o1).compareTo(o2);
			// Same class without Comparable: equal values give 0, others are ordered by hash code.
			return o1.equals(o2) ? 0 : Integer.compare(o1.hashCode(), o2.hashCode());
		}
		int result = Integer.compare(typeOf(o1), typeOf(o2));
		// Calendar and Date differ in class but share code 2, so they are ordered by time.
		if (result == 0 && typeOf(o1) == 2)
			return Long.compare(timeOf(o1), timeOf(o2));
		// Example: Integer 5 against "a" gives codes 3 and 6, so the number sorts first; equal
		// codes fall back to class name.
		return result != 0 ? result : o1.getClass().getName().compareTo(o2.getClass().getName());
	}

	/** 按中文排序规则比较两个字符串；null小于任何字符串 */
	public static int compareZHString(String s1, String s2) {
		if (s1 == null || s2 == null)
			return s1 == s2 ? 0 : (s1 == null ? -1 : 1);
		synchronized (ZH_COLLATOR) {
			return ZH_COLLATOR.compare(s1, s2);
		}
	}
}
