package com.cyvonia.np.syntax.data;

/**
 * 常量
 */
public enum ConstData {
	/**
	 * 布尔值，返回True
	 */
	TRUE			("TRUE",		1, "布尔值，返回True"),
	/**
	 * 布尔值，返回False
	 */
	FALSE			("FALSE",		1, "布尔值，返回False"),
	/**
	 * 空值，可以表示任意类型 
	 */
	NULL			("NULL",		0, "空值，可以表示任意类型");
			

	private String sign;
	/**
	 * Type uses the same codes as DataNode: 1 is boolean, and the 0 on NULL is the untyped code
	 * that nullOf(0) maps to ANY_NULL.
	 */
	private int type;
	private String description;
	
	/**
	 * 构建一个常量枚举
	 * @param sign 常量符号(在公式中是怎样的)
	 * @param type 常量值的数据类型
	 * @param description 常量的描述
	 */
	private ConstData(String sign, int type, String description) {
		this.sign = sign;
		this.type = type;
		this.description = description;
	}
	
	/**
	 * 返回常量符号(在公式中是怎样的)
	 * @return String
	 */
	public String sign() {
		return sign;
	}

	/**
	 * 返回常量值的数据类型
	 * @return int
	 */
	public int type() {
		return type;
	}

	/**
	 * 返回常量的描述
	 * @return String
	 */
	public String description() {
		return description;
	}
}
