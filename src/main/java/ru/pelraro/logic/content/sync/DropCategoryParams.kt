/*
 * Holds the mail id and enabled flag for dropping a mail's category.
 */
package ru.pelraro.logic.content.sync

class DropCategoryParams(val enabled: Boolean, val mailId: String)
