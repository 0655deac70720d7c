/*
 * Test screen for CommentInputLayout. A button shows or hides the layout depending on its current
 * visibility, and the back key first tries to close its panel.
 */
package com.cynefen.im.ui.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.cynefen.im.R;
import com.cynefen.im.widget.CommentInputLayout;

public class TestMain3Activity extends FragmentActivity {

    private CommentInputLayout commentInputLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moduleim_activity_main3);
        commentInputLayout = findViewById(R.id.comment_input_layout);
        commentInputLayout.setupKeyboard(this);
        findViewById(R.id.click_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility check decides the direction, so each tap flips the layout to the
                // other state.
                if (commentInputLayout.getVisibility() == View.VISIBLE) {
                    commentInputLayout.hide();
                } else {
                    commentInputLayout.show();
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel and stops there. Default back handling runs only when
        // hidePanelIfVisible reports that nothing was hidden.
        if (commentInputLayout.hidePanelIfVisible()) {
            return;
        }
        super.onBackPressed();
    }
}
