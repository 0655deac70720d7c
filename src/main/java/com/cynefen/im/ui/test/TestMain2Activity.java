/*
 * Shows a ChatFragment built for "user_1004" with false and 10 in container_layout, inside the
 * same layout that GroupChatActivity uses.
 */
package com.cynefen.im.ui.test;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cynefen.im.R;
import com.cynefen.im.ui.ChatFragment;

/**
 * Desc 单聊测试
 */

public class TestMain2Activity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moduleim_activity_main2);

        FragmentManager manager = getSupportFragmentManager();
        // Created on every onCreate but added only on a fresh start. After re-creation the manager
        // restores the saved fragment, so this new instance is never attached.
        Fragment fragment = ChatFragment.newInstance("user_1004", false, 10);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction
                    .add(R.id.container_layout, fragment)
                    .commit();
        }
    }
}
