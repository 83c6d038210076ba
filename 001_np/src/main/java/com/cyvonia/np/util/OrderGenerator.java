/*
 * Builds ids by joining three base-36 parts: the current milliseconds, a random tag fixed when the
 * class loads, and a counter shared by all threads that wraps around.
 */
package com.cyvonia.np.util;

import java.util.concurrent.atomic.AtomicLong;

/**
 * 序号生成器：生成不重复的、只含数字和字母的序号（不超过22个字符）
 */
public final class OrderGenerator {

	private static final AtomicLong SEQUENCE = new AtomicLong();

	private static final String PROCESS = Long.toString((long) (Math.random() * Integer.MAX_VALUE), 36);

	private OrderGenerator() {
	}

	public static String newOrder() {
		return Long.toString(System.currentTimeMillis(), 36) + PROCESS
				+ Long.toString(SEQUENCE.incrementAndGet() % 1679616, 36);
	}
}
