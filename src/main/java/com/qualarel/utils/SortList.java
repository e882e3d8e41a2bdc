/*
 * Orders ChatMsgEntity objects by their date strings, parsed as yyyy-MM-dd HH:mm:ss, oldest first.
 * The raw Comparator casts both arguments, and a failed cast or any other exception leaves the
 * result at 1, so the first argument sorts after the second.
 */
package com.qualarel.utils;

import com.qualarel.entity.ChatMsgEntity;

import java.util.Comparator;
import java.util.Date;

public class SortList implements Comparator {
	@Override
	public int compare(Object o1, Object o2) {
		int flag = 1;
		try {
			ChatMsgEntity model1 = (ChatMsgEntity) o1;
			ChatMsgEntity model2 = (ChatMsgEntity) o2;
			Date date1 = DateUtils.parse(model1.getDate(), "yyyy-MM-dd HH:mm:ss");
			Date date2 = DateUtils.parse(model2.getDate(), "yyyy-MM-dd HH:mm:ss");
			// A missing or unreadable date sorts after every readable one, the same way both ways.
			flag = date1 == null || date2 == null ? Boolean.compare(date1 == null, date2 == null) : date1.compareTo(date2);
		} catch (Exception e) {}
		return flag;
	}
}
