/*
 * Runs one real-time Facebook Audience Network bid for a Network and reports the result to the
 * inherited mQueryPriceListener. queryPrice picks a bid format from the network's ad type, and for
 * banners from the bannerSize given earlier through setBannerSize. It builds a FacebookBidder with
 * the shared bidder token held in ComConstants and starts the request. On a bid, the price and a
 * BidWithNotify wrapper are stored on the Network and success is posted through
 * Preconditions.post; on an error, failure is posted the same way. The Network's holder can later
 * use BidWithNotify to send the win or loss notice for that bid and to tell when its cached price
 * has expired.
 */
package com.tornetra.fblibrary.excuter.bidding;

import android.content.Context;
import android.os.Looper;

import com.cloud.sdk.commonutil.util.BackgroundExecutor;
import com.cloud.sdk.commonutil.util.Preconditions;
import com.facebook.ads.AdSettings;
import com.facebook.biddingkit.facebook.bidder.FacebookBidder;
import com.facebook.biddingkit.gen.FacebookAdBidFormat;
import com.tornetra.common.base.BaseQueryPrice;
import com.tornetra.common.bean.Network;
import com.tornetra.common.constant.ComConstants;
import com.tornetra.common.interfacz.IBidWithNotify;
import com.tornetra.common.utils.AdLogUtil;

import java.util.ArrayList;
import java.util.List;

import x0.a_2;
import x0.b_2;

public class FanBidding extends BaseQueryPrice {
    /**
     * Read only when the ad type is 2, so it must be set before queryPrice. At its default of 0 it
     * selects the 50-high banner format.
     */
    public int bannerSize;

    @Override
    public void setBannerSize(int bannerSize) {
        this.bannerSize = bannerSize;
    }

