package com.cyvonia.np.syntax.operator;

/**
 * 运算符节点的错误信息。
 *
 */
public class OperatorError {
	/** 运算数数据类型错误 */
	public static final String ERR_OPERAND_DATATYPE = "操作数类型错误！";
	/** 左操作数数据类型错误 */
	public static final String ERR_LEFTOPERAND_DATATYPE = "左操作数类型错误！";
	/** 右操作数数据类型错误 */
	public static final String ERR_RIGHTOPERAND_DATATYPE = "右操作数类型错误！";
	/** 操作数类型不匹配 */
	public static final String ERR_OPERAND_MISMATCH = "操作数类型不匹配！";
	/** 无法确定运算数实际值的数据类型 */
	public static final String ERR_UNKNOWN_DATATYPE = "无法确定的数据类型！";
	/** 数组运算时维度不匹配 */
	public static final String ERR_ARRAY_MISMATCHSIZE = "数组运算时维度不匹配！";
	
	/** 运算符缺少左运算数（例如：+ 1） */
    public static final String ERR_LEFTOPERAND_MISSED = "运算符缺少左运算数！";
    /** 运算符缺少右运算数（例如：1 +） */
    public static final String ERR_RIGHTOPERAND_MISSED = "运算符缺少右运算数！";
    /** 条件运算符缺少条件表达式 */
    public static final String ERR_CONDOPERAND_MISSED = "运算符缺少条件表达式！";
	/** 运算符缺少运算数 */
    public static final String ERR_OPERAND_MISSED = "运算符缺少运算数表达式！";
	
	/**
	 * 私有构造函数，禁止实例化。
     */
	private OperatorError() {
	}
}
