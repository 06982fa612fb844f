/*
 * Contract for getting a token either directly or as a Play Services Task, for storing key-value
 * pairs that may fail with IOException, and for registering TokenListener callbacks.
 */
package app.sdk.auth;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.tasks.Task;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;

@KeepForSdk
public interface TokenClient {

   
    @KeepForSdk
    void putValue(@NonNull String key, @NonNull String value)
            throws IOException;

    
    @KeepForSdk
    @NonNull
    Task<String> fetchTokenAsync();

    
    /**
     * May return null per its annotation, while fetchTokenAsync delivers the token through a Task
     * instead.
     */
    @KeepForSdk
    @Nullable
    String getToken();

    
    @KeepForSdk
    void addListener(TokenListener listener);


    @KeepForSdk
    String getId();

    /**
     * Callback that receives a token.
     */
    @KeepForSdk
    interface TokenListener {

        @KeepForSdk
        void onToken(String token);
    }
}
