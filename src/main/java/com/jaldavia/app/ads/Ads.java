/*
 * Builds ad requests and banner views for the app and keeps track of the banners it creates so
 * they can be paused, resumed or destroyed as a group. createAdRequest gathers location, zone,
 * site, consent and caller-supplied key/values into one network extras bundle, then adds a content
 * URL and a publisher-provided id. createAdViewWithListenerAndPadding inflates a wrapper, picks a
 * banner size from the zone name's suffix, and hands off to configureAdView, which adds a hidden
 * AdView that only shows once it has loaded. Every AdView created this way is recorded by weak
 * reference in a static list, which destroyAds, pauseAds and resumeAds walk. All of this state is
 * static and shared by every caller.
 */
package com.jaldavia.app.ads;

import consent.ConsentData;
import consent.ConsentDataFactory;

import app.jaldavia.shared.LocationPrefs;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.jaldavia.app.R;
import com.jaldavia.app.model.LocationData;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBExternalUserId;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import logging.Logger;
import identity.PublisherIdProvider;

public abstract class Ads {
    /**
     * Weak references let banners be garbage collected with their screens; entries whose view has
     * been collected are removed only while pauseAds, resumeAds or destroyAds iterate. 100 is just
     * the starting capacity, not a limit.
     */
    private static final List<WeakReference<AdView>> adViews = new ArrayList<WeakReference<AdView>>(100);
    private static List<Object> pendingAds = new ArrayList<Object>(100);

    /**
     * Zero means "not yet computed"; the first created ad view sets it to 8 dp in pixels (at
     * density 2.0 that is 16 px), and the onAdLoaded listener reads it as the default top padding.
     */
    private static int topPadding = 0;
    static int getTopPadding() {
        return topPadding;
    }

    @NonNull
    static Queue<Object[]> pendingQueue = new LinkedList<Object[]>();

    static boolean adsEnabled = false;
    static boolean adsReady = false;


    /**
     * Always writes all three consent keys: the TC string as-is, and the two purpose checks as the
     * strings "Yes" or "No".
     */
    private static void addConsentExtras(Bundle extras) {
        ConsentData tracker = ConsentDataFactory.INSTANCE.create();
        String consent = tracker.getTcString();
        boolean hasPersonalizedAds = tracker.hasRequiredPurposes();
        boolean hasNonPersonalizedAds = tracker.hasPurposeOneConsent();

        Logger.d("Consent status: %s, hasPersonalizedAds: %s, hasNonPersonalizedAds:%s", consent, hasPersonalizedAds, hasNonPersonalizedAds);

        extras.putString("TCFconsent", consent);
        extras.putString("TCFPAads", hasPersonalizedAds ?"Yes" : "No");
        extras.putString("TCFNPAads", hasNonPersonalizedAds ?"Yes" : "No");
        }

    /**
     * When location is null the cached location is used; when neither exists, city, country and
     * geoid are left out. The site URL is stored under both "url" and "site". Consent is added
     * before the caller's map, so a caller key with the same name replaces the built-in value.
     */
    public static AdManagerAdRequest createAdRequest(Context context, TargetZone zone, LocationData location, String contentUrl, Map<String, String> extra) {
        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();

        LocationData data = location != null ? location : LocationPrefs.getCachedData();

        Bundle extras = new Bundle();

        if (data != null) {
            Logger.d("creating AdRequest for %s", data.geo.name);

            extras.putString("city", data.geo.name);
            extras.putString("country", getCountryName(data));
            extras.putString("geoid", data.geo.geoId);
        }

        if (zone != null) {
            extras.putString("zone", zone.toString());
        }

        String url = getSiteUrl(context);
        extras.putString("url", url);
        extras.putString("site", url);
        extras.putString("app_version", "3.4.1");

        addConsentExtras(extras);

        // Entries are copied last and win on duplicate keys, e.g. extra {"zone": "x"} replaces the
        // zone set above.
        if (extra != null) {
            for (String key : extra.keySet()) {
                Logger.d("Adding " + key + " => " + extra.get(key));

                extras.putString(key, extra.get(key));
            }
        }

        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        // A null contentUrl skips setContentUrl entirely, which is how
        // createAdRequestWithoutContentUrl omits it.
        if (contentUrl != null) {
            Logger.d("content URL: %s", contentUrl);
            builder.setContentUrl(contentUrl);
        }

        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        String publisherId = PublisherIdProvider.getInstance().getPublisherId();
        builder.setPublisherProvidedId(publisherId);
        return builder.build();
    }

