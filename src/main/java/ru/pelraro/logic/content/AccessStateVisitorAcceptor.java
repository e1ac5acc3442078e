/*
 * A visitor-style interface: an implementer passes a Visitor AccessEvents, each paired with an
 * ErrorState.
 */
package ru.pelraro.logic.content;

public interface AccessStateVisitorAcceptor {

    void acceptVisitor(Visitor visitor);

    interface Visitor {

        void onAccessEventVisited(AccessEvent accessEvent, ErrorState accessState);
    }

    enum ErrorState {
        OK,
        DM_ACCESS_DENIED,
        PERMISSION_ACCESS_DENIED,
        PIN_ACCESS_DENIED,
        AUTH_ACCESS_DENIED,
        FOLDER_ACCESS_DENIED,
        ACTIVITY_NOT_RESUMED,
        FOLDER_NOT_RESOLVED,
        UNRECOVERABLE_ACCESS_ERROR
    }
}
