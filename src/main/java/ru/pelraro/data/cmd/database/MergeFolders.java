/*
 * Merges a chunk of mailbox folders for one account into the folder table. The constructor
 * reorders the chunk with FoldersSorter and stamps each folder with its position before the base
 * class stores the params. createDelegate then pairs a MergeFoldersDelegate with the account DAO
 * and an id comparator.
 */
package ru.pelraro.data.cmd.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;

import java.util.Comparator;
import java.util.List;

import ru.pelraro.data.dao.MailContentProvider;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentMerger;
import ru.pelraro.logic.content.FoldersSorter;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.I, logTag = "MergeFolders")
public class MergeFolders extends MergeChunkToDb<MergeChunkToDb.Params<MailBoxFolder>, MailBoxFolder, Integer> {

    private static final Log log = Log.getLog(MergeFolders.class);

    protected static final Comparator<MailBoxFolder> folderComparator = new Comparator<MailBoxFolder>() {
        @Override
        public int compare(MailBoxFolder lhs, MailBoxFolder rhs) {
            // Orders folders by ascending id using the difference of the two ids cast to int, e.g.
            // ids 3 and 7 give -4.
            return (int) (lhs.getId() - rhs.getId());
        }
    };

    public MergeFolders(Context context, Params<MailBoxFolder> params) {
        // Sorting runs before super, so the stored params already hold the indexed folders.
        super(context, MailBoxFolder.class, sortFolders(context, params));
    }

    private static Params<MailBoxFolder> sortFolders(Context context, Params<MailBoxFolder> params) {
        List<MailBoxFolder> items = params.getItems();
        // Sorts the list inside params in place; the base merge later sorts a copy by id, so
        // setIndex is what records this order, counting from 0.
        new FoldersSorter().sort(items);
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIndex(i);
        }
        return params;
    }

    @Override
    protected ContentMerger.ContentMergerDelegate<Long, MailBoxFolder> createDelegate(Dao<MailBoxFolder, Integer> dao) {
        // The account DAO lets the delegate mark the account's settings unsynced after rows were
        // added or removed.
        Dao<MailboxProfile, String> accountDao = MailContentProvider.getAccountDao(getContext());
        return new MergeFoldersDelegate(this, dao, accountDao, folderComparator);
    }


}
