/*
 * Compiles Java source text in memory and registers, as functions of this provider, the compiled
 * classes that can be instantiated and implement IFunction. Source arrives either as a string or
 * from a file read line by line, and both paths end in addFunction. The compiler is created on the
 * first call and kept in a field, so later calls reuse it.
 */
package com.cyvonia.np.syntax;

import com.cyvonia.np.complier.JavaStringCompiler;
import com.cyvonia.np.complier.MemoryClassLoader;
import com.cyvonia.np.syntax.function.FunctionProvider;
import com.cyvonia.np.syntax.function.IFunction;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Map;

/**
 * 可以支持脚本函数的提供器
 */
public class ScriptFunctionProvider extends FunctionProvider {
	/** 编译器 */
	private JavaStringCompiler complier;
	
	/**
	 * 增加用Java语言编写的自定义函数, 编译结果中实现了IFunction的类都会被加入
	 * @param fileName	源文件名
	 * @param javaCode	代码
	 * @throws IOException	在编译java代码的过程中产生的IO错误
	 */
	public void addFunction(String fileName, String javaCode) throws IOException {
		// The compiler is built lazily and kept, so a provider that never compiles anything never
		// creates one.
		if(complier == null) {
			complier = new JavaStringCompiler();
		}
		Map<String,byte[]> classBytes = complier.compile(fileName, javaCode);
		MemoryClassLoader classloader = new MemoryClassLoader(classBytes);
		// Every class in the compile result is tried, nested and helper classes included; only
		// those whose instance is an IFunction are added.
		for(String className:classBytes.keySet()) {
			Object newInstance = null;
			try {
				Class<?> clazz = classloader.loadClass(className);
				// Any exception while loading or instantiating leaves newInstance null, so that
				// class falls through the instanceof check and is not added.
				newInstance = clazz.newInstance();
			} catch(Exception e) {				
			}
			if(newInstance instanceof IFunction){
				this.add((IFunction)newInstance);
			}
		}
		// The loader is closed only after all instances exist; the functions already added keep
		// their loaded classes.
		classloader.close();
	}
	
	/**
	 * 从文件中获得java源代码, 并增加用Java语言编写的自定义函数
	 * @param fileName	源文件名
	 * @param filePath	代码文件路径
	 * @throws IOException	在读取或编译java代码的过程中产生的IO错误
	 */
	public void addFunctionByFile(String fileName, String filePath) throws IOException {
		String javaCode = getCodeFromFile(filePath);
		addFunction(fileName, javaCode);
	}
	
	/**
	 * 读取源代码
	 * @param pathname	文件路径
	 * @return	得到的java代码
	 * @throws IOException
	 */
	private String getCodeFromFile(String pathname) throws IOException {
		FileReader reader = new FileReader(new File(pathname));
		try {
			BufferedReader bufReader = new BufferedReader(reader);
			try {
				StringBuffer buf = new StringBuffer();
				String line;
				while ((line=bufReader.readLine()) != null) {
					// Every line, the last one included, gets a CRLF ending, so the text always
					// ends with a line break whatever the file held.
					buf.append(line).append("\r\n");
				}
				return buf.toString();
			} finally {
				bufReader.close();
			}
		} finally {
			reader.close();
		}
	}
}
