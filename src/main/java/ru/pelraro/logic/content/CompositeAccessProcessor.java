/*
 * Bundles eight specialised access processors so a single host object can drive all of them. The
 * constructor creates each one and registers it both in a broadcast list and in a map keyed by the
 * access error state it resolves. Host changes, host state notifications and clear first run in
 * the base class and then fan out to every processor in registration order. Visited access events
 * are queued on the processor registered for their error state. Each denial callback and each
 * activity or dialog result goes directly to the one processor that owns that concern.
 */
package ru.pelraro.logic.content;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.ui.FolderPasswordDialogHost;

public class CompositeAccessProcessor extends AccessProcessor<CompositeAccessProcessor.HostComposition>
        implements AccessStateVisitorAcceptor.Visitor, AccessibilityErrorDelegate, FolderPasswordDialogHost {
    private static final long serialVersionUID = 9085024615236691742L;

    private final PermissionAccessProcessor mPermissionAccessProcessor;
    private final PinAccessProcessor mPinAccessProcessor;
    private final FolderAccessProcessor mFolderAccessProcessor;
    private final AuthAccessProcessor mAuthAccessProcessor;
    private final DataManagerAccessProcessor mDataManagerAccessProcessor;
    private final ActivityResumedAccessProcessor mActivityResumedAccessProcessor;
    private final AccessibilityExceptionProcessor mAccessibilityExceptionProcessor;
    private final FolderResolveProcessor mFolderResolveProcessor;
    /**
     * Broadcast order for setHost, notifyHostStateChanged and clear follows the registerProcessor
     * calls in the constructor, so the data manager processor is always reached first and the
     * accessibility exception processor last.
     */
    private final List<AccessProcessor<? super HostComposition>> mAllProcessors = new ArrayList<>();
    /**
     * Holds one processor per error state; registering a state twice would overwrite the map entry
     * while the list still held both processors. Hashtable rejects null keys, so looking up a null
     * state throws NullPointerException.
     */
    private final Map<AccessStateVisitorAcceptor.ErrorState, AccessProcessor<?>> mTrackingMap
            = new Hashtable<>();

    public CompositeAccessProcessor() {
        mPermissionAccessProcessor = new PermissionAccessProcessor();
        mPinAccessProcessor = new PinAccessProcessor();
        mFolderAccessProcessor = new FolderAccessProcessor();
        mAuthAccessProcessor = new AuthAccessProcessor();
        mDataManagerAccessProcessor = new DataManagerAccessProcessor();
        mActivityResumedAccessProcessor = new ActivityResumedAccessProcessor();
        mAccessibilityExceptionProcessor = new AccessibilityExceptionProcessor();
        mFolderResolveProcessor = new FolderResolveProcessor();
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.DM_ACCESS_DENIED, mDataManagerAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.PERMISSION_ACCESS_DENIED, mPermissionAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.PIN_ACCESS_DENIED, mPinAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.AUTH_ACCESS_DENIED, mAuthAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.FOLDER_ACCESS_DENIED, mFolderAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.ACTIVITY_NOT_RESUMED, mActivityResumedAccessProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.FOLDER_NOT_RESOLVED, mFolderResolveProcessor);
        registerProcessor(AccessStateVisitorAcceptor.ErrorState.UNRECOVERABLE_ACCESS_ERROR, mAccessibilityExceptionProcessor);
    }

    /**
     * Both collections must be filled together. The list drives broadcasts and the map drives
     * event routing, so a processor added to only one would either miss host updates or never
     * receive events.
     */
    private void registerProcessor(AccessStateVisitorAcceptor.ErrorState state, AccessProcessor<? super HostComposition> processor) {
        mAllProcessors.add(processor);
        mTrackingMap.put(state, processor);
    }

    /**
     * The same host, including null, reaches every sub-processor; this type-checks because each
     * one accepts a supertype of HostComposition.
     */
    @Override
    public void setHost(@Nullable HostComposition host) {
        super.setHost(host);
        for (AccessProcessor<? super HostComposition> accessProcessor : mAllProcessors) {
            accessProcessor.setHost(host);
        }
    }

    @Override
    public void notifyHostStateChanged() {
        super.notifyHostStateChanged();
        for (AccessProcessor<? super HostComposition> accessProcessor : mAllProcessors) {
            accessProcessor.notifyHostStateChanged();
        }
    }

    /**
     * Drops pending state here and in every sub-processor, unlike cancelFolderAccess, which clears
     * only the folder processor.
     */
    @Override
    public void clear() {
        super.clear();
        for (AccessProcessor<? super HostComposition> accessProcessor : mAllProcessors) {
            accessProcessor.clear();
        }
    }

    /**
     * The event is only queued on the matching processor; resolution happens later through that
     * processor's own denial handling and retry. Events whose state has no registered processor
     * are silently dropped.
     */
    @Override
    public void onAccessEventVisited(AccessEvent event, AccessStateVisitorAcceptor.ErrorState state) {
        AccessProcessor<?> accessProcessor = mTrackingMap.get(state);
        if (accessProcessor != null) {
            accessProcessor.addAccessCallback(event);
        }
    }

    @Override
    public void onAuthAccessDenied(AccessCallBack accessCallBack, MailboxProfile profile) {
        mAuthAccessProcessor.onAuthAccessDenied(accessCallBack, profile);
    }

    @Override
    public void onFolderAccessDenied(AccessCallBack accessCallBack, MailBoxFolder folder) {
        mFolderAccessProcessor.onFolderAccessDenied(accessCallBack, folder);
    }

    @Override
    public void onPinAccessDenied(AccessCallBack accessCallBack) {
        mPinAccessProcessor.onPinAccessDenied(accessCallBack);
    }

    @Override
    public void onPermissionDenied(AccessCallBack accessCallBack, List<Permission> permissions) {
        mPermissionAccessProcessor.onPermissionDenied(accessCallBack, permissions);
    }

    @Override
    public void onDataManagerNotReady(AccessCallBack accessCallBack, DataManager source) {
        mDataManagerAccessProcessor.onDataManagerNotReady(accessCallBack, source);
    }

    @Override
    public void onAccessibilityException(AccessCallBack accessCallBack) {
        mAccessibilityExceptionProcessor.onAccessibilityException(accessCallBack);
    }

    @Override
    public void onActivityNotResumed(AccessCallBack accessCallBack) {
        mActivityResumedAccessProcessor.onActivityNotResumed(accessCallBack);
    }

    @Override
    public void onCannotResolveFolder(AccessCallBack accessCallBack, long resolveId) {
        mFolderResolveProcessor.onCannotResolveFolder(resolveId);
    }

    /**
     * Called directly by the host; only the pin processor receives the result code.
     */
    public void onPinActivityResult(int resultCode) {
        mPinAccessProcessor.onPinActivityResult(resultCode);
    }

    /**
     * The permission outcome goes only to the permission processor; no other processor is
     * notified.
     */
    public void onPermissionGrantedResult(boolean granted) {
        mPermissionAccessProcessor.onPermissionGrantedResult(granted);
    }

    /**
     * The host has to call this itself, since nothing in this class triggers it; only the
     * activity-resumed processor reacts.
     */
    public void onActivityResumed() {
        mActivityResumedAccessProcessor.onActivityResumed();
    }

    /**
     * The folder password dialog callbacks, like onFolderRefreshed, are all routed to the folder
     * processor alone.
     */
    @Override
    public void onFolderLoginCancelled(MailBoxFolder folder) {
        mFolderAccessProcessor.onFolderLoginCancelled(folder);
    }

    @Override
    public void onFolderLoginCompleted(MailBoxFolder folder) {
        mFolderAccessProcessor.onFolderLoginCompleted(folder);
    }

    public void onFolderRefreshed(MailBoxFolder folder) {
        mFolderAccessProcessor.onFolderRefreshed(folder);
    }

    @Override
    public void onFolderLoginDenied() {
        mFolderAccessProcessor.onFolderLoginDenied();
    }

    /**
     * Reflects only the folder processor's pending actions; callbacks queued on the other
     * processors are not counted.
     */
    public boolean hasPendingFolderAccessEvents() {
        return mFolderAccessProcessor.hasPendingActions();
    }

    public void cancelFolderAccess() {
        mFolderAccessProcessor.clear();
    }

    /**
     * The single host type that the composite hands to every sub-processor. Adding a processor
     * means extending this interface with its Host type as well as registering it in the
     * constructor.
     */
    public interface HostComposition extends ActivityResumedAccessProcessor.Host,
            DataManagerAccessProcessor.Host,
            PinAccessProcessor.Host,
            AuthAccessProcessor.Host,
            FolderAccessProcessor.Host,
            PermissionAccessProcessor.Host,
            AccessibilityExceptionProcessor.Host,
            FolderResolveProcessor.Host {
    }
}
