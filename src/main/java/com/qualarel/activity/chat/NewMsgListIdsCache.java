/*
 * Holds two process-wide static collections, a list of message ids and a string map, created when
 * the class loads; clearCache empties both in place, so references held elsewhere stay valid.
 */
package com.qualarel.activity.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天界面缓存创建
 */
public class NewMsgListIdsCache {
    // 消息ids
    public static List<String> mNewOpenid = null;
    public static Map<String, String> mapContent = null;

    static {
        if (mNewOpenid == null) {
            mNewOpenid = new ArrayList<String>();
        }
        if (mapContent == null) {
            mapContent = new HashMap<String, String>();
        }
    }

    public static void clearCache() {
        mNewOpenid.clear();
        mapContent.clear();
    }
}
