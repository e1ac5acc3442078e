/*
 * Defines the fixed set of predefined plate kinds. Each constant pairs a lower-case type id, a
 * default view-model mapper, a tree of TupleNode steps, a show-rule provider and a key string. A
 * plate starts at getHead. Each node holds the icon, title, message and button resources plus the
 * primary, secondary and close actions for one step, and optional child nodes lead to follow-up
 * steps, such as the two answers to a rating question. create turns a type string back into a
 * constant, falling back to UNKNOWN. All node data is built when the enum initialises, so every
 * plate of a type reads the same tree.
 */
package ru.pelraro.logic.plates;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.my.mail.R;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.pelraro.logic.content.Permission;
import ru.pelraro.ui.fragments.adapter.PlateAnalytics;
import ru.pelraro.ui.fragments.adapter.PlatePendingAction;
import ru.pelraro.ui.fragments.adapter.PlateShowRuleProvider;
import ru.pelraro.ui.presentation.ViewModelMapper;

/**
 * create matches constants through toString, which upper-cases the type id. Each id must therefore
 * stay unique ignoring case; otherwise create returns whichever duplicate is declared first.
 */
public enum PlateType {
    /**
     * UNKNOWN is the fallback of create. Like CUSTOM, it is built with a null node tree, so
     * getHead returns null for it, and with an empty key string.
     */
    UNKNOWN("unknown", new ViewModelMapper.Stub(), null, new PlateShowRuleProvider.Default(), ""),
    CUSTOM("custom", new ViewModelMapper.CustomPlateViewModelMapper(), null, new PlateShowRuleProvider.Custom(), ""),
    /**
     * Single-step plates use the eight-argument TupleNode constructor, which leaves both children
     * null. The sixth argument becomes iconRes, the next two become titleRes and messageRes, and
     * buttonRes defaults to R.string.cancel. Here the primary slot requests the contacts
     * permission, the secondary slot holds a Stub and the close slot holds the default close
     * action.
     */
    PERMISSION_CONTACTS("permission_contacts", new ViewModelMapper.LegacyPlateMapper(), new TupleNode(null, null, new PlatePendingAction.RequestPermissions(Permission.READ_CONTACTS), new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231434, R.string.permission_contacts_description, R.string.enable),
            new PlateShowRuleProvider.Permission(Permission.READ_CONTACTS), "messages_list_contact_permissions_plate"),
    /**
     * Same shape as PERMISSION_CONTACTS, but the primary action and the show rule are both built
     * on the external-storage permission.
     */
    PERMISSION_EXTERNAL_STORAGE("permission_external_storage", new ViewModelMapper.LegacyPlateMapper(), new TupleNode(null, null, new PlatePendingAction.RequestPermissions(Permission.WRITE_EXTERNAL_STORAGE), new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231379, R.string.permission_external_storage_plate, R.string.enable),
            new PlateShowRuleProvider.Permission(Permission.WRITE_EXTERNAL_STORAGE), "messages_list_external_storage_permissions_plate"),
    /**
     * Single-step plate whose primary slot holds EnableThreads. ADD_MAILBOX, ADD_GOOGLE and
     * TRY_BETA below follow the same single-step layout with their own primary action.
     */
    THREADS("threads", new ViewModelMapper.LegacyPlateMapper(), new TupleNode(null, null, new PlatePendingAction.EnableThreads(), new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231438, R.string.enable_threads_plate_text, R.string.enable), new PlateShowRuleProvider.Threads(), "threads_plate_secret_prefs_key"),
    /**
     * Two-level tree. The head carries Stub actions, the enjoying_template text with the
     * rate_app_yeah and rate_app_not_really resources, and Rating analytics. Its first child opens
     * the market and its second child opens feedback; each child has its own icon, message, two
     * button texts and analytics. PredefinedLegacyPlate reaches the first child with a step of 1
     * and the second with a step of 0.
     */
    RATE_APP("rate_app", new ViewModelMapper.RateAppPlateMapper(), new TupleNode(
            new TupleNode(null, null, new PlatePendingAction.OpenMarket(), new PlatePendingAction.DefaultClose(), new PlatePendingAction.DefaultClose(),
                    2131231439, R.string.rate_app_sec_step_like_message, R.string.rate_app_sec_step_like_btn_ok, R.string.rate_app_sec_step_like_btn_cancel, new PlateAnalytics.OpenMarket()),
            new TupleNode(null, null, new PlatePendingAction.OpenFeedback(), new PlatePendingAction.DefaultClose(), new PlatePendingAction.DefaultClose(),
                    2131231437, R.string.rate_app_sec_step_dislike_message, R.string.rate_app_sec_step_dislike_btn_ok, R.string.rate_app_sec_step_dislike_btn_cancel, new PlateAnalytics.Feedback()),
            new PlatePendingAction.Stub(),
            new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231438, R.string.enjoying_template, R.string.rate_app_yeah, R.string.rate_app_not_really, new PlateAnalytics.Rating()), new PlateShowRuleProvider.RateApp(), "rate_app_secret_prefs_key"),
    ADD_MAILBOX("add_mailbox", new ViewModelMapper.LegacyPlateMapper(), new TupleNode(null, null, new PlatePendingAction.AddMailBox(), new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231432, R.string.add_mailbox_plate_text, R.string.add_mailbox_plate_button), new PlateShowRuleProvider.AddMailbox(), "add_mailbox_prefs_key"),
    /**
     * Unlike the other single-step plates, this one uses AddGoogleMailboxMapper as its type-level
     * mapper.
     */
    ADD_GOOGLE("add_google", new ViewModelMapper.AddGoogleMailboxMapper(), new TupleNode(null, null, new PlatePendingAction.AddGoogle(), new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231432, null, R.string.add_google_plate_button), new PlateShowRuleProvider.AddGoogle(), "add_google_prefs_key"),
    TRY_BETA("try_beta", new ViewModelMapper.LegacyPlateMapper(), new TupleNode(null, null, new PlatePendingAction.TryBeta(), new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231433, R.string.try_beta_plate_text, R.string.try_beta_plate_button), new PlateShowRuleProvider.TryBeta(), "try_beta_prefs_key"),
    /**
     * Same two-level shape as RATE_APP, but the first child runs this constant's share action.
     * That child is built with the ten-argument constructor taking a ViewModelMapper, so
     * SharingWithoutCancelPlateMapper replaces the type's RateAppPlateMapper at that step. No node
     * here carries analytics, so PredefinedLegacyPlate labels these plates with the default built
     * from the type id.
     */
    INVITE_FB("invite_fb", new ViewModelMapper.RateAppPlateMapper(), new TupleNode(
            new TupleNode(null, null, new PlatePendingAction.FacebookShareAction(), new PlatePendingAction.DefaultClose(), new PlatePendingAction.DefaultClose(),
                    2131231435, R.string.invite_fb_message, R.string.invite_fb_button_ok, R.string.cancel, new ViewModelMapper.SharingWithoutCancelPlateMapper()),
            new TupleNode(null, null, new PlatePendingAction.OpenFeedback(), new PlatePendingAction.DefaultClose(), new PlatePendingAction.DefaultClose(),
                    2131231437, R.string.rate_app_sec_step_dislike_message, R.string.rate_app_sec_step_dislike_btn_ok, R.string.rate_app_sec_step_dislike_btn_cancel),
            new PlatePendingAction.Stub(),
            new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231438, R.string.enjoying_template, R.string.rate_app_yeah, R.string.rate_app_not_really),
            new PlateShowRuleProvider.FacebookShare(), "invite_fb_prefs_key"
    ),
    /**
     * Differs from INVITE_FB only in the type id, the first child's share action and icon, the
     * show rule and the key string.
     */
    INVITE_ANDROID("invite_android", new ViewModelMapper.RateAppPlateMapper(), new TupleNode(
            new TupleNode(null, null, new PlatePendingAction.GoogleShareAction(), new PlatePendingAction.DefaultClose(), new PlatePendingAction.DefaultClose(),
                    2131231436, R.string.invite_fb_message, R.string.invite_fb_button_ok, R.string.cancel, new ViewModelMapper.SharingWithoutCancelPlateMapper()),
            new TupleNode(null, null, new PlatePendingAction.OpenFeedback(), new PlatePendingAction.DefaultClose(), new PlatePendingAction.DefaultClose(),
                    2131231437, R.string.rate_app_sec_step_dislike_message, R.string.rate_app_sec_step_dislike_btn_ok, R.string.rate_app_sec_step_dislike_btn_cancel),
            new PlatePendingAction.Stub(),
            new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231438, R.string.enjoying_template, R.string.rate_app_yeah, R.string.rate_app_not_really),
            new PlateShowRuleProvider.GoogleShare(), "invite_android_prefs_key"
    ),
    /**
     * Like INVITE_ANDROID, including the first child's icon, but the first child uses
     * IntentShareAction with intent_share_button_ok as its button text. It also has its own show
     * rule and key string.
     */
    SHARE_UNIFIED("share_unified", new ViewModelMapper.RateAppPlateMapper(), new TupleNode(
            new TupleNode(null, null, new PlatePendingAction.IntentShareAction(), new PlatePendingAction.DefaultClose(), new PlatePendingAction.DefaultClose(),
                    2131231436, R.string.invite_fb_message, R.string.intent_share_button_ok, R.string.cancel, new ViewModelMapper.SharingWithoutCancelPlateMapper()),
            new TupleNode(null, null, new PlatePendingAction.OpenFeedback(), new PlatePendingAction.DefaultClose(), new PlatePendingAction.DefaultClose(),
                    2131231437, R.string.rate_app_sec_step_dislike_message, R.string.rate_app_sec_step_dislike_btn_ok, R.string.rate_app_sec_step_dislike_btn_cancel),
            new PlatePendingAction.Stub(),
            new PlatePendingAction.Stub(), new PlatePendingAction.DefaultClose(),
            2131231438, R.string.enjoying_template, R.string.rate_app_yeah, R.string.rate_app_not_really),
            new PlateShowRuleProvider.IntentShare(), "share_unified_prefs_key"
    );

