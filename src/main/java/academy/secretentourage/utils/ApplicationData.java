package academy.secretentourage.utils;

import android.app.Application;
import android.content.Context;

/**
 * The application. Keeps its context for helpers that have none of their own.
 */
public class ApplicationData extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
