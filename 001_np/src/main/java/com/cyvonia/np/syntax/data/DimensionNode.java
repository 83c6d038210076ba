package com.cyvonia.np.syntax.data;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.ASTNode;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.parser.IContext;

/**
 * 维度数据节点
 * <p>
 * 例如：[MDCODE]="hn"中的"hn"数据
 */
public class DimensionNode extends ASTNode {

	private static final long serialVersionUID = 1455926324243869066L;

	/** 维度名 */
	private String dimesionName;
	/** 维度值 */
	private Object dimesionValue;
	/** 数据类型 */
	private int dataType;

	/**
	 * @param token 词法信息
	 * @param dimesionName 维度名
	 * @param dataType 数据类型
	 * @param dimesionValue 维度值
	 */
	public DimensionNode(Token token,String dimesionName,int dataType,Object dimesionValue) {
		super(token);
		this.dimesionName = dimesionName;
		this.dimesionValue = dimesionValue;
		this.dataType = dataType;
	}

	/**
	 * @see com.cyvonia.np.syntax.ast.ASTNode#getNodeType()
	 */
	public ASTNodeType getNodeType() {
		// Reported as a DATA node, like DataNode and PercentNode, and always treated as static.
		return ASTNodeType.DATA;
	}
	
	/**
	 * 获取维度的值的类型
	 * @param context 上下文环境
	 * @throws SyntaxException 解析过程中发生
	 * @see com.cyvonia.np.syntax.ast.ASTNode#getType(com.cyvonia.np.syntax.parser.IContext)
	 */
	public int getType(IContext context) throws SyntaxException {
		return dataType;
	}

	/**
	 * 获取维度节点的值
	 * @param context 上下文环境
	 * @throws SyntaxException 运行过程中发生
	 * @see com.cyvonia.np.syntax.ast.ASTNode#evaluate(com.cyvonia.np.syntax.parser.IContext)
	 */
	public Object evaluate(IContext context) throws SyntaxException {
		return dimesionValue;
	}

	/**
	 * 维度节点永远是静态的
	 * @return 永远返回true
	 * @see com.cyvonia.np.syntax.ast.ASTNode#isStatic(com.cyvonia.np.syntax.parser.IContext)
	 */
	public boolean isStatic(IContext context) {
		return true;
	}
	
	//还原维的字符串，如[MDCODE]="hn",这里的等于号前后不能加空格。
	/**
	 * @see com.cyvonia.np.syntax.ast.ASTNode#toString(java.lang.StringBuilder)
	 */
	public void toString(StringBuilder buffer) {
		// Token text wins when present, so setDimesionName does not change the printed form of a
		// parsed node. Without a token the node prints as name="value" with no spaces around =,
		// and only type 6 is quoted.
		if(token != null)
			buffer.append(token.text());
		else {
			buffer.append(dimesionName).append("=");
			if(dataType == 6)
				buffer.append("\"").append(dimesionValue).append("\"");
			else
				buffer.append(dimesionValue);
		}
	}

	/**
	 * 还原为公式文本，与toString相同。
	 */
	@Override
	protected void toFormula(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		toString(buffer);
	}

	/**
	 * 维度节点不折叠为普通常量，以保留维度名。
	 */
	@Override
	public IASTNode optimize(IContext context, int level) throws SyntaxException {
		return this;
	}

	/**
	 * @see com.cyvonia.np.syntax.ast.ASTNode#toString()
	 */
	public String toString(){
		// Follows the same token-first rule as toString(StringBuilder).
		if(this.token != null) {
			return this.token.text();
		}else {
			StringBuilder buffer = new StringBuilder();
			this.toString(buffer);
			return buffer.toString();
		}
	}
	
	/**
	 * 获取维度名
	 * @return String
	 */
	public String getDimesionName() {
		return dimesionName;
	}

	/**
	 * 获取维度值
	 * @return Object
	 */
	public Object getDimesionValue() {
		return dimesionValue;
	}
	
	/**
	 * 获取数据类型
	 * @return int
	 */
	public int getDataType() {
		return dataType;
	}
	
	/**
	 * 设置维度名称
	 */
	public void setDimesionName(String dimesionName) {
		this.dimesionName = dimesionName;
	}
}
