/*
 * Loads the bonus list for a mailbox login, either from a per-login cache file or from the server,
 * depending on useCache. The group starts with a single command. onExecuteCommand inspects each
 * finished command and appends follow-up commands. A failed cache read adds a server request. A
 * successful download sets the result, then queues writing the raw JSON to the cache and saving
 * the bonus images. JSON parse errors propagate out of onExecuteCommand.
 */
package ru.pelraro.logic.bonus

import android.accounts.Account
import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import ru.pelraro.data.cmd.fs.BonusReadFromCacheCommand
import ru.pelraro.data.cmd.fs.BonusSaveToCacheCommand
import ru.pelraro.data.cmd.fs.GlideSaveImagesCommand
import ru.pelraro.data.cmd.server.BonusRequestCommand
import ru.pelraro.data.cmd.server.parser.BonusParser
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.mailbox.cmd.Command
import ru.pelraro.mailbox.cmd.CommandStatus
import ru.pelraro.mailbox.cmd.ExecutorSelector
import ru.pelraro.serverapi.AuthorizedCommandImpl
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import java.io.File

@LogConfig(logLevel = Level.D, logTag = "BonusFetchingCommandGroup")
class BonusFetchingCommandGroup(
        context: Context,
        private val mailboxContext: MailboxContext,
        useCache: Boolean
) : AuthorizedCommandImpl<List<Bonus>>(context, mailboxContext.profile.login, MailboxContextUtil.asFolderState(mailboxContext)) {

    /**
     * Promo images and partner logos go to the unauthenticated list, and barcode images go to the
     * list that needs the mailbox account.
     */
    private data class ImageUrlsContainer(
        val loadWithoutAuth: List<String>,
        val requiredAuth: List<String>
    )

    /**
     * Resolved once from BonusManager so the cache read and the later cache write use the same
     * per-login file.
     */
    private val cacheFile: File
    private val parser = BonusParser()

    init {
        val bonusManager: BonusManager = BonusManager.locate(context)
        cacheFile = bonusManager.getBonusCacheFile(context, mailboxContext.profile.login)
        if (useCache) {
            log.d("Using cache is allowed, trying to read bonuses from cache")
            addCommand(BonusReadFromCacheCommand(cacheFile))
        } else {
            log.d("Using cache is forbidden so network request will be made")
            addCommand(BonusRequestCommand(context, mailboxContext))
        }
    }

    @Throws(JSONException::class)
    override fun <T> onExecuteCommand(cmd: Command<*, T>, selector: ExecutorSelector): T? {
        // The command is run by the superclass first; its status is then inspected and returned.
        val result = super.onExecuteCommand(cmd, selector)

        when (cmd) {
            is BonusReadFromCacheCommand -> {
                if (result is CommandStatus.OK<*>) {
                    // The cached data is treated as the raw JSON array text previously downloaded.
                    val json = result.data as String
                    log.d("Bonuses have been found in the cache! Parsing JSON...")
                    setResult(parseBonuses(json))
                } else { // failed to read bonuses from cache, attempting to download them
                    log.d("Bonuses have not been found in cache, attempting to download...")
                    // The follow-up request is handled by the BonusRequestCommand branch, which
                    // also refreshes the cache.
                    addCommand(BonusRequestCommand(context, mailboxContext))
                }
            }

            is BonusRequestCommand -> {
                if (result is CommandStatus.OK<*>) {
                    val json = result.data as String
                    log.d("Downloading bonuses has finished! Attempting to parse it...")
                    val bonuses = parseBonuses(json)
                    setResult(bonuses)

                    log.d("Updating caches")
                    // Stores the exact downloaded text rather than re-serialized bonuses, so a
                    // later cache read parses the same JSON.
                    addCommand(BonusSaveToCacheCommand(cacheFile, json))
                    val container = collectImageUrls(bonuses)
                    addCommand(GlideSaveImagesCommand(context, container.loadWithoutAuth,
                            container.requiredAuth, Account(mailboxContext.profile.login,
                            "com.my.mail")))
                } else {
                    log.d("Downloading bonuses has failed!")
                    // A failed download yields a null result; this branch does not fall back to
                    // the cache.
                    setResult(null)
                }
            }
        }
        return result
    }

    @Throws(JSONException::class)
    private fun parseBonuses(json: String): List<Bonus> {
        val data = JSONArray(json)
        val bonuses = parser.parseArray(data)
        log.d("Parsing JSON has finished! Total bonuses count: ${bonuses.size}")
        return bonuses
    }

    /**
     * Example: two bonuses give four unauthenticated URLs and two authenticated ones, in bonus
     * order, with duplicates kept.
     */
    private fun collectImageUrls(bonuses: List<Bonus>): ImageUrlsContainer {
        val noAuthUrls = ArrayList<String>()
        val authRequiredUrls = ArrayList<String>()
        for (bonus in bonuses) {
            noAuthUrls.add(bonus.promoImageUrl)
            noAuthUrls.add(bonus.partner.logoUrl)
            authRequiredUrls.add(bonus.promoCode.barcodeUrl)
        }
        return ImageUrlsContainer(noAuthUrls, authRequiredUrls)
    }

    companion object {
        private val log = Log.getLog(BonusFetchingCommandGroup::class.java)
    }
}
