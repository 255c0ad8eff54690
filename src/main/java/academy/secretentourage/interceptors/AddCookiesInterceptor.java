/*
 * OkHttp interceptor that copies each outgoing request, adds the current user's session as a
 * Cookie header when one is stored, and passes the result down the chain.
 */
package academy.secretentourage.interceptors;

import academy.secretentourage.model.User;
import academy.secretentourage.utils.UserHelper;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 *
 * Interceptor will add the session cookie header to each OKhttp3 request
 */

public class AddCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request.Builder builder = chain.request().newBuilder();

        User user = UserHelper.getCurrentUser();

        // addHeader appends, so any Cookie header already on the request stays beside this one.
        if (user.getSession() != null) {
            builder.addHeader("Cookie", user.getSession());
            Log.v("OkHttp", "Adding Header: Cookie");
        }

        return chain.proceed(builder.build());
    }

}
