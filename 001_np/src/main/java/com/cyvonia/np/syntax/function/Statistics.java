/*
 * Base class for aggregate functions that take any number of values. The constructor registers a
 * single "value" parameter that isInfiniteParameter lets repeat, and every subclass shares the
 * category, the fixed result type code and the SQL rule. toSQL allows only a single argument, and
 * typeOf gives subclasses a type code for each evaluated argument.
 */
package com.cyvonia.np.syntax.function;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 统计汇总函数。
 *
 */
public abstract class Statistics extends Function {

    /** serialVersionUID. */
    private static final long serialVersionUID = -2343350044893693266L;

    /**
     * 构造函数。
     */
    public Statistics() {
        // Registers one required parameter named "value" with type code 0; because
        // isInfiniteParameter returns true, a call may repeat it, for example three values in one
        // call.
        parameters().add(new Parameter("value", 0, "参数值"));
    }

    /**
     * @see Function#category()
     */
    public String category() {
        return "统计函数";
    }

    /**
     * @see Function#getResultType(IContext, List<IASTNode>)
     */
    public int getResultType(IContext context, List<IASTNode> children) throws SyntaxException {
        // Returns the fixed code 3 for every call, whatever the arguments, unless a subclass
        // overrides this.
        return 3;
    }

    /**
     * @see Function#isInfiniteParameter()
     */
    public boolean isInfiniteParameter() {
        return true;
    }

    /**
     * @see Function#toSQL(IContext, List<IASTNode>, StringBuilder, ISQLInfo)
     */
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info) 
            throws InterpretException {
        // A one-argument call is passed on to Function.toSQL; with two or more arguments
        // InterpretException is thrown before anything is appended to buffer.
        if (children.size() > 1)
            throw new InterpretException("转化为SQL时无法支持多参数值统计！");
        super.toSQL(context, children, buffer, info);
    }

    /**
     * 获取参数值的数据类型：数组值返回数组类型，否则取节点类型，节点类型未定时按值推断。
     */
    protected int typeOf(IContext context, IASTNode param, Object arg) throws SyntaxException {
        // An ArrayData value always yields code 11, whatever the node says; otherwise the node's
        // own type is used, and only when the node reports 0 is the runtime value inspected
        // through DataType.typeOf.
        if (arg instanceof ArrayData) {
            return 11;
        }
        else {
            int dataType = param.getType(context);
            if (dataType == 0) {
                dataType = DataType.typeOf(arg);
            }
            return dataType;
        }
    }

}
