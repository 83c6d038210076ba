/*
 * Implements Concatenate, which joins any number of arguments as text the way the & operator does.
 * Null values are skipped, each remaining value is formatted by Plus.formatASTNode, and the result
 * is null when no argument produced text. SQL output uses the database descriptor's
 * string-concatenation function when it has one, which nameOf reports. Otherwise the arguments are
 * joined with the descriptor's concatenation operator.
 */
package com.cyvonia.np.syntax.function.text;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.IOperator;
import com.cyvonia.np.syntax.operator.Plus;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.util.StringUtils;

import java.util.List;

/**
 * Concatenate连接多个文本，同&运算：忽略空值，全部为空时返回空值。
 */
public final class Concatenate extends Function {

    private static final long serialVersionUID = 2983120570134562709L;

    public Concatenate() {
        this.parameters().add(new Parameter("text", 0, "文本"));
    }

    @Override
    public String category() {
        return "文本函数";
    }

    @Override
    public boolean isInfiniteParameter() {
        return true;
    }

    @Override
    public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
        // buffer stays null until a non-null value arrives, which is how an all-null or empty
        // argument list yields null instead of an empty string.
        StringBuilder buffer = null;
        for (IASTNode node : parameters) {
            Object value = node.evaluate(context);
            if (value == null) {
                continue;
            }
            // Each value is written with its node format if any, as the & operator does.
            String text = Plus.formatASTNode(context, node, value, 0);
            if (buffer == null) {
                buffer = new StringBuilder();
            }
            buffer.append(text);
        }
        return buffer == null ? null : buffer.toString();
    }

    @Override
    public int getResultType(IContext context, List<IASTNode> parameters) {
        return 6;
    }

    @Override
    public String name() {
        return "Concatenate";
    }

    @Override
    public String title() {
        return "将多个文本连接为一个文本";
    }

    @Override
    public boolean support(Language lang) {
        return lang != Language.JavaScript;
    }

    @Override
    protected void toSQL(IContext context, List<IASTNode> children, StringBuilder buffer, ISQLInfo info)
            throws InterpretException {
        // The database's string concatenation function if it has one, otherwise its operator.
        String function = info.getDatabase().getDescriptor().getStrcatFunction();
        if (!StringUtils.isEmpty(function)) {
            super.toSQL(context, children, buffer, info);
            return;
        }
        String operator = info.getDatabase().getDescriptor().getStrcatOperator();
        boolean started = false;
        // The operator goes only between arguments, so three arguments with operator || give a ||
        // b || c.
        for (IASTNode node : children) {
            if (started) {
                buffer.append(operator);
            } else {
                started = true;
            }
            // Operator nodes are parenthesised so their own precedence cannot mix with the
            // concatenation operator, as in (a + b) || c.
            if (node instanceof IOperator) {
                buffer.append('(');
                node.interpret(context, buffer, Language.SQL, info);
                buffer.append(')');
            } else {
                node.interpret(context, buffer, Language.SQL, info);
            }
        }
    }

    @Override
    protected String nameOf(Language lang, Object info) throws InterpretException {
        // For SQL the name is the descriptor's concatenation function, the same value toSQL tests
        // before it calls super.toSQL. Other languages keep the default name.
        if (lang == Language.SQL) {
            return ((ISQLInfo) info).getDatabase().getDescriptor().getStrcatFunction();
        }
        return super.nameOf(lang, info);
    }

}
