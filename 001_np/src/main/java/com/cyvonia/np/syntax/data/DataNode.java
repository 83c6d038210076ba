/*
 * Holds one constant of a formula tree as a type code plus a raw value, which evaluate returns
 * unchanged; the node has no children and reports itself static. The same node renders itself as
 * formula text, SQL, Excel formula or JavaScript, each with its own handling of null. It
 * serializes to BIFF as a type record followed, when the value is non-null, by a value record.
 * Per-type null nodes, TRUE, FALSE and the int nodes from -128 to 127 are shared instances handed
 * out by nullOf, valueOf and optimize, so these must not be changed after they are built.
 */
package com.cyvonia.np.syntax.data;

import com.cyvonia.np.io.BIFFReader;
import com.cyvonia.np.io.BIFFWriter;
import com.cyvonia.np.io.IBIFFInput;
import com.cyvonia.np.io.IBIFFOutput;
import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.ast.ASTNode;
import com.cyvonia.np.syntax.ast.ASTNodeType;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.ast.Token;
import com.cyvonia.np.syntax.function.FunctionNode;
import com.cyvonia.np.syntax.function.date.DateValue;
import com.cyvonia.np.syntax.interpret.ISQLInfo;
import com.cyvonia.np.syntax.interpret.InterpretException;
import com.cyvonia.np.syntax.interpret.InterpretHelper;
import com.cyvonia.np.syntax.interpret.Language;
import com.cyvonia.np.syntax.interpret.ScriptInfo;
import com.cyvonia.np.syntax.parser.IContext;
import com.cyvonia.np.syntax.rpn.IRPNNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 公式中的数据节点
 *
 */
public final class DataNode extends ASTNode implements IASTNode, IRPNNode {
	private static final long serialVersionUID = 2880444073033948813L;

	/** 数据类型 */
	private int dataType;
	/** 当前的数据值 */
	private Object value;
	
	/**
	 * 空构造函数，提供序列化支持
	 */
	public DataNode() {
		// Leaves type 0 and a null value; load fills both, and save infers the type from the value
		// if it is still 0.
		super(null);
	}
	
	/**
	 * 构造函数
	 * @param token 数据的标记文本
	 * @param dataType 数据类型
	 * @param value 数据值
	 */
	public DataNode(Token token, int dataType, Object value) {
		super(token);
		this.dataType = dataType;
		this.value = value;
		// Type code 0 means infer: the code is taken from DataType.typeOf(value), so a caller may
		// pass 0 when it does not know the value's type.
		if(dataType == 0)
			this.dataType = DataType.typeOf(value);
	}
	
	/**
	 * 构建布尔值
	 * @param token 布尔值标记文本
	 * @param value boolean值
	 */
	public DataNode(Token token, boolean value) {
		// Each typed constructor fixes the code the switches below test: 1 for boolean, 2 for
		// Calendar, 3 for double, 6 for String and 11 for ArrayData; valueOf(BigDecimal) uses 10.
		this(token, 1, value);
	}
	
	/**
	 * 构建日期值
	 * @param token 日期值标记文本
	 * @param value 日期值
	 */
	public DataNode(Token token, Calendar value) {
		this(token, 2, value);
	}
	
	/**
	 * 构建数字值
	 * @param token 数字值标记文本
	 * @param value 数字值
	 */
	public DataNode(Token token, double value) {
		this(token, 3, value);
	}
	
	/**
	 * 构建数字值
	 * @param token 数字值标记文本
	 * @param value 数字值
	 */
	public DataNode(Token token, int value) {
		// The int goes through DataBuffer.valueOf, so values from -128 to 127 reuse one Double
		// instance each.
		this(token, 3, DataBuffer.valueOf(value));
	}
	
	/**
	 * 构建字符串值
	 * @param token 字符串标记文本
	 * @param value 字符串值
	 */
	public DataNode(Token token, String value) {
		this(token, 6, value);
	}
	/**
	 * 构建数组值
	 * @param token
	 * @param value
	 */
	public DataNode(Token token, ArrayData value) {
		this(token, 11, value);
	}
	
	/**
	 * 获取数据的类型
	 * @return int
	 * @see com.cyvonia.np.syntax.ast.ASTNode#getType(com.cyvonia.np.syntax.parser.IContext)
	 */
	public int getType(IContext context) {
		return dataType;
	}

