/*
 * Implements the IN operator node: it checks operand types at parse time, tests whether a left
 * value is in a right value, and renders that test as SQL or MDX text. evaluate resolves unknown
 * static types from the runtime values. It then compares a scalar right side by equality, or scans
 * an array right side with the find overload that matches the left value's Java type. interpret
 * sends a non-array right side to an Equal node, and sends an array right side to toSQL or toMDX
 * by language. toSQL uses needSplit, printSplitedSQL and printSubSQL to break large or
 * null-containing constant arrays into IN groups joined by OR.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.function.FunctionNode;
import com.cyvonia.np.syntax.function.logic.IsNull;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 代表语法树中IN运算符的节点
 * @see IOperator
 * @see BinaryOperator
 */
public final class In extends BinaryOperator implements IASTNode, IOperator {

    private static final long serialVersionUID = -38164119145386688L;

    public In(final Token token, final IASTNode leftOperand, final IASTNode rightOperand) {
        super(token, leftOperand, rightOperand);
    }

    public In(final Token token) {
        super(token);
    }
    
    public In() {
        super(null);
    }

    /**
     * @see IOperator#sign()
     */
    @Override
    public final String sign() {
        return "IN";
    }

    /**
     * @see IOperator#level()
     */
    @Override
    public final int level() {
        // Shares precedence 6 with LessThan.
        return 6;
    }
    
