/*
 * Shows one of the user's own uploaded videos along with its review state, on top of the base
 * MyVideoHolder binding. After super.bind, the audit value picks one of three states. A value of
 * -1 shows the prohibited label, removes the click handler and raises an error toast. A value of 0
 * shows the checking label and still opens the detail screen. Any other value hides the label and
 * shows the play count instead.
 */
package com.cynefen.shortvideo.ui.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.common.util.ToastHelper;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.feed.shortvideo.ShortVideoDetailActivity;
import com.cynefen.utils.image.ImageLoader;

import model.Video;

public class AuditVideoViewHolder extends MyVideoHolder {

  private TextView statusView;
  private TextView playCountView;
  private ImageView coverView2;
  private ImageView statusIconView;

  public AuditVideoViewHolder(final View itemView) {
    super(itemView);
  }

  @Override
  protected void bindViews() {
    // Runs the base lookup first and then adds this layout's status text, play-count text and
    // cover image.
    super.bindViews();
    statusView = itemView.findViewById(R.id.tvStatus);
    playCountView = itemView.findViewById(R.id.like_tv);
    coverView2 = itemView.findViewById(R.id.img_cover);
  }

  @Override
  public void bind(final Video video) {
    // The base binding runs even for a null video, and this method only returns after it.
    super.bind(video);

    if (video == null) {
      return;
    }

    // The cover goes into coverView2 from the raw thumb value, without resolving a relative URL.
    ImageLoader.loadImage(AppContext.getContext(), video.thumb, coverView2);

    // Every branch sets both statusView and playCountView visibility, so a recycled holder never
    // shows both at once.
    if (video.audit == -1) {
      statusView.setVisibility(View.VISIBLE);
      playCountView.setVisibility(View.GONE);

      //prohibit
      statusView.setText(R.string.video_status_prohibited);
      // With the listener cleared, tapping a prohibited video does nothing, and the toast fires
      // again each time the row is bound.
      contentView.setOnClickListener(null);
      ToastHelper.showShortToast(AppContext.getContext(), AppContext.getContext().getResources().getString(R.string.video_error_str));
    } else if (video.audit == 0) {
      statusView.setVisibility(View.VISIBLE);
      playCountView.setVisibility(View.GONE);

      //检查中
      statusView.setText(R.string.video_status_checking);
      // The audit value goes to the detail screen, so it can tell a video under review from an
      // approved one.
      contentView.setOnClickListener(v -> {
        ShortVideoDetailActivity.startVideoWithTransition(itemView, video.id, video.audit, false);
      });
    } else {
      statusView.setVisibility(View.GONE);
      playCountView.setVisibility(View.VISIBLE);
      playCountView.setText(video.getPlayCountStr());
      contentView.setOnClickListener(v -> {
        ShortVideoDetailActivity.startVideoWithTransition(itemView, video.id, video.audit, false);
      });
    }

  }
}
