/*
 * Serves an array to a wheel: the count is the array length, an index outside it yields null, and
 * each item shows its toString.
 */
package com.fenbetec.widget;

import com.allatro.startpoint.wheel.widget.WheelAdapter;

/**
 * 数组滚轮适配器
 */
public class LocaWheelAdapter<T> implements WheelAdapter {

	private T[] items;

	public LocaWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < items.length) {
			return items[index].toString();
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// 中文按2个英文字符算
		int max = 0;
		for (T item : items) {
			String text = item.toString();
			int length = 0;
			for (int i = 0; i < text.length(); i++) {
				// Chars below 0x80 count one and all others two, so "ab中" measures 4.
				length += text.charAt(i) < 0x80 ? 1 : 2;
			}
			max = Math.max(max, length);
		}
		return max;
	}
}
