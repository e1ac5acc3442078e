/*
 * Gives read access and setters for the two marks, plus the column name of each, so one operation
 * can update any such entity.
 */
package ru.pelraro.logic.cmd;

/**
 * An entity whose read and flag marks a MarkOperation changes; the field names are the columns
 * the marks are stored in.
 */
public interface Markable {

    boolean isUnread();

    void setUnread(boolean unread);

    boolean isFlagged();

    void setFlagged(boolean flagged);

    String getReadMarkableFieldName();

    String getFlagMarkableFieldName();
}
