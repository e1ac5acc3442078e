/*
 * Picks which plate, if any, shows extra payment content for a mail item in the list, and recycles
 * plate views when the container is cleared. Plates are tried in the fixed order of the list, and
 * the first one whose canHandle accepts the item is used. canHandle only reports whether any plate
 * would accept it. createPlateInfo empties the container and sets its visibility to match the
 * result. clear hands each child back to the plate with the matching tag name before removing all
 * views.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mailslist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import ru.pelraro.logic.content.MailItem
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines.FinesMailsListPlate
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.fines.FinesWithMapMailsListPlate
import ru.pelraro.ui.fragments.mailbox.plates.mailslist.payments.PaymentsMailsListPlate
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "MailsListPlatesDelegateImpl")
class MailsListPlatesDelegateImpl(context: Context) : MailsListPlatesDelegate {

    /**
     * Order matters because firstOrNull takes the first match: payments are tried before fines
     * with map, and fines with map before plain fines.
     */
    private val plates: List<MailsListPlate> = listOf(PaymentsMailsListPlate(context),
            FinesWithMapMailsListPlate(context),
            FinesMailsListPlate(context)
    )

    override fun <T : MailItem<*>> canHandle(message: T): Boolean {
        return plates.any { it.canHandle(message) }
    }

    override fun <T : MailItem<*>> createPlateInfo(container: ViewGroup, message: T,
                                             delegate: MailsListPlatesDelegate.TransactionIconDelegate): MailsListPlatesDelegate.PlateInfo? {
        // Existing children are dropped here without recycle. Call clear first if the old plate
        // views should be recycled.
        container.removeAllViews()
        val candidate = plates.firstOrNull { it.canHandle(message) }
        if (candidate != null) {
            log.d("Candidate has been found: ${candidate.javaClass.simpleName}")
            container.visibility = View.VISIBLE
            return candidate.createPlateInfo(message, container, delegate)
        } else {
            container.visibility = View.GONE
            log.d("No extra plates available!")
        }
        return null
    }

    override fun clear(container: ViewGroup) {
        for (childIndex in 0 until container.childCount) {
            val child = container.getChildAt(childIndex)
            // A child with no MailsListPlate.Tag, or with a tag name that no plate reports,
            // matches nothing. It is removed below without being recycled.
            val plate = plates.firstOrNull { plate ->
                val tag = child.tag
                tag is MailsListPlate.Tag && tag.getTagName() == plate.getPlateTag()
            }
            plate?.recycle(child)
        }
        container.removeAllViews()
    }

    companion object {
        private val log = Log.getLog(MailsListPlatesDelegateImpl::class.java)
    }
}
