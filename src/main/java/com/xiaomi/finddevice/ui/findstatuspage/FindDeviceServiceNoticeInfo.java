package com.xiaomi.finddevice.ui.findstatuspage;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.proxy.Logger;

/**
 * The service notices the cloud sends for the find-device status page (controls "findPop" and
 * "findNotice"): a pop-up window with title, message and two buttons that may each open an
 * intent, a text for the notice bar that may open an intent, and whether the find switch is to be
 * disabled. Built from the response's data object; a null or unreadable text gives an info with
 * nothing set. Parcelable, so the page keeps it across recreation.
 */
public class FindDeviceServiceNoticeInfo implements Parcelable {
    public static final String TAG = "FindDeviceServiceNoticeInfo";

    public PopWindowInfo popWindowInfo;
    public StatusBarViewInfo statusBarViewInfo;
    public boolean disableFindSwitch;

    /** The pop-up window: all four texts must be present for it to show. */
    public static class PopWindowInfo {
        public String title;
        public String message;
        public String positiveText;
        public String negativeText;
        public Intent positiveIntent;
        public Intent negativeIntent;
    }

    /** The notice bar: its text and the intent a click opens. */
    public static class StatusBarViewInfo {
        public String text;
        public Intent intent;
    }

    public FindDeviceServiceNoticeInfo(String data) {
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(data);
            JSONObject pop = json.optJSONObject("findPop");
            if (pop != null) {
                popWindowInfo = new PopWindowInfo();
                popWindowInfo.title = pop.optString("title");
                popWindowInfo.message = pop.optString("message");
                popWindowInfo.positiveText = pop.optString("positiveText");
                popWindowInfo.negativeText = pop.optString("negativeText");
                popWindowInfo.positiveIntent = parseIntent(pop.optString("positiveIntent"));
                popWindowInfo.negativeIntent = parseIntent(pop.optString("negativeIntent"));
            }
            JSONObject notice = json.optJSONObject("findNotice");
            if (notice != null) {
                statusBarViewInfo = new StatusBarViewInfo();
                statusBarViewInfo.text = notice.optString("text");
                statusBarViewInfo.intent = parseIntent(notice.optString("intent"));
            }
            disableFindSwitch = json.optBoolean("disableFindSwitch", false);
        } catch (JSONException e) {
            Logger.error(TAG, "parse notice info: " + e);
        }
    }

    protected FindDeviceServiceNoticeInfo(Parcel in) {
        if (in.readInt() != 0) {
            popWindowInfo = new PopWindowInfo();
            popWindowInfo.title = in.readString();
            popWindowInfo.message = in.readString();
            popWindowInfo.positiveText = in.readString();
            popWindowInfo.negativeText = in.readString();
            popWindowInfo.positiveIntent = in.readParcelable(Intent.class.getClassLoader());
            popWindowInfo.negativeIntent = in.readParcelable(Intent.class.getClassLoader());
        }
        if (in.readInt() != 0) {
            statusBarViewInfo = new StatusBarViewInfo();
            statusBarViewInfo.text = in.readString();
            statusBarViewInfo.intent = in.readParcelable(Intent.class.getClassLoader());
        }
        disableFindSwitch = in.readInt() != 0;
    }

    /** An intent given as an intent URI, or null when there is none or it cannot be read. */
    private static Intent parseIntent(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        try {
            return Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        } catch (Exception e) {
            Logger.error(TAG, "parse intent: " + e);
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(popWindowInfo != null ? 1 : 0);
        if (popWindowInfo != null) {
            dest.writeString(popWindowInfo.title);
            dest.writeString(popWindowInfo.message);
            dest.writeString(popWindowInfo.positiveText);
            dest.writeString(popWindowInfo.negativeText);
            dest.writeParcelable(popWindowInfo.positiveIntent, flags);
            dest.writeParcelable(popWindowInfo.negativeIntent, flags);
        }
        dest.writeInt(statusBarViewInfo != null ? 1 : 0);
        if (statusBarViewInfo != null) {
            dest.writeString(statusBarViewInfo.text);
            dest.writeParcelable(statusBarViewInfo.intent, flags);
        }
        dest.writeInt(disableFindSwitch ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FindDeviceServiceNoticeInfo> CREATOR = new Creator<FindDeviceServiceNoticeInfo>() {
        @Override
        public FindDeviceServiceNoticeInfo createFromParcel(Parcel in) {
            return new FindDeviceServiceNoticeInfo(in);
        }

        @Override
        public FindDeviceServiceNoticeInfo[] newArray(int size) {
            return new FindDeviceServiceNoticeInfo[size];
        }
    };
}
