/*
 * Defines classes from a map of class name to bytecode, such as the result of
 * JavaStringCompiler.compile.
 */
package com.cyvonia.np.complier;

import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;

/**
 * 从内存中的字节码加载类，父加载器为加载本类的加载器
 */
public class MemoryClassLoader extends URLClassLoader {

	private Map<String, byte[]> classBytes;

	public MemoryClassLoader(Map<String, byte[]> classBytes) {
		// There are no URLs, so any name missing from the map fails in super.findClass with
		// ClassNotFoundException.
		super(new URL[0], MemoryClassLoader.class.getClassLoader());
		// The map is copied, so later changes to the caller's map do not affect loading. The byte
		// arrays themselves are shared.
		this.classBytes = new HashMap<String, byte[]>(classBytes);
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		// findClass runs only after the parent loader fails to find the name, so a class on the
		// parent's path takes precedence.
		byte[] bytes = classBytes.get(name);
		if (bytes == null)
			return super.findClass(name);
		return defineClass(name, bytes, 0, bytes.length);
	}
}
