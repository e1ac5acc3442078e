/*
 * Holds one email address for display, with value equality over all five fields.
 */
package ru.pelraro.ui.fragments.view

class AddressViewModel(
    val email: String,
    val name: String,
    val formattedName: String,
    val rfc822Token: String,
    val isMuted: Boolean
) {
    override fun equals(other: Any?): Boolean {
        return this === other || (other is AddressViewModel
                && this.email == other.email && this.name == other.name && this.formattedName == other.formattedName
                && this.rfc822Token == other.rfc822Token && this.isMuted == other.isMuted)
    }

    override fun hashCode(): Int {
        var result = email.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + formattedName.hashCode()
        result = 31 * result + rfc822Token.hashCode()
        // Combines every field that equals compares, in the same order, so equal objects get equal
        // hashes.
        result = 31 * result + (if (isMuted) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "AddressViewModel(email=$email, name=$name, formattedName=$formattedName, rfc822Token=$rfc822Token, isMuted=$isMuted)"
    }
}
