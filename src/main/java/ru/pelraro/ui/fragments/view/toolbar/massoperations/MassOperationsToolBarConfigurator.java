/*
 * Fills a MassOperationsToolBar from a ToolbarConfiguration. apply resets the toolbar interface
 * and adds one menu entry for each configured operation. It then sets either the main button or a
 * title, and applies colors last. A static map gives each operation a holder of ContentEntry
 * choices. The alternate flag picks the second choice, through next() on a fresh copy; otherwise
 * the first choice is used. The combined mute/unmute operation has no map entry of its own. It is
 * turned into MUTE or UNMUTE through the PushFilter state from an optional ExtraDataSupplier.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.my.mail.R.string;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.config.Configuration.MassOperation;
import ru.pelraro.config.Configuration.MassOperationToolBarConfiguration;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.MassOperationsToolBar.InterfaceBuilder;
import ru.pelraro.ui.fragments.mailbox.UiRole;

import static ru.pelraro.ui.fragments.view.toolbar.massoperations.ContentEntryHolder.of;

public class MassOperationsToolBarConfigurator {

    /**
     * Filled once in the static block and afterwards only read through copy(), so the index of
     * each shared holder stays at zero. Any operation passed to addEntry or used as the primary
     * must be a key here, or copy() is called on null.
     */
    private static final Map<MassOperation, ContentEntryHolder<ContentEntry>> holders;

    private final Context context;

    private final ExtraDataSupplier extraDataSupplier;

    static {
        holders = new HashMap<MassOperation, ContentEntryHolder<ContentEntry>>();
        // EDIT is the only key with two choices. The plain toolbar shows ENTER_EDIT_MODE with the
        // edit label, and the alternate toolbar shows EXIT_EDIT_MODE with the cancel label.
        holders.put(MassOperation.EDIT, of(
                new ContentEntry(UiRole.ENTER_EDIT_MODE, string.massive_operation_edit),
                new ContentEntry(UiRole.EXIT_EDIT_MODE, string.cancel)
        ));
        holders.put(MassOperation.DELETE_ALL, of(
                new ContentEntry(UiRole.DELETE_ALL, string.massive_operation_delete_all)
        ));
        holders.put(MassOperation.SELECT_ALL, of(
                new ContentEntry(UiRole.SELECT_ALL, string.select_all)
        ));
        holders.put(MassOperation.MARK_ALL_READ, of(
                new ContentEntry(UiRole.MARK_ALL_READ, string.massive_operation_mark_all_read)
        ));
        holders.put(MassOperation.MUTE_NOTIFICATIONS, of(
                new ContentEntry(UiRole.MUTE_NOTIFICATIONS, string.massive_operation_mute)
        ));
        holders.put(MassOperation.UNMUTE_NOTIFICATIONS, of(
                new ContentEntry(UiRole.UNMUTE_NOTIFICATIONS, string.massive_operation_unmute)
        ));
    }

    /**
     * extraDataSupplier may be null. In that case any MUTE_UNMUTE_NOTIFICATIONS operation is
     * skipped without adding a menu entry.
     */
    public MassOperationsToolBarConfigurator(@NonNull Context context, @Nullable ExtraDataSupplier extraDataSupplier) {
        this.context = context;
        this.extraDataSupplier = extraDataSupplier;
    }

    /**
     * The builder from resetInterface receives every menu entry, then the main button or title,
     * and colors are applied after that. Both the alternate and bottom flags are read from the
     * same toolbarConfiguration for every entry.
     */
    public void apply(@NonNull MassOperationsToolBar massOperationsToolBar,
                      @NonNull ToolbarConfiguration toolbarConfiguration) {
        MassOperationToolBarConfiguration configuration = toolbarConfiguration.getMassOperationConfig();
        InterfaceBuilder builder = massOperationsToolBar.resetInterface();
        applyOperations(builder, configuration.getOperations(), toolbarConfiguration.isAlternate(), toolbarConfiguration.isBottom());
        applyOperation(builder, configuration.getPrimary(), toolbarConfiguration);
        massOperationsToolBar.applyColors(toolbarConfiguration);
    }

    /**
     * Entries are added in list order. Only MUTE_UNMUTE_NOTIFICATIONS goes through the push-filter
     * lookup; every other operation is looked up directly in holders.
     */
    private void applyOperations(InterfaceBuilder builder, List<MassOperation> operations, boolean alternate, boolean bottom) {
        for (MassOperation operation : operations) {
            if(isMuteToggle(operation)) {
                addToggleEntry(operation, alternate, bottom, builder);
            } else {
                addEntry(operation, alternate, bottom, builder);
            }
        }
    }

    private boolean isMuteToggle(final MassOperation operation) {
        return MassOperation.MUTE_UNMUTE_NOTIFICATIONS == operation;
    }

    /**
     * A fresh copy is taken so that next() reads index 1 without moving the shared holder. For
     * example, EDIT with alternate=true adds the EXIT_EDIT_MODE/cancel entry. The bottom flag is
     * passed through to the builder unchanged.
     */
    private void addEntry(MassOperation source, boolean alternate, boolean bottom, InterfaceBuilder builder) {
        ContentEntryHolder<ContentEntry> clone = holders.get(source).copy();
        builder.addMenuEntry(
                alternate ? clone.next() : clone.current(),
                bottom
        );
    }

    /**
     * Filter state true maps to the MUTE_NOTIFICATIONS entry and false maps to
     * UNMUTE_NOTIFICATIONS. A null filter adds nothing and calls onFilterMissing instead. A null
     * supplier adds nothing and reports nothing.
     */
    private void addToggleEntry(MassOperation source, boolean alternate, boolean bottom, InterfaceBuilder builder) {
        if (MassOperation.MUTE_UNMUTE_NOTIFICATIONS == source && extraDataSupplier != null) {
            PushFilter pushFilter = extraDataSupplier.getPushFilter();
            if (pushFilter != null) {
                MassOperation target = pushFilter.getState() ? MassOperation.MUTE_NOTIFICATIONS : MassOperation.UNMUTE_NOTIFICATIONS;
                addEntry(target, alternate, bottom, builder);
            } else {
                extraDataSupplier.onFilterMissing();
            }
        }
    }

    /**
     * JUST_TEXT puts the no-unread text in the title and sets no main button. Any other primary
     * chooses its entry as addEntry does. A bottom toolbar gets it as a disabled main button, and
     * other toolbars get it as an active main button.
     */
    private void applyOperation(InterfaceBuilder builder, MassOperation primary, ToolbarConfiguration toolbarConfiguration) {
        if(primary == MassOperation.JUST_TEXT) {
            builder.setTitle(
                    getString(string.massive_operation_no_unread)
            );
        } else {
            ContentEntryHolder<ContentEntry> clone = holders.get(primary).copy();
            ContentEntry primaryOp;
            if(toolbarConfiguration.isAlternate()) {
                primaryOp = clone.next();
            } else {
                primaryOp = clone.current();
            }

            if(toolbarConfiguration.isBottom()) {
                builder.setDisabledMainButton(
                        primaryOp
                );
            } else {
                builder.setMainButton(
                        primaryOp
                );
            }
        }
    }

    /**
     * Resolves the string through the application context's resources rather than through the
     * stored context directly.
     */
    private String getString(@StringRes int resId) {
        return context.getApplicationContext().getResources().getString(resId);
    }

    /**
     * getPushFilter is asked only for the mute/unmute toggle. onFilterMissing is called each time
     * it returns null there.
     */
    public interface ExtraDataSupplier {
        void onFilterMissing();
        @Nullable PushFilter getPushFilter();
    }
}
