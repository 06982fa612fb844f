/*
 * Reads and writes a user profile (birthday and gender) stored as one record with id "1" in the
 * "default" space of the "sysFit" app. The constructor builds the adapter and request factory
 * once. getProfile fetches that record and decodes its content, and each setter builds a partial
 * profile and writes it through updateProfile. Failed server results are mapped by error type:
 * retriable errors to RetryableException, auth failures to AuthException and the rest to
 * ApiException. ApiException also wraps SyncException and JSON errors.
 */
package pdc;

import org.json.JSONException;
import org.json.JSONObject;

import error.ApiException;
import error.AuthException;
import error.RetryableException;

public class ProfileClient {
    public static final String DEFAULT_TYPE = "default";
    public static final String FIT_TYPE = "fit";
    public static final String PROFILE_RECORD_ID = "1";
    public static final String SYS_FIT_TYPE = "sysFit";
    public final OpenPdcSyncServerAdapter adapter;
    public final SyncRequestFactory recordClient;

    public ProfileClient(OpenPdcSyncServerAdapter.SyncServerConfig config, String clientId, String token) {
        this.adapter = new OpenPdcSyncServerAdapter(config, clientId, token, "sysFit", "default");
        this.recordClient = new SyncRequestFactory(this.adapter);
    }

    /**
     * Error types outside the three handled cases fall through to the record checks below.
     */
    public UserProfile getProfile() throws ApiException, RetryableException, AuthException {
        try {
            SingleItemRequest.SingleItemResult result = this.recordClient.fetchMetadata(PROFILE_RECORD_ID);
            if (!result.isSuccess()) {
                if (result.getErrorType() == null) {
                    throw new ApiException(result.getDescription());
                }
                switch (result.getErrorType()) {
                    case RETRIABLE_ERROR:
                        throw new RetryableException(result.getDescription(), result.getWatermark());
                    case AUTH_FAILED:
                        throw new AuthException();
                    case UNRETRIABLE_ERROR:
                        throw new ApiException(result.getDescription());
                }
            }
            // A successful lookup can still hold no record, and a record can have no content; both
            // cases are reported as ApiException.
            if (result.getItem() == null) {
                throw new ApiException("SyncException in getProfile(), record not exist.");
            }
            JSONObject profileJson = result.getItem().content;
            if (profileJson == null) {
                throw new ApiException("SyncException in getProfile(), profile not exist.");
            }
            try {
                return parseProfile(profileJson);
            } catch (JSONException ex) {
                throw new ApiException(ex);
            }
        } catch (SyncException e) {
            throw new ApiException(e);
        }
    }

    /**
     * Only keys present in the JSON are set, so a missing birthday or gender keeps the UserProfile
     * default. The gender number becomes an enum through genderFromCode. A value that is present
     * but not numeric throws JSONException.
     */
    public final UserProfile parseProfile(JSONObject resultJSON) throws JSONException {
        UserProfile result = new UserProfile();
        if (resultJSON.has("birthday")) {
            result.birthday = resultJSON.getLong("birthday");
        }
        if (resultJSON.has("gender")) {
            result.gender = result.genderFromCode(resultJSON.getInt("gender"));
        }
        return result;
    }

    /**
     * Zero or negative values are rejected before any request is made; only the birthday is set in
     * the profile that is sent.
     */
    public void setBirthday(long birthday) throws ApiException, RetryableException, AuthException {
        if (birthday <= 0) {
            throw new IllegalArgumentException("参数错误，请参考API文档");
        }
        UserProfile profile = new UserProfile();
        profile.birthday = birthday;
        updateProfile(profile);
    }

    public void setGender(UserProfile.Gender gender) throws ApiException, RetryableException, AuthException {
        // Only MALE or FEMALE is accepted; any other value, null included, is rejected.
        if (gender != UserProfile.Gender.MALE && gender != UserProfile.Gender.FEMALE) {
            throw new IllegalArgumentException("参数错误，请参考API文档");
        }
        UserProfile profile = new UserProfile();
        profile.gender = gender;
        updateProfile(profile);
    }

    /**
     * Writes the profile as a create request of type "fit" on record "1", with no unique key and
     * no parent. profile.toJson can throw JSONException, which is rethrown as ApiException.
     */
    public void updateProfile(JsonSerializable profile) throws ApiException, RetryableException, AuthException {
        try {
            SyncOperation.SyncOperationResult result = this.recordClient.sendCreate("fit", PROFILE_RECORD_ID, null, null, profile.toJson());
            if (!result.isSuccess()) {
                if (result.getErrorType() == null) {
                    throw new ApiException(result.getDescription());
                }
                switch (result.getErrorType()) {
                    case RETRIABLE_ERROR:
                        throw new RetryableException(result.getDescription(), result.getWatermark());
                    case AUTH_FAILED:
                        throw new AuthException();
                    case UNRETRIABLE_ERROR:
                        throw new ApiException(result.getDescription());
                }
            }
        } catch (JSONException ex) {
            throw new ApiException(ex);
        } catch (SyncException e) {
            throw new ApiException(e);
        }
    }
}
