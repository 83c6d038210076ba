/*
 * Parses a formula string into an ANTLR-built node tree and turns its subject and subject-set
 * nodes into SubjectItem entries. interpret instead turns the same tree into text. Both paths go
 * through parseTree, which hands the registered node providers to the parser, so providers must be
 * registered before parse or interpret is called. Each item's factor comes from its immediate
 * parent operator.
 */
package com.cyvonia.np.financialformula;

import com.cyvonia.np.financialformula.parse.ANTLRLexer;
import com.cyvonia.np.financialformula.parse.ANTLRParser;
import com.cyvonia.np.financialformula.parse.INode;
import com.cyvonia.np.financialformula.parse.IOperator;
import com.cyvonia.np.financialformula.parse.Operator;
import com.cyvonia.np.financialformula.parse.RegionNode;
import com.cyvonia.np.financialformula.parse.SubjectNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;

public class FinancialFormulaParser {
	/**
	 * Shared with every ANTLRParser built in parseTree. Duplicates are kept, and removal drops one
	 * occurrence.
	 */
	private List<INodeProvider> nodeProviders = new ArrayList<INodeProvider>();
	
	public static FinancialFormulaParser newInstance() {
		return new FinancialFormulaParser();
	}
	
	public List<SubjectItem> parse(String formula) throws ParseException {
		INode root = parseTree(formula);
		List<SubjectItem> subjectItems = new ArrayList<SubjectItem>();
		// An operator root is walked in pre-order, so every node below it, at any depth,
		// contributes its items; any other root is translated on its own.
		if (root instanceof IOperator) {
			Iterator<INode> children = ((Operator)root).iterator();
			while (children.hasNext()) {
				INode child = children.next();
				subjectItems.addAll(transItem(child));
			}
		} else {
			subjectItems.addAll(transItem(root));
		}
		return subjectItems;
	}
	
	private INode parseTree(String formula) throws ParseException {
		CommonTokenStream stream = new CommonTokenStream();
		ANTLRLexer lexer = new ANTLRLexer();
		lexer.setCharStream(new ANTLRStringStream(formula));
		stream.setTokenSource(lexer);
		ANTLRParser parser = new ANTLRParser(stream);
		parser.setProviders(this.nodeProviders);
		INode root = null;
		// A parser failure is rethrown as a fresh ParseException that keeps the original message,
		// stack trace and error details.
		try {
			root = parser.getTree();
		} catch (ParseException e) {
			ParseException ex = new ParseException(e.getMessage());
			ex.setStackTrace(e.getStackTrace());
			ex.setDetails(e.getDetails());
			throw ex;
		}
		// Lexer errors are read only after getTree, once the parser has pulled tokens through the
		// lexer. A parser failure thrown above therefore wins over any lexer errors.
		List<ErrorInfo> lexerErrors = lexer.errorParserTokenSet();
		if (!lexerErrors.isEmpty()) {
			ParseException ex = new ParseException("表达式的词法存在错误！");
			ex.setDetails(new ArrayList<ErrorInfo>(lexerErrors));
			throw ex;
		}
		if (root == null) {
			throw new ParseException("语法解析失败，无法生成语法树！");
		}
		return root;
	}
	
	public static void main(String[] args) throws Exception {
		newInstance().parse("K01-3.2*K03%");
	}
	
	/**
	 * The root appends its rendering to the buffer. A parse failure comes back as an
	 * InterpretException wrapping the original ParseException.
	 */
	public String interpret(String formula) throws InterpretException {
		INode root;
		try {
			root = parseTree(formula);
		} catch (ParseException e) {
			throw new InterpretException(e);
		}
		StringBuilder buf = new StringBuilder();
		root.interpret(buf);
		return buf.toString();
	}
	
	public void registerNodeProvider(INodeProvider provider) {
		if (provider == null) {
			return;
		}
		this.nodeProviders.add(provider);
	}
	
	public void unregisterNodeProvider(INodeProvider provider) {
		if (provider == null) {
			return;
		}
		this.nodeProviders.remove(provider);
	}
	
	/**
	 * Reads only the immediate parent: its factor, negated when this node is the parent's second
	 * child and the sign is "-". For example, a "-" parent with factor 2 gives -2 to its second
	 * child and 2 to its first. A node without a parent gets 1.
	 */
	private double calSubjectFactor(INode node) {
		IOperator parent = (IOperator)node.getParent();
		if (parent == null) {
			return 1D;
		}
		double factor = parent.getFactor();
		if (parent.getChild(1) == node && parent.sign().equals("-")) {
			factor = -factor;
		}
		return factor;
	}
	
	/**
	 * Nodes that are neither a subject nor a subject set yield an empty list. A subject set yields
	 * one item per code, all sharing the node's factor and token.
	 */
	private List<SubjectItem> transItem(INode node) {
		List<SubjectItem> items = new ArrayList<SubjectItem>();
		switch (node.getType()) {
		case INode.TYPE_SUBJECT:
			double factor = calSubjectFactor(node);
			String subjectCode = ((SubjectNode)node).evaluate();
			SubjectItem item = new SubjectItem();
			item.setCode(subjectCode);
			item.setFactor(factor);
			item.setToken(node.getToken());
			items.add(item);
			break;
		case INode.TYPE_SUBJECT_SET:
			factor = calSubjectFactor(node);
			Set<String> subjectCodes = ((RegionNode)node).evaluate();
			for (String code : subjectCodes) {
				SubjectItem sitem = new SubjectItem();
				sitem.setCode(code);
				sitem.setFactor(factor);
				sitem.setToken(node.getToken());
				items.add(sitem);
			}
			break;
		}
		return items;
	}
	
}