	/**
	 * 获取节点类型
	 * @return ASTNodeType
	 * @see com.cyvonia.np.syntax.ast.ASTNode#getNodeType()
	 */
	public ASTNodeType getNodeType() {
		return ASTNodeType.DATA;
	}
	
	/**
	 * 获取数据表达式的值
	 * @return Object
	 * @see com.cyvonia.np.syntax.ast.ASTNode#evaluate(com.cyvonia.np.syntax.parser.IContext)
	 */
	public Object evaluate(IContext context) throws SyntaxException {
		// The stored object itself is returned, so changing a returned Calendar or ArrayData
		// changes this node as well.
		return value;
	}

	/**
	 * 获取子节点数，数据节点永远返回0
	 * @return int
	 * @see com.cyvonia.np.syntax.ast.ASTNode#childrenSize()
	 */
	public int childrenSize() {
		return 0;
	}

	/**
	 * 获取子节点，数据节点永远返回null
	 * @return null
	 * @see com.cyvonia.np.syntax.ast.ASTNode#getChild(int)
	 */
	public IASTNode getChild(int index) {
		return null;
	}

	/**
	 * 数据节点永远是静态的
	 * @return true
	 * @see com.cyvonia.np.syntax.ast.ASTNode#isStatic(com.cyvonia.np.syntax.parser.IContext)
	 */
	public boolean isStatic(IContext context) {
		return true;
	}
	
	/**
	 * 判断数据为NULL
	 * @return 为null返回true，否则返回false
	 */
	public boolean isNull() {
		// Only the value is tested, so a node with any type code can be null; the shared null
		// constants differ only in their code.
		return value == null;
	}
	
	/**
	 * 判断是否支持指定的目标语言的翻译
	 * @param lang 目标语言
	 * @return 永远返回true
	 * @see com.cyvonia.np.syntax.ast.ASTNode#support(com.cyvonia.np.syntax.interpret.Language)
	 */
	public boolean support(Language lang) {
		return true;
	}

	/**
	 * 将数据结点转化为字符串公式，常量值按最大可能输出结果！
	 * @param context 上下文环境
	 * @param buffer 字符串缓冲区
	 * @param info 这个参数不起作用
	 * @throws InterpretException 转化为公式时发生错误
	 * @see com.cyvonia.np.syntax.ast.ASTNode#toFormula(com.cyvonia.np.syntax.parser.IContext, java.lang.StringBuilder, java.lang.Object)
	 */
	protected void toFormula(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		// A null value becomes the NULL keyword before the switch, so no per-type branch ever sees
		// null.
		if(isNull()) {
			buffer.append("NULL");
			return;
		}
		
		switch(dataType) {
		case 2:
			// Dates are the formatValue text inside single quotes.
			buffer.append('\'').append(DataType.formatValue(2, value)).append('\'');
			break;
		case 6:
			// The backslash is escaped first; escaping it later would double the backslashes just
			// added for the other characters. For example, text a"b is written as "a\"b", and a
			// tab becomes the two characters \t.
			String val = (String)value;
			//双引号是String的关键字，在字符串中确保双引号正常使用
			val = val.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\'", "\\\'").replace("\t", "\\t")
				.replace("\r", "\\r").replace("\n", "\\n");
			buffer.append('\"').append(val).append('\"');
			break;
		default :
			// Numbers, booleans, arrays and any other code are written as formatValue's text
			// without quotes.
			buffer.append(DataType.formatValue(dataType, value));
		}
	}

	/**
	 * 将数据结点转化为SQL表达式
	 * @param context 上下文环境
	 * @param buffer 字符串缓冲区
	 * @param info SQL信息
	 * @throws InterpretException 转化为SQL时发生错误
	 * @see com.cyvonia.np.syntax.ast.ASTNode#toSQL(com.cyvonia.np.syntax.parser.IContext, java.lang.StringBuilder, com.cyvonia.np.syntax.interpret.ISQLInfo)
	 */
	protected void toSQL(IContext context, StringBuilder buffer, ISQLInfo info) throws InterpretException {
		// Forwards the stored type and value and keeps the context, which the date branch passes
		// on.
		toSQL(context, buffer, dataType, value, info);
	}
	
	/**
	 * 静态方法，不带上下文环境将数据转化为SQL表达式
	 */
	public static void toSQL(StringBuilder buffer, int dataType, Object value, ISQLInfo info) throws InterpretException {
		// Passes a null context, which reaches the interpret call in the date branch.
		toSQL(null, buffer, dataType, value, info);
	}
	
