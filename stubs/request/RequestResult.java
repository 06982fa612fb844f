// Stand-in for request.RequestResult, the outside result type a app.chain.RequestChain handler
// returns. No member of it is called; the type is all the chain uses.
package request;

public class RequestResult {
}
