/*
 * Represents a call in a formula syntax tree: a function definition plus an ordered list of
 * argument nodes, kept in the one mutable `parameters` list that serves as this node's children.
 * Result type, evaluation, static-ness, validation and formatting are handed to the function
 * together with that list. Optimization folds static calls into data nodes, or rebuilds the node
 * from optimized arguments. Interpretation emits JavaScript that rebuilds the node, or SQL through
 * the database's interpretor before falling back to the function itself. Binary save/load keeps
 * only the function class name and the argument count.
 */
package com.cyvonia.np.syntax.function;

import com.cyvonia.np.database.DBException;
import com.cyvonia.np.io.BIFFReader;
import com.cyvonia.np.io.BIFFWriter;
import com.cyvonia.np.io.IBIFFInput;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.ASTNode;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.format.IDataFormator;
import com.cyvonia.np.syntax.format.IFormatable;
import com.cyvonia.np.syntax.format.IFunctionFormator;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.syntax.rpn.IRPNNode;
import com.cyvonia.np.syntax.rpn.SyntaxObjectProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 函数节点。包含两部分, 1。函数定义。2。参数列表。
 */
public class FunctionNode extends ASTNode implements IASTNode, IRPNNode {

    private static final long serialVersionUID = 3046265316326483054L;

    /**
     * 函数定义
     */
    protected IFunction function;
    /**
     * 参数列表
     */
    protected List<IASTNode> parameters;

    /**
     * Leaves `function` null until `load` sets it, so methods that delegate to the function must
     * not run on such a node before loading.
     */
    public FunctionNode() {
        super(null);
        this.parameters = new ArrayList<>();
    }

    /**
     * 
     * 构造函数
     * 
     * @param token
     * @param function
     */
    public FunctionNode(Token token, IFunction function, List<IASTNode> params) {
        super(token);
        this.function = function;
        // The caller's list is copied, so later `setChild`/`addChild` calls on this node do not
        // alter it; a null list gives an empty parameter list.
        this.parameters = (params == null) ? new ArrayList<IASTNode>() : new ArrayList<>(params);
    }

    /**
     * 创建函数节点
     * 
     * @param token    名字符号
     * @param function 函数定义
     * @param params   参数列表
     */
    public FunctionNode(Token token, IFunction function, IASTNode... params) {
        super(token);
        this.function = function;
        this.parameters = new ArrayList<IASTNode>();
        for (IASTNode p : params) {
            this.parameters.add(p);
        }
    }

    /**
     * 创建函数节点
     * 
     * @param token
     * @param function
     */
    public FunctionNode(Token token, IFunction function) {
        super(token);
        this.function = function;
        this.parameters = new ArrayList<>();
    }

    @Override
    public ASTNodeType getNodeType() {
        return ASTNodeType.FUNCTION;
    }

    @Override
    public int getType(IContext context) throws SyntaxException {
        return function.getResultType(context, parameters);
    }

    public IFunction getDefine() {
        return function;
    }

    @Override
    public Object evaluate(IContext context) throws SyntaxException {
        return function.evalute(context, parameters);
    }

    @Override
    public int childrenSize() {
        return parameters.size();
    }

    @Override
    public IASTNode getChild(int index) {
        return parameters.get(index);
    }

    /**
     * 获取参数列表
     * 
     * @return
     */
    public List<IASTNode> getParameters() {
        // Returns the live list, not a copy; changes made through it change this node's children.
        return parameters;
    }

    @Override
    public void setChild(int index, IASTNode node) {
        // An index equal to the current size appends; otherwise the slot is replaced. For example,
        // with two parameters `setChild(2, n)` adds a third, while `setChild(3, n)` throws the
        // `ArrayList` index exception.
        if (index == parameters.size()) {
            parameters.add(node);
        } else {
            parameters.set(index, node);
        }
    }

    @Override
    public void addChild(IASTNode node) {
        parameters.add(node);
    }

    @Override
    public boolean isStatic(IContext context) {
        return function.isStatic(context, parameters);
    }

    @Override
    public IASTNode optimize(IContext context, int level) throws SyntaxException {
        // Constant folding: at level 2 or higher a static call is evaluated now and replaced by a
        // `DataNode` of its result type, which is optimized in turn.
        if ((level >= 2) && isStatic(context)) {
            Object value = evaluate(context);
            DataNode ret = new DataNode(null, this.getType(context), value);
            return ret.optimize(context, level);
        } else {
            // `newInstance` records whether any argument optimized to a different object, which
            // decides between returning a copy and returning this node.
            boolean newInstance = false;
            List<IASTNode> newParams = new ArrayList<>(parameters.size());
            for (IASTNode param : parameters) {
                IASTNode newParam = param.optimize(context, level);
                newParams.add(newParam);
                if (newParam != param) {
                    newInstance = true;
                }
            }
            // 函数优化
            if (level >= 2) {
                // The function gets the optimized arguments and may replace the whole call; null
                // means it keeps the call.
                IASTNode newNode = function.optimize(context, newParams, level);
                if (newNode != null) {
                    return newNode;
                }
            }
            if (newInstance) {
                return this.createFunctionNode(newParams);
            } else {
                // The unchanged node is returned as is, but with its token cleared.
                this.token = null;
                return this;
            }
        }
    }

