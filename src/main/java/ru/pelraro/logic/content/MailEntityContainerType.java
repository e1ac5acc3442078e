/*
 * Two kinds of container: a folder or a search result.
 */
package ru.pelraro.logic.content;

/**
 * What holds a list reference: a folder or a search result; stored by name in the reference table.
 */
public enum MailEntityContainerType {
    FOLDER,
    SEARCH
}
