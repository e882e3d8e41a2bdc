package com.qualarel.view.wheel;

/**
 * 滚轮选中项变化的监听
 */
public interface OnWheelChangedListener {
	/**
	 * @param oldValue 原来选中项的下标
	 * @param newValue 新选中项的下标
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
