/*
 * Hosts one ChatFragment, built from the fixed id "@TGS#3SIL6OGF2" with true and 10, in the
 * container_layout view of the layout that TestMain2Activity also uses.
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
 * Desc 测试群聊
 */
public class GroupChatActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moduleim_activity_main2);

        FragmentManager fm = getSupportFragmentManager();
        // On re-creation the fragment manager restores the fragment it already holds, so returning
        // here keeps a second copy from being added to the container.
        if (savedInstanceState != null) {
            return;
        }
        Fragment fragment = ChatFragment.newInstance("@TGS#3SIL6OGF2", true, 10);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction
                .add(R.id.container_layout, fragment)
                .commit();
    }
}
