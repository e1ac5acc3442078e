package ru.pelraro.mailapp;

import ru.pelraro.auth.Authenticator;
import ru.pelraro.util.push.PushFactory;
import ru.pelraro.util.push.PushType;

public final class BuildConfig {

    public static final Boolean logsEnabled = Boolean.parseBoolean("false");
    public static final Boolean statsEnabled = Boolean.parseBoolean("false");
    public static final PushFactory pushFactory = PushType.GCM.getPushFactory();
    public static final boolean testMode = Boolean.parseBoolean("false");
    public static final boolean analyticsEnabled = Boolean.parseBoolean("true");
    public static final boolean crashReportingEnabled = Boolean.parseBoolean("true");
    public static final boolean stagingMode = Boolean.parseBoolean("false");
    public static final int maxRetries = Integer.parseInt("10");
    public static final boolean cacheEnabled = Boolean.parseBoolean("true");
    public static final Authenticator.ValidAccountTypes validAccountType =
            Authenticator.ValidAccountTypes.getEnumByValue("com.my.mail");
}
