/*
 * Gathers, as compile-time constants, the string keys and the font size and dimension values that
 * other classes share. Every field belongs to the interface itself, so any class can read it by
 * name or by implementing the interface. Most members are key strings. FONT_SIZES lists the three
 * font sizes in order, and two shared maps are created here with no entries.
 */
package com.cynefen.common.ui.news.base;

import android.support.v4.util.ArrayMap;

/**
 * Fields in an interface are public, static and final even without those words, so each one here
 * is a single value shared across the program.
 */
public interface Constants {
	/**
	 * Has the same string as KEY_SHOW_LOCATION_TIP_1_ALIAS, so the two names refer to the same
	 * entry wherever either is used as a key.
	 */
	public static final String KEY_SHOW_LOCATION_TIP_1 = "key_show_location_tip_1";
	public static final String KEY_SHOW_FOCUS_TIP_CHAT = "key_show_focus_tip_chat";
	public static final String KEY_SHOW_FOCUS_LIVE_TIP = "key_show_focus_live_tip";
	public static final String KEY_SHOW_FOCUS_VIDEO_TIP = "key_show_focus_video_tip";
	/*
	 * 图片列表提示
	 */
	public static final String KEY_PICTURE_LIST_GUIDE = "picture_list_guide";
	/*
	 * 金币中心
	 */
	public static final String KEY_GOLD_SHOW_TIPS = "gold_show_tips";
	/*
	 * 消息中心
	 */
	public static final String KEY_MESSAGE_SHOW_TIPS = "message_show_tips";
	/*
	 * 我的视频
	 */
	public static final String KEY_LAST_MY_VIDEO_REDCOMMENT = "last_my_video_redcomment";
	/*
	 * 聊天室推荐关注
	 */
	public static final String KEY_SHOW_FOCUS_CHAT_TIP = "key_show_focus_chat_tip";
	/*
	 * 新功能推荐
	 */
	public static final String KEY_SHOW_FOCUS_NEW_FUNCTION_TIP = "key_show_focus_new_function_tip";
	/*
	 * 下载历史记录
	 */
	public static final String KEY_DOWNLOAD_VIDEO_RECORD = "key_download_video_record";

	/**
	 * These three values are upper case while most keys in this interface are lower case, so any
	 * code that reads or writes them must match this exact spelling.
	 */
	public static final String KEY_FIRST_RUN = "FIRST_RUN";

	public static final String KEY_HAS_PRAISE = "HAS_PRAISE";

	public static final String KEY_RUN_TIMES = "RUN_TIMES";

	public static final String KEY_FONT_SIZE = "font_size";

	public static final String KEY_LAST_REDDIGG = "last_reddigg";
	/**
	 * 小红点
	 */
	public static final String KEY_LAST_REDCOMMENT = "last_redcomment";

	/*
	 * 小视频小红点
	 */
	public static final String KEY_LAST_VIDEO_REDCOMMENT = "last_video_redcomment";
	/**
	 * 历史记录
	 */
	public static final String KEY_HISTORICAL_RECORDS = "historicalrecords_list";
	/**
	 * 阅读文章数量
	 */
	public static final String KEY_READNEWS_NUMBER = "readnews_number";

	/*
	 * 缓存打开日期
	 */
	public static final String KEY_CACHE_OPEN_DATE = "cacheopen_year_month_day";
	/*
	 * 缓存文章日期
	 */
	public static final String KEY_CACHE_NEWS_DATE = "cahenews_year_month_year";
	/*
	 * 分享文章的金币
	 */
	public static final String KEY_GOLD_CACHE_SHARE = "gold_cache_share";
	/*
	 * 视频日期
	 */
	public static final String KEY_CACHE_VIDEO_DATE = "cahevideo_year_month_day";
	/**
	 * 评论日期
	 */
	public static final String KEY_CACHE_COMMENT_DATE = "cahecommnet_year_month_day";

	/**
	 * 广告日期
	 */
	public static final String KEY_CACHE_AD_DATE = "cahead_year_month_day";
	/**
	 * 小视频菜单接口缓存
	 */
	public static final String KEY_VIDEO_MENU_CACHE = "video_menu_cache";

	/**
	 * The three sizes go from large to small here, but FONT_SIZES puts them in the other order.
	 */
	public static final int FONT_SIZE_LARGE = 22;
	public static final int FONT_SIZE_MEDIUM = 18;
	public static final int FONT_SIZE_SMALL = 16;
	/**
	 * Goes from smallest to largest, so index 0 gives 16, index 1 gives 18 and index 2 gives 22,
	 * and an index from a size choice maps straight onto a size.
	 */
	public static final int[] FONT_SIZES = { FONT_SIZE_SMALL, FONT_SIZE_MEDIUM,
			FONT_SIZE_LARGE };
	/**
	 * Starts empty. Final fixes only the reference, so anything put into this map is seen by every
	 * reader in the process.
	 */
	public static final ArrayMap<Integer, Integer> SIZE_MAP_PRIMARY = new ArrayMap<Integer, Integer>();
	/**
	 * Like SIZE_MAP_PRIMARY, this is one shared, changeable map that starts with no entries.
	 */
	public static final ArrayMap<Integer, Integer> SIZE_MAP_SECONDARY = new ArrayMap<Integer, Integer>();
	public static final int DIMENSION_LARGE = 80;
	public static final int DIMENSION_SMALL = 50;

	/**
	 * Has the same value as KEY_SHOW_LOCATION_TIP_1, so changing one string without the other
	 * would split what is now one key into two.
	 */
	public static final String KEY_SHOW_LOCATION_TIP_1_ALIAS = "key_show_location_tip_1";
	public static final String KEY_SHOW_LOCATION_TIP_2 = "key_show_location_tip_2";
}
