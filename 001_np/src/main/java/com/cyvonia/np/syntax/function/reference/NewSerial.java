/*
 * Hands out running serial numbers starting at 1. A call with no arguments uses one shared
 * counter. A call with arguments uses a separate counter for each distinct combination of argument
 * values. The per-group counters live in a sorted map that is built on the first call with
 * arguments and ordered by the argument types seen on that call. Cloning drops both counters, so
 * each copy starts counting again.
 */
package com.cyvonia.np.syntax.function.reference;

import com.cyvonia.np.syntax.DataType;
import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.SyntaxRuntimeException;
import com.cyvonia.np.syntax.ast.IASTNode;
import com.cyvonia.np.syntax.format.IDataFormator;
import com.cyvonia.np.syntax.format.IFormatable;
import com.cyvonia.np.syntax.function.Function;
import com.cyvonia.np.syntax.function.IMultiInstance;
import com.cyvonia.np.syntax.function.Parameter;
import com.cyvonia.np.syntax.parser.IContext;

import java.text.DecimalFormat;
import java.text.Format;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 生成序列号
 */
public final class NewSerial extends Function implements IMultiInstance, IFormatable {

	private static final long serialVersionUID = 1L;
	/**
	 * Counter for calls with no arguments; it is incremented before being returned, so the first
	 * such call yields 1.
	 */
	private int defaultSerial;
	/**
	 * Keys are arrays of evaluated argument values, and arrays compare by identity in hash maps,
	 * so a TreeMap with an element-wise comparator makes equal values land in the same group.
	 */
	private Map<Object[], Integer> groupedSerials;
	private int[] keyTypes;

	public NewSerial() {
		parameters().add(new Parameter("catagory", 0, "序列分组，在分组内生成序列号。", true));
		defaultSerial = 0;
	}

	@Override
	public String name() {
		return "NewSerial";
	}

	@Override
	public String title() {
		return "在指定分组内生成序列号，从1开始累加。";
	}

	@Override
	public int getResultType(IContext context, List<IASTNode> parameters) throws SyntaxException {
		return 3;
	}

	@Override
	public String category() {
		return "引用函数";
	}

	@Override
	public boolean isInfiniteParameter() {
		return true;
	}

	@Override
	public Object evalute(IContext context, List<IASTNode> parameters) throws SyntaxException {
		if (parameters.isEmpty()) {
			defaultSerial++;
			return defaultSerial;
		}
		if (groupedSerials == null)
			createGroupedSerials(context, parameters);

		Object[] key = createKey(context, parameters);
		// An unseen key starts at 1 and a seen key gets its last value plus one, so calls with
		// ("A"), ("B"), ("A") give 1, 1 and 2.
		Integer serial = groupedSerials.get(key);
		if (serial == null)
			serial = 1;
		else
			serial += 1;
		groupedSerials.put(key, serial);
		return serial;
	}

	private Object[] createKey(IContext context, List<IASTNode> parameters) throws SyntaxException {
		Object[] key = new Object[parameters.size()];
		for (int i = 0; i < parameters.size(); i++) {
			key[i] = parameters.get(i).evaluate(context);
		}
		return key;
	}

	private void createGroupedSerials(IContext context, List<IASTNode> parameters) throws SyntaxException {
		keyTypes = new int[parameters.size()];
		for (int i = 0; i < parameters.size(); i++) {
			keyTypes[i] = parameters.get(i).getType(context);
		}
		Comparator<Object[]> comparator = new Comparator<Object[]>() {
			@Override
			public int compare(Object[] arr1, Object[] arr2) {
				// Compares position by position using the types recorded on the first call; the
				// first unequal position decides the order.
				for (int i = 0; i < keyTypes.length; i++) {
					int c;
					try {
						// Comparator.compare cannot throw checked exceptions, so failures are
						// wrapped in the unchecked SyntaxRuntimeException.
						c = DataType.compare(keyTypes[i], arr1[i], arr2[i]);
					} catch (Exception e) {
						throw new SyntaxRuntimeException(e);
					}
					if (c != 0)
						return c;
				}
				return 0;
			}
		};
		groupedSerials = new TreeMap<>(comparator);
	}

	@Override
	public IDataFormator getDataFormator(IContext context) throws SyntaxException {
		return new IDataFormator() {
			@Override
			public Format getFormator(IContext context) throws SyntaxException {
				// Whole numbers with thousands grouping, e.g. 1234 is shown as "1,234".
				return new DecimalFormat("#,##0");
			}
		};
	}

	@Override
	public Object clone() {
		NewSerial result = (NewSerial) super.clone();
		// Reset so the copy does not share or continue the original's counters.
		result.groupedSerials = null;
		result.defaultSerial = 0;
		return result;
	}

}
