/*
 * Creates objects by class name, which load uses to restore serialized RPN nodes. A class comes
 * from a registry filled by registerClass, registerFunctions or earlier lookups, or is otherwise
 * loaded by name. Each is instantiated through its no-argument constructor, and function instances
 * not marked IMultiInstance are cached and handed out again as one shared object.
 */
package com.cyvonia.np.syntax.rpn;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.function.IFunctionProvider;
import com.cyvonia.np.syntax.function.IMultiInstance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 逆波兰式序列化提供者。
 * <p>
 * 维护系统序列化资源，创建序列化对象。
 * 
 */
public class SyntaxObjectProvider {

	private SyntaxObjectProvider() {
		// empty constructor.
	}

	private static final Map<String, Class<?>> classFinder = new ConcurrentHashMap<String, Class<?>>();

	/**
	 * Shared instances keyed by class name; this map is checked before any new instance is made.
	 */
	private static final Map<String, Object> objectBuffer = new ConcurrentHashMap<String, Object>();

	public static void registerClass(Class<?> clazz) {
		classFinder.put(clazz.getName(), clazz);
	}

	public static void registerFunctions(IFunctionProvider provider) {
		for (IFunction func : provider) {
			registerClass(func.getClass());
		}
	}

	public static Object createObject(String className) throws SyntaxException {
		return createObject(className, Object.class);
	}

	static <T> T createObject(String className, Class<T> expectedType) throws SyntaxException {
		Object obj = objectBuffer.get(className);
		if (obj != null) {
			if (!expectedType.isInstance(obj)) {
				throw new SyntaxException("创建类型[" + className + "]失败，该类型不是" + expectedType.getName() + "类型。");
			}
			return expectedType.cast(obj);
		}
		Class<?> type = classFinder.get(className);
		if (type == null) {
			try {
				// Loads the class without running its static initialisers, using this class's
				// loader; a class found this way is kept in classFinder for later calls.
				type = Class.forName(className, false, SyntaxObjectProvider.class.getClassLoader());
			} catch (ClassNotFoundException e) {
				throw new SyntaxException(e);
			}
			if (!expectedType.isAssignableFrom(type)) {
				throw new SyntaxException("创建类型[" + className + "]失败，该类型不是" + expectedType.getName() + "类型。");
			}
			classFinder.put(type.getName(), type);
		} else if (!expectedType.isAssignableFrom(type)) {
			throw new SyntaxException("创建类型[" + className + "]失败，该类型不是" + expectedType.getName() + "类型。");
		}
		try {
			obj = type.newInstance();
		} catch (InstantiationException e) {
			throw new SyntaxException("创建类型[" + className + "]失败，无法初始化该对象实例。", e);
		} catch (IllegalAccessException e) {
			throw new SyntaxException("创建类型[" + className + "]失败，没有访问权限。", e);
		}
		
		//缓存.
		if((obj instanceof IFunction) && (!(obj instanceof IMultiInstance))){
			// Only functions that are not IMultiInstance are kept, so later requests for the same
			// name return this same object.
			objectBuffer.put(type.getName(), obj);
		}

		return expectedType.cast(obj);
	}

}
