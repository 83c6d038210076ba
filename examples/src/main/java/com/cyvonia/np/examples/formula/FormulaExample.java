package com.cyvonia.np.examples.formula;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.parser.FormulaParser;

/**
 * Parses the formula given on the command line and prints its value, for example
 * {@code 1 + 2 * 3} prints 7. A formula that does not parse prints the parse error.
 */
public final class FormulaExample {

	private FormulaExample() {
	}

	public static void main(String[] args) {
		String formula = String.join(" ", args);
		try {
			IExpression expression = new FormulaParser().parseEval(formula, null);
			Object value = expression.evaluate(null);
			System.out.println(DataType.formatValue(0, value));
		} catch (SyntaxException e) {
			System.out.println(e.getMessage());
			System.exit(1);
		}
	}
}
