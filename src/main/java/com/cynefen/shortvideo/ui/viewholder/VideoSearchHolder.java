/*
 * Binds a search result row and colors each case-insensitive match of the search keyword in both
 * the title and the uploader nickname. bind stores the keyword in a field before calling
 * highlight, which reads it from there, so that order is required. highlight wraps the text in a
 * new SpannableString. When the keyword occurs, highlightMatches adds a color span and a click
 * span without underline over every match. bind also shows the creation time relative to now,
 * opens the detail screen on tap and logs a show_video event.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.media.HistoryManager;
import app.news.UrlResolver;
import app.recycler.DisplayUtils;

import com.cynefen.common.analytics.Analytics;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.ui.VideoDetailActivity;
import com.cynefen.utils.image.ImageLoader;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Video;

public class VideoSearchHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private View contentLayout;
    private TextView playCountView;
    private TextView createTimeView;
    private TextView nameView;
    private TextView durationView;
    private ImageView coverView;

    /**
     * Reassigned on every highlight call. bind uses the returned values, so after a bind this
     * holds the nickname's span, not the title's.
     */
    private SpannableString titleSpan;
    private String keyword;

    public VideoSearchHolder(View itemView) {
        super(itemView);
        initViews();
    }

    protected void initViews() {
        titleView = itemView.findViewById(R.id.tv_title);
        contentLayout = itemView.findViewById(R.id.rlContent);
        playCountView = itemView.findViewById(R.id.tvPlayCount);
        createTimeView = itemView.findViewById(R.id.tvCreateTime);
        durationView = itemView.findViewById(R.id.tv_duration);
        nameView = itemView.findViewById(R.id.tv_name);
        coverView = itemView.findViewById(R.id.img_cover);
    }

    public void bind(Video item, String keyword) {
        this.keyword = keyword;
        ImageLoader.loadImage(itemView.getContext(),
                UrlResolver.resolveRelativeUrl(item.thumb), coverView);
        titleView.setText(highlight(item.title));
        nameView.setText(highlight(item.user.getNickname()));
        // Shows the raw playCount, not a formatted string.
        playCountView.setText(String.valueOf(item.playCount));
        // 13 digits means the timestamp is already in milliseconds
        if (String.valueOf(item.createTime).length() >= 13) {
            createTimeView.setText(DateUtils.getRelativeTimeSpanString(itemView.getContext(), item.createTime));
        } else {
            // For example, 1234567890 has 10 digits, so it is treated as seconds and multiplied by
            // 1000 before formatting.
            createTimeView.setText(DateUtils.getRelativeTimeSpanString(itemView.getContext(), item.createTime * 1000L));
        }
        durationView.setText(DisplayUtils.formatDuration(item.duration));
        // The detail screen is started with the video id converted to a String.
        contentLayout.setOnClickListener(v -> VideoDetailActivity.start(itemView.getContext(), String.valueOf(item.id)));
        Analytics.INSTANCE.newEvent("show_video")
                .addParam("video_class", String.valueOf(item.cid))
                .addParam("video_secondary_class", String.valueOf(item.tagId))
                .addParam("video_origin", HistoryManager.getInstance().getLast())
                .send();
    }

    private SpannableString highlight(String title) {
        titleSpan = new SpannableString(title);
        // Highlighting starts when the keyword appears in any case. After that,
        // highlightMatches colors every match in any case.
        if (!TextUtils.isEmpty(keyword)
                && title.toLowerCase(Locale.ROOT).contains(keyword.toLowerCase(Locale.ROOT))) {
            titleSpan = highlightMatches(titleSpan, keyword);
        }
        return titleSpan;
    }

    private SpannableString highlightMatches(SpannableString span, String keyword) {
        // Pattern.quote makes characters such as '.' or '+' in the keyword match literally, so the
        // keyword "c++" matches only that text, in any letter case.
        Matcher matcher = Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(span);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            span.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.fala_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // This ClickableSpan does nothing on click. Because its updateDrawState does not call
            // super, it applies no link color and turns underline off, leaving the
            // ForegroundColorSpan as the only visible styling of the match.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }


                @Override
                public CharacterStyle getUnderlying() {
                    return super.getUnderlying();
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }
}
