/*
 * Rebuilds the app's dynamic launcher shortcuts on Android N_MR1 and later. Each update reads the
 * current dynamic shortcuts and starts a new list with the three fixed shortcuts from `shortcuts`.
 * It then fills the free slots with contact shortcuts, taken either from a given contact list or
 * rebuilt from the extras of the old contact shortcuts, up to the manager's per-activity maximum.
 * Finally it removes every old id and adds the new list. Contact shortcuts keep their email, name
 * and display name in a PersistableBundle, and their id is the WRITE_TO_CONTACT id followed by the
 * email. Nothing is added while the mailbox context has no profile.
 */
package ru.pelraro.util

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.os.PersistableBundle
import androidx.annotation.RequiresApi
import com.my.mail.R
import java.util.LinkedList
import ru.pelraro.data.contact.Contact
import ru.pelraro.imageloader.ImageLoaderRepository
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.writemail.SharingActivity
import ru.pelraro.ui.writemail.WriteActivity
import ru.pelraro.utils.Locator
import ru.pelraro.utils.runIfBothNonNull

class ShortcutUpdater(private val context: Context) {

    /**
     * `id` is the whole shortcut id, except for WRITE_TO_CONTACT, where it is a prefix that the
     * email is appended to. `rank` goes to setRank, so contact shortcuts (rank 4) rank after the
     * three fixed ones.
     */
    private enum class ShortcutType private constructor(val id: String, val rank: Int) {
        WRITE_MESSAGE("write_message_id", 1),
        WRITE_TO_MYSELF("write_to_myself_id_", 2),
        SEND_PHOTO("send_photo_id", 3),
        WRITE_TO_CONTACT("write_to_contact_id_", 4)
    }

    /**
     * Every add loop checks this before each item. Without a profile the new list stays empty, so
     * an update only removes the old shortcuts.
     */
    private fun hasMailboxContext(): Boolean {
        return Locator.from(context)
            .locate<CommonDataManager>(CommonDataManager::class.java)
            .mailboxContext.profile != null
    }

    /**
     * Обновляет ярлыки, восстанавливая ярлыки контактов из текущих ярлыков
     */
    @Synchronized
    fun updateShortcuts() {
        // The old list is passed on so that contact shortcuts already shown are rebuilt from their
        // saved extras with fresh intents and avatars. @Synchronized keeps two updates from
        // interleaving their read, remove and add steps.
        applyDynamicShortcuts { oldShortcuts: List<ShortcutInfo>,
                                newShortcuts: MutableList<ShortcutInfo>,
                                maxShortcutCountPerActivity: Int ->
            restoreContactShortcutsFrom(oldShortcuts, newShortcuts, maxShortcutCountPerActivity)
        }
    }

    /**
     * Обновляет ярлыки из списка контактов
     */
    @Synchronized
    fun updateShortcuts(contacts: List<Contact>) {
        // The old list is ignored, so the given contacts replace any earlier contact shortcuts.
        applyDynamicShortcuts { _: List<ShortcutInfo>,
                                newShortcuts: MutableList<ShortcutInfo>,
                                maxShortcutCountPerActivity: Int ->
            addContactShortcuts(contacts, newShortcuts, maxShortcutCountPerActivity)
        }
    }

    /**
     * The fixed shortcuts are added before the callback runs, so contacts get only the slots left
     * over. For example, with a maximum of 4 and a profile present, the three fixed shortcuts
     * leave one contact slot. The old list is read before anything is removed, because restoring
     * needs its extras. The method does nothing below N_MR1 or when no ShortcutManager is
     * returned.
     */
    private fun applyDynamicShortcuts(function: (
            oldShortcuts: List<ShortcutInfo>,
            newShortcuts: MutableList<ShortcutInfo>,
            maxShortcutCountPerActivity: Int) -> Unit
    ) {
        if (VERSION.SDK_INT >= VERSION_CODES.N_MR1) {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            shortcutManager?.apply {
                val oldShortcuts = dynamicShortcuts
                val newShortcuts = LinkedList<ShortcutInfo>()
                val maxShortcutCount = maxShortcutCountPerActivity

                addDefaultShortcuts(newShortcuts, maxShortcutCount)
                function(oldShortcuts, newShortcuts, maxShortcutCount)
                removeDynamicShortcuts(oldShortcuts.map { it.id })
                addDynamicShortcuts(newShortcuts)
            }
        }
    }

