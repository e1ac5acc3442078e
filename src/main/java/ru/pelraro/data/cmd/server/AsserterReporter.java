/*
 * Sends the same parse outcomes to an Asserter instead of analytics. Callbacks that carry an
 * exception go through reportError together with the throwable, the others go through
 * reportMessage with fixed or formatted text, and onStart reports nothing. Every report carries a
 * description that joins "Advertising content" with the content name given at construction.
 */
package ru.pelraro.data.cmd.server;

import androidx.annotation.NonNull;

import ru.pelraro.data.cmd.server.parser.AdvertisingParser;
import ru.pelraro.data.cmd.server.parser.adparsefail.Reportable;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.logic.content.Advertising;
import ru.pelraro.util.asserter.Asserter;
import ru.pelraro.util.asserter.Descriptions;

public class AsserterReporter implements Reportable.Visitor {

    private final Asserter asserter;
    private final String contentName;

    public AsserterReporter(Asserter asserter, String contentName) {
        this.asserter = asserter;
        this.contentName = contentName;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFatalException(Throwable exception) {
        reportError("Unable to parse json with interstitial", exception);
    }

    @Override
    public void onBannerFailed(int position, int mediation, Advertising.Type type) {
        // For example, type INTERSTITIAL, position 2 and mediation 0 give "Empty provider
        // INTERSTITIAL at banner 2 at mediation 0".
        reportMessage(String.format("Empty provider %s at banner %d at mediation %d", type, position, mediation));
    }

    @Override
    public void onProviderFailed(int banner, Advertising.Type type, AdsProvider.Type name, String quantity) {
        reportMessage(String.format("Carousel not supported at mediation %d, type %s, name %s, quantity %s", banner, type, name, quantity));
    }

    @Override
    public void onException(Throwable exception) {
        reportError("Invalid json", exception);
    }

    @Override
    public void onNoData() {
        reportMessage("Empty server response");
    }

    @Override
    public void onNoBanners(AdvertisingParser.NoBannersException exception, String type) {
        // Only the exception is passed on; the type argument is not part of the report.
        reportError("Response contains no banners", exception);
    }

    private void reportMessage(String message) {
        asserter.report(message, buildDescription());
    }

    private void reportError(String message, Throwable e) {
        asserter.report(message, e, buildDescription());
    }

    @NonNull
    private Asserter.Description buildDescription() {
        // A new description is built for each report from the fixed label and the stored content
        // name.
        return Descriptions.join(Descriptions.of("Advertising content"), Descriptions.of(contentName));
    }
}
