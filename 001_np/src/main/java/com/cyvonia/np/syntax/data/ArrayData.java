/*
 * Holds the elements of a one- or two-dimensional array value together with a base-type code, and
 * builds element-wise arithmetic, value comparison, matrix product, determinant and inverse, row
 * and column extraction, resizing, text output and a binary save/load format on that storage. A
 * one-dimensional array keeps its elements directly in datas, while a two-dimensional one keeps
 * one Object[] per row, so an index pair is (column x, row y). Most operations walk elements in
 * row-major order through the ItemIterator from itemIterator(), which reads an element and can
 * then overwrite the same slot with set. Arithmetic methods do not change the receiver: they fill
 * a clone, a converted copy or a new array and return it. Determinant and inverse both rely on
 * convertToUpperMatrix, which eliminates in place on a copy and reports its row swaps.
 */
package com.cyvonia.np.syntax.data;

import com.cyvonia.np.io.BIFFReader;
import com.cyvonia.np.io.BIFFWriter;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.SyntaxRuntimeException;
import com.cyvonia.np.syntax.function.stat.critica.ICriticaFilter;
import com.cyvonia.np.syntax.function.stat.critica.NumberFilter;
import com.cyvonia.np.syntax.function.stat.critica.StringFilter;
import com.cyvonia.np.util.StringUtils;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

/**
 * 数组内部数据容器，数组在计算中都使用该容器来存放数据。内部数据可以为任何类型。
 * <p><code>ArrayData</code>只允许存储同列（对二维数组）类型的元素，即必须满足baseType==DataType.typeOf(value)
 */
public final class ArrayData implements Cloneable, Serializable, Iterable<Object> {
    /** Generated serial version UID. */
    private static final long serialVersionUID = 4249682966468481956L;

    //数组的基类型（0 混合、1 布尔、2 日期、3 数值、6 字符串、10 高精度数值）
    private int baseType;
    //数组的X维数
    private int xSize;
    //数组Y维数，如果为0表示数组为一维数组
    private int ySize;

    //存储列表，如果ySize==0，表示存储实际域，否则表示存储每一维的数组，而每一维数组中存储实际域的数据
    private Object[] datas;

    /**
     * 构造一个指定类型的一维ArrayData对象
     * @param baseType 基类型
     * @param dimX X维数
     */
    public ArrayData(int baseType, int dimX) {
        // Storage is a flat array of dimX slots, all initially null; a ySize of 0 is what the
        // dimension checks use to tell a one-dimensional array apart.
        this.baseType = baseType;
        xSize = dimX;
        ySize = 0;

        datas = new Object[dimX];
    }

    /**
     * 构造一个指定类型的二维ArrayData对象
     * @param baseType 基类型
     * @param dimX X维数
     * @param dimY Y维数
     */
    public ArrayData(int baseType, int dimX, int dimY) {
        // Rows come first: datas gets dimY entries, each a separate Object[] of dimX columns, so
        // get(x, y) reads datas[y][x]. Passing dimY 0 leaves ySize 0, so the object is then
        // handled as one-dimensional even though datas has no slots.
        this.baseType = baseType;
        xSize = dimX;
        ySize = dimY;

        datas = new Object[dimY];
        for (int i = 0; i < dimY; i++) {
            datas[i] = new Object[dimX];
        }
    }

    /**
     * 构造一个指定类型的一维ArrayData对象
     * @param baseType 基类型
     * @param values 内部数据值列表
     */
    public ArrayData(int baseType, List<?> values) {
        // The list's size becomes xSize and its toArray result becomes the storage; element
        // classes are not checked against baseType here.
        this.baseType = baseType;
        this.xSize = values.size();
        this.ySize = 0;
        datas = values.toArray();
    }

    /**
     * 返回数组的基类型
     * @return int 返回数组的基类型
     */
    public int baseType() {
        return baseType;
    }

    /**
     * 返回数组X方向上的维数
     * @return int 返回数组X方向上的维数
     */
    public int xSize() {
        return xSize;
    }

    /**
     * 返回数组Y方向上的维数
     * @return int 返回数组Y方向上的维数
     */
    public int ySize() {
        return ySize;
    }

    /**
     * 计算数组的大小
     */
    public int size() {
        // A one-dimensional array counts xSize elements; a two-dimensional one counts xSize *
        // ySize, e.g. 3 columns by 2 rows gives 6.
        return (ySize == 0)? xSize : (xSize * ySize);
    }

    /**
     * 获取指定X坐标值的值 <b>(仅对一维数组适用)</b>
     * @param x X坐标
     * @exception ArrayRuntimeException 如果在二维数组上执行该操作
     * @return Object 元素值
     */
    public Object get(int x) {
        // The one-dimensional accessors reject two-dimensional arrays because datas then holds row
        // arrays, not elements; an x outside the range still surfaces as
        // ArrayIndexOutOfBoundsException from the array access.
        if (ySize > 0) {
            throw new ArrayRuntimeException("\u65e0\u6cd5\u5728\u4e8c\u7ef4\u6570\u7ec4\u4e0a\u6267\u884c\u4e00\u7ef4\u6a21\u5f0f\u7684\u8bfb\u53d6\u64cd\u4f5c\uff01");
        }

        return datas[x];
    }

    /**
     * 设置指定X坐标上的值 <b>(仅对一维数组适用)</b>
     * @param x X坐标值
     * @param value 值
     */
    public void set(int x, Object value) {
        // No type check is made, so keeping value consistent with baseType is left to the caller.
        if (ySize > 0) {
            throw new ArrayRuntimeException("\u65e0\u6cd5\u5728\u4e8c\u7ef4\u6570\u7ec4\u4e0a\u6267\u884c\u4e00\u7ef4\u6a21\u5f0f\u7684\u5199\u53d6\u64cd\u4f5c\uff01");
        }

        datas[x] = value;
    }

    /**
     * 获取指定坐标上的值 <b>(仅对二维数组适用)</b>
     * @param x X坐标值
     * @param y Y坐标值
     * @exception ArrayRuntimeException 如果在一维数组上执行该操作
     * @return Object 元素值
     */
    public Object get(int x, int y) {
        // y picks the row array and x the column inside it; a one-dimensional array has no row
        // arrays to index, hence the exception.
        if (ySize <= 0) {
            throw new ArrayRuntimeException("\u65e0\u6cd5\u5728\u4e00\u7ef4\u6570\u7ec4\u4e0a\u6267\u884c\u4e8c\u7ef4\u6a21\u5f0f\u7684\u8bfb\u64cd\u4f5c\uff01");
        }

        Object[] row = (Object[])datas[y];
        return row[x];
    }

    /**
     * 设置指定坐标上的值 <b>(仅对二维数组适用)</b>
     * @param x X坐标值
     * @param y Y坐标值
     * @param value 元素值
     * @exception ArrayRuntimeException 如果在一维数组上执行该操作
     */
    public void set(int x, int y, Object value) {
        if (ySize <= 0) {
            throw new ArrayRuntimeException("\u65e0\u6cd5\u5728\u4e00\u7ef4\u6570\u7ec4\u4e0a\u6267\u884c\u4e8c\u7ef4\u6a21\u5f0f\u7684\u5199\u64cd\u4f5c\uff01");
        }

        Object[] row = (Object[])datas[y];
        row[x] = value;
    }

    /**
     *<pre>
     * 数据数加法
     * </pre>
     * @param value 加数
     * @return 返回计算结果
     */
    public ArrayData add(double value) throws SyntaxException {
        // The result starts as a clone so the receiver is left untouched; each branch then
        // rewrites the clone's elements in place through an ItemIterator.
        ArrayData result = (ArrayData)clone();
        switch(baseType){
            case 10:
                // new BigDecimal(double) takes the exact binary value of the addend, so adding 0.1
                // adds 0.1000000000000000055511151231257827021181583404541015625 rather than one
                // tenth.
                BigDecimal delta = new BigDecimal(value);
                ItemIterator i = result.itemIterator();
                while (i.hasNext()){
                    BigDecimal v = (BigDecimal)i.next();
                    if (v != null){
                        i.set(v.add(delta));
                    }
                }
                break;
            // Null elements are skipped and stay null; each sum is stored back as a boxed Double
            // whatever Number class the element had.
            case 3:
                i = result.itemIterator();
                while (i.hasNext()){
                    Number v = (Number)i.next();
                    if (v != null){
                        i.set(v.doubleValue() + value);
                    }
                }
                break;
            // In a mixed array only Number elements take part; every other element, a string for
            // instance, is replaced by null, so {1, "a"} plus 1 gives {2.0, NULL}.
            case 0:
                i = result.itemIterator();
                while (i.hasNext()){
                    Object o = i.next();
                    if ((o != null) && (o instanceof Number)){
                        i.set(((Number)o).doubleValue() + value);
                    }else{
                        i.set(null);
                    }
                }
                break;
            // Boolean, date and string arrays end up here and are rejected with the checked
            // SyntaxException.
            default:
                throw new SyntaxException("\u6570\u7ec4\u8fd0\u7b97\u9519\u8bef\uff0c\u4ec5\u6709\u6570\u503c\u578b\u6570\u7ec4\u624d\u53ef\u4ee5\u53c2\u4e0e\u8fd0\u7b97\uff01");
        }//switch

        return result;
    }

