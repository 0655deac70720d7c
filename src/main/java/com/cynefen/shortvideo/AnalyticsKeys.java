package com.cynefen.shortvideo;

/**
 * Analytics 统计常量配置
 *
 */
public interface AnalyticsKeys {

    //搜索发现页面
    //搜索发现页加载结果
    String loadResult = "load_result";//string 加载结果
    //用户搜索耗时
    String searchUserDuration = "search_user_duration";//int 搜索用户的耗时
    //用户搜索结果数
    String userResultAmount = "user_result_amount";//int 搜索用户结果数量
    //综合搜索耗时
    String searchMixDuration = "search_mix_duration";//int 综合搜索耗时
    //综合搜索结果数
    String mixResultAmount = "mix_result_amount";//int 综合搜索的结果数量
    //请求结果
    String result = "result"; //string 请求结果
    //搜索发现页加载耗时
    String loadDuration = "load_duration"; //int 搜索发现页加载耗时

    /**
     * All fields are implicitly public static final. The string value is the identifier, not the
     * field name, so renaming a field is harmless but editing a value is not.
     */
    String action = "action";//string 动作

    //通用
    String channel = "channel"; //string 频道id
    /**
     * videoClass, videoDuration, duration and speed carry no type note, unlike their neighbours.
     */
    String videoClass = "video_class";//视频类别
    String videoSecondaryClass = "video_secondary_class";//string 二级分类
    String commentClass = "comment_class";//string 评论类型
    String videoOrigin = "video_origin";//string 视频来源
    String playOrigin = "play_origin"; //string 视频播放情景
    String playPage = "play_page"; //string 视频播放页面
    String reportReasonId = "report_reason_id";//string 举报原因类型
    String reportReason = "report_reason";//string 举报原因（文字）
    String uploadingOrigin = "uploading_origin"; //string 视频上传页面来源
    String videoDuration = "video_duration";//视频时长
    String clearAmount = "clear_amount";//int 清空数量
    String videoId = "video_id";//string 视频id
    String duration = "duration";//播放时长
    String speed = "speed";//网速
    String url = "url"; //string 地址
    String errorType = "error_type";//string 出错的请求类型
    String playErrorCode = "play_error_code"; //string 播放结果
    /**
     * This value alone starts with a capital P. Changing its case produces a different string, so
     * the key would no longer match.
     */
    String pausedPosition = "Paused_position"; //暂停的位置
    /**
     * rotate has no type or meaning comment, so its value format is not fixed here.
     */
    String rotate = "rotate";

    //搜索用户结果
    String searchUserResult = "search_user_result";
    /**
     * Per their comments, the constants from here to searchMixResult are values, not keys.
     * searchMixResult itself is marked as a result type.
     */
    String click = "click";//string 点击
    String slide = "slide";//string 滑动
    String auto = "auto";//string 自动
    String success = "success";//string 成功
    String fail = "fail";//string 失败
    String close = "close";//string 关闭
    String autoPlay = "auto_play";//string 自动播放
    String manualPlay = "manual_play";//string 手动播放
    String cancel = "cancel";//string 取消
    String pull = "pull";//string 下拉
    String clickBottom = "click_bottom";//string 点击底部
    String comment = "comment";//string 评论
    String reply = "reply";//string 回复
    String album = "album";//string 相册
    String camera = "camera";//string 相机
    String magicCamera = "magic_camera";
    String single = "single";//string 单点
    String all = "all";//string 全部
    String searchMixResult = "search_mix_result";//string 搜索内容点击结果类型

    //埋点事件名称
    String clearSearchHistory = "clear_search_history";
    /**
     * From here on, the strings are event names. No two constants may share a string, or they
     * could not be told apart wherever the string is compared.
     */
    String selectChannel = "select_channel";
    String showVideo = "show_video";
    String likeVideo = "like_video";
    String videoDetailLoad = "video_detail_load";
    String videoListLoad = "video_list_load";
    String nextVideo = "next_video";
    String fullScreen = "full_screen";
    String commentVideo = "comment_video";
    String reportVideo = "report_video";
    String playVideoComplete = "play_video_complete";
    String playVideoValid = "play_video_valid";
    String playVideo = "play_video";
    String uploadingVideo = "uploading_video";
    String clearPlayHistory = "clear_play_history";
    String playVideoTimeout = "play_video_timeout";
    String playError = "play_error";
    String collectionVideo = "collection_video";
    String dislikeVideo = "dislike_video";
    String pauseVideo = "pause_video";
    String cancelLikeVideo = "cancel_like_video";
    String switchVideo = "switch_video";




}
