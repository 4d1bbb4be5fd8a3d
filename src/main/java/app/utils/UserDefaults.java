package app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.freecall.model.Server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds, persists and retrieves all the user and app setting values and preference data through Android SharedPreference Framework
 */


public class UserDefaults
{
    /**
     * Each field is the fallback its getter uses when the key is absent, and each read overwrites
     * it. Once a key has been read, a later removal of that key still returns the last value read
     * for the lifetime of this object.
     */
    private boolean firstTime = true;
    private long installUnixTime = 0;
    private long firebaseDeviceID = 0;
    private long adsAfterDays = 7;
    private long inAppRatePopup = 3;
    private long popupPeriod = 7;
    private boolean popupOpened = false;
    private String secretString = "";
    private String server = "";
    private String anyConnectServer = "";
    private int selectedServerPosition = 0;
    private int lastSelectedServerPosition = 0;
    private int serverListPosition = 0;
    private String selectedServerPositionForRemove = "";
    private boolean removalOfServer = false;
    private String maxSessionTime = "60000";
    private String serverList = "";
    private String userType = "1";
    private String userName = "";
    private String password = "";
    private String expiryDate = "";
    private String expiryDateObject = "";
    private String serverCurrentDate = "";
    private boolean isExpired = false;
    private boolean isEligibleForTrial = false;
    private boolean isEligibleForLinkPurchase = false;
    private String emailID = "";
    private String intPkDeviceID = "";
    private String userCountry = "";
    private boolean showAd = false;
    private String adType = "1";
    private long remainingTime = 100;
    private String firebaseToken = "";
    private String firebaseAuthUId = "";
    private String purchaseToken = "";
    private String purchaseTimeMillis = "";
    private String purchaseState = "";
    private String consumptionState = "";
    private String orderId = "";
    private String acknowledgementState = "";
    private String packageName = "";
    private String sku = "";
    private String nodeIP = "";
    private int nodePort = 443;

    private SharedPreferences _prefs;
    private SharedPreferences.Editor _editor;
    private String infoScreenMessage = "";
    private String countryName = "default";
    private String udid = "";
    private int isFreeOrTrialOrPremium = 1;
    private long lastPopupShown;

    private Boolean isFullScreenAdShouldShow = false;
    private Boolean displayFullScreenAdd = false;
    private int startupFullScreenAdType = 1;
    private int disconnectFullScreenAdType = 1;
    private Boolean disconnectVpnSessionOnIncompleteAdd = false;
    private Boolean displayFullScreenAddOnDisconnect = false;
    private Boolean displayFullScreenAddOnStartup = false;

    private Boolean displayedOnReOpen = false;

    private Boolean showAdOnReOpen = false;
    private Boolean displayDisconnectPopupBannerAdd = false;
    private Boolean displayBuyPremiumScreenBannerAdd = false;
    private Boolean displayCouponScreenBannerAdd = false;
    private Boolean displayInfoScreenBannerAdd = false;
    private Boolean displayConnectingPopupBannerAdd = false;
    private Boolean displayMainScreenBannerAdd = false;
    private Boolean startedFirstLunch = true;
    private Boolean showMainScreenBannerAdForPinBasedPremiumUser = true;
    private Boolean displayPinScreen = true;
    private Boolean displayShareScreen = true;
    private Boolean displaySpeedtestScreen = true;

    private Boolean displayPinScreenBannerAd = true;
    private Boolean displayShareScreenBannerAd = true;
    private Boolean displaySpeedtestScreenBannerAd = true;

    private int tapDelayOfPinScreenButtonMillis=0;

    private int tapDelayOfShareScreenButtonMillis=0;

    private int tapDelayOfSpeedtestScreenButtonMillis=0;

    private long initConnectionInMillis = 0;
    private long EndConnectionInMillis = 0;
    private long requestDelay = 0;
    private long connectionDelay = 0;

    private long connectionUnixTime = 0;
    private String speedTestScreenBrowserUrl ="";
    private int addType = 0;
    private int routeId = 0;
    private String routePrefix ="Auto";

    private Boolean displayMenuScreenBannerAd= false;

    private Boolean displayLoadingAdPopupBannerAd= true;

    private Boolean displayInformDisconnectedVpnPopupBannerAd= false;

    private Boolean displayOnTapMyAccountInterstitialAd= false;

    private Boolean displayOnTapFaqsInterstitialAd= false;

    private Boolean displayOnTapPinInterstitialAd= false;

    private Boolean displayOnTapSpeedtestInterstitialAd= false;

    private Boolean displayOnTapShareWithFriendsInterstitialAd= false;

    private Boolean displayRewardAdScreen= false;

    private Boolean enforceToCompleteRewardAd= false;
    private Boolean displayFullScreenAdOnCountrySelect = false;

    private Boolean displayNoticeOnTapConnectButton = false;
    private String displayNoticeOnTapConnectMessageString = "";

    private Boolean displayFullScreenAdOnConnect = false;

    private int connectFullScreenAdType = 0;

    private Boolean displayFullScreenAdOnReOpen = false;

    private Boolean delayConnectingPoup = false;

    private int delayConnectingPopupMillis = 500;

    private String delayConnectingPopupFirstString = "Initializing..";
    private int loadingAdPopupMinShowTimeMs = 3000;
    private int loadingAdPopupMaxShowTimeMs = 8000;

    private Boolean isFullScreenFirstTimeAd = false;


    /**
     * Creates a shared preference file and prefs and prefs editor
     * @param context Android application context
     */
    public UserDefaults(Context context)
    {
        // Every instance opens the same "PREFS_PRIVATE" file, so values committed through one
        // instance are read by all. Edits staged in one instance's editor are not seen by the
        // others until that instance saves.
        this._prefs = context.getSharedPreferences("PREFS_PRIVATE", context.MODE_PRIVATE);
        // All setters stage values on this one editor, and the getters read _prefs, so a value set
        // here is not visible to any getter until save() commits it.
        this._editor = _prefs.edit();
    }



    /**
     * Saves unsaved app data to preference file
     *
     */
    public void save()
    {
        if(_editor == null)
            return;
        // commit writes synchronously on the calling thread and applies everything staged since
        // the last save as one batch. Its boolean result is not checked.
        _editor.commit();
    }

    /**
     * Gets the acknowledgement state
     *
     * @return acknowledgementState
     */
    public String getAcknowledgementState() {
        if(_prefs == null)
            return "";
        acknowledgementState = _prefs.getString("acknowledgementState", acknowledgementState);
        return acknowledgementState;
    }

    /**
     * Gets type of ad
     *
     * @return Type of the ad
     */
    public String getAdType() {
        // With a null _prefs this returns an empty string. With an absent key it returns the
        // field, which starts at "1".
        if(_prefs == null)
            return "";
        adType = _prefs.getString("adType", adType);
        return adType;
    }

    /**
     * Gets the add type
     *
     * @return the add type
     */
    public int getAddType() {
        if(_prefs == null)
            return 0;
        addType = _prefs.getInt("addType", addType);
        return addType;
    }

    /**
     * Gets ads after days
     *
     * @return ads after days
     */
    public long getAdsAfterDays() {
        // With a null _prefs the field is returned, so this gives 7 unless an earlier read changed
        // it.
        if(_prefs == null)
            return adsAfterDays;
        adsAfterDays = _prefs.getLong("adsAfterDays", adsAfterDays);
        return adsAfterDays;
    }

    /**
     * Gets the AnyConnect server
     *
     * @return anyconnect server
     */
    public String getAnyConnectServer() {
        if(_prefs == null)
            return "";
        anyConnectServer = _prefs.getString("anyConnectServer", anyConnectServer);
        return anyConnectServer;
    }

    /**
     * Gets the type of full screen ad shown on connect
     *
     * @return connectFullScreenAdType
     */
    public int getConnectFullScreenAdType() {
        if(_prefs == null)
            return 0;
        connectFullScreenAdType = _prefs.getInt("connectFullScreenAdType", connectFullScreenAdType);
        return connectFullScreenAdType;
    }

    /**
     * Gets connection delay
     *
     * @return returns connection delay
     */
    public long getConnectionDelay() {
        if(_prefs == null)
            return 0;
        connectionDelay = _prefs.getLong("connectionDelay", connectionDelay);
        return connectionDelay;
    }