    /**
     * <pre>
     * 高精度数据数加法
     * </pre>
     * @param value 加数
     * @return 返回计算结果, 返回的数组基类型总是是高精度数组
     */
    public ArrayData add(BigDecimal value) {
        // toBigDecimalArray supplies a BigDecimal copy (type 3 converted, type 10 cloned) and
        // throws SyntaxRuntimeException for other base types; a null addend turns every element
        // into null.
        ArrayData result = toBigDecimalArray();
        ItemIterator i = result.itemIterator();
        while (i.hasNext()){
            BigDecimal v = (BigDecimal)i.next();
            if ((v != null) && (value != null)){
                i.set(v.add(value));
            }else{
                i.set(null);
            }
        }

        return result;
    }

    /**
     * 数据数加法
     * @param value 加数（必须与本数组的维数一致）
     * @return 返回计算结果,如果两者的类型都为一般数值类型，则返回数组的类型与本数组相同，否则返回的数组基类型是高精度数组
     * @exception SyntaxRuntimeException 如果维数不匹配
     */
    public ArrayData add(ArrayData value) throws SyntaxException {
        // Shapes are compared before base types, so a shape mismatch is reported as the unchecked
        // SyntaxRuntimeException even when the types would also be rejected.
        if ((xSize != value.xSize) || (ySize != value.ySize)) {
            throw new SyntaxRuntimeException("\u76f8\u52a0\u6570\u7ec4\u7ef4\u5ea6\u4e0d\u5339\u914d\uff01");
        }

        switch(baseType){
            case 3:
            case 0:
                // Every inner branch returns or throws, so control never falls through from here
                // into case 10.
                switch (value.baseType){
                    case 3:
                    case 0:{
                        // Both iterators walk the same shape in the same row-major order, so the
                        // n-th element of each lines up with the n-th of the other; the result
                        // keeps the receiver's base type, and a null or non-Number on either side
                        // yields null.
                        ArrayData result = (ArrayData)clone();
                        ItemIterator itr = value.itemIterator();
                        ItemIterator i = result.itemIterator();
                        while (i.hasNext()){
                            Object v1 = i.next();
                            Object v2 = itr.next();
                            if ((v1 != null) && (v2 != null) && (v1 instanceof Number) && (v2 instanceof Number)){
                                i.set(((Number)v1).doubleValue() + ((Number)v2).doubleValue());
                            }else{
                                i.set(null);
                            }
                        }
                        return result;
                    }
                    case 10:{
                        // With a high-precision argument the receiver is converted instead, so the
                        // sum array has base type 10.
                        ArrayData result = toBigDecimalArray();
                        ItemIterator itr = value.itemIterator();
                        ItemIterator i = result.itemIterator();
                        while (i.hasNext()){
                            BigDecimal v1 = (BigDecimal)i.next();
                            BigDecimal v2 = (BigDecimal)itr.next();
                            if ((v1 != null) && (v2 != null)){
                                i.set(v1.add(v2));
                            }else{
                                i.set(null);
                            }
                        }
                        return result;
                    }
                    default:
                        throw new SyntaxException("\u6570\u7ec4\u8fd0\u7b97\u9519\u8bef\uff0c\u4ec5\u6709\u6570\u503c\u578b\u6570\u7ec4\u624d\u53ef\u4ee5\u53c2\u4e0e\u8fd0\u7b97\uff01");
                }

            case 10:{
                // Here the argument is converted and becomes the result, with the receiver read
                // alongside it; since addition is commutative, v1 + v2 equals this + value element
                // by element.
                ArrayData result = value.toBigDecimalArray();
                ItemIterator itr = this.itemIterator();
                ItemIterator i = result.itemIterator();
                while (i.hasNext()){
                    BigDecimal v1 = (BigDecimal)i.next();
                    BigDecimal v2 = (BigDecimal)itr.next();
                    if ((v1 != null) && (v2 != null)){
                        i.set(v1.add(v2));
                    }else{
                        i.set(null);
                    }
                }
                return result;
            }
            default:
                throw new SyntaxException("\u6570\u7ec4\u8fd0\u7b97\u9519\u8bef\uff0c\u4ec5\u6709\u6570\u503c\u578b\u6570\u7ec4\u624d\u53ef\u4ee5\u53c2\u4e0e\u8fd0\u7b97\uff01");
        }//switch
    }

    /**
     *<pre>
     * 数据数减法
     * </pre>
     * @param value 减数
     * @return 返回计算结果
     */
    public ArrayData subtract(double value) throws SyntaxException {
        // Type 0 shares this path with type 3, so every element must be a Number or null; non-null
        // results are stored as Double.
        if ((baseType == 3) || (baseType == 0)){
            ArrayData result = (ArrayData)clone();
            ItemIterator i = result.itemIterator();
            while (i.hasNext()){
                Number v = (Number)i.next();
                if (v != null){
                    i.set(v.doubleValue() - value);
                }
            }
            return result;
        }

        if (baseType == 10) {
            ArrayData result = toBigDecimalArray();
            // As in add(double), the subtrahend enters with the exact binary value of the double.
            BigDecimal delta = new BigDecimal(value);
            ItemIterator i = result.itemIterator();
            while (i.hasNext()){
                BigDecimal v = (BigDecimal)i.next();
                if (v != null){
                    i.set(v.subtract(delta));
                }
            }
            return result;
        }

        throw new SyntaxException("\u975e\u6570\u503c\u578b\u6570\u7ec4\u65e0\u6cd5\u8fdb\u884c\u51cf\u8fd0\u7b97\uff01");
    }

    /**
    * <pre>
    * 高精度数据数减法
    * </pre>
    * @param value 减数
    * @return 返回计算结果, 返回的数组基类型总是是高精度数组
    */
   public ArrayData subtract(BigDecimal value) {
       // Null elements stay null; the subtrahend goes straight to BigDecimal.subtract, which
       // throws NullPointerException for a null argument once a non-null element is met.
       ArrayData result = toBigDecimalArray();
       ItemIterator i = result.itemIterator();
       while (i.hasNext()){
           BigDecimal v = (BigDecimal)i.next();
           if (v != null){
               i.set(v.subtract(value));
           }
       }

       return result;
   }

    /**
     * 数据数减法
     * @param value 减数（必须与本数组的维数一致）
     * @return 返回计算结果
     * @exception SyntaxRuntimeException 如果维数不匹配
     */
    public ArrayData subtract(ArrayData value) throws SyntaxException {
        // As in add(ArrayData), shapes must match exactly, which also keeps the two lockstep
        // iterators aligned.
        if ((xSize != value.xSize) || (ySize != value.ySize)){
            throw new SyntaxRuntimeException("\u76f8\u51cf\u6570\u7ec4\u7ef4\u5ea6\u4e0d\u5339\u914d\uff01");
        }

        switch(baseType){
            case 3:
            case 0:
                switch (value.baseType){
                    case 3:
                    case 0:{
                        ArrayData result = (ArrayData)clone();
                        ItemIterator itr = value.itemIterator();
                        ItemIterator i = result.itemIterator();
                        while (i.hasNext()){
                            Object v1 = i.next();
                            Object v2 = itr.next();
                            if ((v1 != null) && (v2 != null) && (v1 instanceof Number) && (v2 instanceof Number)){
                                i.set(((Number)v1).doubleValue() - ((Number)v2).doubleValue());
                            }else{
                                i.set(null);
                            }
                        }
                        return result;
                    }
                    case 10:{
                        // The receiver is converted and read as v1, the argument as v2, so
                        // v1.subtract(v2) is this minus value.
                        ArrayData result = toBigDecimalArray();
                        ItemIterator itr = value.itemIterator();
                        ItemIterator i = result.itemIterator();
                        while (i.hasNext()){
                            BigDecimal v1 = (BigDecimal)i.next();
                            BigDecimal v2 = (BigDecimal)itr.next();
                            if ((v1 != null) && (v2 != null)){
                                i.set(v1.subtract(v2));
                            }else{
                                i.set(null);
                            }
                        }
                        return result;
                    }
                    default:
                        throw new SyntaxException("\u6570\u7ec4\u8fd0\u7b97\u9519\u8bef\uff0c\u4ec5\u6709\u6570\u503c\u578b\u6570\u7ec4\u624d\u53ef\u4ee5\u53c2\u4e0e\u8fd0\u7b97\uff01");
                }

            case 10:{
                // Operands swap roles here: the result is built from the argument, so v1 comes
                // from value and v2 from this, and v2.subtract(v1) restores the order this minus
                // value. With this {5} and value {2}: v1 = 2, v2 = 5, stored 3.
                ArrayData result = value.toBigDecimalArray();
                ItemIterator itr = this.itemIterator();
                ItemIterator i = result.itemIterator();
                while (i.hasNext()){
                    BigDecimal v1 = (BigDecimal)i.next();
                    BigDecimal v2 = (BigDecimal)itr.next();
                    if ((v1 != null) && (v2 != null)){
                        i.set(v2.subtract(v1));
                    }else{
                        i.set(null);
                    }
                }
                return result;
            }
            default:
                throw new SyntaxException("\u6570\u7ec4\u8fd0\u7b97\u9519\u8bef\uff0c\u4ec5\u6709\u6570\u503c\u578b\u6570\u7ec4\u624d\u53ef\u4ee5\u53c2\u4e0e\u8fd0\u7b97\uff01");
        }//switch
    }

