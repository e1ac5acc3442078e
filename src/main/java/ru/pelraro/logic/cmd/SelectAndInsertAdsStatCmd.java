/*
 * Records ad statistics for every banner stored for one ad location type. The constructor queues a
 * database select of banner contents filtered by that type. Once it succeeds, each banner is
 * passed through the statistic rule, and any URLs the rule yields are queued for insertion with
 * the given action type. A failed select or a null item list queues nothing more.
 */
package ru.pelraro.logic.cmd;

import android.content.Context;

import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

import org.json.JSONException;

import ru.pelraro.data.cmd.database.AdLocationTypeQueryFilter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.InsertAdvertisingUrlCommand;
import ru.pelraro.data.cmd.database.SelectMultipleBannersContent;
import ru.pelraro.data.entities.AdLocation;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AdvertisingUrl;
import ru.pelraro.data.entities.BannersContent;
import ru.pelraro.logic.content.SelectStatisticRule;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.ExecutorSelector;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logLevel = Level.D, logTag = "SelectAndInsertAdsStatCmd")
public class SelectAndInsertAdsStatCmd extends CommandGroup {
	private static final Log log = Log.getLog(SelectAndInsertAdsStatCmd.class);
	private final Context context;
	/**
	 * Decides which advertising URLs of a banner count toward this statistic.
	 */
	private final SelectStatisticRule<AdvertisingUrl, BannersContent> statisticRule;
	private final AdsStatistic.ActionType actionType;

	public SelectAndInsertAdsStatCmd(Context context, AdLocation.Type type,
			SelectStatisticRule<AdvertisingUrl, BannersContent> statisticRule, AdsStatistic.ActionType actionType) {
		this.context = context;
		this.statisticRule = statisticRule;
		this.actionType = actionType;
		addCommand(new SelectMultipleBannersContent(context, new AdLocationTypeQueryFilter<>(type, BannersContent.class)));
	}

	@CheckForNull
	@Nullable
	@Override
	protected <T> T onExecuteCommand(Command<?, T> command, ExecutorSelector executorSelector) throws JSONException {
		T response = super.onExecuteCommand(command, executorSelector);
		// Both the command type and success are checked, so inserts are queued only after a
		// successful select.
		if (command instanceof SelectMultipleBannersContent && DatabaseCommandBase.isSuccessful(response)) {
			List<BannersContent> bannersContents = ((AsyncDbHandler.CommonResponse) response).getItems();
			if (bannersContents != null) {
				for (BannersContent bannersContent : bannersContents) {
					insertAdvertisingUrls(bannersContent);
				}
			}
		}
		return response;
	}

	private void insertAdvertisingUrls(BannersContent bannersContent) {
		log.d("BannersContent = " + bannersContent);
		Collection<AdvertisingUrl> advertisingUrls = statisticRule.select(bannersContent);
		// Banners for which the rule selects no URLs are skipped, so at most one insert command is
		// queued per banner and none is empty.
		if (advertisingUrls.size() > 0) {
			addCommand(InsertAdvertisingUrlCommand.create(context, advertisingUrls, actionType));
		}
	}
}
