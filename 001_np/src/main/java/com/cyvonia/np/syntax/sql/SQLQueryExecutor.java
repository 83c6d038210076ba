/*
 * Turns SQL text with embedded expressions and named parameters into JDBC queries, including
 * plain, paged, counted, filtered, distinct and grouped forms. open must run first: it evaluates
 * macro expressions with the parser and splices their SQL text in, then rewrites named parameters
 * through SQLPretreatment and records their names, and finally splits off a leading WITH part at
 * an end-with comment marker. Each later query call rebuilds SQL from the stored withSQL and
 * querySQL and from the order fields held by the orderby function, leaving dialect-specific forms
 * to QuerySQLBuilder. Every recorded parameter is then bound with a value looked up in the shared
 * context. Only the statement from the latest executeQuery is kept open, and close releases it
 * along with the value_as_table tables.
 */
package com.cyvonia.np.syntax.sql;

import com.cyvonia.np.database.DatabaseManager;
import com.cyvonia.np.database.IDatabase;
import com.cyvonia.np.database.paging.OrderField;
import com.cyvonia.np.sql.DBException;
import com.cyvonia.np.sql.DataTypes;
import com.cyvonia.np.sql.SQLPretreatment;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.dynamic.IDynamicNodeProvider;
import com.cyvonia.np.syntax.env.EnvException;
import com.cyvonia.np.syntax.env.EnvProviderManager;
import com.cyvonia.np.syntax.env.GetEnv;
import com.cyvonia.np.syntax.env.IEnvProvider;
import com.cyvonia.np.syntax.function.FunctionProvider;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.parser.FormulaParser;
import com.cyvonia.np.util.StringUtils;
import com.cyvonia.np.util.patterns.ITranslator;
import com.cyvonia.np.util.patterns.PatternException;
import com.cyvonia.np.util.patterns.Patterns;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL查询执行器
 */
public class SQLQueryExecutor {

    // 数据库连接
    private Connection connection;

    // 要执行的预编译语句
    private PreparedStatement statement;

    // SQL语句中的参数名称
    private String[] paramNames;

    // 求值上下文对象
    private SQLQueryContext context;

    // 语法分析器
    private FormulaParser parser;

    // 内置函数提供者
    private FunctionProvider funcProvider;

    // orderby函数
    private OrderBy orderByFunc;

    // value_as_table函数
    private ValueAsTable valueAsTableFunc;

    // 分页条件排序字段
    private List<OrderField> orderFields;

    // SQL语句中的WITH子对象
    private String withSQL;

    // SQL语句中SELECT语句
    private String querySQL;

    private static final String REGEX_ENDWITH = "/\\*+\\s*end[\\s-]*with\\s*\\*+/\\s*";

    /**
     * Shared by every executor; the static block creates it once per class load and also registers
     * the SQL env provider, so binding-object lookups work in every parser.
     */
    public static final FunctionProvider GLOBAL_FUNCTION_PROVIDER;

    static {
        // 注册SQL环境变量提供者
        EnvProviderManager.registerProvider(new SQLEnvProvider());

        // 创建全局函数提供者
        GLOBAL_FUNCTION_PROVIDER = new FunctionProvider();
    }

    /**
     * 创建SQL执行器
     * 
     * @param connection
     *            数据库连接
     * @param context
     *            求值上下文
     */
    public SQLQueryExecutor(Connection connection, SQLQueryContext context) {
        this.connection = connection;
        // A null context is replaced, so listeners, parameters and the binding object always have
        // a place to live.
        this.context = context == null ? new SQLQueryContext() : context;
        this.parser = createParser();
        // The shared global provider is registered on the parser before this instance's own
        // provider.
        parser.registerFunctionProvider(GLOBAL_FUNCTION_PROVIDER);

        // 创建函数提供者，注册内置函数
        this.funcProvider = new FunctionProvider();
        // Kept as a field because buildSQL and createSQLBuilder read the order fields it holds
        // after open.
        this.orderByFunc = new OrderBy();
        funcProvider.add(orderByFunc);
        // Kept as a field so close can clear the tables it creates; the inner subclass routes its
        // logging to this executor.
        this.valueAsTableFunc = new ValueAsTableFunc(connection);
        funcProvider.add(valueAsTableFunc);
        funcProvider.add(new GetEnv());
        parser.registerFunctionProvider(funcProvider);

        // 注册动态节点
        parser.registerDynamicNodeProvider(new ParamProvider());

        // 创建分页排序字段
        this.orderFields = new ArrayList<>();
    }

