/*
 * The owning service sits in a transient field set by the constructor and onAttach and cleared by
 * onDetach. Each callback reads it through getService and does nothing while it is null.
 */
package ru.pelraro.mailapp.service;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.logic.content.AccessEvent;

/**
 * An access event owned by MailServiceImpl. Once the problem that stopped it is resolved it runs
 * again through the service; cancelled or denied for good, it leaves the service, which stops when
 * no event is left. The service is not serialized with the event.
 */
public abstract class ServiceAccessEvent implements AccessEvent<MailServiceImpl> {

    private static final long serialVersionUID = -2395312245573104196L;

    @Nullable
    private transient MailServiceImpl mService;

    public ServiceAccessEvent(MailServiceImpl service) {
        mService = service;
    }

    /**
     * Null once detached.
     */
    protected MailServiceImpl getService() {
        return mService;
    }

    @Override
    public void onAttach(MailServiceImpl owner) {
        mService = owner;
    }

    @Override
    public void onDetach() {
        mService = null;
    }

    @Override
    public boolean isEmpty() {
        return mService == null;
    }

    @Override
    public void onAccessed() {
        MailServiceImpl service = getService();
        if (service != null) {
            service.access(this);
        }
    }

    @Override
    public boolean onCancelled() {
        MailServiceImpl service = getService();
        if (service != null) {
            service.remove(this);
        }
        // Returns true whether or not a service was attached.
        return true;
    }

    @Override
    public void onAccessDenied() {
        // Leaves the service the same way as onCancelled, but returns nothing.
        MailServiceImpl service = getService();
        if (service != null) {
            service.remove(this);
        }
    }
}
