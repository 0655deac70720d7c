/*
 * Shows an about screen with the app's version name and two tappable rows. One row opens the web
 * activity through an ARouter path, passing a URL from a string resource and an empty title. The
 * other row copies a string resource to the system clipboard and confirms with a toast. initView
 * binds the views first, and only then fills the version text and attaches the listeners.
 */
package com.veldatia.fala.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.news.BaseActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cynefen.common.ui.news.base.AppContext;
import com.cynefen.utils.AndroidUtils;
import com.veldatia.fala.R;

public class AboutActivity extends BaseActivity {

    private TextView versionText;
    private RelativeLayout toOfficialLayout;
    private RelativeLayout copyLayout;
    private ImageView backIcon;

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_about;
    }

    @Override
    protected void initView() {
        versionText = (TextView) findViewById(R.id.version_tv);
        toOfficialLayout = (RelativeLayout) findViewById(R.id.to_official_rly);
        copyLayout = (RelativeLayout) findViewById(R.id.click_copy_rly);
        backIcon = (ImageView) findViewById(R.id.back_ico);
        // Both helpers dereference the fields found above, so they must run after the findViewById
        // calls.
        showVersion();
        setListeners();
    }

    private void showVersion() {
        // The label is the literal "version:" prefix followed directly by the package version
        // name, with no space between them.
        versionText.setText("version:" + AndroidUtils.getVersionName(AboutActivity.this));
    }

    private void setListeners() {
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        toOfficialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation is by path string, so a target must be registered under
                // "/app/webActivity"; it receives the URL and an empty title as string extras.
                ARouter.getInstance()
                        .build("/app/webActivity")
                        .withString("url", getString(R.string.official_addr_str))
                        .withString("title", "")
                        .navigation();
            }
        });
        copyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard(AppContext.getInstance().getString(R.string.searvice_email));
            }
        });
    }

    /**
     * 复制内容到剪贴板
     */

    private void copyToClipboard(String content) {
        // getSystemService can return null, so the copy and the toast both happen only when a
        // clipboard manager exists; otherwise the tap does nothing.
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService
                (Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // "text" is only the clip's label; content itself is what gets copied, as plain text.
            ClipData clipData = ClipData.newPlainText
                    ("text", content);
            clipboardManager.setPrimaryClip(clipData);
            Toast.makeText(getApplicationContext(), AppContext.getInstance().getString(R.string
                    .click_copy_sucess), Toast.LENGTH_SHORT).show();
        }

    }
}
