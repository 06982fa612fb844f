/*
 * Wraps each cloud file operation (download to a file, download to bytes, existence check and
 * upload) so that it first has an auth token and, when an account is known, retries once after a
 * 401 with a freshly fetched token. The token is either supplied at construction or obtained from
 * the Android AccountManager by ensureToken; invalidateToken clears it so the next ensureToken
 * asks again. ResultException and JSONException are only logged, so callers get the default result
 * (Error or null). Any other access failure, or a 401 with no account, is rethrown as
 * SyncException carrying the HTTP status.
 */
package app.upload;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import auth.AuthToken;

import app.exception.BasicException;
import app.exception.CloudAccessException;
import app.exception.ResultException;
import app.exception.SyncException;
import app.exception.ValidationException;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collection;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class RichMediaManager {

	/**
	 * Passed to getAuthToken as the auth token type, not compared with the account's own type.
	 */
	public static final String ACCOUNT_TYPE = "micfile";
	public static final String TAG = "BrivaTorRichMediaManager";
	public Context context;
	public CloudFileTransfer client;
	public Account account;
	public String userId;
	public AuthToken token;

	/**
	 * No account is set, so a 401 never triggers a retry here and ensureToken only succeeds while
	 * the supplied token is non-null.
	 */
	public RichMediaManager(Context context, String userId, AuthToken token, boolean isGlobal) {
		this(context, userId, token, null, isGlobal);
	}

	/**
	 * The only constructor that sets account, which the 401 retry paths require; token stays null,
	 * so the first ensureToken fetches one from AccountManager.
	 */
	public RichMediaManager(Context context, Account account, boolean isGlobal) {
		if (account == null || TextUtils.isEmpty(account.name) || TextUtils.isEmpty(account.type)) {
			throw new IllegalArgumentException("The account should not be null" + account);
		}
		this.account = account;

		this.context = context;
		this.userId = account.name;
		this.client = new CloudFileTransfer(context, userId, isGlobal);
	}

	public RichMediaManager(Context context, String userId, AuthToken token, String regionDomain, boolean isGlobal) {
		this.context = context;
		this.token = token;
		// The token goes to the client right away, so requests work without any AccountManager
		// lookup.
		this.client = new CloudFileTransfer(context, userId, regionDomain, isGlobal);
		client.setAuthToken(token);
		this.userId = userId;
	}

	/**
	 * Example: a first attempt failing with 401 while account is set invalidates the token,
	 * fetches a new one and tries once more; a second 401 becomes SyncException(401). Without an
	 * account the first 401 is rethrown directly.
	 */
	public ResultMapper.Result download(String shareId, String decryptKey, File outFile) throws NetworkErrorException, BasicException,
			IOException, SyncException {
		ResultMapper.Result downloadResult = ResultMapper.Result.Error;
		ensureToken();
		try {
			downloadResult = client.downloadToFile(userId, shareId, decryptKey, outFile);
		} catch (ResultException e) {
			log("download:" + e);
		} catch (JSONException e) {
			log("download:" + e);
		} catch (CloudAccessException e) {
		  if (e.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && account != null) {
				// it maybe token expired
				invalidateToken();
				ensureToken();

				 // try again
				try {
					downloadResult = client.downloadToFile(userId, shareId, decryptKey, outFile);
				} catch (ResultException re) {
					log("download:" + re);
				} catch (JSONException je) {
					log("download:" + je);
				} catch (CloudAccessException cae) {
					throw new SyncException(cae.statusCode);
				}
			} else {
				throw new SyncException(e.statusCode);
			}
		}
		return downloadResult;
	}

  /**
   * Same one-retry pattern as download; returns null when the failure was only logged.
   */
  public byte[] downloadBytes(String shareId, String decryptKey) throws NetworkErrorException, BasicException, IOException, SyncException {
    byte[] bytes = null;
    ensureToken();
    try {
        bytes = client.downloadBytes(userId, shareId, decryptKey);
    } catch (ResultException e) {
      log("download:" + e);
    } catch (JSONException e) {
      log("download:" + e);
    } catch (CloudAccessException e) {
      if (e.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && account != null) {
        // it maybe token expired
        invalidateToken();
        ensureToken();

        // try again
        try {
            bytes = client.downloadBytes(userId, shareId, decryptKey);
        } catch (ResultException e1) {
          log("download:" + e1);
        } catch (JSONException e1) {
          log("download:" + e1);
        } catch (CloudAccessException e1) {
          throw new SyncException(e1.statusCode);
        }
      } else {
        throw new SyncException(e.statusCode);
      }
    }
    return bytes;
  }

  /**
   * Needs no token and never retries; returns null without a request when link or key is empty.
   */
  public byte[] fetchBytes(String link, String decryptKey) throws IOException, SyncException {
    byte[] bytes = null;
    if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(decryptKey)) {
      try {
        bytes = client.downloadFromLink(link, decryptKey);
      } catch (CloudAccessException e) {
        throw new SyncException(e.statusCode);
      }
    }
    return bytes;
  }

	public FileShareResult getFileId(UploadSource uploadFile) throws ClientProtocolException, IOException,
			BasicException, SyncException {
		return getFileIds(uploadFile, null);
	}

	/**
	 * spaceIds may be null (getFileId passes null) and is handed to the client unchanged; returns
	 * null when a ResultException or JSONException was logged.
	 */
	public FileShareResult getFileIds(UploadSource uploadFile, Collection<String> spaceIds) throws ClientProtocolException, IOException,
			BasicException, SyncException {
    FileShareResult uploadResult = null;
		ensureToken();
		try {
      uploadResult = client.checkFileExists(uploadFile, spaceIds);
		} catch (ResultException e) {
			log("getFileId:" + e);
		} catch (JSONException e) {
			log("getFileId:" + e);
		} catch (CloudAccessException e) {
		  if (e.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && account != null) {
				// it maybe token expired
				invalidateToken();
				ensureToken();
				// try again
				try {
          uploadResult = client.checkFileExists(uploadFile, spaceIds);
				} catch (ResultException re) {
					log("getFileId:" + re);
				} catch (JSONException je) {
					log("getFileId:" + je);
				} catch (CloudAccessException cae) {
					throw new SyncException(cae.statusCode);
				}
			} else {
				throw new SyncException(e.statusCode);
			}
		}
    return uploadResult;
	}

	/**
	 * A cached token is returned without contacting AccountManager. Otherwise getResult blocks
	 * until the account manager answers; a parsed token is pushed to the client before being
	 * returned, and every failure path ends in IOException.
	 */
	public final AuthToken ensureToken() throws IOException {
		if (token != null) {
			return token;
		}
		AccountManagerFuture<Bundle> accountManagerFuture = AccountManager
				.get(context).getAuthToken(account, ACCOUNT_TYPE, true, null, null);

		Bundle authTokenBundle = null;
		try {
			if (accountManagerFuture != null) {
				authTokenBundle = accountManagerFuture.getResult();
				if (authTokenBundle != null) {
					token = AuthToken.parse(authTokenBundle
							.getString(AccountManager.KEY_AUTHTOKEN));
					if (token != null) {
						client.setAuthToken(token);
						return token;
					}
				} else {
					log("getAuthToken: future getResult is null");
				}
			} else
				log("getAuthToken: future is null");

		} catch (OperationCanceledException e) {
			e.printStackTrace();
		} catch (AuthenticatorException e) {
			e.printStackTrace();
		}  catch (IOException e) {
			e.printStackTrace();
		}  

		throw new IOException("failed to get auth token");
	}

	/**
	 * Invalidating in AccountManager as well as clearing the field keeps the next ensureToken from
	 * getting the same cached, rejected token back.
	 */
	public final void invalidateToken() {
		log("invalidateAuthToken:BrivaTor rich media token expired.");
		if (token != null) {
			AccountManager.get(context).invalidateAuthToken(account.type,
					token.authToken);
		}
		token = null;
	}

	/**
	 * Only the client receives the token; the token field that ensureToken returns is left
	 * unchanged.
	 */
	public void setToken(AuthToken token) {
		client.setAuthToken(token);
	}

	public FileShareResult upload(final UploadSource uploadFile) throws ValidationException,
			BasicException, NetworkErrorException, IOException,
			SyncException {
		return uploadWithIds(uploadFile, null);
	}

	/**
	 * Unlike the other operations, only ResultException is logged here; JSONException is not
	 * caught.
	 */
	public FileShareResult uploadWithIds(final UploadSource uploadFile, Collection<String> spaceIds) throws ValidationException,
			BasicException, NetworkErrorException, IOException,
			SyncException {
    FileShareResult uploadResult = null;
		ensureToken();
		try {
      uploadResult = client.uploadFile(uploadFile, spaceIds);
		} catch (ResultException e) {
			log("upload:" + e);
		} catch (CloudAccessException e) {
		  if (e.statusCode == HttpURLConnection.HTTP_UNAUTHORIZED && account != null) {
		    // it maybe token expired
				invalidateToken();
				ensureToken();
				// try again
				try {
          uploadResult = client.uploadFile(uploadFile, spaceIds);
				} catch (ResultException re) {
					log("upload:" + re);
				} catch (CloudAccessException cae) {
					throw new SyncException(cae.statusCode);
				}
			} else {
				throw new SyncException(e.getStatusCode());
			}
		}
    return uploadResult;
	}

	/**
	 * Static so other classes such as ShareDownloader share the tag; output appears only when
	 * debug logging is enabled for TAG.
	 */
	public final static void log(String str) {
		if (Log.isLoggable(TAG, Log.DEBUG)) {
			Log.d(TAG, str);
		}
	}

}
