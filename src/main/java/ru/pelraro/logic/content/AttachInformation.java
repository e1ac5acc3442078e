/*
 * Describes an attachment as serializable data that builds its URI through a visitor and exposes
 * name, type, size, thumbnail and upload details.
 */
package ru.pelraro.logic.content;

import java.io.Serializable;

import ru.pelraro.ui.fragments.adapter.AttachableEntity;

public interface AttachInformation extends Serializable, AttachUriBuilder, AttachableEntity {
	String getUri();
	long getContentLength();
	String getContentType();
	String getFullName();
    boolean isUnstableData();
    boolean hasThumbnail();
    long getFileSizeInBytes();
    void trimForSerialization();
    UploadType getUploadType();
}
