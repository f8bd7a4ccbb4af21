/*
 * Static helpers for the Facebook ad SDK. Test-mode and test-device settings are passed through to
 * AdSettings. A recursive search collects MediaView instances from a view tree. A loaded NativeAd
 * or NativeBannerAd is turned into the shared TAdNativeInfo model. The handler field is a static
 * slot that ExistsCheck.init fills from AdSourceConfig.handler. getTAdNativeInfo copies the ad's
 * text fields and image sizes and attaches a NativeAdWrapper whose validity, expiry and destroy
 * calls reach the Facebook ad. It returns null for a null ad, for any other ad type, or when an
 * exception is thrown.
 */
package com.tornetra.fblibrary.excuter.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cloud.sdk.commonutil.util.Preconditions;
import com.facebook.ads.Ad;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeBannerAd;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.bean.AdNativeInfo;
import com.tornetra.common.bean.NativeAdWrapper;
import com.tornetra.common.bean.TAdNativeInfo;
import com.tornetra.common.utils.AdLogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import prefs.PreferenceStore;

public class PltatformUtil {
    public static Handler handler;

    /**
     * The class holds only static members and is never instantiated.
     */
    private PltatformUtil() {

    }

    /**
     * Add test device
     *
     * @param context Context
     */
    public static void addTestDevice(Context context) {
        // The stored hash under "deviceIdHash" is added only while test mode is off. A missing or
        // empty value adds nothing.
        if (!AdSettings.isTestMode(context)) {
            String deviceHash = PreferenceStore.getInstance().getString("deviceIdHash", null);
            if (!TextUtils.isEmpty(deviceHash)) {
                AdSettings.addTestDevice(deviceHash);
            }
        }
    }

    /**
     * Facebook sdk debug tool
     *
     * @param value bool
     */
    public static void setDebugBuild(boolean value) {
        AdSettings.setDebugBuild(value);
    }

    public static boolean isTestMode(Context context) {
        return AdSettings.isTestMode(context);
    }

    /**
     * add some test device
     *
     * @param deviceIds test device ids
     */
    public static void addTestDevices(Collection<String> deviceIds) {
        AdSettings.addTestDevices(deviceIds);
    }

    public static void clearTestDevices() {
        AdSettings.clearTestDevices();
    }

