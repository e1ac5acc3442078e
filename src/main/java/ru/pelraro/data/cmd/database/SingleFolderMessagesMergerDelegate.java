/*
 * Restricts the message merge done by MailsMergerDelegate to a single folder. It overrides
 * baseSelection to return a WHERE clause on mFolder equal to the folder id given at construction.
 * The DAOs, the account and the optional mergeFrom and mergeTo values are passed to the base class
 * unchanged.
 */
package ru.pelraro.data.cmd.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;

class SingleFolderMessagesMergerDelegate extends MailsMergerDelegate {

    /**
     * Held as a primitive, so the constructor unboxes the Long argument and a null folderId throws
     * NullPointerException.
     */
    private long folderId;

    public SingleFolderMessagesMergerDelegate(Dao<MailMessage, Integer> messageDao,
                                              Dao<MailMessageContent, Integer> contentDao,
                                              Dao<MailThreadRepresentation, Integer> representationDao,
                                              Dao<MailThread, Integer> threadDao,
                                              String account,
                                              Long folderId,
                                              @Nullable String mergeFrom,
                                              @Nullable String mergeTo) {
        super(messageDao, contentDao, representationDao, threadDao, account, mergeFrom, mergeTo);
        this.folderId = folderId;
    }

    @NotNull
    @Override
    Where<MailMessage, Integer> baseSelection() throws SQLException {
        // A new query builder is made on each call, so every returned Where is independent.
        // Conditions added to it must be chained with and() after the folder condition.
        Where<MailMessage, Integer> where = getDao().queryBuilder().where();
        where.eq("mFolder", folderId);
        return where;
    }
}
