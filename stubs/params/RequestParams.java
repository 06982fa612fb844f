// Stand-in for params.RequestParams of the maker's cloud storage SDK (outside this tree): the
// parameters of an upload task, held as given.
package params;

import java.util.Map;

public class RequestParams {

    public final Map<String, Object> params;

    public RequestParams(Map<String, Object> params) {
        this.params = params;
    }
}