    /**
     * Called from the constructor, so an override runs before any subclass constructor body and
     * must not depend on subclass fields.
     */
    protected FormulaParser createParser() {
        return new FormulaParser();
    }

    /**
     * 创建SQL执行器
     * 
     * @param conn
     *            数据库连接
     */
    public SQLQueryExecutor(Connection conn) {
        this(conn, new SQLQueryContext());
    }

    /**
     * 注册查询监听器
     * 
     * @param listener
     */
    public void registerListener(ISQLQueryListener listener) {
        // Inserted at index 0, so the most recently registered listener comes first in the list.
        context.getListeners().add(0, listener);
    }

    /**
     * 解除查询监听器
     * 
     * @param listener
     */
    public void unrigisterListener(ISQLQueryListener listener) {
        context.getListeners().remove(listener);
    }

    /**
     * 注册函数
     * 
     * @param function
     */
    public void registerFunction(IFunction function) {
        funcProvider.add(function);
    }

    /**
     * 解除函数注册
     * 
     * @param function
     */
    public void unregisterFunction(IFunction function) {
        funcProvider.remove(function);
    }

    /**
     * 注册动态节点提供者
     * 
     * @param provider
     */
    public void registerDynamicProvider(IDynamicNodeProvider provider) {
        parser.registerDynamicNodeProvider(provider);
    }

    /**
     * 解除动态节点提供者
     * 
     * @param provider
     */
    public void unregisterDynamicProvider(IDynamicNodeProvider provider) {
        parser.unregisterDynamicNodeProvider(provider);
    }

    /**
     * @return 分页时的排序字段
     */
    public List<OrderField> getOrderFields() {
        // Returns the live list; entries added here before open replace the orderby fields at the
        // end of open.
        return orderFields;
    }

    /**
     * 设置SQL语句
     * 
     * @param sql
     *            SQL语句
     */
    public void open(String sql) throws SQLQueryException {
        logDebug("开始处理SQL：" + sql);
        // Clears order fields left over from a previous open.
        orderByFunc.reset();

        // 预处理宏变量
        sql = replaceMacros(sql);

        // 预处理查询参数
        sql = prepareParams(sql);

        // Macros and parameters are handled first, so the WITH split and the later queries work on
        // the expanded, rewritten text.
        processWithSQL(sql);

        // A non-empty orderFields list overrides the orderby function: the function is reset, then
        // given these fields, so whatever it held after macro expansion is dropped.
        if (!orderFields.isEmpty()) {
            orderByFunc.reset();
            orderByFunc.getOrderFields().addAll(orderFields);
        }
    }

    /**
     * 查找SQL中的参数，建立查询参数对象
     * 
     * @param sql
     *            SQL命令
     * @return 参数替换后的SQL命令
     */
    private String prepareParams(String sql) throws SQLQueryException {
        // SQLPretreatment rewrites the parameter markers and reports their names; its DBException
        // is converted to this class's checked exception.
        SQLPretreatment pretreatment = new SQLPretreatment(sql);
        try {
            pretreatment.execute();
        } catch (DBException e) {
            throw new SQLQueryException(e.getMessage(), e);

        }
        // setParamValues binds the i-th name to JDBC index i, so this array's order must match the
        // placeholder order in the rewritten SQL.
        paramNames = pretreatment.getParamNames();

        for (String param : paramNames) {
            // Every parameter needs a name, since binding looks each one up by name.
            if (StringUtils.isEmpty(param)) {
                throw new SQLQueryException("SQL语句中存在未指定名称的参数。");
            }
        }

        return pretreatment.getSQL();
    }

    /**
     * 替换宏代码
     * 
     * @param sql
     *            SQL语句
     * @return 宏替换后的SQL语句
     */
    private String replaceMacros(String sql) throws SQLQueryException {
        final Patterns pats = Patterns.getInstance();
        try {
            pats.parse(sql);
            // Each macro pattern found by parse goes through this translator; its text is
            // evaluated and the SQL literal replaces it.
            return pats.repace(new ITranslator() {
                @Override
                public String[] translate(String pattern, int length) {
                    // A leading "=" is stripped, so "=expr" and "expr" evaluate the same way.
                    String value = evaluate(
                            pattern.startsWith("=") ? pattern.substring(1) : pattern);
                    return value == null ? null : new String[] { value };
                }
            });
        } catch (PatternException e) {
            throw new SQLQueryException(e.getMessage(), e);
        } catch (ReplaceError e) {
            throw new SQLQueryException(e.getMessage(), e);
        }
    }

