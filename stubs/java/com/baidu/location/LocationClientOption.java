/* Stand-in for the Baidu location SDK (not served by any registry): lets the app's code run.
 * Options are accepted and kept; the stand-in client does not depend on them. */
package com.baidu.location;

public class LocationClientOption {
    private boolean needAddress;
    private boolean locationNotify;
    private boolean ignoreKillProcess;
    private boolean openGps;
    private String coorType;

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setLocationNotify(boolean locationNotify) {
        this.locationNotify = locationNotify;
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
        this.ignoreKillProcess = ignoreKillProcess;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }
}
