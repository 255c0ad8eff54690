/*
 * Configures the one Retrofit service through which the app calls its backend, and declares every
 * endpoint as a method of one interface. Callers get the service from getClient, call a method to
 * get a Retrofit Call, and enqueue or execute it themselves. Each relative path is resolved
 * against API_URL. Requests pass through two cookie interceptors on the OkHttp client, and Gson
 * converts responses into a User or a generic JsonElement; sign-in instead returns the raw
 * ResponseBody.
 */
package academy.secretentourage.api;

import academy.secretentourage.interceptors.AddCookiesInterceptor;
import academy.secretentourage.interceptors.ReceivedCookiesInterceptor;
import academy.secretentourage.model.User;

import com.google.gson.JsonElement;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class ApiClient {

    /**
     * The api.url system property overrides this base URL. Retrofit rejects a base URL that does
     * not end with a slash, and a path such as v1/login is appended after it.
     */
    public static final String API_URL = System.getProperty("api.url", "https://backend.example/api/");

    /**
     * Cached service shared by all callers; it is null until the first getClient call.
     */
    private static SecretEntourageApiInterface mSecretEntourageService = null;

    /**
     * A new OkHttp client is built on each call, but the Retrofit service is created only when
     * none is cached, so the returned service stays bound to the client from the first call.
     */
    public static SecretEntourageApiInterface getClient() {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();
        //intercept cookies sessions
        okHttpClient.interceptors().add(new AddCookiesInterceptor());
        // Requests pass through the interceptors in the order they were added:
        // AddCookiesInterceptor first, then ReceivedCookiesInterceptor.
        okHttpClient.interceptors().add(new ReceivedCookiesInterceptor());

        OkHttpClient client = okHttpClient.build();

        if (mSecretEntourageService == null) {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(API_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            mSecretEntourageService = retrofit.create(SecretEntourageApiInterface.class);
        }
        return mSecretEntourageService;
    }

    /**
     * Each method maps to one backend endpoint. Parameters annotated with Query become URL query
     * pairs. Parameters annotated with Field form a form-encoded body, which needs FormUrlEncoded
     * on the method.
     */
    public interface SecretEntourageApiInterface {

        /**
         * The credentials go in the query string. The raw body is returned so the caller can parse
         * the success flag and message itself.
         */
        @GET("v1/login")
        Call<ResponseBody> signIn(@Query("username") String username,
                           @Query("password") String password);

        @GET("v1/logout")
        Call<JsonElement> logout();

        @GET("v1/me")
        Call<User> loadMyAccount();

        @GET("v1/conversations")
        Call<JsonElement> getConversations(@Query("page") int page);

        @GET("v1/messages")
        Call<JsonElement> getMessages(@Query("page") int page, @Query("conversationId") int conversationId);

        @GET("v1/conversation_recipients")
        Call<JsonElement> getRecipients(@Query("conversationId") int conversationId);

        @GET("v1/search_users")
        Call<JsonElement> getUsers(@Query("tag") String tag, @Query("page") int page);

        @FormUrlEncoded
        @POST("v1/send_message")
        Call<JsonElement> sendMessage(
                @Field("conversationId") int conversationId,
                @Field("body") String message,
                @Field("imageURL") String imageURL,
                @Field("imageHeight") double imageHeight,
                @Field("imageWidth") double imageWidth,
                @Field("videoUrl") String videoUrl,
                @Field("socketId") String socketId);

        /**
         * Uses the same endpoint as sendMessage, but addresses the message by recipientId instead
         * of conversationId.
         */
        @FormUrlEncoded
        @POST("v1/send_message")
        Call<JsonElement> sendMessageAlt(
                @Field("recipientId") int recipientId,
                @Field("body") String message,
                @Field("imageURL") String imageURL,
                @Field("imageHeight") double imageHeight,
                @Field("imageWidth") double imageWidth,
                @Field("videoUrl") String videoUrl,
                @Field("socketId") String socketId);

        @FormUrlEncoded
        @POST("v1/conversation/read")
        Call<JsonElement> markRecipientMessagesReadFor(@Field("conversationId") int conversationId);

        /**
         * Retrofit places the id in the path and URL-encodes it by default.
         */
        @DELETE("v1/conversation/{id}")
        Call<JsonElement> deleteConversations(@Path("id") String id);

        /**
         * Posts to the same v1/device endpoint as sendPushTokenId, but sends the value under
         * deviceId instead of token.
         */
        @FormUrlEncoded
        @POST("v1/device")
        Call<JsonElement> sendDeviceId(@Field("userId") int userId, @Field("deviceId") String deviceId,
                                              @Field("type") String type);
        @FormUrlEncoded
        @POST("v1/device")
        Call<JsonElement> sendPushTokenId(@Field("userId") int userId, @Field("token") String token,
                                              @Field("type") String type);

        @GET("v1/interests")
        Call<JsonElement> fetchInterests();

        @GET("v1/top_interests")
        Call<JsonElement> fetchTopInterests();

        @GET("v1/fetch_user_properties")
        Call<JsonElement> fetchUserProperties(@Query("userId") int userId);

        @GET("v1/skills")
        Call<JsonElement> fetchSkills();

        /**
         * Shares the v1/category path with getCategories; this method also sends a limit.
         */
        @GET("v1/category")
        Call<JsonElement> getTopSearches(@Query("limit") int limit);

        @GET("v1/search_episodes")
        Call<JsonElement> fetchSearchResults(@Query("tag") String tag, @Query("page") int page);

        @GET("v1/aws")
        Call<JsonElement> fetchAWS();

        /**
         * Each int in skills and interests is sent as its own repeated field, so skills {3, 7}
         * becomes skills[]=3&skills[]=7.
         */
        @FormUrlEncoded
        @POST("v1/profile_update")
        Call<JsonElement> updateAccountInfo(@Field("profileImageUrl") String profileImageUrl,
                                             @Field("displayName") String displayName,
                                             @Field("bio") String bio,
                                             @Field("displayEmail") String displayEmail,
                                             @Field("state") String state,
                                             @Field("country") String country,
                                             @Field("phoneNumber") String phoneNumber,
                                             @Field("facebookUrl") String facebookUrl,
                                             @Field("instagramUsername") String instagramUsername,
                                             @Field("snapchatUsername") String snapchatUsername,
                                             @Field("isPrivate") int isPrivate,
                                             @Field("skills[]") int[] skills,
                                             @Field("interests[]") int[] interests);

        /**
         * Shares v1/start with getStartStep. Here the boolean is sent as steps=true or
         * steps=false, while getStartStep sends itemId instead.
         */
        @GET("v1/start")
        Call<JsonElement> getStartContent(@Query("steps") boolean steps);

        @GET("v1/start")
        Call<JsonElement> getStartStep(@Query("itemId") int itemId);

        @GET("v1/episode")
        Call<JsonElement> getEpisodes(@Query("page") int page);

        @GET("v1/mastermind")
        Call<JsonElement> getMastermindContent();

        @GET("v1/resource")
        Call<JsonElement> getResources();

        @GET("v1/category")
        Call<JsonElement> getCategories();

        /**
         * Same endpoint as getVimeoURLAlt, but keyed by episode_id.
         */
        @GET("v1/vimeo")
        Call<JsonElement> getVimeoURL(@Query("episode_id") int episode_id);

        @GET("v1/vimeo")
        Call<JsonElement> getVimeoURLAlt(@Query("vimeo_id") int vimeo_id);

        @GET("v1/pusher_key")
        Call<JsonElement> getPusherKey();

        @FormUrlEncoded
        @POST("v1/block_user")
        Call<JsonElement> blockUser(@Field("userId") int userId);

    }
}
