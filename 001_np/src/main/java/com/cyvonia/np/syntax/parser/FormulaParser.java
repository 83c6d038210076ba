/*
 * Turns formula text into a validated syntax tree and wraps it as an expression. Each parseEval
 * builds a new Reader, which first lexes the whole text into Lexemes ending with one END and then
 * parses them by precedence climbing, so the cursor and the lexeme list never carry over between
 * calls. Every Reader shares the parser's provider lists and mode flags. Function names go to the
 * function providers, A1-style and [row, column] addresses go to the cell providers, and other
 * names, dotted paths and restrictions go to the dynamic node providers, with the first non-null
 * answer winning. wrap turns errors from any stage into ParseException.
 */
package com.cyvonia.np.syntax.parser;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.Expression;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.IExpression;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.cell.CompatiblePosition;
import com.cyvonia.np.syntax.cell.ICellProvider;
import com.cyvonia.np.syntax.cell.IWorksheet;
import com.cyvonia.np.syntax.cell.Position;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.data.DimensionNode;
import com.cyvonia.np.syntax.data.PercentNode;
import com.cyvonia.np.syntax.dynamic.IDynamicNodeProvider;
import com.cyvonia.np.syntax.external.DateParser;
import com.cyvonia.np.syntax.function.FunctionNode;
import com.cyvonia.np.syntax.function.FunctionProvider;
import com.cyvonia.np.syntax.function.IFunction;
import com.cyvonia.np.syntax.function.IFunctionNodeProvider;
import com.cyvonia.np.syntax.function.IFunctionProvider;
import com.cyvonia.np.syntax.operator.And;
import com.cyvonia.np.syntax.operator.BinaryOperator;
import com.cyvonia.np.syntax.operator.Divide;
import com.cyvonia.np.syntax.operator.Equal;
import com.cyvonia.np.syntax.operator.IfThenElse;
import com.cyvonia.np.syntax.operator.In;
import com.cyvonia.np.syntax.operator.LessThan;
import com.cyvonia.np.syntax.operator.LessThanOrEqual;
import com.cyvonia.np.syntax.operator.Like;
import com.cyvonia.np.syntax.operator.Link;
import com.cyvonia.np.syntax.operator.LinkPlus;
import com.cyvonia.np.syntax.operator.Minus;
import com.cyvonia.np.syntax.operator.MoreThan;
import com.cyvonia.np.syntax.operator.MoreThanOrEqual;
import com.cyvonia.np.syntax.operator.Multiply;
import com.cyvonia.np.syntax.operator.Negative;
import com.cyvonia.np.syntax.operator.Not;
import com.cyvonia.np.syntax.operator.NotEqual;
import com.cyvonia.np.syntax.operator.Or;
import com.cyvonia.np.syntax.operator.Plus;
import com.cyvonia.np.syntax.operator.Positive;
import com.cyvonia.np.syntax.operator.Power;
import com.cyvonia.np.syntax.operator.UnaryOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 公式解析器：将公式文本解析为语法树，经过校验（非快速模式下再经过优化）后包装为表达式返回。
 * <p>
 * 运算符的优先级取自各运算符节点的level()，数值越小结合越紧；二元运算符均为左结合。
 * 函数先在注册的函数提供者中按注册顺序查找，再查找全局、扩展与脚本函数；单元格引用交给注册的
 * 单元格提供者；其他标识符、路径与限定交给注册的动态节点提供者。
 */
public class FormulaParser {

	/** 未注册时也会查找的函数提供者 */
	private static final List<IFunctionProvider> DEFAULT_FUNCTION_PROVIDERS = Arrays.<IFunctionProvider>asList(
			FunctionProvider.GLOBAL_PROVIDER, FunctionProvider.EXTERNAL_PROVIDER, FunctionProvider.SCRIPT_PROVIDER);

	/**
	 * CELL matches a whole A1-style address with optional $ anchors, such as $AB$12; COLUMN and
	 * ROW match the bare ends of column ranges such as A:C and row ranges such as 3:5.
	 */
	private static final Pattern CELL = Pattern.compile("\\$?[A-Za-z]{1,3}\\$?[0-9]+");
	private static final Pattern COLUMN = Pattern.compile("\\$?[A-Za-z]{1,3}");
	/**
	 * number() also uses ROW to recognise a plain run of digits as an integer.
	 */
	private static final Pattern ROW = Pattern.compile("\\$?[0-9]+");

	/**
	 * These are the lexeme kinds; END is always the last entry in the list, and peek and next stop
	 * on it.
	 */
	private static final int NUMBER = 1, PERCENT = 2, STRING = 3, QUOTED = 4, IDENTIFIER = 5, SYMBOL = 6, END = 7;

	/**
	 * Lookups follow registration order and stop at the first provider that answers.
	 */
	private final List<IFunctionProvider> functionProviders = new ArrayList<IFunctionProvider>();
	private final List<ICellProvider> cellProviders = new ArrayList<ICellProvider>();
	private final List<IDynamicNodeProvider> dynamicProviders = new ArrayList<IDynamicNodeProvider>();