    /**
     * 计算表达式的值
     * 
     * @param expr
     *            表达式
     * @return 表达式的值
     */
    private String evaluate(String expr) {
        IExpression exprNode;
        Object value;
        try {
            // The expression is parsed and evaluated against the same context, so the binding
            // object and registered functions are visible to macros.
            exprNode = parser.parseEval(expr, context);
            value = exprNode.evaluate(context);
        } catch (SyntaxException e) {
            logError("SQL宏替换出错：" + expr, e);
            // Wrapped in a runtime exception because translate cannot throw the checked
            // SyntaxException.
            throw new ReplaceError(e);
        }

        // toSQL turns a null result into the text NULL.
        return toSQL(value);
    }

    /**
     * 把一个值编码为SQL
     * 
     * @param value
     *            变量值
     * @return SQL脚本
     */
    private static String toSQL(Object value) {
        // Null becomes the SQL keyword NULL.
        if (value == null) {
            return "NULL";
        }
        if (value instanceof Number) {
            // Numbers and Calendar values are formatted by DataType.formatValue with the type
            // codes used for them here; an ArrayData goes to the list form below.
            return DataType.formatValue(3, value);
        }

        if (value instanceof Calendar) {
            return DataType.formatValue(2, value);
        }

        if (value instanceof ArrayData) {
            return toSQL((ArrayData) value);
        }

        return value.toString();
    }

    private static String encodeStr(String s) {
        // Doubles each single quote, so it's becomes it''s inside a quoted SQL literal.
        return s.replaceAll("'", "''");
    }

    /**
     * 将数组转换成SQL脚本
     * 
     * @param arr
     *            数组
     * @return 脚本
     */
    public static String toSQL(ArrayData arr) {
        // A null or empty array yields NULL rather than an empty "()".
        if (arr == null || arr.size() == 0) {
            return "NULL";
        }

        StringBuilder buffer = new StringBuilder("(");

        // 字符串数组单独处理
        if (arr.baseType() == 6) {
            // The started flag puts a comma before every item but the first.
            boolean started = false;
            for (Object item : arr) {
                if (started) {
                    buffer.append(',');
                } else {
                    started = true;
                }
                // In the base type 6 branch each item is cast to String and quoted; e.g. items a,
                // null, b'c give ('a',NULL,'b''c').
                if (item == null) {
                    buffer.append("NULL");
                } else {
                    buffer.append("'").append(encodeStr((String) item)).append("'");
                }
            }
        } else {
            boolean started = false;
            for (Object item : arr) {
                if (started) {
                    buffer.append(',');
                } else {
                    started = true;
                }
                // Other base types format each item with DataType.formatValue and the array's base
                // type, e.g. (1,2,3).
                buffer.append(DataType.formatValue(arr.baseType(), item));
            }
        }
        buffer.append(')');

        return buffer.toString();
    }

    /**
     * 预处理WITH子句
     * 
     * @param sql
     *            SQL语句
     */
    private void processWithSQL(String sql) {
        // The pattern is compiled on every call.
        Pattern regex = Pattern.compile(
                REGEX_ENDWITH,
                Pattern.CASE_INSENSITIVE);
        Matcher matcher = regex.matcher(sql);
        if (matcher.find()) {
            withSQL = sql.substring(0, matcher.end());
            querySQL = sql.substring(matcher.end());
        } else {
            withSQL = null;
            // Without a marker the whole text is the query and no WITH part is added later.
            querySQL = sql;
        }
    }

    /**
     * @return 执行SQL语句的结果集
     */
    public ResultSet executeQuery() throws SQLQueryException {
        // 构建SQL脚本
        String sql = buildSQL();

        // Goes through the protected executeQuery, which first closes the previous statement and
        // its result set.
        return executeQuery(sql);
    }

    public int getRecordCount() throws SQLQueryException {
        // No field filters and no filter expression.
        return getRecordCount(null, null);
    }

