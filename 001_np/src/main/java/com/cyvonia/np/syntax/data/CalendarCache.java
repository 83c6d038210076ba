/*
 * Pools Calendar instances in one static, thread-safe queue: get takes a pooled one or makes a new
 * one and sets its time, and put hands it back for reuse.
 */
package com.cyvonia.np.syntax.data;

import java.util.Calendar;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 日期时间类缓存，Calendar类的构造比较慢，在计算过程中我们尽可能的使用缓存，这样
 * 效率更高一些。清使用Calendar类时，优先从缓存中获取。
 * 
 */
public class CalendarCache {
	private static Queue<Calendar> caches;

	static {
		caches = new ConcurrentLinkedQueue<Calendar>();
	}

	/**
	 * 获取默认时间戳的Calendar类
	 * @return Calendar
	 */
	public static Calendar get() {
		Calendar calendar = caches.poll();
		if(calendar == null)
			calendar = Calendar.getInstance();
		calendar.setTimeInMillis(0);
		return calendar;
	}
	
	/**
	 * 获取指定时间戳的Calendar对象
	 * @param timeInMillis 时间戳
	 * @return Calendar
	 */
	public static Calendar get(long timeInMillis) {
		Calendar calendar = caches.poll();
		if(calendar == null)
			calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timeInMillis);
		return calendar;
	}
	
	/**
	 * 将Calendar推入到缓存中
	 * @param calendar
	 */
	public static void put(Calendar calendar) {
		// Do not use a calendar after put, since a later get may give it to another caller; only
		// its time is reset then, not its zone or other settings.
		caches.offer(calendar);
	}
}