    /**
     * Lower-case id. toString returns it upper-cased, and create compares input against that form.
     */
    @NonNull
    private final String mTypeId;
    @NonNull
    private final ViewModelMapper mPlateViewModelMapper;
    /**
     * Root of the step tree. It is shared by every plate of this type, and all TupleNode fields
     * are final, so the tree cannot be altered through a node.
     */
    @NonNull
    private final TupleNode mHead;
    /**
     * Provider returned by getShownChecker. It is assigned once, in the constructor.
     */
    @NotNull
    private PlateShowRuleProvider mShownChecker;
    /**
     * String returned by getPrefKey; it is empty for UNKNOWN and CUSTOM.
     */
    @NotNull
    private String mPrefKey;

    PlateType(@NonNull String typeId,
              @NotNull ViewModelMapper plateViewModelMapper,
              @NonNull TupleNode head,
              @NotNull PlateShowRuleProvider shownChecker,
              @NotNull String prefKey) {
        mTypeId = typeId;
        mPlateViewModelMapper = plateViewModelMapper;
        mHead = head;
        mShownChecker = shownChecker;
        mPrefKey = prefKey;
    }

    @NotNull
    public PlateShowRuleProvider getShownChecker() {
        return mShownChecker;
    }

    @NotNull
    public TupleNode getHead() {
        return mHead;
    }

