/*
 * Wraps another IFunction and forwards every IFunction call to it, so a subclass overrides only
 * the calls it wants to change. The wrapped function is set at construction, is never null, and
 * can be looked up by name through a FunctionProvider. The String form of interpret goes through
 * the adapter's own buffer form, so overriding the latter changes both. A clone gets its own copy
 * of the wrapped function only when that function implements IMultiInstance; otherwise both share
 * it.
 */
package com.cyvonia.np.syntax.function;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.SyntaxRuntimeException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.List;

/**
 * 抽象的函数适配器。<br>
 * 实现一个本类的子类，并执行自定义的适配操作即可。
 * 
 */
public abstract class FunctionAdapter implements IFunction, Cloneable {

    /** 被包装的函数对象 */
    private IFunction function;

    /**
     * 构造函数
     * 
     * @param function 被包装的函数对象
     */
    public FunctionAdapter(IFunction function) {
        if (function == null) {
            throw new IllegalArgumentException("包装参数不能为空。");
        }
        this.function = function;
    }

    /**
     * 根据名称寻找函数并构造函数适配器的辅助构造函数
     * 
     * @param provider
     * @param funcName
     * @see FunctionAdapter#FunctionAdapter(IFunction)
     */
    public FunctionAdapter(FunctionProvider provider, String funcName) throws SyntaxRuntimeException {
        // The lookup runs before delegating to the main constructor, so a null result from the
        // provider ends in IllegalArgumentException there.
        this(findFunction(provider, funcName));
    }

    private static IFunction findFunction(FunctionProvider provider, String funcName) throws SyntaxRuntimeException {
        try {
            // A null context is passed to the provider. A FunctionException is rethrown as the
            // unchecked SyntaxRuntimeException, so this constructor declares no checked exception.
            return provider.find(null, funcName);
        } catch (FunctionException e) {
            throw new SyntaxRuntimeException(e);
        }
    }

    /**
     * 获取被包装的函数对象
     * 
     * @return
     */
    public IFunction getRawFunction() {
        // Gives direct access to the wrapped function, bypassing any overrides in the adapter
        // subclass.
        return function;
    }

    /**
     * @see IFunction#support(Language)
     */
    @Override
    public boolean support(Language lang) {
        return function.support(lang);
    }

    /**
     * @see IFunction#interpret(IContext, List, Language, StringBuilder, Object)
     */
    @Override
    public void interpret(IContext context, List<IASTNode> children, Language lang, StringBuilder buffer, Object info)
            throws InterpretException {
        function.interpret(context, children, lang, buffer, info);
    }

    /**
     * @see IFunction#interpret(IContext, List, Language, Object)
     */
    @Override
    public String interpret(IContext context, List<IASTNode> children, Language lang, Object info)
            throws InterpretException {
        StringBuilder buffer = new StringBuilder();
        // Calls this adapter's buffer overload rather than the wrapped function's, so a subclass
        // override of that overload is honoured here too.
        interpret(context, children, lang, buffer, info);
        return buffer.toString();
    }

    /**
     * @see IFunction#name()
     */
    @Override
    public String name() {
        return function.name();
    }

    /**
     * @see IFunction#aliases()
     */
    @Override
    public String[] aliases() {
        return function.aliases();
    }

    /**
     * @see IFunction#title()
     */
    @Override
    public String title() {
        return function.title();
    }

    /**
     * @see IFunction#getResultType(IContext, List)
     */
    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return function.getResultType(context, parameters);
    }

    /**
     * @see IFunction#parameters()
     */
    @Override
    public List<IParameter> parameters() {
        return function.parameters();
    }

    /**
     * @see Function#isInfiniteParameter()
     */
    @Override
    public boolean isInfiniteParameter() {
        return function.isInfiniteParameter();
    }

    /**
     * @see IFunction#infiniteParameterCount()
     */
    @Override
    public int infiniteParameterCount() {
        return function.infiniteParameterCount();
    }

    /**
     * @see IFunction#category()
     */
    @Override
    public String category() {
        return function.category();
    }

    /**
     * @see IFunction#validate(IContext, List)
     */
    @Override
    public int validate(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return function.validate(context, parameters);
    }

    /**
     * @see IFunction#evalute(IContext, List)
     */
    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        return function.evalute(context, parameters);
    }

    /**
     * @see IFunction#isStatic(IContext, List)
     */
    @Override
    public boolean isStatic(IContext context, List<IASTNode> parameters) {
        return function.isStatic(context, parameters);
    }

    /**
     * @see IFunction#optimize(IContext, List, int)
     */
    @Override
    public IASTNode optimize(IContext context, List<IASTNode> parameters, int level) throws SyntaxException {
        // The wrapped function optimizes using its own evalute and getResultType, so overrides of
        // those methods in an adapter subclass do not affect constant folding.
        return function.optimize(context, parameters, level);
    }

    /**
     * @see IFunction#toDeclaration()
     */
    @Override
    public String toDeclaration() {
        // The declaration is built entirely by the wrapped function, so overriding name() or
        // parameters() in the adapter does not change it. The same holds for toDescription.
        return function.toDeclaration();
    }

    /**
     * @see IFunction#toDescription()
     */
    @Override
    public String toDescription() {
        return function.toDescription();
    }

    /**
     * @see IFunction#isDeprecated()
     */
    @Override
    public boolean isDeprecated() {
        return function.isDeprecated();
    }

    /**
     * @see IFunction#getNumScale()
     */
    @Override
    public int getNumScale() {
        return function.getNumScale();
    }

    /**
     * 克隆对象时，如果被包装的对象支持IMultiInstance，则复制一次多实例对象。
     */
    @Override
    public Object clone() {
        FunctionAdapter result;
        try {
            // The shallow copy shares the wrapped function unless the IMultiInstance branch below
            // replaces it.
            result = (FunctionAdapter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
        if (function instanceof IMultiInstance) {
            // The wrapped object's own clone supplies the copy, which must also be an IFunction or
            // this cast fails.
            result.function = (IFunction) (((IMultiInstance) function).clone());
        }
        return result;
    }
}