	private boolean fastMode;
	private boolean excelMode;

	public FormulaParser() {
	}

	/**
	 * A provider that is already registered, as judged by equals, is ignored, so each one is asked
	 * only once per lookup.
	 */
	public void registerFunctionProvider(IFunctionProvider provider) {
		if (!functionProviders.contains(provider))
			functionProviders.add(provider);
	}

	public void registerCellProvider(ICellProvider provider) {
		if (!cellProviders.contains(provider))
			cellProviders.add(provider);
	}

	public void unregisterCellProvider(ICellProvider provider) {
		cellProviders.remove(provider);
	}

	public void registerDynamicNodeProvider(IDynamicNodeProvider provider) {
		if (!dynamicProviders.contains(provider))
			dynamicProviders.add(provider);
	}

	public void unregisterDynamicNodeProvider(IDynamicNodeProvider provider) {
		dynamicProviders.remove(provider);
	}

	/**
	 * 快速模式：跳过优化（常量折叠），校验照常进行。
	 */
	public void setFastMode(boolean fastMode) {
		this.fastMode = fastMode;
	}

	/**
	 * Excel模式：读Excel公式文本。&为字符连接(Link)，字符串中""表示一个双引号，乘除按Excel规则把空值当作0，
	 * 可以有一个前导的=。
	 */
	public void setExcelMode(boolean excelMode) {
		this.excelMode = excelMode;
	}

	/**
	 * 解析公式文本。
	 * 
	 * @param formula 公式文本
	 * @param context 解析上下文，可以为null
	 * @return 包装语法树的表达式
	 * @throws ParseException 公式有语法错误、引用无法解析或校验失败
	 */
	public IExpression parseEval(String formula, IContext context) throws ParseException {
		// Null or blank text fails before lexing, with its own message.
		if (formula == null || formula.trim().length() == 0)
			throw new ParseException("公式为空！");
		// A new Reader for each call keeps the lexeme list and position private to this parse.
		IASTNode root = new Reader(formula, context).parse();
		// Validation also runs in fast mode: it reports type errors and expands LinkPlus ranges.
		try {
			root.validate(context);
			if (!fastMode)
				root = root.optimize(context, 2);
		} catch (SyntaxException e) {
			// Failures from validation or optimisation are wrapped, with the root's token as the
			// fallback position.
			throw wrap(e, root.getToken());
		}
		return new Expression(new Token(1, 1, formula), root);
	}

	private static ParseException wrap(SyntaxException e, Token token) {
		// A ParseException is returned unchanged and keeps its own position.
		if (e instanceof ParseException)
			return (ParseException) e;
		// An exception without a message falls back to toString, so the new ParseException always
		// has a message.
		String message = e.getMessage() == null ? e.toString() : e.getMessage();
		// The fallback token is attached only when the original exception has no token of its own.
		ParseException ex = e.getToken() != null || token == null ? new ParseException(message, e)
				: new ParseException(token, message);
		// initCause runs only when the chosen constructor left the cause unset, because setting a
		// cause a second time throws IllegalStateException.
		if (ex.getCause() == null)
			ex.initCause(e);
		return ex;
	}

	/** 词法单元 */
	private static final class Lexeme {
		final int kind;
		/**
		 * text is the raw slice of the source, quotes included.
		 */
		final String text;
		/**
		 * value holds the unquoted content of STRING and QUOTED lexemes and is null for all other
		 * kinds.
		 */
		final String value;
		final int line;
		final int column;
		/**
		 * start and end are source offsets, which let one token span several lexemes and keep the
		 * original spacing.
		 */
		final int start;
		final int end;
		/**
		 * spaced is true when whitespace came directly before this lexeme; identifier() uses it to
		 * tell NOT(x) from NOT (x).
		 */
		final boolean spaced;

		Lexeme(int kind, String text, String value, int line, int column, int start, int end, boolean spaced) {
			this.kind = kind;
			this.text = text;
			this.value = value;
			this.line = line;
			this.column = column;
			this.start = start;
			this.end = end;
			this.spaced = spaced;
		}
	}

	/** 一次解析的状态 */
	private final class Reader {
		private final String source;
		private final IContext context;
		private final List<Lexeme> lexemes = new ArrayList<Lexeme>();
		/**
		 * pos indexes the next unread lexeme.
		 */
		private int pos;

		Reader(String source, IContext context) {
			this.source = source;
			this.context = context;
		}

		IASTNode parse() throws ParseException {
			lex();
			// A leading = is skipped only in Excel mode; in native mode it stays and fails as a
			// missing operand.
			if (excelMode && isSymbol(peek(), "="))
				pos++;
			IASTNode root = expression(Integer.MAX_VALUE);
			Lexeme rest = peek();
			// Any input left over is an error, and a stray right parenthesis gets its own message:
			// "1+2)" stops at the ")".
			if (rest.kind != END)
				throw error(rest, isSymbol(rest, ")") ? "多余的右括号！" : "无法识别的内容：" + rest.text);
			return root;
		}

