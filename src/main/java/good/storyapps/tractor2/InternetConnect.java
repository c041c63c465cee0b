package good.storyapps.tractor2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity check used by Preloader and Cars before they send the player to the store.
 */
public class InternetConnect {

    private final Context context;

    public InternetConnect(Context context) {
        this.context = context;
    }

    /**
     * True when the device has an active network that is connected.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
