package com.veldatia.fala.model;

import model.FalaUserInfo;

/**
 * The user's profile as the server now has it, after an edit.
 */
public class UpdateUserInfo {
    private final FalaUserInfo falaUserInfo;

    public UpdateUserInfo(FalaUserInfo falaUserInfo) {
        this.falaUserInfo = falaUserInfo;
    }

    public FalaUserInfo getFalaUserInfo() {
        return falaUserInfo;
    }
}