    /**
     * Gives connection Unix Time
     *
     * The time at which a connection between client and server is established
     *
     * @return returns connection Unix time
     */
    public long getConnectionUnixTime() {
        if(_prefs == null)
            return 0;
        connectionUnixTime = _prefs.getLong("connectionUnixTime", connectionUnixTime);
        return connectionUnixTime;
    }

    /**
     * Gives consumption state
     *
     * State in which the consumption is
     *
     * @return returns consumtion status
     */
    public String getConsumptionState() {
        if(_prefs == null)
            return "";
        consumptionState = _prefs.getString("consumptionState", consumptionState);
        return consumptionState;
    }

    /**
     * Gives name of Country
     *
     * @return returns country name
     */
    public String getCountryName() {
        if(_prefs == null)
            return "default";
        countryName = _prefs.getString("countryName", countryName);
        return countryName;
    }

    /**
     * Delay the connecting popup if true
     *
     * @return returns Boolean
     */
    public Boolean getDelayConnectingPopup() {
        if(_prefs == null)
            return false;
        // The key is spelled "delayConnectingPoup" in both this getter and
        // setDelayConnectingPopup. Renaming it on one side alone loses the stored value.
        delayConnectingPoup = _prefs.getBoolean("delayConnectingPoup", delayConnectingPoup);
        return delayConnectingPoup;
    }

    /**
     * Delay by Connecting Popup by Millis
     *
     * @return returns int
     */
    public int getDelayConnectingPopupMillis() {
        // With a null _prefs this returns 0. With an absent key it returns the field, which starts
        // at 500.
        if(_prefs == null)
            return 0;
        delayConnectingPopupMillis = _prefs.getInt("delayConnectingPopupMillis", delayConnectingPopupMillis);
        return delayConnectingPopupMillis;
    }

    /**
     * Gets the type of full screen ad shown on disconnect
     *
     * @return returns disconnectFullScreenAddType
     */
    public int getDisconnectFullScreenAdType() {
        // With a null _prefs this returns 0. With an absent key it returns the field, which starts
        // at 1.
        if(_prefs == null)
            return 0;
        disconnectFullScreenAdType = _prefs.getInt("disconnectFullScreenAdType", disconnectFullScreenAdType);
        return disconnectFullScreenAdType;
    }

    /**
     *
     * Gets if the VPN session is disconnected when an ad is not completed
     *
     * @return if true, the VPN session is disconnected on an incomplete ad
     */
    public Boolean getDisconnectVpnSessionOnIncompleteAdd() {
        if(_prefs == null)
            return false;
        disconnectVpnSessionOnIncompleteAdd = _prefs.getBoolean("disconnectVpnSessionOnIncompleteAdd", disconnectVpnSessionOnIncompleteAdd);
        return disconnectVpnSessionOnIncompleteAdd;
    }

    /**
     * Gets to display the buy premium version banner screen
     *
     * @return display premiumBannerAdd
     */
    public Boolean getDisplayBuyPremiumScreenBannerAdd() {
        if(_prefs == null)
            return false;
        displayBuyPremiumScreenBannerAdd = _prefs.getBoolean("displayBuyPremiumScreenBannerAdd", displayBuyPremiumScreenBannerAdd);
        return displayBuyPremiumScreenBannerAdd;
    }

    /**
     * Gets if the banner ad is displayed on the connecting popup
     *
     * @return display popup banner ad
     */
    public Boolean getDisplayConnectingPopupBannerAdd() {
        if(_prefs == null)
            return false;
        displayConnectingPopupBannerAdd = _prefs.getBoolean("displayConnectingPopupBannerAdd", displayConnectingPopupBannerAdd);
        return displayConnectingPopupBannerAdd;
    }

    /**
     * Gets to display the coupon screen banner
     *
     * @return banner ad on coupon screen
     */
    public Boolean getDisplayCouponScreenBannerAdd() {
        if(_prefs == null)
            return false;
        displayCouponScreenBannerAdd = _prefs.getBoolean("displayCouponScreenBannerAdd", displayCouponScreenBannerAdd);
        return displayCouponScreenBannerAdd;
    }

    /**
     * Gets if the banner ad is displayed on the disconnect popup
     *
     * @return display popup banner ad
     */
    public Boolean getDisplayDisconnectPopupBannerAdd() {
        if(_prefs == null)
            return false;
        displayDisconnectPopupBannerAdd = _prefs.getBoolean("displayDisconnectPopupBannerAdd", displayDisconnectPopupBannerAdd);
        return displayDisconnectPopupBannerAdd;
    }

    public Boolean getDisplayFullScreenAdOnConnect() {
        if(_prefs == null)
            return false;
        displayFullScreenAdOnConnect = _prefs.getBoolean("displayFullScreenAdOnConnect", displayFullScreenAdOnConnect);
        return displayFullScreenAdOnConnect;
    }

    public Boolean getDisplayFullScreenAdOnCountrySelect() {
        if(_prefs == null)
            return false;
        displayFullScreenAdOnCountrySelect = _prefs.getBoolean("displayFullScreenAdOnCountrySelect", displayFullScreenAdOnCountrySelect);
        return displayFullScreenAdOnCountrySelect;
    }
    public Boolean getDisplayFullScreenAdOnReOpen() {
        if(_prefs == null)
            return false;
        displayFullScreenAdOnReOpen = _prefs.getBoolean("displayFullScreenAdOnReOpen", displayFullScreenAdOnReOpen);
        return displayFullScreenAdOnReOpen;
    }

    public Boolean getDisplayFullScreenAdd() {
        if(_prefs == null)
            return false;
        displayFullScreenAdd = _prefs.getBoolean("displayFullScreenAdd", displayFullScreenAdd);
        return displayFullScreenAdd;
    }

    public Boolean getDisplayFullScreenAddOnDisconnect() {
        if(_prefs == null)
            return false;
        displayFullScreenAddOnDisconnect = _prefs.getBoolean("displayFullScreenAddOnDisconnect", displayFullScreenAddOnDisconnect);
        return displayFullScreenAddOnDisconnect;
    }

    public Boolean getDisplayFullScreenAddOnStartup() {
        if(_prefs == null)
            return false;
        displayFullScreenAddOnStartup = _prefs.getBoolean("displayFullScreenAddOnStartup", displayFullScreenAddOnStartup);
        return displayFullScreenAddOnStartup;
    }


    public Boolean getDisplayInfoScreenBannerAdd() {
        if(_prefs == null)
            return false;
        displayInfoScreenBannerAdd = _prefs.getBoolean("displayInfoScreenBannerAdd", displayInfoScreenBannerAdd);
        return displayInfoScreenBannerAdd;
    }

    public Boolean getDisplayInformDisconnectedVpnPopupBannerAd() {
        if(_prefs == null)
            return false;
        displayInformDisconnectedVpnPopupBannerAd = _prefs.getBoolean("displayInformDisconnectedVpnPopupBannerAd", displayInformDisconnectedVpnPopupBannerAd);
        return displayInformDisconnectedVpnPopupBannerAd;
    }

    public Boolean getDisplayLoadingAdPopupBannerAd() {
        // Both fallbacks give true: the null _prefs case and the field's starting value.
        if(_prefs == null)
            return true;
        displayLoadingAdPopupBannerAd = _prefs.getBoolean("displayLoadingAdPopupBannerAd", displayLoadingAdPopupBannerAd);
        return displayLoadingAdPopupBannerAd;
    }

    public Boolean getDisplayMainScreenBannerAdd() {
        if(_prefs == null)
            return false;
        displayMainScreenBannerAdd = _prefs.getBoolean("displayMainScreenBannerAdd", displayMainScreenBannerAdd);
        return displayMainScreenBannerAdd;
    }

    public Boolean getDisplayMenuScreenBannerAd() {
        if(_prefs == null)
            return false;
        displayMenuScreenBannerAd = _prefs.getBoolean("displayMenuScreenBannerAd", displayMenuScreenBannerAd);
        return displayMenuScreenBannerAd;
    }

    public Boolean getDisplayNoticeOnTapConnectButton() {
        if(_prefs == null)
            return false;
        displayNoticeOnTapConnectButton = _prefs.getBoolean("displayNoticeOnTapConnectButton", displayNoticeOnTapConnectButton);
        return displayNoticeOnTapConnectButton;
    }

