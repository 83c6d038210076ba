/*
 * Base class for formula functions. It translates a call into text for several target languages,
 * folds calls with static arguments into constant data nodes, and renders a declaration and a
 * description from its parameter list. interpret picks a toX method by language. Each toX method
 * writes nameOf(...) and then every argument node, interpreted in the same language,
 * comma-separated inside parentheses. optimize calls isStatic, then getResultType, then evalute.
 * The parameter list is per instance, and clone gives each copy its own list.
 */
package com.cyvonia.np.syntax.function;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.SyntaxRuntimeException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 函数基类。<br>
 * 任何函数都可以继承于此类。并且需要进行如下操作。<br>
 * 1、如果本函数需要特定的SQL表达，则应实现toSQL()方法。默认的实现按“函数名(参数, ...)”的形式输出。<br>
 * 2、如果本函数有别名，则应实现aliases()方法。默认的实现返回空。<br>
 * 3、必须实现category()、name()、title()和getResultType()方法。<br>
 * 4、必须实现evalute()方法进行计算。
 * 
 */

public abstract class Function implements IFunction, Serializable, Cloneable {

    /** 序列化ID */
    private static final long serialVersionUID = 1219755336111705520L;

    /** 函数的参数 */
    private List<IParameter> parameters = new ArrayList<IParameter>();

    /**
     * 默认仅支持公式和解释两种语言。
     */
    @Override
    public boolean support(Language lang) {
        // interpret does not consult this method: the switch below runs for all five listed
        // languages whatever this returns.
        return lang == Language.FORMULA || lang == Language.EXPLAIN;
    }

    /**
     * 按语言类型分派到对应的翻译方法，遇到未支持的语言类型时抛出InterpretException。
     */
    @Override
    public void interpret(IContext context, List<IASTNode> children, Language lang, StringBuilder buffer, Object info)
            throws InterpretException {

        switch (lang) {
            case EXCEL:
                toExcel(context, children, buffer, info);
                break;
            case EXPLAIN:
                toExplain(context, children, buffer, info);
                break;
            case FORMULA:
                toFormula(context, children, buffer, info);
                break;
            case SQL:
                // For SQL the info object is cast to ISQLInfo, so any other info type passed with
                // Language.SQL fails with ClassCastException.
                toSQL(context, children, buffer, (ISQLInfo) info);
                break;
            case JQMDX:
            	toMDX(context, children, buffer, info);
            	break;
            default:
                throw new InterpretException("翻译公式时遇到未支持的语言类型：" + lang.toString());
        }
    }

    /**
     * 获取函数名称
     *
     * @return
     * @throws InterpretException
     */
    protected String nameOf(Language lang, Object info) throws InterpretException {
        // By default a function named "ABS" prints as "abs" in every language. Subclasses can
        // override this to vary the name by language or info.
        return name().toLowerCase();
    }

    /**
     * 将参数翻译为Excel公式。
     *
     * @throws InterpretException
     */
    protected void toExcel(IContext context, List<IASTNode> parameters, StringBuilder buffer, Object info) throws InterpretException {
        buffer.append(nameOf(Language.EXCEL, info)).append('(');
        // The flag skips the comma before the first argument. For example, name "abs" with one
        // argument that renders as x gives "abs(x)", two arguments give "abs(x,y)", and none gives
        // "abs()".
        boolean flag = false;
        for (IASTNode p : parameters) {
            if (flag) {
                buffer.append(',');
            } else {
                flag = true;
            }
            p.interpret(context, buffer, Language.EXCEL, info);
        }
        buffer.append(')');
    }

    /**
     * 将参数翻译为解释文本。
     *
     * @throws InterpretException
     */
    protected void toExplain(IContext context, List<IASTNode> parameters, StringBuilder buffer, Object info)
            throws InterpretException {
        buffer.append(nameOf(Language.EXPLAIN, info)).append('(');
        boolean flag = false;
        for (IASTNode p : parameters) {
            if (flag) {
                buffer.append(',');
            } else {
                flag = true;
            }
            p.interpret(context, buffer, Language.EXPLAIN, info);
        }
        buffer.append(')');
    }

    /**
     * 将参数直接翻译为函数公式。
     *
     * @throws InterpretException
     */
    protected void toFormula(IContext context, List<IASTNode> parameters, StringBuilder buffer, Object info)
            throws InterpretException {
        buffer.append(nameOf(Language.FORMULA, info)).append('(');
        boolean flag = false;
        for (IASTNode p : parameters) {
            if (flag) {
                buffer.append(',');
            } else {
                flag = true;
            }
            p.interpret(context, buffer, Language.FORMULA, info);
        }
        buffer.append(')');
    }

