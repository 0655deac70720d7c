/*
 * Builds share, report and cancel rows in code and shows them as a full-width bottom sheet.
 * otherId is read in initData to decide whether the report row is shown, so it must be set before
 * that runs. Each row tells the listener what was chosen.
 */
package com.cynefen.shortvideo.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynefen.common.ui.widget.BaseDialog;
import com.cynefen.shortvideo.R;

import app.media.ServiceHolder;
import app.media.UserService;

/**
 * The overflow menu of another user's profile: "share" and "report" report onOk with that word,
 * cancel reports onCancle. A user cannot report himself, so the report row is hidden on one's own
 * profile.
 */
public class MoreDialog extends BaseDialog {

    /**
     * The user id of the profile this menu belongs to.
     */
    private String otherId;
    private TextView shareText;
    private TextView reportText;
    private TextView cancelText;

    public MoreDialog(Context context) {
        super(context);
    }

    /**
     * A null or empty id leaves the report row visible.
     */
    public void setOtherId(String otherId) {
        this.otherId = otherId;
    }

    @Override
    protected void initViews() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        shareText = addRow(content, context.getString(R.string.share));
        reportText = addRow(content, context.getString(R.string.report));
        cancelText = addRow(content, context.getString(R.string.btn_cancel));

        Window window = getWindow();
        if (window != null) {
            // A window feature must be requested before setContentView, or the window throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(content);
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    private TextView addRow(LinearLayout parent, String text) {
        TextView row = new TextView(context);
        // 16dp is converted to pixels for the padding of each row. Text size is given in sp, so it
        // follows the user's font scale.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                context.getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(Color.BLACK);
        row.setText(text);
        parent.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    protected void initData() {
        UserService userService = ServiceHolder.INSTANCE.getUserService();
        // It is one's own profile only when a user service exists, the id is not empty and the two
        // ids match. For example, otherId "42" with signed-in id "42" hides the row, while a null
        // otherId shows it.
        boolean self = userService != null && !TextUtils.isEmpty(otherId)
                && otherId.equals(userService.getUserId());
        // GONE takes the row out of the layout, so no empty space is left between share and
        // cancel.
        reportText.setVisibility(self ? TextView.GONE : TextView.VISIBLE);
    }

    @Override
    protected void initListeners() {
        // The rows do not dismiss the dialog themselves. The listener decides whether to close it.
        shareText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOk("share");
            }
        });
        reportText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOk("report");
            }
        });
        // The cancel row calls the listener directly rather than cancel(), so the cancel listener
        // below does not fire as well.
        cancelText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancle();
            }
        });
        // Back and taps outside the sheet report onCancle the same way as the cancel row does.
        setOnCancelListener(dialog -> {
            if (listener != null) {
                listener.onCancle();
            }
        });
    }
}
