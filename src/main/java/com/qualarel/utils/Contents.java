/*
 * Collects app-wide constants in one class with no methods: a debug flag, two durations, and the
 * server endpoint addresses. Every endpoint is the base address plus a relative path. They group
 * roughly into account and statistics calls, follower statistics, follower grouping and naming,
 * and the chat calls under the Chats path. All fields are compile-time constants, so the compiler
 * copies their values into every class that reads them. After editing one, rebuild every class
 * that uses it, not only this one.
 */
package com.qualarel.utils;

public class Contents {

//	是否开启日志
	public final static boolean DEBUG = true;
	
//	长时间显示 & 短时间显示Toast
	public final static int LONG_SHOW = 800;
	/**
	 * LONG_SHOW and SHORT_SHOW are plain ints; UpdateDownloadUtil passes SHORT_SHOW as the
	 * duration argument of Toast.makeText.
	 */
	public final static int SHORT_SHOW = 400;

    /**
     * Every endpoint below is built by joining this value with a relative path, so changing it
     * moves all of them at once; it ends in a slash, so the relative paths must not start with
     * one.
     */
    public final static String BANGVHOSTADDRESS = "https://api.service.example/";
    /**
     * Some paths end with a slash and some do not; the slash is part of the constant, so anything
     * a caller appends follows it directly.
     */
    public final static String LOGIN             = BANGVHOSTADDRESS + "Api/Users/checklogin";
    public final static String STOPSEND          = BANGVHOSTADDRESS + "Api/Users/setStopSend";
    public final static String GETPUBLICNUMBER   = BANGVHOSTADDRESS + "Api/Users/getWeiXin/";
    public final static String GETSTATISTICAL    = BANGVHOSTADDRESS + "Api/Users/getHomeStatistics/";
    public final static String GETTASKBOARD      = BANGVHOSTADDRESS + "Api/Users/getAssignment/";
    public final static String GETOPERATIONLOG   = BANGVHOSTADDRESS + "Api/Users/getLog/";
    public final static String GETNUMBERINFO     = BANGVHOSTADDRESS + "Api/Users/getWeiXinDetail/";
    public final static String GETREMIND         = BANGVHOSTADDRESS + "Api/Users/getTodayRemind/";
    public final static String ADJUSTTIME        = BANGVHOSTADDRESS + "Api/Users/setImgTestDate";

    /**
     * The same base-plus-path rule holds for these and for the documented groups further down,
     * which split between the Users and Chats paths.
     */
    public final static String SET_SUGGESTION    = BANGVHOSTADDRESS + "Api/Users/setSuggestion/";
    public final static String URL_CONTACTUS     = BANGVHOSTADDRESS + "Api/Users/getContactUs/";
    public final static String URL_ABOUTUS       = BANGVHOSTADDRESS + "Api/Users/getAnenst";
    public final static String GET_UPDATE        = BANGVHOSTADDRESS + "Api/Users/getUpgrade/";

    /** 粉丝登录 */
    public final static String LOGIN_CUSTOMER   = BANGVHOSTADDRESS + "Api/Chats/checklogin/";
    /** 粉丝统计 */
    public final static String FUNS_STATIS      = BANGVHOSTADDRESS + "Api/Users/getFollowerMes/";
    /** 粉丝互动行为统计 */
    public final static String BEHAVIOR_STATIS  = BANGVHOSTADDRESS + "Api/Users/getFollowerInteractMes";
    /** 粉丝性别统计 */
    public final static String FUNS_GENDER      = BANGVHOSTADDRESS + "Api/Users/getFollowerSexMes/";
    /** 粉丝所在城市(或国家) */
    public final static String FUNS_CITY        = BANGVHOSTADDRESS + "Api/Users/getFollowerPropertyMes/";
    /** 粉丝来源渠道 */
    public final static String FUNS_CHANNL      = BANGVHOSTADDRESS + "Api/Users/getFollowerChannelMes/";
    /** 图文统计 */
    public final static String TUWEN_STATIS     = BANGVHOSTADDRESS + "Api/Users/getImgTextMes/";
    /** 图文关键字 */
    public final static String PHOTO_TXT_LIST   = BANGVHOSTADDRESS + "Api/Users/getImgCharacters";

    /** 获取粉丝分组 */
    public final static String GET_FOLLOWER_GROUP = BANGVHOSTADDRESS + "Api/Users/getGroup";
    /** 设置粉丝分组 */
    public final static String SET_FOLLOWER_GROUP = BANGVHOSTADDRESS + "Api/Users/setGroup";
    /** 设置粉丝姓名 */
    public final static String SET_FOLLOWER_NAME = BANGVHOSTADDRESS + "Api/Users/setFollowerName";

    /** 粉丝用户列表 */
    public final static String FUNS_CUSTOMER_LIST = BANGVHOSTADDRESS + "Api/Users/getFollowerNest";
    /** 聊天历史记录 */
    public final static String CHAT_HISTORY_LIST  = BANGVHOSTADDRESS + "Api/Chats/getfsMsgoldList/";
    /** 最新消息列表 */
    public final static String CHAT_NEW_MESSAGE_LIST  = BANGVHOSTADDRESS + "Api/Chats/updateSession";
    /** 获取客服信息 */
    public final static String CHAT_CUSTOMER_DATA  = BANGVHOSTADDRESS + "Api/Chats/messageRecord";
    /** 未受理粉丝 */
    public final static String CHAT_NOT_SERVICE_FUNS  = BANGVHOSTADDRESS + "Api/Chats/updateWaitAccess";
    /** 受理粉丝 */
    public final static String CHAT_NOT_SERVICE_ACCESSUSERS  = BANGVHOSTADDRESS + "Api/Chats/accessUsers";
    /** 发送消息 */
    public final static String CHAT_SENDDATA  = BANGVHOSTADDRESS + "Api/Chats/sendMSG";
    /** 关闭粉丝 */
    public final static String CLOSE_FUNS  = BANGVHOSTADDRESS + "Api/Chats/closeChat";
    /** 登出客服 */
    public final static String LOGIN_OUT  = BANGVHOSTADDRESS + "Api/Chats/loginOut";
}
