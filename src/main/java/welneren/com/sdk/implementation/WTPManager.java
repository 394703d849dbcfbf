/*
 * Checks an app key with the remote service over Retrofit, then posts this install's identifier
 * and the last network location, and passes any answer with new notices to the listener.
 * enableWTPApplication stores the key and starts the access-key call. Its callback starts
 * sendLocation only when the server echoes the same key and that key is still current.
 * disableWTPApplication clears the shared key, so any callback that arrives afterwards sees the
 * mismatch and stops. The constructor reads the base URL once, and mobileViewIndexURL uses it too.
 */
package welneren.com.sdk.implementation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import welneren.com.sdk.webservice.WTPAccessKeyResponse;
import welneren.com.sdk.webservice.WTPResponse;
import welneren.com.sdk.webservice.WTPService;

/**
 * Entry point of the SDK: validates the app key with the server, sends the location and hands new
 * notices to the listener.
 */
public class WTPManager {

    private final Context context;
    private final String baseUrl;
    private final WTPService service;
    /**
     * Current key, or null once disabled. It is volatile so the callbacks see the latest write,
     * and both callbacks compare against it to drop answers for a replaced or disabled key.
     */
    private volatile String appKey;
    private volatile OnNoticeListener onNoticeListener;

    public interface OnNoticeListener {
        void onNewNotice(WTPResponse wtpResponse);
    }

    public WTPManager(Context context) {
        // Keeping the application context rather than the given one means the manager does not
        // hold an Activity alive.
        this.context = context.getApplicationContext();
        // The property is read once per instance, so a manager built before the property changes
        // keeps the old server. The tests set this property to point the SDK at their own server.
        baseUrl = System.getProperty("wtp.url", "https://mobile.appcast.example/");
        service = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(WTPService.class);
    }

    public void setOnNoticeListener(OnNoticeListener onNoticeListener) {
        this.onNoticeListener = onNoticeListener;
    }

    /**
     * Validates the key; a valid key then sends the location. Both calls are asynchronous.
     */
    public void enableWTPApplication(final String appKey) {
        this.appKey = appKey;
        service.accessKey(appKey).enqueue(new Callback<WTPAccessKeyResponse>() {
            @Override
            public void onResponse(Call<WTPAccessKeyResponse> call, Response<WTPAccessKeyResponse> response) {
                WTPAccessKeyResponse body = response.body();
                // The body must parse, the server must echo the same key, and the key must still
                // be current. A disable, or a newer enable call made while this request ran,
                // therefore cancels the location step.
                if (body != null && appKey.equals(body.AppKey) && appKey.equals(WTPManager.this.appKey)) {
                    sendLocation(appKey);
                }
            }

            @Override
            public void onFailure(Call<WTPAccessKeyResponse> call, Throwable t) {
            }
        });
    }

    public void disableWTPApplication(String appKey) {
        // Only a matching key clears the field; any other key leaves it unchanged. A null argument
        // throws NullPointerException.
        if (appKey.equals(this.appKey)) {
            this.appKey = null;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public String mobileViewIndexURL() {
        Uri uri = Uri.parse(baseUrl + "mobileview/index").buildUpon()
                .appendQueryParameter("userKey", WTPUUID.uniqueIdentifier(context))
                .appendQueryParameter("appkey", appKey)
                .build();
        return uri.toString();
    }

    private void sendLocation(final String appKey) {
        Map<String, String> options = new HashMap<>();
        options.put("appkey", appKey);
        options.put("userKey", WTPUUID.uniqueIdentifier(context));
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only the network provider's cached fix is read, and nothing asks for a new one. When
            // there is none, latitude and longitude are left out of the request.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location != null) {
                options.put("latitude", String.valueOf(location.getLatitude()));
                options.put("longitude", String.valueOf(location.getLongitude()));
            }
        } catch (SecurityException e) {
            // Without the location permission the check goes on without a position.
        }
        // The request is sent whether or not coordinates were added.
        service.sendLocation(options).enqueue(new Callback<WTPResponse>() {
            @Override
            public void onResponse(Call<WTPResponse> call, Response<WTPResponse> response) {
                WTPResponse body = response.body();
                // Reading the listener once into a local keeps the null check and the call on the
                // same listener, even if setOnNoticeListener runs in between. An answer with zero
                // notices is dropped.
                OnNoticeListener listener = onNoticeListener;
                // A key disabled meanwhile hands nothing on.
                if (body != null && body.getNotices() > 0 && appKey.equals(WTPManager.this.appKey) && listener != null) {
                    listener.onNewNotice(body);
                }
            }

            @Override
            public void onFailure(Call<WTPResponse> call, Throwable t) {
            }
        });
    }
}