	/**
	 * 静态方法，前面两个方法的底层调用处
	 *
	 * @param context
	 * @param buffer
	 * @param dataType
	 * @param value
	 * @param info
	 * @throws InterpretException
	 */
	public static void toSQL(IContext context, StringBuilder buffer, int dataType, Object value, ISQLInfo info) throws InterpretException {
		//这里value也有可能是个数组，如开窗函数的sql
		if(dataType == 11) {
			// Arrays become a parenthesised, comma-separated list; a null array gives () and null
			// items are skipped, so [a, null, b] gives (a,b).
			buffer.append('(');
			if(value != null) {
				ArrayData arr = (ArrayData)value;
				boolean itemFlag = false;
				for(Object item : arr) {
					if(item == null)
						continue;
					// itemFlag puts a comma before every written item except the first, so skipped
					// nulls leave no empty slot.
					if(itemFlag)
						buffer.append(',');
					else
						itemFlag = true;
					
					// The element format comes from arr.baseType() rather than from each item:
					// strings are quoted with single quotes and booleans become 1 or 0.
					if(arr.baseType() == 6)
						InterpretHelper.appendQuoteString(buffer, item.toString(), '\'');
					else if(arr.baseType() == 1){
						boolean val;
						// A boolean item may be a Boolean, a number or text: a number counts as
						// true when DataType.compare finds it differs from 0, and text goes
						// through Boolean.parseBoolean, so 2 gives 1 and "yes" gives 0.
						if(item instanceof Boolean) 
							val = (Boolean)item;
						else if(item instanceof Number)
							val = DataType.compare(((Number)item).doubleValue(), 0) != 0;
						else
							val = Boolean.parseBoolean(item.toString());
						buffer.append(val ? "1" : "0");
					} else
						buffer.append(DataType.formatValue(arr.baseType(), item));
				}
			}
			
			buffer.append(')');
			return;
		}
		
		//其他的增加NULL值的判断，当null放在数值计算（+、-、*、/）时，计算结果应该是null
		if(value == null) {
			// Outside arrays, a null of any type code is written as NULL.
			buffer.append("NULL");
			return;
		}
		
		switch(dataType) {
		case 3:
		case 10:
			buffer.append(DataType.formatValue(dataType, value));
			break;
		case 2:
			// Dates are not written as literals: the formatted text becomes a string DataNode,
			// which is the argument of a FunctionNode with DateValue, and that node translates
			// itself to SQL into the same buffer.
			String dateStr = DataType.formatValue(2, value);
			DataNode dateVal = DataNode.valueOf(dateStr);
			FunctionNode toDate = new FunctionNode(null, new DateValue(), dateVal);
			toDate.interpret(context, buffer, Language.SQL, info);
			break;
		case 6:
			InterpretHelper.appendQuoteString(buffer, value.toString(), '\'');
			break;
		case 1:
			// Booleans are written as 1 or 0, as in the array branch.
			buffer.append(((Boolean)value).booleanValue() ? '1' : '0');
			break;
		default:
			// Any other code, including one typeOf returned for an unlisted class, stops
			// translation with InterpretException.
			throw new InterpretException("SQL翻译时遇到未支持的数据类型：" + DataType.toString(dataType));
		}
	}
	