		// ---------------------------------------------------------------- 词法分析

		private void lex() throws ParseException {
			int n = source.length();
			int i = 0, line = 1, lineStart = 0;
			boolean spaced = false;
			while (true) {
				while (i < n && Character.isWhitespace(source.charAt(i))) {
					if (source.charAt(i) == '\n') {
						line++;
						lineStart = i + 1;
					}
					i++;
					spaced = true;
				}
				int column = i - lineStart + 1;
				if (i >= n) {
					// The END lexeme sits at offset n and records whether whitespace trailed the
					// formula.
					lexemes.add(new Lexeme(END, "", null, line, column, n, n, spaced));
					return;
				}
				int start = i;
				char c = source.charAt(i);
				int kind;
				String value = null;
				// A number starts with a digit, or with a dot followed by a digit as in .5.
				if (isDigit(c) || (c == '.' && i + 1 < n && isDigit(source.charAt(i + 1)))) {
					i = digits(i);
					if (i < n && source.charAt(i) == '.')
						i = digits(i + 1);
					// An exponent is taken only when a digit follows e, E, e+ or e-, so "2e" lexes
					// as the number 2 followed by the identifier e.
					if (i < n && (source.charAt(i) == 'e' || source.charAt(i) == 'E')) {
						int j = i + 1;
						if (j < n && (source.charAt(j) == '+' || source.charAt(j) == '-'))
							j++;
						if (j < n && isDigit(source.charAt(j)))
							i = digits(j);
					}
					kind = NUMBER;
					// A trailing % makes the number a PERCENT lexeme, as in 15%.
					if (i < n && source.charAt(i) == '%') {
						i++;
						kind = PERCENT;
					}
				} else if (c == '"' || c == '\'') {
					// "..." is a string, '...' a date or a quoted sheet name. A doubled quote stands
					// for one quote; native strings also take the escapes \\ \" \' \t \r \n.
					StringBuilder buffer = new StringBuilder();
					i++;
					while (true) {
						// An unterminated quote reports the rest of the source, starting at the
						// opening quote.
						if (i >= n)
							throw new ParseException(new Token(line, column, source.substring(start)), "缺少结束的引号！");
						char ch = source.charAt(i++);
						if (ch == c) {
							// A doubled closing quote stands for one quote inside single quotes in
							// every mode, and inside double quotes only in Excel mode: 'it''s'
							// gives it's.
							if ((c == '\'' || excelMode) && i < n && source.charAt(i) == c) {
								buffer.append(c);
								i++;
								continue;
							}
							break;
						}
						// Backslash escapes apply only to double-quoted strings in native mode; t,
						// r and n become control characters, and any other character, such as \ or
						// ", is kept as it is.
						if (ch == '\\' && c == '"' && !excelMode && i < n) {
							ch = source.charAt(i++);
							ch = ch == 't' ? '\t' : ch == 'r' ? '\r' : ch == 'n' ? '\n' : ch;
						}
						buffer.append(ch);
					}
					kind = c == '"' ? STRING : QUOTED;
					value = buffer.toString();
				} else if (Character.isLetter(c) || c == '_' || c == '$') {
					while (i < n && (Character.isLetterOrDigit(source.charAt(i)) || source.charAt(i) == '_'
							|| source.charAt(i) == '$'))
						i++;
					kind = IDENTIFIER;
				} else {
					kind = SYMBOL;
					// Two-character operators are tried first so that <= is not split into < and
					// =; any character outside the symbol list is rejected at its column.
					String two = i + 1 < n ? source.substring(i, i + 2) : "";
					if (two.equals("<=") || two.equals(">=") || two.equals("<>"))
						i += 2;
					else if ("+-*/^&=<>(){}[],;:!.".indexOf(c) >= 0)
						i++;
					else
						throw new ParseException(new Token(line, column, String.valueOf(c)), "无法识别的字符：" + c);
				}
				lexemes.add(new Lexeme(kind, source.substring(start, i), value, line, column, start, i, spaced));
				// spaced is reset here so that it describes only the gap before the next lexeme.
				spaced = false;
			}
		}

		private int digits(int i) {
			while (i < source.length() && isDigit(source.charAt(i)))
				i++;
			return i;
		}

		/**
		 * Only ASCII digits count, unlike Character.isDigit.
		 */
		private boolean isDigit(char c) {
			return c >= '0' && c <= '9';
		}

		// ---------------------------------------------------------------- 读取词法单元

		private Lexeme peek() {
			return peek(0);
		}

		private Lexeme peek(int ahead) {
			// A read past the end returns the END lexeme instead of throwing, which keeps
			// lookahead over several lexemes simple.
			return lexemes.get(Math.min(pos + ahead, lexemes.size() - 1));
		}

		private Lexeme next() {
			Lexeme lexeme = peek();
			// The cursor never moves past END, so repeated reads at the end keep returning it.
			if (lexeme.kind != END)
				pos++;
			return lexeme;
		}

