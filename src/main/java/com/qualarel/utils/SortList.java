package com.qualarel.utils;

import com.qualarel.entity.ChatMsgEntity;

import java.util.Comparator;
import java.util.Date;

public class SortList implements Comparator {
	@Override
	public int compare(Object arg0, Object arg1) {
		int flag = 1;
		try {
			ChatMsgEntity model1 = (ChatMsgEntity) arg0;
			ChatMsgEntity model2 = (ChatMsgEntity) arg1;
			Date date1 = DateUtils.parse(model1.getDate(), "yyyy-MM-dd HH:mm:ss");
			Date date2 = DateUtils.parse(model2.getDate(), "yyyy-MM-dd HH:mm:ss");
			// A missing or unreadable date sorts after every readable one, the same way both ways.
			flag = date1 == null || date2 == null ? Boolean.compare(date1 == null, date2 == null) : date1.compareTo(date2);
		} catch (Exception e) {}
		return flag;
	}
}
