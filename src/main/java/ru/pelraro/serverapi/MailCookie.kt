/*
 * Holds one cookie and renders it in two string forms.
 */
package ru.pelraro.serverapi

data class MailCookie(val name: String,
                      val value: String,
                      val domain: String? = "",
                      val isSecure: Boolean = false,
                      val isHttpOnly: Boolean = false) {

    /**
     * Each piece ends with a semicolon and a null domain is skipped; name a, value b, domain null
     * and isSecure true gives "a=b;Secure;".
     */
    fun toSetCookieString(): String {
        val sb = StringBuilder()
        sb.append("$name=$value;")
        if (domain != null) sb.append("domain=$domain;")
        if (isSecure) sb.append("Secure;")
        if (isHttpOnly) sb.append("HttpOnly;")
        return sb.toString()
    }

    /**
     * Bare pair for a Cookie request header, without any attributes.
     */
    fun toNameValueString(): String {
        return "$name=$value"
    }
}
