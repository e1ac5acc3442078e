/*
 * Resolves a raw URL into a NavigatorPendingAction by handing it, together with a list of Segue
 * resolvers, to FindSegueCommand. That command runs on an executor chosen by executorSelector and
 * reports its result through an ObservableFuture. The default list is built once in the
 * constructor and kept unmodifiable. Callers can pass their own list through the two-argument
 * findAction instead.
 */
package ru.pelraro.logic.navigation;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.pelraro.logic.navigation.segue.BaseHostSegue;
import ru.pelraro.logic.navigation.segue.ClickerSegue;
import ru.pelraro.logic.navigation.segue.DeeplinkSegue;
import ru.pelraro.logic.navigation.segue.MailAppDeepLinkSegue;
import ru.pelraro.logic.navigation.segue.MailToSegue;
import ru.pelraro.logic.navigation.segue.OpenInBrowserSegue;
import ru.pelraro.logic.navigation.segue.Segue;
import ru.pelraro.logic.navigation.segue.SpecialSchemeSegue;
import ru.pelraro.logic.navigation.segue.TelephoneSegue;
import ru.pelraro.logic.navigation.segue.TrustedUrlSegue;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.mailbox.cmd.ObservableFuture;

public class MailAppNavigator implements Navigator {

    @NonNull
    private final Context context;

    @NonNull
    private final ExecutorSelector executorSelector;

    @NonNull
    private final List<Segue> segues;

    public MailAppNavigator(@NonNull Context context, @NonNull ExecutorSelector executorSelector) {
        this.context = context;
        this.executorSelector = executorSelector;
        this.segues = createSegues(context);
    }

    /**
     * Every segue gets the same Context that was passed to the constructor. OpenInBrowserSegue
     * returns an action for any URL, so it sits last; the order here is the order FindSegueCommand
     * receives. The three SpecialSchemeSegue entries differ only in the scheme they accept.
     */
    private List<Segue> createSegues(@NonNull Context context) {
        List<Segue> segues = new ArrayList<>();
        segues.add(new MailAppDeepLinkSegue(context));
        segues.add(new TrustedUrlSegue(context));
        segues.add(new MailToSegue(context));
        segues.add(new BaseHostSegue(context));
        segues.add(new TelephoneSegue(context));
        segues.add(new SpecialSchemeSegue(context, "ftp"));
        segues.add(new SpecialSchemeSegue(context, "ftps"));
        segues.add(new SpecialSchemeSegue(context, "sftp"));
        segues.add(new DeeplinkSegue(context));
        segues.add(new ClickerSegue(context));
        segues.add(new OpenInBrowserSegue(context));

        // Wrapping the list stops callers or commands from adding, removing or reordering entries
        // in the default resolver list.
        return Collections.unmodifiableList(segues);
    }

    @Override
    public ObservableFuture<NavigatorPendingAction> findAction(@NonNull String rawUrl) {
        return findAction(rawUrl, segues);
    }

    @Override
    public ObservableFuture<NavigatorPendingAction> findAction(@NonNull String rawUrl, List<Segue> segues) {
        // A new command is created for each lookup. execute schedules it through executorSelector
        // and returns the future at once, so the action arrives asynchronously.
        return new FindSegueCommand(context, new FindSegueCommand.Params(rawUrl, segues)).execute(executorSelector);
    }
}
