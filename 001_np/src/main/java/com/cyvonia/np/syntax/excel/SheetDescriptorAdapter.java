/*
 * Base for sheet descriptors that also carry a Properties set, created empty for each instance.
 * PrintOptionHandler reads its print options from these properties.
 */
package com.cyvonia.np.syntax.excel;

import java.util.Properties;

/**
 * 工作表描述器的适配器。 <br>
 * 主要为<code>ISheetDescriptor</code>增加属性集管理。
 */
public abstract class SheetDescriptorAdapter implements ISheetDescriptor {
	private Properties properties;

	public SheetDescriptorAdapter() {
		this.properties = new Properties();
	}

	public Properties properties() {
		return this.properties;
	}
}