		private Lexeme expect(String symbol) throws ParseException {
			Lexeme lexeme = next();
			if (!isSymbol(lexeme, symbol))
				throw error(lexeme, "此处缺少“" + symbol + "”！");
			return lexeme;
		}

		private boolean isSymbol(Lexeme lexeme, String symbol) {
			return lexeme.kind == SYMBOL && lexeme.text.equals(symbol);
		}

		private boolean isWord(Lexeme lexeme, String word) {
			return lexeme.kind == IDENTIFIER && lexeme.text.equalsIgnoreCase(word);
		}

		private Token token(Lexeme lexeme) {
			return new Token(lexeme.line, lexeme.column, lexeme.text);
		}

		/** 从first到last（含）的原文 */
		private Token token(Lexeme first, Lexeme last) {
			// The token spans from first's start to last's end, so "A1 : B3" keeps its inner
			// spaces.
			return new Token(first.line, first.column, source.substring(first.start, last.end));
		}

		private Lexeme last() {
			// Valid only after at least one lexeme has been consumed.
			return lexemes.get(pos - 1);
		}

		private ParseException error(Lexeme lexeme, String message) {
			// An error at END gets a prefix that marks the formula as incomplete.
			return new ParseException(token(lexeme), lexeme.kind == END ? "公式不完整：" + message : message);
		}

		// ---------------------------------------------------------------- 表达式

		/**
		 * 读取一个表达式，其中的二元运算符的级别都不大于maxLevel。
		 */
		private IASTNode expression(int maxLevel) throws ParseException {
			// Precedence climbing: a smaller level binds tighter, and the loop stops at an
			// operator whose level exceeds maxLevel, leaving that operator to an outer call.
			IASTNode left = operand();
			while (true) {
				// A new operator node is built on every peek and simply dropped when it ends the
				// expression.
				BinaryOperator operator = binaryOperator(peek());
				if (operator == null || operator.level() > maxLevel)
					return left;
				next();
				// Left-associative: the right side takes only operators that bind tighter.
				IASTNode right = expression(operator.level() - 1);
				// For 1-2-3 the inner call returns 2 when it meets the second -, whose level is
				// not below its own limit, so the tree becomes (1-2)-3.
				operator.setChild(0, left);
				operator.setChild(1, right);
				left = operator;
			}
		}

		private BinaryOperator binaryOperator(Lexeme lexeme) {
			Token t = token(lexeme);
			if (lexeme.kind == IDENTIFIER) {
				// Word operators match without regard to case, and any other identifier ends the
				// expression.
				String word = lexeme.text.toUpperCase();
				if (word.equals("AND"))
					return new And(t);
				if (word.equals("OR"))
					return new Or(t);
				if (word.equals("IN"))
					return new In(t);
				if (word.equals("LIKE"))
					return new Like(t);
				return null;
			}
			if (lexeme.kind != SYMBOL)
				return null;
			switch (lexeme.text) {
			case "^":
				return new Power(t);
			case "&":
				// & becomes Link in Excel mode and LinkPlus otherwise, and * and / are also given
				// the excelMode flag.
				return excelMode ? new Link(t) : new LinkPlus(t);
			case "*":
				return new Multiply(t, excelMode);
			case "/":
				return new Divide(t, excelMode);
			case "+":
				return new Plus(t);
			case "-":
				return new Minus(t);
			case "=":
				return new Equal(t);
			case "<>":
				return new NotEqual(t);
			case "<":
				return new LessThan(t);
			case "<=":
				return new LessThanOrEqual(t);
			case ">":
				return new MoreThan(t);
			case ">=":
				return new MoreThanOrEqual(t);
			default:
				return null;
			}
		}

		private IASTNode operand() throws ParseException {
			Lexeme t = next();
			switch (t.kind) {
			case NUMBER:
				// When cell providers exist, a number followed by : may start a row range such as
				// 3:5; if reference returns null, the number is read normally.
				if (!cellProviders.isEmpty() && isSymbol(peek(), ":")) {
					IASTNode rows = reference(t, null, t);
					if (rows != null)
						return rows;
				}
				return number(t, false);
			case PERCENT:
				return new PercentNode(token(t), percent(t),
						PercentNode.decimalOf(t.text));
			case STRING:
				return new DataNode(token(t), t.value);
			case QUOTED:
				// A quoted name followed by ! is a sheet name; otherwise the quoted text is a date
				// literal.
				if (isSymbol(peek(), "!"))
					return sheetReference(t);
				return date(t);
			case IDENTIFIER:
				return identifier(t);
			case SYMBOL:
				switch (t.text) {
				case "(": {
					// Parentheses reset the level limit, so any operator may appear inside them.
					IASTNode node = expression(Integer.MAX_VALUE);
					expect(")");
					return node;
				}
				case "{":
					return array(t);
				case "-":
					return unary(new Negative(token(t)));
				case "+":
					return unary(new Positive(token(t)));
				case "[":
					// [ opens a [row, column] cell only when cell providers exist and Excel mode
					// is off; otherwise it falls through to the missing-operand error.
					if (!cellProviders.isEmpty() && !excelMode)
						return rowColumnCell(t, null, t);
					break;
				default:
					break;
				}
				throw error(t, "此处缺少运算数：" + t.text);
			default:
				throw error(t, "此处缺少运算数！");
			}
		}