    @NotNull
    public String getPrefKey() {
        return mPrefKey;
    }

    /**
     * Returns the first constant whose toString equals type ignoring case, so "rate_app" and
     * "RATE_APP" both yield RATE_APP. A null or unmatched string yields UNKNOWN, because
     * equalsIgnoreCase returns false for null.
     */
    public static PlateType create(String type) {
        for (PlateType plateType : PlateType.values()) {
            if (plateType.toString().equalsIgnoreCase(type)) {
                return plateType;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the upper-casing independent of the device locale. A Turkish
        // default locale, for instance, would turn "i" into a dotted capital and stop create from
        // matching ids that contain it.
        return mTypeId.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Package-private. PredefinedLegacyPlate falls back to this mapper when the node it has
     * reached carries no mapper of its own.
     */
    @NonNull
    ViewModelMapper getViewModelMapper() {
        return mPlateViewModelMapper;
    }

    /**
     * One step of a plate: resource ids for icon, title, message and button, three actions, and
     * optional child steps. Leaf nodes have both children null. The overloaded constructors differ
     * only in which of buttonRes, mapper and analytics they accept; each fills the missing ones
     * with R.string.cancel or null and delegates to the eleven-argument constructor.
     */
    public static class TupleNode {
        /**
         * Follow-up step that PredefinedLegacyPlate enters with a step of 1; null on leaves.
         */
        private final TupleNode firstChild;
        /**
         * Follow-up step that PredefinedLegacyPlate enters with a step of 0; null on leaves.
         */
        private final TupleNode secondChild;
        @NonNull
        private final PlatePendingAction primaryAction;
        @NonNull
        private final PlatePendingAction secondaryAction;
        @NonNull
        private final PlatePendingAction closeAction;
        @NonNull
        private final Integer iconRes;
        @NonNull
        private final Integer titleRes;
        @NonNull
        private final Integer messageRes;
        @NonNull
        private final Integer buttonRes;
        /**
         * Per-step override of the enclosing type's mapper; null means the type's mapper is used.
         */
        @Nullable
        private final ViewModelMapper viewModelMapper;
        /**
         * Per-step analytics. When null, PredefinedLegacyPlate builds a default label from the
         * plate's type id.
         */
        @Nullable
        private final PlateAnalytics analytics;

        public TupleNode(@Nullable TupleNode firstChild,
                         @Nullable TupleNode secondChild,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction closeAction,
                         @DrawableRes Integer iconRes,
                         @StringRes Integer titleRes,
                         @StringRes Integer messageRes) {
            // Without an explicit button argument, buttonRes falls back to R.string.cancel, and
            // both mapper and analytics are null.
            this(firstChild, secondChild, primaryAction, secondaryAction, closeAction, iconRes, titleRes, messageRes, R.string.cancel, null, null);
        }

        public TupleNode(@Nullable TupleNode firstChild,
                         @Nullable TupleNode secondChild,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction closeAction,
                         @DrawableRes @NotNull Integer iconRes,
                         @StringRes @NotNull Integer titleRes,
                         @StringRes @NotNull Integer messageRes,
                         @StringRes @NotNull Integer buttonRes,
                         @Nullable PlateAnalytics analytics) {
            this(firstChild, secondChild, primaryAction, secondaryAction, closeAction, iconRes, titleRes, messageRes, buttonRes, null, analytics);
        }

        public TupleNode(@Nullable TupleNode firstChild,
                         @Nullable TupleNode secondChild,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction closeAction,
                         @DrawableRes @NotNull Integer iconRes,
                         @StringRes @NotNull Integer titleRes,
                         @StringRes @NotNull Integer messageRes,
                         @StringRes @NotNull Integer buttonRes) {
            this(firstChild, secondChild, primaryAction, secondaryAction, closeAction, iconRes, titleRes, messageRes, buttonRes, null, null);
        }

        public TupleNode(@Nullable TupleNode firstChild,
                         @Nullable TupleNode secondChild,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction closeAction,
                         @DrawableRes @NotNull Integer iconRes,
                         @StringRes @NotNull Integer titleRes,
                         @StringRes @NotNull Integer messageRes,
                         @StringRes @NotNull Integer buttonRes,
                         @Nullable ViewModelMapper mapper) {
            this(firstChild, secondChild, primaryAction, secondaryAction, closeAction, iconRes, titleRes, messageRes, buttonRes, mapper, null);
        }

        /**
         * Every other constructor ends here, so this is the only place the fields are assigned.
         */
        public TupleNode(@Nullable TupleNode firstChild,
                         @Nullable TupleNode secondChild,
                         @NonNull PlatePendingAction primaryAction,
                         @NonNull PlatePendingAction secondaryAction,
                         @NonNull PlatePendingAction closeAction,
                         @DrawableRes @NotNull Integer iconRes,
                         @StringRes @NotNull Integer titleRes,
                         @StringRes @NotNull Integer messageRes,
                         @StringRes @NotNull Integer buttonRes,
                         @Nullable ViewModelMapper mapper,
                         @Nullable PlateAnalytics analytics) {
            this.firstChild = firstChild;
            this.secondChild = secondChild;
            this.primaryAction = primaryAction;
            this.secondaryAction = secondaryAction;
            this.closeAction = closeAction;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.buttonRes = buttonRes;
            viewModelMapper = mapper;
            this.analytics = analytics;
        }

        public TupleNode getFirstChild() {
            return firstChild;
        }

        public TupleNode getSecondChild() {
            return secondChild;
        }

        @NonNull
        public PlatePendingAction getPrimaryAction() {
            return primaryAction;
        }

        @NonNull
        public PlatePendingAction getSecondaryAction() {
            return secondaryAction;
        }

        @NonNull
        public PlatePendingAction getCloseAction() {
            return closeAction;
        }

        @Nullable
        public PlateAnalytics getAnalytics() {
            return analytics;
        }

        @NonNull
        public Integer getIconRes() {
            return iconRes;
        }

        @NonNull
        public Integer getTitleRes() {
            return titleRes;
        }

        @NonNull
        public Integer getMessageRes() {
            return messageRes;
        }

        @NonNull
        public Integer getButtonRes() {
            return buttonRes;
        }

        @Nullable
        public ViewModelMapper getMapper() {
            return viewModelMapper;
        }

        /**
         * Equality compares both children, recursively, and the four resource ids. The actions,
         * mapper and analytics are left out, so two nodes that differ only in those compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TupleNode)) {
                return false;
            }

            TupleNode tupleNode = (TupleNode) o;

            if (firstChild != null ? !firstChild.equals(tupleNode.firstChild) : tupleNode.firstChild != null) {
                return false;
            }
            if (secondChild != null ? !secondChild.equals(tupleNode.secondChild) : tupleNode.secondChild != null) {
                return false;
            }
            if (iconRes != null ? !iconRes.equals(tupleNode.iconRes) : tupleNode.iconRes != null) {
                return false;
            }
            if (titleRes != null ? !titleRes.equals(tupleNode.titleRes) : tupleNode.titleRes != null) {
                return false;
            }
            if (messageRes != null ? !messageRes.equals(tupleNode.messageRes) : tupleNode.messageRes != null) {
                return false;
            }
            return buttonRes != null ? buttonRes.equals(tupleNode.buttonRes) : tupleNode.buttonRes == null;
        }

        /**
         * Hashes the same six fields as equals with the usual 31 multiplier, so equal nodes always
         * get equal hashes. Children are hashed recursively, so the cost grows with the size of
         * the subtree.
         */
        @Override
        public int hashCode() {
            int result = 0;
            result = 31 * result + (firstChild != null ? firstChild.hashCode() : 0);
            result = 31 * result + (secondChild != null ? secondChild.hashCode() : 0);
            result = 31 * result + (iconRes != null ? iconRes.hashCode() : 0);
            result = 31 * result + (titleRes != null ? titleRes.hashCode() : 0);
            result = 31 * result + (messageRes != null ? messageRes.hashCode() : 0);
            result = 31 * result + (buttonRes != null ? buttonRes.hashCode() : 0);
            return result;
        }

    }

}