    /**
     * 返回查询结果的记录数
     * 
     * @return 记录数
     */
    public int getRecordCount(Map<String, Object> fieldFilters, String filterExpr) throws SQLQueryException {
        // 构建SQL脚本
        String sql = buildCountSQL(fieldFilters, filterExpr);
        logDebug("查询记录数：" + sql);

        try {
            // Uses its own local statement, so a ResultSet already returned by executeQuery stays
            // open.
            PreparedStatement stmt = connection.prepareStatement(sql);
            try {
                setParamValues(stmt);
                ResultSet rs = stmt.executeQuery();
                try {
                    if (rs.next()) {
                        // The count is read from the first column of the first row.
                        return rs.getInt(1);
                    } else {
                        // No row is an error; it is thrown inside the try, so the result set and
                        // statement are still closed.
                        throw new SQLQueryException("获取记录数失败。");
                    }
                } finally {
                    // Nested finally blocks close the result set, then the statement, even when
                    // reading fails.
                    rs.close();
                }
            } finally {
                stmt.close();
            }
        } catch (SQLException e) {
            throw new SQLQueryException(e.getMessage(), e);
        }
    }

    /**
     * 分页执行查询
     * 
     * @param startRow
     *            启始行号（含）
     * @param endRow
     *            终止行号（含）
     * @return 查询结果
     */
    public ResultSet executeQuery(int startRow, int endRow)
            throws SQLQueryException {
        // 构建SQL脚本
        String sql = buildPageSQL(startRow, endRow, null, null);

        // Passes no filters to the paged builder.
        return executeQuery(sql);
    }

    /**
     * 分页查询
     * 
     * @param startRow
     *            启始记录序号
     * @param endRow
     *            结束记录序号
     * @param fieldFilters
     *            字段过滤器(String, String[] or List&lt;String&gt;)
     * @param filterExpr
     *            过滤表达式 (SQL 语句)
     * @return 查询结果
     */
    public ResultSet executeQuery(int startRow, int endRow,
            Map<String, Object> fieldFilters, String filterExpr)
            throws SQLQueryException {
        // 构建SQL脚本
        String sql = buildPageSQL(startRow, endRow, fieldFilters, filterExpr);

        return executeQuery(sql);
    }

    /**
     * 去除重复记录查询
     * 
     * @param distinctFields
     * @param fieldFilters
     * @param filterExpr
     * @return 查询结果
     * @throws SQLQueryException
     */
    public ResultSet distinct(List<String> distinctFields, Map<String, Object> fieldFilters, String filterExpr)
            throws SQLQueryException {
        // 构建SQL脚本
        String sql = buildDistinctSQL(distinctFields, fieldFilters, filterExpr);

        return executeQuery(sql);
    }

    /**
     * @param contextObj
     *            求值上下文对象
     */
    public void bindContext(Object contextObj) {
        // SQLEnvProvider reads this object when macros look up environment values, so bind it
        // before open for macro expansion to see it.
        context.setBindingObject(contextObj);
    }

    /**
     * 创建SQL命令
     * 
     * @return SQL命令
     */
    private String buildSQL() {
        // WITH part, then the query, then ORDER BY, in that order.
        StringBuilder sql = new StringBuilder();

        // 先加WITH子句
        if (withSQL != null)
            sql.append(withSQL);

        // 再加SELECT语句
        sql.append(querySQL);

        // 最后加ORDER BY子句
        if (orderByFunc.getOrderFields() != null &&
                !orderByFunc.getOrderFields().isEmpty()) {
            // Order fields are joined with commas and a mode is added only when not empty; e.g.
            // NAME with ASC and ID with none give "ORDER BY NAME ASC,ID".
            sql.append("\r\nORDER BY ");

            boolean started = false;
            for (OrderField field : orderByFunc.getOrderFields()) {
                if (started) {
                    sql.append(',');
                } else {
                    started = true;
                }
                sql.append(field.getFieldName());
                if (!StringUtils.isEmpty(field.getOrderMode())) {
                    sql.append(' ').append(field.getOrderMode());
                }
            }
        }

        return sql.toString();
    }