    /**
     * 乘法
     * @param value 乘数
     * @return 返回值
     */
    public ArrayData multiply(double value) throws SyntaxException {
        // Null elements are left null; the others become Double products, whatever their original
        // Number class.
        if ((baseType == 3) || (baseType == 0)){
            ArrayData result = (ArrayData)clone();
            ItemIterator i = result.itemIterator();
            while (i.hasNext()){
                Number v = (Number)i.next();
                if (v != null){
                    i.set(v.doubleValue() * value);
                }
            }
            return result;
        }

        if (baseType == 10){
            ArrayData result = toBigDecimalArray();
            // new BigDecimal(2.0) is exactly 2, so 1.5 times 2.0 gives 3.0; a factor such as 0.1
            // carries its full binary expansion into every product.
            BigDecimal delta = new BigDecimal(value);
            ItemIterator i = result.itemIterator();
            while (i.hasNext()){
                BigDecimal v = (BigDecimal)i.next();
                if (v != null){
                    i.set(v.multiply(delta));
                }
            }
            return result;
        }

        throw new SyntaxException("\u975e\u6570\u503c\u578b\u6570\u7ec4\u65e0\u6cd5\u8fdb\u884c\u4e58\u8fd0\u7b97\uff01");
    }

    /**
     * 乘法
     * @param value 乘数
     * @return 返回值
     */
    public ArrayData multiply(BigDecimal value) {
        // A BigDecimal product's scale is the sum of the operand scales, so 1.5 times 2.00 gives
        // 3.000; null elements stay null.
        ArrayData result = toBigDecimalArray();
        ItemIterator i = result.itemIterator();
        while (i.hasNext()){
            BigDecimal v = (BigDecimal)i.next();
            if (v != null){
                i.set(v.multiply(value));
            }
        }

        return result;
    }

    /**
     * 向量乘法
     * @param arr ArrayData 向量乘数
     * @exception SyntaxException
     * @return ArrayData 返回的结果向量类型总将是数值类型
     */
    public ArrayData multiply(ArrayData arr) throws SyntaxException {
        //如果调用者为一维数组
        if (ySize == 0){
            //并且参数为二维数组
            if (arr.ySize > 0){
                //参数转为一维向量
                arr = arr.getRow(0);
            }

            // Products are taken element by element. The length is the shorter of the two, and
            // anything that is not a Number, null included, counts as 0: {1, 2, 3} times {4, "a"}
            // gives {4.0, 0.0}. The result is always a type 3 array of Doubles.
            ArrayData ret = new ArrayData(3, Math.min(xSize, arr.xSize));
            for (int x = 0; x < ret.xSize; x++) {
                Object v1 = get(x);
                Object v2 = arr.get(x);
                double d1 = (v1 instanceof Number)? ((Number)v1).doubleValue() : 0;
                double d2 = (v2 instanceof Number)? ((Number)v2).doubleValue() : 0;
                ret.set(x, new Double(d1 * d2));
            }

            return ret;
        }//end if

        //如果调用者为二维数组，但参数为一维数组
        if (arr.ySize == 0){
            // The one-dimensional argument is wrapped as a two-dimensional array with a single
            // row, so only the receiver's first row is multiplied and the result has min(ySize, 1)
            // = 1 row.
            ArrayData newArr = new ArrayData(arr.baseType, arr.xSize, 1);
            for (int x = 0; x < arr.xSize; x++) {
                newArr.set(x, 0, arr.get(x));
            }

            arr = newArr;
        }

        // Each dimension of the result is the smaller of the two, so cells outside the overlap are
        // dropped; non-Number cells count as 0 as in the one-dimensional case.
        ArrayData ret = new ArrayData(3, Math.min(xSize, arr.xSize), Math.min(ySize, arr.ySize));
        for (int x = 0; x < ret.xSize; x++) {
            for (int y = 0; y < ret.ySize; y++) {
                Object v1 = get(x, y);
                Object v2 = arr.get(x, y);
                double d1 = (v1 instanceof Number)? ((Number)v1).doubleValue() : 0;
                double d2 = (v2 instanceof Number)? ((Number)v2).doubleValue() : 0;
                ret.set(x, y, new Double(d1 * d2));
            }//end for y
        }//end for x

        return ret;
    }

    /**
     * 矩阵乘法
     *
     * @param value ArrayData
     * @exception  SyntaxException
     * @return ArrayData
     */
    public ArrayData mMultiply(ArrayData value) throws SyntaxException {
        // A null argument gives null rather than an exception.
        if (value == null){
            return null;
        }

        // x is the column index and y the row, so the receiver is ySize rows by xSize columns and
        // this is the usual rule that the left operand's column count equals the right operand's
        // row count.
        if (xSize() != value.ySize()){
            throw new SyntaxException("\u7b2c\u4e00\u4e2a\u77e9\u9635\u7684\u5217\u6570\u4e0d\u7b49\u4e8e\u7b2c\u4e8c\u4e2a\u77e9\u9635\u7684\u884c\u6570");
        }

        switch (baseType){
            case 3:
            case 0:
                switch (value.baseType()){
                    case 3:
                    case 0:{
                        // The result has the argument's column count and the receiver's row count;
                        // cell (i2, j) is the sum over i of this(i, j) times value(i2, i). One row
                        // {1, 2} times the column {3; 4} gives the single cell 1*3 + 2*4 = 11.0.
                        ArrayData result = new ArrayData(3, value.xSize(), ySize());
                        for (int j = 0; j < ySize(); j++) {
                           for (int i2 = 0; i2 < value.xSize(); i2++) {
                               double sum = 0;
                               for (int i=0; i< xSize(); i++) {
                                    Object o1 = get(i,j);
                                    Object o2 = value.get(i2, i);
                                    // A null or non-Number element anywhere aborts the whole
                                    // product with SyntaxException; no partial result is returned.
                                    if ((o1 != null) && (o2 != null) && (o1 instanceof Number) && (o2 instanceof Number)) {
                                        sum +=( ((Number) o1).doubleValue()) * (((Number) o2).doubleValue());
                                    }else{
                                        throw new SyntaxException("\u53c2\u4e0e\u8fd0\u7b97\u7684\u6570\u7ec4\u53ea\u80fd\u4e3a\u6570\u503c\u7c7b\u578b\uff0c\u4e14\u4e0d\u80fd\u4e3a\u7a7a");
                                    }
                               }
                               result.set(i2, j, new Double(sum));
                           }
                        }
                        return result;
                    }
                    case 10:{
                        // This path accepts only BigDecimal elements on both sides; each sum
                        // starts from an exact zero and accumulates exact products.
                        ArrayData result = new ArrayData(10, value.xSize(), ySize());
                        for (int j = 0; j < ySize(); j++) {
                           for (int i2 = 0; i2 < value.xSize(); i2++) {
                               BigDecimal decimal = new BigDecimal(0);
                               for (int i=0; i< xSize(); i++) {
                                    Object o1 = get(i,j);
                                    Object o2 = value.get(i2, i);
                                    if ((o1 != null) && (o2 != null) && (o1 instanceof BigDecimal) && (o2 instanceof BigDecimal)) {
                                        decimal = decimal.add(((BigDecimal) o1).multiply((BigDecimal)o2));
                                    }else{
                                        throw new SyntaxException("\u53c2\u4e0e\u8fd0\u7b97\u7684\u6570\u7ec4\u9879\u804c\u80fd\u4e3a\u6570\u503c\u7c7b\u578b\uff0c\u4e14\u4e0d\u80fd\u4e3a\u7a7a");
                                    }
                               }
                               result.set(i2, j, decimal);
                           }
                        }
                        return result;
                    }
                    default:
                        throw new SyntaxRuntimeException("\u975e\u6570\u503c\u578b\u6570\u7ec4\u65e0\u6cd5\u8fdb\u884c\u4e58\u8fd0\u7b97\uff01");
                }

            case 10:
                // Type 3 and type 10 arguments share one loop, which requires every element on
                // both sides to be a BigDecimal instance.
                switch (value.baseType()){
                    case 3:
                    case 10:{
                        ArrayData result = new ArrayData(10, value.xSize(), ySize());
                        for (int j = 0; j < ySize(); j++) {
                           for (int i2 = 0; i2 < value.xSize(); i2++) {
                               BigDecimal decimal = new BigDecimal(0);
                               for (int i=0; i< xSize(); i++) {
                                    Object o1 = get(i,j);
                                    Object o2 = value.get(i2, i);
                                    if ((o1 != null) && (o2 != null) && (o1 instanceof BigDecimal) && (o2 instanceof BigDecimal)) {
                                        decimal = decimal.add(((BigDecimal) o1).multiply((BigDecimal)o2));
                                    }else{
                                        throw new SyntaxException("\u53c2\u4e0e\u8fd0\u7b97\u7684\u6570\u7ec4\u9879\u804c\u80fd\u4e3a\u6570\u503c\u7c7b\u578b\uff0c\u4e14\u4e0d\u80fd\u4e3a\u7a7a");
                                    }
                               }
                               result.set(i2, j, decimal);
                           }
                        }
                        return result;
                    }
                    default:
                        throw new SyntaxRuntimeException("\u975e\u6570\u503c\u578b\u6570\u7ec4\u65e0\u6cd5\u8fdb\u884c\u4e58\u8fd0\u7b97\uff01");
                }
            // Receivers of any type other than 0, 3 or 10 get the unchecked
            // SyntaxRuntimeException, whereas bad elements raise the checked SyntaxException.
            default:
                throw new SyntaxRuntimeException("\u975e\u6570\u503c\u578b\u6570\u7ec4\u65e0\u6cd5\u8fdb\u884c\u4e58\u8fd0\u7b97\uff01");
        }
    }

