package academy.secretentourage.interceptors;

import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 *
 * Interceptor will keep the cookies of each OKhttp3 response as the current user's session
 */

public class ReceivedCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Response response = chain.proceed(chain.request());

        // Only the name=value part of each cookie is kept, joined the way a Cookie header sends
        // them back. A response without Set-Cookie leaves the stored session alone.
        List<String> cookies = new ArrayList<>();
        for (String header : response.headers("Set-Cookie")) {
            cookies.add(header.split(";")[0]);
        }

        if (!cookies.isEmpty()) {
            User user = UserHelper.getCurrentUser();
            user.setSession(TextUtils.join("; ", cookies));
            UserHelper.saveCurrentUser(user);
        }

        return response;
    }

}
