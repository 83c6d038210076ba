/*
 * Formula function that turns its static argument values into rows of a new database table on the
 * held connection and returns that table's name, so SQL can filter against it. evalute derives a
 * cache key and reuses a table made earlier for the same key. Otherwise it gathers the distinct
 * values, creates a one-column table, adds a primary key on that column and batch-inserts the
 * values. Each table made is recorded in tables until clearTables drops them, so callers should
 * call clearTables once the tables are no longer needed.
 */
package com.cyvonia.np.syntax.sql;

import com.cyvonia.np.database.DatabaseManager;
import com.cyvonia.np.database.DefaultInterpretContext;
import com.cyvonia.np.database.IDatabase;
import com.cyvonia.np.database.IInterpretContext;
import com.cyvonia.np.database.metadata.LogicField;
import com.cyvonia.np.database.sql.parser.SQLInterpretException;
import com.cyvonia.np.database.statement.AlterPrimarykeyStatement;
import com.cyvonia.np.database.statement.AlterTableStatement;
import com.cyvonia.np.database.statement.AlterType;
import com.cyvonia.np.database.statement.CreateTableStatement;
import com.cyvonia.np.database.statement.SqlStatement;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.OrderGenerator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 将参数值转换为临时表，返回临时表名。
 */
public class ValueAsTable extends Function {

    private static final long serialVersionUID = 1L;

    /**
     * Name of the single non-null column in each table this function creates, and the column that
     * becomes its primary key.
     */
    public static final String FIELD_KEY = "VAL_KEY";

    /**
     * Used both to look up the IDatabase that generates the SQL and to run every create, insert
     * and drop, so the tables live wherever this connection points.
     */
    private Connection connection;

    /**
     * Tables created so far, in creation order; findTable searches it and clearTables empties it.
     */
    private List<TableInfo> tables;

    public ValueAsTable(Connection conn) {
        this.connection = conn;
        this.parameters().add(new Parameter("value", 0, "数值"));
        this.tables = new ArrayList<>();
    }

    public String name() {
        return "ValueAsTable";
    }

