/*
 * Checks that every built-in function set can be iterated, printed and searched by each function's
 * name and aliases in either case. Functions marked IMultiInstance are handed out as a new object
 * on each lookup, and all others as the same registered instance. The other tests compile a
 * Java-source function through ScriptFunctionProvider, capture SyntaxTest's console output, and
 * run querysql through a custom IConnectionProvider against in-memory H2.
 */
package com.cyvonia.np.syntax.function;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cyvonia.np.sql.IConnectionProvider;
import com.cyvonia.np.syntax.ScriptFunctionProvider;
import com.cyvonia.np.syntax.SyntaxTest;
import com.cyvonia.np.syntax.data.DataNode;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The function sets load, find their functions, take script functions, and SyntaxTest runs. */
class FunctionProviderTest {

	@Test
	void everySetLoadsAndFindsEachFunctionByNameAndAlias() throws Exception {
		FunctionProvider[] providers = { FunctionProvider.GLOBAL_PROVIDER, FunctionProvider.MATRIX_PROVIDER,
				FunctionProvider.STAT_PROVIDER, FunctionProvider.LOOKUP_PROVIDER, FunctionProvider.INFO_PROVIDER,
				FunctionProvider.EXCEL_PROVIDER, FunctionProvider.REFERENCE_PROVIDER,
				FunctionProvider.EXTERNAL_PROVIDER, FunctionProvider.SCRIPT_PROVIDER };
		// The total of 112 covers all nine sets together, so adding or removing a function in any
		// of them changes it.
		int count = 0;
		for (FunctionProvider provider : providers) {
			for (IFunction function : provider) {
				count++;
				// every declaration prints, which asks getResultType(null, null)
				assertNotNull(function.toString());
				List<String> names = new ArrayList<>(Arrays.asList(function.name()));
				if (function.aliases() != null)
					names.addAll(Arrays.asList(function.aliases()));
				for (String name : names) {
					IFunction lower = provider.find(null, name.toLowerCase());
					IFunction upper = provider.find(null, name.toUpperCase());
					// Each lookup of an IMultiInstance function builds a new object of the same
					// class, so the lower-case and upper-case finds are different objects.
					if (function instanceof IMultiInstance) {
						assertNotSame(lower, upper);
						assertSame(function.getClass(), lower.getClass());
					} else {
						assertSame(function, lower);
						assertSame(function, upper);
					}
				}
			}
		}
		assertEquals(112, count);
		// An unknown name gives null rather than throwing.
		assertNull(FunctionProvider.GLOBAL_PROVIDER.find(null, "NoSuch"));
		// AvgIF keeps totals in fields, so each lookup hands out its own instance
		assertNotSame(FunctionProvider.STAT_PROVIDER.find(null, "AvgIF"), FunctionProvider.STAT_PROVIDER.find(null, "AvgIF"));
	}

	@Test
	void scriptProviderCompilesAndFindsAFunction() throws Exception {
		ScriptFunctionProvider provider = new ScriptFunctionProvider();
		// The source is compiled at run time; the class declares one parameter and doubles it in
		// evalute, the method name the base Function class is expected to call.
		provider.addFunction("Twice.java", "import com.cyvonia.np.syntax.ast.IASTNode;\n"
				+ "import com.cyvonia.np.syntax.parser.IContext;\n"
				+ "public class Twice extends com.cyvonia.np.syntax.function.Function {\n"
				+ "  public Twice() { parameters().add(new com.cyvonia.np.syntax.function.Parameter(\"v\", 3, \"v\")); }\n"
				+ "  public String name() { return \"Twice\"; }\n"
				+ "  public String title() { return \"\"; }\n"
				+ "  public String category() { return \"\"; }\n"
				+ "  public int getResultType(IContext c, java.util.List<IASTNode> p) { return 3; }\n"
				+ "  public Object evalute(IContext c, java.util.List<IASTNode> p) throws com.cyvonia.np.syntax.SyntaxException {\n"
				+ "    return ((Number) p.get(0).evaluate(c)).doubleValue() * 2; }\n"
				+ "}\n");
		// The lookup uses the lower-case name, so script functions also match regardless of case;
		// 21 is doubled to 42.0.
		IFunction twice = provider.find(null, "twice");
		assertEquals(42.0, new FunctionNode(null, twice, DataNode.valueOf(21)).evaluate(null));
	}

	@Test
	void syntaxTestPrintsItsThreeLines() {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Output is restored in finally, so a failing main does not leave System.out redirected
		// for later tests.
		try {
			System.setOut(new PrintStream(buffer, true));
			SyntaxTest.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The output is split on \R, so any kind of line ending gives the same three lines.
		assertEquals(Arrays.asList("R$(\"12110000689200060B\",17)=B", "IDCL(\"12110000689200060\")=B",
				"Substr(\"要截取的字符串\",1,2)=要截"), Arrays.asList(buffer.toString().split("\\R")));
	}

	@Test
	void querySqlReadsTheFirstValueThroughItsConnectionProvider() throws Exception {
		FunctionProvider provider = FunctionProvider.createSQLProvider(new IConnectionProvider() {
			// openDefault throws, so the test only passes if querysql opens the connection it is
			// named with.
			public Connection openDefault() {
				throw new IllegalStateException();
			}

			public Connection open(String connName) throws java.sql.SQLException {
				// Each connection name maps to its own in-memory H2 database.
				return DriverManager.getConnection("jdbc:h2:mem:" + connName);
			}
		});
		// The second argument, "q", names the connection, and the first value of the result is
		// read as a number.
		FunctionNode query = new FunctionNode(null, provider.find(null, "querysql"), DataNode.valueOf("SELECT 6 * 7"),
				DataNode.valueOf("q"));
		assertEquals(42.0, ((Number) query.evaluate(null)).doubleValue());
	}
}
