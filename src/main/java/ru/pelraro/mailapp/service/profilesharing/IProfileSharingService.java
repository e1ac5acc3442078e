/*
 * Defines a Binder call contract with a single method, getProfiles, which returns a list of
 * profile records. A service implements Stub, and Stub's onTransact turns transaction code 1 into
 * a getProfiles call whose list is written into the reply. A client calls asInterface, which
 * returns the service object itself when it lives in the same process and otherwise a Proxy that
 * sends the call across the binder. Default returns null from both methods and can be installed
 * with setDefaultImpl as the fallback the Proxy uses when a transaction is not handled.
 */
package ru.pelraro.mailapp.service.profilesharing;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IProfileSharingService extends IInterface {
    List<UserProfileData> getProfiles() throws RemoteException;

    public abstract static class Stub extends Binder implements IProfileSharingService {
        /**
         * The Proxy writes this as the interface token and enforceInterface checks it on the
         * receiving side, so both sides must use the same string or the call is rejected.
         */
        private static final String DESCRIPTOR = "ru.pelraro.mailapp.service.profilesharing.IProfileSharingService";
        static final int TRANSACTION_getProfiles = 1;

        public static IProfileSharingService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is stored; every later call returns false and
         * leaves it unchanged.
         */
        public static boolean setDefaultImpl(IProfileSharingService profileSharingService) {
            if (Proxy.sDefaultImpl == null && profileSharingService != null) {
                Proxy.sDefaultImpl = profileSharingService;
                return true;
            }
            return false;
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IProfileSharingService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A local interface is found only when attachInterface registered this descriptor in
            // the current process, so same-process callers skip marshalling entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IProfileSharingService)) {
                return new Proxy(obj);
            }
            return (IProfileSharingService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Code 1 equals TRANSACTION_getProfiles; INTERFACE_TRANSACTION is answered with the
         * descriptor, and any other code goes to Binder's default handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                data.enforceInterface(DESCRIPTOR);
                List _result = getProfiles();
                reply.writeNoException();
                // A null list is written as a length of -1, which createTypedArrayList on the
                // proxy side reads back as null.
                reply.writeTypedList(_result);
                return true;
            } else if (code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        private static class Proxy implements IProfileSharingService {
            /**
             * Static fallback shared by all proxies, assigned once through Stub.setDefaultImpl.
             */
            public static IProfileSharingService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public List<UserProfileData> getProfiles() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // transact returns false when the remote side does not handle the code; the
                    // default implementation then answers if one is set, otherwise the reply is
                    // read as usual.
                    if (!this.mRemote.transact(1, _data, _reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().getProfiles();
                        }
                    }
                    // Rethrows an exception the remote side wrote in place of writeNoException,
                    // before the list is read.
                    _reply.readException();
                    return _reply.createTypedArrayList(UserProfileData.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    public static class Default implements IProfileSharingService {
        public List<UserProfileData> getProfiles() throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
