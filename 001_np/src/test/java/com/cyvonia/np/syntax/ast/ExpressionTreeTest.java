/*
 * Checks the expression tree end to end: nodes built by hand are evaluated, printed as formula
 * text, turned into an RPN program, saved and loaded in the program's own stream format and
 * through Java serialization, cloned, folded and offset. Further tests cover error messages that
 * carry token positions, mixing doubles with BigDecimal, typed nulls, the In operator with a null
 * list in several languages, and JavaScript output of constants. tree() returns a fresh 2 * 3 ^ 2
 * tree on each call, and untyped() hides a node's type so operators must choose the arithmetic
 * from the runtime value.
 */
package com.cyvonia.np.syntax.ast;

import com.cyvonia.np.database.DatabaseManager;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.data.PercentNode;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.SQLInfoDescr;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.operator.In;
import com.cyvonia.np.syntax.operator.LessThanOrEqual;
import com.cyvonia.np.syntax.operator.Minus;
import com.cyvonia.np.syntax.operator.MoreThan;
import com.cyvonia.np.syntax.operator.Multiply;
import com.cyvonia.np.syntax.operator.Negative;
import com.cyvonia.np.syntax.operator.Plus;
import com.cyvonia.np.syntax.operator.Power;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.syntax.rpn.RPNExpression;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.jupiter.api.Assertions.*;

class ExpressionTreeTest {

	/** 2 * 3 ^ 2, built as the parser would: operators first, children set afterwards */
	private static IASTNode tree() {
		Power power = new Power(new Token(1, 5, "^"));
		power.setChild(0, new DataNode(null, 3));
		power.setChild(1, new DataNode(null, 2));
		Multiply multiply = new Multiply(new Token(1, 3, "*"), false);
		multiply.setChild(0, new DataNode(null, 2));
		// Power is the right operand of Multiply, so the tree computes 2 * (3 ^ 2) = 2 * 9 = 18.
		multiply.setChild(1, power);
		return multiply;
	}

	/** wraps a node as an untyped one, like a field whose type is known only at run time */
	private static IASTNode untyped(IASTNode node) {
		// Evaluation still reaches the wrapped node, since 2 * 3 gives 6.0 later on. The visitor
		// hook does nothing, so visitors do not descend into the wrapped node.
		return new ASTNodeAdapter(node) {
			public int getType(IContext context) {
				return 0;
			}

			public void accept(IASTNodeVisitor visitor) {
			}

			public int getNumScale() {
				return -1000;
			}
		};
	}

	@Test
	void treeEvaluatesPrintsAndSurvivesRpnAndSerialization() throws Exception {
		Expression expr = new Expression(null, tree());
		// The result is the Double 18.0, and printing needs no brackets because ^ binds tighter
		// than *.
		assertEquals(18.0, expr.evaluate(null));
		assertEquals("2 * 3 ^ 2", expr.interpret(null, Language.FORMULA, null));
		assertEquals(3, expr.validate(null));

		// With Power under Multiply, 2 ^ 3 * 2 prints without brackets. Wrapping that product in
		// an outer Power forces brackets around it.
		Multiply bracketed = new Multiply(null, new Power(null, new DataNode(null, 2), new DataNode(null, 3)), new DataNode(null, 2), false);
		Power outer = new Power(null, bracketed, new DataNode(null, 2));
		assertEquals("(2 ^ 3 * 2) ^ 2", outer.interpret(null, Language.FORMULA, null));

		RPNExpression rpn = new RPNExpression();
		// The RPN program is built from the Expression's root operator, child 0, rather than from
		// the wrapper.
		rpn.init(null, expr.getChild(0));
		assertEquals(18.0, rpn.evaluate(null));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Saving and loading in the program's own format must keep both the result and the printed
		// program.
		rpn.save(bytes);
		RPNExpression loaded = new RPNExpression();
		loaded.load(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(18.0, loaded.evaluate(null));
		assertEquals(rpn.toString(), loaded.toString());

		ByteArrayOutputStream javaBytes = new ByteArrayOutputStream();
		// Both objects go into one stream and are read back in the same order.
		try (ObjectOutputStream out = new ObjectOutputStream(javaBytes)) {
			out.writeObject(rpn);
			out.writeObject(expr);
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(javaBytes.toByteArray()))) {
			assertEquals(18.0, ((RPNExpression) in.readObject()).evaluate(null));
			assertEquals(18.0, ((IExpression) in.readObject()).evaluate(null));
		}
	}

	@Test
	void constantsOfEveryKindSurviveRpnSaveAndLoad() throws Exception {
		ArrayData arr = new ArrayData(6, Arrays.asList("a", null, "b"));
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(2020, Calendar.MARCH, 5);
		// Each kind of constant (BigDecimal, text with a quote, Boolean, an array holding null, a
		// date) must come back equal after a save and load.
		for (Object value : new Object[] { new BigDecimal("1.25"), "x\"y", Boolean.TRUE, arr, date }) {
			RPNExpression rpn = new RPNExpression();
			// The explicit type code 0 leaves the stored format to be chosen from the value
			// itself.
			rpn.init(null, new DataNode(null, 0, value));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			rpn.save(bytes);
			RPNExpression loaded = new RPNExpression();
			loaded.load(new ByteArrayInputStream(bytes.toByteArray()));
			assertEquals(value, loaded.evaluate(null));
		}
	}

