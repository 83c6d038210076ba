/*
 * Flattens an AST of IRPNNode nodes into a postfix list and evaluates that list on an operand
 * stack. init builds the list, and evaluate, judge, getDataType and execute then read it. save and
 * load turn the list into BIFF records, and the Externalizable methods wrap those records for Java
 * serialization. The list and the stack are instance fields that each call reuses.
 */
package com.cyvonia.np.syntax.rpn;

import com.cyvonia.np.io.BIFFReader;
import com.cyvonia.np.io.BIFFWriter;
import com.cyvonia.np.io.IBIFFInput;
import com.cyvonia.np.io.IBIFFOutput;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.data.ArrayData;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.parser.IContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

/**
 * 逆波兰表达式定义。
 * 
 */
public final class RPNExpression implements IRPNExpression, Externalizable {

	private static final long serialVersionUID = 1L;

	/**
	 * Postfix order: operands come before the node that consumes them, so the last entry is the
	 * root.
	 */
	private List<IRPNNode> nodes = new ArrayList<IRPNNode>();

	/**
	 * Reused by every evaluation and cleared at the start of each pass.
	 */
	private RPNStack<IRPNNode> stack = new RPNStack<IRPNNode>();

	private static final byte BIFF_NODE = 0x11;

	private static final byte BIFF_NODE_TYPE = 0x7F;

	private static final int BIFF_VERSION = 0x01000000;

	/**
	 * Pre-order walk that pushes children 0..n-1, so the last child is popped first; reversing at
	 * the end puts children left to right before their parent. For a+b the walk visits +, b, a,
	 * and the reverse gives a, b, +. The converted node is stored, but the walk follows the
	 * original node's children.
	 */
	public void init(IContext context, IASTNode root) throws SyntaxException {
		nodes.clear();
		Stack<IASTNode> stack = new Stack<IASTNode>();
		stack.push(root);
		while (!stack.isEmpty()) {
			IASTNode curNode = stack.pop();
			if (!(curNode instanceof IRPNNode)) {
				throw new SyntaxException("节点[" + curNode.toString() + "]不支持逆波兰式计算。");
			}
			nodes.add(((IRPNNode) curNode).toRPNNode(context));
			for (int i = 0; i < curNode.childrenSize(); i++) {
				stack.push(curNode.getChild(i));
			}
		}
		java.util.Collections.reverse(nodes);
	}
	
	public int getDataType(IContext context) throws SyntaxException {
		// An empty expression reports type 0; otherwise the root, the last entry, gives the type.
		if (nodes.isEmpty()){
			return 0;
		}
		return nodes.get(nodes.size()-1).getType(context);
	}

	public Object evaluate(IContext context) throws SyntaxException {
		List<IRPNNode> result = evaluate(context, nodes);
		// A well-formed postfix list leaves exactly one item: the root's result, or a lone leaf
		// that evaluates itself.
		if (result.size() != 1) {
			throw new SyntaxException("逆波兰式计算错误，表达式无法完成计算：" + nodes);
		}
		return result.get(0).evaluate(context);
	}

	/**
	 * Returns the shared stack itself, so the result holds only until the next evaluation.
	 */
	private List<IRPNNode> evaluate(IContext context, List<IRPNNode> rpns) throws SyntaxException {
		stack.clear();
		for (int i = 0; i < rpns.size(); i++){
			IRPNNode node = rpns.get(i);
			int childrenSize = node.childrenSize();
			if (childrenSize == 0) {
				stack.push(node);
			} else {
				// popN only moves the top down, so the operands stay in the array; evalNode reads
				// them at size+i, then the result overwrites the first of those slots. For a, b,
				// +: size 2 drops to 0, the children are slots 0 and 1, and the result lands in
				// slot 0.
				stack.popN(childrenSize);
				stack.push(evalNode(context, node, childrenSize));
			}
		}
		return stack;
	}

	private DataNode evalNode(IContext context, IRPNNode node, int paramSize) throws SyntaxException {
		for (int i = 0; i < paramSize; i++) {
			// Children are rebound on every pass, so a node holds the operands of the latest
			// evaluation.
			node.setChild(i, stack.next(i));
		}
		return valueAsNode(node.evaluate(context));
	}

