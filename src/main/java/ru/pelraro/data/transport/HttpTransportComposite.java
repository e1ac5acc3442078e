/*
 * Routes every Transport request to one of two HTTP transports, a legacy one and a Tornado one,
 * and picks between them on each call. Some operations are fixed to one transport. Message and
 * thread loading switch on the profile's meta-thread setting. The rest go through
 * resolveTransport, which reads the current Configuration and picks a ResolveTransportStrategy. A
 * strategy passed by resolveTransport resolves to Tornado when the configuration's new-API list
 * names it; otherwise DEFAULT decides, using Tornado only when a preference flag or the
 * authenticator forces it. Both transports are cached in fields of the composite and reused, and
 * every method only builds a command without running it.
 */
package ru.pelraro.data.transport;

import android.content.Context;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.OutputStream;
import java.util.List;

import ru.pelraro.auth.AuthenticatorConfig;
import ru.pelraro.config.Configuration;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.cmd.AttachRequest;
import ru.pelraro.data.cmd.server.RequestInitiator;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.imageloader.ImageParameters;
import ru.pelraro.imageloader.cmd.LoadPreviewCommand;
import ru.pelraro.logic.cmd.GetSearchSuggestionsCmd;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.cmd.attachments.ProgressData;
import ru.pelraro.logic.content.AttachInformation;
import ru.pelraro.logic.content.FolderLogin;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.SendMessageParams;
import ru.pelraro.mailbox.cmd.Command;
import ru.pelraro.mailbox.cmd.CommandGroup;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.mailbox.cmd.ProgressListener;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.Locator;

public class HttpTransportComposite implements Transport {

    /**
     * Stays null until getLegacyTransport first runs, so read it only through that getter.
     */
    private LegacyHttpTransport legacyTransport;
    private TornadoHttpTransport tornadoTransport;

    /**
     * The first call creates the instance and later calls return the same one, so all legacy
     * commands built by one composite come from a single transport object.
     */
    private LegacyHttpTransport getLegacyTransport() {
        if (legacyTransport == null) {
            legacyTransport = new LegacyHttpTransport();
        }
        return legacyTransport;
    }

    /**
     * Same lazy pattern as getLegacyTransport: the instance is created on first use and then
     * reused.
     */
    private TornadoHttpTransport getTornadoTransport() {
        if (tornadoTransport == null) {
            tornadoTransport = new TornadoHttpTransport();
        }
        return tornadoTransport;
    }

    /**
     * Support is decided by the legacy transport alone, whichever transport would later handle a
     * request.
     */
    @Override
    public boolean isSupported(String animName) {
        return getLegacyTransport().isSupported(animName);
    }

    @Override
    public Command<?, ?> getDirectories(Context context, MailboxContext mailboxContext) {
        // Folder listing follows the FOLDERS strategy: Tornado when the configuration names
        // FOLDERS, otherwise DEFAULT.
        return resolveTransport(context, ResolveTransportStrategy.FOLDERS).getDirectories(context, mailboxContext);
    }

    @Override
    public Command<?, ?> loadMails(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        // The meta-thread setting is read for the profile on each call, so toggling it affects the
        // next load. When it is enabled, the call goes to Tornado's loadSmartMessages, which is
        // not a Transport method; that is why the concrete getter is used here.
        if (ThreadPreferenceActivity.isMetaThreadEnabled(context, params.getMailboxContext().getProfile())) {
            return getTornadoTransport().loadSmartMessages(context, params, initiator);
        } else {
            return getLegacyTransport().loadMails(context, params, initiator);
        }
    }

    @Override
    public Command<?, ?> loadMessage(Context context, MailboxContext profile, String messageId, RequestInitiator initiator) {
        return getLegacyTransport().loadMessage(context, profile, messageId, initiator);
    }

    @Override
    public Command<?, ?> loadAttachment(Context context, MailboxContext mailboxContext, String folderId, String attachId, AttachInformation attachInfo, ProgressListener<AttachRequest.ProgressData> progressListener) {
        return getLegacyTransport().loadAttachment(context, mailboxContext, folderId, attachId, attachInfo, progressListener);
    }