    public static AdManagerAdRequest createAdRequestWithoutContentUrl(Context context, TargetZone zone, LocationData location, Map<String, String> extra) {
        return createAdRequest(context, zone, location, null, extra);
    }

    /**
     * Resolves the string resource to the ad unit id, and uses no listener and the default top
     * padding.
     */
    @Nullable
    public static View createAdViewForZoneRes(Context context, AdManagerAdRequest request, ViewGroup container, @StringRes int zone, Object tag) {
        return createAdViewWithListenerAndPadding(context, request, container, context.getString(zone), tag, null, null);
    }

    public static View createAdViewWithListener(Context context, AdManagerAdRequest request, ViewGroup container, String zone, Object tag, AdListener listener) {
        return createAdViewWithListenerAndPadding(context, request, container, zone, tag, listener, null);
    }



    /**
     * Inflates the wrapper without attaching it (attachToRoot is false), so the caller must add
     * the returned view to a parent. The banner inside stays GONE until it loads, so a failed load
     * leaves only the empty wrapper.
     */
    @Nullable
    public static View createAdViewWithListenerAndPadding(Context context, AdManagerAdRequest request, ViewGroup container, String zone, Object tag, AdListener listener, Rect padding) {
        Logger.d("Creating ad for zone %s", zone);

        ViewGroup wrapper = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_ad_container, container, false);

        // Computed lazily because a Context is needed to get display metrics.
        if (topPadding == 0) {
            topPadding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        }

        AdSize adSize = getAdSize(context, zone);
        Logger.d("AdaptiveAdSize: %s", adSize);

        configureAdView(context, request, zone, tag, adSize, listener, wrapper, padding);

