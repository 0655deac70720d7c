package com.cynefen.common.ui.widget;

/**
 * The user's answer to a confirmation.
 */
public interface ConfirmRejectListener {
    void onAgree();

    void onReject();
}
