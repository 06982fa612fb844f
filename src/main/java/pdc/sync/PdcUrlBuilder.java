/*
 * Builds the request URLs and paths for the PDC records API v4.1, each scoped by a user id in the
 * apps segment and a database id in the spaces segment. Every identifier is percent-encoded with
 * URLEncoder before it is formatted into its template. The records, delete and update builders
 * return a path without the host, and matching getFull methods prefix BASE_URL. All other builders
 * include BASE_URL directly. The class holds no state, so one instance can be shared.
 */
package pdc.sync;

import java.net.URLEncoder;

import app.cloud.util.BrivaTorConstants;

import asset.AssetEntity;

import pdc.SingleItemRequest;
import pdc.TimestampedRequest;
import pdc.TokenRequest;
import pdc.UpdateRequest;

public class PdcUrlBuilder {

    /**
     * The one-argument URLEncoder.encode uses the platform default charset. Here the asset id gets
     * no '+' rewrite, so a space in it becomes '+'.
     */
    public String getPlayUrlPath(String userId, String databaseId, AssetEntity asset) {
        // BASE_URL is concatenated into the format string itself, so it must contain no '%' or
        // String.format would read it as a specifier.
        return String.format(BrivaTorConstants.PdcApi.BASE_URL + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/%s/playurl"
                , URLEncoder.encode(userId), URLEncoder.encode(databaseId), URLEncoder.encode(asset.assetId));
    }

    public String getBatchPath(String userId, String databaseId) {
        return String.format(BrivaTorConstants.PdcApi.BASE_URL + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/batch", URLEncoder.encode(userId), URLEncoder.encode(databaseId));
    }

    public String getCommitAssetPath(String userId, String databaseId) {
        return String.format(BrivaTorConstants.PdcApi.BASE_URL + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/commit", URLEncoder.encode(userId), URLEncoder.encode(databaseId));
    }

    public String getRecordsPath(String userId, String databaseId) {
        // Host-less path; getFullRecordsPath and getRecordsUrl both give the same full URL for the
        // same arguments.
        return String.format("/mic/pdc/v4.1/apps/%s/spaces/%s/records", URLEncoder.encode(userId), URLEncoder.encode(databaseId));
    }

    public String getFullRecordsPath(String userId, String databaseId) {
        return BrivaTorConstants.PdcApi.BASE_URL + getRecordsPath(userId, databaseId);
    }

    public String getDeletePath(String userId, String databaseId, TimestampedRequest request) {
        // URLEncoder turns a space into '+', which a path segment keeps as a literal plus, so '+'
        // is rewritten to %20. A real '+' was already encoded as %2B and is untouched; for example
        // "a b+c" becomes a%20b%2Bc.
        return String.format("/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/delete", URLEncoder.encode(userId), URLEncoder.encode(databaseId), URLEncoder.encode(request.getToken()).replace("+", "%20"));
    }

    public String getFullDeletePath(String userId, String databaseId, TimestampedRequest request) {
        return BrivaTorConstants.PdcApi.BASE_URL + getDeletePath(userId, databaseId, request);
    }

    public String getRecordsUrl(String userId, String databaseId) {
        return String.format(BrivaTorConstants.PdcApi.BASE_URL + "/mic/pdc/v4.1/apps/%s/spaces/%s/records", URLEncoder.encode(userId), URLEncoder.encode(databaseId));
    }

    public String getChildrenPath(String userId, String databaseId, TokenRequest req) {
        // The tag gets the same '+' to %20 rewrite as the delete token.
        return String.format(BrivaTorConstants.PdcApi.BASE_URL + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/children", URLEncoder.encode(userId), URLEncoder.encode(databaseId), URLEncoder.encode(req.getTag()).replace("+", "%20"));
    }

    public String getRecordPath(String userId, String databaseId, SingleItemRequest request) {
        // The record name is encoded with the same space handling, so a name containing '/'
        // becomes %2F and stays one segment.
        return String.format(BrivaTorConstants.PdcApi.BASE_URL + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s", URLEncoder.encode(userId), URLEncoder.encode(databaseId), URLEncoder.encode(request.getName()).replace("+", "%20"));
    }

    public String getIndexPath(String userId, String databaseId) {
        return String.format(BrivaTorConstants.PdcApi.BASE_URL + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/index", URLEncoder.encode(userId), URLEncoder.encode(databaseId));
    }

    public String getAssetPath(String userId, String databaseId, AssetEntity asset) {
        return String.format(BrivaTorConstants.PdcApi.BASE_URL + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/%s", URLEncoder.encode(userId), URLEncoder.encode(databaseId), URLEncoder.encode(asset.assetId));
    }

    public String getUploadAssetPath(String userId, String databaseId) {
        return String.format(BrivaTorConstants.PdcApi.BASE_URL + "/mic/pdc/v4.1/apps/%s/spaces/%s/records/assets/upload", URLEncoder.encode(userId), URLEncoder.encode(databaseId));
    }

    public String getUpdatePath(String userId, String databaseId, UpdateRequest request) {
        // Host-less like the delete path; getFullUpdateUrl prefixes BASE_URL to it.
        return String.format("/mic/pdc/v4.1/apps/%s/spaces/%s/records/%s/update", URLEncoder.encode(userId), URLEncoder.encode(databaseId), URLEncoder.encode(request.getId()).replace("+", "%20"));
    }

    public String getFullUpdateUrl(String userId, String databaseId, UpdateRequest request) {
        return BrivaTorConstants.PdcApi.BASE_URL + getUpdatePath(userId, databaseId, request);
    }

}