		/** 前缀运算符的运算数只包含结合得更紧的运算符 */
		private IASTNode unary(UnaryOperator operator) throws ParseException {
			// level() - 1 lets the operand take in only binary operators that bind tighter than
			// the prefix operator.
			operator.setChild(0, expression(operator.level() - 1));
			return operator;
		}

		private IASTNode number(Lexeme t, boolean negative) throws ParseException {
			try {
				// Digit-only text shorter than 10 characters always fits in an int and becomes an
				// Integer, so 42 stays 42; longer or fractional text such as 42.0 becomes a
				// double.
				if (t.text.length() < 10 && ROW.matcher(t.text).matches())
					return new DataNode(token(t), negative ? -Integer.parseInt(t.text) : Integer.parseInt(t.text));
				double value = Double.parseDouble(t.text);
				return new DataNode(token(t), negative ? -value : value);
			} catch (NumberFormatException e) {
				throw error(t, "无效的数字：" + t.text);
			}
		}

		/** 百分数的值：去掉%后除以100 */
		private double percent(Lexeme t) {
			// 15% gives 15 / 100 = 0.15.
			return Double.parseDouble(t.text.substring(0, t.text.length() - 1)) / 100;
		}

		private IASTNode date(Lexeme t) throws ParseException {
			IASTNode node;
			try {
				node = DateParser.INSTANCE.parse(context, t.value, token(t));
			} catch (SyntaxException e) {
				throw wrap(e, token(t));
			}
			// A null result from DateParser means the text is not a valid date.
			if (node == null)
				throw error(t, "无效的日期：" + t.text);
			return node;
		}

		private IASTNode identifier(Lexeme t) throws ParseException {
			String word = t.text.toUpperCase();
			boolean call = isSymbol(peek(), "(");
			// direct means that ( follows with no space in between, so NOT(x), TRUE() and NULL()
			// go to function lookup while NOT (x) stays the prefix operator.
			boolean direct = call && !peek().spaced;
			// Calls and dotted paths skip this step and reach the providers later through
			// function() or dynamic().
			if (!call && !isSymbol(peek(), ".")) {
				// A provider may claim any bare name, keywords included.
				for (IDynamicNodeProvider provider : dynamicProviders) {
					IASTNode node;
					try {
						node = provider.findSpecial(context, token(t), t.text);
					} catch (SyntaxException e) {
						throw wrap(e, token(t));
					}
					if (node != null)
						return node;
				}
			}
			switch (word) {
			case "IF":
				// IF with a comma at the top level of its parentheses is the function form;
				// anything else, IF(a>1) THEN 1 included, is read as IF ... THEN ... ELSE, and the
				// parentheses become part of the condition.
				return call && isCall() ? ifFunction(t) : ifThenElse(t);
			case "NOT":
				// NOT(x) written without a space is the function; both give the same value.
				if (!direct)
					return unary(new Not(token(t)));
				break;
			case "TRUE":
			case "FALSE":
				if (!direct)
					return new DataNode(token(t), word.equals("TRUE"));
				break;
			case "NULL":
				if (!direct)
					return new DataNode(token(t), 0, null);
				break;
			case "AND":
			case "OR":
				// AND and OR cannot start an operand, but AND(...) and OR(...) are function calls.
				if (!call)
					throw error(t, "此处缺少运算数：" + t.text);
				break;
			case "THEN":
			case "ELSE":
			case "IN":
			case "LIKE":
				throw error(t, "此处缺少运算数：" + t.text);
			default:
				break;
			}
			if (call)
				return function(t);
			// Addresses are tried only when cell providers exist; reference returns null for names
			// such as Total, so those reach the dynamic providers.
			if (!cellProviders.isEmpty()) {
				if (isSymbol(peek(), "!"))
					return sheetReference(t);
				IASTNode node = reference(t, null, t);
				if (node != null)
					return node;
			}
			return dynamic(t);
		}

		/** IF后的括号内在第一层有逗号时是IF(c, a, b)的函数写法 */
		private boolean isCall() {
			// The scan starts at the ( and tracks nesting of (, { and [; reaching the matching
			// close first means there is no comma at depth 1, so IF(a, b) gives true and IF(f(a,
			// b)) gives false because that comma sits at depth 2.
			int depth = 0;
			for (int i = pos; i < lexemes.size(); i++) {
				Lexeme lexeme = lexemes.get(i);
				if (lexeme.kind != SYMBOL)
					continue;
				if ("({[".contains(lexeme.text))
					depth++;
				else if (")}]".contains(lexeme.text) && --depth == 0)
					return false;
				else if (depth == 1 && lexeme.text.equals(","))
					return true;
			}
			return false;
		}

