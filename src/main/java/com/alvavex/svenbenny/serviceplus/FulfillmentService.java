/*
 * Runs as a bound Android service that owns the client for the brand's backend API. On creation it
 * restores the saved session token, prepares issue and cache directories, builds a User-Agent
 * string and creates a Retrofit adapter over a caching OkHttp client. It then requests the app
 * config at once if a network is up, or otherwise waits for a connectivity broadcast to do so.
 * Config and library replies go through the callback classes of this package, which write into the
 * public fields here and notify listeners. reportDownloadComplete throws and deleteGoogleProduct
 * returns false until a config has loaded.
 */
package com.alvavex.svenbenny.serviceplus;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvavex.svenbenny.serviceplus.pojos.AppConfig;
import com.alvavex.svenbenny.serviceplus.pojos.Banner;
import com.alvavex.svenbenny.serviceplus.pojos.BannerTypeAdapter;
import com.alvavex.svenbenny.serviceplus.pojos.Library;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusIssue;
import com.alvavex.svenbenny.serviceplus.pojos.ServicePlusSubscription;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import rx.Observable;

public class FulfillmentService extends Service {

    /**
     * Log tag, also used by CachedLibraryCallback.
     */
    final static String TAG = FulfillmentService.class.getSimpleName();

    /**
     * Returned by onBind to every client.
     */
    private final FulfillmentBinder binder = new FulfillmentBinder(this);
    /**
     * Listeners told about each config result. The copy-on-write set lets AppConfigCallback remove
     * its one-shot listener while other code iterates, and adding the same listener twice has no
     * effect.
     */
    final Set<AppConfigListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Holds OkHttp's response cache; it is set in onCreate under the same base path as
     * issuesDirectory.
     */
    private String cacheDirectory;

    /**
     * Ends with a file separator, so callers can append a file name directly.
     */
    public String issuesDirectory;
    public BackendService backend;
    public String sessionToken;
    public String userAgent;
    public AppConfig appConfig;
    public Library library;
    /**
     * Starts from the max_request_size integer resource and is replaced by the config's value only
     * when that value is positive.
     */
    public int maxRequestSize;
    /**
     * Set true by the first successful config reply; nothing here sets it back to false, even when
     * a later config request fails.
     */
    public boolean configLoaded;
    /**
     * Keeps config requests to one at a time; AppConfigCallback clears it on both success and
     * failure.
     */
    boolean configLoading;
    /**
     * Cleared by LibraryCallback or CachedLibraryCallback only after their listener has been
     * called.
     */
    boolean libraryLoading;
    private String appName;
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * isn't running.
     */
    private static FulfillmentService instance;

    /**
     * True only when onCreate found no network and registered connectivityReceiver. onDestroy
     * checks it because unregistering a receiver that was never registered throws.
     */
    boolean receiverRegistered;

