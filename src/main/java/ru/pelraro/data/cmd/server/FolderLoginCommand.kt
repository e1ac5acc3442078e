/*
 * Defines the params and the result shared by folder login requests. Subclasses supply
 * folderLogin, and equality and hashing use its folder id and password on top of the inherited
 * login and folder state. Two logins to the same folder with different passwords are therefore
 * different requests.
 */
package ru.pelraro.data.cmd.server

import ru.pelraro.logic.content.FolderLogin
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.logic.content.MailboxContextUtil
import ru.pelraro.serverapi.ServerCommandBaseParams

/**
 * What the folder login requests of both APIs share: their params name the folder login (the
 * folder and the password entered for it), and a successful login gives that folder login back.
 */
interface FolderLoginCommand {

    abstract class Params(mailboxContext: MailboxContext) :
        ServerCommandBaseParams(MailboxContextUtil.getLogin(mailboxContext), MailboxContextUtil.asFolderState(mailboxContext)) {

        abstract val folderLogin: FolderLogin

        /**
         * The password as it is sent; the url and form encoders escape it.
         */
        fun getPasswordEncoded(): String? = folderLogin.password

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            if (!super.equals(other)) return false
            other as Params
            // Kotlin's == is a null-safe equals, so two null passwords match.
            return folderLogin.folderId == other.folderLogin.folderId && folderLogin.password == other.folderLogin.password
        }

        override fun hashCode(): Int {
            var result = super.hashCode()
            result = 31 * result + folderLogin.folderId.hashCode()
            // A null password adds 0, in line with the null-safe comparison in equals.
            result = 31 * result + (folderLogin.password?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Wraps the folder login the request succeeded for.
     */
    class Result(val folderLogin: FolderLogin)
}
