/*
 * Picks which folder ids local push polling should check for an account. It loads the push filters
 * from the database through the RequestArbiter and blocks until they arrive. When the folder group
 * filter is on, the ids come from that account's folder filters, selected with a true flag.
 * Otherwise, or when loading fails or yields no accessor, the single id 0 is returned.
 */
package ru.pelraro.util.push;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.commons.collections4.CollectionUtils;

import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.pushfilters.LoadFiltersDbCommand;
import ru.pelraro.logic.pushfilters.FilterAccessor;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.logic.pushfilters.PushFilterItem;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;

@LogConfig(logTag = "LocalPushPollingStrategyDefault", logLevel = Level.D)
public class LocalPushPollingStrategyDefault implements LocalPushPollingStrategy {

	private static final Log LOG = Log.getLog(LocalPushPollingStrategyDefault.class);

	@Override
	public Collection<Long> getCheckedFolders(Context context, String account) {
		Future<?> response = new LoadFiltersDbCommand(context).execute(Locator
				.locate(context, RequestArbiter.class));
		// This fallback is kept when there is no accessor, when the folder group is off, or when
		// the load throws.
		Collection<Long> result = Collections.singletonList(0L);
		try {
			AsyncDbHandler.CommonResponse<?, ?> filters = (AsyncDbHandler.CommonResponse<?, ?>) response.get();
			FilterAccessor accessor = (FilterAccessor) filters.getPayload();
			if (accessor != null && accessor.getGroupFilter(PushFilter.Type.FOLDER).getState()) {
				Collection<PushFilterItem> enabledFilters = CollectionUtils.select(accessor.get(PushFilter.Type.FOLDER),
						new FilterAccessor.PushFilterByParams(account, true));
				// The result may be empty if no folder filter matches the account, which differs
				// from the single-id fallback.
				result = CollectionUtils.collect(enabledFilters, FilterAccessor.CONVERTER_FILTERS_TO_ITEM_ID);
			}
		} catch (ExecutionException | InterruptedException e) {
			LOG.e("error while execution commands" + e);
		}
		return result;
	}

}