        return wrapper;
    }


    /**
     * Fills the native layout and registers each asset view with the NativeAdView: headline, body,
     * call-to-action and media. setNativeAd comes after all of them are registered, and the
     * inflated root is then appended to the container.
     */
    public static void addNativeAdView(ViewGroup container, NativeAd ad) {
        View root = LayoutInflater.from(container.getContext()).inflate(R.layout.view_ad_rectangle2, container, false);

        NativeAdView adView = root.findViewById(R.id.native_ad_view);

        TextView headline = adView.findViewById(R.id.headline_text_view);
        headline.setText(ad.getHeadline());
        adView.setHeadlineView(headline);

        TextView body = adView.findViewById(R.id.body_text_view);
        body.setText(ad.getBody());
        adView.setBodyView(body);

        Button cta = adView.findViewById(R.id.call_to_action_button);
        cta.setText(ad.getCallToAction());
        adView.setCallToActionView(cta);

        MediaView media = adView.findViewById(R.id.media_view);
        adView.setMediaView(media);
        // When the SDK puts an image into the media view, adjustViewBounds lets the image keep its
        // aspect ratio instead of being stretched.
        media.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof ImageView) {
                    ImageView mediaChild = (ImageView)child;
                    mediaChild.setAdjustViewBounds(true);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });

        adView.setNativeAd(ad);

        container.addView(root);
    }

    /**
     * Screen width in dp is the pixel width divided by density, e.g. 1080 px at 2.625 gives 411
     * dp. Zones ending in OvervOne/Two/Three get an inline adaptive size for the current
     * orientation. BannerFooter and BannerHeader zones get an inline adaptive size with a maximum
     * height of 50 dp. Any other zone gets the fixed 320x50 BANNER.
     */
    private static AdSize getAdSize(Context context, String zone) {
        int widthDp = (int)(context.getResources().getDisplayMetrics().widthPixels / context.getResources().getDisplayMetrics().density);

        if (zone.endsWith("OvervOne") || zone.endsWith("OvervTwo") || zone.endsWith("OvervThree")) {
            return AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, widthDp);
        } else if (zone.endsWith("BannerFooter") || zone.endsWith("BannerHeader")){
            return AdSize.getInlineAdaptiveBannerAdSize(widthDp, 50);
        } else {
            return AdSize.BANNER;
        }
    }

    /**
     * Prefers the name from the geo's countries map, looked up by country code, e.g. code "NL"
     * with map {"NL": "Nederland"} gives "Nederland". If there is no map or no entry, it falls
     * back to geo.country.
     */
    @NonNull
    private static String getCountryName(LocationData data) {
        Map<String, String> countries = data.geo.countries;
        if (countries != null && countries.containsKey(data.geo.countryCode)) {
            return data.geo.countries.get(data.geo.countryCode);
        }
        return data.geo.country;
    }

    /**
     * Matching is exact and case-sensitive on the stored short country code. An unset preference
     * reads as "" and, like any unlisted code, gets the default site host.
     */
    private static String getSiteUrl(Context context) {

        String country = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.country_short_key), "");
        switch (country) {
            case "NL":
                return "forecast-nl.example";
            case "DE":
                return "forecast-de.example";
            case "UK":
                return "forecast-uk.example";
            case "FR":
                return "forecast-fr.example";
            case "BE":
                return "forecast-be.example";
            case "IT":
                return "forecast-it.example";
            case "ES":
                return "forecast-es.example";
            case "CH":
                return "forecast-ch.example";
            case "AT":
                return "forecast-at.example";
            default:
                return "forecast.example";
        }
    }

    /**
     * A null tag matches every tracked banner. Otherwise tags are compared by identity (==), not
     * equals, so the caller must pass the same object used at creation. Destroyed views stay in
     * the list until they are garbage collected.
     */
    public static void destroyAds(Object tag) {
        for (Iterator<WeakReference<AdView>> it  = adViews.iterator();it.hasNext();) {

            AdView view = it.next().get();
            if (view == null) {
                it.remove();
                continue;
            }
            if (tag==null || view.getTag(R.id.ad_container_tag) == tag) {
                view.destroy();
            }
        }
    }

    /**
     * Uses the same tag matching as destroyAds, with null meaning every tracked banner.
     */
    public static void pauseAds(Object tag) {
        for (Iterator<WeakReference<AdView>> it  = adViews.iterator();it.hasNext();) {

            AdView view = it.next().get();
            if (view == null) {
                it.remove();
                continue;
            }
            if (tag==null || view.getTag(R.id.ad_container_tag) == tag) {
                view.pause();
                view.findViewById(R.id.loading_icon);
            }
        }
    }

    /**
     * Undoes pauseAds for banners that match by the same identity rule on the tag.
     */
    public static void resumeAds(Object tag) {
        for (Iterator<WeakReference<AdView>> it  = adViews.iterator();it.hasNext();) {

            AdView view = it.next().get();
            if (view == null) {
                it.remove();
                continue;
            }
            if (tag==null || view.getTag(R.id.ad_container_tag) == tag) {
                view.resume();
            }
        }
    }


    /**
     * The zone string becomes the ad unit id. On a successful load the listener applies the
     * caller's padding, or only the default top padding, makes the banner visible and then
     * forwards onAdLoaded to the caller's listener. Load failures are not forwarded.
     */
    private static void configureAdView(Context context, AdRequest request, final String zone, final Object tag, AdSize adSize, final AdListener listener, final ViewGroup container, final Rect padding) {
        final AdView adView = new AdView(context);
        adView.setAdSize(adSize);
        adView.setAdUnitId(zone);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError e) {
                super.onAdFailedToLoad(e);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                if (padding == null) {
                    container.setPadding(0, getTopPadding(), 0, 0);
                } else {
                    container.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                }

                adView.setVisibility(View.VISIBLE);

                if (listener != null)
                    listener.onAdLoaded();

            }
        });
        // Hidden before loading so an unfilled slot takes no space in the layout.
        adView.setVisibility(View.GONE);
        container.addView(adView);

        adViews.add(new WeakReference<AdView>(adView));


        adView.loadAd(request);
        // This tag is what pauseAds, resumeAds and destroyAds compare against.
        adView.setTag(R.id.ad_container_tag, tag);

        // Stores the AdView on the wrapper, so code holding only the wrapper can reach the banner.
        container.setTag(R.id.native_ad_view, adView);

    }

    public static void reportAdZone(final String adZone) {
    }

    /**
     * Parcels by ordinal, so reordering or inserting constants changes which zone an existing
     * parcel decodes to. An ordinal outside values() throws ArrayIndexOutOfBoundsException.
     */
    public enum TargetZone implements Parcelable {
        WEERPLAZA_HOME, WEERPLAZA_BUIENRADAR, WEERPLAZA_WERELDWEER, WEERPLAZA_WINTERSPORT, WEERPLAZA_OTHER;

        public static final Creator<TargetZone> CREATOR = new Creator<TargetZone>() {
            public TargetZone createFromParcel(final Parcel source) {
                return TargetZone.values()[source.readInt()];
            }

            public TargetZone[] newArray(final int size) {
                return new TargetZone[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeInt(ordinal());
        }
    }

    /**
     * Gives the OpenWrap SDK the same publisher id that createAdRequest sets as the
     * publisher-provided id.
     */
    public static void registerPubmaticUserId() {
        String publisherId = PublisherIdProvider.getInstance().getPublisherId();
        OpenWrapSDK.addExternalUserId(new POBExternalUserId("provider.example", publisherId));
    }
}
