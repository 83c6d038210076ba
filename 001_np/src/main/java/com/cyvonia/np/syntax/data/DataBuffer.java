/*
 * Hands out shared Double objects for small integers, so hot integer constants are not boxed anew
 * on every call.
 */
package com.cyvonia.np.syntax.data;

/**
 * 提供常用数据在堆内存中的缓存
 */
public class DataBuffer {
	private DataBuffer() {}
	
	/**
	 * 获取数字类型的Double值，其中-128<=v<=127的数据直接由缓存返回，其他
	 * 的新建并返回
	 * @param v 整数值
	 * @return Double
	 */
	public static Double valueOf(int v) {
		// The slot index is v + 128, so -128 uses slot 0 and 127 uses slot 255; values outside the
		// range get a new Double.
		if(v >= -128 && v <= 127)
			return IntDoubleCache.cache[v + 128];
		return Double.valueOf(v);
	}
	
	private static class IntDoubleCache {
		static final Double cache[] = new Double[256];

        static {
            for(int i = 0; i < cache.length; i++)
            	cache[i] = new Double(i - 128);
        }
	}
}
