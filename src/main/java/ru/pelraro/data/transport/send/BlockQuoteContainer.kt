/*
 * Pairs an optional message-id JSON string with optional rendered HTML for block quoting.
 */
package ru.pelraro.data.transport.send

data class BlockQuoteContainer(
    val blockQuote: String?,
    val htmlBlockQuoted: String?
) {
    override fun toString() = "BlockQuoteContainer(blockQuoute=$blockQuote, htmlBlockQuouted=$htmlBlockQuoted)"
}
