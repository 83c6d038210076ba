/*
 * Implements a LOOKUP-style formula function. evalute reads the lookup value, settles its type and
 * checks that the lookup array's base type equals it. It then calls one of the two static lookUp
 * helpers, depending on whether a result array was given. The one-array helper returns the matched
 * lookup item itself. The two-array helper returns the result cell at the matched position, trying
 * an exact match first and then the last item not above the value; VLookUp reuses both helpers.
 */
package com.cyvonia.np.syntax.function.lookup;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.function.stat.StatIFFunction;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 单行或单列区域或数组查找函数。
 */
public final class LookUp extends Function {
    private static final long serialVersionUID = -160275837422009079L;

    public LookUp() {
        parameters().add(new Parameter("lookup_value", 0, "查找值"));
        parameters().add(new Parameter("lookup_array", 11, "查找值列表"));
        // The third parameter is declared optional, so evalute has to handle both two and three
        // arguments.
        parameters().add(new Parameter("result_array", 11, "返回值列表，必须与查找值列表大小一致", true));
    }

    @Override
    public String name() {
        return "LookUp";
    }

    @Override
    public String title() {
        return "单行或单列区域或数组查找函数。详细用法参考Excel帮助。";
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return 0;
    }

    @Override
    public String category() {
        return "查找函数";
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // 查找值
        Object lookupVal = parameters.get(0).evaluate(context);
        if (lookupVal == null) {
            return null;
        }
        int lookupType = parameters.get(0).getType(context);
        // A declared type of 0 gives no fixed type, so the evaluated value's own type is used; the
        // lookup array's base type must then equal it exactly.
        if (lookupType == 0) {
            lookupType = DataType.typeOf(lookupVal);
        }
        ArrayData lookupArr = (ArrayData) parameters.get(1).evaluate(context);
        if (null == lookupArr || lookupArr.xSize() == 0) {
            return null;
        }
        // 查找值列表
        if (lookupArr.baseType() != lookupType) {
            throw new SyntaxException(parameters.get(1).getToken(),"查找列表的元素类型与查找值类型不一致。");
        }
        // 无返回值列表
        if (parameters.size() < 3) {
            return lookUp(lookupVal, lookupArr);
        }
        // 返回值列表
        ArrayData resultArr = StatIFFunction.evalStatRange(context, parameters.get(2), lookupArr.xSize(), lookupArr.ySize());
        if (lookupArr.xSize() != resultArr.xSize() || lookupArr.ySize() != resultArr.ySize()) {
            throw new SyntaxException(parameters.get(2).getToken(),"查找结果列表结构与查找值列表结构不一致。");
        }
        return lookUp(lookupVal, lookupArr, resultArr);
    }

    @Override
    public boolean support(Language lang) {
        return lang == Language.FORMULA || lang == Language.EXCEL || lang == Language.EXPLAIN;
    }

    /**
     * 在查找列表中查找对应的值。
     *
     * @param lookupVal 查找值
     * @param lookupArr 查找值列表
     * @return 对应值
     * @throws SyntaxException 解析异常
     */
    public static Object lookUp(Object lookupVal, ArrayData lookupArr) throws SyntaxException {
        Object lastVal = null;
        // Null cells are skipped. Comparisons at or below zero record the item, and one at or
        // above zero ends the scan. With items 1, 3, 5 and value 4 the scan keeps 3 and stops at
        // 5; with value 0 it stops at 1 and returns null.
        for (Object item : lookupArr) {
            if (item == null) {
                continue;
            }
            int c = DataType.compare(lookupArr.baseType(), item, lookupVal);
            if (c <= 0) {
                lastVal = item;
            }
            if (c >= 0) {
                break;
            }
        }
        return lastVal;
    }

    /**
     * 在查找列表中查找对应的值。
     *
     * @param lookupVal 查找值
     * @param lookupArr 查找值列表
     * @param resultArr 返回值列表
     * @return 对应值
     * @throws SyntaxException 解析异常
     */
    public static Object lookUp(Object lookupVal, ArrayData lookupArr, ArrayData resultArr) throws SyntaxException {
        // 精确查找
        ArrayData.ItemIterator exactIter = lookupArr.itemIterator();
        // Exact pass over every item; the first equal one wins. A ySize of 0 marks a
        // one-dimensional array, which is addressed by x alone.
        while (exactIter.hasNext()) {
            Object item = exactIter.next();
            if (DataType.compare(lookupArr.baseType(), item, lookupVal) == 0) {
                if (lookupArr.ySize() == 0) {
                    return resultArr.get(exactIter.x());
                }
                return resultArr.get(exactIter.x(), exactIter.y());
            }
        }
        // 模糊查找
        Object lastVal = null;
        // Approximate pass, reached only when nothing matched exactly. It keeps the position of
        // the last non-null item at or below the value; if the first non-null item is already
        // above it, lastVal stays null and null is returned.
        int lastX = -1;
        int lastY = -1;
        ArrayData.ItemIterator scanIter = lookupArr.itemIterator();
        while (scanIter.hasNext()) {
            Object item = scanIter.next();
            if (item == null) {
                continue;
            }
            int c = DataType.compare(lookupArr.baseType(), item, lookupVal);
            if (c <= 0) {
                lastVal = item;
                lastX = scanIter.x();
                lastY = scanIter.y();
            }
            if (c >= 0) {
                break;
            }
        }
        if (lastVal == null) {
            return null;
        }
        if (lookupArr.ySize() == 0) {
            return resultArr.get(lastX);
        }
        return resultArr.get(lastX, lastY);
    }
}
