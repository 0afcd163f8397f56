/*
 * Captures every argument of a CallDispatcher.dispatch call so it can run later as a Runnable, for
 * example from a queue or another thread. The fields are public and mutable, so whatever they hold
 * when run() executes is what gets dispatched.
 */
package unnamed;

import java.util.Map;

public final class DeferredCall implements Runnable
{
    public String key;
    public int timeout;
    public int retries;
    public String url;
    public Map headers;
    public Map params;
    public boolean flag;

    public DeferredCall(String key, int timeout, int retries, String url, Map headers, Map params, boolean flag)
    {
        this.key = key;
        this.timeout = timeout;
        this.retries = retries;
        this.url = url;
        this.headers = headers;
        this.params = params;
        this.flag = flag;
    }

    @Override
    public final void run()
    {
        // Field values are passed through unchanged, and the final argument is fixed at 0 for
        // every run.
        CallDispatcher.dispatch(key,
                timeout,
                retries,
                url,
                headers,
                params,
                flag,
                0);
    }
}