    public Boolean getDisplayOnTapFaqsInterstitialAd() {
        if(_prefs == null)
            return false;
        displayOnTapFaqsInterstitialAd = _prefs.getBoolean("displayOnTapFaqsInterstitialAd", displayOnTapFaqsInterstitialAd);
        return displayOnTapFaqsInterstitialAd;
    }

    public Boolean getDisplayOnTapMyAccountInterstitialAd() {
        if(_prefs == null)
            return false;
        displayOnTapMyAccountInterstitialAd = _prefs.getBoolean("displayOnTapMyAccountInterstitialAd", displayOnTapMyAccountInterstitialAd);
        return displayOnTapMyAccountInterstitialAd;
    }

    public Boolean getDisplayOnTapPinInterstitialAd() {
        if(_prefs == null)
            return false;
        displayOnTapPinInterstitialAd = _prefs.getBoolean("displayOnTapPinInterstitialAd", displayOnTapPinInterstitialAd);
        return displayOnTapPinInterstitialAd;
    }

    public Boolean getDisplayOnTapShareWithFriendsInterstitialAd() {
        if(_prefs == null)
            return false;
        displayOnTapShareWithFriendsInterstitialAd = _prefs.getBoolean("displayOnTapShareWithFriendsInterstitialAd", displayOnTapShareWithFriendsInterstitialAd);
        return displayOnTapShareWithFriendsInterstitialAd;
    }

    public Boolean getDisplayOnTapSpeedtestInterstitialAd() {
        if(_prefs == null)
            return false;
        displayOnTapSpeedtestInterstitialAd = _prefs.getBoolean("displayOnTapSpeedtestInterstitialAd", displayOnTapSpeedtestInterstitialAd);
        return displayOnTapSpeedtestInterstitialAd;
    }

    public Boolean getDisplayPinScreen() {
        // With a null _prefs this returns false. With an absent key it returns the field, which
        // starts at true.
        if(_prefs == null)
            return false;
        displayPinScreen = _prefs.getBoolean("displayPinScreen", displayPinScreen);
        return displayPinScreen;
    }

    public Boolean getDisplayPinScreenBannerAd() {
        // With a null _prefs this returns false. With an absent key it returns the field, which
        // starts at true.
        if(_prefs == null)
            return false;
        displayPinScreenBannerAd = _prefs.getBoolean("displayPinScreenBannerAd", displayPinScreenBannerAd);
        return displayPinScreenBannerAd;
    }

    public Boolean getDisplayRewardAdScreen() {
        if(_prefs == null)
            return false;
        displayRewardAdScreen = _prefs.getBoolean("displayRewardAdScreen", displayRewardAdScreen);
        return displayRewardAdScreen;
    }

    public Boolean getDisplayShareScreen() {
        // With a null _prefs this returns false. With an absent key it returns the field, which
        // starts at true.
        if(_prefs == null)
            return false;
        displayShareScreen = _prefs.getBoolean("displayShareScreen", displayShareScreen);
        return displayShareScreen;
    }

    public Boolean getDisplayShareScreenBannerAd() {
        // With a null _prefs this returns false. With an absent key it returns the field, which
        // starts at true.
        if(_prefs == null)
            return false;
        displayShareScreenBannerAd = _prefs.getBoolean("displayShareScreenBannerAd", displayShareScreenBannerAd);
        return displayShareScreenBannerAd;
    }

    public Boolean getDisplaySpeedtestScreen() {
        // With a null _prefs this returns false. With an absent key it returns the field, which
        // starts at true.
        if(_prefs == null)
            return false;
        displaySpeedtestScreen = _prefs.getBoolean("displaySpeedtestScreen", displaySpeedtestScreen);
        return displaySpeedtestScreen;
    }

    public Boolean getDisplaySpeedtestScreenBannerAd() {
        // With a null _prefs this returns false. With an absent key it returns the field, which
        // starts at true.
        if(_prefs == null)
            return false;
        displaySpeedtestScreenBannerAd = _prefs.getBoolean("displaySpeedtestScreenBannerAd", displaySpeedtestScreenBannerAd);
        return displaySpeedtestScreenBannerAd;
    }

    public Boolean getDisplayedOnReOpen() {
        if(_prefs == null)
            return false;
        displayedOnReOpen = _prefs.getBoolean("displayedOnReOpen", displayedOnReOpen);
        return displayedOnReOpen;
    }


    /**
     * Gets user emailID
     *
     * @return emailId of user
     */
    public String getEmailID() {
        if(_prefs == null)
            return "";
        emailID = _prefs.getString("emailID", emailID);
        return emailID;
    }

    /**
     * Connection End time in mill seconds
     *
     * Time at which connection b/w client and server is breaked
     *
     * @return returns connection end time being executed
     */
    public long getEndConnectionInMillis() {
        if(_prefs == null)
            return 0;
        // The key starts with a capital E, matching setEndConnectionInMillis.
        EndConnectionInMillis = _prefs.getLong("EndConnectionInMillis", EndConnectionInMillis);
        return EndConnectionInMillis;
    }

    public Boolean getEnforceToCompleteRewardAd() {
        if(_prefs == null)
            return false;
        enforceToCompleteRewardAd = _prefs.getBoolean("enforceToCompleteRewardAd", enforceToCompleteRewardAd);
        return enforceToCompleteRewardAd;
    }

    /**
     * User Account expiry date return
     *
     * @return account expiry date
     */
    public String getExpiryDate() {
        if(_prefs == null)
            return "";
        expiryDate = _prefs.getString("expiryDate", expiryDate);
        return expiryDate;
    }

    /**
     * User Account expiry date Object return
     *
     * @return account expiry date
     */
    public String getExpiryDateObject() {
        if(_prefs == null)
            return "";
        expiryDateObject = _prefs.getString("expiryDateObject", expiryDateObject);
        return expiryDateObject;
    }

    /**
     * Firebase UId
     *
     * @return firebaseAuthUId
     */
    public String getFirebaseAuthUId() {
        if(_prefs == null)
            return "";
        firebaseAuthUId = _prefs.getString("firebaseAuthUId", firebaseAuthUId);
        return firebaseAuthUId;
    }

    /**
     * Gets the Firebase device ID
     *
     * @return Firebase device ID
     */
    public long getFirebaseDeviceID() {
        if(_prefs == null)
            return firebaseDeviceID;
        firebaseDeviceID = _prefs.getLong("firebaseDeviceID", firebaseDeviceID);
        return firebaseDeviceID;
    }

    /**
     * Returns Firebase Token
     *
     * @return firebaseToken
     */
    public String getFirebaseToken() {
        if(_prefs == null)
            return "";
        firebaseToken = _prefs.getString("firebaseToken", firebaseToken);
        return firebaseToken;
    }

    /**
     * Period after which In-App rating pop up shows
     *
     * @return inAppRatePopup
     */
    public long getInAppRatePopup() {
        // With a null _prefs the field is returned, so this gives 3 unless an earlier read changed
        // it.
        if(_prefs == null)
            return inAppRatePopup;
        inAppRatePopup = _prefs.getLong("inAppRatePopup", inAppRatePopup);
        return inAppRatePopup;
    }

    /**
     * Gets the information displayed on info tab
     *
     * @return infoScreenMessage
     */
    public String getInfoScreenMessage() {
        if(_prefs == null)
            return "";
        infoScreenMessage = _prefs.getString("infoScreenMessage", infoScreenMessage);
        return infoScreenMessage;
    }

    /**
     * Connection initialization Time in Millis Seconds
     *
     * Time at which connection b/w client and server starts
     * @return initConnectionInMillis
     */
    public long getInitConnectionInMillis() {
        if(_prefs == null)
            return 0;
        initConnectionInMillis = _prefs.getLong("initConnectionInMillis", initConnectionInMillis);
        return initConnectionInMillis;
    }

    /**
     * Gets Installed Application UNIX Time
     *
     * @return UnixTime
     */
    public long getInstallUnixTime() {
        if(_prefs == null)
            return installUnixTime;
        installUnixTime = _prefs.getLong("installUnixTime", installUnixTime);
        return installUnixTime;
    }

    /**
     *
     * Gets Integer Primary Key of the device
     * @return intPkDeviceID
     */
    public String getIntPkDeviceID() {
        if(_prefs == null)
            return "";
        intPkDeviceID = _prefs.getString("intPkDeviceID", intPkDeviceID);
        return intPkDeviceID;
    }

