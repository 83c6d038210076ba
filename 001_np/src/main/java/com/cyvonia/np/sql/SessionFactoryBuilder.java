/*
 * Collects table definition providers in order and skips null. build may be called repeatedly, and
 * each factory copies the list as it stands at that moment.
 */
package com.cyvonia.np.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link SessionFactory}构建器。
 */
public class SessionFactoryBuilder {

	private final List<TableDefineContainer> providers = new ArrayList<>();

	/**
	 * 增加表定义提供者，查找表时按增加的顺序查找；null被忽略。
	 * 
	 * @param provider 表定义提供者
	 * @return 本构建器
	 */
	public SessionFactoryBuilder addTableDefineProvider(TableDefineContainer provider) {
		if (provider != null) {
			providers.add(provider);
		}
		return this;
	}

	public SessionFactory build() {
		return new SessionFactory(providers);
	}

}