    /**
     * 创建返回数量查询
     * 
     * @return SQL命令
     */
    private String buildCountSQL(Map<String, Object> fieldFilters, String filterExpr)
            throws SQLQueryException {
        // The count query comes from a builder seeded with the current WITH part, query and order
        // fields.
        QuerySQLBuilder sqlBuilder = createSQLBuilder();
        return sqlBuilder.buildCount(fieldFilters, filterExpr);
    }

    /**
     * 创建去除重复记录查询SQL命令
     * 
     * @param distinctFields
     * @param fieldFilters
     * @param filterExpr
     * @return SQL命令
     * @throws SQLQueryException
     */
    private String buildDistinctSQL(List<String> distinctFields, Map<String, Object> fieldFilters, String filterExpr)
            throws SQLQueryException {
        // Same builder setup as the count query, with the distinct field list added.
        QuerySQLBuilder sqlBuilder = createSQLBuilder();
        return sqlBuilder.buildDistinct(distinctFields, fieldFilters, filterExpr);
    }

    /**
     * 创建分页查询实现
     * 
     * @param startRow
     *            启始行（含）
     * @param endRow
     *            终止行（含）
     * @param fieldFilters
     *            字段过滤器(String, String[] or List&lt;String&gt;)
     * @param filterExpr
     *            过滤表达式 (SQL 语句)
     * @return SQL命令
     */
    private String buildPageSQL(int startRow, int endRow, Map<String, Object> fieldFilters, String filterExpr)
            throws SQLQueryException {
        // The builder produces the dialect's paged form of the current query.
        QuerySQLBuilder builder = createSQLBuilder();

        return builder.build(startRow, endRow, fieldFilters, filterExpr);
    }

    /**
     * 创建查询SQL构建对象
     * 
     * @return SQL构建对象
     */
    private QuerySQLBuilder createSQLBuilder() throws SQLQueryException {
        IDatabase database;
        try {
            // The dialect is found from the connection; a failed lookup is wrapped in
            // SQLQueryException.
            database = DatabaseManager.getInstance().findDatabaseByConnection(connection);
        } catch (SQLException e) {
            throw new SQLQueryException(e);
        }
        QuerySQLBuilder builder = new QuerySQLBuilder(database);
        builder.setWithSQL(withSQL);
        builder.setQuerySQL(querySQL);
        // Copies the order fields so the builder can apply them, e.g. when it builds a paged
        // query.
        if (orderByFunc.getOrderFields() != null
                && !orderByFunc.getOrderFields().isEmpty()) {
            builder.getOrderFields().addAll(orderByFunc.getOrderFields());
        }

        return builder;
    }

    /**
     * 执行查询
     * 
     * @param sql
     *            SELECT语句
     * @return 查询结果
     */
    protected ResultSet executeQuery(String sql) throws SQLQueryException {
        // 关闭旧语句，这个语句负责关闭旧ResultSet对象
        try {
            // Closing the old statement also closes the ResultSet it returned; the field is
            // cleared so a failed prepare below leaves no closed statement behind.
            if (statement != null) {
                statement.close();
                statement = null;
            }
        } catch (SQLException e) {
            throw new SQLQueryException(e.getMessage(), e);

        }

        logDebug("准备执行SQL：" + sql);

        // 准备语句
        try {
            // The new statement is stored in the field so the next call or close can release it.
            statement = connection.prepareStatement(sql);
        } catch (SQLException e) {
            throw new SQLQueryException(e.getMessage(), e);

        }

        // 设置参数
        setParamValues(statement);

        // 执行查询
        ResultSet rs;
        try {
            // Parameters were bound just before this, using the names recorded by open.
            rs = statement.executeQuery();
        } catch (SQLException e) {
            throw new SQLQueryException(e.getMessage(), e);

        }

        logDebug("SQL执行完成。");

        // The caller must finish with this result set before the next executeQuery or close, since
        // both close its statement.
        return rs;
    }

    /**
     * 设置参数值
     */
    private void setParamValues(PreparedStatement stmt)
            throws SQLQueryException {
        // JDBC parameter indexes start at 1.
        int i = 1;
        for (String paramName : paramNames) {
            ISQLQueryListener.ParamInfo param;
            try {
                // Names are upper-cased for the lookup, so names that differ only in case find the
                // same entry.
                param = context.findParam(paramName.toUpperCase());
            } catch (SyntaxException e) {
                throw new SQLQueryException(e.getMessage(), e);
            }
            if (param == null) {
                // A name with no matching entry stops binding with an error naming it.
                throw new SQLQueryException("查找参数不存在：" + paramName);
            }
            setParamValue(i, param, stmt);
            i++;
        }
    }

