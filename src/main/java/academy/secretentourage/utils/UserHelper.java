/*
 * Persists the signed-in user, active conversation id and push token as entries in one private
 * SharedPreferences file through the application context. The user is stored as Gson JSON and read
 * back into a User object, with an empty User standing in when nothing is stored.
 * refreshCurrentUser fetches the account from the API and overwrites the stored user while keeping
 * the old session. Every write uses commit, so the value is on disk when the call returns.
 */
package academy.secretentourage.utils;

import academy.secretentourage.api.ApiClient;
import academy.secretentourage.model.User;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserHelper {

    private static final String PREFS = "SECRETENTOURAGE_PREFS";
    private static final String CURRENT_USER = "SECRETENTOURAGE_CURRENT_USER";
    private static final String CURRENT_USER_ID = "SECRETENTOURAGE_CURRENT_USER_ID";
    private static final String ACTIVE_CONVERSATION_ID = "SECRETENTOURAGE_ACTIVE_CONVO_ID";
    private static final String PUSH_TOKEN_KEY = "SECRETENTOURAGE_PUSH_TOKEN_KEY";

    public static void saveCurrentUser(User user) {
        String users = new Gson().toJson(user);
        SharedPreferences prefs = ApplicationData.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putString(CURRENT_USER, users);
        // commit writes synchronously and blocks the calling thread until the file is saved; apply
        // would return before the write finishes.
        prefEdit.commit();
    }

    public static User getCurrentUser() {
        SharedPreferences prefs = ApplicationData.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(CURRENT_USER, "");
        // Gson returns null for the empty default string, so with no saved user this falls through
        // to a new empty User instead of returning null.
        User user = new Gson().fromJson(stored, User.class);
        if (user == null) {
            user = new User();
        }
        return(user);
    }

    public static void saveActiveConversationId(int convoId) {
        SharedPreferences prefs = ApplicationData.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putInt(ACTIVE_CONVERSATION_ID, convoId);
        prefEdit.commit();
    }

    public static int getActiveConversationId() {
        SharedPreferences prefs = ApplicationData.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A value of 0 means no conversation id has been saved yet.
        return(prefs.getInt(ACTIVE_CONVERSATION_ID, 0));
    }

    public static void savePushTokenKey(String token) {
        SharedPreferences prefs = ApplicationData.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.putString(PUSH_TOKEN_KEY, token);
        prefEdit.commit();
    }

    public static String getPushTokenKey() {
        SharedPreferences prefs = ApplicationData.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // An empty string means no push token has been saved yet.
        return(prefs.getString(PUSH_TOKEN_KEY, ""));
    }

    /**
     * Runs asynchronously through Retrofit's enqueue, so the stored user stays unchanged until the
     * response arrives and callers reading right after this call still see the old copy.
     */
    public static void refreshCurrentUser() {
        ApiClient.getClient().loadMyAccount().enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {

                User updated = response.body();
                // Error responses carry no body; keep the stored user then
                if (updated == null) {
                    return;
                }
                User old = UserHelper.getCurrentUser();

                // The session is carried over from the stored user, so the session value from the
                // response body is dropped when saving.
                updated.setSession(old.getSession());
                UserHelper.saveCurrentUser(updated);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {

            }
        });
    }

    /**
     * Only the user entry is removed; the active conversation id and push token stay stored after
     * this call.
     */
    public static void clearCurrentUser() {
        SharedPreferences prefs = ApplicationData.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEdit = prefs.edit();
        prefEdit.remove(CURRENT_USER);
        prefEdit.commit();
    }
}
