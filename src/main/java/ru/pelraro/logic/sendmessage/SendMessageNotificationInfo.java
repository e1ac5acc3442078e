/*
 * Holds the header and type of the message shown under the shared notification id. matches needs
 * both the login and the unique id to be equal, and clear resets both fields so hasHeader returns
 * false.
 */
package ru.pelraro.logic.sendmessage;

public class SendMessageNotificationInfo {
    private NotificationHeader header;
    private NotificationType type;

    public void setHeader(NotificationHeader header) {
        this.header = header;
    }

    public NotificationType getType() {
        return type;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    public boolean hasHeader() {
        return header != null;
    }

    public boolean matches(String uniqMessageId, String login) {
        return header != null && header.getLogin().equals(login)
                && header.getUniqMessageId().equals(uniqMessageId);
    }

    public void clear() {
        header = null;
        type = null;
    }
}