    /**
     * Gets user account type
     *
     * @return if free, premium or trial
     */
    public int getIsFreeOrTrialOrPremium() {
        // Both fallbacks give 1: the null _prefs case and the field's starting value.
        if(_prefs == null)
            return 1;
        isFreeOrTrialOrPremium = _prefs.getInt("isFreeOrTrialOrPremium", isFreeOrTrialOrPremium);
        return isFreeOrTrialOrPremium;
    }

    /**
     * Gets if it is the first ad for Fullscreen Add
     *
     * @return
     */
    public Boolean getIsFullScreenFirstTimeAd() {
        if(_prefs == null)
            return false;
        isFullScreenFirstTimeAd = _prefs.getBoolean("isFullScreenFirstTimeAd", isFullScreenFirstTimeAd);
        return isFullScreenFirstTimeAd;
    }

    public Boolean getIsFullScreenFirstTimeShouldShow() {
        if(_prefs == null)
            return false;
        // The key is "isFullScreenAdShouldShow", not the method name. It must stay the same as in
        // setIsFullScreenFirstTimeShouldShow.
        isFullScreenAdShouldShow = _prefs.getBoolean("isFullScreenAdShouldShow", isFullScreenAdShouldShow);
        return isFullScreenAdShouldShow;
    }

    public long getLastPopupShown() {
        if(_prefs == null)
            return 0;
        lastPopupShown = _prefs.getLong("lastPopupShown", lastPopupShown);
        return lastPopupShown;
    }

    /**
     * To determine last position of a selected server
     *
     * @return lastSelectedServerPosition
     */
    public int getLastSelectedServerPosition() {
        if(_editor == null)
            return 0;
        lastSelectedServerPosition = _prefs.getInt("lastSelectedServerPosition", lastSelectedServerPosition);
        return lastSelectedServerPosition;
    }

    public int getLoadingAdPopupMaxShowTimeMs() {
        // With a null _prefs this returns 0. With an absent key it returns the field, which starts
        // at 8000.
        if(_prefs == null)
            return 0;
        loadingAdPopupMaxShowTimeMs = _prefs.getInt("loadingAdPopupMaxShowTimeMs", loadingAdPopupMaxShowTimeMs);
        return loadingAdPopupMaxShowTimeMs;
    }

    public int getLoadingAdPopupMinShowTimeMs() {
        // With a null _prefs this returns 0. With an absent key it returns the field, which starts
        // at 3000.
        if(_prefs == null)
            return 0;
        loadingAdPopupMinShowTimeMs = _prefs.getInt("loadingAdPopupMinShowTimeMs", loadingAdPopupMinShowTimeMs);
        return loadingAdPopupMinShowTimeMs;
    }

    /**
     * Maximum time a single session will last
     *
     * @return maxSessionTime
     */
    public String getMaxSessionTime() {
        // With a null _prefs this returns an empty string. With an absent key it returns the
        // field, which starts at "60000".
        if(_prefs == null)
            return "";
        // Stored as a String, not a number, so reading this key with getInt or getLong would throw
        // ClassCastException. The value stays whatever text was set.
        maxSessionTime = _prefs.getString("maxSessionTime", maxSessionTime);
        return maxSessionTime;
    }

    public String getNodeIP() {
        if(_prefs == null)
            return "";
        nodeIP = _prefs.getString("nodeIP", nodeIP);
        return nodeIP;
    }

    public int getNodePort() {
        if(_prefs == null)
            return 443;
        nodePort = _prefs.getInt("nodePort", nodePort);
        return nodePort;
    }

    /**
     * Gets the order ID of the purchase
     *
     * @return orderID
     */
    public String getOrderId() {
        if(_prefs == null)
            return "";
        orderId = _prefs.getString("orderId", orderId);
        return orderId;
    }

    /**
     * Package name of the purchase
     *
     * @return packageName
     */
    public String getPackageName() {
        if(_prefs == null)
            return "";
        packageName = _prefs.getString("packageName", packageName);
        return packageName;
    }

    /**
     * Gets user Password
     *
     * @return password
     */
    public String getPassword() {
        if(_prefs == null)
            return "";
        password = _prefs.getString("password", password);
        return password;
    }

    /**
     * Get pop up duration
     *
     * @return popupPeriod
     */
    public long getPopupPeriod() {
        // With a null _prefs the field is returned, so this gives 7 unless an earlier read changed
        // it.
        if(_prefs == null)
            return popupPeriod;
        popupPeriod = _prefs.getLong("popupPeriod", popupPeriod);
        return popupPeriod;
    }

    /**
     * Purchase State of the plan
     *
     * @return purchaseState
     */
    public String getPurchaseState() {
        if(_prefs == null)
            return "";
        purchaseState = _prefs.getString("purchaseState", purchaseState);
        return purchaseState;
    }

    /**
     * Gets Purchase Time in Millis
     *
     * Time at which the premium purchase made
     *
     * @return purchaseTimeMillis
     */
    public String getPurchaseTimeMillis() {
        if(_prefs == null)
            return "";
        // Stored as a String even though it holds a time in millis. Reading it with getLong would
        // throw ClassCastException.
        purchaseTimeMillis = _prefs.getString("purchaseTimeMillis", purchaseTimeMillis);
        return purchaseTimeMillis;
    }

    /**
     * Purchase Token of the premium plan purchase.
     *
     * @return purchaseToken
     */
    public String getPurchaseToken() {
        if(_prefs == null)
            return "";
        purchaseToken = _prefs.getString("purchaseToken", purchaseToken);
        return purchaseToken;
    }

    /**
     * Free time left to be used by user
     *
     * @return remainingTime
     */
    public long getRemainingTime() {
        // With a null _prefs this returns 0. With an absent key it returns the field, which starts
        // at 100.
        if(_prefs == null)
            return 0;
        remainingTime = _prefs.getLong("remainingTime", remainingTime);
        return remainingTime;
    }

    /**
     * Returns boolean status of Removal of Server
     *
     * States if servers marked for removal are left out of the server list
     *
     * @return removalOfServer
     */
    public boolean getRemovalOfServer() {
        if(_prefs == null)
            return false;
        removalOfServer = _prefs.getBoolean("removalOfServer", removalOfServer);
        return removalOfServer;
    }

    /**
     * Gets Request Delay of ad
     *
     * @return requestDelay
     */
    public long getRequestDelay() {
        if(_prefs == null)
            return 0;
        requestDelay = _prefs.getLong("requestDelay", requestDelay);
        return requestDelay;
    }

    /**
     * Gets Route Prefix name
     *
     * @return routePrefix
     */
    public String getRoutePrefix() {
        // With a null _prefs this returns "default". With an absent key it returns the field,
        // which starts at "Auto".
        if(_prefs == null)
            return "default";
        routePrefix = _prefs.getString("routePrefix", routePrefix);
        return routePrefix;
    }

    /**
     * Security token which can be used by client if necessary
     *
     * @return secretString
     */
    public String getSecretString() {
        if(_prefs == null)
            return secretString;
        secretString = _prefs.getString("secretString", secretString);
        return secretString;
    }

    /**
     * Gets position of the server which is currently selected
     *
     * @return selected server position
     */
    public int getSelectedServerPosition() {
        if(_prefs == null)
            return 0;
        selectedServerPosition = _prefs.getInt("selectedServerPosition", selectedServerPosition);
        return selectedServerPosition;
    }

    /**
     * Gets the list place numbers of the servers to be removed from the server list
     *
     * @return list place numbers, or null if none could be read
     */
    public ArrayList<Integer> getSelectedServerPositionForRemove(){
        if(_prefs == null)
            return null;
        ArrayList<Integer> arrayListDeserialized;
        try{
            // The key holds a JSON array of integers written by
            // setSelectedServerPositionForRemove, such as "[2,5]". Text that Gson cannot read as
            // that type lands in the catch and gives null, so callers must check for null before
            // use.
            arrayListDeserialized = new Gson().fromJson(_prefs.getString("selectedServerPositionForRemove", selectedServerPositionForRemove),
                    new TypeToken<ArrayList<Integer>>(){}.getType());

        }catch (Exception e){
            arrayListDeserialized = null;
        }
        return arrayListDeserialized;
    }

    /**
     * Server name which to be shown in app
     *
     * @return selectedServerDisplayName
     */
    public String getServer() {
        if(_prefs == null)
            return "";
        server = _prefs.getString("server", server);
        return server;
    }

