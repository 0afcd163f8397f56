/*
 * Response model holding one public string field, tokenMapProvider, exposed through a plain getter
 * and setter.
 */
package unnamed;

public final class TokenMapConfig extends BaseResponse {
    public String tokenMapProvider;

    public final String getTokenMapProvider() {
        return tokenMapProvider;
    }

    public final void setTokenMapProvider(String tokenMapProvider)  {
        this.tokenMapProvider = tokenMapProvider;
    }
}
