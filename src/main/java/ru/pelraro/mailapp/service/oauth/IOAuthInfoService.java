/*
 * Binder interface of OAuthInfoService, in the form the AIDL compiler generates for
 * IOAuthInfoService.aidl.
 */
package ru.pelraro.mailapp.service.oauth;

/**
 * What other apps may ask the mail app's OAuth info service. Each call carries the caller's
 * certificate (or client id), which the service checks first.
 */
public interface IOAuthInfoService extends android.os.IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements ru.pelraro.mailapp.service.oauth.IOAuthInfoService {

        /**
         * The interface token: the proxy writes it first and onTransact checks it with
         * enforceInterface, so both ends must use this exact string.
         */
        private static final java.lang.String DESCRIPTOR = "ru.pelraro.mailapp.service.oauth.IOAuthInfoService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface on it returns the
            // stub itself, which asInterface relies on for calls within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ru.pelraro.mailapp.service.oauth.IOAuthInfoService interface,
         * generating a proxy if needed.
         */
        public static ru.pelraro.mailapp.service.oauth.IOAuthInfoService asInterface(android.os.IBinder obj) {
            // A null binder yields null instead of a proxy.
            if ((obj == null)) {
                return null;
            }
            // A binder from this process returns the stub registered in the constructor, so its
            // calls go straight to the implementation without parcels; any other binder is wrapped
            // in a Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ru.pelraro.mailapp.service.oauth.IOAuthInfoService))) {
                return ((ru.pelraro.mailapp.service.oauth.IOAuthInfoService) iin);
            }
            return new ru.pelraro.mailapp.service.oauth.IOAuthInfoService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is its own binder; the proxy instead returns the remote binder it wraps.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the standard descriptor query with DESCRIPTOR before any token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getOAuthInfoForLogin: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR, so
                    // a parcel meant for another interface is never read as arguments.
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    // Arguments are read in the order the proxy writes them; here that is only the
                    // caller certificate.
                    _arg0 = data.readString();
                    ru.pelraro.mailapp.service.oauth.OAuthInfo _result = this.getOAuthInfoForLogin(_arg0);
                    // The no-exception header comes before the result because the proxy calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    if ((_result != null)) {
                        // A leading 1 or 0 marks whether a result follows, which is how a null
                        // return crosses the process boundary; the proxy reads the same int.
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
                        // return value, which some Parcelables use to release resources.
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getOAuthAccounts: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    // A Bundle result is sent the same way, with the same leading presence flag.
                    android.os.Bundle _result = this.getOAuthAccounts(_arg0);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_loginQuiet: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    // The certificate is read before the user name, matching the write order in
                    // Proxy.loginQuiet; swapping either side would give each argument the other's
                    // value.
                    _arg1 = data.readString();
                    ru.pelraro.mailapp.service.oauth.OAuthLoginResult _result = this.loginQuiet(_arg0, _arg1);
                    reply.writeNoException();
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Codes other than the three methods and the descriptor query are left to
                    // Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Client side for a binder in another process: each method packs its arguments into a
         * parcel, makes a blocking transact call and unpacks the reply.
         */
        private static class Proxy implements ru.pelraro.mailapp.service.oauth.IOAuthInfoService {

            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IOAuthInfoService; it returns the same DESCRIPTOR the stub enforces.
             */
            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ru.pelraro.mailapp.service.oauth.OAuthInfo getOAuthInfoForLogin(java.lang.String callerCertificate) throws android.os.RemoteException {
                // Parcels come from the framework pool and are handed back in the finally block
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ru.pelraro.mailapp.service.oauth.OAuthInfo _result;
                try {
                    // The token must come first, since onTransact checks it before reading any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callerCertificate);
                    // Flags 0 make this a two-way call that blocks until the remote onTransact has
                    // filled the reply.
                    mRemote.transact(Stub.TRANSACTION_getOAuthInfoForLogin, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply; the normal
                    // header written by writeNoException passes without effect.
                    _reply.readException();
                    // A 0 flag means the service returned null, so no OAuthInfo is read.
                    if ((0 != _reply.readInt())) {
                        _result = ru.pelraro.mailapp.service.oauth.OAuthInfo.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.os.Bundle getOAuthAccounts(java.lang.String callerCertificate) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                android.os.Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callerCertificate);
                    mRemote.transact(Stub.TRANSACTION_getOAuthAccounts, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = android.os.Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ru.pelraro.mailapp.service.oauth.OAuthLoginResult loginQuiet(java.lang.String callerCertificate, java.lang.String userName) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                ru.pelraro.mailapp.service.oauth.OAuthLoginResult _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(callerCertificate);
                    _data.writeString(userName);
                    mRemote.transact(Stub.TRANSACTION_loginQuiet, _data, _reply, 0);
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = ru.pelraro.mailapp.service.oauth.OAuthLoginResult.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in the order the methods are declared. Proxy
         * and stub must agree on them, so reordering the methods means changing both sides
         * together.
         */
        static final int TRANSACTION_getOAuthInfoForLogin = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getOAuthAccounts = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_loginQuiet = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    }

    /**
     * The button text and avatar of the account to offer for login.
     */
    public ru.pelraro.mailapp.service.oauth.OAuthInfo getOAuthInfoForLogin(java.lang.String callerCertificate) throws android.os.RemoteException;

    /**
     * All mail accounts of the app, see OAuthAccountInfo.
     */
    public android.os.Bundle getOAuthAccounts(java.lang.String callerCertificate) throws android.os.RemoteException;

    /**
     * An auth code for the account, got without asking the user.
     */
    public ru.pelraro.mailapp.service.oauth.OAuthLoginResult loginQuiet(java.lang.String callerCertificate, java.lang.String userName) throws android.os.RemoteException;
}
