/*
 * Merges a chunk of messages for one container identified by a Long. createDelegate builds the
 * delegate through MessagesMergerDelegateCreator from the message, content, thread representation
 * and thread DAOs plus the account, container id and bounds from params. It keeps that delegate so
 * getEvents can report what it recorded.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.List;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.logic.content.ContentMerger;

public class MergeMessages extends MergeMailItems<Long> {

    /**
     * Set in createDelegate; getEvents reads it, so events exist only once the merge has created
     * the delegate.
     */
    private ObservableMessagesMergerDelegate delegate;

    public MergeMessages(Context context, Params<Long> params) {
        super(context, params);
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<String, MailMessage> createDelegate(Dao<MailMessage, Integer> dao) {
        Dao<MailThreadRepresentation, Integer> representationDao = getDao(MailThreadRepresentation.class);
        Dao<MailThread, Integer> threadDao = getDao(MailThread.class);
        MessagesMergerDelegateCreator delegateCreator = new MessagesMergerDelegateCreator();
        delegate = delegateCreator.createDelegate(dao, getContentDao(), representationDao,
                threadDao, getParams().getAccount(), getParams().getContainerId().longValue(),
                getParams().getLowerBound(), getParams().getUpperBound());
        return delegate;
    }

    @Override
    protected List<MergeEvent<MailMessage>> getEvents() {
        return delegate.getEvents();
    }
}
