/*
 * Builds a chunk of advertising content for one location and type by chaining commands, each added
 * by onExecuteCommand after the previous one completes. The marker command added through
 * AdParamsCmdInjector leads to the AppsFlyer params command and then the stored-parameters read.
 * If the stored parameters are missing or expired, stored content is cleared and RbAdsRequest
 * runs. Otherwise stored content is selected from the database. A server reply queues a banners
 * clear, one update per content item and finally the parameters update. Successful updates fill
 * loadedContent, and the parameters update turns it into the final AdsConfiguration or an error.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import com.facebook.ads.BidderTokenProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import ru.pelraro.data.cmd.database.AdLocationFolderCollectionFilter;
import ru.pelraro.data.cmd.database.AdLocationTypeQueryFilter;
import ru.pelraro.data.cmd.database.AdvertisingContentInfo;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.BannersAdvertisingContentInfo;
import ru.pelraro.data.cmd.database.ClearAdsContentCommand;
import ru.pelraro.data.cmd.database.ClearBannersContentCommand;
import ru.pelraro.data.cmd.database.CollectionFilter;
import ru.pelraro.data.cmd.database.CompositeCollectionFilter;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.GetAdsParametersCommand;
import ru.pelraro.data.cmd.database.IdentityCollectionFilter;
import ru.pelraro.data.cmd.database.SelectAdsContentCommand;
import ru.pelraro.data.cmd.database.SelectBannersContent;
import ru.pelraro.data.cmd.database.SelectInterstitial;
import ru.pelraro.data.cmd.database.UpdateAdsParametersCommand;
import ru.pelraro.data.cmd.database.UpdatePubNativeResultCommand;
import ru.pelraro.data.cmd.fs.GetAppsFlyerParamsCommand;
import ru.pelraro.data.cmd.server.AdsConfiguration;
import ru.pelraro.data.cmd.server.RbAdsRequest;
import ru.pelraro.data.cmd.server.RbParams;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdvertisingParameters;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.logic.content.AdvertisingContent;
import ru.pelraro.logic.content.Interstitial;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.impl.ParallaxImagesFilter;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.serverapi.MailCommandStatus;
import ru.pelraro.serverapi.ServerCommandBase;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "GetNewAdvertisingChunkCmd")
public class GetNewAdvertisingChunkCmd extends CommandGroup {

    private static final Log log = Log.getLog(GetNewAdvertisingChunkCmd.class);

    private static final long ONE_SECOND_MILLIS = TimeUnit.SECONDS.toMillis(1L);

    private final Context context;
    private final AdvertisingContentInfo contentInfo;
    /**
     * Filled by onMergeComplete and read once by onUpdateAdsParametersCompleted.
     */
    private List<AdvertisingContent> loadedContent = new ArrayList<>();
    /**
     * Applied to loaded content only when the requested type is banners.
     */
    private final CompositeCollectionFilter<BannersContent> bannersFilter = CompositeCollectionFilter.create();


    public GetNewAdvertisingChunkCmd(Context context, AdvertisingContentInfo info) {
        super();
        this.context = context;
        this.contentInfo = info;
        // The content info's visitor picks an identity filter for a bare location, or a composite
        // filter when banner details are given.
        bannersFilter.addFilter(info.acceptVisitor(new FilterCreatorVisitor()));
        // The injector is given this group to add commands to; the dispatch chain in
        // onExecuteCommand starts from what it adds.
        new AdParamsCmdInjector().addAppsFlyerParams(this, context);
    }

    public GetNewAdvertisingChunkCmd(Context context) {
        // With no info given, banners for the folder location are requested.
        this(context, new BannersAdvertisingContentInfo(AdLocation.withType(AdLocation.Type.FOLDER)));
    }

    /**
     * ttl is in seconds and lastRefresh in milliseconds. Example: ttl 3600 with lastRefresh T
     * expires once now exceeds T + 3,600,000; at exactly that instant it is not yet expired.
     */
    private boolean isExpired(long ttl, long lastRefresh) {
        return lastRefresh + (ttl * ONE_SECOND_MILLIS) < System.currentTimeMillis();
    }

    private boolean isExpired(@NotNull AdvertisingParameters params) {
        return isExpired(params.getTtl(), params.getLastRefresh());
    }

    @Override
    @CheckForNull
    @Nullable
    protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executor) throws JSONException {
        T res = super.onExecuteCommand(command, executor);
        log.i("Params location: " + contentInfo.getLocation());
        log.i("Params type: " + contentInfo.getType());
        // Cancellation sets CANCELLED but does not return, so the dispatch below still runs for
        // the cancelled command.
        if (command.isCancelled()) {
            log.i("Command is cancelled!");
            setResult(new CommandStatus.CANCELLED());
        }
        if (command instanceof LiberoAdsMarker) {

            log.i("cmd is GetAdParamsCmd");

            addCommand(new GetAppsFlyerParamsCommand(context));
        } else if (command instanceof GetAppsFlyerParamsCommand && res != null) {

            log.i("cmd is GetAppsFlyerParamsCommand");

            addCommand(new GetAdsParametersCommand(context));
        } else if (command instanceof GetAdsParametersCommand) {

            log.i("cmd is GetAdsParametersCommand");

            onAdParametersReceived(res);
        } else if (command instanceof SelectAdsContentCommand) {

            log.i("cmd is SelectAdsContentCommand");

            onSelectComplete(res);

        } else if (command instanceof RbAdsRequest && res != null) {

            log.i("cmd is RbAdsRequest and result != null");

            onRbAdsRequestResult(res);

        } else if (command instanceof UpdatePubNativeResultCommand && DatabaseCommandBase.isSuccessful(res)) {

            log.i("cmd is UpdatePubNativeResultCommand and DatabaseCommandBase.statusOK");

            onMergeComplete((AsyncDbHandler.CommonResponse<? extends AdvertisingContent<?>, Integer>) res);
        } else if (command instanceof UpdateAdsParametersCommand) {

            log.i("cmd is UpdateAdsParametersCommand");

            onUpdateAdsParametersCompleted((UpdateAdsParametersCommand) command);
        } else if (command instanceof ClearAdsContentCommand) {
            onClearAdsContentCompleted((ClearAdsContentCommand) command);
        }
        return res;
    }

    private void onClearAdsContentCompleted(ClearAdsContentCommand command) {
        log.d("ClearAdsContentCommand database cmd completed Cmd = " + command);
    }

    /**
     * Items whose type or location type differs from the request are dropped, so they never reach
     * the final configuration.
     */
    private void onMergeComplete(AsyncDbHandler.CommonResponse<? extends AdvertisingContent<?>, Integer> response) {
        if (DatabaseCommandBase.isSuccessful(response)) {
            log.d("onMergeComplete database status ok");
            AdvertisingContent<?> item = response.getItem();
            if (item != null && matchesContentInfo(item)) {
                log.d("onMergeComplete set result ok");
                loadedContent.add(item);
            }
        }
    }

    /**
     * Result is ERROR carrying the update result when the update failed, nothing was merged, or
     * filtering removed every item; otherwise OK with the filtered content and the stored
     * parameters.
     */
    private void onUpdateAdsParametersCompleted(UpdateAdsParametersCommand cmd) {
        if (DatabaseCommandBase.isSuccessful(cmd.getResult()) && !loadedContent.isEmpty()) {
            log.i("onUpdateAdsParametersCompleted success");
            final Collection<AdvertisingContent> filteredContent = filterContent(loadedContent);
            if (!filteredContent.isEmpty()){
                final AdsConfiguration configuration = new AdsConfiguration(filteredContent, ((AsyncDbHandler.CommonResponse<AdvertisingParameters, ?>) cmd.getResult()).getItem());
                setResult(new CommandStatus.OK<>(configuration));
                return;
            }
            log.i("Filtered content is empty!");
        }
        log.i("onUpdateAdsParametersCompleted failed");
        setResult(new CommandStatus.ERROR(cmd.getResult()));
    }

    private List<AdvertisingContent> filterContent(List<AdvertisingContent> content) {
        if (contentInfo.getType() == Advertising.Type.BANNERS){
            return (List<AdvertisingContent>) (List) bannersFilter.filter((Collection<BannersContent>) (Collection) content);
        }
        return content;
    }

    /**
     * Types must be equal, and locations must both be null or both present with the same location
     * type. Example: requested FOLDER and content FOLDER match; requested FOLDER and content with
     * no location do not.
     */
    private boolean matchesContentInfo(AdvertisingContent<?> content) {
        return content.getType() == contentInfo.getType() &&
                ((content.getLocation() == null && contentInfo.getLocation() == null) ||
                        (content.getLocation() != null && contentInfo.getLocation() != null && content.getLocation().getType() == contentInfo.getLocation().getType()));
    }

    /**
     * OK and BANNERS_NOT_FOUND both carry a configuration that is applied. ADS_POST_EXECUTE_ERROR
     * clears stored content and becomes the result. Any other status is passed on as the result.
     */
    private <T> void onRbAdsRequestResult(T res) {
        if (ServerCommandBase.statusOK(res)) {
            log.i("RbAdsRequest success executed. Add SelectAdsContentCommand");
            AdsConfiguration adsConfiguration = (AdsConfiguration) ((CommandStatus.OK) res).getData();
            applyAdsConfiguration(adsConfiguration);

        } else if (res instanceof MailCommandStatus.BANNERS_NOT_FOUND) {
            AdsConfiguration adsConfiguration = (AdsConfiguration) ((MailCommandStatus.BANNERS_NOT_FOUND) res).getData();
            applyAdsConfiguration(adsConfiguration);

        } else if(res instanceof MailCommandStatus.ADS_POST_EXECUTE_ERROR) {
            log.i("Start ClearAdsContentCommand");
            addCommand(new ClearAdsContentCommand(context));
            setResult(res);

        } else {
            log.i("Server command is not ok");
            setResult(res);
        }
    }

    /**
     * An unsuccessful read adds no command and sets no result.
     */
    private <T> void onAdParametersReceived(T res) {
        if (DatabaseCommandBase.isSuccessful(res)) {
            AdvertisingParameters item = ((AsyncDbHandler.CommonResponse<AdvertisingParameters, Boolean>) res).getItem();
            log.i("AdvertisingParameters = " + item + " on ads parameters received");
            // Missing or expired parameters force a fresh server request after clearing stored
            // content; valid ones lead to a local select built by the content info's visitor.
            if (item == null || isExpired(item)) {

                addCommand(new ClearAdsContentCommand(context));
                addRbAdsRequestCommand();

            } else {
                log.i("AdvertisingParameters = " + item.toString());
                addCommand(contentInfo.acceptVisitor(new SelectAllAdvertisingCommandVisitor(context)));
            }
        }
    }

    /**
     * A successful select with an item ends with NOT_EXECUTED. A successful select without an item
     * adds nothing and sets no result. A failed select clears stored content and requests fresh
     * ads.
     */
    private <T> void onSelectComplete(T res) {
        if (DatabaseCommandBase.isSuccessful(res)) {

            log.i("onSelectComplete database ok");
            AdvertisingContent item = ((AsyncDbHandler.CommonResponse<AdvertisingContent, Boolean>) res).getItem();
            if (item != null) {
                log.i("onSelectComplete setResult not executed");
                setResult(new CommandStatus.NOT_EXECUTED<>());
            }
        } else {

            log.i("onSelectComplete database is not ok");
            addCommand(new ClearAdsContentCommand(context));
            addRbAdsRequestCommand();
        }
    }

    private void addRbAdsRequestCommand() {
        log.i("addRbAdsRequestCommand");
        // The bidder token from the Facebook ads SDK is passed as the buyer uid of the request
        // parameters.
        RbParams.Default arg = RbParams.Default.fromBuyerUid(context, BidderTokenProvider.getBidderToken(context));
        addCommand(new RbAdsRequest(context, arg));
    }

    /**
     * Queue order matters: banners for four locations are cleared, then each content item is
     * updated, and the parameters update comes last so that onUpdateAdsParametersCompleted reads
     * loadedContent after the merges.
     */
    private void applyAdsConfiguration(final AdsConfiguration configuration) {
        final Collection<AdvertisingContent> adsContents = configuration.getAdvertisingContents();
        addCommand(new ClearBannersContentCommand(context, new ClearBannersContentCommand.Params(AdLocation.Type.MSG_BODY, AdLocation.Type.MESSAGEBELOW, AdLocation.Type.MESSAGE, AdLocation.Type.FOLDER)));
        for (AdvertisingContent content : adsContents) {
            addCommand(createUpdateCommand(content));
        }
        addCommand(new UpdateAdsParametersCommand(context, configuration.getAdvertisingParameters()));
    }

    /**
     * Content that is neither Interstitial nor BannersContent throws IllegalArgumentException.
     */
    private UpdatePubNativeResultCommand<?> createUpdateCommand(AdvertisingContent<?> content) {
        if (content instanceof Interstitial) {
            return new UpdateInterstitials(context, (Interstitial) content);
        } else if (content instanceof BannersContent) {
            return new UpdateBanners(context, (BannersContent) content);
        }
        throw new IllegalArgumentException("unknown type of advertising content " + content);
    }

    @Override
    protected void setResult(Object status) {
        if (status != null) {
            super.setResult(status);
        }
    }

    /**
     * Builds the database select for stored content: a bare location selects interstitials of that
     * location type, and details select banners of that location type with a parallax-images
     * filter for the given list size.
     */
    public static class SelectAllAdvertisingCommandVisitor implements AdvertisingContentInfo.Visitor<Command<?, ?>> {

        private final Context context;

        public SelectAllAdvertisingCommandVisitor(Context context) {
            this.context = context;
        }

        @Override
        public Command<?, ?> visitLocation(AdLocation location) {
            return selectInterstitial(location);
        }

        @Override
        public Command<?, ?> visitDetails(AdLocation location, Collection bannerIds, Collection bannerCategories, String bannerCategory, Advertising.MailListSize mailListSize) {
            return selectBanners(location, bannerIds, bannerCategories, bannerCategory, mailListSize);
        }

        public Command<?, ?> selectInterstitial(final AdLocation location) {
            return new SelectInterstitial(context, new AdLocationTypeQueryFilter<>(location.getType(), Interstitial.class));
        }

        public Command<?,?> selectBanners(final AdLocation location, final Collection<String> bannerIds, final Collection<MailItemTransactionCategory> bannerCategories, final String bannerCategory, final Advertising.MailListSize mailListSize) {
            return new SelectBannersContent(context,
                    new AdLocationTypeQueryFilter<>(location.getType(), BannersContent.class),
                    new ParallaxImagesFilter(mailListSize));
        }
    }

    /**
     * Builds the in-memory banner filter: a bare location passes every banner through, and details
     * combine the parallax-images filter with a folder filter built from the location's own
     * filter.
     */
    public static class FilterCreatorVisitor implements AdvertisingContentInfo.Visitor<CollectionFilter<BannersContent>> {

        @Override
        public CollectionFilter<BannersContent> visitLocation(AdLocation location) {
            return identityFilter(location);
        }

        @Override
        public CollectionFilter<BannersContent> visitDetails(AdLocation location, Collection bannerIds, Collection bannerCategories, String bannerCategory, Advertising.MailListSize mailListSize) {
            return compositeFilter(location, bannerIds, bannerCategories, bannerCategory, mailListSize);
        }

        public CollectionFilter<BannersContent> identityFilter(final AdLocation location) {
            return new IdentityCollectionFilter<>(BannersContent.class);
        }

        public CollectionFilter<BannersContent> compositeFilter(final AdLocation location,
                                                                final Collection<String> bannerIds,
                                                                final Collection<MailItemTransactionCategory> bannerCategories,
                                                                final String bannerCategory,
                                                                final Advertising.MailListSize mailListSize) {
            return CompositeCollectionFilter.of(
                    new ParallaxImagesFilter(mailListSize),
                    new AdLocationFolderCollectionFilter(location.getFilter()));
        }
    }
}
