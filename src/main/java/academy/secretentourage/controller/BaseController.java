/*
 * Runs sign-in for a login screen. It checks the trimmed credentials, calls the backend through
 * ApiClient, and on success opens HomeActivity and closes the calling activity. The progress view
 * passed in is shown at the start. It is hidden on every path that ends the attempt, including
 * empty input, HTTP errors and network failure.
 */
package academy.secretentourage.controller;

import academy.secretentourage.R;
import academy.secretentourage.activities.HomeActivity;
import academy.secretentourage.api.ApiClient;
import academy.secretentourage.utils.UserHelper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseController {
    public static void signIn(final Activity activity,
                              String username,
                              String password,
                              final RelativeLayout mProgressView)
    {
        mProgressView.setVisibility(View.VISIBLE);
        // Trimming first means input made only of spaces counts as empty in the check below.
        username = username.trim();
        password = password.trim();

        if ((TextUtils.isEmpty(username)) || (TextUtils.isEmpty(password))) {
            Toast.makeText(activity, "Need username and password", Toast.LENGTH_SHORT).show();
            mProgressView.setVisibility(View.GONE);
        } else {

            ApiClient.SecretEntourageApiInterface apiService = ApiClient.getClient();
            Call<ResponseBody> call = apiService.signIn(username, password);
            // On Android, Retrofit delivers these callbacks on the main thread, so views and
            // toasts can be touched directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {

                        mProgressView.setVisibility(View.GONE);

                        try {
                            // The body can be read only once. A non-JSON body, or a missing
                            // success or message key, throws JSONException, which is handled
                            // below.
                            JSONObject mainObject = new  JSONObject(response.body().string());
                            if (mainObject.getBoolean("success")) {
                                // Navigation also needs a stored session. If success is true but
                                // no session is stored, nothing more happens: the user stays on
                                // this screen and the spinner is already hidden.
                                if (UserHelper.getCurrentUser().getSession() != null) {
                                    Intent intent = new Intent(activity, HomeActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
                                    // existing HomeActivity in the task. Calling finish afterwards
                                    // removes the login screen, so Back does not return to it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                    activity.finish();
                                }
                            }
                            else
                            {
                                String message = mainObject.getString("message");
                                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, R.string.error_content_loading, Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                            Toast.makeText(activity, R.string.error_content_loading, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        mProgressView.setVisibility(View.GONE);
                        Toast.makeText(activity,
                                activity.getResources().getString(R.string.error_content_loading),
                                Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure only hides the progress view; no message is shown.
                    mProgressView.setVisibility(View.GONE);
                }
            });
        }
    }
}