		private IASTNode ifThenElse(Lexeme t) throws ParseException {
			IASTNode condition = expression(Integer.MAX_VALUE);
			Lexeme then = next();
			if (!isWord(then, "THEN"))
				throw error(then, "IF表达式缺少THEN！");
			IASTNode trueNode = expression(Integer.MAX_VALUE);
			// ELSE is optional; without it falseNode stays null.
			IASTNode falseNode = null;
			if (isWord(peek(), "ELSE")) {
				next();
				falseNode = expression(Integer.MAX_VALUE);
			}
			return new IfThenElse(token(t), condition, trueNode, falseNode);
		}

		private IASTNode ifFunction(Lexeme t) throws ParseException {
			// Consumes the ( before the arguments are read.
			next();
			List<IASTNode> args = arguments();
			if (args.size() < 2 || args.size() > 3)
				throw error(t, "函数(IF)参数个数不匹配！");
			return new IfThenElse(token(t), args.get(0), args.get(1), args.size() > 2 ? args.get(2) : null);
		}

		/** 读取左括号之后的参数列表，直到右括号 */
		private List<IASTNode> arguments() throws ParseException {
			List<IASTNode> args = new ArrayList<IASTNode>();
			// Empty parentheses give an empty list; a trailing comma, as in f(1,), fails inside
			// expression as a missing operand.
			if (isSymbol(peek(), ")")) {
				next();
				return args;
			}
			while (true) {
				args.add(expression(Integer.MAX_VALUE));
				Lexeme separator = next();
				if (isSymbol(separator, ")"))
					return args;
				if (!isSymbol(separator, ","))
					throw error(separator, "参数列表缺少“,”或“)”！");
			}
		}

		private IASTNode function(Lexeme t) throws ParseException {
			next();
			// Arguments are parsed before the name is looked up, so errors inside them are
			// reported before an unknown-function error.
			List<IASTNode> args = arguments();
			Token tok = token(t);
			try {
				// Registered providers come first and the defaults after them; the list is copied
				// so the shared field is never changed.
				List<IFunctionProvider> providers = new ArrayList<IFunctionProvider>(functionProviders);
				providers.addAll(DEFAULT_FUNCTION_PROVIDERS);
				for (IFunctionProvider provider : providers) {
					IFunction function = provider.find(context, t.text);
					if (function == null)
						continue;
					// A function that builds its own node decides the node type itself.
					if (function instanceof IFunctionNodeProvider)
						return ((IFunctionNodeProvider) function).createNode(context, tok, function, args);
					return new FunctionNode(tok, function, args);
				}
				// A name that no function provider knows is offered to the dynamic providers with
				// a null owner.
				for (IDynamicNodeProvider provider : dynamicProviders) {
					IASTNode node = provider.findSpec(context, tok, null, t.text, args);
					if (node != null)
						return node;
				}
			} catch (SyntaxException e) {
				throw wrap(e, tok);
			}
			throw error(t, "未知的函数：" + t.text);
		}

		// ---------------------------------------------------------------- 数组

		private IASTNode array(Lexeme open) throws ParseException {
			List<List<Object>> rows = new ArrayList<List<Object>>();
			List<Object> row = new ArrayList<Object>();
			// baseType starts at -1, takes the type of the first non-null element, and becomes 0
			// once two non-null types differ; null elements leave it unchanged.
			int baseType = -1;
			if (isSymbol(peek(), "}")) {
				next();
			} else {
				while (true) {
					Object value = constant();
					row.add(value);
					if (value != null) {
						int type = DataType.typeOf(value);
						baseType = baseType == -1 || baseType == type ? type : 0;
					}
					Lexeme separator = next();
					if (isSymbol(separator, "}"))
						break;
					// ; closes a row and , separates elements, so {1,2;3,4} gives two rows of two.
					if (isSymbol(separator, ";")) {
						rows.add(row);
						row = new ArrayList<Object>();
					} else if (!isSymbol(separator, ",")) {
						throw error(separator, "数组缺少“,”、“;”或“}”！");
					}
				}
			}
			// The last row is added here, so {} gives one empty row.
			rows.add(row);
			if (baseType == -1)
				baseType = 0;
			ArrayData data;
			// A single row is stored as a list; several rows go into a grid filled by column x and
			// row y.
			if (rows.size() == 1) {
				data = new ArrayData(baseType, row);
			} else {
				data = new ArrayData(baseType, row.size(), rows.size());
				for (int y = 0; y < rows.size(); y++) {
					// Each row's length is compared with the last row read, so rows of different
					// lengths are rejected.
					if (rows.get(y).size() != row.size())
						throw error(open, "数组的各行元素个数不一致！");
					for (int x = 0; x < row.size(); x++)
						data.set(x, y, rows.get(y).get(x));
				}
			}
			// The token covers the source from { to }.
			return new DataNode(token(open, last()), data);
		}

