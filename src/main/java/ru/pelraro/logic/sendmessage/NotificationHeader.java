package ru.pelraro.logic.sendmessage;

import java.io.Serializable;

import ru.pelraro.data.entities.SendMessagePersistParamsImpl;
import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;

/**
 * What the sending notifications of one message show and act on, taken from the message's stored
 * send parameters; small enough to travel in an intent.
 */
public class NotificationHeader implements Serializable {
    private static final long serialVersionUID = -2436480385346296137L;

    private final String login;
    private final String uniqMessageId;
    private final long sendParamsId;
    private final SendMessageType sendMessageType;
    private final SendMessageReason sendMessageReason;
    private final String subject;
    private final String to;
    private final String cc;
    private final String bcc;

    private NotificationHeader(SendMessagePersistParamsImpl params) {
        login = params.getLogin();
        uniqMessageId = params.getGeneratedParamId();
        sendParamsId = params.getId();
        sendMessageType = params.getSendMessageType();
        sendMessageReason = params.getSendMessageReason();
        subject = params.getSubject();
        to = params.getTo();
        cc = params.getCc();
        bcc = params.getBcc();
    }

    public static NotificationHeader from(SendMessagePersistParamsImpl params) {
        return new NotificationHeader(params);
    }

    public String getLogin() {
        return login;
    }

    /**
     * The id the message keeps while it is being sent; notification ids derive from it.
     */
    public String getUniqMessageId() {
        return uniqMessageId;
    }

    /**
     * The row id of the stored send parameters.
     */
    public long getSendParamsId() {
        return sendParamsId;
    }

    public SendMessageType getSendMessageType() {
        return sendMessageType;
    }

    public SendMessageReason getSendMessageReason() {
        return sendMessageReason;
    }

    public String getSubject() {
        return subject;
    }

    public String getTo() {
        return to;
    }

    public String getCc() {
        return cc;
    }

    public String getBcc() {
        return bcc;
    }
}