    /**
     * 缺省实现按同名的SQL函数输出。
     *
     * @throws InterpretException
     */
    protected void toSQL(IContext context, List<IASTNode> parameters, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // Arguments are joined with a bare ',' and no space, and each is interpreted with the same
        // ISQLInfo.
        buffer.append(nameOf(Language.SQL, info)).append('(');
        boolean flag = false;
        for (IASTNode p : parameters) {
            if (flag) {
                buffer.append(',');
            } else {
                flag = true;
            }
            p.interpret(context, buffer, Language.SQL, info);
        }
        buffer.append(')');
    }
    
    protected void toMDX(IContext context, List<IASTNode> parameters, StringBuilder buffer, Object info)
    		throws InterpretException {
    	// Both the name lookup and every argument use Language.JQMDX, so the output keeps the same
    	// "name(a,b)" shape as the other languages.
    	buffer.append(nameOf(Language.JQMDX, info)).append('(');
        boolean flag = false;
        for (IASTNode p : parameters) {
            if (flag) {
                buffer.append(',');
            } else {
                flag = true;
            }
            p.interpret(context, buffer, Language.JQMDX, info);
        }
        buffer.append(')');
    }

    /** @see #interpret(IContext, List, Language, StringBuilder, Object) */
    @Override
    public String interpret(IContext context, List<IASTNode> children, Language lang, Object info)
            throws InterpretException {
        // A fresh buffer per call; any InterpretException from the dispatch propagates unchanged.
        StringBuilder buffer = new StringBuilder();
        interpret(context, children, lang, buffer, info);
        return buffer.toString();
    }

    /**
     * 获取函数名称
     *
     * @return
     */
    @Override
    public abstract String name();

    /**
     * 获取函数的别名。<br>
     * 默认取值为null，表示没有别名。
     *
     * @return
     */
    @Override
    public String[] aliases() {
        // Returns null rather than an empty array; toDescription handles both as "no aliases".
        return null;
    }

    /**
     * 获取函数标题。
     *
     * @return
     */
    @Override
    public abstract String title();

    /**
     * 获取函数返回类型。
     *
     * @return
     */
    @Override
    public abstract int getResultType(final IContext context, final List<IASTNode> parameters) throws SyntaxException;

    /**
     * 获取函数参数
     *
     * @return
     */
    @Override
    public List<IParameter> parameters() {
        // Returns the live list rather than a copy, so adding to it changes what the declaration,
        // the description and clones see.
        return parameters;
    }

    /**
     * 是否支持无限参数。<br>
     * 默认是有限个参数。
     *
     * @return
     */
    @Override
    public boolean isInfiniteParameter() {
        return false;
    }

    /**
     * 获取无限参数次数的个数。
     *
     * @return 默认为1
     */
    @Override
    public int infiniteParameterCount() {
        return 1;
    }

    /**
     * 获取函数类别
     *
     * @return
     */
    @Override
    public abstract String category();

    /**
     * 是否被废弃。<br>
     * 默认是false。表示没有被废弃。
     *
     * @return
     */
    @Override
    public boolean isDeprecated() {
        return false;
    }

    /**
     * 同getResultType()功能
     */
    @Override
    public int validate(final IContext context, final List<IASTNode> parameters) throws SyntaxException {
        // Validation is just the result-type computation, so a subclass that throws from
        // getResultType rejects the call here too.
        return getResultType(context, parameters);
    }

    /**
     * 对函数进行实际计算。
     *
     * @param context 当前的语法上下文
     * @return
     * @throws SyntaxException
     */
    @Override
    public abstract Object evalute(IContext context, List<IASTNode> parameters)
            throws SyntaxException;

