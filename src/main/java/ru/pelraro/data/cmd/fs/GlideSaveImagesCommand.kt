/*
 * Starts Glide preloading of two URL lists, one needing the account's auth and one not, on the
 * COMPUTATION single-command executor. saveImages builds a GlideImagePreLoader, attaches a
 * listener that only logs completion or failure, and passes both URL arrays plus the optional
 * account to preloadWithAccount. OK is returned unconditionally after that call, so load success
 * or failure shows up only in the listener's log.
 */
package ru.pelraro.data.cmd.fs

import android.accounts.Account
import android.content.Context
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandExecutor
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.ui.fragments.mailbox.GlideImagePreLoader
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "GlideSaveImagesCommand")
class GlideSaveImagesCommand(private val context: Context, private val params: Params) : Command<GlideSaveImagesCommand.Params, CommandStatus<*>>(params) {

    /**
     * Convenience constructor that packs both lists and the account into Params.
     */
    constructor(context: Context, imageUrls: List<String>, imageUrlsRequiredAuth: List<String>, account: Account?) :
                this(context, Params(imageUrls, imageUrlsRequiredAuth, account))

    override fun onExecute(executorSelector: ExecutorSelector): CommandStatus<*>?  {
        return saveImages(executorSelector)
    }

    override fun selectCodeExecutor(executorSelector: ExecutorSelector): CommandExecutor {
        return executorSelector.getSingleCommandExecutor("COMPUTATION")
    }

    protected fun saveImages(executorSelector: ExecutorSelector): CommandStatus<Unit> {
        LOG.d("Caching images using Glide started!")
        LOG.d("Ordinary images count: " + params.imageUrls.size)
        LOG.d("Images required auth count: " + params.imageUrlsRequiredAuth.size)
        // A fresh preloader is built on each execution, and the listener it gets is the command's
        // own field.
        val imagePreLoader = GlideImagePreLoader(context)
        imagePreLoader.setPreloadListener(listener)
        imagePreLoader.preloadWithAccount(params.imageUrls.toTypedArray(), params.imageUrlsRequiredAuth.toTypedArray(), params.account)
        return CommandStatus.OK<Unit>()
    }

    /**
     * Declared after saveImages but initialised during construction, so it is already set before
     * onExecute can run.
     */
    private val listener = object : GlideImagePreLoader.GlidePreloadListener {
        override fun onAllLoaded() {
            LOG.d("Loading images has completed successfully!")
        }

        override fun onLoadError() {
            LOG.e("Loading images has failed!")
        }
    }

    data class Params(val imageUrls: List<String>, val imageUrlsRequiredAuth: List<String>, val account: Account?)

    companion object {
        private val LOG = Log.getLog(GlideSaveImagesCommand::class.java)
    }
}