    @SuppressLint("RestrictedApi")
    public static void findFbMediaViewAndIconView(ViewGroup container, List<View> iconAndMediaView) {
        // The output list must be non-null, and container must be non-null too, since
        // getChildCount is called on it.
        Preconditions.checkNotNull(iconAndMediaView);
        int childCount = container.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = container.getChildAt(i);
            // A MediaView is collected and its own children are not searched. Other ViewGroups are
            // searched depth-first in child order, so a container holding [MediaView A, group B
            // containing MediaView C] yields [A, C].
            if (view instanceof MediaView) {
                iconAndMediaView.add(view);
                continue;
            }
            if (view instanceof ViewGroup) {
                findFbMediaViewAndIconView((ViewGroup) view, iconAndMediaView);
            }
        }
    }

    public static TAdNativeInfo getTAdNativeInfo(final Ad fbAd, final int adType, final int ttl, final BaseNative baseNative) {
        if (fbAd == null) {
            return null;
        }
        try {
            // One list is shared by both branches. The NativeBannerAd branch never adds to it, so
            // that path stores an empty list.
            final List<TAdNativeInfo.Image> imageList = new ArrayList<>();
            if (fbAd instanceof NativeAd) {
                final NativeAd nativeAd = (NativeAd) fbAd;
                AdNativeInfo info = new AdNativeInfo();
                info.setAdId(nativeAd.getId());
                info.setTitle(nativeAd.getAdvertiserName());
                info.setDescription(nativeAd.getAdBodyText());
                info.setSocialContext(nativeAd.getAdSocialContext());
                info.setSponsoredTranslation(nativeAd.getSponsoredTranslation());
                info.setAdCallToAction(nativeAd.getAdCallToAction());
                // The eCPM price is copied from the bid network only in this branch; the banner
                // branch leaves it unset.
                if (baseNative != null && baseNative.getNetwork() != null) {
                    info.setEcpmPrice(baseNative.getNetwork().getPrice());
                }
                // The icon keeps only its width and height, while the cover below also keeps its
                // URL.
                AdNativeInfo.Image icon = null;
                if (nativeAd.getAdIcon() != null) {
                    icon = new AdNativeInfo.Image();
                    icon.setWidth(nativeAd.getAdIcon().getWidth());
                    icon.setHeight(nativeAd.getAdIcon().getHeight());
                }
                info.setIcon(icon);

                if (nativeAd.getAdCoverImage() != null) {
                    final AdNativeInfo.Image cover = new AdNativeInfo.Image();
                    cover.setWidth(nativeAd.getAdCoverImage().getWidth());
                    cover.setHeight(nativeAd.getAdCoverImage().getHeight());
                    cover.setUrl(nativeAd.getAdCoverImage().getUrl());
                    imageList.add(cover);
                }
                // The list holds the cover image when there is one, and is empty otherwise.
                info.setImageList(imageList);
                info.setTriggerId(baseNative == null ? null : baseNative.getTriggerId());
                info.setNativeAdWrapper(
                        new NativeAdWrapper<NativeAd>(nativeAd, baseNative) {

                            @Override
                            public boolean isMaterielValid() {
                                // Ad content is always reported valid; only the icon and image
                                // checks look at the ad.
                                return true;
                            }

                            @Override
                            public boolean isIconValid() {
                                return getNativeAd().getAdIcon() != null;
                            }

                            @Override
                            public boolean isImageValid() {
                                return getNativeAd().getAdCoverImage() != null;
                            }

                            @Override
                            public boolean isExpired() {
                                // Expiry follows the SDK's own invalidation flag, not the ttl set
                                // on the info.
                                return nativeAd.isAdInvalidated();
                            }

                            @Override
                            public void destroy() {
                                // The Facebook ad is destroyed first, then baseNative is told to
                                // drop this info, when baseNative exists.
                                getNativeAd().destroy();
                                if (baseNative != null) {
                                    baseNative.destroySingleAd(info);
                                }
                            }

                            @Override
                            public Bundle getTrackBundle() {
                                // The tracking bundle comes from the wrapper's ad implementation
                                // and is null when there is none.
                                if (getAdImpl() != null) {
                                    return getAdImpl().mBundle;
                                }
                                return null;
                            }
                        });
                info.setAdType(adType);
                info.setTtl(ttl);
                if (baseNative != null) {
                    info.setAdSource(baseNative.getAdSource());
                }
                return info;
            } else if (fbAd instanceof NativeBannerAd) {
                // A native banner carries no cover image and no eCPM price, and its wrapper
                // reports the image as invalid.
                final NativeBannerAd nativeAd = (NativeBannerAd) fbAd;
                AdNativeInfo info = new AdNativeInfo();
                info.setAdId(nativeAd.getId());
                info.setTitle(nativeAd.getAdvertiserName());
                info.setDescription(nativeAd.getAdBodyText());
                info.setSocialContext(nativeAd.getAdSocialContext());
                info.setSponsoredTranslation(nativeAd.getSponsoredTranslation());
                info.setAdCallToAction(nativeAd.getAdCallToAction());
                AdNativeInfo.Image icon = null;
                if (nativeAd.getAdIcon() != null) {
                    icon = new AdNativeInfo.Image();
                    icon.setWidth(nativeAd.getAdIcon().getWidth());
                    icon.setHeight(nativeAd.getAdIcon().getHeight());
                }
                info.setIcon(icon);
                info.setImageList(imageList);
                info.setTriggerId(baseNative == null ? null : baseNative.getTriggerId());
                info.setNativeAdWrapper(
                        new NativeAdWrapper<NativeBannerAd>(nativeAd, baseNative) {
                            @Override
                            public boolean isMaterielValid() {
                                return true;
                            }

                            @Override
                            public boolean isIconValid() {
                                return getNativeAd().getAdIcon() != null;
                            }

                            @Override
                            public boolean isImageValid() {
                                return false;
                            }

                            @Override
                            public boolean isExpired() {
                                return nativeAd.isAdInvalidated();
                            }

                            @Override
                            public void destroy() {
                                // Unlike the NativeAd wrapper, this destroy does not call
                                // baseNative.destroySingleAd.
                                getNativeAd().destroy();
                            }

                            @Override
                            public Bundle getTrackBundle() {
                                if (getAdImpl() != null) {
                                    return getAdImpl().mBundle;
                                }
                                return null;
                            }
                        });
                info.setAdType(adType);
                info.setTtl(ttl);
                // A null baseNative falls back to ad source 2 here. In the NativeAd branch the
                // same case leaves the ad source unset.
                info.setAdSource(baseNative == null ? 2 : baseNative.getAdSource());
                return info;
            }
        } catch (Exception e) {
            // Any exception while building the info is logged, and the method returns null.
            AdLogUtil.Log().w("PlatformUtil", Log.getStackTraceString(e));
        }
        return null;
    }
}
