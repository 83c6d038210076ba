/*
 * Expression function that takes one property name, looks it up through EnvProviderManager and
 * caches non-null results in a per-instance map. It reports itself as static whatever its
 * arguments. Clone gives each copy its own cache, starting with the entries found so far.
 */
package com.cyvonia.np.syntax.env;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.IMultiInstance;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取系统环境变量的值。
 */
public final class GetEnv extends Function implements IMultiInstance, Cloneable {

	private static final long serialVersionUID = 1L;

	/**
	 * 缓存查找的环境变量
	 */
	private Map<String, Object> values;
	

	/**
	 * 构造函数
	 */
	public GetEnv() {
		parameters().add(new Parameter("propName", 6, "属性标识"));
		values = new HashMap<String, Object>();
	}

	/**
	 * @see com.cyvonia.np.syntax.function.Function#name()
	 */
	public String name() {
		return "GetEnv";
	}

	/**
	 * @see com.cyvonia.np.syntax.function.Function#title()
	 */
	public String title() {
		return "获取系统变量值";
	}
	
	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 0;
	}

	/**
	 * @see com.cyvonia.np.syntax.function.Function#category()
	 */
	public String category() {
		return "系统函数";
	}

	/** 
	 * 返回该函数总静态的
	 * @see com.cyvonia.np.syntax.function.Function#isStatic(com.cyvonia.np.syntax.parser.IContext, java.util.List)
	 */
	public boolean isStatic(IContext context, List<IASTNode> parameters) {
		return true;
	}


	/**
	 * @see com.cyvonia.np.syntax.function.Function#evalute(com.cyvonia.np.syntax.parser.IContext, java.util.List)
	 */
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		// The first argument must evaluate to a String or null; any other type fails the cast with
		// ClassCastException. A null name returns null without any lookup.
		String key = (String)parameters.get(0).evaluate(context);
		if (key == null)
			return null;
		
		// Only non-null values are stored, so a hit is recognised by a non-null result. A property
		// that resolves to null is looked up again on every call.
		Object value = values.get(key);
		if (value != null)
			return value;
		
		try {
			value = EnvProviderManager.getEnvValue(context, key);
		} catch (EnvException e) {
			// Wraps the provider failure so callers only handle SyntaxException; the key appears
			// in the message.
			throw new SyntaxException("获取系统变量{" + key + "}失败。", e);
		}
		
		if (value == null)
			return null;
		values.put(key, value);
		return value;
	}
	
    /**
     * 在函数的复制中，需要对属于该类自行实现的属性进行复制
     * @see java.lang.Object#clone()
     */

    @Override
    public Object clone() {
        GetEnv func = (GetEnv)super.clone();
        // A new map keeps the clone's cache separate from this instance's. The cached values
        // themselves are shared, not copied.
        func.values = new HashMap<String, Object>(values);
        return func;
    }

}
