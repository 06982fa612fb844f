// Stand-in for the request of the smart-home SDK's HTTP helper (outside code): method and URL.
package httpclient;

public class HttpRequest {
    public final String method;
    public final String url;

    private HttpRequest(Builder builder) {
        this.method = builder.method == null ? "GET" : builder.method;
        this.url = builder.url;
    }

    public static class Builder {
        private String method;
        private String url;

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
