/*
 * Resolves the merchantId variable name to the mail view's merchant id as a string variable, for
 * use by the view-specific condition checker.
 */
package ru.pelraro.ui.fragments.mailbox.promodialog

import ru.pelraro.logic.markdown.parser.VariableParser
import ru.pelraro.logic.markdown.variable.StringVariable
import ru.pelraro.logic.markdown.variable.Variable

class MerchantVariableParser(private val mailView: DialogPromoManager.MailView) : VariableParser {
    companion object {
        const val NAME = "merchantId"
    }

    override fun parse(variable: String?): Variable? {
        if (variable == NAME) {
            // A missing merchant id yields null, the same as an unknown name.
            val merchantId = mailView.merchantId ?: return null
            return StringVariable(merchantId)
        }
        return null
    }
}
