package com.cyvonia.np.syntax.data;

import com.cyvonia.np.io.BIFFReader;
import com.cyvonia.np.io.BIFFWriter;
import com.cyvonia.np.io.IBIFFInput;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.ASTNode;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.syntax.rpn.IRPNNode;

import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 百分比节点
 */
public class PercentNode extends ASTNode implements IASTNode, IRPNNode {
	private static final long serialVersionUID = -8345985280017938141L;

	/** 值，如20% 值为0.2 */
	private double value;
	/** 小数位 */
	private int decimal;
	
	/**
	 * 空构造函数，提供序列化支持
	 */
	public PercentNode() {
		super(null);
	}
	
	/**
	 * @param token 词法信息
	 * @param value 浮点型值
	 * @param decimal 小数位
	 */
	public PercentNode(Token token, double value, int decimal) {
		// The value is the fraction, not the percent: 20% is stored as 0.2.
		super(token);
		this.value = value;
		this.decimal = decimal;
	}

	/**
	 * 获取节点类型
	 * @return ASTNodeType
	 * @see com.cyvonia.np.syntax.ast.ASTNode#getNodeType()
	 */
	public ASTNodeType getNodeType() {
		return ASTNodeType.DATA;
	}

	/**
	 * 获取常量的值类型
	 * @param context 上下文环境
	 * @return 永远返回数字类型
	 * @throws SyntaxException 解析过程中发生
	 * @see com.cyvonia.np.syntax.ast.IASTNode#getType(com.cyvonia.np.syntax.parser.IContext)
	 */
	public int getType(IContext context) throws SyntaxException {
		return 3;
	}
	
	/**
	 * 获取表达式的值
	 * @param context 上下文环境
	 * @return Object
	 * @throws SyntaxException 运行过程中发生
	 * @see com.cyvonia.np.syntax.ast.IASTNode#evaluate(com.cyvonia.np.syntax.parser.IContext)
	 */
	public Object evaluate(IContext context) throws SyntaxException {
		return value;
	}
	
	/**
	 * 百分比节点永远是静态的
	 * @return 永远返回true
	 * @see com.cyvonia.np.syntax.ast.IASTNode#isStatic(com.cyvonia.np.syntax.parser.IContext)
	 */
	public boolean isStatic(IContext context) {
		return true;
	}
	
	/**
	 * 百分比节点不折叠为普通常量，以保留百分比的写法。
	 */
	@Override
	public IASTNode optimize(IContext context, int level) throws SyntaxException {
		return this;
	}

	/**
	 * 将百分比表达式转化为字符串
	 * @see com.cyvonia.np.syntax.ast.ASTNode#toString(java.lang.StringBuilder)
	 */
	public void toString(StringBuilder buffer) {
		// DecimalFormat with a % suffix multiplies by 100. For example, value 0.1234 with decimal
		// 2 uses the pattern 0.00% and gives 12.34%.
		if(decimal > 0) {  
			StringBuilder format = new StringBuilder("0.");
			for(int i = 0; i < decimal; i++)
				format.append('0');
			format.append('%');
			
			buffer.append(new DecimalFormat(format.toString()).format(value));
		} else if(decimal == 0){ //整形的结果不应该以.0的形式出现
			// Rounded, so 0.29 (28.999999999999996 after the product) prints as 29%. A negative
			// decimal prints the raw product instead, for example 20.0%.
			buffer.append(Math.round(value * 100)).append('%');
		} else
			buffer.append(value * 100).append('%');
	}
	
	/** 
	 * 支持公式及生成SQL的情况
	 * @param lang 目标语言
	 * @see com.cyvonia.np.syntax.ast.ASTNode#support(com.cyvonia.np.syntax.interpret.Language)
	 */
	public boolean support(Language lang) {
		return true;
	}
	
	protected void toFormula(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		// Reuses the percent text, so the formula reads back as a percent.
		toString(buffer);
	}

	/**
	 * 生成SQL表达式，直接输出百分比对应的浮点值
	 * @param context 上下文环境
	 * @param buffer 字符串缓冲区
	 * @param info SQL信息缓冲区
	 * @throws InterpretException 转化为SQL时发生
	 */
	protected void toSQL(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		// SQL receives the fraction, so 20% becomes 0.2.
		buffer.append(value);
	}
	
	/**
	 * 获取小数位
	 * @return int
	 */
	public int getDecimal() {
		return decimal;
	}
	
	/**
	 * 计算百分比表达式的小数位数，因为 + - * /  不支持高精度计算，所以在百分比处输出时
	 * 可能会出现 0.100000000000000001%
	 * @param text 表达式文本
	 * @return int
	 */
	public static int decimalOf(String text) {
		// Text containing e, or an E after its first character, returns -1.
		if(text.indexOf('e') < 0 && text.indexOf('E') <= 0) { //非科学记数
			int p = text.lastIndexOf('.');
			if(p == -1)
				return 0;
			// Subtracting 2 drops the dot and one trailing character, the %. For "12.34%" the
			// length is 6 and the dot is at 2, so the result is 2.
			return text.length() - p - 2; 
		}
		return -1;
	}

	/**
	 * 将节点转化为逆波兰表达式节点。
	 */
	public IRPNNode toRPNNode(IContext context) throws SyntaxException {
		return this;
	}

	private static final byte BIFF_VALUE		= 0x11;
	private static final byte BIFF_DECIMAL	= 0x12;
	

	/* (non-Javadoc)
	 * @see com.cyvonia.np.syntax.rpn.IRPNNode#save(com.cyvonia.np.io.BIFFWriter)
	 */
	public void save(BIFFWriter biff) throws SyntaxException, IOException {
		biff.write(BIFF_VALUE, value);
		biff.write(BIFF_DECIMAL, decimal);
	}

	/* (non-Javadoc)
	 * @see com.cyvonia.np.syntax.rpn.IRPNNode#load(com.cyvonia.np.io.BIFFReader)
	 */
	public void load(BIFFReader biff) throws SyntaxException, IOException {
		// Fields are not reset first, so a missing record keeps the current value. Records with
		// unknown signs are ignored.
		while(biff.hasNext()) {
			IBIFFInput in = biff.next();
			if(in.sign() == BIFF_VALUE)
				value = in.readDouble();
			else if(in.sign() == BIFF_DECIMAL)
				decimal = in.readInt();
		}
	}
}
