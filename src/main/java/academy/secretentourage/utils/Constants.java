/*
 * Holds fixed web addresses as string constants: the app's social, community and site pages, the
 * registration page, the latest-articles page, and two API base addresses. The class has no state
 * or behaviour beyond these public values.
 */
package academy.secretentourage.utils;

public class Constants {
    public static final String FACEBOOK_GROUP_URL = "https://www.facebook.com/groups/exampleacademy/";
    public static final String FACEBOOK_PAGE_URL = "https://www.facebook.com/exampleapp";
    public static final String TWITTER_PAGE_URL = "https://twitter.com/ExampleApp";
    public static final String INSTAGRAM_PAGE_URL = "https://instagram.com/exampleapp/";
    public static final String YOUTUBE_PAGE_URL = "https://www.youtube.com/user/exampleapp?sub_confirmation=1";
    public static final String FORUMS_URL = "http://forum.app.example/";
    public static final String ABOUT_URL = "http://www.app.example/about";
    public static final String COURSES_URL = "http://www.app.example/courses";
    public static final String REGISTER_URL = "https://www.app.example/academy";
    public static final String LATEST_ARTICLES_URL = "http://www.app.example/page/1/";
    /**
     * SERVER_URL and DEVELOPER_URL both end in a slash and differ only in host, so either can
     * serve as the same API root.
     */
    public static final String SERVER_URL = "https://api.app.example/api/";
    public static final String DEVELOPER_URL = "https://api-dev.app.example/api/";

}
