/*
 * Keeps int-keyed values in a SparseArray and records key order in a separate list, so values can
 * be read by key or by insertion position. Every method that changes entries updates both
 * structures together. Key lookups by position are linear scans that rely on KeyWrapper equality.
 */
package com.lorvinex.tools;

import android.util.SparseArray;

import java.util.ArrayList;

public class LinkedSparseArray<E> implements Cloneable {
	
	private ArrayList<KeyWrapper> mKeys;

	private SparseArray<E> mSparseArray;

	public LinkedSparseArray() {
		mKeys = new ArrayList<KeyWrapper>();
		mSparseArray = new SparseArray<E>();
	}

	public LinkedSparseArray(int initialCapacity) {
		mKeys = new ArrayList<KeyWrapper>(initialCapacity);
		mSparseArray = new SparseArray<E>(initialCapacity);
	}
	
	public int size() {
		return mKeys.size();
	}

	public E get(int key) {
		E e = mSparseArray.get(key);
		return e;
	}

	/**
	 * Putting an existing key replaces its value and keeps its original position.
	 */
	public void put(int key, E e) {
		if (indexOfKey(key) < 0) {
			mKeys.add(new KeyWrapper(key));
		}
		mSparseArray.put(key, e);
	}

	/**
	 * Moves an existing key to the given position. For example, with keys [a, b, c], put(a, e, 2)
	 * removes a at index 0 and shifts the position to 1, giving [b, a, c].
	 */
	public void put(int key, E e, int position) {
		int old = indexOfKey(key);
		if (old >= 0) {
			mKeys.remove(old);
			if (old < position) position--;
		}
		mSparseArray.put(key, e);
		mKeys.add(position, new KeyWrapper(key));
	}
	
	public void remove(int key) {
		mSparseArray.remove(key);
		// ArrayList.remove(Object) finds the entry through KeyWrapper.equals, so the key value is
		// enough to match.
		mKeys.remove(new KeyWrapper(key));
	}

	public void removeAt(int index) {
		KeyWrapper kw = mKeys.get(index);
		mSparseArray.remove(kw.mKey);
		mKeys.remove(index);
	}

	public E valueAt(int index) {
		KeyWrapper kw = mKeys.get(index);
		E e = mSparseArray.get(kw.mKey);
		return e;
	}
	
	public int indexOfKey(int key) {
		return mKeys.indexOf(new KeyWrapper(key));
	}

	public void clear() {
		mKeys.clear();
		mSparseArray.clear();
	}

	@SuppressWarnings("unchecked")
	@Override
	public LinkedSparseArray<E> clone() {
		LinkedSparseArray<E> clone = null;
		try {
			clone = (LinkedSparseArray<E>) super.clone();
			// Copies the key list and the sparse array, so structural changes to the clone do not
			// affect the original. The values themselves are shared.
			clone.mKeys = (ArrayList<KeyWrapper>) mKeys.clone();
			clone.mSparseArray = mSparseArray.clone();
		} catch (CloneNotSupportedException ignored) {
		}

		return clone;
	}

	private static class KeyWrapper {

		public final int mKey;

		public KeyWrapper(int key) {
			mKey = key;
		}

		@Override
		public boolean equals(Object o) {
			// Two wrappers are equal when they hold the same key, which lets indexOf and remove
			// match by key value.
			return super.equals(o) || (o instanceof KeyWrapper)
					&& mKey == ((KeyWrapper) o).mKey;
		}
	}
}
