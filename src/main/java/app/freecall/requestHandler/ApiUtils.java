/*
 * Supplies the metadata used to build API requests. This includes relative endpoint paths, an
 * absolute FAQ address, a brand code, and descriptors of the app and device (version name, device
 * id, platform, type and OS release). Apart from the Context-based lookups, every getter returns a
 * fixed value, and the instance holds no changing state.
 */
package app.freecall.requestHandler;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

public class ApiUtils {

    /**
     * The endpoint paths are relative and start with "/", so callers must prefix a host; faqsURL
     * is the only absolute address.
     */
    private String initAPI = "/noon/init";

    private String vpnuserpassAPI = "/noon/getvpnuserpass";

    private String standardVPNUserPassAPI = "/noon/getstandardvpnuserpass";

    private String rewardedVPNUserPassAPI = "/noon/getrewardedvpnuserpass";

    private String claimtrialAPI = "/noon/claimtrial";

    private String claimcouponAPI = "/noon/claimcoupon";

    private String markandroiddevicepremiumAPI = "/noon/markandroiddevicepremium";

    private String faqsURL = "https://core2.api-host.example:35750/noon/getfaqs";


    /**
     * The brand code is kept as a string, so callers send it as text.
     */
    private String brandCode = "601";


    public String getAppVersion(Context context) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            // If the app's own package cannot be found, callers get this fixed version string
            // instead of an exception.
            versionName = "1.00";
        }
        return versionName;
    }


    public String getBrandCode() {
        return brandCode;
    }


    public String getClaimcouponAPI() {
        return claimcouponAPI;
    }


    public String getClaimtrialAPI() {
        return claimtrialAPI;
    }


    public String getDeviceID(Context context) {
        String deviceID;
        try{
            // The secure ANDROID_ID is the primary id; any exception from reading it switches to
            // the build-based fallback below.
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback ID built from device build properties
            String m_szDevIDShort = "35" +

                    Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +

                    Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 +

                    Build.PRODUCT.length() % 10;

            // The fallback string is "35" followed by five digits, each one a Build field's length
            // mod 10. Because of string concatenation they are appended, not summed: lengths 7, 6,
            // 12, 6, 7 give "3576267". Its hashCode becomes the high bits of the UUID and a fixed
            // constant the low bits, so the same build properties always yield the same id.
            deviceID = new UUID(m_szDevIDShort.hashCode(), -905839116L).toString();
        }

        return deviceID;

    }


    public String getDevicePlatform() {
        return "Android";
    }


    public String getDeviceType() {
        return "Mobile";
    }


    public String getDeviceVersion() {
        // This is the OS release string as the device reports it, unparsed.
        return Build.VERSION.RELEASE;
    }


    public String getFaqsURL() {
        return faqsURL;
    }


    public String getInitAPI() {
        return initAPI;
    }


    public String getMarkandroiddevicepremiumAPI() {
        return markandroiddevicepremiumAPI;
    }


    public String getRewardedVPNUserPassAPI() {
        return rewardedVPNUserPassAPI;
    }


    public String getStandardVPNUserPassAPI() {
        return standardVPNUserPassAPI;
    }


    public String getVpnuserpassAPI() {
        return vpnuserpassAPI;
    }

}
