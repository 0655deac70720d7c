package widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.MessageService;
import app.media.ServiceHolder;
import app.recycler.ToastUtils;

import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.widget.ShareView;
import com.cynefen.fala.common.R;
import com.cynefen.net.exception.ApiException;
import com.cynefen.net.model.ApiObserver;

/**
 * A bottom dialog that shares a link (with a title and an image) through the app's ShareView.
 * Subclasses give their own layout with getLayoutId(); the ShareView in it is found by type. The
 * default content, built in code, is a VlogShareView and a cancel button.
 * <p>
 * A finished share of a video (videoId not empty) is reported to the server (share notice) and to
 * analytics with the trace id. Start, result and failure are shown as toasts.
 */
public class ShareDialog extends Dialog implements ShareView.ShareListener {

    private final Activity hostActivity;
    private final String videoId;
    private final String traceId;
    private final String shareType;

    /**
     * shareType is one of ShareView's content kinds (e.g. ShareView.TYPE_SHORT_VIDEO).
     */
    public ShareDialog(Activity activity, String imageUrl, String title, String shareUrl,
                       String videoId, String traceId, String shareType) {
        super(activity);
        this.hostActivity = activity;
        this.videoId = videoId;
        this.traceId = traceId;
        this.shareType = shareType == null ? "" : shareType;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int layoutId = getLayoutId();
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            setContentView(buildDefaultContent());
        }
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ShareView shareView = findShareView(window.getDecorView());
            if (shareView != null) {
                shareView.init(activity, imageUrl, title, this.shareType, shareUrl, this);
            }
        }
    }

    /**
     * The layout of the dialog's content; 0 means the default content built in code.
     */
    public int getLayoutId() {
        return 0;
    }

    private View buildDefaultContent() {
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(new VlogShareView(getContext()), new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(getContext());
        cancel.setText(android.R.string.cancel);
        cancel.setGravity(Gravity.CENTER);
        int padding = Math.round(14 * getContext().getResources().getDisplayMetrics().density);
        cancel.setPadding(padding, padding, padding, padding);
        cancel.setOnClickListener(v -> dismiss());
        content.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return content;
    }

    private static ShareView findShareView(View view) {
        if (view instanceof ShareView) return (ShareView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ShareView found = findShareView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Share callbacks may come from any thread; the work runs on the UI thread while the activity
     * lives.
     */
    private void onUi(Runnable run) {
        if (hostActivity == null || hostActivity.isFinishing()) return;
        hostActivity.runOnUiThread(run);
    }

    /**
     * Reports one finished share of the video: the server's share notice and an analytics event.
     */
    private void reportShared(String platform) {
        if (TextUtils.isEmpty(videoId)) return;
        Analytics.INSTANCE.newEvent("share_video")
                .addParam("video_id", videoId)
                .addParam("trace_id", traceId)
                .addParam("share_type", shareType)
                .addParam("share_platform", platform)
                .send();
        MessageService messageService = ServiceHolder.INSTANCE.getMessageService();
        if (messageService != null) {
            messageService.sendMessage(videoId, new ApiObserver<Void>() {
                @Override
                public void onNext(Void aVoid) {
                }

                @Override
                public void onFailure(ApiException e) {
                }
            });
        }
    }

    @Override
    public void onShareStart() {
        onUi(() -> ToastUtils.show(R.string.title_sharing));
    }

    @Override
    public void onSuccess(String view, String action) {
        onUi(() -> {
            reportShared(action);
            dismiss();
        });
    }

    @Override
    public void onShareEnd() {
    }

    @Override
    public void onShareComplete(String view, String action) {
        onUi(() -> {
            ToastUtils.show(R.string.tip_share_success);
            reportShared(action);
            dismiss();
        });
    }

    @Override
    public void onNotInstalled(String view, String action) {
        onUi(() -> {
            ToastUtils.show(R.string.tip_no_app);
            dismiss();
        });
    }

    @Override
    public void onShareError(String view, String action) {
        onUi(() -> {
            ToastUtils.show(R.string.tip_share_failure);
            dismiss();
        });
    }

    @Override
    public void onShareCancel(String view, String action) {
        onUi(this::dismiss);
    }
}
