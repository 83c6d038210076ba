/*
 * Compiles one Java source string in memory and returns the bytecode of every class it produces,
 * keyed by binary class name. compile wraps the platform file manager in MemoryFileManager. That
 * manager catches each class output and stores its bytes in a map when the compiler closes the
 * stream, and the same map is returned. The map has the shape that MemoryClassLoader takes.
 */
package com.cyvonia.np.complier;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 在内存中编译Java源代码。编译时使用当前的类路径(java.class.path)，运行时需要JDK(JRE没有编译器)。
 */
public class JavaStringCompiler {

	private final JavaCompiler compiler;

	public JavaStringCompiler() {
		// This is null on a runtime that has no compiler. The check is left to compile, so
		// construction itself does not fail.
		this.compiler = ToolProvider.getSystemJavaCompiler();
	}

	/**
	 * 编译Java源代码
	 * @param fileName 源文件名，如MyFunc.java
	 * @param source 源代码
	 * @return 类名(含内部类)与其字节码
	 * @throws IOException 没有编译器或编译失败
	 */
	public Map<String, byte[]> compile(String fileName, String source) throws IOException {
		if (compiler == null)
			throw new IOException("找不到Java编译器，需要在JDK上运行。");
		// A name like "MyFunc" becomes "MyFunc.java", so the source URI ends in the extension of
		// Kind.SOURCE.
		if (!fileName.endsWith(".java"))
			fileName = fileName + ".java";
		DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<JavaFileObject>();
		StandardJavaFileManager stdManager = compiler.getStandardFileManager(diagnostics, null, null);
		MemoryFileManager manager = new MemoryFileManager(stdManager);
		try {
			JavaFileObject sourceFile = new SourceFile(fileName, source);
			// Null writer, options and annotation class names leave the compiler defaults, and
			// only the single in-memory source is compiled.
			Boolean ok = compiler.getTask(null, manager, diagnostics, null, null,
					Collections.singletonList(sourceFile)).call();
			// call() returns a Boolean, and treating null as failure too avoids an unboxing
			// NullPointerException.
			if (ok == null || !ok) {
				StringBuilder msg = new StringBuilder("编译Java源代码失败：").append(fileName);
				// Each diagnostic adds one line of the form "lineNumber: message", and
				// getMessage(null) uses the default locale.
				for (Diagnostic<? extends JavaFileObject> d : diagnostics.getDiagnostics())
					msg.append('\n').append(d.getLineNumber()).append(": ").append(d.getMessage(null));
				throw new IOException(msg.toString());
			}
			// The map is filled by output streams that are closed during call(), so it is complete
			// here. It is read before the finally block closes the manager.
			return manager.classBytes;
		} finally {
			manager.close();
		}
	}

	private static final class SourceFile extends SimpleJavaFileObject {

		private final String code;

		SourceFile(String fileName, String code) {
			super(URI.create("string:///" + fileName), Kind.SOURCE);
			this.code = code;
		}

		@Override
		public CharSequence getCharContent(boolean ignoreEncodingErrors) {
			return code;
		}
	}

	/** 把编译结果保存在内存中的文件管理器 */
	private static final class MemoryFileManager extends ForwardingJavaFileManager<JavaFileManager> {

		final Map<String, byte[]> classBytes = new HashMap<String, byte[]>();

		MemoryFileManager(JavaFileManager fileManager) {
			super(fileManager);
		}

		@Override
		public JavaFileObject getJavaFileForOutput(Location location, final String className, JavaFileObject.Kind kind,
				FileObject sibling) {
			// The class name is turned into path form only for the URI. The map key stays the
			// dotted name passed in, e.g. "a.b.C$D".
			return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
				@Override
				public OutputStream openOutputStream() {
					return new ByteArrayOutputStream() {
						@Override
						public void close() throws IOException {
							super.close();
							// Bytes are stored on close, not on write, so a class appears in the
							// map only once its output is finished.
							classBytes.put(className, toByteArray());
						}
					};
				}
			};
		}
	}
}