    /**
     * 除法
     * @param value 除数
     * @return 返回值
     */
    public ArrayData divide(double value) throws SyntaxException {
        // The zero divisor is rejected before any type check, so even a string array reports this
        // SyntaxRuntimeException first.
        if (value == 0){
            throw new SyntaxRuntimeException("\u9664\u6570\u4e3a\u96f6");
        }

        // Null elements stay null; the others become Double quotients under ordinary double
        // rounding.
        if ((baseType == 3) || (baseType == 0)){
            ArrayData result = (ArrayData)clone();
            ItemIterator i = result.itemIterator();
            while (i.hasNext()){
                Number v = (Number)i.next();
                if (v != null){
                    i.set(v.doubleValue() / value);
                }
            }
            return result;
        }

        if (baseType == 10){
            ArrayData result = toBigDecimalArray();
            BigDecimal delta = new BigDecimal(value);
            ItemIterator i = result.itemIterator();
            while (i.hasNext()){
                BigDecimal v = (BigDecimal)i.next();
                if (v != null){
                    // divide(divisor, ROUND_HALF_UP) keeps the dividend's scale, so 7 divided by
                    // 2.0 gives 4 (3.5 rounded half up at scale 0) and 7.00 divided by 3.0 gives
                    // 2.33.
                    i.set(v.divide(delta, BigDecimal.ROUND_HALF_UP));
                }
            }

            return result;
        }

        throw new SyntaxException("\u975e\u6570\u503c\u578b\u6570\u7ec4\u65e0\u6cd5\u8fdb\u884c\u9664\u8fd0\u7b97\uff01");
    }

    /**
     * 除法
     * @param value 除数
     * @return 返回值
     */
    public ArrayData divide(BigDecimal value) {
        // Zero is detected through doubleValue, so 0, 0.000 and any value too small to survive
        // conversion to double, such as 1E-400, are all rejected.
        if (value.doubleValue() == 0){
            throw new SyntaxRuntimeException("\u9664\u6570\u4e3a\u96f6");
        }

        ArrayData result = toBigDecimalArray();
        ItemIterator i = result.itemIterator();
        while (i.hasNext()){
            BigDecimal v = (BigDecimal)i.next();
            if (v != null){
                // The quotient keeps each element's scale here too, so 1 divided by 3 gives 0 and
                // 2 divided by 3 gives 1.
                i.set(v.divide(value, BigDecimal.ROUND_HALF_UP));
            }
        }

        return result;
    }

    /**
     * 数组做值比较，比较每个元素与value是否相等，不相等则将对应的元素设置为[0,公共赋值类型]中的值，相等则将对应的元素设置为[1,公共赋值类型]中的值
     *
     * @param value Object 值
     * @return ArrayData ArrayData向量
     */
    public ArrayData equalTo(Object value){
        //如果比较值为null
        if (value == null){
            // A null comparand yields 0 at every position without looking at the elements; the
            // mask has the receiver's shape and base type 3 but holds Integer values.
            ArrayData arr = null;
            if (ySize == 0){
                arr = new ArrayData(3, xSize);
            }else{
                arr = new ArrayData(3, xSize, ySize);
            }

            //将所有元素设置为[0, Number]中的值
            ItemIterator i = arr.itemIterator();
            while (i.hasNext()){
                i.next();
                i.set(new Integer(0));
            }

            return arr;
        }//end if

        //如果比较值为array
        if (value instanceof ArrayData){
            // equalToArray always throws, so comparing with another array ends in
            // SyntaxRuntimeException.
            return equalToArray((ArrayData)value);
        }

        //比较值为值时
        ICriticaFilter filter = null;
        // The comparand is turned into a filter; numbers are widened to double first, and anything
        // other than a Number or String is rejected.
        if (value instanceof Number){
            filter = new NumberFilter(((Number)value).doubleValue(), 0);
        }else if (value instanceof String){
            filter = new StringFilter((String)value, 0);
        }else{
            throw new SyntaxRuntimeException("\u65e0\u6cd5\u8fdb\u884c\u4e0e\u6570\u7ec4\u7684\u503c\u6bd4\u8f83\uff1a" + value);
        }

        //与值比较时
        ArrayData arr = null;
        if (ySize == 0){
            arr = new ArrayData(3, xSize);
        }else{
            arr = new ArrayData(3, xSize, ySize);
        }

        // Source and mask share a shape, so both iterators advance in step; dest.next() has to run
        // before dest.set so each write lands on the slot matching v.
        ItemIterator dest = arr.itemIterator();
        ItemIterator src = this.itemIterator();
        while (src.hasNext()){
            Object v = src.next();
            dest.next();

            //根据过滤结果来设置元素
            if (filter.filter(v)){
                // A filter hit becomes Integer 1 and a miss Integer 0, giving a 0/1 mask of the
                // receiver's shape.
                dest.set(new Integer(1));
            }else{
                dest.set(new Integer(0));
            }
        }

        return arr;
    }

    /**
     * 数组与数组值比较，比较每个元素与value是否相等，不相等则将对应的元素设置为[0,公共赋值类型]中的值，相等则将对应的元素设置为[1,公共赋值类型]中的值
     *
     * @param arr ArrayData 另一个数组
     * @return ArrayData ArrayData
     */
    public ArrayData equalToArray(ArrayData arr){
        throw new SyntaxRuntimeException("\u5c1a\u672a\u652f\u6301\u6570\u7ec4\u6bd4\u8f83\uff01");
    }

    /**
     * 计算行列式
     * @exception SyntaxException
     * @return Object 默认返回的行列式类型为适合的高精度类型。如果原数组为Number类型，则返回值为Number
     */
    public Object computeDeterm() throws SyntaxException{
        //如果对象为一个元素的一维数组
        if ((xSize() == 1) && (ySize() == 0)){
            // A one-element one-dimensional array is returned as its own determinant, unchanged,
            // whatever its type and even when null.
            return get(0);
        }

        // Other one-dimensional arrays fail this test since ySize is 0, except a zero-length one,
        // which passes and yields 1 for types 3 and 10.
        if (xSize() != ySize()){
            throw new SyntaxException("\u77e9\u9635\u7684\u884c\u4e0e\u5217\u4e0d\u76f8\u7b49");
        }

        //备份数组
        ArrayData array = (ArrayData)clone();

        // Elimination works on the clone, so the receiver keeps its values; each row swap flips
        // the determinant's sign, which is why the swap count is kept.
        int times = convertToUpperMatrix(array);

        // With the matrix upper triangular, the determinant is the product of the diagonal. For
        // rows {2, 1; 4, 3} the pivot is 4, so the rows swap once, elimination leaves diagonal 4
        // and -0.5, the product is -2, and the odd swap count negates it to 2.0.
        if (baseType == 3){
            double result = 1;
            for (int i=0; i< xSize(); i++) {
                result *= ((Number)array.get(i,i)).doubleValue();
            }
            return (times % 2 == 0) ? new Double(result): new Double(-result);
        }else if (baseType == 10){
            BigDecimal result = new BigDecimal(1);
            for (int i=0; i< xSize(); i++) {
                result = result.multiply( (BigDecimal)array.get(i, i));
            }
            return (times % 2 == 0) ? result : result.negate();
        }else{
            throw new SyntaxException("\u53c2\u4e0e\u8fd0\u7b97\u7684\u6570\u7ec4\u5143\u7d20\u53ea\u80fd\u4e3a\u6570\u503c\u7c7b\u578b");
        }
    }

