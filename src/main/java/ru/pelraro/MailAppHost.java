/*
 * Merges the analytics, account-manager and locator host roles the application implements.
 */
package ru.pelraro;

import ru.pelraro.analytics.AnalyticsService;
import ru.pelraro.auth.AccountManagerWrapped;
import ru.pelraro.utils.Locator;

public interface MailAppHost extends AnalyticsService, AccountManagerWrapped, Locator.Host
{

}
