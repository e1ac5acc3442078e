/*
 * Chosen per attachment: DEFAULT or CLOUD.
 */
package ru.pelraro.logic.content;

/**
 * How an attachment goes out with a message: as a regular attachment or as a cloud link.
 */
public enum UploadType {
    DEFAULT,
    CLOUD
}
