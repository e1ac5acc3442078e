/*
 * Lets attachment-management commands be identified by one long value.
 */
package ru.pelraro.logic.cmd;

public interface AttachmentManagementCommand {
    long getId();
}
