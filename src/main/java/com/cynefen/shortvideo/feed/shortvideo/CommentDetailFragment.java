/*
 * Shows the replies to one comment in a bottom sheet three fifths of the screen high, fetched page
 * by page from VideoRepository.getReplies. showComment stores the comment, resets the cursor to -1
 * and requests the first page before showing the sheet. onViewCreated then finds the views and
 * creates the ReplyListAdapter that the request callbacks fill. Each further page comes from a(l),
 * which calls loadComments(true) with the cursor the last response returned. Clicks are dispatched
 * by view id in onClick and forwarded to the CommentCallback from setListener, and onDismiss
 * clears the list and cancels any pending request.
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
import com.cynefen.shortvideo.pbf.shortvideo.adapter.ReplyListAdapter;
import com.cynefen.shortvideo.pbf.shortvideo.listener.CommentCallback;
import com.cynefen.shortvideo.pbf.shortvideo.view.ShortVideoBottomSheetDialog;
import com.cynefen.utils.DisplayUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.l;
import com.scwang.smartrefresh.layout.d.b_2;

import java.util.List;

import model.Comment;
import model.Reply;

import rx.Subscription;

public class CommentDetailFragment extends BottomSheetDialogFragment implements View.OnClickListener, b_2
{

    private static final int PAGE_SIZE=10;
    private ImageView closeImage;
    private RecyclerView commentList;
    private SmartRefreshLayout refreshLayout;
    private TextView replyAuthor;
    private TextView upComment;
    private LinearLayout replyAuthorLayout;
    private LinearLayoutManager layoutManager;
    private ReplyListAdapter adapter;
    /**
     * Paging position sent to getReplies. A value of -1 requests the first page; after each
     * response it holds that response's getLastId().
     */
    private int cursor;
    /**
     * Set only by showComment. loadComments does nothing while it is null, and onReplyAuthorClick
     * takes its video and comment ids from it.
     */
    private Comment comment;
    /**
     * The latest request. While it is still subscribed, loadComments starts no other request.
     */
    private Subscription subscription;
    /**
     * Receives the user actions. Every handler checks it for null, so taps do nothing until
     * setListener is called.
     */
    private CommentCallback listener;

    public CommentDetailFragment() {
    }

    public static CommentDetailFragment newInstance(){
        CommentDetailFragment fragment = new CommentDetailFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_comment_detail,container,false);
        // Integer division happens before the multiply. For example, a screen height of 1920 gives
        // 384 * 3 = 1152 px, and 1921 gives the same 1152.
        view.setLayoutParams((new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(DisplayUtils.getScreenHeight() / 5) * 3)));
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        // With no attached context the stock dialog is returned instead of the translucent
        // ShortVideoBottomSheetDialog.
        if (context == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        return new ShortVideoBottomSheetDialog(context,R.style.translucentDialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Keeps the sheet full screen, and SOFT_INPUT_ADJUST_NOTHING stops the soft keyboard
            // from resizing or panning the window.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        this.closeImage = view.findViewById(R.id.img_close);
        this.commentList = view.findViewById(R.id.rv_comment_detail);
        this.refreshLayout = view.findViewById(R.id.sr_detail_content);
        this.refreshLayout.b(false);
        this.refreshLayout.a(true);
        // Passes this fragment to the refresh layout; its a(l) loads the next page.
        this.refreshLayout.a((b_2)this);
        this.refreshLayout.o(false);
        this.replyAuthor = view.findViewById(R.id.tv_reply_author);
        this.upComment= view.findViewById(R.id.tv_up_comment);
        this.replyAuthorLayout = view.findViewById(R.id.ll_reply_author);
        this.layoutManager = new LinearLayoutManager(view.getContext(),LinearLayoutManager.VERTICAL,false);
        this.commentList.setLayoutManager(this.layoutManager);
        // The adapter is only created here, so it is null before the view exists; onDismiss checks
        // for that.
        this.adapter = new ReplyListAdapter(this);
        this.commentList.setAdapter(this.adapter);
        this.closeImage.setOnClickListener(this);
        this.replyAuthor.setOnClickListener(this);
    }

    public void showComment(final Context context, final Comment comment){
        // For any other context nothing is stored, loaded or shown.
        if(context instanceof AppCompatActivity){
            this.comment = comment;
            cursor=-1;
            // The request starts before show, so its callbacks depend on adapter and
            // refreshLayout, which are assigned in onViewCreated.
            loadComments(false);
            this.show(((AppCompatActivity)context).getSupportFragmentManager(),"dialog");
        }
    }

    public void setListener(CommentCallback listener) {
        this.listener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try{
            // Removing the fragment first lets show be called again on an instance that is already
            // added. Any exception is printed and swallowed, so in that case the sheet is simply
            // not shown.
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
            // Clearing the list and unsubscribing means a later showComment starts from an empty
            // list. It also means a late response no longer reaches the closed sheet, and the next
            // loadComments passes the in-flight guard.
            adapter.clearAll();
        }
        if(this.subscription!=null){
            subscription.unsubscribe();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 点赞事件
        if(id==R.id.tv_up){
            // Only marks the view as selected locally; no request is made.
            v.setSelected(true);
        }else if (id==R.id.tv_del){
            onDeleteClick(v);
        }else if (id==R.id.img_avatar||id==R.id.tv_name){
            onAvatarClick(v);
        }else if (id==R.id.tv_reply_author){
            onReplyAuthorClick(v);
        }else if (id==R.id.rl_comment_detail){
            onItemClick(v);
        }else if (id==R.id.img_close){
            this.dismiss();
        }

    }

    /**
     * 回复评论事件
     */
    private void onItemClick(View v){
        Object tag = v.getTag();
        if (tag instanceof Reply && this.listener != null) {
            Reply reply = (Reply) tag;
            // Passes the tapped reply's video, comment and reply ids.
            this.listener.onSubmitReplyPaged(String.valueOf(reply.videoId), reply.commentId, reply.id);
        }
    }

    /**
     * 删除
     * @param v
     */
    private void onDeleteClick(View v) {
        Object tag = v.getTag();
        if(tag instanceof Reply){
            // The tag's type decides the callback: a Reply goes to onReplySelected and a Comment
            // to onCommentSelected. Any other tag is ignored.
            if(this.listener!=null)this.listener.onReplySelected((Reply) tag);
        }else if(tag instanceof Comment){
            if(this.listener!=null)this.listener.onCommentSelected((Comment) tag);
        }
    }

    /**
     * 查看用户信息
     * @param v
     */
    private void onAvatarClick(View v) {
        Object tag = v.getTag(R.id.user_id);
        if(tag instanceof String){
            // Forwards the user id stored under R.id.user_id, and only when that tag is a String.
            if(this.listener!=null)this.listener.onDeleteText((String) tag);
        }
    }

    /**
     * 回复该评论
     * @param v
     */
    private void onReplyAuthorClick(View v){
        Object tag = v.getTag(R.id.user_id);
        if(this.listener!=null){
            // The target is always the comment given to showComment, not anything taken from the
            // clicked view.
            this.listener.onSubmitReply(comment.videoId, comment.id);
        }
    }

    /**
     * 加载该评论的回复
     * @param refresh
     */
    public void loadComments(boolean refresh){
        // false requests the first page and replaces the list; true requests the page after cursor
        // and appends it. The reset happens before the guards below, so it applies even when the
        // call then returns early.
        if(!refresh){
            cursor=-1;
        }
        if(comment==null){
            return;
        }
        // A second call while a request is pending is dropped, not queued.
        if (this.subscription != null && !this.subscription.isUnsubscribed()) {
            return;
        }
        this.subscription=VideoRepository.getService()
                .getReplies(this.comment.videoId,this.comment.id,this.cursor,PAGE_SIZE)
                .compose(RxTransformers.defaultSchedulers())
                .compose(RxTransformers.errorsToAppException())
                .subscribe(new ApiObserver() {
            @Override
            public void onNext(Object o) {
                // ApiObserver delivers Object, so the value is cast to the reply page that
                // getReplies emits.
                onResult((ApiResponse<List<Reply>>) o);
            }

            @Override
            public void onFailure(ApiException e) {
                ThrowableExtension.printStackTrace(e);
                // On a first-page failure the comment is still shown, with null as its reply list.
                // A failure on a further page keeps the replies already loaded.
                if(!refresh){
                    adapter.setCommentWithReplies(comment, null);
                }
            }

            public void onResult(ApiResponse<List<Reply>> data) {

                if(data !=null){
                    // Stored for the next loadComments(true). A later loadComments(false) sets it
                    // back to -1.
                    cursor = data.getLastId();
                    refreshLayout.a(data.hasMore());
                    // The captured refresh flag decides whether this page is appended after the
                    // existing replies or replaces them together with the comment.
                    if(refresh){
                        adapter.appendReplies(comment,data.getData());
                    }
                    else{
                        adapter.setCommentWithReplies(comment, data.getData());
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

    public int getScrollOffset(){
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        View itemView = layoutManager.findViewByPosition(firstVisible);
        // Estimates the scrolled distance by giving every item above the first visible one that
        // item's height. For example, position 3, height 200 and top -50 give 3 * 200 + 50 = 650.
        int scrollOffset = firstVisible * itemView.getHeight() - itemView.getTop();
        return scrollOffset;
    }

}