    /**
     * Gets the server's current date
     *
     * @return serverCurrentDate
     */
    public String getServerCurrentDate() {
        if(_prefs == null)
            return "";
        serverCurrentDate = _prefs.getString("serverCurrentDate", serverCurrentDate);
        return serverCurrentDate;
    }

    /**
     * Returns the list of servers
     *
     * Parsed from the stored JSON list, with servers marked for removal left out
     *
     * @return serverList
     */
    public ArrayList<Server> getServerList(){
        Log.wtf("-this","1251 Get Serverlist called");
        ArrayList<Server> serverArrayList = new ArrayList<Server>();
        ArrayList<Server> serverListDeserialized = new ArrayList<Server>();
        // With a null _prefs the empty list is returned before any stored data is read or logged.
        if(_prefs == null)
            return serverArrayList;
        try{
            // The field takes the raw stored text even when it fails to parse below.
            // getServerListForCheck falls back to this field when the key is absent.
            serverList = _prefs.getString("serverList","");
            Log.wtf("-this","1251 Settings Serverlist : " + serverList);
            // Read before parsing. A null result, from unreadable JSON or a null _prefs, turns the
            // removal filter off rather than failing.
            ArrayList<Integer> removalPositions = getSelectedServerPositionForRemove();

            // Stored text that does not parse as a JSON array throws here, and the outer catch
            // then returns an empty list.
            JSONArray json = new JSONArray(serverList);
            Log.wtf("-this","1265 Json List Size : " + json.length());
            for(int i=0;i<json.length();i++)
            {
                // Every element must be a JSON object with integer listPlaceNumber and
                // isFreeOrTrialOrPremium and string displayString, flagImageUrl, routeID and
                // routePrefix. One element that breaks this throws and discards the whole list,
                // not just that entry.
                JSONObject obj = (JSONObject) json.get(i);
                Server serverit = new Server(obj.getInt("listPlaceNumber"), obj.getInt("isFreeOrTrialOrPremium"),
                        obj.getString("displayString"), obj.getString("flagImageUrl"),
                        obj.getString("routeID"), obj.getString("routePrefix")+"");
                serverArrayList.add(serverit);
            }

            // The list is sorted before removal. Removal matches entries by listPlaceNumber, not
            // by index, so the final order comes from Server.serverNodeListComparator whichever
            // entries are dropped.
            Collections.sort(serverArrayList, Server.serverNodeListComparator);
            Log.wtf("-this","1277 collection List Size : " + serverArrayList.size());

            // a failure while removing keeps the parsed list
            try {
                Log.wtf("-this"," 1279 default removalPositions : " + removalPositions);
                Log.wtf("-this"," 1280 default getRemovalOfServer : " + getRemovalOfServer());

                // The filter runs only when a removal list was read and the removal flag is also
                // set; either one alone leaves the list whole. Entries are removed in place, so if
                // an exception stops the loop partway, the entries already dropped stay dropped.
                if(removalPositions != null && getRemovalOfServer()) {
                    for (int i = 0; i < serverArrayList.size(); i++) {
                        for(int j=0;j < removalPositions.size();j++) {
                            if (serverArrayList.get(i).getListPlaceNumber() == removalPositions.get(j)) {
                                // After a removal the next entry shifts down into index i, so i is
                                // stepped back to check it. The break stops comparing the removed
                                // entry against further numbers. Example: place numbers [1, 2, 3]
                                // with removal list [2] leave [1, 3].
                                serverArrayList.remove(i);
                                i--;
                                break;
                            }
                        }
                    }
                }
                Log.wtf("-this","1289 serverArrayList Size : " + serverArrayList.size());
            }catch (Exception e){
                e.printStackTrace();
            }


        }catch (Exception e){
            // unreadable stored list gives an empty list
            serverArrayList = serverListDeserialized;
            e.printStackTrace();
        }
        Log.wtf("-thisss","1289 Get Serverlist Size : " + serverArrayList.size());

        return serverArrayList;
    }


    /**
     * Returns String List of Servers
     *
     * Holds String of all the servers
     *
     * @return string servers list
     */
    public String getServerListForCheck() {
        if(_prefs == null)
            return "";
        String getServerList = "";
        try {
            // Returns the stored text unparsed and unfiltered, so servers marked for removal are
            // still in it. With no stored key the fallback is whatever getServerList last read, or
            // empty before any read.
            getServerList = _prefs.getString("serverList", serverList);
        }catch (Exception e){
            getServerList = "";
            e.printStackTrace();
        }
        return getServerList;
    }

    /**
     * To determine server position in list of servers
     *
     * @return serverListPosition
     */
    public int getServerListPosition() {
        if(_prefs == null)
            return 0;
        serverListPosition = _prefs.getInt("serverListPosition", serverListPosition);
        return serverListPosition;
    }


    public Boolean getShowAdOnReOpen() {
        if(_prefs == null)
            return false;
        showAdOnReOpen = _prefs.getBoolean("showAdOnReOpen", showAdOnReOpen);
        return showAdOnReOpen;
    }

    public Boolean getShowMainScreenBannerAdForPinBasedPremiumUser() {
        // With a null _prefs this returns false. With an absent key it returns the field, which
        // starts at true.
        if(_prefs == null)
            return false;
        showMainScreenBannerAdForPinBasedPremiumUser = _prefs.getBoolean("showMainScreenBannerAdForPinBasedPremiumUser", showMainScreenBannerAdForPinBasedPremiumUser);
        return showMainScreenBannerAdForPinBasedPremiumUser;
    }

    /**
     * Gets the SKU of the purchase
     *
     * @return sku
     */
    public String getSku() {
        if(_prefs == null)
            return "";
        sku = _prefs.getString("sku", sku);
        return sku;
    }

    public String getSpeedTestScreenBrowserUrl() {
        // With a null _prefs this returns "default". With an absent key it returns the field,
        // which starts empty.
        if(_prefs == null)
            return "default";
        speedTestScreenBrowserUrl = _prefs.getString("speedTestScreenBrowserUrl", speedTestScreenBrowserUrl);
        return speedTestScreenBrowserUrl;
    }

    public Boolean getStartedFirstLunch() {
        if(_prefs == null)
            return true;
        startedFirstLunch = _prefs.getBoolean("startedFirstLunch", startedFirstLunch);
        return startedFirstLunch;
    }

    /**
     * Gets the type of full screen ad shown on startup
     *
     * @return startupFullScreenAdType
     */
    public int getStartupFullScreenAdType() {
        // With a null _prefs this returns 0. With an absent key it returns the field, which starts
        // at 1.
        if(_prefs == null)
            return 0;
        startupFullScreenAdType = _prefs.getInt("startupFullScreenAdType", startupFullScreenAdType);
        return startupFullScreenAdType;
    }

    public int getTapDelayOfPinScreenButtonMillis() {
        if(_prefs == null)
            return 0;
        tapDelayOfPinScreenButtonMillis = _prefs.getInt("tapDelayOfPinScreenButtonMillis", tapDelayOfPinScreenButtonMillis);
        return tapDelayOfPinScreenButtonMillis;
    }

    public int getTapDelayOfShareScreenButtonMillis() {
        if(_prefs == null)
            return 0;
        tapDelayOfShareScreenButtonMillis = _prefs.getInt("tapDelayOfShareScreenButtonMillis", tapDelayOfShareScreenButtonMillis);
        return tapDelayOfShareScreenButtonMillis;
    }

    public int getTapDelayOfSpeedtestScreenButtonMillis() {
        if(_prefs == null)
            return 0;
        tapDelayOfSpeedtestScreenButtonMillis = _prefs.getInt("tapDelayOfSpeedtestScreenButtonMillis", tapDelayOfSpeedtestScreenButtonMillis);
        return tapDelayOfSpeedtestScreenButtonMillis;
    }

    /**
     * Gets the UDID of the device
     *
     * @return udid
     */
    public String getUdid() {
        if(_prefs == null)
            return "";
        udid = _prefs.getString("udid", udid);
        return udid;
    }

    public String getUserCountry() {
        if(_prefs == null)
            return "";
        userCountry = _prefs.getString("userCountry", userCountry);
        return userCountry;
    }

    /**
     * User name which is used to connect to the server.
     *
     * @return userName
     */
    public String getUserName() {
        if(_prefs == null)
            return "";
        userName = _prefs.getString("userName", userName);
        return userName;
    }

