package com.cyvonia.np.syntax.operator;

/**
 * “运算符”枚举，定义运算符的相关属性（签名、优先级、描述）。
 */
public enum Operator {
	 //分组符
	 LEFT_BRACKET("(",1,"左括号"), //左括号
	 RIGHT_BRACKET(")",1,"右括号"), //右括号
	 
	 //条件运算
	 IF_THEN_ELSE("IF THEN ELSE",1,"条件运算符"),
	 
	 /**
	  * A smaller level binds tighter: ^ at 2 comes before * and / at 4, which come before + and -
	  * at 5. AND and OR share level 8.
	  */
	 POWER("^",2,"乘方"), //乘方
	 /**
	  * The signs + and - are shared by the unary and binary forms, so the sign alone does not
	  * identify the constant.
	  */
	 NEGATIVE("-",3,"负号"), //负号
	 POSITIVE("+",3,"正号"), //正号
	 MULTIPLY("*",4,"乘号"),	//乘
	 DIVIDE("/",4,"除号"), //除
	 PLUS("+",5,"加号，字符串连接"),	//加
	 MINUS("-",5,"减号"),   //减 
	 LINK("&",5,"字符串连接"),  //字符串连接
	 EQUAL("=",6,"等号"), //等于
	 MORETHAN(">",6,"大于号"), //大于
	 MORETHANOREQUAL(">=",6,"大于或等于号"), //大于等于
	 LESSTHAN("<",6,"小于号"), //小于
	 LESSTHANOREQUAL("<=",6,"小于或等于号"), //小于等于
	 NOTEQUAL("<>",6,"不等于号"), //不等于
	 IN("IN",6,"数值或字符查找"), //查找
	 LIKE("LIKE",6,"字符串模糊匹配"), //字符串模糊匹配
	 NOT("NOT",7,"逻辑取反"), //非
	 AND("AND",8,"逻辑与"), //与
	 OR("OR",8,"逻辑或"); //或
	/**
	 * 运算符在表达式中的签名。
	*/
	private  String sign;
	/**
	 * 运算符的优先级。
	 */
	private int level;
	/**
	 * 运算符对应的逻辑描述。
	 */
	private String description;
	
	private Operator(String sign, int level, String description) {
		this.sign = sign;
		this.level = level;
		this.description = description;
	}
	
	/**
	 * 获取运算符在表达式中的签名。
	 */
	public String sign() {
		return this.sign;
	}

	/**
	 * 获取运算符的优先级。
	 */
	public int level() {
		return this.level;
	}
	
	/**
	 * 获取运算符的逻辑描述。
	 */
	public String description() {
		return this.description;
	}
}
