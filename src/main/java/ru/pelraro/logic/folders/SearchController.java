/*
 * Search-result variant of VirtualFolderController that passes the search decoration up, builds a
 * banners wrapper holding only the search adapter, and turns on the meta-thread click flag used in
 * header info.
 */
package ru.pelraro.logic.folders;

import android.app.Activity;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.MailItemsHolder;
import ru.pelraro.logic.content.OnMailItemSelectedListener;
import ru.pelraro.ui.fragments.adapter.BannersAdapterWrapper;
import ru.pelraro.ui.fragments.adapter.SearchMailMessagesAdapter;
import ru.pelraro.ui.fragments.mailbox.EditModeController;
import ru.pelraro.ui.fragments.mailbox.HeadersAccessorFragment;
import ru.pelraro.ui.fragments.mailbox.MailsDecoration;
import ru.pelraro.ui.fragments.mailbox.SnackbarHolder;

public class SearchController extends VirtualFolderController {

    public SearchController(HeadersAccessorFragment fragment,
                            SwipeRefreshLayout swipeRefreshLayout,
                            OnRefreshControllerCallback<MailItemsHolder<MailMessage>> onRefreshControllerCallback,
                            OnMailItemSelectedListener itemSelectedListener,
                            MailboxSearch search, EditModeController editModeController,
                            SnackbarHolder snackbarHolder, long profileId) {
        // Only the decoration is chosen here; every other argument goes to VirtualFolderController
        // unchanged.
        super(fragment, swipeRefreshLayout, onRefreshControllerCallback, itemSelectedListener, MailsDecoration.createSearchDecoration(), search, editModeController, snackbarHolder, profileId);
    }

    @Override
    protected BannersAdapterWrapper createBannersWrapper(SearchMailMessagesAdapter adapter, Activity activity, long profileId) {
        // The base version adds a BannersAdapter and the meta-threads adapter, and this one adds
        // neither. The base constructor calls it before this class's constructor body runs, so it
        // must not rely on fields of this class.
        return new BannersAdapterWrapper(adapter);
    }

    @Override
    protected boolean logMetaThreadClick() {
        // Read by VirtualFolderController.getHeaderInfo and passed to
        // HeaderInfoBuilder.fromSearch.
        return true;
    }
}
