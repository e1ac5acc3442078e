/*
 * Holds a folder id, a last update time and a server last message id.
 */
package ru.pelraro.data.cmd.database.folders

data class FolderInfo(val folderId: Long,
                      val lastUpdateTime: Long,
                      val serverLastMessageId: String)
