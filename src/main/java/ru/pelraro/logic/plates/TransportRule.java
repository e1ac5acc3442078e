/*
 * Decides whether a custom plate may be shown from the current mailbox's transport type and the
 * plate's buttons. A plate is hidden only when the transport is not HTTP and one of its buttons
 * carries the mark-all-as-read action; events are ignored.
 */
package ru.pelraro.logic.plates;

import android.content.Context;

import androidx.annotation.Nullable;

import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.ui.presentation.EventsAcceptor;

public class TransportRule implements ShowRule {
    private final CustomPlateInfo plateInfo;

    public TransportRule(CustomPlateInfo plateInfo) {
        this.plateInfo = plateInfo;
    }

    @Override
    public boolean isShown(Context context) {
        return isVisibleFor(context, plateInfo);
    }

    @Override
    public void onEvent(EventsAcceptor.Event event) {
    }

    /**
     * A missing profile gives a null type, which also counts as not HTTP, so a plate with a
     * mark-all-as-read button is hidden then too; under HTTP every plate passes.
     */
    private boolean isVisibleFor(Context context, CustomPlateInfo plateInfo) {
        if (getTransportType(context) != MailboxProfile.TransportType.HTTP) {
            for (CustomPlateInfo.StyledButton button : plateInfo.getButtons()) {
                if (button.getPayload().getAction() == CustomPlateButtonAction.MARK_ALL_AS_READ) {
                    return false;
                }
            }
        }
        return true;
    }

    @Nullable
    private MailboxProfile.TransportType getTransportType(Context context) {
        CommonDataManager dataManager = CommonDataManager.from(context);
        MailboxProfile profile = dataManager.getCurrentMailbox().getProfile();
        return profile != null ? profile.getTransportType() : null;
    }
}
