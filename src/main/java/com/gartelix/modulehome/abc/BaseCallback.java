package com.gartelix.modulehome.abc;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback that splits the outcome in two: a 2xx response goes to onSuccess, any other
 * response to onFailed, and a transport error (no response at all) to onFailed with a null
 * response. Written in Java so that Kotlin subclasses may override with either {@code Call<T>?}
 * or {@code Call<T?>?} (platform types).
 */
public abstract class BaseCallback<T> implements Callback<T> {
    private static final String TAG = "BaseCallback";

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(call, response);
        } else {
            onFailed(call, response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.e(TAG, "request failed: " + t);
        onFailed(call, null);
    }

    /** A 2xx response; its body may still report an error in retcode. */
    public abstract void onSuccess(Call<T> call, Response<T> response);

    /** A non-2xx response, or null after a transport error. Only logs; subclasses add the rest. */
    public void onFailed(Call<T> call, Response<T> response) {
        if (response != null) {
            Log.w(TAG, "HTTP " + response.code() + " " + response.message());
        }
    }
}
