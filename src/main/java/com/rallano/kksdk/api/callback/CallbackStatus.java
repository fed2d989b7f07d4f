/*
 * Result codes with messages that CallbackHelper hands to callbacks. ACTION_OK, code 0, is the
 * only status delivered as success; every other constant reaches onError with its code and
 * description.
 */
package com.rallano.kksdk.api.callback;

public enum CallbackStatus {

    ACTION_OK(0, "action ok"),

    ACTION_SDK_LOAD_FAIL(1000, "load kk sdk fail"),

    ACTION_SDK_ALREADY_INIT(1011, "kk sdk had initialized"),
    ACTION_SDK_NOT_INITIAL(1012, "kk sdk had not initial"),
    ACTION_SDK_INIT_NO_CONFIG(1013, "kk sdk init config can not be null"),
    ACTION_SDK_APPID_ILLEGAL(1022, "appid is empty"),
    ACTION_SDK_TOKEN_ILLEGAL(1023, "token can not be empty"),

    ACTION_SDK_NOT_LOGIN(1031, "kk sdk had not login, please login first"),
    ACTION_SDK_LOGIN_GAME_USER_NULL(1032, "login game user can not be null"),

    ACTION_SDK_CHAT_ROOM_ID_ILLEGAL(1041, "can not finish the operation for a illegal roomId"),

    /**
     * Catch-all for failures that no other constant covers.
     */
    ACTION_SDK_UNKNOWN(9999, "unknown reason cause fail");


    private int code;
    private String description;

    CallbackStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
