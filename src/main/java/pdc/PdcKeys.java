/*
 * Holds string constants naming JSON fields, query parameters and request paths for the sync
 * service, plus the HTTP success code. The path templates carry %s slots for String.format, filled
 * in order: the segment after apps, then after spaces, then a record, asset or parent segment
 * where the template has a third slot. PdcRequest reads reason, description, code, retriable and
 * data from here when decoding a reply, and matches httpOk in its status switch.
 */
package pdc;

public class PdcKeys {

    public static final String indexName = "indexName";
    public static final String beginKey = "beginKey";
    public static final String endKey = "endKey";
    public static final String isReverse = "isReverse";

    public static final String path = "path";
    public static final String params = "params";

    public static final String type = "type";
    public static final String contentJson = "contentJson";
    public static final String assetList = "assetList";
    /**
     * The constant name differs from its value: the JSON key is "record", just as listName below
     * carries "list".
     */
    public static final String recordName = "record";
    public static final String eTag = "eTag";
    public static final String uniqueKey = "uniqueKey";
    public static final String conflictType = "conflictType";
    public static final String conflictRecord = "conflictRecord";
    public static final String status = "status";
    public static final String id = "id";
    public static final String parentId = "parentId";
    public static final String listName = "list";
    /**
     * recordsPathAlt holds the same template, and recordPathById, recordPathByKey and recordPath
     * share one template too, so formatting any of them with equal arguments gives the same path.
     */
    public static final String recordsPath="/mic/open/pdc/apps/%s/spaces/%s/records";
    public static final String syncToken = "syncToken";
    public static final String cursor = "cursor";
    public static final String hasMore = "hasMore";
    public static final String records = "records";
    public static final String watermark = "watermark";
    /**
     * Same text as beginKey, so both name one JSON key.
     */
    public static final String queryBeginKey = "beginKey";
    public static final String normal = "normal";
    public static final String deleted = "deleted";
    public static final String eTagValue = "eTag";
    public static final String result = "result";
    public static final String idKey = "id";
    public static final String reason = "reason";
    public static final String noneValue = "none";
    public static final String description = "description";
    public static final String uniqueKeyValue = "uniqueKey";
    public static final String data = "data";
    public static final String recordPathById = "/mic/open/pdc/apps/%s/spaces/%s/records/%s";
    public static final String recordPathByKey = "/mic/open/pdc/apps/%s/spaces/%s/records/%s";
    public static final String recordsPathAlt = "/mic/open/pdc/apps/%s/spaces/%s/records";
    public static final String indexPath = "/mic/open/pdc/apps/%s/spaces/%s/records/index";
    public static final String assetsUploadPath = "/mic/open/pdc/apps/%s/spaces/%s/records/assets/upload";
    public static final String assetsCommitPath = "/mic/open/pdc/apps/%s/spaces/%s/records/assets/commit";
    /**
     * Needs three arguments; String.format with only two throws MissingFormatArgumentException.
     */
    public static final String assetPath = "/mic/open/pdc/apps/%s/spaces/%s/records/assets/%s";
    public static final String recordPath = "/mic/open/pdc/apps/%s/spaces/%s/records/%s";
    public static final String childrenPath = "/mic/open/pdc/apps/%s/spaces/%s/records/%s/children";
    public static final String typeParam = "type";
    public static final String eTagParam = "eTag";
    public static final String syncTokenParam = "syncToken";
    public static final String cursorParam = "cursor";
    public static final String limitParam = "limit";
    public static final String idParam = "id";
    public static final String bodyParam = "body";
    public static final String hostName = "micpdc.openapi.xiaomi.net";
    public static final String code = "code";
    public static final String retriable = "retriable";
    public static final String hostProperty = "com.xiaomi.opensdk.pdc.host";
    public static final String clientId = "clientId";
    public static final String token = "token";
    public static final String batchContent = "batchContent";
    /**
     * A compile-time constant, which lets PdcRequest.resultFromStatus use it as a case label;
     * making it non-final or computed would stop that switch from compiling.
     */
    public static final int httpOk = 200;

}
