/*
 * A failure report dispatches itself to a Visitor callback for each kind of failure.
 */
package ru.pelraro.data.cmd.server.parser.adparsefail;

import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Advertising;

public interface Reportable {
	void accept(Visitor visitor);

	/**
	 * Callbacks cover the start of a run, missing data, missing banners, failed banners and
	 * providers, and fatal and non-fatal exceptions.
	 */
	public interface Visitor {
		void onFatalException(Throwable e);
		void onNoBanners(AdvertisingParser.NoBannersException exception, String promo);
		void onBannerFailed(int mediaPos, int bannerPos, Advertising.Type type);
		void onException(Throwable e);
		void onProviderFailed(int mediaPos, Advertising.Type type, AdsProvider.Type provider, String format);

		void onNoData();

		void onStart();
	}
}
