/*
 * Supplies the device MAC address to InfoProvider under the name "mac", returning null instead of
 * throwing when DeviceUtils fails.
 */
package app.core;

import android.content.Context;

public class MacAddressInfo extends InfoProvider {

    private Context context;

    public MacAddressInfo(Context context) {
        super("mac");
        this.context = context;
    }

    @Override
    public String getMacAddress() {
        String macAddress = null;
        try {
            macAddress = DeviceUtils.getMacAddress(context);
        } catch (Exception e) {
            // ignore
        }
        return macAddress;
    }
}
