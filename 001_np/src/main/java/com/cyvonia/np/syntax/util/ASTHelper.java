/*
 * Static helpers over formula syntax trees: render a node back as formula text, find the Format
 * used to display a node's value, flatten nested AND, OR and concatenation nodes into flat operand
 * lists, and fold conditions into a left-nested And or Or chain. Operator nodes and FunctionNode
 * calls to AND, OR or Concatenate are treated alike, so both spellings flatten the same way.
 */
package com.cyvonia.np.syntax.util;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.format.IDataFormator;
import com.cyvonia.np.syntax.format.IFormatableContext;
import com.cyvonia.np.syntax.function.FunctionNode;
import com.cyvonia.np.syntax.function.logic.AND;
import com.cyvonia.np.syntax.function.logic.OR;
import com.cyvonia.np.syntax.function.text.Concatenate;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.operator.And;
import com.cyvonia.np.syntax.operator.LinkPlus;
import com.cyvonia.np.syntax.operator.Or;
import com.cyvonia.np.syntax.operator.Plus;
import com.cyvonia.np.syntax.parser.IContext;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 公式语法树工具。
 */
public class ASTHelper {

    private ASTHelper() {}

    /**
     * 获取公式语法树的文本形式。
     */
    public static String toString(IContext context, IASTNode node) {
        try {
            // If interpreting to Language.FORMULA fails, the node's own toString is returned, so
            // callers never see InterpretException.
            return node.interpret(context, Language.FORMULA, null);
        } catch (InterpretException e) {
            return node.toString();
        }
    }

    /**
     * 获取节点格式化字符串。
     */
    public static String getDisplayFormat(IContext context, IASTNode node)
        throws SyntaxException {
        Format fmt = getNodeFormat(context, node);
        // Only date and decimal formats expose a pattern; any other Format, or none, gives null.
        if (fmt instanceof SimpleDateFormat) {
            return ((SimpleDateFormat) fmt).toPattern();
        } else if (fmt instanceof DecimalFormat) {
            return ((DecimalFormat) fmt).toPattern();
        }
        return null;
    }

    /**
     * 获取语法树节点格式化工具。
     */
    public static Format getNodeFormat(IContext context, IASTNode node)
        throws SyntaxException {
        // The node's own formator is tried first, then the context default only when the context
        // is an IFormatableContext; a formator giving a null Format falls through to the next
        // source.
        IDataFormator formator = node.getDataFormator(context);
        if (formator != null) {
            Format fmt = formator.getFormator(context);
            if (fmt != null)
                return fmt;
        }
        if (context instanceof IFormatableContext) {
            formator = ((IFormatableContext) context).getDefaultFormator(node);
            if (formator != null) {
                Format fmt = formator.getFormator(context);
                if (fmt != null)
                    return fmt;
            }
        }
        return null;
    }

    /**
     * 返回所有组成条件，如 t1 > 2 AND (t2 < 3 AND t3 = 6)， 将被分解为{t1 > 2, t2 < 3, t3 = 6}
     */
    public static List<IASTNode> getANDList(IASTNode node) {
        List<IASTNode> nodes = new ArrayList<>();
        getANDList(node, nodes);
        return nodes;
    }

    private static void getANDList(IASTNode node, List<IASTNode> nodes) {
        // Depth-first, left to right, so leaves keep text order; a non-AND root yields a
        // one-element list of itself, and in t1 AND (t2 OR t3) the OR node stays whole as the
        // second item.
        if (isAND(node)) {
            for (int i = 0; i < node.childrenSize(); i++) {
                getANDList(node.getChild(i), nodes);
            }
        } else {
            nodes.add(node);
        }
    }

    private static boolean isAND(IASTNode node) {
        if (node instanceof And)
            return true;
        if (node instanceof FunctionNode) {
            return ((FunctionNode) node).getDefine() instanceof AND;
        }
        return false;
    }

    /**
     * 返回所有组成条件，如 t1 > 2 OR (t2 < 3 OR t3 = 6)， 将被分解为{t1 > 2, t2 < 3, t3 = 6}
     */
    public static List<IASTNode> getORList(IASTNode node) {
        List<IASTNode> nodes = new ArrayList<>();
        getORList(node, nodes);
        return nodes;
    }

    private static void getORList(IASTNode node, List<IASTNode> nodes) {
        // Mirrors getANDList, with AND subtrees kept whole as single items.
        if (isOR(node)) {
            for (int i = 0; i < node.childrenSize(); i++) {
                getORList(node.getChild(i), nodes);
            }
        } else {
            nodes.add(node);
        }
    }

    private static boolean isOR(IASTNode node) {
        if (node instanceof Or)
            return true;
        if (node instanceof FunctionNode) {
            return ((FunctionNode) node).getDefine() instanceof OR;
        }
        return false;
    }

    public static IASTNode and(IASTNode... exprs) {
        // Nulls are skipped and the chain nests to the left: and(a, null, b, c) gives And(And(a,
        // b), c); with no non-null items the result is null, and a single item is returned
        // unwrapped.
        IASTNode filter = null;
        for (IASTNode item : exprs) {
            if (item == null)
                continue;
            if (filter == null)
                filter = item;
            else
                filter = new And(null, filter, item);
        }
        return filter;
    }

    public static IASTNode or(IASTNode... exprs) {
        // Same folding as and, building Or nodes.
        IASTNode filter = null;
        for (IASTNode item : exprs) {
            if (item == null)
                continue;
            if (filter == null)
                filter = item;
            else
                filter = new Or(null, filter, item);
        }
        return filter;
    }

    /**
     * 返回字符串连接表达式内的基本表达式列表， 如 t1 +(t2 + t3)， 返回 [t1, t2, t3]
     */
    public static List<IASTNode> getPlusList(IASTNode node) {
        List<IASTNode> nodes = new ArrayList<>();
        getPlusList(node, nodes);
        return nodes;
    }

    private static void getPlusList(IASTNode node, List<IASTNode> nodes) {
        if (isPlus(node)) {
            for (int i = 0; i < node.childrenSize(); i++) {
                getPlusList(node.getChild(i), nodes);
            }
        } else {
            nodes.add(node);
        }
    }

    private static boolean isPlus(IASTNode node) {
        if (node instanceof FunctionNode) {
            return ((FunctionNode) node).getDefine() instanceof Concatenate;
        }
        // Plus counts too, so numeric addition a + (b + c) flattens to [a, b, c] just as string
        // concatenation does.
        return (node instanceof Plus) || (node instanceof LinkPlus);
    }

}