    @RequiresApi(VERSION_CODES.N_MR1)
    private fun addDefaultShortcuts(newShortcuts: MutableList<ShortcutInfo>, maxShortcutCount: Int) {
        // Adds in array order until the limit is reached, so a maximum below 3 drops the later
        // fixed shortcuts.
        for (shortcut in shortcuts) {
            if (hasMailboxContext() && newShortcuts.size < maxShortcutCount) {
                newShortcuts.add(shortcut.createShortcutInfo(context))
            }
        }
    }

    @RequiresApi(VERSION_CODES.N_MR1)
    private fun addContactShortcuts(contacts: List<Contact>, newShortcuts: MutableList<ShortcutInfo>, maxShortcutCount: Int) {
        // A contact whose email equals the current login is skipped, since WriteToMyselfShortcut
        // already covers that address.
        val currentEmail = Locator.from(context)
            .locate<CommonDataManager>(CommonDataManager::class.java).currentLogin
        for (contact in contacts) {
            if (hasMailboxContext() && newShortcuts.size < maxShortcutCount
                && contact.email != currentEmail
            ) {
                newShortcuts.add(ContactShortcut.fromContact(contact).createShortcutInfo(context))
            }
        }
    }

    @RequiresApi(VERSION_CODES.N_MR1)
    private fun restoreContactShortcutsFrom(oldShortcuts: List<ShortcutInfo>, newShortcuts: MutableList<ShortcutInfo>, maxShortcutCount: Int) {
        // Only old shortcuts whose id contains the contact prefix are considered. fromBundle
        // returns null when a shortcut has no extras, and that shortcut is then skipped.
        val contactShortcuts = filterContactShortcuts(oldShortcuts)
        for (shortcutInfo in contactShortcuts) {
            if (hasMailboxContext() && newShortcuts.size < maxShortcutCount) {
                val contactShortcut = ContactShortcut.fromBundle(shortcutInfo.extras)
                contactShortcut?.let {
                    newShortcuts.add(contactShortcut.createShortcutInfo(context))
                }
            }
        }
    }

    /**
     * Removes just this one dynamic shortcut and leaves the rest. It is a no-op below N_MR1 or
     * when the shortcut is absent.
     */
    fun removeWriteToMyselfShortcut() {
        removeShortcut(ShortcutType.WRITE_TO_MYSELF.id)
    }

    @RequiresApi(VERSION_CODES.N_MR1)
    private fun findShortcut(dynamicShortcuts: List<ShortcutInfo>, shortcutId: String): ShortcutInfo? {
        // Linear scan that returns the first shortcut with an equal id, or null.
        for (dynamicShortcut in dynamicShortcuts) {
            if (dynamicShortcut.id == shortcutId) {
                return dynamicShortcut
            }
        }
        return null
    }

    private fun removeShortcut(shortcutId: String) {
        if (VERSION.SDK_INT >= VERSION_CODES.N_MR1) {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            shortcutManager?.let {
                val dynamicShortcuts = it.dynamicShortcuts
                // Removal is asked for only when the id is among the current dynamic shortcuts.
                findShortcut(dynamicShortcuts, shortcutId)?.let { shortcut ->
                    val shortcutsToRemove = mutableListOf<String>()
                    shortcutsToRemove.add(shortcut.id)
                    it.removeDynamicShortcuts(shortcutsToRemove)
                }
            }
        }
    }

    /**
     * Removes every dynamic shortcut whose id contains the contact prefix; the fixed shortcuts
     * stay.
     */
    fun removeContactShortcuts() {
        if (VERSION.SDK_INT >= VERSION_CODES.N_MR1) {
            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            shortcutManager?.let {
                val dynamicShortcuts = it.dynamicShortcuts
                val contactShortcuts = filterContactShortcuts(dynamicShortcuts)
                val shortcutIds = contactShortcuts.map { shortcut -> shortcut.id }
                it.removeDynamicShortcuts(shortcutIds)
            }
        }
    }

