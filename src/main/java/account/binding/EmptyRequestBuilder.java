/*
 * Default builder whose build returns null, which makes buildRequestCompat return null.
 */
package account.binding;

public class EmptyRequestBuilder implements AccountRequestBuilder {
    @Override
    public RequestParams build() {
        return null;
    }
}
