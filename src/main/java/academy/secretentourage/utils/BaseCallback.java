/*
 * Retrofit callback for raw JSON responses whose response and failure handlers both do nothing, so
 * subclasses override only what they need.
 */
package academy.secretentourage.utils;

import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback implements Callback<JsonElement> {

    @Override
    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
    }

    @Override
    public void onFailure(Call<JsonElement> call, Throwable t) {
    }
}