    @RequiresApi(VERSION_CODES.N_MR1)
    private fun filterContactShortcuts(dynamicShortcuts: List<ShortcutInfo>): List<ShortcutInfo> {
        val shortcutList = LinkedList<ShortcutInfo>()
        for (shortcutInfo in dynamicShortcuts) {
            val id = shortcutInfo.id
            // Uses a substring match, not a prefix match, so any id that contains
            // "write_to_contact_id_" anywhere counts as a contact shortcut.
            if (id.contains(ShortcutType.WRITE_TO_CONTACT.id)) {
                shortcutList.add(shortcutInfo)
            }
        }
        return shortcutList
    }

    /**
     * A shortcut that opens a text/plain share to one recipient. Its fields are written to and
     * read back from shortcut extras so that the shortcut can be rebuilt later.
     */
    private class ContactShortcut(
            private val email: String,
            private val name: String?,
            private val displayName: String
    ) : Shortcut(ShortcutType.WRITE_TO_CONTACT) {

        override val id: String
            get() = super.id + email

        companion object {

            private const val CONTACT_SHORTCUT_EXTRA_EMAIL = "contact_shortcut_extra_email"
            private const val CONTACT_SHORTCUT_EXTRA_NAME = "contact_shortcut_extra_name"
            private const val CONTACT_SHORTCUT_EXTRA_DISPLAY_NAME = "contact_shortcut_extra_display_name"

            fun saveToBundle(contactShortcut: ContactShortcut, bundle: PersistableBundle) {
                bundle.putString(CONTACT_SHORTCUT_EXTRA_EMAIL, contactShortcut.email)
                bundle.putString(CONTACT_SHORTCUT_EXTRA_NAME, contactShortcut.name)
                bundle.putString(CONTACT_SHORTCUT_EXTRA_DISPLAY_NAME, contactShortcut.displayName)
            }

            /**
             * A null bundle gives null. Email and display name are checked through
             * runIfBothNonNull, while the name is read without a check and may be null.
             */
            fun fromBundle(bundle: PersistableBundle?): ContactShortcut? {
                bundle ?: return null
                return runIfBothNonNull(
                    bundle.getString(CONTACT_SHORTCUT_EXTRA_EMAIL),
                    bundle.getString(CONTACT_SHORTCUT_EXTRA_DISPLAY_NAME)
                ) { email, displayName ->
                    ContactShortcut(
                        email,
                        bundle.getString(CONTACT_SHORTCUT_EXTRA_NAME),
                        displayName
                    )
                }
            }

            fun fromContact(contact: Contact): ContactShortcut {
                return ContactShortcut(contact.email, contact.name, contact.displayName)
            }
        }

        @RequiresApi(VERSION_CODES.N_MR1)
        override fun createShortcutInfo(context: Context): ShortcutInfo {
            // SharingActivity receives ACTION_SEND within this package, with the contact's email
            // as the only entry of the EXTRA_EMAIL array.
            val intent = WriteActivity.createIntentForAction(Intent.ACTION_SEND)
                .setClass(context, SharingActivity::class.java)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setType("text/plain")
                .setPackage(context.packageName)
                .putExtra(Intent.EXTRA_EMAIL, arrayOf(email))
            val builder = ShortcutInfo.Builder(context, id)
                .setShortLabel(displayName)
                .setLongLabel(displayName)
                .setIntent(intent)
                .setRank(rank)
            // These extras let restoreContactShortcutsFrom rebuild the shortcut later from the
            // manager's stored copy.
            val contactData = PersistableBundle()
            saveToBundle(this, contactData)
            builder.setExtras(contactData)
            setAvatarIcon(context, builder, email, name)
            return builder.build()
        }

    }

    private abstract class Shortcut(private val type: ShortcutType) {

