/*
 * Shared compile-time constants for the chat code: string keys for peer and group flags and for
 * user actions, start and end action codes, chat type names, two error codes, and numbered level,
 * mode, style and kind values.
 */
package com.cynefen.im.constant;

public interface ChatConstants {

    int DEFAULT_COUNT = 12;

    String USER_ACTION_KEY = "userAction";
    String ACTION_PARAM_KEY = "actionParam";

    int ACTION_CODE_START = 1001;
    int ACTION_CODE_END = 1002;

    int PLATFORM_ID = 8836;

    // 应用id
    int SDK_APP_ID = 0;
    String PEER_KEY = "EXTRA_KEY_PEER";
    String IS_GROUP_KEY = "EXTRA_KEY_IS_GROUP";

    String CHAT_TYPE_PUBLIC = "Public";
    String CHAT_TYPE_PRIVATE = "Private";
    String CHAT_TYPE_ROOM = "ChatRoom";

    int ERROR_CODE_AUTH = 10013;
    int ERROR_CODE_NETWORK = 80001;

    int LEVEL_1 = 1;
    int LEVEL_2 = 2;
    int LEVEL_3 = 3;

    int MODE_1 = 1;
    int MODE_2 = 2;
    int MODE_3 = 3;

    int STYLE_1 = 1;
    int STYLE_2 = 2;
    int STYLE_3 = 3;

    int KIND_4 = 4;
    int KIND_5 = 5;
    int KIND_6 = 6;
    int KIND_7 = 7;
    int KIND_8 = 8;
    int KIND_9 = 9;
    int KIND_10 = 10;
    int KIND_11 = 11;
}
