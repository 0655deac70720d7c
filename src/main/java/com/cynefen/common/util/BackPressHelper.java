package com.cynefen.common.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Offers the back key to the visible fragments of a screen or fragment before the screen takes it.
 */
public class BackPressHelper {

    /** A fragment that may take the back key. */
    public interface BackInterceptor {
        /** true when it took the back key. */
        boolean interceptBack();
    }

    /**
     * host is a FragmentActivity or a Fragment: its visible child fragments that are
     * BackInterceptors are asked in turn; true when one took the key.
     */
    public static boolean handleBackPress(Object host) {
        FragmentManager manager;
        if (host instanceof FragmentActivity) {
            manager = ((FragmentActivity) host).getSupportFragmentManager();
        } else if (host instanceof Fragment) {
            manager = ((Fragment) host).getChildFragmentManager();
        } else {
            return false;
        }
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.isVisible() && fragment.getUserVisibleHint()
                    && fragment instanceof BackInterceptor
                    && ((BackInterceptor) fragment).interceptBack()) {
                return true;
            }
        }
        return false;
    }
}
