/*
 * Declares the Retrofit HTTP API for videos, comments, replies, users, favourites, search,
 * history, reports and upload credentials, resolved against baseUrl. Each method maps to one
 * request. @Path values fill the braces in the relative URL, and @Query values are appended to the
 * query string. @Field values form a url-encoded body, which is why those methods also carry
 * @FormUrlEncoded, and @Body objects are serialized by the Retrofit converter. Return types are Rx
 * Observables: Void means the response body is discarded, while some listings come wrapped in
 * ApiResponse and others arrive as bare lists or objects.
 */
package com.cynefen.shortvideo.api;

import com.cynefen.common.config.AppConfig;
import com.cynefen.news.netsdk.model2.ApiResponse;
import com.cynefen.shortvideo.model.FocusUserVideoList;
import com.cynefen.shortvideo.model.KeyWord;
import com.cynefen.shortvideo.model.OtherInfoResult;
import com.cynefen.shortvideo.model.RecommendFocusInfo;
import com.cynefen.shortvideo.model.ReleaseInfo;
import com.cynefen.shortvideo.model.ReportReason;
import com.cynefen.shortvideo.model.SearchHistory;
import com.cynefen.shortvideo.model.SearchUser;
import com.cynefen.shortvideo.model.VideoCategory;

import java.util.List;

import model.Comment;
import model.Reply;
import model.ReplyMsg;
import model.UploadBucketInfo;
import model.Video;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * An implementation is obtained from ServiceCache in VideoRepository rather than written by hand.
 */
public interface VideoService {
    /**
     * Interface fields are implicitly static and final, so this is read from AppConfig once, when
     * the interface is first initialized, and later config changes do not alter it.
     */
    String baseUrl = AppConfig.getInstance().getExtraData();

    /**
     * 获取视频列表
     *
     * @return 视频列表
     */
    @GET("videos")
    Observable<List<Video>> getVideos();

    /**
     * 上报视频播放次数
     *
     * @param videoId video id
     * @return null
     */
    @PUT("videos/{video_id}/play")
    Observable<Void> reportPlay(@Path("video_id") String videoId,
                                @Query("trace_id") String traceId,
                                @Query("from_search") int fromSearch);

    /**
     * 赞视频
     */
    @PUT("videos/{video_id}/praise")
    Observable<Void> praiseVideo(@Path("video_id") String videoId);

    /**
     * 取消赞视频
     */
    @DELETE("videos/{video_id}/praise")
    Observable<Void> unpraiseVideo(@Path("video_id") String videoId);

    /**
     * 发布视频
     *
     * @param releaseInfo to publish
     * @return null
     */
    @POST("videos")
    Observable<Void> publishVideo(@Body ReleaseInfo releaseInfo);

    /**
     * 获取Sts凭证
     */
    @GET("sts")
    Observable<UploadBucketInfo> getStsCredentials(@Query("type") String type,
                                                   @Query("cate") String cate,
                                                   @Query("num") String num
    );

    /**
     * 获取视频详情
     */
    @GET("videos/{video_id}")
    Observable<Video> getVideo(@Path("video_id") String videoId);

    /**
     * 获取首页视频分类
     */
    @GET("settings/categories/home")
    Observable<List<VideoCategory>> getHomeCategories();

    /**
     * 获取所有视频分类
     */
    @GET("settings/categories")
    Observable<List<VideoCategory>> getCategories(@Query("submit") String submit);

    /**
     * 获取推荐关注
     */
    @GET("user/follow/recommend")
    Observable<ApiResponse<List<RecommendFocusInfo>>> getRecommendFollows();

    /**
     * 通知观看进度
     */
    @POST("videos/{video_id}/notice")
    @FormUrlEncoded
    Observable<Void> reportWatchProgress(@Path("video_id") String videoId,
                                         @Field("view_length") String viewLength,
                                         @Field("item_length") String itemLength);

    /**
     * 获取观看历史
     */
    @GET("user/me/history")
    Observable<FocusUserVideoList> getWatchHistory(@Query("count") String count,
                                                   @Query("last_create_time") String lastCreateTime);

    /**
     * 删除观看历史
     */
    @DELETE("user/me/history")
    Observable<Void> deleteWatchHistory(@Query("ids") String ids);

    /**
     * 删除视频
     */
    @DELETE("videos/{video_id}")
    Observable<Void> deleteVideo(@Path("video_id") String videoId);

    /**
     * 搜索视频
     */
    @POST("videos/searches")
    Observable<ApiResponse<List<Video>>> searchVideos(@Body KeyWord keyWord,
                                                      @Query("count") int count,
                                                      @Query("last_id") String lastId);

    /**
     * 搜索用户
     */
    @GET("users")
    Observable<ApiResponse<List<SearchUser>>> searchUsers(@Query("count") int count,
                                                         @Query("offset") String offset,
                                                         @Query("keyword") String keyword);

    /**
     * 收藏视频
     */
    @PUT("videos/{id}/favorites")
    Observable<Void> addFavorite(@Path("id") String videoId, @Query("trace_id") String traceId);

    /**
     * 取消收藏视频
     */
    @DELETE("videos/{id}/favorites")
    Observable<Void> removeFavorite(@Path("id") String videoId, @Query("trace_id") String traceId);

    /**
     * 清空收藏
     */
    @DELETE("videos/favorites")
    Observable<Void> clearFavorites();

    /**
     * 关注用户的视频列表
     */
    @GET("user/following/videos")
    Observable<FocusUserVideoList> getFollowingVideos(@Query("count") int count,
                                                      @Query("last_id") String lastId);