    /**
     * 求矩阵的逆
     * @exception SyntaxException
     * @return ArrayData
     */
    public ArrayData inverse() throws SyntaxException{
        //如果对象为一个元素的一维数组
        if ((xSize() == 1) && (ySize() == 0)){
            // Null, and any value within 1e-6 of zero, gives null instead of an inverse.
            ArrayData array = new ArrayData(baseType(), 1);
            Object val = get(0);
            if ((val == null) || (Math.abs(((Number)val).doubleValue()) <= 1e-06)){
                return null;
            }else{
                if (baseType() == 3){
                    array.set(0, new Double(1.0/ (((Number)val).doubleValue())));
                }else if (baseType() == 10){
                     // A quotient that does not terminate, as for an element of 3, is rounded to
                     // 34 digits; one that does stays exact.
                     array.set(0, new BigDecimal(1).divide( (BigDecimal) val, MathContext.DECIMAL128));
                }else{
                    throw new SyntaxException("\u53c2\u4e0e\u8fd0\u7b97\u7684\u6570\u7ec4\u5143\u7d20\u53ea\u80fd\u4e3a\u6570\u503c\u7c7b\u578b");
                }
                return array;
            }
        }

        if (xSize() != ySize()){
            throw new SyntaxException("\u77e9\u9635\u7684\u884c\u4e0e\u5217\u4e0d\u76f8\u7b49");
        }

        //构造单位数组
        ArrayData identity = constructIdentityMatrix(this.baseType(), xSize());

        //备份数组
        ArrayData array = (ArrayData)clone();

        //构造过程矩阵
        ArrayData augmented = new ArrayData(baseType(),xSize()*2, ySize());
        // The augmented matrix is n rows by 2n columns: the original in columns 0 to n-1 and the
        // identity in n to 2n-1, so every row operation on the left half is mirrored on the right,
        // where the inverse is built.
        for (int i = 0; i < xSize(); i++) {
            for (int j = 0; j < ySize(); j++) {
                augmented.set(i, j, array.get(i, j));
            }
        }
        for (int i = 0; i < xSize(); i++) {
            for (int j = 0; j < ySize(); j++) {
                augmented.set(i+xSize(), j, identity.get(i, j));
            }
        }
        // Forward elimination with pivoting leaves the left half upper triangular; -1 means a
        // pivot column had nothing usable left, which is reported as a singular matrix.
        int times = convertToUpperMatrix(augmented);

        if (times == -1){
            throw new SyntaxException("\u77e9\u9635\u884c\u5217\u5f0f\u503c\u4e3a\u96f6\uff0c\u65e0\u6cd5\u6c42\u9006");
        }

        if (baseType() == 3){
            // Back substitution runs from the bottom row up. For row i, each lower row j, whose
            // right half already holds row j of the inverse, is scaled by minus the row-i entry in
            // column j and added. That entry is still the triangular value u(i, j), since earlier
            // passes only touch columns from their own j upward.
            for (int i = ySize()-1; i >= 0; i--) {
                int len = xSize()+ xSize();
                for (int j = ySize()-1; j > i; j--) {
                    Number val = (Number) augmented.get(j,i);
                    double factor = val.doubleValue() * (-1);
                    for (int l = j; l < len; l++) {
                        val = (Number) augmented.get(l, j);
                        double newVal = val.doubleValue() * factor + ((Number) augmented.get(l,i)).doubleValue();
                        augmented.set(l,i, new Double(newVal));
                    }
                }
                // The diagonal u(i, i) has not been touched by the passes above, so dividing by it
                // completes x_i = (b_i minus the sum of u(i, j) x_j) / u(i, i). Only the right
                // half, from column n on, is read afterwards. For {2, 0; 0, 4} this yields {0.5,
                // 0; 0, 0.25}.
                Number val = (Number) augmented.get(i,i);
                for (int j = xSize()-1; j < len; j++) {
                    double newVal =((Number)augmented.get(j,i)).doubleValue() / val.doubleValue();
                    augmented.set(j,i,new Double(newVal));
                }
            }
        }else{
            // The BigDecimal branch mirrors the double one step by step, using negate, multiply,
            // add and a DECIMAL128 division.
            for (int i = ySize()-1; i >= 0; i--) {
                int len = xSize()+ xSize();
                for (int j = ySize()-1; j > i; j--) {
                    BigDecimal val = (BigDecimal) augmented.get(j,i);
                    BigDecimal factor = val.negate();
                    for (int l = j; l < len; l++) {
                        val = (BigDecimal) augmented.get(l, j);
                        BigDecimal newVal = val.multiply(factor).add( (BigDecimal) augmented.get(l,i));
                        augmented.set(l,i, newVal);
                    }
                }
                BigDecimal val = (BigDecimal) augmented.get(i,i);
                for (int j = xSize()-1; j < len; j++) {
                    // The same rounding of non-terminating quotients applies to each BigDecimal
                    // division here.
                    BigDecimal newVal = ((BigDecimal)augmented.get(j,i)).divide(val, MathContext.DECIMAL128);
                    augmented.set(j,i,newVal);
                }
            }
        }

        //构造最终结果
        for (int i = xSize(); i < xSize()*2; i++) {
            for (int j = 0; j < ySize(); j++) {
                array.set(i - xSize(), j, augmented.get(i,j));
            }
        }

        return array;
    }

    /**
     * 返回指定列的一维数组
     * @param x x坐标值
     * @return ArrayData 返回类型与原数组的类型相同
     */
    public ArrayData getCol(int x) {
        // Elements are gathered down column x into a new one-dimensional array of length ySize and
        // the receiver's base type; the element objects are shared, not copied.
        if (ySize == 0){
            throw new ArrayRuntimeException("\u65e0\u6cd5\u5728\u4e00\u7ef4\u6570\u7ec4\u4e0a\u6267\u884c\u4e8c\u7ef4\u6570\u7ec4\u7684\u64cd\u4f5c\u3002");
        }

        ArrayData ret = new ArrayData(baseType, ySize);
        for (int y = 0; y < ySize; y++){
            ret.set(y, get(x, y));
        }

        return ret;
    }

    /**
     * 按指定的类型返回指定列的一维数组
     * @param x x坐标值
     * @param expectedType 返回数组的类型
     * @return ArrayData 返回类型为expectedType，expectedType为混合类型时与原数组的类型相同
     */
    public ArrayData getCol(int x, int expectedType) {
        // Conversion happens only when a specific type other than the receiver's is requested;
        // asking for 0 or the receiver's own type falls through to the plain getCol.
        if ((expectedType != baseType) && (expectedType != 0)){
            if (ySize == 0){
                throw new ArrayRuntimeException("\u65e0\u6cd5\u5728\u4e00\u7ef4\u6570\u7ec4\u4e0a\u6267\u884c\u4e8c\u7ef4\u6570\u7ec4\u7684\u64cd\u4f5c\u3002");
            }

            ArrayData ret = new ArrayData(expectedType, ySize);
            for (int y = 0; y < ySize; y++){
                // Each element goes through convertValue, so a column of numbers requested as type
                // 1 becomes all nulls, while type 6 yields their formatted text.
                ret.set(y, convertValue(get(x, y), expectedType));
            }

            return ret;
        }else{
            return getCol(x);
        }
    }

    /**
     * 将value转换为期望的类型
     * 转换规则如下：
     * <ol>
     * <li>如果expectedType为混合类型或与value的类型相同，则返回value本身，否则返回null
     * <li>如果expectedType为字符串类型，则按照公式引擎的格式返回value的字符串形式
     * </ol>
     * @param value Object
     * @param expectedType int
     * @return Object
     */
    private Object convertValue(Object value, int expectedType){
        // Null passes through unchanged for every target type.
        if (value == null){
            return null;
        }

        // The type is judged per element with DataType.typeOf rather than from baseType, so in a
        // mixed array a value already of the target type is kept as it is.
        int valueType = DataType.typeOf(value);
        //类型不需要转换
        if ((expectedType == 0) || (valueType == expectedType)){
            return value;
        }

        // Only conversion to type 6 is done, via DataType.formatValue; any other mismatch yields
        // null rather than an error.
        if (expectedType == 6){
            return DataType.formatValue(valueType, value);
        }else{
            return null;
        }
    }

    /**
     * 返回指定行的一维数组
     * @param y Y坐标值
     * @return ArrayData 返回类型与原数组的类型相同
     */
    public ArrayData getRow(int y) {
        if (ySize == 0){
            throw new ArrayRuntimeException("\u65e0\u6cd5\u5728\u4e00\u7ef4\u6570\u7ec4\u4e0a\u6267\u884c\u4e8c\u7ef4\u6570\u7ec4\u7684\u64cd\u4f5c\u3002");
        }

        // System.arraycopy copies the row's element references into the new array, so later set
        // calls on either array do not affect the other, while the element objects are shared.
        ArrayData ret = new ArrayData(baseType, xSize);
        Object[] data = (Object[])datas[y];

        System.arraycopy(data, 0, ret.datas, 0, xSize);
        return ret;
    }

