/*
 * Base class for operator nodes. It reports the OPERATOR node type, builds RPN placeholder nodes,
 * and saves or loads only the operand count. toRPNNode creates a fresh instance of the concrete
 * class by reflection and fills each operand slot with a typed null taken from the matching
 * child's type. load rebuilds the operand slots as untyped nulls from the saved count.
 */
package com.cyvonia.np.syntax.operator;

import com.cyvonia.np.io.BIFFReader;
import com.cyvonia.np.io.BIFFWriter;
import com.cyvonia.np.io.IBIFFInput;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.ASTNode;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.data.DataNode;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.syntax.rpn.IRPNNode;

import java.io.IOException;

/**
 * 运算符抽象节点。
 */
public abstract class OperatorNode extends ASTNode implements IOperator, IRPNNode {
	private static final long serialVersionUID = -8145732388206237255L;
	
	/** 运算数个数的字节码标识 */
	private static final byte BIFF_OPERAND_SIZE = 17;

	public OperatorNode(Token token) {
		super(token);
	}
	
	@Override
	public abstract String sign();
	
	@Override
	public abstract int level();

	public abstract boolean hasPrevOperand();
	
	public abstract boolean hasSuccOperand();
	
	@Override
	public final ASTNodeType getNodeType() {
		return ASTNodeType.OPERATOR;
	}
	
	@Override
	public IRPNNode toRPNNode(IContext context) throws SyntaxException {
		OperatorNode rpn;
		
		//nil节点
		try {
			// Class.newInstance needs an accessible no-argument constructor in each subclass;
			// instantiation or access failures are rethrown as SyntaxException.
			rpn = (OperatorNode) this.getClass().newInstance();
		} catch (InstantiationException e) {
			throw new SyntaxException(e);
		} catch (IllegalAccessException e) {
			throw new SyntaxException(e);
		}
		
		//每个运算数用对应类型的空节点占位
		for (int i = 0; i < childrenSize(); i++) {
			// Each child's type is taken in the given context, so a child of type 6 becomes
			// DataNode.nullOf(6) in the copy.
			int paramType = getChild(i).getType(context);
			rpn.setChild(i, DataNode.nullOf(paramType));
		}
		return rpn;
	}
	
	@Override
	public void save(BIFFWriter biff) throws SyntaxException, IOException {
		// Only the count of operands is written; the operand expressions themselves are not saved.
		biff.write(BIFF_OPERAND_SIZE, childrenSize());
	}
	
	@Override
	public void load(BIFFReader biff) throws SyntaxException, IOException {
		// If no record with sign 17 is read, the current number of children is kept.
		int operandSize = childrenSize();
		
		while (biff.hasNext()) {
			IBIFFInput in = biff.next();
			switch (in.sign()) {
				case BIFF_OPERAND_SIZE :
					operandSize = in.readInt();
					break;
			}
		}
		
		//每个运算数用空节点占位
		for (int i = 0; i < operandSize; i++) {
			// Types are not stored, so every slot gets DataNode.ANY_NULL instead of a typed null.
			setChild(i, DataNode.ANY_NULL);
		}
	}
}