    /**
     * 参数非空且全部参数均为静态时返回true。
     *
     * @param context 当前的语法上下文
     * @return
     */
    @Override
    public boolean isStatic(IContext context, List<IASTNode> parameters) {

        // A call with no arguments is never treated as static, so optimize never folds a
        // zero-argument call.
        if (parameters.isEmpty()) {
            return false;
        }
        for (IASTNode param : parameters) {
            if (!param.isStatic(context)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public IASTNode optimize(final IContext context, final List<IASTNode> parameters, int level)
            throws SyntaxException {
        // Folding happens only at level 2 or above. The call is evaluated now and wrapped in a
        // token-less DataNode, which is then optimized at the same level. For example, abs(-3)
        // with a static literal argument becomes a data node holding evalute's result. Returning
        // null means the call node is kept as is.
        if (level >= 2 && isStatic(context, parameters)) {
            int dataType = getResultType(context, parameters);
            Object value = evalute(context, parameters);
            IASTNode data = new DataNode(null, dataType, value);
            return data.optimize(context, level);
        } else {
            return null;
        }
    }

    /**
     * 返回声明式字符串
     *
     * @return
     */
    @Override
    public String toDeclaration() {
        StringBuilder buffer = new StringBuilder(32);
        toDeclaration(buffer);
        return buffer.toString();
    }

    /**
     * 输出函数声明格式。<br>
     *
     * 例如：<br>
     * decimal abs(decimal value)<br>
     *
     * @param buffer
     */
    public void toDeclaration(StringBuilder buffer) {

        try {
            // getResultType receives a null context and null parameters here, so a subclass must
            // be able to report its declared type without either. A SyntaxException is rethrown
            // unchecked.
            int retType = this.getResultType(null, null);
            buffer.append(DataType.toExpression(retType)).append(' ').append(name()).append('(');
        } catch (SyntaxException e) {
            throw new SyntaxRuntimeException(e);
        }
        printParamDeclaration(buffer);
        // With a return type expression "decimal", name "abs" and one parameter "decimal value",
        // the buffer gets "decimal abs(decimal value);".
        buffer.append(");");
    }

    /**
     * 打印参数声明。
     * 
     * @param buffer
     */
    protected void printParamDeclaration(StringBuilder buffer) {

        // The opening bracket goes in at the first omittable parameter, and only one closing
        // bracket is added at the very end. Everything after that point sits inside one pair of
        // brackets. For parameters a, b (omittable) and c of type expression T, this gives "T a[,
        // T b, T c]".
        boolean ommitable = false;

        boolean flag = false;
        for (IParameter p : parameters) {
            if (p.isOmitable() && !ommitable) {
                ommitable = true;
                buffer.append('[');
            }
            if (flag) {
                buffer.append(", ");
            } else {
                flag = true;
            }
            buffer.append(DataType.toExpression(p.dataType())).append(' ').append(p.name());
        }
        // ", ..." appears only when at least one parameter is declared, and it comes before any
        // closing bracket.
        if (isInfiniteParameter() && !parameters.isEmpty()) {
            buffer.append(", ...");
        }
        if (ommitable) {
            buffer.append(']');
        }
    }

    /**
     * 返回函数的简要描述
     *
     * @return
     */
    @Override
    public String toDescription() {
        StringBuilder buffer = new StringBuilder(64);
        // The sections come in order: declaration, title, parameters, aliases and deprecation.
        // Each header line is followed by content indented four spaces, and every line ends with
        // the platform line separator.
        buffer.append("函数：").append(StringUtils.LINE_SEPARATOR);
        buffer.append("    ");
        toDeclaration(buffer);
        buffer.append(StringUtils.LINE_SEPARATOR);

        // title() is called twice, once to test for emptiness and once to print.
        if (!StringUtils.isEmpty(title())) {
            buffer.append("说明：").append(StringUtils.LINE_SEPARATOR);
            buffer.append("    ").append(title()).append(StringUtils.LINE_SEPARATOR);
        }

        printParamDescription(buffer);

        String[] aliases = aliases();
        if (aliases != null && aliases.length != 0) {
            buffer.append("别名：").append(StringUtils.LINE_SEPARATOR);
            boolean flag = false;
            // Aliases are listed on a single line separated by ", ".
            for (String alias : aliases) {
                if (flag) {
                    buffer.append(", ");
                } else {
                    flag = true;
                }
                buffer.append(alias);
            }
            buffer.append(StringUtils.LINE_SEPARATOR);
        }

        if (isDeprecated()) {
            buffer.append("说明：").append(StringUtils.LINE_SEPARATOR).append("    ").append("该函数已经被废弃，仅用于兼容使用。").append(StringUtils.LINE_SEPARATOR);
        }

        return buffer.toString();
    }

    /**
     * 打印参数描述。
     * 
     * @param buffer
     */
    protected void printParamDescription(StringBuilder buffer) {
        if (!parameters.isEmpty()) {
            buffer.append("参数：").append(StringUtils.LINE_SEPARATOR);
            for (IParameter p : parameters) {
                // Unlike the declaration, the parameter type here comes from DataType.toString
                // rather than toExpression. The line reads: four spaces, name, ": ", type, "; ",
                // then the title.
                buffer.append("    ").append(p.name()).append(": ").append(DataType.toString(p.dataType())).append("; ")
                        .append(p.title());
                if (p.isOmitable()) {
                    buffer.append("（可省略）");
                }
                buffer.append(StringUtils.LINE_SEPARATOR);
            }
        }
    }

    @Override
    public String toString() {
        // Because this goes through toDeclaration, toString also calls getResultType(null, null)
        // and can throw SyntaxRuntimeException.
        return toDeclaration();
    }

    /**
     * 对函数声明的字符串缩进使用的默认字符
     * 
     * @see #toDescription()
     */
    protected static final String IDENT = "    ";

    /**
     * 克隆对象，参数列表复制一份。
     */
    @Override
    public Object clone() {
        try {
            Function func = (Function) super.clone();
            // super.clone copies fields shallowly, so the list is rebuilt to stop the clone and
            // the original from sharing it. The IParameter objects inside are still shared.
            func.parameters = new ArrayList<IParameter>(parameters);
            return func;
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice, since this class implements Cloneable.
            throw new InternalError();
        }
    }

    @Override
    public int getNumScale() {
        return -1000;
    }
}
