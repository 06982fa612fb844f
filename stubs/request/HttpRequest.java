// Stand-in for request.HttpRequest of the account SDK's request layer (sign-in; outside code the tree
// lacks). Only the nested Response type is named, by account.error.InvalidResponseException, which
// keeps the reply that failed; nothing reads it.
package request;

public class HttpRequest {
    public static class Response {
    }
}
