/*
 * Provisions a device credential through DeviceCredentialTZ and turns each failure into a
 * CodedCredentialException with a numeric code. provision and ensureProvisioned are synchronized
 * entry points, and both hand the work to doProvision. doProvision records the outcome of every
 * attempt in lastError and lastErrorTime. Those two fields let a later call within
 * RETRY_INTERVAL_MS rethrow a recent -106 or -107 failure instead of contacting the server again.
 */
package devicecredential;

import android.content.Context;

import com.xiaomi.finddevice.v2.DeviceCredentialTZ;

import devicecredential2.CredentialErrors;

import account.auth.FindService;

import app.proxy.Logger;

import finddevice.SdkKeyProvider;
import finddevice.ServiceClient;

import java.io.IOException;

public class CredentialProvisioner {
    public static final long RETRY_INTERVAL_MS = 300000;

    public Context context;
    public DeviceCredentialTZ credential;
    /**
     * Only provision sets this, after a successful doProvision; ensureProvisioned leaves it
     * unchanged.
     */
    public volatile boolean provisioned = false;
    /**
     * Null after a successful attempt, because doProvision's finally block stores that attempt's
     * error, which stays null on success.
     */
    public CredentialErrors.CodedCredentialException lastError = null;
    public long lastErrorTime = -1;

    public CredentialProvisioner(Context context, DeviceCredentialTZ credential) {
        this.context = context;
        this.credential = credential;
    }

    /**
     * Refuses with -108 only when both the credential and this object report provisioned, so a
     * credential that was provisioned elsewhere is provisioned again here once. A ServiceException
     * escaping these calls becomes -101.
     */
    public synchronized void provision() throws CredentialErrors.CodedCredentialException {
        try {
            if (credential.isProvisioned() && provisioned) {
                throw new CredentialErrors.CodedCredentialException(-108);
            }

            doProvision();

            provisioned = true;
        } catch (ServiceClient.ServiceException e) {
            throw new CredentialErrors.CodedCredentialException(-101);
        }
    }

    /**
     * Unlike provision, this returns quietly when the credential already reports provisioned, and
     * it does not touch the provisioned flag.
     */
    public synchronized void ensureProvisioned() throws CredentialErrors.CodedCredentialException {
        try {
            if (credential.isProvisioned()) {
                return;
            }

            doProvision();
        } catch (ServiceClient.ServiceException e) {
            throw new CredentialErrors.CodedCredentialException(-101);
        }
    }

    public final void doProvision() throws CredentialErrors.CodedCredentialException {
        // A recent connection or key failure is rethrown instead of retrying within the retry interval
        if (lastError != null && (lastError.errorCode == -107 || lastError.errorCode == -106)) {
            long now = System.currentTimeMillis();
            // RETRY_INTERVAL_MS is five minutes. lastErrorTime < now also makes a
            // clock moved backwards allow a retry.
            if (lastErrorTime < now && now - lastErrorTime < RETRY_INTERVAL_MS) {
                throw lastError;
            }
        }

        // Stays null when provisioning succeeds, so the finally block then clears any earlier
        // error.
        CredentialErrors.CodedCredentialException error = null;
        try {
            // A false result means the server had no key (-106). Network-style failures map to
            // -107, I/O to -105 and service errors to -101, and only -106 and -107 cause the retry
            // wait above.
            if (!credential.provision(context, true, SdkKeyProvider.getInstance())) {
                Logger.log("No available key on server. ");
                error = new CredentialErrors.CodedCredentialException(-106);
                throw error;
            }
        } catch (ServiceClient.ServiceException e) {
            Logger.logError(e);
            error = new CredentialErrors.CodedCredentialException(-101);
            throw error;
        } catch (InterruptedException e) {
            Logger.log(e);
            error = new CredentialErrors.CodedCredentialException(-107);
            throw error;
        } catch (FindService.ResponseException e) {
            Logger.log(e);
            error = new CredentialErrors.CodedCredentialException(-107);
            throw error;
        } catch (FindService.HttpException e) {
            Logger.log(e);
            error = new CredentialErrors.CodedCredentialException(-107);
            throw error;
        } catch (FindService.RequestException e) {
            Logger.log(e);
            error = new CredentialErrors.CodedCredentialException(-107);
            throw error;
        } catch (FindService.ApiException e) {
            Logger.log(e);
            error = new CredentialErrors.CodedCredentialException(-107);
            throw error;
        } catch (IOException e) {
            Logger.log(e);
            error = new CredentialErrors.CodedCredentialException(-105);
            throw error;
        } finally {
            lastError = error;
            lastErrorTime = System.currentTimeMillis();
        }
    }
}
