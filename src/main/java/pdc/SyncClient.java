package pdc;

import app.upload.model.CommitParameter;
import app.upload.model.RequestUploadParameter;

import asset.ApiResponse;
import asset.AssetEntity;
import asset.AssetException;

import org.json.JSONObject;

/**
 * Executes requests for one user and database; getUserId and getDatabaseId together form the key
 * that PdcSyncer uses to store sync state.
 */
public interface SyncClient {
    /** Gets the unique user id. */
    String getUserId();

    /** Gets the unique object id for the database. */
    String getDatabaseId();

    /** executes a JsonRequest on current client. Application should not call this method directly. */
    SyncOperation.SyncOperationResult executeCreate(JsonRequest request) throws SyncException;

    /** executes a SingleItemRequest. Application should not call this method directly. */
    SingleItemRequest.SingleItemResult executeFetchMetadata(SingleItemRequest request) throws SyncException;

    /**
     * Executes a TokenRequest, as used by SyncRequestFactory.fetchAsset.
     */
    TokenRequest.TokenResult executeFetchAsset(TokenRequest request) throws SyncException;

    /** executes a ListRequest for download. Application should not call this method directly. */
    ListRequest.ListResult executeFetchChanges(ListRequest request) throws SyncException;

    /** executes a JsonQueryRequest. */
    JsonQueryRequest.JsonQueryResult executeSubmitBulk(JsonQueryRequest request) throws SyncException;

    /** constructs json from TimestampedRequest. this is a helper method for requests to construct json content. */
    JSONObject buildDeleteJson(TimestampedRequest request) throws SyncException;

    /** constructs json from Json-extended request. this is a helper method for requests to construct json content. */
    JSONObject buildCreateJson(JsonRequest request) throws SyncException;

    /** constructs json from json-extended request. this is a helper method for requests to construct json content. */
    JSONObject buildUpdateJson(UpdateRequest request) throws SyncException;

    /** executes a TimestampedRequest on current client. Application should not call this method directly. */
    SyncOperation.SyncOperationResult executeDelete(TimestampedRequest request) throws SyncException;

    /** executes a UpdateRequest on current client. Application should not call this method directly. */
    SyncOperation.SyncOperationResult executeUpdate(UpdateRequest request) throws SyncException;

    /** executes batch requests */
    BatchRequest.BatchResult executeBatch(BatchRequest request) throws SyncException;

    /**
     * no stream
     */
    ApiResponse prepareAsset(String targetType, AssetEntity asset) throws AssetException;

    /**
     * streaming upload
     */
    ApiResponse prepareAssetStream(String targetType, RequestUploadParameter parameter) throws AssetException;

    /**
     * @see {CommitParameter}
     */
    ApiResponse uploadAssetFile(String targetType, CommitParameter commitParameter) throws AssetException;

    /**
     * Uploads a single asset for the given target type.
     */
    ApiResponse uploadAsset(String targetType, AssetEntity asset) throws AssetException;

}
