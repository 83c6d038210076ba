/*
 * Resolves plain names in a formula to SQL query parameters. find works only in a SQLQueryContext:
 * it upper-cases the name, asks the context for a ParamInfo and wraps the result in a ParamNode. A
 * non-SQL context or an unknown name yields null, and every other lookup form here returns null.
 * ParamNode reports the parameter's data type and value, prints the parameter's name, and marks
 * itself static because the value is fixed when the node is built.
 */
package com.cyvonia.np.syntax.sql;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.dynamic.DynamicNode;
import com.cyvonia.np.syntax.dynamic.DynamicNodeException;
import com.cyvonia.np.syntax.dynamic.IDynamicNodeProvider;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * SQL参数节点提供者：公式中的名称是SQL查询参数时，生成参数节点
 */
public class ParamProvider implements IDynamicNodeProvider {

	@Override
	public IASTNode find(IContext context, Token tkn, String name) throws DynamicNodeException {
		if (!(context instanceof SQLQueryContext)) {
			return null;
		}
		try {
			// Upper-casing keeps the rule in ISQLQueryListener that findParam receives upper-case
			// names; "deptId" is looked up as "DEPTID".
			ISQLQueryListener.ParamInfo info = ((SQLQueryContext) context).findParam(name.toUpperCase());
			return info == null ? null : new ParamNode(tkn, info);
		} catch (SyntaxException e) {
			// A lookup failure is rewrapped because this method may throw only
			// DynamicNodeException.
			throw new DynamicNodeException(e);
		}
	}

	@Override
	public IASTNode findSpecial(IContext context, Token tkn, String name) throws DynamicNodeException {
		return null;
	}

	@Override
	public IASTNode find(IContext context, Token tkn, List<String> restrictName) throws DynamicNodeException {
		return null;
	}

	@Override
	public IASTNode findSpec(IContext context, Token tkn, String spec, String name, List<IASTNode> parameters)
			throws DynamicNodeException {
		return null;
	}

	@Override
	public IASTNode findRestrict(IContext context, Token tkn, List<String> restrictName, List<IASTNode> parameters)
			throws DynamicNodeException {
		return null;
	}

	/**
	 * SQL参数节点，值在分析时已确定，是静态的
	 */
	public static class ParamNode extends DynamicNode {

		private static final long serialVersionUID = 1L;

		private final ISQLQueryListener.ParamInfo param;

		public ParamNode(Token token, ISQLQueryListener.ParamInfo param) {
			super(token);
			this.param = param;
		}

		public ISQLQueryListener.ParamInfo getParam() {
			return param;
		}

		@Override
		public int getType(IContext context) {
			return param.dataType;
		}

		@Override
		public Object evaluate(IContext context) {
			return param.value;
		}

		@Override
		public boolean isStatic(IContext context) {
			return true;
		}

		@Override
		public void toString(StringBuilder buffer) {
			// Writes the ParamInfo's name, not the token's text, so the output carries the
			// listener's spelling.
			buffer.append(param.name);
		}
	}
}
