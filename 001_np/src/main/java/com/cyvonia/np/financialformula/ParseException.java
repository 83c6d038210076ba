/*
 * Checked exception for formula parse failures, which can carry a list of ErrorInfo details.
 */
package com.cyvonia.np.financialformula;

import java.util.List;

public class ParseException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Stays null until setDetails is called, because no constructor fills it.
	 */
	private List<ErrorInfo> details;

	public ParseException() {
		super();
	}

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable e) {
		super(message, e);
	}

	public ParseException(Throwable e) {
		super(e);
	}

	public List<ErrorInfo> getDetails() {
		return details;
	}

	public void setDetails(List<ErrorInfo> details) {
		this.details = details;
	}
	
}
