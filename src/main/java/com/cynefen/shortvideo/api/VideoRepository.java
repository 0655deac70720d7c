/*
 * Exposes a subset of the VideoService endpoints as ready-made Rx subscriptions. Each public
 * method calls one service method, composes RxTransformers.defaultSchedulers and then
 * errorsToAppException, subscribes the caller's ApiObserver, and hands back the Subscription so
 * the caller can unsubscribe. The methods that take a LifecycleProvider also compose bindLifecycle
 * with it as the last step. One instance holds the service fetched from ServiceCache for
 * VideoService.baseUrl, and sendReply and sendMessage fulfil the MessageService contract.
 */
package com.cynefen.shortvideo.api;

import app.media.MessageService;

import com.cynefen.common.network.ServiceCache;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.model.OtherInfoResult;
import com.cynefen.shortvideo.model.ReleaseInfo;
import com.cynefen.shortvideo.model.VideoCategory;

import java.util.List;

import model.Reply;
import model.ReplyMsg;
import model.UploadBucketInfo;

import rx.Subscription;

public class VideoRepository implements MessageService {
    /**
     * Obtained once in the constructor and shared by every call; getService hands out the same
     * object.
     */
    private VideoService service;

    private VideoRepository() {
        service = (VideoService) ServiceCache.getInstance().getService(VideoService.baseUrl, VideoService.class);
    }

    private static class SingletonHolder {
        /**
         * Initialization-on-demand holder: the JVM creates the instance the first time getInstance
         * or getService touches this class, exactly once even under concurrent first calls.
         */
        private static final VideoRepository instance = new VideoRepository();
    }

    public static VideoService getService() {
        // Returns the raw service, so calls made through it get none of the scheduler, error or
        // lifecycle transformers.
        return SingletonHolder.instance.service;
    }

    public static VideoRepository getInstance() {
        return SingletonHolder.instance;
    }

    public Subscription reportPlay(String id, String traceId, int fromSearch, ApiObserver<Void> observer) {
        return service.reportPlay(id, traceId, fromSearch)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(observer);
    }

    public Subscription publishVideo(ApiObserver<Void> observer, ReleaseInfo information) {
        return service.publishVideo(information)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(observer);
    }

    public Subscription getUserInfo(com.trello.rxlifecycle.LifecycleProvider trigger, ApiObserver<OtherInfoResult> observer, String userId) {
        // Unlike reportPlay and publishVideo, this chain is also bound to trigger.
        return service.getUserInfo(userId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(trigger))
                .subscribe(observer);
    }

    public Subscription getHomeCategories(com.trello.rxlifecycle.LifecycleProvider trigger,
                                          ApiObserver<List<VideoCategory>> observer) {
        // Requests settings/categories with the fixed submit value "1", not the
        // settings/categories/home endpoint.
        return service.getCategories("1")
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(trigger))
                .subscribe(observer);
    }

    public Subscription reportUser(com.trello.rxlifecycle.LifecycleProvider trigger,
                                   String userId, String reportType,
                                   ApiObserver<Void> observer) {
        return service.reportUser(userId, reportType)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .compose(RxTransformers.bindLifecycle(trigger))
                .subscribe(observer);
    }

    @Override
    public Subscription sendReply(ReplyMsg msg, String id, int replyId, String traceId, ApiObserver<Reply> observer) {
        // The replyId argument fills the comment_id path segment, so the reply is posted under
        // that comment of video id.
        return service.postReply(msg, id, replyId, traceId)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(observer);
    }

    @Override
    public Subscription sendMessage(String id, ApiObserver<Void> observer) {
        // Implemented as a PUT to share/video/{video_id}/notice; the observer receives no body.
        return service.notifyShare(id)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(observer);
    }

    public Subscription getStsCredentials(String type, String cate, ApiObserver<UploadBucketInfo> observer) {
        // The num query is always the fixed string "1"; type and cate pass through unchanged.
        return service.getStsCredentials(type, cate, "1")
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(observer);
    }
}