    /**
     * User account type like FREE, TRIAL, PREMIUM
     *
     * @return userType
     */
    public String getUserType() {
        // With a null _prefs this returns an empty string. With an absent key it returns the
        // field, which starts at "1".
        if(_prefs == null)
            return "";
        userType = _prefs.getString("userType", userType);
        return userType;
    }


    public String getdelayConnectingPopupFirstString() {
        // With a null _prefs this returns an empty string. With an absent key it returns the
        // field, which starts at "Initializing..".
        if(_prefs == null)
            return "";
        delayConnectingPopupFirstString = _prefs.getString("delayConnectingPopupFirstString", delayConnectingPopupFirstString);
        return delayConnectingPopupFirstString;
    }

    public String getdisplayNoticeOnTapConnectMessageString() {
        if(_prefs == null)
            return "";
        displayNoticeOnTapConnectMessageString = _prefs.getString("displayNoticeOnTapConnectMessageString", displayNoticeOnTapConnectMessageString);
        return displayNoticeOnTapConnectMessageString;
    }

    /**
     * Gets if user is eligible for link purchase
     *
     * @return if true, eligible for purchase
     */
    public boolean isEligibleForLinkPurchase() {
        if(_prefs == null)
            return false;
        // The key carries the "is" prefix that the setter name setEligibleForLinkPurchase drops.
        // Both must keep the same key.
        isEligibleForLinkPurchase = _prefs.getBoolean("isEligibleForLinkPurchase", isEligibleForLinkPurchase);
        return isEligibleForLinkPurchase;
    }

    /**
     * Gets if user is eligible for trial
     *
     * @return if true, user is eligible for trial
     */
    public boolean isEligibleForTrial() {
        if(_prefs == null)
            return false;
        // The key carries the "is" prefix that the setter name setEligibleForTrial drops. Both
        // must keep the same key.
        isEligibleForTrial = _prefs.getBoolean("isEligibleForTrial", isEligibleForTrial);
        return isEligibleForTrial;
    }

    /**
     * Gets if user plan is expired or active
     *
     * @return if true, user plan is expired
     */
    public boolean isExpired() {
        if(_prefs == null)
            return false;
        // The key carries the "is" prefix that the setter name setExpired drops. Both must keep
        // the same key.
        isExpired = _prefs.getBoolean("isExpired", isExpired);
        return isExpired;
    }

    /**
     * Gets if the app is used for first time or not
     *
     * @return if true, app is used for the first time
     */
    public boolean isFirstTime() {
        // With a null _prefs this returns false. With an absent key it returns the field, which
        // starts at true.
        if(_prefs == null)
            return false;
        firstTime = _prefs.getBoolean("firstTime", firstTime);
        return firstTime;
    }

    /**
     * Gets if the popup is opened or not
     *
     * @return if popup is opened
     */
    public boolean isPopupOpened() {
        if(_prefs == null)
            return popupOpened;
        popupOpened = _prefs.getBoolean("popupOpened", popupOpened);
        return popupOpened;
    }

    /**
     * Gets if the add can be displayed or not
     *
     * @return if true, add should allow for display
     */
    public boolean isShowAd() {
        if(_prefs == null)
            return false;
        showAd = _prefs.getBoolean("showAd", showAd);
        return showAd;
    }

    /**
     * Sets status of acknowledge state
     *
     * @param value acknowledge status
     *
     */
    public void setAcknowledgementState(String value) {
        if(_editor == null)
            return ;
        _editor.putString("acknowledgementState", value);
    }

    /**
     * Sets Type of ad
     *
     * @param value type of ad
     *
     */
    public void setAdType(String value) {
        if(_editor == null)
            return ;
        _editor.putString("adType", value);
    }

    /**
     * Sets the add type
     *
     * @param value add type
     *
     */
    public void setAddType(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("addType", value);
    }

    /**
     * Sets ads after days
     *
     * @param value ads after days
     *
     */
    public void setAdsAfterDays(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("adsAfterDays", value);
    }

    /**
     * Sets Any connect server
     *
     * @param value any connect server
     *
     */
    public void setAnyConnectServer(String value) {
        if(_editor == null)
            return ;
        _editor.putString("anyConnectServer", value);
    }

    /**
     * Sets the type of full screen ad shown on connect
     *
     * @param value type of connectFullscreenAdType
     */
    public void setConnectFullScreenAdType(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("connectFullScreenAdType", value);
    }

    /**
     * Connection Delay in Millis
     *
     * @param value connection delay in millis
     *
     */
    public void setConnectionDelay(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("connectionDelay", value);
    }

    /**
     * Connection established Unix Time
     *
     * Time at which connection between client and server is established in Unix Time format
     *
     * @param value  connection unix time
     *
     */
    public void setConnectionUnixTime(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("connectionUnixTime", value);
    }

    /**
     * Sets consumption state
     *
     * @param value  consumption state
     *
     */
    public void setConsumptionState(String value) {
        if(_editor == null)
            return ;
        _editor.putString("consumptionState", value);
    }

    /**
     * Sets Country Name
     *
     * @param value name of country
     *
     */
    public void setCountryName(String value) {
        if(_editor == null)
            return ;
        _editor.putString("countryName", value);
    }

    /**
     * Set if connecting popup should be delayed
     *
     * @param value if set true, connecting popup will be delayed
     */
    public void setDelayConnectingPopup(Boolean value) {
        if(_editor == null)
            return ;
        // Same key spelling as getDelayConnectingPopup. value is unboxed for putBoolean, so null
        // throws NullPointerException.
        _editor.putBoolean("delayConnectingPoup", value);
    }

    /**
     *  Set the Delay Connecting Popup by millis
     *
     * @param value value of delay in millisecond
     */
    public void setDelayConnectingPopupMillis(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("delayConnectingPopupMillis", value);
    }

    /**
     * Sets the type of full screen ad shown on disconnect.
     *
     * @param value  type of disconnect ad
     *
     */
    public void setDisconnectFullScreenAdType(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("disconnectFullScreenAdType", value);
    }

