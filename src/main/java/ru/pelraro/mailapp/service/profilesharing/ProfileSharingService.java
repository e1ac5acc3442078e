/*
 * Bound service that hands the locally stored user profiles to other apps over Binder. onCreate
 * builds a certificate checker from an asset listing allowed apps. Each getProfiles call works out
 * the caller's package name from the calling uid, has it checked, runs a database command and
 * blocks for its result, then fills in avatar URLs and returns the list. Outcomes are written to
 * the log and reported as a Profile_Share_Event analytics event through the onResult helpers, and
 * rejected or failed calls return an empty list rather than an error.
 */
package ru.pelraro.mailapp.service.profilesharing;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsLogger;
import ru.pelraro.analytics.DummyContext;
import ru.pelraro.arbiter.RequestArbiter;
import ru.pelraro.auth.util.CertificateChecker;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.DatabaseCommandBase;
import ru.pelraro.data.cmd.database.GetUserProfileDataCommand;
import ru.pelraro.imageloader.AvatarUrlCreator;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.NameUtils;

@LogConfig(logLevel = Level.D, logTag = "ProfileSharingService")
public class ProfileSharingService extends Service {
    private static final Log LOG = Log.getLog(ProfileSharingService.class);
    private static final String FRIENDLY_APPS_ASSET = "friendly_apps.json";
    /**
     * Size argument passed to createUrl for every shared profile's avatar.
     */
    private static final int MAX_AVATAR_SIZE = 180;

    /**
     * Set in onCreate; the binder relies on it being non-null, which holds because a service's
     * onCreate runs before onBind hands out the binder.
     */
    private CertificateChecker mCertificateChecker;

