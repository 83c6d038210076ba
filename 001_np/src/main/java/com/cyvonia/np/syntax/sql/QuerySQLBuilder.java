/*
 * Wraps a stored base query, with an optional WITH prefix, into derived statements: paged rows,
 * all rows, a record count, distinct values and per-group counts. Each statement nests querySQL as
 * a subquery under an alias, usually R. It adds a WHERE clause built from per-field filters, which
 * can be single values, IN lists or ranges, plus an optional formula expression translated to SQL.
 * ORDER BY comes from orderFields and goes inside or outside the subquery, depending on the
 * database descriptor. The formula parser's node provider turns field references into nodes that
 * print as alias.field. Set querySQL before calling any build method.
 */
package com.cyvonia.np.syntax.sql;

import com.cyvonia.np.database.DBException;
import com.cyvonia.np.database.IDatabase;
import com.cyvonia.np.database.paging.IPagingSQLBuilder;
import com.cyvonia.np.database.paging.OrderField;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.dynamic.DynamicNode;
import com.cyvonia.np.syntax.dynamic.DynamicNodeException;
import com.cyvonia.np.syntax.dynamic.IDynamicNodeProvider;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.InterpretHelper;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.SQLInfoDescr;
import com.cyvonia.np.syntax.parser.FormulaParser;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class QuerySQLBuilder {

	/**
	 * 复杂查询 with部分 eg: select a from table. with子句即可为 WITH tableName (a)
	 * AS (select a from table)；
	 */
	private String withSQL;
	/**
	 * 查询用的SQL,一般不带where
	 */
	private String querySQL;

	/**
	 * Shared by every build method. The getter returns this live list, so callers add their sort
	 * fields to it directly.
	 */
	private List<OrderField> orderFields = new ArrayList<OrderField>();
	/**
	 * Supplies the paging builder, the descriptor that decides where ORDER BY may go, and the
	 * interpreter that formats dates.
	 */
	protected final IDatabase database;

	public QuerySQLBuilder(IDatabase database) {
		this.database = database;
	}

	public String getWithSQL() {
		return withSQL;
	}

	public void setWithSQL(String withSQL) {
		this.withSQL = withSQL;
	}

	public String getQuerySQL() {
		return querySQL;
	}

	public void setQuerySQL(String querySQL) {
		this.querySQL = querySQL;
	}

	public List<OrderField> getOrderFields() {
		return orderFields;
	}

	/**
	 * Delegates paging to the database's own paging builder. Filters are qualified with the
	 * builder's inner alias so that column references match the alias the builder wraps the raw
	 * SQL in. A DBException is rethrown as SQLQueryException.
	 */
	public String build(int startRow, int endRow, Map<String, Object> fieldFilters, String filterExpr)
			throws SQLQueryException {
		try {
			IPagingSQLBuilder builder = this.database.createPagingSQLBuilder();
			builder.setWithSQL(this.getWithSQL());
			builder.setRawSQL(this.getQuerySQL());
			builder.getOrderFields().addAll(this.orderFields);
			if (this.needFilter(fieldFilters, filterExpr)) {
				String filterSQL = this.toFilterSQL(fieldFilters, filterExpr, builder.getInnerTableAlias());
				builder.setFilter(filterSQL);
			}
			return builder.buildSQL(startRow, endRow);
		} catch (DBException e) {
			throw new SQLQueryException(e);
		}
	}

	protected boolean supportInnerOrderBy() {
		return this.database.getDescriptor().supportInnerOrderBy();
	}

	protected String formatSQLDate(Date date) {
		return this.database.getSQLInterpretor().formatSQLDate(date, null);
	}

	/**
	 * Produces SELECT R.g,COUNT(1) REC_COUNT FROM (query) R, then an optional WHERE, GROUP BY R.g
	 * and an ORDER BY on the group field if one of the order fields matches it.
	 */
	public String buildGroupInfoSQL(String groupFieldName, Map<String, Object> fieldFilters, String filterExpr)
			throws SQLQueryException {
		StringBuilder sql = new StringBuilder();
		if (this.withSQL != null) {
			sql.append(this.withSQL);
		}
		sql.append("SELECT R.").append(groupFieldName).append(",COUNT(1) REC_COUNT FROM (").append(this.querySQL);
		// Inner ordering is emitted only when the database allows ORDER BY inside a subquery. The
		// outer ordering below is limited to the group field, because only that column and the
		// count exist after grouping.
		if (this.supportInnerOrderBy()) {
			this.appendOrderBy(sql);
		}
		sql.append(") R");
		if (this.needFilter(fieldFilters, filterExpr)) {
			sql.append(" WHERE ");
			this.appendFilters(sql, fieldFilters, filterExpr, "R");
		}
		sql.append(" GROUP BY R.").append(groupFieldName);
		this.appendOrderBy(sql, groupFieldName, "R");
		return sql.toString();
	}

	/**
	 * Emits at most one ORDER BY: the first order field whose name matches the group field
	 * case-insensitively, after dropping any qualifier up to the first dot. Example: field
	 * "T.dept" with mode DESC and group "DEPT" gives " ORDER BY R.DEPT DESC". If no field matches,
	 * nothing is appended.
	 */
	private void appendOrderBy(StringBuilder sql, String groupFieldName, String tableName) {
		for (OrderField field : this.orderFields) {
			String fieldName = field.getFieldName();
			int dotIndex = fieldName.indexOf('.');
			if (dotIndex != -1) {
				fieldName = fieldName.substring(dotIndex + 1);
			}
			if (!groupFieldName.equalsIgnoreCase(fieldName)) {
				continue;
			}
			sql.append(" ORDER BY ").append(tableName).append('.').append(groupFieldName);
			if (!StringUtils.isEmpty(field.getOrderMode())) {
				sql.append(' ').append(field.getOrderMode());
			}
			break;
		}
	}

	/**
	 * Same wrapping as the paged build, but without row limits. Ordering goes either inside the
	 * subquery, when supported, or outside it with R-qualified names, never both.
	 */
	public String build(Map<String, Object> fieldFilters, String filterExpr) throws SQLQueryException {
		StringBuilder sql = new StringBuilder();
		if (this.withSQL != null) {
			sql.append(this.withSQL);
		}
		sql.append("SELECT R.* FROM (").append(this.querySQL);
		if (this.supportInnerOrderBy()) {
			this.appendOrderBy(sql);
		}
		sql.append(") R");
		if (this.needFilter(fieldFilters, filterExpr)) {
			sql.append(" WHERE ");
			this.appendFilters(sql, fieldFilters, filterExpr, "R");
		}
		if (!this.supportInnerOrderBy()) {
			this.appendOrderBy(sql, "R");
		}
		return sql.toString();
	}

	private String toFilterSQL(Map<String, Object> fieldFilters, String filterExpr, String tableName)
			throws SQLQueryException {
		StringBuilder filter = new StringBuilder();
		this.appendFilters(filter, fieldFilters, filterExpr, tableName);
		return filter.toString();
	}

	/**
	 * Joins the non-empty field filters with AND, in map iteration order. It then appends
	 * filterExpr in parentheses, preceded by AND if a field filter came first. The caller writes "
	 * WHERE " beforehand and checks needFilter first, because this method writes nothing when
	 * every filter is empty.
	 */
	protected void appendFilters(StringBuilder sql, Map<String, Object> fieldFilters, String filterExpr, String tableName)
			throws SQLQueryException {
		boolean started = false;
		if (fieldFilters != null) {
			for (Map.Entry<String, Object> entry : fieldFilters.entrySet()) {
				if (isEmptyFilter(entry.getValue())) {
					continue;
				}
				if (started) {
					sql.append(" AND ");
				} else {
					started = true;
				}
				this.appendFilter(sql, entry.getKey(), entry.getValue(), tableName);
			}
		}
		if (StringUtils.isNotEmpty(filterExpr)) {
			if (started) {
				sql.append(" AND ");
			}
			String exprFilterSql = this.translateFilterExprToSQL(filterExpr, tableName);
			sql.append("(").append(exprFilterSql).append(")");
		}
	}

	/**
	 * Example with table R and field age: the list [1,2] gives R.age IN (1,2);
	 * RangeValues(10,null) gives R.age>=10; RangeValues(10,20) gives R.age>=10 AND R.age<=20; any
	 * other value v gives R.age=v.
	 */
	private void appendFilter(StringBuilder sql, String fieldName, Object values, String tableName) {
		ObjectPrinter printer = this.createPrinter(values);
		if (values instanceof List) {
			sql.append(tableName).append('.').append(fieldName).append(" IN (");
			boolean started = false;
			for (Object value : (List) values) {
				if (started) {
					sql.append(',');
				} else {
					started = true;
				}
				printer.print(sql, value);
			}
			sql.append(')');
		} else if (values instanceof RangeValues) {
			RangeValues range = (RangeValues) values;
			if (range.min != null) {
				sql.append(tableName).append('.').append(fieldName).append(">=");
				printer.print(sql, range.min);
			}
			if (range.max != null) {
				if (range.min != null) {
					sql.append(" AND ");
				}
				sql.append(tableName).append('.').append(fieldName).append("<=");
				printer.print(sql, range.max);
			}
		} else {
			sql.append(tableName).append('.').append(fieldName).append('=');
			printer.print(sql, values);
		}
	}

	/**
	 * Chooses one printer from a sample item: the first list element, the range's min (or max when
	 * min is null), or the value itself. That printer is then used for every item. The list is
	 * never empty here, because isEmptyFilter skips empty lists before appendFilter is reached.
	 */
	private ObjectPrinter createPrinter(Object value) {
		Object item;
		if (value instanceof List) {
			item = ((List)value).get(0);
		} else if (value instanceof RangeValues) {
			RangeValues range = (RangeValues) value;
			item = (range.min == null) ? range.max : range.min;
		} else {
			item = value;
		}
		// Strings are wrapped in single quotes through appendQuoteString, and Date or Calendar
		// values go through the database interpreter's date format.
		if (item instanceof String) {
			return new ObjectPrinter() {

				@Override
				public void print(StringBuilder sql, Object item) {
					InterpretHelper.appendQuoteString(sql, (String) item, '\'');
				}
			};
		}
		if (item instanceof Date) {
			return new ObjectPrinter() {

				@Override
				public void print(StringBuilder sql, Object item) {
					sql.append(QuerySQLBuilder.this.formatSQLDate((Date) item));
				}
			};
		}
		if (item instanceof Calendar) {
			return new ObjectPrinter() {

				@Override
				public void print(StringBuilder sql, Object item) {
					Date date = ((Calendar) item).getTime();
					sql.append(QuerySQLBuilder.this.formatSQLDate(date));
				}
			};
		}
		// Booleans are written as 1 or 0.
		if (item instanceof Boolean) {
			return new ObjectPrinter() {

				@Override
				public void print(StringBuilder sql, Object item) {
					Boolean bool = (Boolean) item;
					sql.append(bool.booleanValue() ? 1 : 0);
				}
			};
		}
		// Fallback printer: null prints as the text null via StringBuilder.append, numbers print
		// unquoted, and anything else is converted with String.valueOf and then quoted.
		return new ObjectPrinter() {

			@Override
			public void print(StringBuilder sql, Object item) {
				if (item == null || item instanceof Number) {
					sql.append(item);
				} else {
					InterpretHelper.appendQuoteString(sql, String.valueOf(item), '\'');
				}
			}
		};
	}

	/**
	 * Keeps the names exactly as stored, qualifiers included, because this ordering sits inside
	 * the subquery where those qualifiers are valid. Example: [T.a ASC, b] gives " ORDER BY T.a
	 * ASC,b".
	 */
	protected void appendOrderBy(StringBuilder sql) {
		if (this.getOrderFields().isEmpty()) {
			return;
		}
		sql.append(" ORDER BY ");
		boolean started = false;
		for (OrderField field : this.getOrderFields()) {
			if (started) {
				sql.append(',');
			} else {
				started = true;
			}
			sql.append(field.getFieldName());
			if (StringUtils.isEmpty(field.getOrderMode())) {
				continue;
			}
			sql.append(' ').append(field.getOrderMode());
		}
	}

	/**
	 * For use outside the subquery, each name is stripped up to its first dot and prefixed with
	 * the outer alias, so T.a ASC becomes R.a ASC.
	 */
	protected void appendOrderBy(StringBuilder sql, String tableName) {
		if (this.getOrderFields().isEmpty()) {
			return;
		}
		sql.append(" ORDER BY ");
		boolean started = false;
		for (OrderField field : this.getOrderFields()) {
			if (started) {
				sql.append(',');
			} else {
				started = true;
			}
			sql.append(tableName).append('.');
			int dotIndex = field.getFieldName().indexOf('.');
			if (dotIndex == -1) {
				sql.append(field.getFieldName());
			} else {
				sql.append(field.getFieldName().substring(dotIndex + 1));
			}
			if (StringUtils.isEmpty(field.getOrderMode())) {
				continue;
			}
			sql.append(' ').append(field.getOrderMode());
		}
	}

	/**
	 * Emits no ORDER BY, since the order doesn't change a count. The line break before ") R" keeps
	 * a trailing line comment in querySQL from swallowing the closing parenthesis.
	 */
	public String buildCount(Map<String, Object> fieldFilters, String filterExpr) throws SQLQueryException {
		StringBuilder sql = new StringBuilder();
		if (this.withSQL != null) {
			sql.append(this.withSQL).append("\r\n");
		}
		sql.append("SELECT COUNT(1) AS RECORD_COUNT FROM (").append(this.querySQL).append("\r\n) R");
		if (this.needFilter(fieldFilters, filterExpr)) {
			sql.append(" WHERE ");
			this.appendFilters(sql, fieldFilters, filterExpr, "R");
		}
		return sql.toString();
	}

	public String buildDistinct(List<String> distinctFields, Map<String, Object> fieldFilters, String filterExpr)
			throws SQLQueryException {
		StringBuilder sql = new StringBuilder();
		if (this.withSQL != null) {
			sql.append(this.withSQL).append("\r\n");
		}
		// A null or empty field list throws RuntimeException. This check runs after withSQL has
		// been appended, but the builder is then discarded.
		if (distinctFields == null || distinctFields.size() == 0) {
			throw new RuntimeException("distinct\u5b57\u6bb5\u4e0d\u80fd\u4e3a\u7a7a");
		}
		// Field names are written exactly as given, without the R alias. Example: [a,b] gives
		// SELECT distinct a,b FROM (query) R.
		sql.append("SELECT distinct ");
		for (int i = 0; i < distinctFields.size(); ++i) {
			sql.append(distinctFields.get(i));
			if (i == distinctFields.size() - 1) {
				continue;
			}
			sql.append(",");
		}
		sql.append(" FROM (").append(this.querySQL).append("\r\n) R");
		if (this.needFilter(fieldFilters, filterExpr)) {
			sql.append(" WHERE ");
			this.appendFilters(sql, fieldFilters, filterExpr, "R");
		}
		return sql.toString();
	}

	/**
	 * Follows the same emptiness rules as appendFilters, so a WHERE keyword is written only when
	 * at least one condition will follow it.
	 */
	protected boolean needFilter(Map<String, Object> fieldFilters, String filterExpr) {
		if (filterExpr != null && filterExpr.length() > 0) {
			return true;
		}
		if (fieldFilters != null) {
			for (Object value : fieldFilters.values()) {
				if (!isEmptyFilter(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 空值、上下限都为空的范围和空列表不生成过滤条件
	 */
	private static boolean isEmptyFilter(Object value) {
		return value == null || (value instanceof RangeValues && ((RangeValues) value).isNull())
				|| (value instanceof List && ((List<?>) value).isEmpty());
	}

	/**
	 * A new descriptor is created on each call; subclasses can override it to change how
	 * expressions are rendered to SQL.
	 */
	protected ISQLInfo getSQLInfo() {
		return new SQLInfoDescr(this.database, true);
	}

	/**
	 * Parses the formula, then interprets it as SQL with an FContext that carries the alias, so
	 * every field node prints as alias.field. Any parse or interpret failure is wrapped in
	 * SQLQueryException, with the cause's message appended.
	 */
	private String translateFilterExprToSQL(String filterExpr, String tableName) throws SQLQueryException {
		FormulaParser parser = this.newFilterFormulaParser();
		try {
			IExpression expr = parser.parseEval(filterExpr, null);
			return expr.interpret(new FContext(tableName), Language.SQL, this.getSQLInfo());
		} catch (Exception e) {
			throw new SQLQueryException("执行公式解析出错，" + e.getMessage(), e);
		}
	}

	/**
	 * A new parser is created for each translation, with the field node provider registered so
	 * that names in the expression resolve to columns.
	 */
	private FormulaParser newFilterFormulaParser() {
		FormulaParser parser = new FormulaParser();
		parser.registerDynamicNodeProvider(new DSNodeProvider());
		return parser;
	}

	/**
	 * Supports SQL rendering only. evaluate throws, because filter expressions are translated and
	 * never evaluated in Java. toSQL casts the context to FContext, so it works only when
	 * interpreted through translateFilterExprToSQL; a null alias gives the bare field name.
	 */
	private class DSFieldNode extends DynamicNode {

		private String fieldName;

		public DSFieldNode(Token token, String fieldName) {
			super(token);
			this.fieldName = fieldName;
		}

		@Override
		public int getType(IContext context) throws SyntaxException {
			return 0;
		}

		@Override
		public Object evaluate(IContext context) throws SyntaxException {
			throw new UnsupportedOperationException();
		}

		@Override
		public void toString(StringBuilder buffer) {
			buffer.append(this.fieldName);
		}

		@Override
		protected void toSQL(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
			FContext cxt = (FContext) context;
			if (cxt.tableName != null) {
				buffer.append(cxt.tableName).append(".");
			}
			buffer.append(this.fieldName);
		}
	}

	/**
	 * Carries the table alias from translateFilterExprToSQL to each field node.
	 */
	private class FContext implements IContext {

		public String tableName;

		public FContext(String tableName) {
			this.tableName = tableName;
		}
	}

	private static abstract class ObjectPrinter {

		public abstract void print(StringBuilder sql, Object item);
	}

	/**
	 * A plain name becomes a field node. A two-part path such as T.f keeps only f, so that it is
	 * qualified with the query alias instead. Any other path length raises DynamicNodeException,
	 * and the special lookups return null.
	 */
	private class DSNodeProvider implements IDynamicNodeProvider {

		@Override
		public IASTNode find(IContext context, Token token, String refName) throws DynamicNodeException {
			return new DSFieldNode(token, refName);
		}

		@Override
		public IASTNode find(IContext context, Token token, List<String> objPath) throws DynamicNodeException {
			if (objPath.size() != 2) {
				throw new DynamicNodeException("未知的语法树节点：" + token);
			}
			return new DSFieldNode(token, objPath.get(1));
		}

		@Override
		public IASTNode findSpec(IContext context, Token token, String tableName, String refName,
				List<IASTNode> specExprs) throws DynamicNodeException {
			return null;
		}

		@Override
		public IASTNode findRestrict(IContext context, Token token, List<String> objPath, List<IASTNode> restrictItems)
				throws DynamicNodeException {
			return null;
		}

		@Override
		public IASTNode findSpecial(IContext context, Token token, String refName) throws DynamicNodeException {
			return null;
		}
	}
}
