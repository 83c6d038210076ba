/*
 * Growable array stack that serves as the operand stack for postfix evaluation and is exposed as a
 * read-only List of its first size items. Popping only lowers size, so items above the top stay
 * readable through next until a push overwrites them.
 */
package com.cyvonia.np.syntax.rpn;

import java.util.AbstractList;

/**
 * 逆波兰计算栈。
 * <p>
 * 
 */
final class RPNStack<E> extends AbstractList<E> {

	private E[] items;

	private int size = 0;

	private static final int DEFAULT_CAPACITY = 8;

	private static final int DELTA_CAPACITY = 8;

	@SuppressWarnings("unchecked")
	public RPNStack() {
		items = (E[]) new Object[DEFAULT_CAPACITY];
	}
	
	public int size() {
		return size;
	}

	public void push(E item) {
		ensureCapacity();
		items[size] = item;
		size++;
	}

	private void ensureCapacity() {
		if (size >= items.length) {
			// Grows by a fixed 8 slots, e.g. from 8 to 16 on the ninth push.
			int newLength = items.length + DELTA_CAPACITY;
			@SuppressWarnings("unchecked")
			E[] newItems = (E[]) new Object[newLength];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
	}

	@Override
	public E get(int index) {
		return items[index];
	}

	public E peek() {
		return items[size - 1];
	}

	public E pop() {
		E last = items[size - 1];
		size--;
		return last;
	}

	public void popN(int n) {
		size -= n;
	}

	@Override
	public boolean isEmpty() {
		return size == 0;
	}

	@Override
	public void clear() {
		size = 0;
	}

	/**
	 * Reads offset slots above the current top, which is valid right after popN.
	 */
	public E next(int offset) {
		return items[size + offset];
	}

	protected void removeRange(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException();
	}

}