    /**
     * @see BinaryOperator#getType(IContext, int, int)
     */
    @Override
    protected int getType(final IContext context, final int leftType, final int rightType) throws SyntaxException {
        /* 左操作数可以为0（Null或undefined类型） */
        switch (leftType) {
        // Only left types 0, 3, 6 and 10 are accepted; any other left type fails here, before the
        // right type is looked at.
        case 0 :
        case 3 :
        case 6 :
        case 10 :
            /* 右操作数可以为0（Null或undefined类型）或数组 */
            switch (rightType) {
            case 0 :
            case 3 :
            case 6 :
            case 10 :
            // Type 11 is accepted only on the right, where evaluate casts it to ArrayData; every
            // accepted pair yields result type 1.
            case 11 :
                return 1;
            default :
                throw new SyntaxException(this.token, "\u53f3\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
            }
        default :
            throw new SyntaxException(this.token, "\u5de6\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
        }
    }
    
    /**
     * @see IASTNode#evaluate(IContext)
     */
    @Override
    public Object evaluate(final IContext context) throws SyntaxException {
        // A null left value yields null rather than FALSE, and the right operand is not evaluated
        // at all, so no right-side error can be raised in that case.
        final Object left = leftOperand.evaluate(context);
        if (left == null)
            return null;
        final Object right = this.rightOperand.evaluate(context);
        // A null right value or an empty ArrayData makes the test TRUE for any non-null left
        // value; for example, 5 IN an empty array returns TRUE.
        if (right == null || (right instanceof ArrayData && ((ArrayData) right).size() == 0))
            return Boolean.TRUE;
        // The static type comes first; only a static 0 falls back to DataType.typeOf on the actual
        // value, and a value that still types as 0 is an error.
        int leftType = leftOperand.getType(context);
        /* 编译期类型未知时按实际值确定类型 */
        if (leftType == 0) {
            leftType = DataType.typeOf(left);
            if (leftType == 0) {
                throw new SyntaxException(this.token, "\u65e0\u6cd5\u786e\u5b9a\u7684\u6570\u636e\u7c7b\u578b\uff01");
            }
        }
        int rightType = rightOperand.getType(context);
        if (rightType == 0) {
            rightType = DataType.typeOf(right);
            if (rightType == 0) {
                throw new SyntaxException(this.token, "\u65e0\u6cd5\u786e\u5b9a\u7684\u6570\u636e\u7c7b\u578b\uff01");
            }
        }
        // Dispatch on the resolved pair: types 3 and 10 compare with each other through
        // DataType.compare at getNumScale(), type 6 uses String.compareTo, and a right type 11 is
        // scanned by find.
        switch (leftType) {
        case 3 :
            switch (rightType) {
            case 3 :
                return DataType.compare((Number) left, (Number) right, getNumScale()) == 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10 :
                return DataType.compare((Number) left, (BigDecimal) right, getNumScale()) == 0 ? Boolean.TRUE : Boolean.FALSE;
            case 11 :
                return find((ArrayData)right, (Number) left);
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        case 10 :
            switch (rightType) {
            case 3 :
                return DataType.compare((BigDecimal) left, (Number) right, getNumScale()) == 0 ? Boolean.TRUE : Boolean.FALSE;
            case 10 :
                return DataType.compare((BigDecimal) left, (BigDecimal) right, getNumScale()) == 0 ? Boolean.TRUE : Boolean.FALSE;
            case 11 :
                return find((ArrayData)right, (BigDecimal) left);
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        case 6 :
            switch (rightType) {
            case 6 :
                // compareTo returns 0 only for identical character sequences, so this is exact,
                // case-sensitive equality.
                return ((String) left).compareTo((String) right) == 0 ? Boolean.TRUE : Boolean.FALSE;
            case 11 :
                return find((ArrayData)right, (String) left);
            default :
                throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u4e0d\u5339\u914d\uff01");
            }
        // A left type 0 cannot reach here because it was replaced above; a runtime type that
        // getType never accepted lands here instead.
        default :
            throw new SyntaxException(this.token, "\u5de6\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
        }
    }

    /**
     * Scans a numeric array for a Number. The base type must be 3 or 10, and this is checked
     * before any item is read. Items compare as doubles through DataType.compare rather than at
     * getNumScale(), and the first match returns TRUE.
     */
    private Boolean find(final ArrayData array, final Number value) throws SyntaxException {
        final ArrayData.ItemIterator itor = array.itemIterator();
        if (array.baseType() == 3 || array.baseType() == 10) {
            // Null items are skipped and never match, as in the string version.
            while (itor.hasNext()) {
                final Object item = itor.next();
                if (item != null && DataType.compare(((Number) item).doubleValue(), value.doubleValue()) == 0)
                    return Boolean.TRUE;
            }
        } else {
            throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
        }
        return Boolean.FALSE;
    }
    
    /**
     * BigDecimal variant: the base type is checked before iterating, each item compares at
     * getNumScale(), and the first match returns TRUE.
     */
    private Boolean find(final ArrayData array, final BigDecimal value) throws SyntaxException {
        final ArrayData.ItemIterator itor = array.itemIterator();
        if (array.baseType() != 3 && array.baseType() != 10) {
            throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
        }
        while (itor.hasNext()) {
            if (DataType.compare((Number) itor.next(), value, getNumScale()) == 0)
                return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * A null or empty left string never matches, and this is decided before the base type check,
     * so "" IN a non-string array returns FALSE instead of raising a type error.
     */
    private Boolean find(final ArrayData array, final String value) throws SyntaxException {
        if (value == null || value.length() == 0)
            return Boolean.FALSE;
        final ArrayData.ItemIterator itor = array.itemIterator();
        // Only arrays of base type 6 are searched; null items are skipped, and matching uses
        // equals.
        if (array.baseType() != 6) {
            throw new SyntaxException(this.token, "\u64cd\u4f5c\u6570\u7c7b\u578b\u9519\u8bef\uff01");
        }
        String item;
        while (itor.hasNext()) {
            item = (String) itor.next();
            if (item != null && item.equals(value))
                return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    /**
     * Resolves the right type statically, or from its evaluated value when the static type is 0,
     * and chooses the rendering from it: a non-array right side is rendered as an equality, while
     * an array right side is rendered per language.
     */
    @Override
    public void interpret(final IContext context, 
            final StringBuilder buffer, final Language lang, final Object info) throws InterpretException {
        try {
            int rightType = this.rightOperand.getType(context);
            if (rightType == 0) {
                rightType = DataType.typeOf(this.rightOperand.evaluate(context));
            }
            if (rightType != 11) {
                // A constant null right side renders the always-true 1=1, matching evaluate's TRUE
                // for a null right value; a non-constant right side goes to Equal even if it may
                // be null at runtime.
                if (this.rightOperand.isStatic(context)) {
                    /* 右操作数为常量且其值为Null时，条件总是成立 */
                    final Object rightVal = this.rightOperand.evaluate(context);
                    if (rightVal == null) {
                        buffer.append("1=1");
                        return;
                    }
                }
                final Equal equal = new Equal(this.token, this.leftOperand, this.rightOperand);
                equal.interpret(context, buffer, lang, info);
            } else {
                if (lang == Language.JQMDX) {
                    toMDX(context, buffer, info);
                } else if (lang == Language.SQL) {
                    toSQL(context, buffer, (ISQLInfo) info);
                } else {
                    // Languages other than MDX and SQL use the generic binary rendering of
                    // BinaryOperator.
                    super.interpret(context, buffer, lang, info);
                }
            }
        } catch (final SyntaxException e) {
            // Errors from getType or evaluate are wrapped, so callers only see InterpretException.
            throw new InterpretException(e);
        }
    }

    
    /**
     * Builds a temporary In over a constant array, so callers get operand IN (values) SQL with the
     * same null and size handling; its null token means any error it raises carries no token.
     */
    public static void toInSQL(final IContext context, final StringBuilder buffer, final ISQLInfo info,
            final IASTNode operand, final ArrayData values) throws InterpretException {
        final In in = new In(null, operand, new DataNode(null, values));
        in.interpret(context, buffer, Language.SQL, info);
    }

    @Override
    protected void toSQL(final IContext context, final StringBuilder buffer, final ISQLInfo info) throws InterpretException {
        // A right side that is not constant cannot be inspected, so it is printed in the generic
        // binary form without splitting.
        if (!this.rightOperand.isStatic(context)) {
            super.interpret(context, buffer, Language.SQL, info);
            return;
        }
        ArrayData arr;
        try {
            // interpret calls this only after the right type has resolved to 11, so a constant
            // right side is cast to ArrayData.
            arr = (ArrayData) this.rightOperand.evaluate(context);
        } catch (SyntaxException e) {
            throw new InterpretException(e);
        }
        // A null or empty constant array renders 1=1, the SQL form of evaluate's TRUE result.
        if (arr == null || arr.size() == 0) {
            buffer.append("1=1");
        } else {
            /* 当IN中的值过多或含有Null时，分段打印为OR的关系 */
            if (this.needSplit(arr)) {
                this.printSplitedSQL(context, buffer, info, arr);
            } else {
                super.interpret(context, buffer, Language.SQL, info);
            }
        }
    }

    /**
     * 单个IN子句中允许的最大值个数。
     */
    private static final int MAX_SQL_IN_SIZE = 1000;

    /**
     * Wraps everything in parentheses and emits one left IN (...) group per 1000 non-null values,
     * joined by OR. An IsNull test on the left operand follows if any value was null. Example:
     * 2500 values with one null give groups of 1000, 1000 and 499, then the IsNull clause.
     */
    private void printSplitedSQL(final IContext context, final StringBuilder buffer, 
            final ISQLInfo info, final ArrayData arr) throws InterpretException {
        boolean hasNull = false;
        final List<Object> subValues = new ArrayList<>(MAX_SQL_IN_SIZE);
        buffer.append('(');
        // started records whether a clause has been written yet, so OR appears only between
        // clauses and never before the first one.
        boolean started = false;
        for (final Object val : arr) {
            if (DataType.isNull(val)) {
                hasNull = true;
                continue;
            }
            subValues.add(val);
            // A group is flushed as soon as it reaches the limit, so no single IN list is longer
            // than MAX_SQL_IN_SIZE.
            if (subValues.size() >= MAX_SQL_IN_SIZE) {
                if (started)
                    buffer.append(" OR ");
                else
                    started = true;
                printSubSQL(context, buffer, info, subValues, arr.baseType());
                subValues.clear();
            }
        }
        // Flushes the remaining partial group, if any.
        if (!subValues.isEmpty()) {
            if (started)
                buffer.append(" OR ");
            else
                started = true;
            printSubSQL(context, buffer, info, subValues, arr.baseType());
            subValues.clear();
        }
        if (hasNull) {
            if (started)
                buffer.append(" OR ");
            else
                started = true;
            // A SQL IN list never matches NULL, so null values are covered by an IsNull function
            // node applied to the left operand.
            final FunctionNode isNullNode = new FunctionNode(null, new IsNull(), this.leftOperand);
            isNullNode.interpret(context, buffer, Language.SQL, info);
        }
        buffer.append(')');
    }

    /**
     * 简单打印出用于类似"DORT IN (1,2,3,4)"语句部分
     * @param context 运行平台环境变量
     * @param buffer 将语句输出到的缓冲区
     * @param info SQL语句生成环境 
     * @param subValues 打印的小数组
     * @param baseType 原集合对象的基数类型
     */
    private void printSubSQL(final IContext context, final StringBuilder buffer, final ISQLInfo info, 
            final List<Object> subValues, final int baseType) throws InterpretException {
        // The left operand is rendered again for every group, so its SQL appears once per clause.
        this.leftOperand.interpret(context, buffer, Language.SQL, info);
        buffer.append(" IN ");
        // Each group keeps the original base type, so DataNode formats its values the same way it
        // would format the full array.
        final ArrayData arr = new ArrayData(baseType, subValues);
        final DataNode data = new DataNode(null, arr);
        data.interpret(context, buffer, Language.SQL, info);
    }

    /**
     * 决策数组内容是否应该被分割输出。
     * @param arr 内容集合
     * @return {@code true}需要分隔打印；{@code false}按常量集合一起打印。
     */
    private boolean needSplit(final ArrayData arr) {
        // Splitting is needed when the array is longer than the limit or holds any null; otherwise
        // the whole list prints as a single IN.
        if (arr.size() > MAX_SQL_IN_SIZE)
            return true;
        for (final Object value : arr) {
            if (DataType.isNull(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @see BinaryOperator#toMDX(IContext, StringBuilder, Object)
     */
    @Override
    protected void toMDX(final IContext context, final StringBuilder buffer, final Object info) throws InterpretException {
        // MDX output requires a constant right side; a non-constant one is rejected rather than
        // handled by a generic fallback.
        if (!this.rightOperand.isStatic(context))
            throw new InterpretException(token, "in\u8fd0\u7b97\u7b26\u53ea\u6709\u53f3\u4fa7\u4e3a\u5e38\u91cf\u8868\u8fbe\u5f0f\u65f6\u624d\u53ef\u4ee5\u7ffb\u8bd1\u4e3aMDX\u8bed\u6cd5\u3002");
        ArrayData arrData;
        try {
            arrData = (ArrayData) this.rightOperand.evaluate(context);
        } catch (SyntaxException e) {
            throw new InterpretException(e);
        }
        if (arrData == null) {
            // A null array renders 1=1, as in SQL and evaluate. An empty array is not special-cased
            // and renders InList(x).
            buffer.append("1=1");
        } else {
            // Renders InList(left, v1, v2, ...): values of string base type 6 are wrapped in
            // double quotes as they are, and other types go through DataType.formatValue. Example:
            // with the left rendered as x and strings a and b, the output is InList(x,"a","b").
            buffer.append("InList(");
            this.leftOperand.interpret(context, buffer, Language.JQMDX, info);
            if (arrData.baseType() == 6) {
                for (Object value : arrData) {
                    buffer.append(",\"").append(value).append('"');
                }
            } else {
                for (Object value : arrData) {
                    buffer.append(',').append(DataType.formatValue(arrData.baseType(), value));
                }
            }
            buffer.append(')');
        }
    }

}