    @Override
    public List<Command<?, ?>> buildCommandList(Context context, MailboxContext mailboxContext, boolean selectedFolders) {
        return getLegacyTransport().buildCommandList(context, mailboxContext, selectedFolders);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> moveMessages(Context context, MailboxContext mailboxContext, MailBoxFolder target, String[] mailIds) {
        // Move, spam and not-spam all use the MOVING_MESSAGES entry, so one configuration name
        // switches all three together.
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES).moveMessages(context, mailboxContext, target, mailIds);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> markAsSpam(Context context, MailboxContext mailboxContext, String[] mailIds) {
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES).markAsSpam(context, mailboxContext, mailIds);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> markAsNotSpam(Context context, MailboxContext mailboxContext, String[] mailIds) {
        return resolveTransport(context, ResolveTransportStrategy.MOVING_MESSAGES).markAsNotSpam(context, mailboxContext, mailIds);
    }

    @Override
    public Command<?, ?> cleanFolder(Context context, MailboxContext mailboxContext, long folderId) {
        // Clearing a folder uses its own CLEAR_FOLDER entry, so it can switch transports
        // independently of moves.
        return resolveTransport(context, ResolveTransportStrategy.CLEAR_FOLDER).cleanFolder(context, mailboxContext, folderId);
    }

    @Override
    public Command<?, ? extends CommandStatus<?>> removeMessages(Context context, MailboxContext mailboxContext, String[] mailIds) {
        // Removal always uses the legacy transport, whatever the configuration says.
        return getLegacyTransport().removeMessages(context, mailboxContext, mailIds);
    }

    @Override
    public CommandGroup sendMessage(@NonNull Context context, @NonNull MailboxContext mailboxContext,
                                    @NonNull SendMessageParams params, @Nullable ProgressListener<ProgressData> listener) {
        // Sending always uses Tornado and returns a CommandGroup rather than a single command.
        return getTornadoTransport().sendMessage(context, mailboxContext, params, listener);
    }

    @Override
    public Command<?, ?> searchMessages(Context context, MailboxContext mailboxContext, int limitSize, int offset, int flags,
                                        int folderId, MailboxSearch mailboxSearch) {
        // The paging arguments pass through unchanged, and each transport reads them its own way;
        // for example, the legacy one turns them into a page number over 100-item pages.
        return resolveTransport(context, ResolveTransportStrategy.MESSAGES_SEARCH).searchMessages(context, mailboxContext, limitSize, offset, flags, folderId, mailboxSearch);
    }

    @Override
    public Command<?, ?> searchPeople(Context context, MailboxContext mailboxContext) {
        return resolveTransport(context, ResolveTransportStrategy.PEOPLE_SEARCH).searchPeople(context, mailboxContext);
    }

    @Override
    public GetSearchSuggestionsCmd getSearchSuggestions(Context context, MailboxContext mailboxContext, String query) {
        return resolveTransport(context, ResolveTransportStrategy.SUGGESTIONS_SEARCH).getSearchSuggestions(context, mailboxContext, query);
    }

    @Override
    public Command<?, ?> loginFolder(Context context, MailboxContext mailboxContext, FolderLogin target) {
        // Folder login and logout share the FOLDERS entry with listing, so all three switch
        // transports together.
        return resolveTransport(context, ResolveTransportStrategy.FOLDERS).loginFolder(context, mailboxContext, target);
    }

    @Override
    public Command<?, ?> logoutFolders(Context context, MailboxContext mailboxContext) {
        return resolveTransport(context, ResolveTransportStrategy.FOLDERS).logoutFolders(context, mailboxContext);
    }

    @Override
    public LoadPreviewCommand loadPreview(Context context, MailboxContext mailboxContext, ImageParameters imageInfo, OutputStream outputStream) {
        // Plain previews always go to the legacy transport, while loadImagePreview below always
        // goes to Tornado.
        return getLegacyTransport().loadPreview(context, mailboxContext, imageInfo, outputStream);
    }

    @Override
    public LoadPreviewCommand loadImagePreview(Context context, MailboxContext mailboxContext, ImageParameters rmrPreviewImagePayload, OutputStream out) {
        return getTornadoTransport().loadImagePreview(context, mailboxContext, rmrPreviewImagePayload, out);
    }

    @Override
    public Command<?, ?> loadThreadStatus(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        // Same meta-thread switch as loadMails, with Tornado's loadSmartThreads in place of the
        // legacy thread status.
        if (ThreadPreferenceActivity.isMetaThreadEnabled(context, params.getMailboxContext().getProfile())) {
            return getTornadoTransport().loadSmartThreads(context, params, initiator);
        } else {
            return getLegacyTransport().loadThreadStatus(context, params, initiator);
        }
    }

    @Override
    public Command<?, ?> loadBatchStatus(Context context, LoadMailsParams<Long> params, RequestInitiator initiator) {
        // Batch status always goes to Tornado; the legacy transport's own version returns an
        // UnsupportedRequestCommand.
        return getTornadoTransport().loadBatchStatus(context, params, initiator);
    }

    @Override
    public Command<?, ?> logoutProfile(Context context, MailboxProfile profile) {
        // Skips the configuration lookup and resolves OAUTH directly, so logout uses Tornado
        // exactly when the authenticator is active.
        return ResolveTransportStrategy.OAUTH.resolve(context, this).logoutProfile(context, profile);
    }

    /**
     * Looks up the current configuration from the locator on every call, so configuration changes
     * apply to the next command.
     */
    private Transport resolveTransport(Context context, ResolveTransportStrategy strategy) {
        // A null configuration yields DEFAULT. Example: with FOLDERS in the new-API list,
        // getDirectories resolves to Tornado. Without it, and with the preference false and the
        // authenticator inactive, DEFAULT picks legacy.
        return ResolveTransportStrategy.get(Locator.from(context).locate(ConfigurationRepository.class).getConfiguration(), strategy).resolve(context, this);
    }

    /**
     * Each constant maps one operation family to a transport. Every constant except OAUTH and
     * DEFAULT returns Tornado, so they only matter once the configuration names them; in every
     * other case get substitutes DEFAULT.
     */
    public enum ResolveTransportStrategy {
        MESSAGES_SEARCH {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        PEOPLE_SEARCH {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        SUGGESTIONS_SEARCH {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        FOLDERS {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        MOVING_MESSAGES {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        CLEAR_FOLDER {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                return composite.getTornadoTransport();
            }
        },
        OAUTH {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                // Depends only on the authenticator's state, not on the force_new_send_api
                // preference.
                return AuthenticatorConfig.getInstance().isActive() ? composite.getTornadoTransport() : composite.getLegacyTransport();
            }
        },
        DEFAULT() {
            @Override
            public HttpTransport resolve(Context context, HttpTransportComposite composite) {
                // The fallback for any strategy the configuration does not name.
                return isTornadoTransportForced(context) ? composite.getTornadoTransport() : composite.getLegacyTransport();
            }
        };

        /**
         * True when the boolean preference force_new_send_api is set (false when absent) or the
         * authenticator is active; either one alone is enough.
         */
        public static boolean isTornadoTransportForced(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("force_new_send_api", false) || AuthenticatorConfig.getInstance().isActive();
        }

        /**
         * Matching uses the constant's name(), so renaming a constant changes which configuration
         * entry enables it. Example: a list holding only FOLDERS, asked for CLEAR_FOLDER, returns
         * DEFAULT.
         */
        static ResolveTransportStrategy get(@Nullable Configuration configuration, ResolveTransportStrategy messagesSearch) {
            if (configuration == null)
                return DEFAULT;

            return configuration.getNewApiConfig().contains(messagesSearch.name()) ? messagesSearch : DEFAULT;
        }

        /**
         * The composite is passed in so strategies can reach its lazily created transports; the
         * context lets a strategy read preferences, as DEFAULT does.
         */
        public abstract HttpTransport resolve(Context context, HttpTransportComposite composite);
    }
}