		/** 数组元素与维度条件中的常量：数字（可带符号）、百分数、字符串、日期、TRUE、FALSE、NULL */
		private Object constant() throws ParseException {
			Lexeme t = next();
			boolean negative = false;
			// A sign applies only to numbers and percents; -"a" or -TRUE falls through to the
			// constant error.
			if (isSymbol(t, "-") || isSymbol(t, "+")) {
				negative = t.text.equals("-");
				t = next();
			}
			try {
				switch (t.kind) {
				case NUMBER:
					// Number and date nodes are evaluated at once so that the array stores plain
					// values.
					return number(t, negative).evaluate(context);
				case PERCENT: {
					double value = percent(t);
					return negative ? -value : value;
				}
				case STRING:
					if (!negative)
						return t.value;
					break;
				case QUOTED:
					if (!negative)
						return date(t).evaluate(context);
					break;
				case IDENTIFIER:
					if (!negative && (isWord(t, "TRUE") || isWord(t, "FALSE")))
						return isWord(t, "TRUE");
					if (!negative && isWord(t, "NULL"))
						return null;
					break;
				default:
					break;
				}
			} catch (SyntaxException e) {
				throw wrap(e, token(t));
			}
			throw error(t, "此处只能是常量：" + t.text);
		}

		// ---------------------------------------------------------------- 单元格引用

		/** 'My Data'!A1、Sheet2!A1:B3、Sheet2![5, 3] */
		private IASTNode sheetReference(Lexeme sheet) throws ParseException {
			// Skips the ! that the caller has already seen; the sheet name is the unquoted value
			// for 'My Data' and the raw text for Sheet2.
			next();
			Lexeme t = next();
			IASTNode node = null;
			if (t.kind == IDENTIFIER || t.kind == NUMBER)
				node = reference(t, sheet.kind == QUOTED ? sheet.value : sheet.text, sheet);
			else if (isSymbol(t, "[") && !excelMode)
				node = rowColumnCell(t, sheet.kind == QUOTED ? sheet.value : sheet.text, sheet);
			if (node == null)
				throw error(t, "无效的单元格引用：" + t.text);
			return node;
		}

		/**
		 * A1、$A$1、A1:B3、3:5、A:C形式的引用；不是引用时返回null。
		 */
		private IASTNode reference(Lexeme t, String sheet, Lexeme first) throws ParseException {
			// options is 1 when a sheet is named and 0 otherwise.
			int options = sheet == null ? 0 : 1;
			Lexeme end = peek(1);
			// A range needs : followed by an identifier or number, and both ends must match the
			// same pattern, tried as CELL, then COLUMN, then ROW; A1:B3, A:C and 3:5 qualify, A1:C
			// does not.
			if (isSymbol(peek(), ":") && (end.kind == IDENTIFIER || end.kind == NUMBER)) {
				for (Pattern pattern : new Pattern[] { CELL, COLUMN, ROW }) {
					if (pattern.matcher(t.text).matches() && pattern.matcher(end.text).matches()) {
						next();
						next();
						Token tok = token(first, end);
						try {
							return worksheet(sheet, tok).findRegion(context, tok, t.text, end.text, options);
						} catch (SyntaxException e) {
							throw wrap(e, tok);
						}
					}
				}
			}
			// A name that is not an address returns null without consuming anything, so the caller
			// can try other readings.
			if (!CELL.matcher(t.text).matches())
				return null;
			Token tok = token(first, t);
			try {
				return worksheet(sheet, tok).findCell(context, tok, Position.valueOf(t.text), options);
			} catch (SyntaxException e) {
				throw wrap(e, tok);
			}
		}

		private IWorksheet worksheet(String sheet, Token tok) throws SyntaxException {
			// With no sheet each provider is asked for its active worksheet, otherwise for the
			// named sheet; the first provider that answers wins.
			for (ICellProvider provider : cellProviders) {
				IWorksheet worksheet = sheet == null ? provider.activeWorksheet(context, null)
						: provider.find(context, null, sheet);
				if (worksheet != null)
					return worksheet;
			}
			throw new ParseException(tok, sheet == null ? "没有当前页签，无法解析单元格引用！" : "查找页签[" + sheet + "]不存在。");
		}

		/**
		 * 行列坐标形式[行, 列, 条件...]，坐标可以是数字或通配符*（可带*n、/n及+k、-k）；只写一个坐标时为行。
		 */
		private IASTNode rowColumnCell(Lexeme open, String sheet, Lexeme first) throws ParseException {
			int[] row = coordinate();
			int[] col = null;
			List<IASTNode> restrictions = new ArrayList<IASTNode>();
			while (isSymbol(peek(), ",")) {
				next();
				// After the row, the first comma item becomes the column only while there is no
				// column or restriction yet and the item is * or a lone number followed by , or ];
				// [5, 3] sets column 3, while [5, 3+1] and [5, x>1] are restrictions.
				if (col == null && restrictions.isEmpty() && (isSymbol(peek(), "*")
						|| peek().kind == NUMBER && (isSymbol(peek(1), ",") || isSymbol(peek(1), "]"))))
					col = coordinate();
				else
					restrictions.add(restrictItem());
			}
			expect("]");
			// Flags are set for a wildcard row, for a wildcard column, and for an omitted column,
			// which also gets the wildcard-column flag.
			int options = (row[0] != 0 ? 16 : 0) | (col == null ? 4 | 32 : col[0] != 0 ? 32 : 0);
			if (col == null)
				col = new int[] { 1, 0, 0, 1, 1 }; // column 0: not written
			Position position = new Position(col[1], row[1], options);
			// Multipliers are passed as ratios, so *2 becomes 2.0 and /4 becomes 0.25, along with
			// the offsets.
			CompatiblePosition compatible = new CompatiblePosition(position, col[2], row[2],
					(double) col[3] / col[4], (double) row[3] / row[4]);
			Token tok = token(first, last());
			try {
				return worksheet(sheet, tok).findCell(context, tok, compatible, sheet == null ? 0 : 1, restrictions);
			} catch (SyntaxException e) {
				throw wrap(e, tok);
			}
		}