	/**
	 * Wraps a raw result as a DataNode leaf so a later operator can consume it; any other type
	 * takes its data type from DataType.typeOf.
	 */
	private DataNode valueAsNode(Object value) {
		if (value == null) {
			return DataNode.ANY_NULL;
		} else if (value instanceof Integer) {
			return DataNode.valueOf((Integer) value);
		} else if (value instanceof Double) {
			return DataNode.valueOf((Double) value);
		} else if (value instanceof String) {
			return DataNode.valueOf((String) value);
		} else if (value instanceof BigDecimal) {
			return DataNode.valueOf((BigDecimal) value);
		} else if (value instanceof ArrayData) {
			return DataNode.valueOf((ArrayData) value);
		} else if (value instanceof Boolean) {
			return DataNode.valueOf((Boolean) value);
		} else if (value instanceof Calendar) {
			return DataNode.valueOf((Calendar) value);
		} else {
			return new DataNode(null, DataType.typeOf(value), value);
		}
	}

	public boolean judge(IContext context) throws SyntaxException {
		Object obj = this.evaluate(context);
		// null counts as false, and a number is true when it compares unequal to zero, e.g. 0.0 is
		// false and -2 is true; any other value cannot be judged.
		if (obj == null) {
			return false;
		} else if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		} else if (obj instanceof Number) {
			double v = ((Number) obj).doubleValue();
			return (DataType.compare(v, 0D) != 0);
		} else {
			throw new SyntaxException("无法以判断模式执行该节点");
		}
	}

	public int execute(IContext context) throws SyntaxException {
		// Every entry but the last is evaluated, which leaves the last node's operands on the
		// stack; e.g. x, 1, op leaves [x, 1], and op then runs with those bound in order from the
		// stack bottom.
		List<IRPNNode> operands = evaluate(context, nodes.subList(0, nodes.size() - 1));
		IRPNNode operator = nodes.get(nodes.size() - 1);
		return execNode(context, operator, operands);
	}

	private int execNode(IContext context, IRPNNode operator, List<IRPNNode> operands)
			throws SyntaxException {
		for (int i = 0; i < operator.childrenSize(); i++) {
			operator.setChild(i, operands.get(i));
		}
		return operator.execute(context);
	}

	public void save(OutputStream outStream) throws SyntaxException, IOException {
		BIFFWriter writer = new BIFFWriter(outStream);
		// A version record under sign 1 comes first; load ignores it through its default branch.
		writer.write((byte) 1, BIFF_VERSION);
		for (IRPNNode node : nodes) {
			IBIFFOutput biff = writer.add(BIFF_NODE);
			BIFFWriter subWriter = biff.toWriter();
			// Each node record opens with the class name, so load can recreate the instance before
			// handing it the same reader.
			subWriter.write(BIFF_NODE_TYPE, node.getClass().getName());
			node.save(subWriter);
			biff.close();
		}
		writer.close();
	}

	public void load(InputStream inStream) throws SyntaxException, IOException {
		nodes.clear();
		BIFFReader reader = new BIFFReader(inStream);
		while (reader.hasNext()) {
			IBIFFInput biff = reader.next();
			switch (biff.sign()) {
			case BIFF_NODE:
				BIFFReader nodeReader = biff.toReader();
				IBIFFInput subBiff = nodeReader.next();
				if (subBiff.sign() != BIFF_NODE_TYPE) {
					throw new SyntaxException("逆波兰式加载流数据格式错误。");
				}
				String className = subBiff.readString();
				// SyntaxObjectProvider may return a cached shared object for some function classes
				// instead of a new one.
				IRPNNode node = SyntaxObjectProvider.createObject(className, IRPNNode.class);
				node.load(nodeReader);
				nodes.add(node);
				break;
			// Records with any other sign, including the version record, are skipped.
			default:
				// do nothing
			}
		}
	}
	
	@Override
	public String toString(){
		return nodes.toString();
	}
	
	public void writeExternal(ObjectOutput out) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		try {
			save(outStream);
		} catch (SyntaxException e) {
			// SyntaxException is wrapped because only IOException fits this signature.
			throw new IOException(e);
		}
		byte[] data = outStream.toByteArray();
		// The length prefix lets readExternal read back exactly the saved bytes.
		out.writeInt(data.length);
		out.write(data);
	}

	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		int len = in.readInt();
		byte[] data = new byte[len];
		in.readFully(data);
		ByteArrayInputStream inStream = new ByteArrayInputStream(data);
		try {
			load(inStream);
		} catch (SyntaxException e) {
			throw new IOException(e);
		}
	}

}