    /**
     * Stays registered until onDestroy, so every connectivity broadcast that finds a network calls
     * fetchAppConfig; the configLoading flag still keeps these calls to one request at a time.
     */
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager)context.
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnectedOrConnecting();

            // The config is fetched with no one-shot listener, so only listeners already in the
            // set hear the result.
            if (isConnected) {
                stopService(new Intent(context, ConnectivityService.class));
                fetchAppConfig(null);
            }
        }
    };

    /**
     * Android creates the service through this no-argument constructor; all setup happens in
     * onCreate.
     */
    public FulfillmentService() {
    }

    public static FulfillmentService getInstance() {
        return instance;
    }

    /**
     * Removes expired product ids from both the available issues and the entitlements of the given
     * library, changing it in place and returning the same object. Each expiry string must match
     * the UTC pattern with a literal trailing Z. A value with fractional seconds or a numeric
     * offset throws ParseException.
     */
    static Library pruneExpiredProducts(Library ret) {
        if (ret.getExpiredProducts() != null) {
            for (long id : ret.getExpiredProducts()) {
                try {
                    String dateStr = ret.getExpiredProductExpiryDate(id);
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                            Locale.US);
                    format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    Date sDate = format.parse(dateStr);

                    long currentTime = System.currentTimeMillis();
                    // This is the time in milliseconds until expiry. An expiry 5000 ms in the past
                    // gives -5000 and is removed; exactly zero still counts as valid.
                    long dateLong = sDate.getTime() - currentTime;
                    if (dateLong < 0) {
                        ret.getAvailableIssues().remove(id);
                        ret.getEntitlements().remove(id);
                    }
                } catch (ParseException e) {
                    ret.getAvailableIssues().remove(id);
                    ret.getEntitlements().remove(id);
                }
            }
        }
        return ret;
    }

    /**
     * Keeps the token in memory for later requests and persists it under the preferences file and
     * key that onCreate reads, so it survives a restart. apply() writes it to disk asynchronously.
     */
    public final void setSessionToken(String token) {
        sessionToken = token;

        SharedPreferences prefs = getSharedPreferences("FulfillmentService", MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("session_token_key", sessionToken).apply();
    }

    /**
     * Order matters here: the directories exist before the cache is built on cacheDir, userAgent
     * is set before the interceptor can read it, and backend is created before fetchAppConfig uses
     * it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // From here on, getInstance returns this service.
        instance = this;

        SharedPreferences prefs = getSharedPreferences("FulfillmentService", MODE_PRIVATE);
        // Null when no token has been saved yet.
        sessionToken = prefs.getString("session_token_key", null);

        String basePath;
        // check if external storage is available
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // use the app's downloads directory on external storage
            basePath = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
                    .getAbsolutePath();
        } else {
            // The internal files directory is the fallback when external storage isn't mounted.
            basePath = getApplicationContext().getFilesDir().getAbsolutePath();
        }

        // initialize the Issues directory
        issuesDirectory = basePath + File.separator + "my_issues" + File.separator;
        cacheDirectory = basePath + File.separator + "cache" + File.separator;

        File issuesDir = new File(issuesDirectory);
        if (!issuesDir.exists()) {
            issuesDir.mkdirs();
        }

        File cacheDir = new File(cacheDirectory);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }

        appName = getResources().getString(BrandResources.brand_app_name);

        String brandId = getString(BrandResources.brand_id);
        String brandApiKey = getString(BrandResources.brand_api_key);
        String appVersion = getAppVersion();
        // For example, en_US; a locale with an empty country gives a trailing underscore, as in
        // "en_".
        String brandLanguage = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        // The store flags in resources take precedence over the device maker. A build flagged for
        // neither store reports Amazon on Amazon-made devices and Android everywhere else.
        String platform = getResources().getBoolean(StoreResources.store_amazon) ? "Amazon" :
                getResources().getBoolean(StoreResources.store_google) ? "GooglePlay" :
                        Build.MANUFACTURER.equalsIgnoreCase("Amazon") ? "Amazon" :
                                "Android";

        // Produces the form "brandId version (platform WxH Nppi; Android release; lang_COUNTRY;
        // brandId; version; device uuid; api key)".
        StringBuilder uaBuilder = new StringBuilder();
        uaBuilder.append(brandId).append(' ');
        uaBuilder.append(appVersion).append(" (");
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width, height;
        // The size is written as in landscape. A portrait screen with widthPixels 1080 and
        // heightPixels 1920 is written 1920x1080.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = dm.widthPixels;
            height = dm.heightPixels;
        } else {
            width = dm.heightPixels;
            height = dm.widthPixels;
        }
        uaBuilder.append(platform).append(' ')
                .append(width).append('x').append(height).append(' ')
                .append((int) dm.xdpi).append("ppi;");
        uaBuilder.append(" Android ").append(Build.VERSION.RELEASE).append("; ");
        uaBuilder.append(brandLanguage).append("; ");
        uaBuilder.append(brandId).append("; ");
        uaBuilder.append(appVersion).append("; ");
        // getDeviceUuid may return null, which StringBuilder appends as the text "null".
        uaBuilder.append(getDeviceUuid()).append("; ");
        uaBuilder.append(brandApiKey).append(')');

        userAgent = uaBuilder.toString();

        OkHttpClient httpClient = new OkHttpClient();
        // The response cache is limited to 1024*1024 = 1,048,576 bytes in cacheDir, and it honours
        // the Cache-Control headers declared on BackendService.
        httpClient.setCache(new Cache(cacheDir, 1024 * 1024));
        // Reads and connects each give up after 30 seconds, which reaches the callbacks as a
        // RetrofitError.
        httpClient.setReadTimeout(30, TimeUnit.SECONDS);
        httpClient.setConnectTimeout(30, TimeUnit.SECONDS);

        // Banner JSON goes through BannerTypeAdapter; nullSafe() turns a JSON null into a null
        // Banner without calling the adapter.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Banner.class, new BannerTypeAdapter().nullSafe())
                .create();

        // "v5" is appended directly to the resource string, so that string must end with a slash
        // for paths such as /config to resolve under a v5 segment.
        String apiUrl = getString(BrandResources.service_plus_url) + "v5";
        // Every request carries the userAgent built above, added by UserAgentInterceptor.
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(apiUrl)
                .setClient(new OkClient(httpClient))
                .setConverter(new GsonConverter(gson))
                .setRequestInterceptor(new UserAgentInterceptor(this))
                .build();

        maxRequestSize = getResources().getInteger(RequestResources.max_request_size);

        backend = adapter.create(BackendService.class);

        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnectedOrConnecting();

        // With a network the config is requested immediately; otherwise the receiver waits for
        // one.
        if (isConnected) {
            fetchAppConfig(null);
        } else {
            registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            receiverRegistered = true;
        }
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
        }
        // Pending one-shot listeners are dropped, so a config reply arriving after this point has
        // nobody to notify.
        listeners.clear();
        instance = null;

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Listeners added here stay until removed, unlike the one passed to fetchAppConfig, which is
     * removed after one result.
     */
    public final void addListener(AppConfigListener listener) {
        listeners.add(listener);
    }

    public final void removeListener(AppConfigListener listener) {
        listeners.remove(listener);
    }

    /**
     * Get the app version name.
     */
    private String getAppVersion() {
        final PackageManager pm = getPackageManager();
        final String applicationFullPackage = getApplicationInfo().packageName;

        // Returned when the package manager can't find this package.
        String appVersion = "0.1";

        try {
            appVersion = pm.getPackageInfo(applicationFullPackage, 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {}

        return appVersion;
    }

    /**
     * Tries three sources in turn: the telephony device id, then the Base64 of the Wi-Fi MAC
     * address, then Settings.Secure.ANDROID_ID. The first non-empty value is hashed with
     * UUID.nameUUIDFromBytes, so the same value always yields the same UUID string. Returns null
     * when every source is empty.
     */
    public final String getDeviceUuid() {
        TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        WifiManager wifiMan = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        String deviceId = null;
        try {
            deviceId = tManager.getDeviceId();
        } catch (SecurityException e) {
            // From API 29 apps may not read the telephony id; the next sources are tried.
        }
        // Reached only when telephony gave no id or refused access.
        if (deviceId == null) {
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            String mac = wifiInfo.getMacAddress();
            if (mac != null) {
                byte data[] = mac.getBytes();
                deviceId = new String(Base64.encode(data, 0));
            }
        }
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (deviceId != null && deviceId.length() > 0) {
            // Gives a name-based (MD5, version 3) UUID over the platform-default byte encoding of
            // the id.
            UUID uuid = UUID.nameUUIDFromBytes(deviceId.getBytes());
            return uuid.toString();
        }
        return null;
    }

    /**
     * The listener joins the shared set before the guard, so a call made while a request is
     * already running is still answered by that request. Only one request is sent at a time.
     */
    public final void fetchAppConfig(AppConfigListener listener) {
        if (listener != null) listeners.add(listener);
        if (!this.configLoading) {
            this.configLoading = true;
            backend.getAppConfig(new AppConfigCallback(this, listener));
        }
    }

    /**
     * Always goes to the network without the cache header. LibrarySetter stores the result again,
     * so a failed refresh leaves library null.
     */
    public final void refreshLibrary() {
        this.loadLibrary(new LibrarySetter(this), false);
    }

    /**
     * A call made while another library load is running is dropped, and its listener is never
     * called. With cached true, getLibraryCached is used, whose headers let OkHttp answer from a
     * stored copy; getLibrary sends none.
     */
    public final void loadLibrary(LibraryListener listener, boolean cached) {
        if (!this.libraryLoading) {
            this.libraryLoading = true;
            if (!cached) {
                backend.getLibrary(sessionToken, new LibraryCallback(this, listener));
            } else {
                backend.getLibraryCached(sessionToken, new CachedLibraryCallback(this, listener));
            }
        }
    }

    public final void fetchSubscriptions(List<Long> ids, final SubscriptionListener listener) {
        // An empty id list is reported as a failure at once, without a request.
        if (ids.size() == 0) {
            listener.onFailure();
        } else {
            // IdList puts the ids into the path as "1,2,3".
            backend.getSubscriptions(new IdList(this, ids), new SubscriptionCallback(this, listener));
        }
    }

    /**
     * Throws IllegalStateException until a config has loaded. The int mibId widens to the long
     * path parameter, and the empty map is sent as the POST body.
     */
    public final void reportDownloadComplete(long issueId, int mibId, DownloadCompleteListener listener) {
        if (!configLoaded) {
            throw new IllegalStateException("Must receive AppConfig before hitting any other endpoints.");
        } else {
            backend.postDownloadComplete(issueId, mibId, sessionToken, new HashMap<String, Object>(),
                    new DownloadCompleteCallback(this, listener));
        }
    }

    /**
     * Registers the device's push registration id (PUT /device).
     */
    public final void postGCMRegistration(String registrationId, ActionCallback callback) {
        // The one-entry body is sent, and the outcome reaches callback only as success or failure,
        // with no response data.
        Map<String, Object> data = new HashMap<>(1);
        data.put("gcm_registration_id", registrationId);
        backend.postGCMRegistration(data, new ActionCallbackAdapter(this, callback));
    }

    /**
     * Blocks the calling thread on a synchronous request, so it can't run on Android's main
     * thread. Returns true only for status 200 or 201. It returns false before a config has
     * loaded, or when the call throws, as Retrofit does for network errors and non-2xx replies.
     */
    public final boolean deleteGoogleProduct(String subscriptionId) {
        if (configLoaded) {
            Map<String, Object> data = new HashMap<>(1);
            data.put("google_subscription_id", subscriptionId);

            try {
                Response response = backend.postGoogleProductDelete(data);
                int statusCode = response.getStatus();
                return statusCode == 200 || statusCode == 201;
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * Retrofit interface for the v5 endpoint. Methods taking a Callback run asynchronously,
     * Observable methods run when subscribed, and methods returning Response block. The
     * Cache-Control header lets OkHttp reuse a reply for 300 seconds and accept a stale one up to
     * 86400 seconds (one day) old.
     */
    public interface BackendService {

        @GET("/config")
        @Headers("Cache-Control: public, max-age=300, s-maxage=300, max-stale=86400")
        Observable<AppConfig> getAppConfig();

        @GET("/config")
        @Headers("Cache-Control: public, max-age=300, s-maxage=300, max-stale=86400")
        void getAppConfig(Callback<AppConfig> cb);

        @GET("/library")
        @Headers("Cache-Control: public, max-age=300, s-maxage=300, max-stale=86400")
        Observable<Library> getLibrary(@Query("session_token") String session_token);

        /**
         * This variant has no cache header, so refreshLibrary always reaches the server unless the
         * server's own headers allow caching.
         */
        @GET("/library")
        void getLibrary(@Query("session_token") String session_token, Callback<Library> cb);

        @GET("/library")
        @Headers("Cache-Control: public, max-age=300, s-maxage=300, max-stale=86400")
        void getLibraryCached(@Query("session_token") String session_token, Callback<Library> cb);

        /**
         * encode = false inserts the ids into the path without escaping, keeping separators such
         * as commas literal.
         */
        @GET("/issues/{ids}")
        @Headers("Cache-Control: public, max-age=300, s-maxage=300, max-stale=86400")
        Observable<List<ServicePlusIssue>> getIssues(@Path(value = "ids", encode = false) List<Long> issueIds);

        @GET("/issues/{ids}")
        @Headers("Cache-Control: public, max-age=300, s-maxage=300, max-stale=86400")
        void getIssues(@Path(value = "ids", encode = false) List<Long> issueIds, Callback<List<ServicePlusIssue>> cb);

        @GET("/subscription_products/{ids}")
        @Headers("Cache-Control: public, max-age=300, s-maxage=300, max-stale=86400")
        Observable<List<ServicePlusSubscription>> getSubscriptions(@Path(value = "ids", encode = false) List<Long> subscriptionIds);

        @GET("/subscription_products/{ids}")
        @Headers("Cache-Control: public, max-age=300, s-maxage=300, max-stale=86400")
        void getSubscriptions(@Path(value = "ids", encode = false) List<Long> subscriptionIds, Callback<List<ServicePlusSubscription>> cb);

        /**
         * The issue and mib ids fill the path, and the session token goes in the query.
         */
        @POST("/issues/{issue_id}/mibs/{mib_id}/download_complete")
        void postDownloadComplete(@Path(value = "issue_id") long issueId, @Path(value = "mib_id") long mibId, @Query("session_token") String session_token, @Body Map<String, Object> empty, Callback<Object> cb);

        @PUT("/device")
        void postGCMRegistration(@Body Map<String, Object> data, Callback<Object> cb);

        /**
         * The sku is inserted into the path unescaped.
         */
        @POST("/markets/amazon/purchase/issue/{sku}")
        void postAmazonIssuePurchase(@Path(value = "sku", encode = false) String sku, @Body Map<String, Object> data, Callback<Object> cb);

        @POST("/markets/amazon/purchase/subscription/{sku}")
        void postAmazonSubsPurchase(@Path(value = "sku", encode = false) String sku, @Body Map<String, Object> data, Callback<Object> cb);

        @POST("/markets/amazon/update_purchases/updates")
        void postUpdateAmazonPurchases(@Body Map<String, Object> data, Callback<Object> cb);

        @POST("/purchases")
        void postGooglePurchase(@Body Map<String, Object> data, Callback<Object> cb);

        /**
         * Same endpoint as postGooglePurchase, but it blocks and returns the raw Response.
         */
        @POST("/purchases")
        Response postSynchronousGooglePurchase(@Body Map<String, Object> data);

        @POST("/purchases/delete")
        Response postGoogleProductDelete(@Body Map<String, Object> data);

    }

}