    /**
     * 用户点赞的视频列表
     */
    @GET("videos/{user_id}/praises")
    Observable<FocusUserVideoList> getUserPraises(@Path("user_id") String userId,
                                                  @Query("count") String count,
                                                  @Query("last_create_time") String lastCreateTime);

    /**
     * 设置不感兴趣
     */
    @FormUrlEncoded
    @POST("videos/uninterested")
    Observable<Void> markNotInterested(@Field("video_id") String videoId,
                                       @Field("trace_id") String traceId);

    /**
     * 获取搜索历史
     */
    @GET("videos/searches")
    Observable<List<SearchHistory>> getSearchHistory();

    /**
     * 清除搜索历史
     */
    @DELETE("videos/searches")
    Observable<Void> clearSearchHistory();

    /**
     * Pages another user's videos by a last_id cursor. count and lastId are strings, and Retrofit
     * drops a query parameter whose value is null, so passing a null lastId sends no last_id at
     * all.
     */
    @GET("users/{user_id}/videos")
    Observable<FocusUserVideoList> getUserVideos(@Path("user_id") String userId,
                                                 @Query("count") String count,
                                                 @Query("last_id") String lastId);

    /**
     * Same paging as getUserVideos but for the current user, addressed by the literal me segment.
     */
    @GET("users/me/videos")
    Observable<FocusUserVideoList> getMyVideos(@Query("count") String count,
                                               @Query("last_id") String lastId);

    /**
     * Returns the profile unwrapped, not inside ApiResponse; VideoRepository.getUserInfo calls
     * this.
     */
    @GET("users/{user_id}")
    Observable<OtherInfoResult> getUserInfo(@Path("user_id") String userId);

    /**
     * Comment paging uses an int last_id and count, so both are always sent, unlike the nullable
     * string cursors elsewhere.
     */
    @GET("videos/{video_id}/comments")
    Observable<ApiResponse<List<Comment>>> getComments(@Path("video_id") String videoId,
                                                        @Query("last_id") int lastId,
                                                        @Query("count") int count);

    /**
     * Deletes one search-history entry by id, as opposed to clearSearchHistory, which issues
     * DELETE on the whole collection.
     */
    @DELETE("videos/searches/{id}")
    Observable<Void> deleteSearchHistory(@Path("id") String searchId);

    /**
     * The comment is serialized as the request body, and the created Comment is emitted from the
     * response.
     */
    @POST("videos/{video_id}/comments")
    Observable<Comment> postComment(@Path("video_id") String videoId,
                                    @Body Comment comment);

    /**
     * Takes both ids as int, whereas postComment and praiseComment take the video id as a String;
     * Retrofit renders either as text in the path.
     */
    @DELETE("videos/{video_id}/comments/{id}")
    Observable<Void> deleteComment(@Path("video_id") int videoId,
                                   @Path("id") int commentId);

    /**
     * The body comes first in the parameter list. Retrofit matches arguments by annotation, not
     * position, so this order only affects callers such as VideoRepository.sendReply.
     */
    @POST("videos/{video_id}/comments/{comment_id}/replies")
    Observable<Reply> postReply(@Body ReplyMsg msg,
                                @Path("video_id") String videoId,
                                @Path("comment_id") int commentId,
                                @Query("trace_id") String traceId);

    /**
     * The path needs both the video and the comment id, because comments are nested under their
     * video.
     */
    @PUT("videos/{video_id}/comments/{id}/praise")
    Observable<Void> praiseComment(@Path("video_id") String videoId,
                                   @Path("id") int commentId);

    /**
     * Replies page under one comment with an int last_id cursor and count, wrapped in ApiResponse
     * like getComments.
     */
    @GET("videos/{video_id}/comments/{comment_id}/replies")
    Observable<ApiResponse<List<Reply>>> getReplies(@Path("video_id") String videoId,
                                                    @Path("comment_id") int commentId,
                                                    @Query("last_id") int lastId,
                                                    @Query("count") int count);

    /**
     * Three path segments identify the reply: the video, its parent comment, and the reply id
     * itself.
     */
    @PUT("videos/{video_id}/comments/{comment_id}/replies/{id}/praise")
    Observable<Void> praiseReply(@Path("video_id") String videoId,
                                 @Path("comment_id") int commentId,
                                 @Path("id") int id);

    /**
     * Emits one Video from the next endpoint of videoId, while getRecommendVideos below returns a
     * bare list.
     */
    @GET("videos/{video_id}/next")
    Observable<Video> getNextVideo(@Path("video_id") String videoId);

    @GET("videos/{video_id}/recommend")
    Observable<List<Video>> getRecommendVideos(@Path("video_id") String videoId);

    @GET("videos/reports")
    Observable<List<ReportReason>> getReportReasons();

    @FormUrlEncoded
    @POST("videos/report")
    Observable<Void> reportVideo(@Field("report_video_id") String videoId,
                                 @Field("report_type") String type);

    /**
     * The parameter named videoId fills the user_id path segment; only the type travels as a form
     * field.
     */
    @FormUrlEncoded
    @POST("users/{user_id}/reports")
    Observable<Void> reportUser(@Path("user_id") String videoId,
                                @Field("report_type") String type);

    /**
     * Uses int ids for all three segments, matching deleteComment rather than praiseReply.
     */
    @DELETE("videos/{video_id}/comments/{comment_id}/replies/{id}")
    Observable<Void> deleteReply(@Path("video_id") int videoId,
                                 @Path("comment_id") int commentId,
                                 @Path("id") int id);

    /**
     * VideoRepository.sendMessage calls this. The PUT carries no body parameter, and its response
     * body is ignored.
     */
    @PUT("share/video/{video_id}/notice")
    Observable<Void> notifyShare(@Path("video_id") String videoId);
}
