package com.syrimex.flow.instrumentation;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.syrimex.flow.logs.LOGH;
import com.syrimex.flow.rest.SlackWebhooksApi;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Posts a message to the Slack webhook of SlackWebhooksApi telling that a user's logs were
 * uploaded: who, from which device and app version, and the link to download them.
 */
public class SlackWebhookUtils {
    private static final String TAG = SlackWebhookUtils.class.getSimpleName();

    /**
     * Preference holding the webhook's base URL (ending in "/"); unset, the Slack host is used.
     */
    public static final String PREF_WEBHOOK_BASE_URL = "slack_webhook_url";

    public interface Listener {
        void onSuccess();

        void onFailed();
    }

    private final Context context;
    private final String userName;
    private final String logsDownloadUrl;

    public SlackWebhookUtils(Context context, String userName, String logsDownloadUrl) {
        this.context = context;
        this.userName = userName;
        this.logsDownloadUrl = logsDownloadUrl;
    }

    /**
     * Sends in the background; the listener is called on the main thread, with onSuccess for a
     * 2xx reply and onFailed for any other reply or a failed connection.
     */
    public void send(final Listener listener) {
        List<SlackWebhooksApi.TextField> fields = new LinkedList<>();
        fields.add(new SlackWebhooksApi.TextField("mrkdwn", "*User:*\n" + userName));
        fields.add(new SlackWebhooksApi.TextField("mrkdwn", "*Device:*\n" + Build.MANUFACTURER + " " + Build.MODEL
                + " (Android " + Build.VERSION.RELEASE + ")"));
        fields.add(new SlackWebhooksApi.TextField("mrkdwn", "*App version:*\n" + getAppVersion()));

        List<SlackWebhooksApi.Block> blocks = new LinkedList<>();
        blocks.add(new SlackWebhooksApi.Block("section",
                new SlackWebhooksApi.TextField("mrkdwn", "New logs to analyze: <" + logsDownloadUrl + "|download>"), fields));

        // The webhook paths of SlackWebhooksApi are relative to this base URL.
        String baseUrl = PreferencesHelper.getString(PREF_WEBHOOK_BASE_URL, context);
        if (baseUrl.equals(PreferencesHelper.NULL)) {
            baseUrl = "https://hooks.slack.com/";
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        retrofit.create(SlackWebhooksApi.class).sendMessage(new SlackWebhooksApi.MessageBody(blocks)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    listener.onSuccess();
                } else {
                    LOGH.e(TAG, "slack webhook replied " + response.code());
                    listener.onFailed();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                LOGH.e(TAG, "slack webhook failed: " + t.getMessage());
                listener.onFailed();
            }
        });
    }

    private String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }
}
