/*
 * Shows a video's comments in a bottom sheet fragment three fifths of the screen high, paged from
 * VideoRepository.getComments ten at a time. showVideoComments stores the video id, resets the
 * cursor to -1, starts the first-page request and then shows the sheet through the activity's
 * fragment manager. onViewCreated wires the views to the adapter, which is created with the
 * fragment. a(l) appends further pages using the cursor from the last response. Taps go through
 * onClick to the CommentCallback set by setListener, and onDismiss clears the list and cancels any
 * pending request.
 */
package com.cynefen.shortvideo.feed.shortvideo;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoBottomSheetDialog;
import com.cynefen.utils.DisplayUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.b_2;

import java.lang.ref.WeakReference;
import java.util.List;

import model.Comment;

import rx.Subscription;

public class CommentListFragment extends BottomSheetDialogFragment implements View.OnClickListener, b_2 {

    private static final int PAGE_SIZE=10;
    private ImageView closeImage;
    private RecyclerView commentList;
    private SmartRefreshLayout refreshLayout;
    private TextView replyAuthor;
    private LinearLayout replyAuthorLayout;
    private LinearLayoutManager layoutManager;
    /**
     * Created with the fragment, so the callbacks can use it even before onViewCreated has run.
     */
    private CommentListAdapter adapter=new CommentListAdapter(this);
    /**
     * -1 requests the first page; after each response it holds that response's getLastId().
     */
    private int cursor;
    private String videoId;
    private Subscription subscription;
    private CommentCallback listener;
    /**
     * Weak, so this field does not keep the context reachable.
     */
    private WeakReference<Context> contextRef;

    public CommentListFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_comment_list,container,false);
        // Integer division first. For example, a screen height of 2340 gives 468 * 3 = 1404 px.
        view.setLayoutParams((new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(DisplayUtils.getScreenHeight() / 5) * 3)));
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        // Without an attached context the stock dialog is used instead of
        // ShortVideoBottomSheetDialog.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new ShortVideoBottomSheetDialog(context,R.style.translucentDialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The soft keyboard does not resize or pan the sheet.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        this.closeImage = view.findViewById(R.id.img_close);
        this.commentList = view.findViewById(R.id.rv_comment_detail);
        this.refreshLayout = view.findViewById(R.id.sr_content);
        this.refreshLayout.a(true);
        // Passes this fragment to the refresh layout; its a(l) loads the next page.
        this.refreshLayout.a((b_2)this);
        this.refreshLayout.o(false);
        this.replyAuthor = view.findViewById(R.id.tv_reply_author);
        this.replyAuthorLayout = view.findViewById(R.id.ll_reply_author);
        this.layoutManager = new LinearLayoutManager(this.getContext(),LinearLayoutManager.VERTICAL,false);
        this.commentList.setLayoutManager(layoutManager);
        this.commentList.setAdapter(this.adapter);
        this.replyAuthor.setOnClickListener(this);
        this.closeImage.setOnClickListener(this);

    }

    public void showVideoComments(final Context context, final String videoId){
        // get() below returns the same object, because the context parameter still holds it.
        contextRef = new WeakReference<>(context);
        if(context instanceof AppCompatActivity){
            this.videoId = videoId;
            // Any other context leaves videoId and cursor unchanged and shows nothing.
            cursor=-1;
            // The request starts before the sheet is shown, so its result may arrive while the
            // views are still being created.
            loadComments(false);
            this.show(((AppCompatActivity)(contextRef.get())).getSupportFragmentManager(),"dialog");
        }
    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setListener(CommentCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try{
            // Removing first lets the same instance be shown again while it is still added. Any
            // exception is printed and the sheet stays hidden.
            manager.beginTransaction().remove(this).commit();
            super.show(manager,tag);
        }catch(Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if(this.adapter != null){
            // After this, a late response no longer updates the closed sheet, and the next
            // loadComments passes the pending-request guard.
            adapter.clearComments();
        }
        if(this.subscription!=null){
            subscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches by view id. tv_desc and tv_reply_author share onDescClick.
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
        if(listener!=null){
            // Forwards to onRefresh when a listener is set.
            listener.onRefresh();
        }
    }

    /**
     * 点击评论条目
     */
    private void onItemClick(View v){
        Object tag = v.getTag();
        if (tag instanceof Comment&&this.listener!=null) {
            // A row tap passes its Comment tag to onCommentDeleted; other tag types are ignored.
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
            // Forwards the R.id.user_id tag only when it is a String.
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
            // Only Comment tags are forwarded.
            this.listener.onCommentSelected((Comment) tag);
        }
    }

    /**
     * 回复
     */
    private void onDescClick(){
        if (this.listener != null) {
            // Uses the videoId from showVideoComments, which is null if the sheet was never opened
            // through it.
            this.listener.onSubmitText(videoId);
        }
    }


    /**
     * 加载评论列表
     */
    public void loadComments(boolean refresh){
        // false reloads the first page and replaces the list; true appends the page after cursor.
        if (!refresh){
            cursor=-1;
        }
        if (TextUtils.isEmpty(videoId)){
            return;
        }
        // Drops the call while a request is still subscribed.
        if (subscription!=null&&!subscription.isUnsubscribed()){
            return;
        }
        // Set only after the guards, so an early return keeps the previous state.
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
                // Clears the list on any failure, including one on a later page.
                adapter.clearComments();
                // 加载失败
                adapter.setEmptyState(2);
            }

            public void onResult(ApiResponse<List<Comment>> response) {
                // 加载完成
                adapter.setEmptyState(0);
                // A null response still ends the loading state, but the list and cursor keep their
                // values.
                if(response !=null){
                    // The next loadComments(true) continues from here.
                    cursor = response.getLastId();
                    refreshLayout.a(response.hasMore());
                    // refresh is captured from the call that started this request.
                    if(refresh){
                        adapter.addComments(response.getData());
                    }else{
                        adapter.setComments(response.getData());
                    }
                }
            }
        });
    }

    @Override
    public void a(l type) {
        // Every call loads the next page, whatever the type value.
        loadComments(true);
    }

}
