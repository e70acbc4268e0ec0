/* Stand-in for the Baidu location SDK (not served by any registry): lets the app's code run.
 * start() reports one location to the registered listeners on the main thread: the place given by
 * the system property "app.location" ("latitude,longitude"), or, when it is unset or unreadable, a
 * BDLocation without a fix (type TypeCriteriaException, coordinates 0). Nothing is asked of any
 * device or service. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        // Kept but unused here; Baidu's client locates as the option says.
        this.option = option;
    }

    /** Starts the client; the location read now is delivered once, posted to the main thread. */
    public void start() {
        if (started) {
            return;
        }
        started = true;
        final BDLocation location = readLocation();
        final List<BDLocationListener> targets = new ArrayList<BDLocationListener>(listeners);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener l : targets) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    private static BDLocation readLocation() {
        String value = System.getProperty("app.location");
        if (value != null) {
            String[] parts = value.split(",");
            if (parts.length == 2) {
                try {
                    return new BDLocation(Double.parseDouble(parts[0].trim()),
                            Double.parseDouble(parts[1].trim()));
                } catch (NumberFormatException e) {
                    // fall through: no fix
                }
            }
        }
        return new BDLocation();
    }
}
