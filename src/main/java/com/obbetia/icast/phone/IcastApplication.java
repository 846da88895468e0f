/*
 * An Application subclass that stores itself in a static field in onCreate; sApp is null until
 * then.
 */
package com.obbetia.icast.phone;

import android.app.Application;

/**
 * The app's Application. Many classes reach the app's Context through sApp, some in static
 * initialisers, so it is set as the application is created.
 */
public class IcastApplication extends Application {
    public static IcastApplication sApp;

    @Override
    public void onCreate() {
        super.onCreate();
        sApp = this;
    }
}
