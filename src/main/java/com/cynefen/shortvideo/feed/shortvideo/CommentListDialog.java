/*
 * Shows a video's comments in a BottomSheetDialog whose content area is fixed at 450 dp, paged
 * from VideoRepository.getComments ten at a time. The constructor inflates the layout, wires the
 * views and sets the cursor to -1. loadComments(false) then fetches the first page and replaces
 * the list, and a(l) calls loadComments(true) to append the next page using the cursor from the
 * last response. Taps are dispatched by view id and forwarded to the CommentCallback from
 * setListener. No code in this class runs when the dialog closes, so release has to be called to
 * drop the listener, clear the list and cancel a pending request.
 */
package com.cynefen.shortvideo.feed.shortvideo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.news.netsdk.model2.ApiResponse;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.pbf.shortvideo.adapter.CommentListAdapter;
import com.cynefen.shortvideo.pbf.shortvideo.listener.CommentCallback;
import com.cynefen.utils.DisplayUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.b_2;

import java.util.List;

import model.Comment;

import rx.Subscription;

public class CommentListDialog extends BottomSheetDialog implements View.OnClickListener,b_2{

    private static final int PAGE_SIZE=10;
    private ImageView closeImage;
    private RecyclerView commentList;
    private SmartRefreshLayout refreshLayout;
    private TextView replyAuthor;
    private LinearLayout replyAuthorLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Built when the field is initialised with this dialog as its argument. It is therefore never
     * null here, and the null checks below always pass.
     */
    private CommentListAdapter adapter=new CommentListAdapter(this);
    /**
     * Paging position: -1 for the first page, otherwise the getLastId() of the latest response.
     */
    private int cursor;
    private String videoId;
    private Subscription subscription;
    private CommentCallback listener;

    public CommentListDialog(@NonNull Context context, String videoId) { // 创建dialog
        super(context, R.style.translucentDialog);
        // 将xml转化成视图 并且注册点击事件
        setContentView(R.layout.fragment_item_comment_list);
        LinearLayout commentDetailLayout = findViewById(R.id.comment_layout);
        ViewGroup.LayoutParams layoutParams = commentDetailLayout.getLayoutParams();
        // dpToPx converts the fixed 450 dp to pixels for this device.
        layoutParams.height=  DisplayUtils.dpToPx(450.0F);
        commentDetailLayout.setLayoutParams(layoutParams);
        if(getWindow() != null){
            // Stops the soft keyboard from resizing or panning the dialog window.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        this.closeImage = (ImageView) findViewById(R.id.img_close);
        this.commentList = (RecyclerView) findViewById(R.id.rv_comment_detail);
        this.refreshLayout = (SmartRefreshLayout)findViewById(R.id.sr_content);
        this.refreshLayout.a(true);
        // Passes this dialog to the refresh layout; its a(l) loads the next page.
        this.refreshLayout.a(this);
        this.refreshLayout.o(false);
        this.replyAuthor = findViewById(R.id.tv_reply_author);
        this.replyAuthorLayout = findViewById(R.id.ll_reply_author);
        this.layoutManager = new LinearLayoutManager(this.getContext(),LinearLayoutManager.VERTICAL,false);
        this.commentList.setLayoutManager(layoutManager);
        this.commentList.setAdapter(this.adapter);
        this.replyAuthor.setOnClickListener(this);
        this.closeImage.setOnClickListener(this);
        this.videoId=videoId;
        // Starts at the first page. No request is made until loadComments is called.
        this.cursor=-1;
    }

    public void setListener(CommentCallback listener) {
        this.listener = listener;
    }

    public void release(){
        // Dropping the listener makes later taps do nothing. Unsubscribing stops a pending
        // response from refilling the cleared list.
        this.listener = null;
        if(adapter!=null){
            adapter.clearComments();
        }
        if(subscription!=null){
            subscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both tv_desc and tv_reply_author lead to onDescClick, which submits text for the whole
        // video.
        if (id==R.id.tv_desc){
            onDescClick();
        }else if(id==R.id.tv_del){
            onDeleteClick(v);
        }else if (id==R.id.img_avatar||id==R.id.tv_name){
            onAvatarClick(v);
        }else if (id==R.id.rl_comment){
            onItemClick(v);
        }else if (id==R.id.tv_reply_author){
            onDescClick();
        }else if(id==R.id.img_close){
            this.dismiss();
        }

    }

    private void onHeaderClick() {
        if (this.listener != null) {
            // Forwards to onRefresh when a listener is set.
            this.listener.onRefresh();
        }
    }

    /**
     * 点击评论条目
     */
    private void onItemClick(View v){
        Object tag = v.getTag();
        if (tag instanceof Comment&&this.listener!=null) {
            // A tap on a comment row passes the row's Comment tag to onCommentDeleted. Tags of any
            // other type are ignored.
            this.listener.onCommentDeleted((Comment) tag);
        }
    }

    /**
     * 查看用户的信息
     *
     * @param v
     */
    private void onAvatarClick(View v) {
        Object tag = v.getTag(R.id.user_id);
        if (tag instanceof String && this.listener != null) {
            // Acts only when the R.id.user_id tag is a String, and passes that id on.
            this.listener.onDeleteText((String) tag);
        }
    }

    /**
     * 删除点击事件
     * @param v
     */
    private void onDeleteClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Comment && this.listener != null) {
            // Only a Comment tag is forwarded; replies are not handled in this list.
            this.listener.onCommentSelected((Comment) tag);
        }
    }

    /**
     * 回复
     */
    private void onDescClick(){
        if (this.listener != null) {
            // Passes the videoId given to the constructor.
            this.listener.onSubmitText(videoId);
        }
    }


    /**
     * 加载评论列表
     */
    public void loadComments(boolean refresh){
        // false resets to the first page and replaces the list; true appends the page after
        // cursor.
        if (!refresh){
            cursor=-1;
        }
        if (TextUtils.isEmpty(videoId)){
            return;
        }
        // A call made while a request is pending is dropped.
        if (subscription!=null&&!subscription.isUnsubscribed()){
            return;
        }
        // The loading state is set only after both guards pass, so a dropped call leaves the
        // current state unchanged.
        if(adapter!=null){
            // 加载中
            adapter.setEmptyState(1);
        }
        this.subscription = VideoRepository.getService()
                .getComments(videoId, cursor, PAGE_SIZE)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver() {
                    @Override
                    public void onNext(Object o) {
                        onResult((ApiResponse<List<Comment>>) o);
                    }

                    @Override
                    public void onFailure(ApiException e) {
                        ThrowableExtension.printStackTrace(e);
                        // Any failure empties the list, including a failure on a later page, so
                        // comments loaded earlier disappear.
                        adapter.clearComments();
                        // 加载失败
                        adapter.setEmptyState(2);
                    }

                    public void onResult(ApiResponse<List<Comment>> response) {
                        // 加载完成
                        adapter.setEmptyState(0);
                        if (response != null) {
                            // Kept for the next loadComments(true).
                            cursor = response.getLastId();
                            refreshLayout.a(response.hasMore());
                            if (refresh) {
                                adapter.addComments(response.getData());
                            } else {
                                adapter.setComments(response.getData());
                            }
                        }
                    }
                });
    }


    @Override
    public void a(l type) {
        // Every call appends the next page.
        loadComments(true);
    }
}
