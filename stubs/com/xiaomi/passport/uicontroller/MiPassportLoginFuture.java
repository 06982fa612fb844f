// Stand-in for com.xiaomi.passport.uicontroller.MiPassportLoginFuture of the maker's passport UI SDK
// (sign-in; outside code the tree lacks). Only the members the keyguard unlock pages call: futures
// for a login step or an account update, and the callbacks that get the finished future on the main
// thread.
package com.xiaomi.passport.uicontroller;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidStep2codeException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.InvalidResponseException;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class MiPassportLoginFuture {

    /**
     * Gets the future once it is done, on the main thread.
     */
    public abstract static class UICallback<F> {
        protected abstract void call(F future);
    }

    public abstract static class AddOrUpdateUICallback extends UICallback<AddOrUpdateAccountFuture> {
    }

    public abstract static class Step2LoginUICallback extends UICallback<Step2LoginFuture> {
    }

    /**
     * Runs its work when started and hands itself to the callback (if any) on the main thread once
     * done, cancelled or not.
     */
    public abstract static class LoginFuture<V, F> extends FutureTask<V> {
        private final UICallback<F> mCallback;

        LoginFuture(Callable<V> work, UICallback<F> callback) {
            super(work);
            mCallback = callback;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void done() {
            if (mCallback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> mCallback.call((F) this));
        }

        /**
         * Rethrows the unchecked cause of e; the subclasses first rethrow the checked ones their
         * callers handle. Any other cause is left alone.
         */
        protected static void rethrowUnchecked(ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
        }
    }

    public static final class AddOrUpdateAccountFuture extends LoginFuture<Boolean, AddOrUpdateAccountFuture> {
        AddOrUpdateAccountFuture(Callable<Boolean> work, AddOrUpdateUICallback callback) {
            super(work, callback);
        }

        public void interpretExecutionException(ExecutionException e) throws RemoteException {
            if (e.getCause() instanceof RemoteException) {
                throw (RemoteException) e.getCause();
            }
            rethrowUnchecked(e);
        }
    }

    public static final class Step2LoginFuture extends LoginFuture<AccountInfo, Step2LoginFuture> {
        Step2LoginFuture(Callable<AccountInfo> work, Step2LoginUICallback callback) {
            super(work, callback);
        }

        public void interpretExecutionException(ExecutionException e) throws InvalidResponseException,
                IOException, InvalidCredentialException, InvalidUserNameException, AccessDeniedException,
                IllegalDeviceException, InvalidStep2codeException, RemoteException {
            Throwable cause = e.getCause();
            if (cause instanceof InvalidResponseException) {
                throw (InvalidResponseException) cause;
            }
            if (cause instanceof IOException) {
                throw (IOException) cause;
            }
            if (cause instanceof InvalidCredentialException) {
                throw (InvalidCredentialException) cause;
            }
            if (cause instanceof InvalidUserNameException) {
                throw (InvalidUserNameException) cause;
            }
            if (cause instanceof AccessDeniedException) {
                throw (AccessDeniedException) cause;
            }
            if (cause instanceof IllegalDeviceException) {
                throw (IllegalDeviceException) cause;
            }
            if (cause instanceof InvalidStep2codeException) {
                throw (InvalidStep2codeException) cause;
            }
            if (cause instanceof RemoteException) {
                throw (RemoteException) cause;
            }
            rethrowUnchecked(e);
        }
    }
}