    /**
     * Sets if the VPN session is disconnected when an ad is not completed
     *
     * @param value if true, the VPN session is disconnected on an incomplete ad
     *
     */
    public void setDisconnectVpnSessionOnIncompleteAdd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing for putBoolean.
        _editor.putBoolean("disconnectVpnSessionOnIncompleteAdd", value);
    }

    /**
     * Sets if display premium banner ad  is to be shown or not
     *
     * @param value premium banner ad
     *
     */
    public void setDisplayBuyPremiumScreenBannerAdd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayBuyPremiumScreenBannerAdd", value);
    }

    /**
     * Sets if the connecting ad do need to show to the client or not
     *
     * @param value connecting ad
     *
     */
    public void setDisplayConnectingPopupBannerAdd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayConnectingPopupBannerAdd", value);
    }

    /**
     * Sets coupon ad
     *
     * @param value coupon ad
     *
     */
    public void setDisplayCouponScreenBannerAdd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayCouponScreenBannerAdd", value);
    }

    /**
     * Sets if the banner ad is shown on the disconnect popup
     *
     * @param value disconnect popup banner ad
     *
     */
    public void setDisplayDisconnectPopupBannerAdd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayDisconnectPopupBannerAdd", value);
    }

    public void setDisplayFullScreenAdOnConnect(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayFullScreenAdOnConnect", value);
    }

    public void setDisplayFullScreenAdOnCountrySelect(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayFullScreenAdOnCountrySelect", value);
    }

    public void setDisplayFullScreenAdOnReOpen(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayFullScreenAdOnReOpen", value);
    }

    public void setDisplayFullScreenAdd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayFullScreenAdd", value);
    }

    public void setDisplayFullScreenAddOnDisconnect(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayFullScreenAddOnDisconnect", value);
    }

    public void setDisplayFullScreenAddOnStartup(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayFullScreenAddOnStartup", value);
    }

    public void setDisplayInfoScreenBannerAdd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayInfoScreenBannerAdd", value);
    }


    public void setDisplayInformDisconnectedVpnPopupBannerAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayInformDisconnectedVpnPopupBannerAd", value);
    }

    public void setDisplayLoadingAdPopupBannerAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayLoadingAdPopupBannerAd", value);
    }

    public void setDisplayMainScreenBannerAdd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayMainScreenBannerAdd", value);
    }

    public void setDisplayMenuScreenBannerAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayMenuScreenBannerAd", value);
    }


    public void setDisplayNoticeOnTapConnectButton(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing. The notice text itself is stored
        // separately by setDisplayNoticeOnTapConnectMessageString.
        _editor.putBoolean("displayNoticeOnTapConnectButton", value);
    }

    /**
     * Sets the display message which will be shown in popup for Tap to connect
     * <p>
     * This two below methods are for Connect button, if this need to be implemented.
     * <p>
     * setDisplayNoticeOnTapConnectButton - This need to be set true
     * <p>
     * setDisplayNoticeOnTapConnectMessageString - This need to be set with the message
     *
     * @param value
     */
    public void setDisplayNoticeOnTapConnectMessageString(String value) {
        if (_editor == null)
            return;
        _editor.putString("displayNoticeOnTapConnectMessageString", value);
    }

    public void setDisplayOnTapFaqsInterstitialAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayOnTapFaqsInterstitialAd", value);
    }

    public void setDisplayOnTapMyAccountInterstitialAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayOnTapMyAccountInterstitialAd", value);
    }

    public void setDisplayOnTapPinInterstitialAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayOnTapPinInterstitialAd", value);
    }

    public void setDisplayOnTapShareWithFriendsInterstitialAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayOnTapShareWithFriendsInterstitialAd", value);
    }

    public void setDisplayOnTapSpeedtestInterstitialAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayOnTapSpeedtestInterstitialAd", value);
    }

    public void setDisplayPinScreen(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayPinScreen", value);
    }

    public void setDisplayPinScreenBannerAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayPinScreenBannerAd", value);
    }

    public void setDisplayRewardAdScreen(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayRewardAdScreen", value);
    }

    public void setDisplayShareScreen(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayShareScreen", value);
    }

    public void setDisplayShareScreenBannerAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayShareScreenBannerAd", value);
    }

    public void setDisplaySpeedtestScreen(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displaySpeedtestScreen", value);
    }

    public void setDisplaySpeedtestScreenBannerAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displaySpeedtestScreenBannerAd", value);
    }

    public void setDisplayedOnReOpen(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("displayedOnReOpen", value);
    }

    /**
     * Sets if the user is eligible for linkPurchase or not
     *
     * @param value If true, USER is Eligible for Link Purchase
     *
     */
    public void setEligibleForLinkPurchase(boolean value) {
        if(_editor == null)
            return ;
        _editor.putBoolean("isEligibleForLinkPurchase", value);
    }

    /**
     * Sets if the user is able to access Trial version
     *
     * @param value if true then USER is Eligible for TRIAL
     *
     */
    public void setEligibleForTrial(boolean value) {
        if(_editor == null)
            return ;
        _editor.putBoolean("isEligibleForTrial", value);
    }

    /**
     * Sets user emailID
     *
     * @param value the emailID
     *
     */
    public void setEmailID(String value) {
        if(_editor == null)
            return ;
        _editor.putString("emailID", value);
    }

    /**
     * Sets connection End Time in millis
     *
     * @param value connection end time in millis
     *
     */
    public void setEndConnectionInMillis(long value) {
        if(_editor == null)
            return ;
        // The key starts with a capital E, matching getEndConnectionInMillis.
        _editor.putLong("EndConnectionInMillis", value);
    }

    public void setEnforceToCompleteRewardAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("enforceToCompleteRewardAd", value);
    }

    /**
     * Sets if the user account is expired or not
     *
     * @param value If true then USER account is EXPIRED
     *
     */
    public void setExpired(boolean value) {
        if(_editor == null)
            return ;
        _editor.putBoolean("isExpired", value);
    }

    /**
     * Sets expiry date of the user account
     * @param value the expiryDate
     *
     */
    public void setExpiryDate(String value) {
        if(_editor == null)
            return ;
        _editor.putString("expiryDate", value);
    }

    /**
     * Sets expiry date object for the user account
     *
     * @param value expiry date object
     *
     */
    public void setExpiryDateObject(String value) {
        if(_editor == null)
            return ;
        _editor.putString("expiryDateObject", value);
    }

    /**
     * Sets FirebaseAuthUId for the USER account
     *
     * @param value firebase authentication for the user account
     *
     */
    public void setFirebaseAuthUId(String value) {
        if(_editor == null)
            return ;
        _editor.putString("firebaseAuthUId", value);
    }

    /**
     * Sets Firebase device ID
     *
     * @param value firebase device ID
     *
     */
    public void setFirebaseDeviceID(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("firebaseDeviceID", value);
    }

    /**
     * Sets Firebase token allocated for the USER
     *
     * @param value firebase token of the user
     *
     */
    public void setFirebaseToken(String value) {
        if(_editor == null)
            return ;
        _editor.putString("firebaseToken", value);
    }

    /**
     * Sets first time status
     *
     * If first time is USER first time the service is used
     *
     * @param value true if USER is using the service for first time
     *
     */
    public void setFirstTime(boolean value) {
        if(_editor == null)
            return ;
        _editor.putBoolean("firstTime", value);
    }

    /**
     * Sets the in-app rating for the pop up rating
     *
     * @param value provide the user to give rating
     *
     */
    public void setInAppRatePopup(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("inAppRatePopup", value);
    }

    /**
     * Sets information display message
     *
     * @param value information display message
     */
    public void setInfoScreenMessage(String value) {
        if(_editor == null)
            return ;
        _editor.putString("infoScreenMessage", value);
    }

    /**
     * Sets connection initialization time in millis
     *
     * Time at which connection between client and server starts
     *
     * @param value  initiate connection in millis
     *
     */
    public void setInitConnectionInMillis(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("initConnectionInMillis", value);
    }

    /**
     * Sets UNIX format installation time
     *
     * @param value UNIX format installed time
     *
     */
    public void setInstallUnixTime(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("installUnixTime", value);
    }

    /**
     * Sets value of Integer primary Key for the device
     *
     * @param value primary key
     *
     */
    public void setIntPkDeviceID(String value) {
        if(_editor == null)
            return ;
        _editor.putString("intPkDeviceID", value);
    }

    /**
     * Sets account separation for different USER accounts
     *
     * Separate FREE, PREMIUM and TRIAL USER accounts
     *
     * @param value account type
     *
     */
    public void setIsFreeOrTrialOrPremium(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("isFreeOrTrialOrPremium", value);
    }

    /**
     * Sets if status if an ad will be displayed firsttime in the user session
     *
     * @param value
     */
    public void setIsFullScreenFirstTimeAd(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("isFullScreenFirstTimeAd", value);
    }

    public void setIsFullScreenFirstTimeShouldShow(Boolean value) {
        if(_editor == null)
            return ;
        // Same key as getIsFullScreenFirstTimeShouldShow. A null value throws NullPointerException
        // on unboxing.
        _editor.putBoolean("isFullScreenAdShouldShow", value);
    }

    public void setLastPopupShown(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("lastPopupShown", value);
    }

    /**
     * Sets Position of the server selected from the list the servers
     *
     * @param value  position of selected server
     *
     */
    public void setLastSelectedServerPosition(int value) {
        if(_prefs == null)
            return ;
        _editor.putInt("lastSelectedServerPosition", value);
    }

    /**
     *  Set max time for which loading popup will be displayed
     *
     * @param value
     */
    public void setLoadingAdPopupMaxShowTimeMs(int value) {
        if(_editor == null)
            return ;
        // Nothing here keeps the stored maximum at or above the minimum. The defaults are 3000 and
        // 8000 ms.
        _editor.putInt("loadingAdPopupMaxShowTimeMs", value);
    }

    /**
     * Set the min time for which loading popup will be displayed
     *
     * @param value
     */
    public void setLoadingAdPopupMinShowTimeMs(int value) {
        if(_editor == null)
            return ;
        // No check against the stored maximum is made here.
        _editor.putInt("loadingAdPopupMinShowTimeMs", value);
    }

    /**
     * Sets maximum session time
     *
     * @param value max session maxSessionTime
     *
     */
    public void setMaxSessionTime(String value) {
        if(_editor == null)
            return ;
        _editor.putString("maxSessionTime", value);
    }

    /**
     * Sets Node IP of the server
     *
     * @param value  node IP allocated for the server
     *
     */
    public void setNodeIP(String value) {
        if(_editor == null)
            return ;
        _editor.putString("nodeIP", value);
    }

    /**
     * Sets  Nodeport of the selected server
     *
     * @param value node port of the selected server
     *
     */
    public void setNodePort(int value) {
        if(_editor == null)
            return ;
        // Stored as an int with no range check; getNodePort falls back to 443.
        _editor.putInt("nodePort", value);
    }

    /**
     * Set the order ID provided during payment
     *
     * @param value order ID for payment
     *
     */
    public void setOrderId(String value) {
        if(_editor == null)
            return ;
        _editor.putString("orderId", value);
    }

    /**
     * Sets Package name of the purchase
     *
     * @param value package name
     *
     */
    public void setPackageName(String value) {
        if(_editor == null)
            return ;
        _editor.putString("packageName", value);
    }

    /**
     * Sets user account password for management
     *
     * @param value password of the account
     *
     */
    public void setPassword(String value) {
        if(_editor == null)
            return ;
        _editor.putString("password", value);
    }

    /**
     * Sets PopUP opening
     *
     * @param value popup
     *
     */
    public void setPopupOpened(boolean value) {
        if(_editor == null)
            return ;
        _editor.putBoolean("popupOpened", value);
    }

    /**
     *
     * Sets time period after which PopUP will be opened.
     *
     * @param value popup period
     *
     */
    public void setPopupPeriod(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("popupPeriod", value);
    }

    /**
     * Sets purchase state
     *
     * @param value purchase state
     *
     */
    public void setPurchaseState(String value) {
        if(_editor == null)
            return ;
        _editor.putString("purchaseState", value);
    }

    /**
     * set the Purchase Time for the order
     *
     * @param value purchase time in millis
     *
     */
    public void setPurchaseTimeMillis(String value) {
        if(_editor == null)
            return ;
        _editor.putString("purchaseTimeMillis", value);
    }

    /**
     *Sets the purchase token allocated for the order
     *
     * @param value purchase token
     *
     */
    public void setPurchaseToken(String value) {
        if(_editor == null)
            return ;
        _editor.putString("purchaseToken", value);
    }

    /**
     * Sets free time left to be used by user
     *
     * @param value remaining time that user account is to be used
     *
     */

    public void setRemainingTime(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("remainingTime", value);
    }

    /**
     * Sets server removal request.
     *
     * @param value status of the server.
     *
     */
    public void setRemovalOfServer(boolean value) {
        if(_editor == null)
            return ;
        // getServerList filters only when this flag is true and a removal list is stored; a stored
        // removal list alone has no effect.
        _editor.putBoolean("removalOfServer", value);
    }

    /**
     * Sets a delay in AD request
     *
     * @param value delay in ad request
     *
     */
    public void setRequestDelay(long value) {
        if(_editor == null)
            return ;
        _editor.putLong("requestDelay", value);
    }

    /**
     * Sets route prefix of the server.
     *
     * @param value route prefix of the server selected.
     *
     */
    public void setRoutePrefix(String value) {
        if(_editor == null)
            return ;
        _editor.putString("routePrefix", value);
    }

    /**
     * Sets secret string for the service
     *
     * @param value secret string setting for the server.
     *
     */
    public void setSecretString(String value) {
        if(_editor == null)
            return ;
        _editor.putString("secretString", value);
    }

    /**
     * Sets position of the selected server.
     *
     * @param value the position of selected server.
     *
     */
    public void setSelectedServerPosition(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("selectedServerPosition", value);
    }

    /**
     * Sets position of the selected server for removal
     *
     * @param removalPositions the position of removable server.
     *
     */
    public void setSelectedServerPositionForRemove(ArrayList<Integer> removalPositions) {
        if(_editor == null)
            return ;
        try{
            Gson gson = new Gson();
            // Serializes a copy of the argument, so [2, 5] is stored as "[2,5]". A null argument
            // makes addAll throw, and the catch then stores an empty string in place of a list.
            List<Integer> removalPositionsCopy = new ArrayList<Integer>();
            removalPositionsCopy.addAll(removalPositions);
            String json = gson.toJson(removalPositionsCopy);
            _editor.putString("selectedServerPositionForRemove", json);
        }catch (Exception e){
            _editor.putString("selectedServerPositionForRemove", "");
        }

    }

    /**
     * Sets server name
     *
     * @param value server for use.
     *
     */
    public void setServer(String value) {
        if(_editor == null)
            return ;
        _editor.putString("server", value);
    }

    /**
     * Sets server current date
     *
     * @param value server current date.
     *
     */
    public void setServerCurrentDate(String value) {
        if(_editor == null)
            return ;
        _editor.putString("serverCurrentDate", value);
    }

    /**
     * Sets server node list
     *
     * @param value string formatted node list
     */
    public void setServerList(String value) {
        if(_editor == null)
            return ;
        // Stored verbatim. It is parsed only later, by getServerList, so text that is not a valid
        // server array is accepted here and comes back as an empty list.
        _editor.putString("serverList", value);
    }

    /**
     * Sets the position of server
     *
     * @param value position of server.
     *
     */
    public void setServerListPosition(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("serverListPosition", value);
    }

    /**
     * Sets ad display status
     *
     * @param value ad display status
     *
     */
    public void setShowAd(boolean value) {
        if(_editor == null)
            return ;
        _editor.putBoolean("showAd", value);
    }

    /**
     * Sets if ad is shown when the app is reopened
     *
     * @param value if true, ad is shown on reopen.
     *
     */
    public void setShowAdOnReOpen(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("showAdOnReOpen", value);
    }

    /**
     * Sets if the main screen banner ad is shown for pin based premium users
     *
     * @param value if true, banner ad is shown
     *
     */
    public void setShowMainScreenBannerAdForPinBasedPremiumUser(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("showMainScreenBannerAdForPinBasedPremiumUser", value);
    }

    /**
     * Sets SKU of the purchase
     *
     * @param value SKU
     *
     */
    public void setSku(String value) {
        if(_editor == null)
            return ;
        _editor.putString("sku", value);
    }

    /**
     * Sets speed test screen browser url
     *
     * @param value speed test screen browser url
     *
     */
    public void setSpeedTestScreenBrowserUrl(String value) {
        if(_editor == null)
            return ;
        _editor.putString("speedTestScreenBrowserUrl", value);
    }

    /**
     * Sets if the first lunch has done
     *
     * @param value first lunch status for the user
     *
     */
    public void setStartedFirstLunch(Boolean value) {
        if(_editor == null)
            return ;
        // A null value throws NullPointerException on unboxing.
        _editor.putBoolean("startedFirstLunch", value);
    }

    /**
     * Sets fullscreen ad type will be startup ad
     *
     * @param value type of the add to be display on startup
     *
     */
    public void setStartupFullScreenAdType(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("startupFullScreenAdType", value);
    }

    /**
     * Sets Pin screen delay in Millis
     *
     * @param value pin screen millis for delay
     *
     */
    public void setTapDelayOfPinScreenButtonMillis(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("tapDelayOfPinScreenButtonMillis", value);
    }

    /**
     * Sets Delay in Millis for share screen
     *
     * @param value share screen delay in millis
     *
     */
    public void setTapDelayOfShareScreenButtonMillis(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("tapDelayOfShareScreenButtonMillis", value);
    }


    /**
     * Sets tap delay of speed test screen button millis
     *
     * @param value speedtest screen milli seconds
     *
     */
    public void setTapDelayOfSpeedtestScreenButtonMillis(int value) {
        if(_editor == null)
            return ;
        _editor.putInt("tapDelayOfSpeedtestScreenButtonMillis", value);
    }

    /**
     * UDID value for the device
     *
     * @param value udid for device
     *
     */
    public void setUdid(String value) {
        if(_editor == null)
            return ;
        _editor.putString("udid", value);
    }

    public void setUserCountry(String value) {
        if(_editor == null)
            return ;
        _editor.putString("userCountry", value);
    }

    /**
     * Sets Username of the device
     *
     * @param value name associated to the user account
     *
     */
    public void setUserName(String value) {
        if(_editor == null)
            return ;
        _editor.putString("userName", value);
    }

    /**
     * Sets User Account Type (FREE, PREMIUM, TRIAL)
     *
     * @param value account type
     *
     */
    public void setUserType(String value) {
        if(_editor == null)
            return ;
        _editor.putString("userType", value);
    }


    public void setdelayConnectingPopupFirstString(String value) {
        if (_editor == null)
            return;
        _editor.putString("delayConnectingPopupFirstString", value);
    }



}