    public String title() {
        return "将编码转化为临时表过滤，返回临时表名，该表仅含有" + FIELD_KEY + "单列。";
    }

    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return 6;
    }

    public int validate(IContext context, List<IASTNode> parameters) throws SyntaxException {
        for (IASTNode param : parameters) {
            // Values are read once when the table is built, so non-static arguments are refused
            // here rather than at evaluation.
            if (!param.isStatic(context))
                throw new SyntaxException(param.getToken(), "ValueAsTable()函数仅支持传入静态值参数。");
            int dataType = param.getType(context);
            if (dataType != 6 &&
                dataType != 0 &&
                dataType != 11)
                throw new SyntaxException(param.getToken(), "非法的参数值类型。");
        }
        // Each argument must pass both checks above before the base class validation runs.
        return super.validate(context, parameters);
    }

    public String category() {
        return "SQL函数";
    }

    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        Object key = keyOf(context, parameters);
        TableInfo tableInfo = findTable(key);
        // A null key never matches in findTable, so calls without a key build a new table every
        // time.
        if (tableInfo == null)
            tableInfo = makeTable(context, key, parameters);
        return tableInfo.tableName;
    }

    private Object keyOf(IContext context, List<IASTNode> parameters) {
        // Only a single argument that is a ParamProvider.ParamNode yields a key, namely its
        // parameter name upper-cased, so "codes" and "CODES" share one table; every other shape
        // returns null and disables reuse.
        if (parameters.size() > 1)
            return null;
        IASTNode param = parameters.get(0);
        if (param instanceof ParamProvider.ParamNode)
            return ((ParamProvider.ParamNode)param).getParam().name.toUpperCase();
        return null;
    }

    private TableInfo findTable(Object key) {
        if (key != null) {
            for (TableInfo info : tables) {
                if (key.equals(info.key))
                    return info;
            }
        }
        return null;
    }

    private TableInfo makeTable(IContext context, Object key, List<IASTNode> parameters) throws SyntaxException {
        // Values are read before any DDL, so a bad argument value fails without leaving a table
        // behind.
        Set<String> values = getValues(context, parameters);
        TableInfo info = new TableInfo(key);
        IDatabase database;
        try {
            database = DatabaseManager.getInstance().findDatabaseByConnection(connection);
        } catch (SQLException e) {
            throw new SyntaxException(e);
        }
        // If the create fails nothing is dropped; failures in the index or inserts drop the new
        // table before rethrowing, and only a fully filled table is added to tables.
        crreateTable(info.tableName, database);
        try {
            createIndex(info.tableName, database);
            fillTable(info.tableName, values);
        } catch (SQLException e) {
            dropTable(info.tableName, database);
            throw new SyntaxException(e);
        }
        tables.add(info);
        logDebug("创建参数临时表：" + info.tableName);
        return info;
    }

    private Set<String> getValues(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // A set removes duplicates, which the primary key on the column would otherwise reject;
        // for example "A" plus an array ["A", null, "B"] yields {"A", "B"}.
        Set<String> values = new HashSet<>();
        for (IASTNode param : parameters) {
            Object value = param.evaluate(context);
            if (value instanceof String) {
                values.add((String)value);
            } else if (value instanceof ArrayData) {
                ArrayData arr = (ArrayData)value;
                if (arr.baseType() != 6)
                    throw new SyntaxException(param.getToken(), "非法的参数值类型。");
                for (Object v : arr) {
                    // Null array items and null argument values are skipped; any other value type
                    // raises SyntaxException.
                    if (v != null)
                        values.add((String)v);
                }
            } else if (value != null) {
                throw new SyntaxException(param.getToken(), "非法的参数值类型。");
            }
        }
        return values;
    }

    private void crreateTable(String tableName, IDatabase database) throws SyntaxException {
        // The column spec is turned into dialect-specific SQL by execStatement, not written as
        // literal DDL.
        CreateTableStatement sqlStmt = new CreateTableStatement(null, tableName);
        LogicField key = new LogicField();
        key.setFieldName(FIELD_KEY);
        key.setDataType(6);
        key.setSize(256);
        key.setNullable(false);
        sqlStmt.addColumn(key);
        try {
            execStatement(sqlStmt, database);
        } catch (SQLException e) {
            throw new SyntaxException(e);
        }
    }

    private void createIndex(String tableName, IDatabase database)
            throws SyntaxException, SQLException {
        AlterPrimarykeyStatement stmt = new AlterPrimarykeyStatement(null, tableName, AlterType.ADD);
        // For a table TMP_x the key is named TMP_x_KEY.
        stmt.setPrimarykeyName(tableName + "_KEY");
        stmt.getPrimaryKeys().add(FIELD_KEY);
        execStatement(stmt, database);
    }

    private void fillTable(String tableName, Set<String> values) throws SQLException {
        // The table name is concatenated into the SQL, while each value is bound as a parameter;
        // the statement is closed in finally even when the batch fails.
        PreparedStatement stmt = connection.prepareStatement(
                "INSERT INTO " + tableName +
                        "(" + FIELD_KEY + ") VALUES(?)");
        try {
            for (String v : values) {
                stmt.setString(1, v);
                stmt.addBatch();
            }
            stmt.executeBatch();
        } finally {
            stmt.close();
        }
    }

    private void dropTable(String tableName, IDatabase database) {
        AlterTableStatement stmt = new AlterTableStatement(tableName, AlterType.DROP);
        try {
            execStatement(stmt, database);
        } catch (Exception e) {
            // Errors are logged and swallowed so one failed drop neither stops clearTables from
            // dropping the rest nor hides the exception makeTable is about to rethrow.
            logError("无法删除临时表：" + tableName, e);
        }
    }

    private void execStatement(SqlStatement sqlStmt, IDatabase database)
            throws SyntaxException, SQLException {
        List<String> sqls;
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            // The statement may interpret to several SQL strings depending on the database version
            // read from connection metadata; they run in order on one Statement.
            IInterpretContext context = new DefaultInterpretContext(
                    metaData.getDatabaseMajorVersion(),
                    metaData.getDatabaseMinorVersion());
            sqls = sqlStmt.interpret(database, context);
        } catch (SQLInterpretException e) {
            throw new SyntaxException(e);
        }
        Statement stmt = connection.createStatement();
        try {
            for (String sql : sqls) {
                logDebug(sql);
                stmt.execute(sql);
            }
        } finally {
            stmt.close();
        }
    }

    public void clearTables() {
        if (tables.isEmpty()) return;
        IDatabase database = null;
        try {
            database = DatabaseManager.getInstance().findDatabaseByConnection(connection);
        } catch (SQLException e) {
            // If the connection's database cannot be found, the default database is used to
            // generate the drop SQL instead of giving up.
            e.printStackTrace();
            database = DatabaseManager.getInstance().getDefaultDatabase();
        }
        for (TableInfo info : tables)
            dropTable(info.tableName, database);
        // The list is cleared even if some drops failed, so failed tables are not retried.
        tables.clear();
    }

    /**
     * Both log methods are empty hooks; subclasses may override them to record messages.
     */
    protected void logDebug(String msg) {
    }

    protected void logError(String msg, Throwable e) {
    }

    private final static class TableInfo {
        public TableInfo(Object key) {
            this.key = key;
        }

        public final Object key;
        /**
         * Each TableInfo gets its own name from OrderGenerator.newOrder at construction; its key
         * may be null.
         */
        public final String tableName = "TMP_" + OrderGenerator.newOrder();
    }
}