        /**
         * Ставит ярлыку круглую иконку из аватара или из аватара по умолчанию
         */
        protected fun setAvatarIcon(context: Context, builder: ShortcutInfo.Builder, email: String?, name: String?) {
            // The avatar loader is used only when an email is given. If there is no email, or the
            // loader returns null, the default_avatar resource is decoded instead.
            val bitmapDrawable = email?.let {
                Locator.from(context).locate<ImageLoaderRepository>(ImageLoaderRepository::class.java).getSafeAvatarLoader(email)
                    .loadAvatarDrawable(name, context)
            }
            val bitmap = if (bitmapDrawable == null) {
                BitmapFactory.decodeResource(context.resources, R.drawable.default_avatar)
            } else {
                bitmapDrawable.bitmap
            }
            // Crops the bitmap to a circle. First an anti-aliased circle is drawn on a transparent
            // canvas, then SRC_IN draws the bitmap only where the circle has pixels. For a 96×96
            // bitmap, the circle is centred at (48, 48) with radius 48.
            val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            canvas.drawCircle(bitmap.width / 2f, bitmap.height / 2f, bitmap.width / 2f, paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, rect, rect, paint)
            builder.setIcon(Icon.createWithBitmap(output))
        }

        /**
         * Open so that ContactShortcut can append the email to the type id.
         */
        open val id: String
            get() = type.id

        @RequiresApi(VERSION_CODES.N_MR1)
        abstract fun createShortcutInfo(context: Context): ShortcutInfo

        /**
         * Taken from ShortcutType, so every shortcut of one type has the same rank.
         */
        val rank: Int
            get() = type.rank

    }

    private class WriteMessageShortcut : Shortcut(ShortcutType.WRITE_MESSAGE) {

        @RequiresApi(VERSION_CODES.N_MR1)
        override fun createShortcutInfo(context: Context): ShortcutInfo {
            // The action string comes from resources, and WriteActivity is expected to handle it
            // as a blank new message.
            val intent = WriteActivity.createIntentForAction(context.getString(R.string.action_new_mail))
                .addCategory(Intent.CATEGORY_DEFAULT)
            return ShortcutInfo.Builder(context, id)
                .setShortLabel(context.getString(R.string.compose))
                .setLongLabel(context.getString(R.string.compose))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_compose))
                .setIntent(intent)
                .setRank(rank)
                .build()
        }

    }

    private class WriteToMyselfShortcut : Shortcut(ShortcutType.WRITE_TO_MYSELF) {

        @RequiresApi(VERSION_CODES.N_MR1)
        override fun createShortcutInfo(context: Context): ShortcutInfo {
            val intent = WriteActivity.createIntentForAction(context.getString(R.string.action_filled_from_shortcut))
                .addCategory(Intent.CATEGORY_DEFAULT)
            val label = context.getString(R.string.mail_to_myself_from_shortcut)
            val builder = ShortcutInfo.Builder(context, id)
                .setShortLabel(label)
                .setLongLabel(label)
                .setIntent(intent)
                .setRank(rank)
            // The current login is passed as both email and name, so this icon shows the user's
            // own avatar.
            val currentEmail = Locator.from(context)
                .locate<CommonDataManager>(CommonDataManager::class.java).currentLogin
            setAvatarIcon(context, builder, currentEmail, currentEmail)
            return builder.build()
        }

    }

    private class SendPhotoShortcut : Shortcut(ShortcutType.SEND_PHOTO) {

        @RequiresApi(VERSION_CODES.N_MR1)
        override fun createShortcutInfo(context: Context): ShortcutInfo {
            // Differs from WriteMessageShortcut only in its action string, label and icon
            // resource.
            val intent = WriteActivity.createIntentForAction(context.getString(R.string.action_new_mail_photo))
                .addCategory(Intent.CATEGORY_DEFAULT)
            return ShortcutInfo.Builder(context, id)
                .setShortLabel(context.getString(R.string.mapp_photo_and_send))
                .setLongLabel(context.getString(R.string.mapp_photo_and_send))
                .setIcon(Icon.createWithResource(context, R.drawable.ic_shortcut_photo))
                .setIntent(intent)
                .setRank(rank)
                .build()
        }

    }

    /**
     * The fixed shortcuts, in the order addDefaultShortcuts adds them. The array is built when
     * ShortcutUpdater is constructed.
     */
    private val shortcuts = arrayOf(
        WriteMessageShortcut(),
        WriteToMyselfShortcut(),
        SendPhotoShortcut()
    )

}