	@Override
	protected void toExcel(IContext context, StringBuilder buffer, Object info) throws InterpretException {
		// Excel nulls take default values instead of a NULL keyword: a number gives 0, a string
		// gives "", a boolean gives 0 and an array gives {}; only a null date fails.
		switch(dataType) {
		case 3:
		case 10:
			if(value == null) //数据为NULL时，按0来处理（符合EXCEL的公式规则）
				buffer.append('0');
			else
				buffer.append(value);
			break;
		case 6:
			if(value == null) //数据为NULL时，按空字符串来处理（符合EXCEL的公式规则）
				buffer.append("\"\"");
			else 
				InterpretHelper.appendQuoteString(buffer, value.toString(), '\"');
			break;
		case 2: //EXCEL公式中的日期型比较特殊，此处需要调用DATEVALUE来转化
			if(value == null)
				throw new InterpretException("无法将空日期常量转化为Excel语法！");
			// Dates are written as a DATEVALUE call on the quoted formatValue text.
			buffer.append("DATEVALUE(\"").append(DataType.formatValue(dataType, value)).append("\")");
			break;
		case 1:
			// A null boolean counts as false and prints 0.
			buffer.append(value != null && ((Boolean)value).booleanValue() ? '1' : '0');
			break;
		case 11: //数组类型
			if(value == null) {
				buffer.append("{}");
				return;
			}
			
			ArrayData arr = (ArrayData)value;
			// String arrays are refused before any brace is appended.
			if(arr.baseType() == 6) 
				throw new InterpretException("字符型数组无法转化为Excel公式！");
			
			buffer.append("{");
			// A ySize of 0 marks a one-dimensional array, written by iteration; otherwise rows are
			// walked with get(x, y), with ',' between columns and ';' between rows. For example, a
			// 2 by 2 array gives {a,b;c,d}, and a null element prints 0.
			if(arr.ySize() == 0) { //一维数组
				boolean itemFlag = false;
				for(Object elem : arr) {
					if(itemFlag)
						buffer.append(',');
					else
						itemFlag = true;
					buffer.append(elem == null ? "0" : elem.toString());
				}
			} else {
				boolean rowFlag = false;
				for(int y = 0; y < arr.ySize(); y++){
					if(rowFlag)
						buffer.append(';');
					else
						rowFlag = true;
					
					boolean itemFlag = false;
					for(int x = 0; x < arr.xSize(); x++){
						if(itemFlag)
							buffer.append(',');
						else
							itemFlag = true;
						
						Object elem = arr.get(x, y);
						buffer.append(elem == null ? "0" : elem.toString());
					}
				}
			}
			buffer.append("}");
			break;
		default:
			throw new InterpretException("翻译为SQL公式时遇到未支持的常量类型：" + DataType.toString(dataType));
		}
	}
	
	/**
	 * 生成JavaScript代码，主要生成一个新的数据对象的代码
	 * @param context 上下文环境
	 * @param buffer 表达式字符串缓冲区
	 * @param info 脚本汇总信息
	 * @throws InterpretException 生成代码失败时发生
	 */
	protected void toJavaScript(IContext context, StringBuilder buffer, ScriptInfo info) throws InterpretException {
		// Emits one JavaScript statement that builds a StaticDataNode from the raw value, the type
		// code and the null flag. A null value appends as the text null; a string or a date is
		// quoted (and escaped) as in formula text.
		String dataName = info.getNodeName(this.getClass());
		//创建一个数据值
		buffer.append("var ").append(dataName).append(" = ").append("new StaticDataNode(");
		if((dataType == 6 || dataType == 2) && !isNull())
			toFormula(context, buffer, info);
		else
			buffer.append(value);
		buffer.append(",").append(dataType).append(",")
			.append(isNull()).append(");");
	}	
	
