// Stand-in for the network library's cancel handle type (app.request has no file in the tree):
// a request that can be cancelled. WeakCall implements it.
package app.request;

public interface CancelableRequest {
    void cancel();
}