    /**
     * 按指定的类型返回指定行的一维数组
     * @param y Y坐标值
     * @param expectedType 期望的返回类型
     * @return ArrayData 返回类型为expectedType，expectedType为混合类型时与原数组的类型相同
     */
    public ArrayData getRow(int y, int expectedType) {
         // The same conversion rule as getCol(int, int) applies; ret is one-dimensional, so its
         // datas slots can be written directly.
         if ((expectedType != baseType) && (expectedType != 0)) {
             if (ySize == 0) {
                 throw new ArrayRuntimeException("\u65e0\u6cd5\u5728\u4e00\u7ef4\u6570\u7ec4\u4e0a\u6267\u884c\u4e8c\u7ef4\u6570\u7ec4\u7684\u64cd\u4f5c\u3002");
             }

             ArrayData ret = new ArrayData(expectedType, xSize);
             Object[] data = (Object[]) datas[y];
             for (int x = 0; x < xSize; x++) {
                 ret.datas[x] = convertValue(data[x], expectedType);
             }

             return ret;
         } else {
             return getRow(y);
         }
    }

    /**
    * 将一维数组适配到新的大小，如果新数组的值比原数组还小，则通过截取的方式获取数据，否则右侧补null
    * @param xSize int
    * @return ArrayData
    */
   public ArrayData fit(int xSize){
       if (ySize != 0){
           throw new ArrayRuntimeException("\u65e0\u6cd5\u5c06\u4e8c\u7ef4\u6570\u7ec4\u9002\u914d\u4e3a\u4e00\u7ef4\u6570\u7ec4\u4f7f\u7528\u3002");
       }

       // When the length already matches, the receiver itself is returned, not a copy, so writes
       // through the result change this array.
       if (this.xSize == xSize){
           return this;
       }

       //如果域的大小与要适配的大小不一致，则将原先的数组复制过来
       ArrayData ret = new ArrayData(baseType, xSize);
       // Elements past the new length are cut off and new positions stay null: fitting {1, 2, 3}
       // to 2 gives {1, 2}, and to 5 gives {1, 2, 3, NULL, NULL}.
       if (ySize == 0){
           for (int x = 0; x < Math.min(this.xSize, xSize); x++) {
               ret.set(x, get(x));
           }
       }

       return ret;
   }

   /**
    * 将二维数组适配到新的大小，如果新数组的值比原数组还小，则通过截取的方式获取数据，否则右侧和下侧补null
    * @param xSize int 新x维数值
    * @param ySize int 新y维数值
    * @return ArrayData
    */
   public ArrayData fit(int xSize, int ySize){
       if (this.ySize == 0){
           throw new ArrayRuntimeException("\u65e0\u6cd5\u5c06\u4e00\u7ef4\u6570\u7ec4\u9002\u914d\u4e3a\u4e8c\u7ef4\u6570\u7ec4\u4f7f\u7528\u3002");
       }

       // As in fit(int), equal dimensions return this array itself, so the result aliases the
       // receiver.
       if ((this.xSize == xSize) && (this.ySize == ySize)){
           return this;
       }

       // Only the overlapping block, the smaller column count by the smaller row count, is copied;
       // the rest of the new array stays null.
       ArrayData ret = new ArrayData(baseType, xSize, ySize);
       for (int x = 0; x < Math.min(this.xSize, xSize); x++) {
           for (int y = 0; y < Math.min(this.ySize, ySize); y++){
               ret.set(x, y, get(x, y));
           }
       }

       return ret;
   }