	/**
	 * 将数据结点转化为字符串公式，常量值按最大可能输出结果！
	 * @param buffer 字符串缓冲区
	 */
	public void toString(StringBuilder buffer) {
		// Produces formula text with no context; if toFormula throws, a null prints as lowercase
		// null and any other value as its formatValue text.
		try {
			toFormula(null, buffer, null);
		}catch(InterpretException e) {
			//转化为公式失败时，根据当前常量的类型，直接按最大的显示结果来输出
			if(isNull())
				buffer.append("null");
			else 
				buffer.append(DataType.formatValue(dataType, value));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.cyvonia.np.syntax.rpn.IRPNNode#toRPNNode(com.cyvonia.np.syntax.parser.IContext)
	 */
	public IRPNNode toRPNNode(IContext context) throws SyntaxException {
		// A data node is its own RPN form, so the same instance is returned.
		return this;
	}
	
	/**
	 * 将节点对象数据序列化
	 * @param biff BIFF数据输出器
	 * @throws SyntaxException 序列化失败发生
	 * @throws IOException 序列化失败发生
	 */
	public void save(BIFFWriter biff) throws SyntaxException, IOException {
		// A node still at type 0 has its type inferred and stored here, so save can change the
		// node's dataType field.
		if(dataType == 0)
			dataType = DataType.typeOf(value);
		
		// The type record comes first; a null value writes nothing more, and load reads that back
		// as a null value.
		biff.write(BIFF_DATATYPE, dataType);
		if(value == null) return;
		
		switch(dataType) {
		case 1 :
			biff.write(BIFF_DATAVALUE, ((Boolean)value).booleanValue());
			break;
		case 2 :			
			biff.write(BIFF_DATAVALUE, (Calendar)value);
			break;
		case 10 :
			biff.write(BIFF_DATAVALUE, (BigDecimal)value);
			break;
		case 3 :
			// Type 3 is written as a double taken from any Number, so it reloads as a Double.
			biff.write(BIFF_DATAVALUE, ((Number)value).doubleValue());
			break;
		case 6 :
			biff.write(BIFF_DATAVALUE, (String)value);
			break;
		case 11:
			// Arrays are nested: a sub-record is opened, the array saves into its data stream, and
			// the sub-record is then closed.
			IBIFFOutput out = biff.add(BIFF_DATAVALUE);
			((ArrayData)value).save(out.data());
			out.close();
			break;
		default:
			// An unsupported code throws only after its type record has been written.
			throw new IOException("程序遇到未支持序列化的数据类型：" + dataType);
		}
	}
	
	/**
	 * 从二进制序列化对象中加载数据
	 * @param biff BIFF数据读取器
	 * @throws SyntaxException 二进制数据反序列化失败发生
	 * @throws IOException 加载出错
	 */
	public void load(BIFFReader biff) throws SyntaxException, IOException {
		// The fields are replaced in place and reset first, so a stream with no value record
		// leaves the node null. Running load on a shared node such as TRUE or a cached int node
		// would change it for every holder.
		dataType = 0;
		value = null;
		
		while(biff.hasNext()) {
			IBIFFInput in = biff.next();
			// The value switch uses the type read so far, so the type record must come before the
			// value record, as save writes them; a value with no type before it meets code 0 and
			// throws. Records with other tags are skipped.
			if(in.sign() == BIFF_DATATYPE) {
				dataType = in.readInt();
				continue;
			} else if(in.sign() == BIFF_DATAVALUE) {
				switch(dataType) {
				case 1 :
					value = Boolean.valueOf(in.readBoolean());
					break;
				case 2 :			
					value = in.readDateTime();
					break;
				case 10:
					value = in.readBigDecimal();
					break;
				case 3 :
					value = in.readDouble();
					break;
				case 6 :
					value = in.readString();
					break;
				case 11:
					// The array starts at 0 by 0 and is filled by its own load from the nested
					// stream.
					ArrayData arr = new ArrayData(0, 0);
					arr.load(in.data());
					value = arr;
					break;
				default:
					throw new IOException("程序遇到未支持序列化的数据类型：" + dataType);
				}
			}
		}
	}
	
	/**
	 * Tags that mark the two record kinds written by save and read by load; streams already saved
	 * depend on these values.
	 */
	private static final byte BIFF_DATATYPE	= 0x11;
	private static final byte BIFF_DATAVALUE	= 0x12;
	
	/**
	 * 任意类型的常量空，静态常量，NULL的其他类型复用
	 */
	public static final DataNode ANY_NULL		= new DataNode(null, 0, null);
	/**
	 * 布尔类型的常量空，静态常量，NULL的其他类型复用
	 */
	public static final DataNode BOOL_NULL		= new DataNode(null, 1, null);
	/**
	 * 日期类型的常量空，静态常量，NULL的其他类型复用
	 */
	public static final DataNode DATE_NULL		= new DataNode(null, 2, null);
	/**
	 * 数字类型的常量空，静态常量，NULL的其他类型复用
	 */
	public static final DataNode NUMERIC_NULL	= new DataNode(null, 3, null);
	/**
	 * 字符串类型的常量空，静态常量，NULL的其他类型复用
	 */
	public static final DataNode STRING_NULL	= new DataNode(null, 6, null);
	/**
	 * BigDecimal类型的空常量
	 */
	public static final DataNode BIGDECIMAL_NULL = new DataNode(null, 10, null);
	/**
	 * 数组类型的常量空
	 */
	public static final DataNode ARRAY_NULL = new DataNode(null, 11, null);
	
	/**
	 * 获取指定数据类型的NULL数据
	 * @param dataType 数据类型
	 * @return DataNode
	 */
	public static DataNode nullOf(int dataType) {
		// Known codes map to shared null nodes, while any other code gets a new node on each call,
		// so comparing by identity works only for the listed codes.
		switch(dataType) {
		case 0: return ANY_NULL;
		case 1: return BOOL_NULL;
		case 2: return DATE_NULL;
		case 3: return NUMERIC_NULL;
		case 6: return STRING_NULL;
		case 10: return BIGDECIMAL_NULL;
		case 11: return ARRAY_NULL;
		default: return new DataNode(null, dataType, null);
		}
	}
	
	/**
	 * 布尔类型的常量值
	 */
	public static final DataNode TRUE = new DataNode(null, true);
	
	/**
	 * 布尔类型的常量值
	 */
	public static final DataNode FALSE = new DataNode(null, false);
	
	/**
	 * 获取false/true常量
	 * @param value false/true常量
	 * @return DataNode
	 */
	public static DataNode valueOf(boolean value) {
		// Both results are shared instances, so no new node is made.
		return value ? TRUE : FALSE;
	}
	
	/**
	 * 获取日期常量数据
	 * @param value 日期值
	 * @return DataNode
	 */
	public static DataNode valueOf(Calendar value) {
		// A null date gives the shared DATE_NULL instead of a new node.
		return value == null ? DATE_NULL : new DataNode(null, value);
	}
	
	/**
	 * 获取int值的数据节点，其中-128<=v<=127的值为缓存常量
	 * @param value 数字值
	 * @return DataNode
	 */
	public static DataNode valueOf(int value) {
		// Values from -128 to 127 map to NodeCache slot value + 128, so 5 gives slot 133; other
		// values get a new node holding a Double.
		if(value >= -128 && value <= 127)
			return NodeCache.cache[value + 128];
		return new DataNode(null, 3, Double.valueOf(value));
	}
	
	/**
	 * 获取double值的数据节点，每次都新建对象
	 * @param value
	 * @return DataNode
	 */
	public static DataNode valueOf(double value) {
		return new DataNode(null, value);
	}
	
	/**
	 * 获取字符类型的常量数据，当value为null时，返回STRING_NULL，否则新建对象并返回
	 * @param value 字符类型（可以为null）
	 * @return DataNode
	 */
	public static DataNode valueOf(String value) {
		// As with dates, null maps to the shared typed null.
		return value == null ? STRING_NULL : new DataNode(null, value);
	}
	
	/**
	 * 获取BigDecimal数据
	 * @param value
	 * @return DataNode
	 */
	public static DataNode valueOf(BigDecimal value) {
		// A BigDecimal keeps type 10 instead of being turned into a double.
		return value == null ? BIGDECIMAL_NULL : new DataNode(null, 10, value);
	}
	
	/**
	 * 获取数组类型的常量
	 * @param value 数组值(可以为null)
	 * @return DataNode
	 */
	public static DataNode valueOf(ArrayData value) {
		// Arrays keep the reference passed in, so later changes to that ArrayData show through the
		// node.
		return value == null ? ARRAY_NULL : new DataNode(null, 11, value);
	}
	
	/**
	 * As a nested holder class, its tables are built when valueOf(int) or optimize first touches
	 * it, not when DataNode loads.
	 */
	private static class NodeCache {
		static final DataNode[] cache = new DataNode[256];
		static final Map<Object, DataNode> map = new HashMap<Object, DataNode>();
		
        static {
            // Each slot is built by the int constructor, so its value is the Double shared with
            // DataBuffer's table.
            for(int i = 0; i < cache.length; i++)
            	cache[i] = new DataNode(null, i - 128);
            
            for(DataNode n : cache) {
               	// The map is keyed by the stored value, with the two Booleans added, so optimize
               	// can find a shared node by equals on the value alone.
               	map.put(n.value,  n);
            }
            map.put(TRUE.value, TRUE);
            map.put(FALSE.value, FALSE);
        }
	}

	/**
	 * 常量优化
	 * @see com.cyvonia.np.syntax.ast.ASTNode#optimize(com.cyvonia.np.syntax.parser.IContext,int)
	 */
	public IASTNode optimize(IContext context, int level) throws SyntaxException {
		// A null node becomes the shared null for its type code.
		if(isNull())
			return nullOf(getType(context));
		
		// A value equal to a cached key returns that node, which has a null token. For example, a
		// node holding Double 5.0 is replaced by the slot-133 node, while Double 5.5 or BigDecimal
		// 5 finds no key.
		DataNode ret = NodeCache.map.get(value);
		if(ret != null)
			return ret;
		
		// Any other value is handled by the base class optimization.
		return super.optimize(context, level);
	}
}
