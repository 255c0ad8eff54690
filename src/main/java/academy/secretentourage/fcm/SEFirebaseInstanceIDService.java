/*
 * Reacts to a refreshed push token by saving it locally and registering it with the backend. The
 * token is first written to the private firebase preferences under regId. It is then posted with
 * the current user's id and the type ANDROID. The server's reply and any failure are ignored.
 */
package academy.secretentourage.fcm;

import academy.secretentourage.api.ApiClient;
import academy.secretentourage.utils.UserHelper;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.JsonElement;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SEFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = SEFirebaseInstanceIDService.class.getSimpleName();
    /**
     * Name of the preferences file that holds the token, made public on the class.
     */
    public static final String SHARED_PREF = "firebase";

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.e("token", "refreshed");

        storeRegIdInPref(refreshedToken);

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        Log.e(TAG, "sendRegistrationToServer");

        // Both callbacks are empty, so this code does not retry a failed upload or report it.
        ApiClient.getClient().sendPushTokenId(UserHelper.getCurrentUser().getId(), refreshedToken, "ANDROID")
                .enqueue(new Callback<JsonElement>() {
                    @Override
                    public void onResponse(Call<JsonElement> call, Response<JsonElement> response) {
                    }

                    @Override
                    public void onFailure(Call<JsonElement> call, Throwable t) {
                    }
                });

    }

    private void storeRegIdInPref(String token) {
        SharedPreferences pref = getApplicationContext().getSharedPreferences(SHARED_PREF, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("regId", token);
        // commit writes synchronously, so the token is stored before the network request is
        // started.
        editor.commit();
    }
}
