/*
 * Checks conditions against values taken from the mail view: each condition's variable is resolved
 * through the parsers and compared with a PlateConditionResolver.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import ru.pelraro.logic.markdown.Condition
import ru.pelraro.logic.markdown.variable.Variable
import ru.pelraro.ui.fragments.adapter.PlateConditionResolver

class PromoConditionChecker(mailView: DialogPromoManager.MailView) {
    private val parsers = arrayOf(
            MerchantVariableParser(mailView)
    )

    /**
     * An empty list passes, and a condition whose variable no parser knows fails.
     */
    fun allSatisfied(conditions: List<Condition>): Boolean = conditions.all(this::matches)

    private fun matches(condition: Condition): Boolean {
        val variable = findVariable(condition)
        if (variable != null) {
            return variable.accept(PlateConditionResolver(condition.value, condition.clause)) as Boolean
        }
        return false
    }

    private fun findVariable(condition: Condition): Variable? {
        // The first parser that yields a value wins.
        return parsers.asSequence()
                .mapNotNull { it.parse(condition.variable) }
                .firstOrNull()
    }
}