		/** 坐标：{是否通配, 值, 偏移, 乘数分子, 乘数分母} */
		private int[] coordinate() throws ParseException {
			Lexeme t = next();
			if (t.kind == NUMBER)
				return new int[] { 0, integer(t), 0, 1, 1 };
			if (!isSymbol(t, "*"))
				throw error(t, "无效的行列坐标：" + t.text);
			int[] coordinate = { 1, 0, 0, 1, 1 };
			if ((isSymbol(peek(), "*") || isSymbol(peek(), "/")) && peek(1).kind == NUMBER)
				coordinate[isSymbol(next(), "*") ? 3 : 4] = integer(next());
			if ((isSymbol(peek(), "+") || isSymbol(peek(), "-")) && peek(1).kind == NUMBER)
				coordinate[2] = isSymbol(next(), "-") ? -integer(next()) : integer(next());
			return coordinate;
		}

		private int integer(Lexeme t) throws ParseException {
			try {
				// Coordinates must fit in an int, so 1.5 or an oversized number is rejected as an
				// invalid coordinate.
				return Integer.parseInt(t.text);
			} catch (NumberFormatException e) {
				throw error(t, "无效的行列坐标：" + t.text);
			}
		}

		/** 限定条件：[维度名]=常量，或任意表达式 */
		private IASTNode restrictItem() throws ParseException {
			// Four lexemes of lookahead recognise [name]=, which reads a constant into a
			// DimensionNode; anything else is parsed as an ordinary expression.
			if (isSymbol(peek(), "[") && peek(1).kind == IDENTIFIER && isSymbol(peek(2), "]")
					&& isSymbol(peek(3), "=")) {
				Lexeme first = next();
				String name = next().text;
				next();
				next();
				Object value = constant();
				return new DimensionNode(token(first, last()), name, DataType.typeOf(value), value);
			}
			return expression(Integer.MAX_VALUE);
		}

		// ---------------------------------------------------------------- 动态节点

		/**
		 * 名称NAME、路径R.NAME、a.b(参数)、路径[限定条件...]，交给动态节点提供者。
		 */
		private IASTNode dynamic(Lexeme t) throws ParseException {
			List<String> path = new ArrayList<String>();
			path.add(t.text);
			// A dot joins the path only when an identifier follows it.
			while (isSymbol(peek(), ".") && peek(1).kind == IDENTIFIER) {
				next();
				path.add(next().text);
			}
			try {
				// Exactly two parts followed by ( form a call on the first part, as in a.b(x), and
				// each dynamic provider's findSpec is asked in order.
				if (path.size() == 2 && isSymbol(peek(), "(")) {
					Token tok = token(t, last());
					next();
					List<IASTNode> args = arguments();
					for (IDynamicNodeProvider provider : dynamicProviders) {
						IASTNode node = provider.findSpec(context, tok, path.get(0), path.get(1), args);
						if (node != null)
							return node;
					}
					throw new ParseException(tok, "未知的函数：" + tok.text());
				}
				// A [ after the path collects restriction items, possibly none, for findRestrict.
				if (isSymbol(peek(), "[")) {
					next();
					List<IASTNode> items = new ArrayList<IASTNode>();
					if (!isSymbol(peek(), "]")) {
						items.add(restrictItem());
						while (isSymbol(peek(), ",")) {
							next();
							items.add(restrictItem());
						}
					}
					expect("]");
					Token tok = token(t, last());
					for (IDynamicNodeProvider provider : dynamicProviders) {
						IASTNode node = provider.findRestrict(context, tok, path, items);
						if (node != null)
							return node;
					}
					throw new ParseException(tok, "未知的限定：" + tok.text());
				}
				Token tok = token(t, last());
				for (IDynamicNodeProvider provider : dynamicProviders) {
					// A single name uses the name overload of find, and a longer path uses the
					// list overload.
					IASTNode node = path.size() == 1 ? provider.find(context, tok, t.text)
							: provider.find(context, tok, path);
					if (node != null)
						return node;
				}
				throw new ParseException(tok, "未知的标识符：" + tok.text());
			} catch (SyntaxException e) {
				// ParseExceptions thrown above keep their own tokens, because wrap returns them
				// unchanged.
				throw wrap(e, token(t));
			}
		}
	}
}
