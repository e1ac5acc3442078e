package ru.pelraro.ui.fragments.adapter;

/**
 * Anything the attachments adapters show as a cell: file attachments and money transfers.
 */
public interface AttachableEntity {
}
