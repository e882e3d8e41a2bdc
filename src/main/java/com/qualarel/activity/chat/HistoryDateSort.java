/*
 * Orders HistoryListDatas newest first by parsing each FsendMsgtime in "yyyy-MM-dd HH:mm:ss" form
 * and putting the later date ahead.
 */
package com.qualarel.activity.chat;

import com.qualarel.entity.HistoryListDatas;
import com.qualarel.utils.DateUtils;

import java.util.Comparator;
import java.util.Date;

/**
 * 根据时间排序
 */
public class HistoryDateSort implements Comparator {
    public int compare(Object o1, Object o2) {
        HistoryListDatas model1 = (HistoryListDatas) o1;
        HistoryListDatas model2 = (HistoryListDatas) o2;
        // 按FsendMsgtime倒序
        Date date1 = DateUtils
                .parse(model1.getFsendMsgtime(), "yyyy-MM-dd HH:mm:ss");
        Date date2 = DateUtils
                .parse(model2.getFsendMsgtime(), "yyyy-MM-dd HH:mm:ss");
        // The operands are swapped to get descending order: o1 at 09:00 and o2 at 10:00 give a
        // positive result, so o2 sorts first.
        return date2.compareTo(date1);
    }

}
