/*
 * Creates one shared holder the first time getInstance is called; its remoteConfig field stays
 * null until something assigns it.
 */
package app.ads2;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigHolder {

    public FirebaseRemoteConfig remoteConfig;

    public static RemoteConfigHolder instance;

    public static RemoteConfigHolder getInstance() {
        if (instance == null) {
            instance = new RemoteConfigHolder();
        }
        return instance;
    }

}
