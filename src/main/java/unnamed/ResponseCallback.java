/*
 * Callback contract for OkHttp calls, reporting either an I/O failure or a received response.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public interface ResponseCallback {
    void onFailure(@NotNull Call call, @NotNull IOException e);
    void onResponse(@NotNull Call call, @NotNull Response response) throws IOException;
}
