/*
 * Resolves a URL to a local file, first looking in the image cache directory and downloading into
 * it on a miss. The cache check and the download use the same file name, built from the URL's hash
 * code and the given extension. The group result is set to the File on a hit or a successful
 * download, and to null when the download fails.
 */
package ru.pelraro.logic.cmd.save

import android.content.Context
import org.json.JSONException
import ru.pelraro.data.cmd.fs.CheckInCacheCmd
import ru.pelraro.data.cmd.server.DownloadFileCmd
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandGroup
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.util.DirectoryRepository
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.io.File

@LogConfig(logLevel = Level.D, logTag = "FileDownloadingCommandGroup")
internal class FileDownloadingCommandGroup(
        private val context: Context, private val url: String, extension: String) : CommandGroup() {
    private val cacheDir: File = DirectoryRepository.from(context).imageDir
    /**
     * For example, a hash code of -42 with extension "jpg" gives "-42.jpg"; equal URLs always map
     * to the same name.
     */
    private val fileName = "${url.hashCode()}.$extension"

    init {
        log.d("Trying to find file with URL \"$url\" in the cache...")
        addCommand(CheckInCacheCmd(cacheDir, fileName))
    }

    @Throws(JSONException::class)
    override fun <T> onExecuteCommand(cmd: Command<*, T>, selector: ExecutorSelector): T? {
        val result = super.onExecuteCommand(cmd, selector)
        when (cmd) {
            is CheckInCacheCmd -> {
                // On a hit the status data is the cached File and no download is added.
                if (result is CommandStatus.OK<*>) {
                    val temporaryFile = result.data as File
                    log.d("File with name ${temporaryFile.name} has been found in cache!")
                    setResult(temporaryFile)
                }
                else {
                    log.d("File has not been found in cache, attempting to download it...")
                    // The target sits in the same cache directory under the same name, so the next
                    // check for this URL finds the file.
                    addCommand(DownloadFileCmd(context, DownloadFileCmd.Params(
                            File(cacheDir, fileName), url)))
                }
            }
            is DownloadFileCmd -> {
                if (result is CommandStatus.OK<*>) {
                    (result.data as DownloadFileCmd.Result).file.run {
                        log.d("Downloading has finished! Result: $this")
                        setResult(this)
                    }
                }
                else {
                    log.d("Downloading has failed!")
                    setResult(null)
                }
            }
        }
        // Returns the raw command result; the group's own result is set separately through
        // setResult.
        return result
    }

    companion object {
        private val log = Log.getLog(FileDownloadingCommandGroup::class.java)
    }
}