    @Override
    public void queryPrice(Context context, Network network) {
        if (network == null) {
            return;
        }
        boolean testMode = AdSettings.isTestMode(context);
        AdLogUtil.Log().w("FanBidding", "*----> start fan real time bidding...,is test mode:" + testMode);
        AdSettings.setTestMode(testMode);
        FacebookAdBidFormat bidFormat;
        // map the ad type to the Facebook bid format
        switch (network.getAdt()) {
            case 3:
                bidFormat = FacebookAdBidFormat.INTERSTITIAL;
                break;
            case 2:
                bidFormat = getBannerFormat(bannerSize);
                break;
            case 1:
                bidFormat = FacebookAdBidFormat.NATIVE;
                break;
            case 5:
                bidFormat = FacebookAdBidFormat.REWARDED_VIDEO;
                break;
            case 10:
                bidFormat = FacebookAdBidFormat.NATIVE_BANNER;
                break;
            // Ad types other than 1, 2, 3, 5 and 10 get price 0 and an immediate failure callback
            // on the calling thread. No bid request is made and no tracking call is recorded.
            default:
                network.setPrice(0);
                if (mQueryPriceListener != null) {
                    mQueryPriceListener.onQueryPriceFailed();
                }
                return;
        }
        // ComConstants.fbBidToken is filled by a background task in ExistsCheck.init. A query
        // issued before that task finishes uses whatever value the field held at that moment.
        AdLogUtil.Log().d("FanBidding", "fbtoken is : " + ComConstants.fbBidToken);
        b_2 bidder =
                new FacebookBidder.Builder(network.getApplicationId(), network.getCodeSeatId(), bidFormat, ComConstants.fbBidToken)
                        .s(testMode)
                        .c();
        // startTime is used only by the error callback, to log how long the request took.
        long startTime = System.currentTimeMillis();
        // Start tracking is recorded before the request so that every later success or failure
        // tracking call has a matching start.
        trackingBiddingStart();
        bidder.f(
                new a_2() {
                    @Override
                    public void a(y0.b_2 bid) {
                        // When a null bid arrives, the price is not set, nothing is tracked and no
                        // listener is called.
                        if (bid == null || network == null) {
                            return;
                        }
                        double price = bid.getPrice();
                        trackingBiddingSuccess(price);
                        network.setPrice(price);
                        // The wrapper keeps the bid so the later win or loss notice and the expiry
                        // check can reach it.
                        network.setBidInfo(new BidWithNotify(bid));
                        AdLogUtil.Log().d("FanBidding", "*----> fan bidding success ---,price is:" + price + ",id:" + network.getCodeSeatId());
                        // The price and bid info are already set on the network before the
                        // listener call is posted. The listener is read inside onRun, so a
                        // listener cleared by destroy before the post runs is not called.
                        Preconditions.post(
                                new Preconditions.Callback() {
                                    @Override
                                    public void onRun() {
                                        if (mQueryPriceListener != null) {
                                            // The success callback always receives a one-element
                                            // list holding this network.
                                            List<Network> nets = new ArrayList<>();
                                            nets.add(network);
                                            mQueryPriceListener.onQueryPriceSuccess(nets);
                                        }
                                    }
                                });
                    }

                    @Override
                    public void b(String error) {
                        long interval = System.currentTimeMillis() - startTime;
                        AdLogUtil.Log().d("FanBidding", "*----> bidding request fail --- :" + error + ",time use:" + interval);
                        if (network == null) {
                            return;
                        }
                        trackingBiddingFailed(30006, error);
                        Preconditions.post(
                                new Preconditions.Callback() {
                                    @Override
                                    public void onRun() {
                                        if (mQueryPriceListener != null) {
                                            mQueryPriceListener.onQueryPriceFailed();
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Size codes map as follows: 0 gives height 50, 1 and 3 give height 90, and 2 gives height
     * 250. Any other code returns null.
     */
    public final FacebookAdBidFormat getBannerFormat(int size) {
        switch (size) {
            case 0:
                return FacebookAdBidFormat.BANNER_HEIGHT_50;

            case 1:
            case 3:
                return FacebookAdBidFormat.BANNER_HEIGHT_90;

            case 2:
                return FacebookAdBidFormat.BANNER_HEIGHT_250;
            default:
                return null;
        }
    }

    @Override
    public void destroy() {
        // Only the listener is dropped. A bid request still in flight can still set the price and
        // bid info on its network, but no listener hears about it.
        mQueryPriceListener = null;
    }

    /**
     * Pairs one bid with the time it was wrapped and a flag recording whether a win has been
     * marked.
     */
    public static class BidWithNotify implements IBidWithNotify {
        public final y0.b_2 bid;
        /**
         * volatile because notifyWin may set the flag on one thread while notifyLoss reads it on
         * another.
         */
        public volatile boolean winNotified = false;
        public long createTime;

        public BidWithNotify(y0.b_2 bid) {
            this.bid = bid;
            createTime = System.currentTimeMillis();
        }

        @Override
        public String getPayload() {
            return bid != null ? bid.getPayload() : null;
        }

        @Override
        public boolean isExpired() {
            // Math.abs makes the age check work both ways, so a clock moved back by more than
            // BID_PRICE_CACHE_TIME also counts as expired.
            return Math.abs(System.currentTimeMillis() - createTime) > ComConstants.BID_PRICE_CACHE_TIME;
        }

        @Override
        public void notifyWin() {
            AdLogUtil.Log().d("FanBidding", "notify fan bidding win");
            // notifications are sent off the main thread
            if (Looper.myLooper() == Looper.getMainLooper()) {
                // Set before the task is queued, so a loss reported right after is dropped. Here
                // winNotified becomes true even when bid is null, unlike the branch below.
                winNotified = true;
                BackgroundExecutor.INSTANCE.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                if (bid != null) {
                                    bid.notifyWin();
                                }
                            }
                        });
            } else {
                // Off the main thread the win is sent on the calling thread. The flag is set only
                // after that call returns, and only when a bid exists.
                if (bid != null) {
                    bid.notifyWin();
                    winNotified = true;
                }
            }
        }

        @Override
        public void notifyLoss() {
            // A loss is not reported once a win has been recorded, so a bid never reports both.
            if (!winNotified) {
                AdLogUtil.Log().d("FanBidding", "notify fan bidding failed");
                // Like notifyWin, the loss is sent from BackgroundExecutor when called on the main
                // thread, and directly otherwise.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    BackgroundExecutor.INSTANCE.execute(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (bid != null) {
                                        bid.notifyLoss();
                                    }
                                }
                            });
                } else {
                    if (bid != null) {
                        bid.notifyLoss();
                    }
                }
            }
        }
    }
}