    /**
     * 是否空列，空列的定义为该列的每个元素都为null
     * @param x int 列索引
     * @return boolean
     */
    public boolean isNullCol(int x) {
        // On a one-dimensional array column x is the single element x, so the test reduces to that
        // one value; DataType.isNull decides what counts as empty.
        if (ySize == 0){
            return DataType.isNull(get(x));
        }else{
            for (int y = 0; y < ySize; y++){
                if (!DataType.isNull(get(x, y))){
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * 是否空行，空行的定义为该行的每个元素都为null
     * @param y int 行索引
     * @return boolean
     */
    public boolean isNullRow(int y){
        // A one-dimensional array is treated as one row with index 0, and any other row index is
        // rejected.
        if (ySize == 0){
            if (y != 0){
                throw new ArrayRuntimeException("\u65e0\u6cd5\u5728\u4e00\u7ef4\u6570\u7ec4\u4e0a\u6267\u884c\u4e8c\u7ef4\u6a21\u5f0f\u7684\u8bbf\u95ee\u64cd\u4f5c\uff01");
            }else{
                for (int x = 0; x < xSize; x++){
                    if (!DataType.isNull(get(x))){
                        return false;
                    }
                }

                return true;
            }
        }else{
            for (int x = 0; x < xSize; x++){
                if (!DataType.isNull(get(x, y))){
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * 生成一个当前对象的Clone副本
     * @return 返回一个clone对象
     */
    public Object clone() {
        try{
            // super.clone copies the fields; datas is then cloned, and for a two-dimensional array
            // each row array too, so the copy's storage is independent of the receiver while
            // element objects remain shared. The arithmetic methods rely on this before writing
            // results into the copy.
            ArrayData arr = (ArrayData)super.clone();
            arr.datas = datas.clone();
            if (ySize > 0) {
                for (int i = 0; i < ySize; i++) {
                     arr.datas[i] = ((Object[])datas[i]).clone();
                }
            }
            return arr;
        }catch(CloneNotSupportedException e){
            // ArrayData implements Cloneable, so Object.clone does not throw here; InternalError
            // covers the checked exception.
            throw new InternalError();
        }
    }

    /**
     * Equality needs the same dimensions and base type, then element-by-element agreement; only
     * base types 3, 10 and 6 can compare equal, and every other base type returns false.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof ArrayData)) {
            return false;
        }
        ArrayData data = (ArrayData)obj;
        if ( (data.xSize() == xSize()) && (data.ySize() == ySize()) &&
            (data.baseType() == baseType()))
        {
            // One-dimensional arrays of these three types are compared through itemEquals;
            // two-dimensional ones go to the per-type loops below.
            if (ySize() == 0 && (baseType() == 3 || baseType() == 10 || baseType() == 6)) {
                // A one-dimensional array has no second index, so its elements are compared by
                // get(i).
                for (int i = 0; i < xSize(); i++) {
                    if (!itemEquals(get(i), data.get(i))) {
                        return false;
                    }
                }
                return true;
            }

            if (baseType() == 3) {
                for (int i = 0; i < xSize(); i++) {
                    for (int j = 0; j < ySize(); j++) {
                        // Elements are converted with doubleValue before DataType.compare, so
                        // different Number classes holding the same value reach it as the same
                        // double.
                        if (DataType.compare( ((Number) get(i, j)).doubleValue(), ( (
                            Number) data.get(i, j)).doubleValue()) != 0) {
                            return false;
                        }
                    }
                }
                return true;
            }

            if (baseType() == 10) {
                for (int i = 0; i < xSize(); i++) {
                    for (int j = 0; j < ySize(); j++) {
                        if (DataType.compare( (BigDecimal) get(i, j), (BigDecimal)data.get(i, j), -1000) != 0) {
                            return false;
                        }
                    }//end for j
                }//end for i
                return true;
            }//end if

            if (baseType() == 6) {
                for (int i = 0; i < xSize(); i++) {
                    for (int j = 0; j < ySize(); j++) {
                        // String cells are compared with String.equals, so case and whitespace
                        // count.
                        if (!((String) get(i, j)).equals( (String) data.get(i,j))) {
                            return false;
                        }
                    }
                }
                return true;
            }

            return false;
        }//end if

        return false;
    }

    private boolean itemEquals(Object v1, Object v2) {
        // For strings, two nulls match and a single null does not; the numeric types go to
        // DataType.compare on Number arguments, including BigDecimal for type 10.
        if (baseType() == 6) {
            return v1 == null ? v2 == null : v1.equals(v2);
        }
        return DataType.compare((Number) v1, (Number) v2, -1000) == 0;
    }

    /**
     * 求hash值
     * @return int
     */
    public int hashCode() {
        int code = 0;
        for (int i = 0; i < xSize(); i++) {
            for (int j = 0; j < ySize(); j++) {
                // Null elements are allowed (NULL in an array literal) and add nothing.
                if (get(i, j) != null)
                    code &= get(i, j).hashCode();
            }
        }

        return code;
    }

    /**
     * 将当前的数组转换为高精度数组，仅有基类型为Number时才有用（基类型为BigDecimal直接返回对象的副本）
     * @return ArrayData
     */
    public ArrayData toBigDecimalArray() {
        // A type 10 array comes back as a clone, so callers can write into the result without
        // touching the receiver.
        if (baseType == 10){
            return (ArrayData)clone();
        }

        if (baseType == 3){
            ArrayData result = null;
            // The result mirrors the receiver's shape, and the two iterators walk both arrays in
            // the same order, so each converted value lands in its own position.
            if (ySize == 0){
                result = new ArrayData(10, xSize);
            }else{
                result = new ArrayData(10, xSize, ySize);
            }

            ItemIterator itr = this.itemIterator();
            ItemIterator i = result.itemIterator();
            while (i.hasNext()) {
                i.next();
                Number d = (Number)itr.next();
                if (d == null) {
                    i.set(null);
                }else {
                    // Conversion goes through doubleValue and BigDecimal.valueOf(double), so a
                    // Double 0.1 becomes 0.1, not its full binary expansion.
                    i.set(BigDecimal.valueOf(d.doubleValue()));
                }
            }
            return result;
        }
        // Any base type other than 3 and 10 cannot be converted and raises the unchecked
        // SyntaxRuntimeException.
        throw new SyntaxRuntimeException("\u65e0\u6cd5\u5c06\u975e\u6570\u503c\u7c7b\u578b\u7684\u6570\u7ec4\u8f6c\u5316\u4e3a\u9ad8\u7cbe\u5ea6\u6570\u7ec4\uff01");
    }

    //////////////////////////////////////////////////////////////////////////////////////
    //数组元素遍历迭代实现

    /**
     * 返回一个数组元素的迭代器
     * @return Iterator Iterator
     */
    public Iterator<Object> iterator() {
        // Elements are yielded row by row for two-dimensional arrays; remove is unsupported in
        // both variants.
        return (ySize <= 0)? new Itr1() : new Itr2();
    }

    /**
     * 返回一个数组存储节点的迭代器
     * @return ArrayData.ItemIterator
     */
    public ItemIterator itemIterator(){
        // Unlike iterator(), the returned object can also overwrite the element last returned by
        // next, which is how the arithmetic methods update their results in place.
        return (ySize <= 0)? new ItemItr1() : new ItemItr2();
    }

    private class Itr1 implements Iterator<Object> {
        /**
         * current is the index of the next element; it is protected so ItemItr1 can record it
         * before advancing.
         */
        protected int current = 0;
        public final boolean hasNext() {
            return current < xSize;
        }
        public Object next() {
            // Calling next past the end fails with ArrayIndexOutOfBoundsException from the array
            // access rather than NoSuchElementException.
            return datas[current++];
        }
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }//end class Itr1

    private final class ItemItr1 extends Itr1 implements ItemIterator{
        /**
         * lastRet is -1 until next has been called, so set must follow at least one next or the
         * array write fails.
         */
        private int lastRet = -1;

        public Object next() {
            lastRet = current;
            return super.next();
        }

        public void set(Object elem) {
            datas[lastRet] = elem;
        }

        public int x() {
            return lastRet;
        }

        public int y() {
            // A one-dimensional element has no row index, hence -1.
            return -1;
        }
    }//end class ItemItr1

    private class Itr2 implements Iterator<Object> {
        /**
         * curRow and curCol point at the next element; the order is row-major, all columns of row
         * 0 before row 1.
         */
        protected int curRow = 0;
        protected int curCol = 0;

        public final boolean hasNext() {
            // Testing curCol as well makes an array with zero columns report no elements even when
            // it has rows.
            return (curRow < ySize) && (curCol < xSize);
        }
        public Object next() {
            Object[] row = (Object[])datas[curRow];
            Object elem = row[curCol];
            curCol++;
            // After the last column the position wraps to column 0 of the next row; for 3 columns
            // by 2 rows the order is (0,0), (1,0), (2,0), (0,1), (1,1), (2,1), after which curRow
            // is 2 and hasNext turns false.
            if (curCol % xSize == 0){
                curCol = 0;
                curRow++;
            }

            return elem;
        }
        public final void remove() {
            throw new UnsupportedOperationException();
        }
    }//end class Itr2

    /**
     * 二维数组迭代器
     */
    private final class ItemItr2 extends Itr2 implements ItemIterator{
        private int lastRow = -1;
        private int lastCol = -1;

        public Object next() {
            // The position is saved before super.next advances it, so x(), y() and set all refer
            // to the element just returned.
            lastRow = curRow;
            lastCol = curCol;
            return super.next();
        }

        public void set(Object elem) {
            Object[] row = (Object[])datas[lastRow];
            row[lastCol] = elem;
        }

        public int x() {
            return lastCol;
        }

        public int y() {
            return lastRow;
        }
    }//end class ItemItr2


    /**
     * 获得字符串形式的数组
     * <p><code>{1, 2, 3}<br>{1, 2, 3; 4, 5, 6}</code>
     * @return 字符串
     */
    public String toString() {
        // One-dimensional arrays print as {a, b, c}; rows of a two-dimensional array are separated
        // by a semicolon, a line separator and a space.
        StringBuilder buffer = new StringBuilder("{");
        if (ySize <= 0){
            boolean itemStarted = false;
            for (Object elem : datas){
                if (itemStarted){
                    buffer.append(", ");
                }else{
                    itemStarted = true;
                }

                // Nulls print as NULL; elements of a type 6 array are wrapped in double quotes
                // with inner quotes left as they are, and other values use their own toString, so
                // a Double 1 prints as 1.0.
                if (elem == null){
                    buffer.append("NULL");
                }else if (baseType == 6){
                    buffer.append('\"').append(elem).append('\"');
                }else{
                    buffer.append(elem);
                }
            }
        }else{
            boolean rowStarted = false;
            for (Object row : datas){
                if (rowStarted){
                    buffer.append(';').append(StringUtils.LINE_SEPARATOR).append(' ');
                }else{
                    rowStarted = true;
                }

                boolean itemStarted = false;
                for (Object elem : (Object[])row){
                    if (itemStarted) {
                        buffer.append(", ");
                    }else{
                        itemStarted = true;
                    }

                    if (elem == null){
                        buffer.append("NULL");
                    }else if (baseType == 6){
                        buffer.append('\"').append(elem).append('\"');
                    }else{
                        buffer.append(elem);
                    }
                }
            }
        }

        buffer.append('}');
        return buffer.toString();
    }

    public List<Object> toList(){
        // Elements come from the for-each over this, that is iterator(), so a two-dimensional
        // array is flattened row by row into a list of size() entries.
        List<Object> values = new ArrayList<Object>(size());
        for (Object v : this){
            values.add(v);
        }

        return values;
    }


    public void save(DataOutput out) throws IOException{
        // The format is three ints (base type, xSize, ySize), an int byte count followed by that
        // many bytes of a null bitmap, then the non-null values in row-major order; load reads the
        // same layout back.
        out.writeInt(baseType);
        out.writeInt(xSize);
        out.writeInt(ySize);

        //空值信息压缩成位向量存储空值标记
        BitSet flags = new BitSet( (ySize == 0)? xSize : xSize * ySize);
        int index = 0;
        for (Object item : this){
            flags.set(index, item == null);
            index++;
        }

        byte[] flagData = flags.toByteArray();
        out.writeInt(flagData.length);
        out.write(flagData);

        //存储数组元素的值
        switch (baseType){
            case 3:{
                for (Object item : this){
                    if (item != null){
                        out.writeDouble( ((Number)item).doubleValue());
                    }
                }
                break;
            }

            case 1:{
                for (Object item : this){
                    if (item != null){
                        out.writeBoolean( ((Boolean)item).booleanValue());
                    }
                }
                break;
            }

            case 2:{
                for (Object item : this){
                    if (item != null){
                        BIFFWriter.writeCalendar(out, (Calendar)item);
                    }
                }
                break;
            }

            case 6:{
                for (Object item : this){
                    if (item != null){
                        BIFFWriter.writeString(out, (String)item);
                    }
                }
                break;
            }

            case 10:{
                for (Object item : this){
                    if (item != null){
                        BIFFWriter.writeBigDecimal(out, (BigDecimal)item);
                    }
                }
                break;
            }

            // Base type 0 and unknown codes fail here, after the header and bitmap have already
            // been written to out.
            default:{
                throw new IOException("\u672a\u652f\u6301\u5e8f\u5217\u5316\u7684\u6570\u7ec4\u57fa\u7c7b\u578b\uff1a" + baseType);
            }
        }
    }

    public void save(OutputStream outStream) throws IOException{
        // The DataOutputStream wrapper is neither flushed nor closed here; the caller keeps
        // ownership of outStream.
        DataOutput out = new DataOutputStream(outStream);
        this.save(out);
    }


    /**
     * 从输入流中重新加载数组数据内容
     * @param in DataInput
     */
    public void load(DataInput in) throws IOException{
        // Fields are overwritten before any value is read, so a failure part way through leaves
        // this object with the new shape and only some elements filled.
        this.baseType = in.readInt();
        this.xSize = in.readInt();
        this.ySize = in.readInt();

        // Storage is rebuilt to the loaded shape, discarding the previous contents.
        if (ySize == 0){
            datas = new Object[xSize];
        }else{
            datas = new Object[ySize];
            for (int i = 0; i < ySize; i++) {
                 datas[i] = new Object[xSize];
            }
        }

        int flagSize = in.readInt();
        byte[] flagData = new byte[flagSize];
        in.readFully(flagData);
        // BitSet.valueOf reads back the bytes toByteArray produced; bits beyond the stored bytes
        // read as false, meaning not null.
        BitSet flags = BitSet.valueOf(flagData);

        //加载元素值
        int index = 0;
        switch (baseType){
            case 3:{
                ItemIterator i = itemIterator();
                // Slots are visited in the same row-major order save used, and a value is read
                // only when the slot's bit is clear, so each stored value lands where it came
                // from; a set bit leaves the slot null.
                while (i.hasNext()){
                    i.next();
                    if (!flags.get(index)){
                        // Type 3 numbers come back as Double whatever Number class was saved.
                        i.set(new Double(in.readDouble()));
                    }

                    index++;
                }
                break;
            }

            case 1:{
                ItemIterator i = itemIterator();
                while (i.hasNext()){
                    i.next();
                    if (!flags.get(index)){
                        i.set(Boolean.valueOf(in.readBoolean()));
                    }

                    index++;
                }
                break;
            }

            case 2:{
                ItemIterator i = itemIterator();
                while (i.hasNext()){
                    i.next();
                    if (!flags.get(index)){
                        i.set(BIFFReader.readCalendar(in));
                    }

                    index++;
                }
                break;
            }

            case 6:{
                ItemIterator i = itemIterator();
                while (i.hasNext()){
                    i.next();
                    if (!flags.get(index)){
                        i.set(BIFFReader.readString(in));
                    }

                    index++;
                }
                break;
            }

            case 10:{
                ItemIterator i = itemIterator();
                while (i.hasNext()){
                    i.next();
                    if (!flags.get(index)){
                        i.set(BIFFReader.readBigDecimal(in));
                    }

                    index++;
                }
                break;
            }

            // As in save, base type 0 and unknown codes are rejected, here after the storage has
            // already been replaced.
            default:{
                throw new IOException("\u672a\u652f\u6301\u5e8f\u5217\u5316\u7684\u6570\u7ec4\u57fa\u7c7b\u578b\uff1a" + baseType);
            }
        }
    }

    /**
     * 从输入流中重新加载数组数据内容
     * @param inStream InputStream
     */
    public void load(InputStream inStream) throws IOException{
        DataInput in = new DataInputStream(inStream);
        this.load(in);
    }


    //*****************************************以下函数为计算中的辅助函数*********************************************//

    /**
     * 将矩阵变换为上三角矩阵，返回行交换的次数，矩阵奇异时返回-1
     */
    private int convertToUpperMatrix(ArrayData array) throws SyntaxException{
        // line holds the pivot row found for the current column and times counts row swaps; line
        // and max are reset after each column.
        int line = 0;
        int times = 0;
        ItemIterator itor = array.itemIterator();
        // Every element is checked for null first, so the elimination below can cast each cell
        // without a null test.
        while(itor.hasNext()){
            if (itor.next() == null){
                throw new SyntaxException("\u53c2\u4e0e\u8fd0\u7b97\u7684\u77e9\u9635\u4e2d\u7684\u6bcf\u4e2a\u5143\u7d20\u5fc5\u987b\u4e3a\u6570\u503c\u7c7b\u578b\uff0c\u4e14\u4e0d\u80fd\u4e3a\u7a7a");
            }
        }

        // The branch is chosen by the receiver's base type while the cells read belong to the
        // argument; both callers pass a clone of the receiver or an augmented matrix built with
        // the receiver's base type.
        if (baseType() == 3){
            double max = 0;
            for (int i=0; i< array.ySize(); i++) {
                //选主元
                for (int j = i; j < array.ySize(); j++) {
                    // The pivot search runs down column i from row i. A candidate replaces max
                    // when its magnitude is at least that of max less 1e-7, so starting from 0 row
                    // i is always taken first, and among near-equal magnitudes the last such row
                    // wins.
                    double val = ((Number)array.get(i,j)).doubleValue();
                    if ((Math.abs(max) - Math.abs(val)) <= 1e-07 ){
                       max = val;
                       line = j;
                    }
                }

                // If the chosen magnitude is below 1e-7 the matrix is treated as singular, and -1
                // is returned with the array partly transformed.
                if (Math.abs(max) < 1e-07){
                    return -1;
                }

                //如果需要调换
                if (line != i) {
                    //调换
                    for (int k = 0; k < array.xSize(); k++) {
                        // Whole rows are swapped across every column, including the identity half
                        // of an augmented matrix, and each swap is counted for the determinant's
                        // sign.
                        Object temp =array.get(k, i);
                        array.set(k, i, array.get(k, line));
                        array.set(k, line, temp);
                    }
                    times++;
                }

                //计算每一行的倍率，然后变换
                for (int m = i+1; m < array.ySize(); m++) {
                    // factor is minus the entry below the pivot divided by the pivot, so adding
                    // factor times row i zeroes column i of row m; with pivot 4 and entry 2 it is
                    // -0.5. Columns left of i are already zero in both rows and are skipped.
                    double factor = -( (Number)array.get(i,m)).doubleValue() / ( (Number)array.get(i,i)).doubleValue();
                    if (factor != 0){
                        for (int l = i; l < array.xSize(); l++) {
                            double newVal = ((Number)array.get(l, i)).doubleValue() * factor + ((Number) array.get(l,m)).doubleValue();
                            array.set(l,m, new Double(newVal));
                        }
                    }
                }
                line = i;
                max = 0;
            }

            return (times);
        }else if (array.baseType() == 10){
            BigDecimal max = new BigDecimal(0);

            for (int i=0; i< array.ySize(); i++) {
                //选主元
                for (int j = i; j < array.ySize(); j++) {
                    BigDecimal val = (BigDecimal)array.get(i, j);
                    // A candidate replaces max only when DataType.compare ranks its magnitude
                    // strictly higher, so on ties the earlier row stays; singularity is judged by
                    // the same comparison against zero rather than by a 1e-7 threshold.
                    if (DataType.compare(max.abs(), val.abs(), -1000) < 0){
                       max = val;
                       line = j;
                    }
                }

                if (DataType.compare(max.abs(), new BigDecimal(0), -1000) == 0){
                    return -1;
                }

                //如果需要调换
                if (line != i) {
                    //调换
                    for (int k = 0; k < array.xSize(); k++) {
                        Object temp = array.get(k, i);
                        array.set(k, i, array.get(k, line));
                        array.set(k, line, temp);
                    }
                    times++;
                }

                //计算每一行的倍率，然后变换
                for (int m = i + 1; m < array.ySize(); m++) {
                    // The elimination factor is computed in double and turned into a BigDecimal
                    // with new BigDecimal(factor), so the row updates here carry double rounding;
                    // a factor of -1/3 enters as the exact binary value of that double.
                    double factor = -( (Number)array.get(i, m)).doubleValue() / ( (Number) array.get(i, i)).doubleValue();
                    if (factor != 0){
                        for (int l = i; l < array.xSize(); l++) {
                            BigDecimal newVal = ( (BigDecimal)array.get(l, i)).multiply(new BigDecimal(factor)).add( (BigDecimal)array.get(l, m));
                            array.set(l, m, newVal);
                        }
                    }
                }
                line = i;
                max = new BigDecimal(0);
            }

             return (times);
        }else{
            throw new SyntaxException("\u77e9\u9635\u7c7b\u578b\u4e0d\u5339\u914d");
        }
    }

    /**
     * 构造一个单位矩阵
     * @param datatype
     * @param size
     * @return
     */
    private ArrayData constructIdentityMatrix(int datatype, int size){
        // The element class follows the receiver's base type: Double 1 and 0 for type 3,
        // BigDecimal 1 and 0 for any other type.
        ArrayData identity = new ArrayData(baseType(),size,size);
        if (baseType() == 3){
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (i == j){
                         identity.set(i, j, new Double(1));
                    }else{
                         identity.set(i, j, new Double(0));
                    }
                }
            }
        }else{
            for (int i = 0; i < size; i++) {
                for (int j = 0; j < size; j++) {
                    if (i == j){
                         identity.set(i, j, new BigDecimal(1));
                    }else{
                         identity.set(i, j, new BigDecimal(0));
                    }
                }
            }
        }
        return identity;
    }

    /**
     * 数组元素迭代器的扩展接口
     */
    public interface ItemIterator extends Iterator<Object> {
        /**
         * 设置数组元素内容值
         * @param elem Object
         */
        void set(Object elem);

        /**
         * 返回当前迭代项的X坐标
         * @return int
         */
        int x();

        /**
         * 返回当前迭代项的Y坐标，如果为一维数组，则返回-1
         * @return int
         */
        int y();
    }
}
