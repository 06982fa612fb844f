/*
 * Names each step of a download, an upload and a thumbnail upload, and pairs every constant with a
 * string label. toString reports that label, and all lists the 21 constants in declaration order.
 * Labels are mostly the constant name in lower case, with exceptions noted on the label field.
 */
package transfer;

public enum TransferStep {
    DOWNLOAD_REQUEST_BIZ_HTTP("download_request_biz_http"),
    DOWNLOAD_PREPARE("download_prepare"),
    DOWNLOAD_PREPARE_DECODE_KEY("download_prepare_decode_key"),
    DOWNLOAD_REQUEST_XMS_HTTP("download_request_XMS_http"),
    DOWNLOAD_GET_CONTENT("download_get_content"),
    DOWNLOAD_READ_STREAM("download_read_stream"),
    DOWNLOAD_WRITE_FILE("download_write_file"),
    DOWNLOAD_VERIFY_FILE("download_verify_file"),
    DOWNLOAD_PREPARE_E2EE_APPKEY("download_prepare_e2ee_appKey"),

    UPLOAD_REQUEST_BIZ_HTTP("upload_request_biz_http"),
    UPLOAD_GET_FILE_INFO("upload_get_file_info"),
    UPLOAD_PREPARE("upload_prepare"),
    UPLOAD_PREPARE_ENCODE_KEY("upload_prepare_encode_key"),
    UPLOAD_PREPARE_STREAM("upload_prepare_stream"),
    UPLOAD_REQUEST_XMS_HTTP("upload_request_XMS_http"),
    UPLOAD_REQUEST_COMMIT("upload_request_commit"),

    UPLOAD_THUMBNAIL_REQUEST_BIZ_HTTP("thumbnail_request_biz_http"),
    UPLOAD_THUMBNAIL_REQUEST_COMMIT("upload_thumbnail_request_commit"),
    UPLOAD_THUMBNAIL_PREPARE_ENCODE_KEY("upload_thumbnail_prepare_encode_key"),
    UPLOAD_THUMBNAIL_PREPARE_STREAM("upload_thumbnail_prepare_stream"),
    UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP("upload_thumbnail_request_xms_http");

    /**
     * The label is not always name() in lower case: DOWNLOAD_REQUEST_XMS_HTTP keeps "XMS",
     * DOWNLOAD_PREPARE_E2EE_APPKEY ends in "appKey", and UPLOAD_THUMBNAIL_REQUEST_BIZ_HTTP has no
     * "upload_" prefix. Read labels from this field rather than deriving them from names.
     */
    public String label;

    private TransferStep(String s) {
        this.label = s;
    }

    /**
     * Builds a new array on each call, so a caller can change it without affecting other callers;
     * its order matches values().
     */
    public static TransferStep[] all() {
        return new TransferStep[]{
                DOWNLOAD_REQUEST_BIZ_HTTP,
                DOWNLOAD_PREPARE,
                DOWNLOAD_PREPARE_DECODE_KEY,
                DOWNLOAD_REQUEST_XMS_HTTP,
                DOWNLOAD_GET_CONTENT,
                DOWNLOAD_READ_STREAM,
                DOWNLOAD_WRITE_FILE,
                DOWNLOAD_VERIFY_FILE,
                DOWNLOAD_PREPARE_E2EE_APPKEY,
                UPLOAD_REQUEST_BIZ_HTTP,
                UPLOAD_GET_FILE_INFO,
                UPLOAD_PREPARE,
                UPLOAD_PREPARE_ENCODE_KEY,
                UPLOAD_PREPARE_STREAM,
                UPLOAD_REQUEST_XMS_HTTP,
                UPLOAD_REQUEST_COMMIT,
                UPLOAD_THUMBNAIL_REQUEST_BIZ_HTTP,
                UPLOAD_THUMBNAIL_REQUEST_COMMIT,
                UPLOAD_THUMBNAIL_PREPARE_ENCODE_KEY,
                UPLOAD_THUMBNAIL_PREPARE_STREAM,
                UPLOAD_THUMBNAIL_REQUEST_XMS_HTTP
        };
    }

    @Override
    public String toString() {
        // Prints the label rather than the constant name, so DOWNLOAD_PREPARE gives
        // TransferStep{label='download_prepare'}.
        return "TransferStep{label='" + this.label + "'}";
    }
}
