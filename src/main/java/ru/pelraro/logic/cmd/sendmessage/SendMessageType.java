/*
 * Each constant carries a fixed analytics name, set once by the constructor and read through the
 * getter.
 */
package ru.pelraro.logic.cmd.sendmessage;

/**
 * What kind of message is being sent; the transports build the matching send or draft command
 * from it.
 */
public enum SendMessageType {
    /**
     * The analytics name is the constant's name in camel case, for example REPLY_ALL reports as
     * "ReplyAll"; renaming a constant leaves the reported name unchanged.
     */
    NEW_MAIL("NewMail"),
    NEW_MAIL_FROM_SHORTCUT_TO_MYSELF("NewMailFromShortcutToMyself"),
    DRAFT("Draft"),
    REPLY("Reply"),
    REPLY_ALL("ReplyAll"),
    SMART_REPLY("SmartReply"),
    STAGE_SMART_REPLY("StageSmartReply"),
    SMART_REPLY_CHOICE("SmartReplyChoice"),
    STAGE_SMART_REPLY_CHOICE("StageSmartReplyChoice"),
    FORWARD("Forward"),
    REDIRECT("Redirect");

    private final String analyticsName;

    SendMessageType(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    /**
     * The name the analytics events report the type under.
     */
    public String getAnalyticsName() {
        return analyticsName;
    }
}
