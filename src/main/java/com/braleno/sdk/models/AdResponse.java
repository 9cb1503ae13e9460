/*
 * Holds a parsed ad response: a key and an ordered list of mediation networks, each carrying its
 * own ad body. The String constructor reads a JSON object, takes the "network" array and
 * "app_key", and builds one MediationNetwork per array element; each of those builds an AdBody
 * from its "response" object. All three types are Parcelable. In each type, writeToParcel writes
 * fields in exactly the order its Parcel constructor reads them, so the two must be edited
 * together. Required JSON keys throw JSONException when absent, while optional keys become null.
 */
package com.braleno.sdk.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdResponse extends BaseResponse implements Parcelable {
    public final String appKey;
    /**
     * When built from JSON, keeps the order of the "network" array and has one entry per element;
     * an empty array gives a zero-length array, not null.
     */
    public final MediationNetwork[] mediationNetworks;

    /**
     * Reads the key first, then the network array through MediationNetwork.CREATOR, matching the
     * order writeToParcel used.
     */
    protected AdResponse(Parcel in) {
        appKey = in.readString();
        mediationNetworks = in.createTypedArray(MediationNetwork.CREATOR);
    }

    @Keep
    public AdResponse(String response) throws JSONException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
        final JSONObject object = new JSONObject(response);

        // A missing "network" or "app_key" key, or a "network" value that is not an array, throws
        // JSONException before any network is built.
        final JSONArray networks = object.getJSONArray("network");
        appKey = object.getString("app_key");

        // With three elements in "network" the array has three slots; if any element fails to
        // parse, the exception leaves the constructor and no object is made.
        mediationNetworks = new MediationNetwork[networks.length()];
        for (int i = 0; i < mediationNetworks.length; i++) {
            mediationNetworks[i] = new MediationNetwork(networks.getJSONObject(i));
        }
    }

    /**
     * Parcel.readParcelable and createTypedArray use this creator to rebuild instances; newArray
     * only allocates an empty array of the given size.
     */
    public static final Creator<AdResponse> CREATOR = new Creator<AdResponse>() {
        @Override
        public AdResponse createFromParcel(Parcel parcel) {
            return new AdResponse(parcel);
        }

        @Override
        public AdResponse[] newArray(int num) {
            return new AdResponse[num];
        }
    };

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with AdResponse(Parcel): key first, then the typed array.
        dest.writeString(appKey);
        dest.writeTypedArray(mediationNetworks, flags);
    }


    /**
     * One network entry: which network serves the ad, its type, size and priority, optional
     * placement and revenue data, and the creative body.
     */
    public static class MediationNetwork implements Parcelable {
        public final String networkName;
        public final String appId;
        public final BaseResponse.InteractionType interactionType;
        public final int priority;
        public final AdType adType;
        public final int adWidth;
        public final int adHeight;
        public final String placementId;
        public final String currency;
        public final String revenueAmount;
        public final String s2sUrl;
        public final AdBody response;

        /**
         * The two enums were written with writeSerializable, so they come back through
         * readSerializable and a cast; AdBody's class loader lets readParcelable find
         * AdBody.CREATOR.
         */
        protected MediationNetwork(Parcel in) {
            networkName = in.readString();
            appId = in.readString();
            interactionType = (BaseResponse.InteractionType) in.readSerializable();
            priority = in.readInt();
            adType = (AdType) in.readSerializable();
            adWidth = in.readInt();
            adHeight = in.readInt();
            placementId = in.readString();
            currency = in.readString();
            revenueAmount = in.readString();
            s2sUrl = in.readString();
            response = in.readParcelable(AdBody.class.getClassLoader());
        }

        /**
         * Keys n_name, int_type, p, ad_type, ad_w, ad_h and response are required and throw
         * JSONException when absent; getInt also accepts a numeric string such as "320". The other
         * five keys are checked with has first and are left null when absent.
         */
        public MediationNetwork(JSONObject obj) throws JSONException {
            networkName = obj.getString("n_name");
            appId = obj.has("e_app_id") ? obj.getString("e_app_id") : null;
            interactionType = BaseResponse.InteractionType.fromValue(obj.getString("int_type"));
            priority = obj.getInt("p");
            adType = AdType.fromValue(obj.getString("ad_type"));
            adWidth = obj.getInt("ad_w");
            adHeight = obj.getInt("ad_h");
            placementId = obj.has("p_id") ? obj.getString("p_id") : null;
            currency = obj.has("v_curr") ? obj.getString("v_curr") : null;
            revenueAmount = obj.has("r_amount") ? obj.getString("r_amount") : null;
            s2sUrl = obj.has("r_s2s_url") ? obj.getString("r_s2s_url") : null;
            response = new AdBody(obj.getJSONObject("response"));
        }

        /**
         * Builds a one-line label. For a network named net with no app id, no placement id and a
         * null adType, the result is "[net/null => null/null]", because %s prints null as "null"
         * too.
         */
        public String summarize() {
            return String.format("[%s/%s => %s/%s]", networkName != null ? networkName : "null",
                    adType != null ? adType.value : "null", appId, placementId);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Field order must match MediationNetwork(Parcel) exactly; adding a field means adding
            // it at the same position in both.
            dest.writeString(networkName);
            dest.writeString(appId);
            dest.writeSerializable(interactionType);
            dest.writeInt(priority);
            dest.writeSerializable(adType);
            dest.writeInt(adWidth);
            dest.writeInt(adHeight);
            dest.writeString(placementId);
            dest.writeString(currency);
            dest.writeString(revenueAmount);
            dest.writeString(s2sUrl);
            // writeParcelable records AdBody's class name before its fields, which is how the
            // reading side finds AdBody.CREATOR.
            dest.writeParcelable(response, flags);
        }

        public static final Creator<MediationNetwork> CREATOR = new Creator<MediationNetwork>() {
            @Override
            public MediationNetwork createFromParcel(Parcel parcel) {
                return new MediationNetwork(parcel);
            }

            @Override
            public MediationNetwork[] newArray(int num) {
                return new MediationNetwork[num];
            }
        };

    }

    /**
     * The creative payload of one network: a response type and body, plus request, image, click
     * and impression URLs.
     */
    public static class AdBody implements Parcelable {
        public final String responseType;
        public final String responseBody;
        public final String requestUrl;
        public final String imageUrl;
        public final String clickUrl;
        public final String impressionUrl;

        protected AdBody(Parcel in) {
            responseType = in.readString();
            responseBody = in.readString();
            requestUrl = in.readString();
            imageUrl = in.readString();
            clickUrl = in.readString();
            impressionUrl = in.readString();
        }

        /**
         * im_url and cl_url are required and throw JSONException when absent; the other four keys
         * fall back to null.
         */
        public AdBody(final JSONObject data) throws JSONException {
            responseType = data.has("r_type") ? data.getString("r_type") : null;
            responseBody = data.has("r_body") ? data.getString("r_body") : null;
            requestUrl = data.has("rq_url") ? data.getString("rq_url") : null;
            imageUrl = data.getString("im_url");
            clickUrl = data.getString("cl_url");
            impressionUrl = data.has("imps_url") ? data.getString("imps_url") : null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Six strings in a fixed order that AdBody(Parcel) reads back one for one.
            dest.writeString(responseType);
            dest.writeString(responseBody);
            dest.writeString(requestUrl);
            dest.writeString(imageUrl);
            dest.writeString(clickUrl);
            dest.writeString(impressionUrl);
        }

        public static final Creator<AdBody> CREATOR = new Creator<AdBody>() {
            @Override
            public AdBody createFromParcel(Parcel parcel) {
                return new AdBody(parcel);
            }

            @Override
            public AdBody[] newArray(int num) {
                return new AdBody[num];
            }
        };

    }
}