    private final IProfileSharingService.Stub mBinder = new IProfileSharingService.Stub() {
        @Override
        public List<UserProfileData> getProfiles() throws RemoteException {
            final PackageManager packageManager = getApplicationContext().getPackageManager();
            // The calling uid identifies the process making this Binder call only while the
            // transaction is running, so it is read here on the binder thread.
            String awokenBy = packageManager.getNameForUid(Binder.getCallingUid());
            try {
                // Throws one of the CertificateChecker exceptions caught below when the caller is
                // not accepted, so no database work runs for rejected callers.
                mCertificateChecker.check(awokenBy);
                GetUserProfileDataCommand command = new GetUserProfileDataCommand(getApplicationContext());
                RequestArbiter arbiter = Locator.locate(getApplicationContext(), RequestArbiter.class);
                AsyncDbHandler.CommonResponse<UserProfileData, String> response = null;
                try {
                    // get() blocks this binder thread until the database command completes; the
                    // raw cast adapts the command's result to the typed response.
                    response = (AsyncDbHandler.CommonResponse) command.execute(arbiter).get();
                } catch (InterruptedException e) {
                    /* response stays null */
                } catch (ExecutionException e) {
                    // Unlike the other failures, this one is neither reported to analytics nor
                    // turned into an empty list; it leaves the method as an unchecked exception.
                    throw new RuntimeException(e);
                }
                if (response == null) {
                    onResultInternalError(awokenBy, "Database command result is null");
                } else if (!DatabaseCommandBase.isSuccessful(response)) {
                    onResultInternalError(awokenBy, "Database command is failed");
                } else if (response.getItems() != null) {
                    AvatarUrlCreator avatarUrlCreator = Locator.locate(getApplicationContext(), AvatarUrlCreator.class);
                    // These are the command's own objects, and setAvatar below changes them in
                    // place before they are returned.
                    List<UserProfileData> profiles = response.getItems();
                    if (profiles.size() > 0) {
                        for (UserProfileData profile : profiles) {
                            // The full name built from surname and name goes into the avatar URL
                            // together with the email and MAX_AVATAR_SIZE.
                            String name = NameUtils.getFullName(profile.getSurname(), profile.getName());
                            String avatar = avatarUrlCreator.createUrl(profile.getEmail(), name, MAX_AVATAR_SIZE);
                            profile.setAvatar(avatar);
                        }
                        onResultSuccess(awokenBy, profiles);
                    } else {
                        // An empty list is still returned by the next line, but it is reported as
                        // No_Profiles rather than OK.
                        onResultNoProfiles(awokenBy);
                    }
                    // The only path that returns the command's list; every other branch falls
                    // through to the empty list at the end.
                    return profiles;
                } else {
                    onResultInternalError(awokenBy, "List of profiles is null");
                }
            } catch (CertificateChecker.InvalidCertificate | CertificateChecker.NotInternalClient e) {
                onResultInvalidCertificate(awokenBy);
            } catch (CertificateChecker.UnknownPackage unknownPackage) {
                onResultUnknownPackage(awokenBy);
            }
            // A null response, a failed command, a null item list, or a rejection by the checker
            // all end here with a non-null empty list, so the client cannot tell these cases from
            // an account that has no profiles.
            return new ArrayList<>();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        // The apps allowed to call are read from the friendly_apps.json asset.
        CertificateChecker.CheckLocalAllowedAppsConfig config
                = new CertificateChecker.CheckLocalAllowedAppsConfig(getApplicationContext(), FRIENDLY_APPS_ASSET);
        mCertificateChecker = new CertificateChecker(config);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The same binder instance is returned for every bind.
        return mBinder;
    }

    @Analytics
    private void onResultSuccess(@Analytics.Param String aRequestedBy,
                                 @Analytics.Param List<UserProfileData> aProfiles) {
        LOG.i("Share " + aProfiles.size() + " profile data with '" + aRequestedBy + "'");
        // LinkedHashMap keeps the parameters in insertion order: result, package, then profiles.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("result", "OK");
        // String.valueOf turns a null package name into the text "null" instead of putting a null
        // value into the map.
        params.put("package", String.valueOf(aRequestedBy));
        params.put("profiles", String.valueOf(aProfiles.size()));
        // The event is skipped when this object is a DummyContext; casting to Object lets the
        // instanceof compile however DummyContext relates to this class.
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this)
                    .logEvent("Profile_Share_Event", params);
        }
    }

    @Analytics
    private void onResultNoProfiles(@Analytics.Param String aRequestedBy) {
        LOG.i("No profiles to share");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("result", "No_Profiles");
        params.put("package", String.valueOf(aRequestedBy));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this)
                    .logEvent("Profile_Share_Event", params);
        }
    }

    @Analytics
    private void onResultUnknownPackage(@Analytics.Param String aPackageName) {
        LOG.w("Package name '" + aPackageName + "' is not allowed");
        Map<String, String> params = new LinkedHashMap<>();
        // Reported when the checker does not know the caller's package, as opposed to the
        // certificate case below.
        params.put("result", "Error_Unknown_Package");
        params.put("package", String.valueOf(aPackageName));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this)
                    .logEvent("Profile_Share_Event", params);
        }
    }

    @Analytics
    private void onResultInvalidCertificate(@Analytics.Param String aPackageName) {
        LOG.w("Certificate of '" + aPackageName + "' is not allowed");
        Map<String, String> params = new LinkedHashMap<>();
        // Covers both an invalid certificate and a caller that is not an internal client, since
        // getProfiles catches both with one clause.
        params.put("result", "Error_Invalid_Certificate");
        params.put("package", String.valueOf(aPackageName));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this)
                    .logEvent("Profile_Share_Event", params);
        }
    }

    @Analytics
    private void onResultInternalError(@Analytics.Param String aPackageName,
                                       @Analytics.Param String aDetails) {
        LOG.e("Unable to get user profiles: " + aDetails);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("result", "Error_Internal");
        params.put("package", String.valueOf(aPackageName));
        // Only internal errors carry the extra error_msg parameter with the reason text.
        params.put("error_msg", String.valueOf(aDetails));
        if (!((Object) this instanceof DummyContext)) {
            AnalyticsLogger.getEventLogger(this)
                    .logEvent("Profile_Share_Event", params);
        }
    }
}
