/*
 * Console demo that prints the results of calling RDollar, IDCL and Substr directly through their
 * static callFunction methods on fixed sample arguments.
 */
package com.cyvonia.np.syntax;

import com.cyvonia.np.syntax.function.info.IDCL;
import com.cyvonia.np.syntax.function.text.RDollar;
import com.cyvonia.np.syntax.function.text.Substr;

public class SyntaxTest {
	public static void main(String[] args) {
		// R$
		System.out.println("R$(\"12110000689200060B\",17)="+RDollar.callFunction("12110000689200060B",17));
		// IDCL
		System.out.println("IDCL(\"12110000689200060\")="+IDCL.callFunction("12110000689200060"));
		// Substr
		System.out.println("Substr(\"要截取的字符串\",1,2)="+Substr.callFunction("要截取的字符串",1,2));
	}
}