	@Test
	void expressionKeepsItsShapeWhenCopiedAndOptimized() throws Exception {
		Expression expr = new Expression(null, tree());
		// The clone is deep: its root operator is a new node, not the one shared with expr.
		Expression copy = (Expression) expr.clone();
		assertNotSame(expr.getChild(0), copy.getChild(0));
		// Optimizing folds the constant tree into a single DataNode under the Expression, which
		// still evaluates to 18.0.
		IASTNode folded = expr.optimize(null, 2);
		assertTrue(folded instanceof IExpression);
		assertTrue(folded.getChild(0) instanceof DataNode);
		assertEquals(18.0, folded.evaluate(null));
		// walking the expression from its root: Multiply, 2, Power, 3, 2
		int n = 0;
		for (ASTIterator i = new ASTIterator(copy); i.hasNext(); i.next())
			n++;
		assertEquals(5, n);
		// a child that only wraps another node is copied and shifted with the rest
		Multiply wrapped = new Multiply(null, untyped(new DataNode(null, 2)), new DataNode(null, 3), false);
		assertEquals(6.0, ((IASTNode) wrapped.clone()).evaluate(null));
		assertEquals(6.0, wrapped.offset(1, 1).evaluate(null));
	}

	@Test
	void mismatchedOperandsThrowSyntaxExceptionWithPosition() {
		// "a" as the left operand of * is a type error. evaluate reports it with the token's line
		// and column, and validate rejects it too, without evaluating.
		Multiply multiply = new Multiply(new Token(1, 5, "*"), false);
		multiply.setChild(0, new DataNode(null, "a"));
		multiply.setChild(1, new DataNode(null, 2));
		SyntaxException e = assertThrows(SyntaxException.class, () -> multiply.evaluate(null));
		assertEquals("左操作数类型错误！(line 1, col 5)", e.getMessage());
		assertThrows(SyntaxException.class, () -> multiply.validate(null));
	}

	@Test
	void doublesMixWithDecimalsAtTheirDecimalValue() throws SyntaxException {
		// The results equal BigDecimals of exact scale, so 0.1 is taken as its shortest decimal
		// text. Its binary value would give a long expansion, not 0.3, -0.1 or 0.02.
		DataNode tenth = new DataNode(null, 0.1);
		DataNode decimal = new DataNode(null, 10, new BigDecimal("0.2"));
		assertEquals(new BigDecimal("0.3"), new Plus(null, tenth, decimal).evaluate(null));
		assertEquals(new BigDecimal("-0.1"), new Minus(null, tenth, decimal).evaluate(null));
		assertEquals(new BigDecimal("0.02"), new Multiply(null, tenth, decimal, false).evaluate(null));
		// With the type hidden, Negative keeps the BigDecimal value and does not convert it to
		// double.
		assertEquals(new BigDecimal("-0.2"), new Negative(null, untyped(decimal)).evaluate(null));
	}

	@Test
	void typedNullsCompareBelowAnyValue() throws SyntaxException {
		// A typed null is lower than any value, so null > "a" is false and null <= TRUE is true.
		assertEquals(Boolean.FALSE, new MoreThan(null, DataNode.STRING_NULL, new DataNode(null, "a")).evaluate(null));
		assertEquals(Boolean.TRUE, new LessThanOrEqual(null, DataNode.BOOL_NULL, DataNode.TRUE).evaluate(null));
	}

	@Test
	void nullListRestrictsNothingInAnyLanguage() throws Exception {
		// A null list puts no restriction on the value: In evaluates to true and prints as the
		// always-true condition 1=1 in both SQL and JQMDX.
		In in = new In(null, new DataNode(null, 1), DataNode.ARRAY_NULL);
		assertEquals(Boolean.TRUE, in.evaluate(null));
		assertEquals("1=1", in.interpret(null, Language.SQL, new SQLInfoDescr(DatabaseManager.getInstance().findDatabase("H2"), true)));
		assertEquals("1=1", in.interpret(null, Language.JQMDX, null));
	}

	@Test
	void constantsTranslateToJavaScriptLiterals() throws Exception {
		// The variable name set here prefixes each generated JavaScript variable. The second
		// constant translated with the same info gets suffix 1.
		ScriptInfo info = new ScriptInfo();
		info.setVarName("c");
		assertEquals("var c_DataNode0 = new StaticDataNode(\"a\\\"b\\\\c\\n\",6,false);",
				new DataNode(null, "a\"b\\c\n").interpret(null, Language.JavaScript, info));
		Calendar date = Calendar.getInstance();
		date.clear();
		date.set(2020, Calendar.MARCH, 5);
		assertEquals("var c_DataNode1 = new StaticDataNode('2020-03-05',2,false);",
				new DataNode(null, date).interpret(null, Language.JavaScript, info));
	}

	@Test
	void wholePercentsPrintRounded() {
		// In doubles, 0.29 * 100 and 0.57 * 100 fall just below 29 and 57, so these expected
		// strings require rounding rather than truncation.
		assertEquals("29%", new PercentNode(null, 0.29, 0).toString());
		assertEquals("57%", new PercentNode(null, 0.57, 0).toString());
	}
}