    /**
     * 设置参数值
     * 
     * @param i
     *            参数序号（从1开始）
     * @param param
     *            参数描述
     * @param stmt
     *            要设置的语句
     * @throws SQLQueryException
     */
    private void setParamValue(int i, ISQLQueryListener.ParamInfo param, PreparedStatement stmt)
            throws SQLQueryException {
        try {
            if (param.value == null) {
                // A null value is bound with setNull, using the SQL type mapped from the
                // parameter's data type.
                stmt.setNull(i, DataTypes.toJavaSQLType(param.dataType));
            } else {
                // Each data type code picks a setter and a cast of the value; a value of another
                // class fails with a ClassCastException.
                switch (param.dataType) {
                    case 1:
                        stmt.setBoolean(i, (Boolean) param.value);
                        break;
                    case 2:
                        Calendar cal = (Calendar) param.value;
                        // The Calendar is passed with the date, so the driver builds the date in
                        // that calendar's time zone.
                        stmt.setDate(i, new Date(cal.getTimeInMillis()), cal);
                        break;
                    case 3:
                        // Any Number is bound as a double.
                        stmt.setDouble(i, ((Number) param.value).doubleValue());
                        break;
                    case 6:
                        stmt.setString(i, (String) param.value);
                        break;
                    case 10:
                        stmt.setBigDecimal(i, (BigDecimal) param.value);
                        break;
                    default:
                        // Codes not listed here fail with the parameter name and type name in the
                        // message.
                        throw new SQLQueryException(
                                "设置SQL的参数值时遇到未支持的参数类型："
                                        + param.name
                                        + " - "
                                        + DataType.toString(param.dataType));
                }
            }
        } catch (SQLException e) {
            // JDBC errors from any setter are wrapped in SQLQueryException.
            throw new SQLQueryException(e.getMessage(), e);
        }
    }

    /**
     * 记录调试信息
     * 
     * @param msg
     *            消息文本
     */
    protected void logDebug(String msg) {
    }

    /**
     * 记录错误信息
     */
    protected void logError(String msg, Throwable e) {
    }

    /**
     * 获取分组信息
     * 
     * @param groupFieldName
     *            分组依据的字段名（支持表达式）
     * @return 分组信息内容
     * @throws SQLQueryException
     */
    public List<GroupInfo> getGroupInfos(String groupFieldName)
            throws SQLQueryException {
        // No field filters and no filter expression.
        return getGroupInfos(groupFieldName, null, null);
    }

    /**
     * 获取分组信息
     * 
     * @param groupFieldName
     *            分组依据的字段名（支持表达式）
     * @param fieldFilters
     *            字段过滤器(String, String[] or List&lt;String&gt;)
     * @param filterExpr
     *            过滤表达式 (SQL 语句)
     * @return 分组信息内容
     */
    public List<GroupInfo> getGroupInfos(String groupFieldName,
            Map<String, Object> fieldFilters, String filterExpr)
            throws SQLQueryException {
        // 构建SQL脚本
        String sql = buildGroupInfoSQL(groupFieldName, fieldFilters, filterExpr);
        logDebug("获取分组记录数：" + sql);

        // Filled with one entry per result row.
        List<GroupInfo> groupInfos = new ArrayList<SQLQueryExecutor.GroupInfo>();

        // 执行查询
        try {
            PreparedStatement stmt = connection.prepareStatement(sql);
            try {
                setParamValues(stmt);
                ResultSet rs = stmt.executeQuery();
                try {
                    while (rs.next()) {
                        // Each row gives the group value in column 1 and its record count in
                        // column 2.
                        Object value = rs.getObject(1);
                        int count = rs.getInt(2);
                        groupInfos.add(new GroupInfo(value, count));
                    }
                } finally {
                    rs.close();
                }
            } finally {
                stmt.close();
            }
            // Returned after the result set and statement are closed.
            return groupInfos;

        } catch (SQLException e) {
            throw new SQLQueryException(e.getMessage(), e);
        }
    }

