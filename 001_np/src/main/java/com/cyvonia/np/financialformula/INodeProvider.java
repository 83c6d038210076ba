/*
 * Contract for validating a formula and supplying its title.
 */
package com.cyvonia.np.financialformula;

public interface INodeProvider {
	
	public boolean validate(String formula) throws ParseException;
	
	public String getTitle(String formula) throws ParseException;

}
