/*
 * Wraps an HTTP method name as an object, with shared GET and POST instances; toString returns the
 * bare name.
 */
package http;

/**
 * type of HTTP method.
 */
public class HttpMethod {
    public static final HttpMethod GET = new HttpMethod("GET");
    public static final HttpMethod POST = new HttpMethod("POST");

    public final String name;

    public HttpMethod(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