    /**
     * 获取分组信息的SQL命令
     * 
     * @param groupFieldName
     *            分组字段名
     * @param fieldFilters
     *            字段过滤器(String, String[] or List&lt;String&gt;)
     * @param filterExpr
     *            过滤表达式 (SQL 语句)
     * @return SQL命令
     * @throws SQLQueryException
     */
    private String buildGroupInfoSQL(String groupFieldName,
            Map<String, Object> fieldFilters, String filterExpr)
            throws SQLQueryException {
        QuerySQLBuilder builder = createSQLBuilder();

        return builder.buildGroupInfoSQL(groupFieldName, fieldFilters, filterExpr);
    }

    /**
     * 执行查询
     * 
     * @param fieldFilters
     *            字段过滤器(String, String[] or List&lt;String&gt;)
     * @param filterExpr
     *            过滤表达式 (SQL 语句)
     * @return 查询结果
     */
    public ResultSet executeQuery(Map<String, Object> fieldFilters, String filterExpr)
            throws SQLQueryException {
        // 构建SQL脚本
        String sql = buildFilterSQL(fieldFilters, filterExpr);

        // The filtered query runs through the same path, closing the previous statement first.
        return executeQuery(sql);
    }

    /**
     * 构建带有附加条件的SQL命令
     * 
     * @param fieldFilters
     *            字段过滤器(String, String[] or List&lt;String&gt;)
     * @param filterExpr
     *            过滤表达式 (SQL 语句)
     * @return SQL命令
     */
    private String buildFilterSQL(Map<String, Object> fieldFilters, String filterExpr)
            throws SQLQueryException {
        // 构建SQL脚本
        QuerySQLBuilder builder = createSQLBuilder();
        // No paging bounds; the builder adds only the filters to the current query.
        return builder.build(fieldFilters, filterExpr);
    }

    /**
     * 关闭查询。
     * 
     * @throws SQLException
     */
    public void close() throws SQLException {
        // Releases the statement from the latest executeQuery along with its result set.
        if (this.statement != null) {
            this.statement.close();
            this.statement = null;
        }
        // Also drops the tables held by the value_as_table function.
        this.valueAsTableFunc.clearTables();
    }

    /**
     * ValueAsTable的拓展
     *
     */
    private final class ValueAsTableFunc extends ValueAsTable {
        private static final long serialVersionUID = 1L;

        public ValueAsTableFunc(Connection conn) {
            super(conn);
        }

        @Override
        protected void logDebug(String msg) {
            // Forwards to the outer logger, so a subclass overriding the executor's logDebug also
            // sees the function's messages.
            SQLQueryExecutor.this.logDebug(msg);
        }

        @Override
        protected void logError(String msg, Throwable e) {
            // Forwards error logging to the executor in the same way.
            SQLQueryExecutor.this.logError(msg, e);
        }
    }

    /**
     * SQL的环境变量提供者
     *
     */
    private static final class SQLEnvProvider implements IEnvProvider {
        @Override
        public Object getEnvValue(Object context, String propName)
                throws EnvException {
            // Only an SQLQueryContext with a binding object gives a value; any other context, or
            // no binding, returns null.
            if (context instanceof SQLQueryContext) {
                Object bindingObject = ((SQLQueryContext) context).getBindingObject();
                if (bindingObject != null) {
                    // The lookup is handed back to EnvProviderManager with the binding object as
                    // context, so whatever provider handles that object's type resolves the
                    // property.
                    return EnvProviderManager.getEnvValue(bindingObject, propName);
                }
            }
            return null;
        }
    }

    /**
     * 分组信息
     *
     */
    public static final class GroupInfo {
        /** 值 */
        public final Object value;

        /** 记录数 */
        public final int count;

        /**
         * Holds one group value and its record count from getGroupInfos.
         */
        public GroupInfo(Object value, int count) {
            this.value = value;
            this.count = count;
        }

        @Override
        public String toString() {
            // Prints e.g. "A: 5", or "(null): 3" for a null group value.
            return (value == null ? "(null)" : value.toString()) + ": " + count;
        }
    }

    /**
     * 替换宏变量时出错
     *
     */
    public static class ReplaceError extends RuntimeException {
        private static final long serialVersionUID = 1L;

        /**
         * Unchecked so it can leave ITranslator.translate, which cannot throw the checked
         * SyntaxException it wraps.
         */
        public ReplaceError(Throwable cause) {
            super(cause);
        }
    }
}