    /**
     * 用于优化的FunctionNode复制
     * 
     * @param params
     * @return
     */
    protected IASTNode createFunctionNode(List<IASTNode> params) {
        // Subclasses can override this so that `optimize` produces a copy of their own type.
        return new FunctionNode(null, this.function, params);
    }

    @Override
    public boolean support(Language lang) {
        // JavaScript or SQL support requires both the function and every argument to support the
        // language.
        if (!function.support(lang)) {
            return false;
        }
        for (IASTNode param : parameters) {
            if (!param.support(lang)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void toJavaScript(IContext context, StringBuilder buffer, ScriptInfo info) throws InterpretException {
        String functionName = info.getNodeName(function.getClass());

        // A function with JavaScript runtime support is created by its simple class name;
        // otherwise a generic `FormulaFunction` is created from its name, title and category.
        if (function.support(Language.JavaScript)) {// 运行时函数支持
            buffer.append("var ").append(functionName).append(" = new ")
                    .append(function.getClass().getSimpleName()).append("();");
        } else {// Java函数定义
            buffer.append("var ").append(functionName).append(" = new ").append("FormulaFunction").append("(\"")
                    .append(function.name()).append("\",\"").append(function.title()).append("\",\"")
                    .append(function.category()).append("\");");
        }

        List<String> paramNames = new ArrayList<>();
        // Each argument writes its own code first, and `info.getCurrentName()` then gives the
        // variable holding it. This is why argument code comes before the array that collects
        // them.
        for (IASTNode paramNode : parameters) {
            paramNode.interpret(context, buffer, Language.JavaScript, info);
            paramNames.add(info.getCurrentName());
        }

        String paramsName = info.getNodeName(parameters.getClass());
        buffer.append("var ").append(paramsName).append(" = new Array();");
        for (String paramName : paramNames) {
            buffer.append(paramsName).append(".push(").append(paramName).append(");");
        }

        String nodeName = info.getNodeName(this.getClass());
        buffer.append("var ").append(nodeName).append(" = new FunctionNode(").append(functionName).append(",")
                .append(paramsName).append(");");
    }

    /**
     * 输出指定类型代码
     * 
     * @param context 上下文
     * @param buffer  代码输出
     * @param lang    代码类型
     * @param info
     * @throws InterpretException
     */
    @Override
    public void interpret(IContext context, StringBuilder buffer, Language lang, Object info)
            throws InterpretException {
        if (lang == Language.JavaScript) {
            toJavaScript(context, buffer, (ScriptInfo) info);
        } else {
            // For SQL the database's syntax interpretor gets the first chance and returns true
            // when it has written the call. A `DBException` is wrapped in an `InterpretException`.
            // Otherwise, and for other languages, the function interprets itself.
            if (lang == Language.SQL) {
                ISQLInfo sqlInfo = (ISQLInfo) info;
                try {
                    if (sqlInfo.getDatabase().getSyntaxInterpretor().toSQL(context, this, sqlInfo, buffer)) {
                        return;
                    }
                } catch (DBException e) {
                    throw new InterpretException(e);
                }
            }
            function.interpret(context, this.parameters, lang, buffer, info);
        }
    }

    @Override
    public int validate(IContext context) throws SyntaxException {
        // Arity check: extra arguments are allowed only when the function declares at least one
        // parameter and accepts unlimited arguments. Missing trailing arguments must each be
        // omitable. For example, with two declared parameters, one argument passes only if the
        // second parameter is omitable.
        if (parameters.size() > function.parameters().size()) {
            if (function.parameters().isEmpty() || (!function.isInfiniteParameter())) {
                throw new FunctionException(token, "函数(" + function.name() + ")参数个数不匹配！");
            }
        } else if (parameters.size() < function.parameters().size()) {
            for (int i = parameters.size(); i < function.parameters().size(); i++) {
                if (!function.parameters().get(i).isOmitable()) {
                    throw new FunctionException(token, "函数(" + function.name() + ")参数个数不匹配！");
                }
            }
        }
        for (int i = 0; i < parameters.size(); i++) {
            IParameter param = null;
            // Arguments beyond the declared count are checked against the last declared parameter.
            // For example, with two declared parameters and four arguments, arguments 2 and 3 use
            // parameter 1's data type.
            if (i >= function.parameters().size()) {
                param = function.parameters().get(function.parameters().size() - 1);
            } else {
                param = function.parameters().get(i);
            }
            // Each argument is validated recursively first, and its returned type is then tested
            // for compatibility with the declared type.
            int paramType = parameters.get(i).validate(context);
            if (!DataType.isCompatible(paramType, param.dataType())) {// 参数类型数据不兼容
                throw new FunctionException(token, "函数(" + function.name() + ")参数类型不匹配！");
            }
        }
        // After the generic checks pass, the function's own validation supplies the node's
        // resulting type.
        return function.validate(context, parameters);
    }

    @Override
    public IASTNode offset(int deltaCol, int deltaRow) throws SyntaxException {
        FunctionNode node = (FunctionNode) super.offset(deltaCol, deltaRow);
        // A function implementing `IMultiInstance` is replaced by the result of its `clone()` on
        // the shifted node, instead of keeping the original's function object.
        if (node.function instanceof IMultiInstance) {
            node.function = (IFunction) ((IMultiInstance) node.function).clone();
        }
        return node;
    }

    @Override
    public Object clone() {
        FunctionNode newNode = (FunctionNode) super.clone();
        // Gives the copy its own list of cloned arguments, so editing one node's children does not
        // reach the other.
        newNode.parameters = new ArrayList<>(parameters.size());
        for (IASTNode param : parameters) {
            newNode.parameters.add((IASTNode) param.clone());
        }
        if (function instanceof IMultiInstance) {
            newNode.function = (IFunction) ((IMultiInstance) function).clone();
        }
        return newNode;
    }

    @Override
    public IDataFormator getDataFormator(IContext context) throws SyntaxException {
        if (getDefine() instanceof IFormatable) {
            // When the function supplies a function-specific formator, it is given this node's
            // arguments before use; non-formatable functions fall back to the base formator.
            IDataFormator formator = ((IFormatable) getDefine()).getDataFormator(context);
            if (formator instanceof IFunctionFormator) {
                ((IFunctionFormator) formator).setParams(context, this.parameters);
            }
            return formator;
        }
        return super.getDataFormator(context);
    }

    /**
     * Record tags used by `save` and `load` to tell the function-name record from the
     * argument-count record.
     */
    private static final byte BIFF_FUNC_NAME = 0x11;
    private static final byte BIFF_PARAM_SIZE = 0x12;

    @Override
    public void toString(StringBuilder buffer) {
        // Writes a prefix form, e.g. a function named `SUM` with children `a` and `b` gives
        // `(SUM,a,b)`; a null child leaves an empty slot, as in `(SUM,,b)`.
        buffer.append('(').append(function.name());
        for (int i = 0; i < childrenSize(); i++) {
            buffer.append(',');
            if (getChild(i) != null) {
                getChild(i).toString(buffer);
            }
        }
        buffer.append(')');
    }

    @Override
    public IRPNNode toRPNNode(IContext context) throws SyntaxException {
        IFunction func = function;
        // `IMultiInstance` functions are cloned for the RPN node; the constructor also copies the
        // argument list, so the RPN node gets its own list.
        if (function instanceof IMultiInstance) {
            func = (IFunction) ((IMultiInstance) function).clone();
        }
        return new FunctionNode(null, func, this.parameters);
    }

    @Override
    public void save(BIFFWriter biff) throws SyntaxException, IOException {
        // Only the function's class name and the argument count are written; the argument nodes
        // are not written here.
        biff.write(BIFF_FUNC_NAME, function.getClass().getName());
        biff.write(BIFF_PARAM_SIZE, parameters.size());
    }

    @Override
    public void load(BIFFReader biff) throws SyntaxException, IOException {
        // Clearing first keeps a reused node from keeping old arguments; records with other tags
        // are skipped.
        parameters.clear();
        while (biff.hasNext()) {
            IBIFFInput in = biff.next();

            if (in.sign() == BIFF_FUNC_NAME) {
                String funcName = in.readString();
                // The function is recreated from its saved class name through
                // `SyntaxObjectProvider`.
                this.function = (IFunction) SyntaxObjectProvider.createObject(funcName);
            } else if (in.sign() == BIFF_PARAM_SIZE) {
                int len = in.readInt();
                for (int i = 0; i < len; i++) {
                    // Every slot receives the same `DataNode.ANY_NULL` placeholder, one per saved
                    // argument.
                    parameters.add(DataNode.ANY_NULL);
                }
            }
        }
    }

    @Override
    protected void initNumSacle() {
        // When the function's `getNumScale()` returns -1000, the base class computes the scale;
        // any other value is used directly.
        if (function.getNumScale() != -1000) {
            this.scale = function.getNumScale();
        } else {
            super.initNumSacle();
        }
    }
}
