/*
 * Supplies the Facebook Audience Network implementation of each ad format and sets up the bidding
 * kit. Each getter builds the matching Fan* object and passes it through the matching
 * AdProxyFactory wrap method, except splash, which returns null. init gives BiddingKit a 2000 ms
 * auction timeout. It then fetches the bidder token on a background thread into
 * ComConstants.fbBidToken, where FanBidding reads it. It also registers a test device when
 * config.testDevice is set and copies the shared handler into PltatformUtil. initFan separately
 * starts the Audience Network SDK with the caller's listener.
 */
package com.tornetra.fblibrary.excuter.check;

import proxy.AdProxyFactory;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cloud.sdk.commonutil.util.BackgroundExecutor;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.BidderTokenProvider;
import com.facebook.biddingkit.bridge.BiddingKit;
import com.tornetra.common.base.BaseBanner;
import com.tornetra.common.base.BaseInterstitial;
import com.tornetra.common.base.BaseNative;
import com.tornetra.common.base.BaseNativeViewHolder;
import com.tornetra.common.base.BaseQueryPrice;
import com.tornetra.common.base.BaseSplash;
import com.tornetra.common.base.BaseVideo;
import com.tornetra.common.bean.AdSourceConfig;
import com.tornetra.common.bean.Network;
import com.tornetra.common.constant.ComConstants;
import com.tornetra.common.interfacz.IBaseAdSummary;
import com.tornetra.common.utils.AdLogUtil;
import com.tornetra.fblibrary.excuter.FanBanner;
import com.tornetra.fblibrary.excuter.FanInterstitial;
import com.tornetra.fblibrary.excuter.FanNative;
import com.tornetra.fblibrary.excuter.FanVideo;
import com.tornetra.fblibrary.excuter.bidding.FanBidding;
import com.tornetra.fblibrary.excuter.holder.NativeAdViewHolder;
import com.tornetra.fblibrary.excuter.util.PltatformUtil;

import org.json.JSONObject;

public class ExistsCheck implements IBaseAdSummary {

    @Override
    public BaseNative getNative(Context context, Network network, int position) {
        return AdProxyFactory.wrapNative(
                context, network, position, new FanNative(context, network, position));
    }

    @Override
    public BaseVideo getVideo(Context context, Network network) {
        return AdProxyFactory.wrapVideo(
                context, network, new FanVideo(context, network));
    }

    @Override
    public BaseNativeViewHolder getNativeViewHolder() {
        return new NativeAdViewHolder();
    }

    @Override
    public BaseQueryPrice getQueryPrice() {
        // A new FanBidding is built on each call, so its bannerSize and listener are never shared
        // between queries.
        return AdProxyFactory.wrapQueryPrice(new FanBidding());
    }

    @Override
    public BaseInterstitial getInterstitial(Context context, Network network) {
        return AdProxyFactory.wrapInterstitial(
                context, network, new FanInterstitial(context, network));
    }

    @Override
    public BaseBanner getBanner(Context context, Network network, int refreshTime, int bannerPos) {
        return AdProxyFactory.wrapBanner(
                context,
                network,
                new FanBanner(context, network, refreshTime));
    }

    @Override
    public BaseSplash getSplash(Context context, Network network) {
        // This network supplies no splash format, so callers receive null.
        return null;
    }

    @Override
    public void init(@NonNull Context context, AdSourceConfig config) {
        try {
            JSONObject obj = new JSONObject();
            JSONObject auctionObj = new JSONObject();
            // The kit receives the JSON text {"auction":{"timeout_ms":2000}} as its configuration
            // string.
            auctionObj.put("timeout_ms", 2000);
            obj.put("auction", auctionObj);
            BiddingKit.c(context.getApplicationContext(), obj.toString());
            BiddingKit.d(config.isDebug);
        } catch (Exception e) {
            e.printStackTrace();
            AdLogUtil.Log().e("sdk_init", Log.getStackTraceString(e));
        }
        // the bidder token is fetched off the main thread
        BackgroundExecutor.INSTANCE.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If getBidderToken throws, fbBidToken keeps its earlier value and the
                            // test-mode step below is skipped.
                            ComConstants.fbBidToken = BidderTokenProvider.getBidderToken(context);
                            AdLogUtil.Log().d("FanExistsCheck", "ExistsCheck -fb-> get fbtoken success!!!");
                            if (config != null && config.testDevice) {
                                AdSettings.setTestMode(true);
                            }
                        } catch (Exception e) {
                            AdLogUtil.Log().e("sdk_init", Log.getStackTraceString(e));
                        }
                    }
                });
        // This runs at once on the calling thread, so it may finish before the background token
        // task does.
        if (config.testDevice) {
            PltatformUtil.addTestDevice(context);
        }
        // The handler is copied into a static field, so later values of AdSourceConfig.handler are
        // not seen until init runs again.
        PltatformUtil.handler = AdSourceConfig.handler;
    }

    public static void initFan(Context context, AudienceNetworkAds.InitListener listener) {
        // With a null context the SDK is not initialized and the listener is never called.
        if (context == null) return;
        AudienceNetworkAds.buildInitSettings(context)
                .withInitListener(listener)
                .initialize();
    }
}
