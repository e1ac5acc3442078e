/*
 * Read-only set of values that a message send needs. It holds the sending login and the address
 * fields as strings, HTML and plain bodies, the subject and the send time as a long, and a factory
 * for an attachments editor. It also holds the send type and reason, a matching group of
 * linked-message values, and a sending-mode message id.
 */
package ru.pelraro.logic.content;

import ru.pelraro.logic.cmd.sendmessage.SendMessageReason;
import ru.pelraro.logic.cmd.sendmessage.SendMessageType;
import ru.pelraro.ui.fragments.adapter.AttachmentsEditor;

public interface SendMessageParams {
    String getLogin();
    String getFrom();
    String getTo();
    String getCc();
    String getBcc();
    String getHtmlBodyFactory();
    String getMessageBodyHtml();
    String getMessageBodyPlain();
    String getSubject();
    long getSendDate();
    AttachmentsEditor createAttachmentsEditor();
    SendMessageType getSendMessageType();
    SendMessageReason getSendMessageReason();
    boolean isHasInlineAttaches();
    String getLinkedFromFull();
    String getLinkedFrom();
    String getLinkedTo();
    String getLinkedCc();
    String getLinkedBcc();
    long getLinkedDate();
    String getLinkedHtmlBody();
    String getLinkedAttachMetadata();
    String getLinkedHtmlBodyPlain();
    String getLinkedSubject();
    String getSendingModeMessageId();
}
