/*
 * Parse context that holds an ordered list of query listeners and a binding object. Listeners are
 * registered by adding them to the live list returned by getListeners.
 */
package com.cyvonia.np.syntax.sql;

import com.cyvonia.np.syntax.SyntaxException;
import com.cyvonia.np.syntax.parser.IContext;

import java.util.ArrayList;
import java.util.List;

public class SQLQueryContext implements IContext {

	private List<ISQLQueryListener> listeners = new ArrayList<ISQLQueryListener>();
	private Object bindingObject;
	/**
	 * SQL分析结果的数据类型。
	 */
	public static final int DATATYPE_SQL = 5100;

	public List<ISQLQueryListener> getListeners() {
		return this.listeners;
	}

	/**
	 * Asks the listeners in list order and returns the first non-null ParamInfo, or null when no
	 * listener knows the name.
	 */
	public ISQLQueryListener.ParamInfo findParam(String paramName) throws SyntaxException {
		for (ISQLQueryListener listener : this.listeners) {
			ISQLQueryListener.ParamInfo info = listener.findParam(paramName);
			if (info == null) {
				continue;
			}
			return info;
		}
		return null;
	}

	public Object getBindingObject() {
		return this.bindingObject;
	}

	public void setBindingObject(Object bindingObject) {
		this.bindingObject = bindingObject;
	}
}
