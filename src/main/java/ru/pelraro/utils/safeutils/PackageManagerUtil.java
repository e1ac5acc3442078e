/*
 * Wraps PackageManager queries as Request objects built on BaseRequestImpl. An initiator takes the
 * PackageManager of a Context once. Each method returns a request that does nothing until execute
 * is called, after an error handler has been set, and then makes one PackageManager or Intent
 * call. Checked exceptions go to the error handler where the code catches them, and the default
 * interface methods are other names for the abstract ones.
 */
package ru.pelraro.utils.safeutils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageManagerUtil {

    /**
     * getPackageManager is called once here, and every request from the returned initiator shares
     * that manager.
     */
    public static RequestInitiator createRequestInitiator(Context context) {
        return new RequestInitiatorImpl(context.getPackageManager());
    }

    public static RequestInitiator from(Context context) {
        return createRequestInitiator(context);
    }

    public interface RequestInitiator {
        Request<PackageInfo> getPackageInfo(String packageName, int flags);

        <T> Request<T> requestWith(Handler<PackageManager, T> handler);

        /**
         * Unlike getPackageInfo, a missing package gives a false result rather than an error.
         */
        Request<Boolean> isPackageInstalled(String packageName, int flags);

        Request<Boolean> hasSystemFeature(String feature);

        Request<ResolveInfo> resolveActivity(Intent intent, int flags);

        Request<ComponentName> resolveComponent(Intent intent);

        Request<Intent> getLaunchIntent(String packageName);

        Request<List<ResolveInfo>> queryActivities(Intent intent, int flags);

        /**
         * Flags 0 asks for the basic package information only.
         */
        default Request<PackageInfo> getPackageInfo(String packageName) {
            return getPackageInfo(packageName, 0);
        }

        default <T> Request<T> withHandler(Handler<PackageManager, T> handler) {
            return requestWith(handler);
        }

        /**
         * Runs the handler at once; a failure is swallowed and gives null.
         */
        default <T> T execute(Handler<PackageManager, T> handler) {
            // Setting the value first keeps BaseRequestImpl.execute from throwing
            // IllegalStateException for a missing handler.
            return requestWith(handler).onErrorReturn(null).execute();
        }

        default Request<Boolean> hasFeature(String feature) {
            return hasSystemFeature(feature);
        }

        /**
         * The component the intent resolves to.
         */
        default Request<ComponentName> resolveActivity(Intent intent) {
            // Unlike the two-argument overload, which gives a ResolveInfo, this gives a
            // ComponentName through resolveComponent.
            return resolveComponent(intent);
        }

        default Request<Intent> getLaunchIntentForPackage(String packageName) {
            return getLaunchIntent(packageName);
        }

        default Request<List<ResolveInfo>> queryIntentActivities(Intent intent, int flags) {
            return queryActivities(intent, flags);
        }
    }

    /**
     * The constructor is private, so instances come only from createRequestInitiator or from.
     */
    static class RequestInitiatorImpl implements RequestInitiator {

        private final PackageManager packageManager;

        private RequestInitiatorImpl(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        /**
         * The handler gets the shared manager; a RuntimeException from it goes to the error
         * handler through BaseRequestImpl.execute.
         */
        @Override
        public <T> Request<T> requestWith(final Handler<PackageManager, T> handler) {
            return new BaseRequestImpl<T, PackageManager>(packageManager) {
                @Override
                protected T executeWith(PackageManager packageManager) {
                    return handler.call(packageManager);
                }
            };
        }

        /**
         * A NameNotFoundException for an unknown package and a SecurityException both go to the
         * error handler; with onErrorReturn(null), an unknown package name gives null.
         */
        @Override
        public Request<PackageInfo> getPackageInfo(final String packageName, final int flags) {
            return new BaseRequestImpl<PackageInfo, PackageManager>(packageManager) {
                @Override
                protected PackageInfo executeWith(PackageManager packageManager) {
                    try {
                        return packageManager.getPackageInfo(packageName, flags);
                    } catch (PackageManager.NameNotFoundException | SecurityException e) {
                        return handleError(e);
                    }
                }
            };
        }

        /**
         * NameNotFoundException maps straight to false without using the error handler, but
         * execute still needs one set. A RuntimeException such as SecurityException goes to the
         * handler.
         */
        @Override
        public Request<Boolean> isPackageInstalled(final String packageName, final int flags) {
            return new BaseRequestImpl<Boolean, PackageManager>(packageManager) {
                @Override
                protected Boolean executeWith(PackageManager packageManager) {
                    try {
                        return packageManager.getPackageInfo(packageName, flags) != null;
                    } catch (PackageManager.NameNotFoundException e) {
                        return false;
                    }
                }
            };
        }

        /**
         * No checked exception is possible here, so only a RuntimeException reaches the error
         * handler.
         */
        @Override
        public Request<Boolean> hasSystemFeature(final String feature) {
            return new BaseRequestImpl<Boolean, PackageManager>(packageManager) {
                @Override
                protected Boolean executeWith(PackageManager packageManager) {
                    return packageManager.hasSystemFeature(feature);
                }
            };
        }

        /**
         * When no activity matches, the null ResolveInfo is returned as the result, not treated as
         * an error.
         */
        @Override
        public Request<ResolveInfo> resolveActivity(final Intent intent, final int flags) {
            return new BaseRequestImpl<ResolveInfo, PackageManager>(packageManager) {
                @Override
                protected ResolveInfo executeWith(PackageManager packageManager) {
                    return packageManager.resolveActivity(intent, flags);
                }
            };
        }

        /**
         * Intent.resolveActivity gives the intent's explicit component if one is set and otherwise
         * asks the manager; it gives null when nothing matches.
         */
        @Override
        public Request<ComponentName> resolveComponent(final Intent intent) {
            return new BaseRequestImpl<ComponentName, PackageManager>(packageManager) {
                @Override
                protected ComponentName executeWith(PackageManager packageManager) {
                    return intent.resolveActivity(packageManager);
                }
            };
        }

        /**
         * The result is null when the package has no launcher activity, and that is not passed to
         * the error handler.
         */
        @Override
        public Request<Intent> getLaunchIntent(final String packageName) {
            return new BaseRequestImpl<Intent, PackageManager>(packageManager) {
                @Override
                protected Intent executeWith(PackageManager packageManager) {
                    return packageManager.getLaunchIntentForPackage(packageName);
                }
            };
        }

        /**
         * When no activity matches, the result is an empty list rather than an error.
         */
        @Override
        public Request<List<ResolveInfo>> queryActivities(final Intent intent, final int flags) {
            return new BaseRequestImpl<List<ResolveInfo>, PackageManager>(packageManager) {
                @Override
                protected List<ResolveInfo> executeWith(PackageManager packageManager) {
                    return packageManager.queryIntentActivities(intent, flags);
                }
            };
        }
    }
}
