/*
 * Holds the string names of analytics events and of their parameter keys and values, such as the
 * edit-type values sent with edit_user_information. Interface fields are implicitly public static
 * final constants.
 */
package com.veldatia.fala.d;

public interface EventKeys {

    String EDIT_FANS_REPLY = "edit_fans_reply";
    String VIEW_FANS = "view_fans";
    String VIEW_FOLLOWED = "view_followed";

    String CLOSE_PUSH = "close_push";
    String FEEDBACK_FIVE_STARS = "feedback_five_stars";
    String FOLLOW_USER = "follow_user";
    String UNFOLLOW_USER = "unfollow_user";
    String EDIT_USER_INFORMATION = "edit_user_information";
    String FOLLOW_ORIGIN = "follow_origin";
    String UNFOLLOW_ORIGIN = "unfollow_origin";
    String EDIT_TYPE = "edit_type";
    String AVATAR = "avatar";
    String NICKNAME = "nickname";
    String SIGN = "sign";
    String GENDER = "gender";
    String COUNTRY = "country";
    String BIRTHDAY = "birthday";
}
