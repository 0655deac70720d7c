/*
 * Lays out a video detail screen as four stacked sections through BaseDataAdapter's data hooks.
 * The sections are a header row for the video when one is set, one row per recommended video, one
 * row per comment, and a single placeholder row only when there are no comments. Each section's
 * size comes from its own count method. getDataViewType, getDataCount and onBindDataViewHolder all
 * add those counts in the same order to map a position to a section and an index inside it.
 * Setters copy into lists the adapter owns and then redraw everything, and the getters return
 * those same lists.
 */
package com.cynefen.shortvideo.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.videodetail.VideoDetailPresenter;
import com.cynefen.shortvideo.ui.viewholder.CommentDescHolder;
import com.cynefen.shortvideo.ui.viewholder.CommentWithRepliesHolder;
import com.cynefen.shortvideo.ui.viewholder.ExpandableVideoHolder;
import com.cynefen.shortvideo.ui.viewholder.VideoViewHolder;
import com.cynefen.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

import model.Comment;
import model.Video;

public class VideoDetailAdapter extends BaseDataAdapter<RecyclerView.ViewHolder> {

    private final static int VIEW_TYPE_HEADER = 0;
    private final static int VIEW_TYPE_RECOMMEND = 1;
    private final static int VIEW_TYPE_COMMENT = 2;
    private final static int VIEW_TYPE_EMPTY = 3;

    private List<Video> recommendVideos = new ArrayList<>();
    private List<Comment> comments = new ArrayList<>();
    private Video video;

    /**
     * Passed to the recommend, comment and placeholder holders when they are created, so it must
     * be set before the rows are built.
     */
    private VideoDetailPresenter listener;

    public void setVideo(Video video) {
        this.video = video;
        notifyDataSetChanged();
    }

    public void setRecommendVideos(List<Video> videos) {
        recommendVideos.clear();
        // A list that CollectionUtils.isEmpty reports as empty just leaves the section empty.
        if (!CollectionUtils.isEmpty(videos)) {
            recommendVideos.addAll(videos);
        }

        notifyDataSetChanged();
    }

    public void setComments(List<Comment> comments) {
        this.comments.clear();
        if (!CollectionUtils.isEmpty(comments)) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }
    /**
     * 追加评论
     */
    public void addComments(List<Comment> comments) {
        // Appends to the current comments rather than replacing them. The placeholder row goes
        // away once the first comments arrive, because getEmptyCount then returns 0.
        if (!CollectionUtils.isEmpty(comments)) {
            this.comments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    /**
     * After clearing, the data count is 1, not 0: the placeholder row remains because the comment
     * list is empty.
     */
    public void clear() {
        video = null;
        recommendVideos.clear();
        comments.clear();

        notifyDataSetChanged();
    }

    public Video getVideo() {
        return video;
    }

    public List<Video> getRecommendVideos() {
        return recommendVideos;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setListener(VideoDetailPresenter listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_HEADER: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_reco_video_header, parent, false);
                return new ExpandableVideoHolder(itemView);
            }
            case VIEW_TYPE_RECOMMEND: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_reco_video_list, parent, false);
                return new VideoViewHolder(itemView, listener);
            }
            case VIEW_TYPE_COMMENT: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_video_comment_list, parent, false);
                return new CommentWithRepliesHolder(itemView, listener);
            }
            case VIEW_TYPE_EMPTY: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_video_comment_empty, parent, false);
                return new CommentDescHolder(itemView, listener);
            }
        }
        return null;

    }

    @Override
    public void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ExpandableVideoHolder) {
            ((ExpandableVideoHolder) holder).bind(video);
        } else if (holder instanceof VideoViewHolder) {
            // The header takes at most one row, so with a video set, the first recommendation at
            // position 1 maps to index 0.
            int dataIndex = position - getVideoCount();
            ((VideoViewHolder) holder).bind(recommendVideos.get(dataIndex));
        } else if (holder instanceof CommentWithRepliesHolder) {
            // Example with a video, two recommendations and three comments: the comments occupy
            // positions 3 to 5, so position 4 gives 4 minus 1 minus 2, which is index 1.
            int dataIndex = position - getVideoCount() - getRecommendVideoCount();
            Comment comment = comments.get(dataIndex);
            ((CommentWithRepliesHolder) holder).bind(comment);
            // Only the first comment shows the line, and only when recommendations sit above it.
            // The else branch clears the line because holders are reused.
            if (dataIndex == 0 && !CollectionUtils.isEmpty(recommendVideos)) {
                ((CommentWithRepliesHolder) holder).setLineVisible(true);
            } else {
                ((CommentWithRepliesHolder) holder).setLineVisible(false);
            }
        } else if (holder instanceof CommentDescHolder) {
            // The placeholder appears only when there are no comments. So at most one row shows
            // the line: either the first comment or this one.
            if (!CollectionUtils.isEmpty(recommendVideos)) {
                ((CommentDescHolder) holder).setLineVisible(true);
            } else {
                ((CommentDescHolder) holder).setLineVisible(false);
            }
        }
    }

    @Override
    public int getDataViewType(int position) {
        if (position < (getVideoCount())) {
            // 视频
            return VIEW_TYPE_HEADER;
        } else if (position < (getVideoCount() + getRecommendVideoCount())) {
            // 推荐
            return VIEW_TYPE_RECOMMEND;
        } else if (position < (getVideoCount() + getRecommendVideoCount() + getCommentCount())) {
            // 评论
            return VIEW_TYPE_COMMENT;
        } else if (position < (getVideoCount() + getRecommendVideoCount() + getCommentCount()
                + getEmptyCount())) {
            // 评论区描述
            return VIEW_TYPE_EMPTY;
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getDataCount() {
        return getVideoCount() + getRecommendVideoCount()
                + getCommentCount() + getEmptyCount();
    }

    public int getVideoCount() {
        return video == null ? 0 : 1;
    }

    public int getRecommendVideoCount() {
        return recommendVideos.size();
    }

    public int getCommentCount() {
        return comments.size();
    }

    public int getEmptyCount() {
        // With no comments this adds the single placeholder row. For example, a video with two
        // recommendations and no comments gives 1 + 2 + 0 + 1 = 4 rows, and the last one is the
        // placeholder.
        return comments.isEmpty() ? 1 : 0;
    }

}
