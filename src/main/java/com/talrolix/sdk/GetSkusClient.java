/*
 * Fetches the current game's in-app products from Google Play Billing or from Huawei IAP and hands
 * them to a caller's listener as JSON. Both methods follow one pipeline: a synchronous request
 * fetches the game's channel product list with the stored user's access token. That list is split
 * into store product ids plus a map from channel product id to the server's product code, and the
 * store is queried with those ids. Each returned product becomes a JSON object with code 1 and its
 * productCode. The subscriber then marks the ResponseClient.Builder as success or failure, passes
 * the JSON and the builder's login response to the listener, and records the first product's
 * currency code in Constant.CHANNEL_CURRENCY_CODE.
 */
package com.talrolix.sdk;

import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.talrolix.sdk.account.AccountManager;
import com.talrolix.sdk.data.ChannelProductIdResponse;
import com.talrolix.sdk.google.billing.GooglePlayBillingClient;
import com.talrolix.sdk.google.billing.IGooglePlayBillingClient;
import com.talrolix.sdk.huawei.IHuaWeiIAPClient;
import com.talrolix.sdk.huawei.callback.IQueryProductInfoCallback;
import com.talrolix.sdk.uitl.CrzyLog;
import com.talrolix.sdk.uitl.CrzyUtils;
import com.talrolix.sdk.web.ResponseClient;
import com.huawei.hms.iap.entity.ProductInfo;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GetSkusClient implements IGetSkusClient{

    private static final String TAG = "GetSkusClient";
    /**
     * Created with this client and destroyed by both the result handler and the error handler of
     * getGoogleSkus.
     */
    private IGooglePlayBillingClient iGooglePlayBillingClient;

    public GetSkusClient() {
        iGooglePlayBillingClient = new GooglePlayBillingClient();
    }

    /**
     * Google path: besides the store query, it starts a 5-second timer that emits an object
     * holding only code 0 if no successful billing response has arrived by then.
     */
    @Override
    public void getGoogleSkus(final ITalroLixSDK.OnGetSkuListener onGetSkuListener, final ResponseClient.Builder builder) {
        Observable.create(new ObservableOnSubscribe<ChannelProductIdResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ChannelProductIdResponse> emitter) throws Exception {
                // execute() runs the request synchronously inside the source, so the call is made
                // only when the chain is subscribed, and the response body is passed on as it is.
                ChannelProductIdResponse channelProductIdResponse = TalroLixApplication.getApplication().getMissionService()
                        .channelProductId(Constant.gameId,Constant.gameChannelId, CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(), null)).execute()
                        .body();
                // Emits the body as the single item that flatMap turns into the store query.
                emitter.onNext(channelProductIdResponse);
            }
        })
                .flatMap(new Function<ChannelProductIdResponse, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(final ChannelProductIdResponse channelProductIdResponse) throws Exception {
                        return new ObservableSource<JSONObject>() {
                            // Shared by the billing callback and the timer below: the callback
                            // sets it before emitting, and the timer emits its code 0 object only
                            // while it is still false.
                            boolean isSuccess = false;
                            @Override
                            public void subscribe(final Observer<? super JSONObject> observer) {
                                final List<String> productIds = new ArrayList<>();
                                final Map<String, String> chnPdctIdAndCode = new HashMap<>();
                                // An empty product list logs and returns without emitting and
                                // before the timer starts. In that case neither the listener nor
                                // the currency code is touched, and the billing client is not
                                // destroyed.
                                if (channelProductIdResponse.result.list.size() > 0) {
                                    for (int i = 0; i < channelProductIdResponse.result.list.size(); i++) {
                                        productIds.add(channelProductIdResponse.result.list.get(i).channelProductId);
                                        // A channel product id listed twice keeps the later
                                        // product code in the map, while productIds holds the id
                                        // twice.
                                        chnPdctIdAndCode.put(channelProductIdResponse.result.list.get(i).channelProductId, channelProductIdResponse.result.list.get(i).productCode);
                                        CrzyLog.w(TAG, "channelProductId = " + channelProductIdResponse.result.list.get(i).channelProductId);
                                        CrzyLog.w(TAG, "channelProductCode = " + channelProductIdResponse.result.list.get(i).productCode);
                                    }
                                }else {
                                    CrzyLog.d(TAG,"channel product code list is null");
                                    return;
                                }
                                final JSONObject jsonObject = new JSONObject();
                                // Queries products of type "inapp"; the answer arrives later in
                                // onSkuDetailsResponse.
                                iGooglePlayBillingClient.getMBillingManager().querySkuDetailsAsync("inapp", productIds, new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                        int responseCode = billingResult.getResponseCode();
                                        if (responseCode == BillingClient.BillingResponseCode.OK) {
                                            try {
                                                JSONArray jsonArray = new JSONArray();
                                                for (int i = 0; i < skuDetailsList.size(); i++) {
                                                    SkuDetails item = skuDetailsList.get(i);
                                                    // Parses the string from item.getOriginalJson() as JSON, then adds
                                                    // code 1 and the productCode mapped from its
                                                    // productId. org.json's put with a null value
                                                    // removes the key, so a product id missing from the
                                                    // map yields an object without productCode.
                                                    JSONObject object = new JSONObject(item.getOriginalJson());
                                                    object.put("code", 1);

                                                    String productId = object.getString("productId");
                                                    object.put("productCode", chnPdctIdAndCode.get(productId));

                                                    jsonArray.put(object);
                                                    CrzyLog.w(TAG, "sku = " + object);
                                                }
                                                jsonObject.put("skus", jsonArray);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            isSuccess = true;
                                            observer.onNext(jsonObject);
                                        }
                                    }
                                });
                                // report a failure if no sku details arrived within 5 seconds
                                Schedulers.io().scheduleDirect(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // When the billing callback succeeded first, the flag
                                            // is set and this run emits nothing. Otherwise the
                                            // code 0 object reaches accept as an ordinary result,
                                            // so the listener receives it with result true and no
                                            // skus.
                                            if (isSuccess) {
                                                return;
                                            }
                                            JSONObject object = new JSONObject();
                                            object.put("code", 0);
                                            observer.onNext(object);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 5, TimeUnit.SECONDS);
                            }
                        };
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //回到主线程
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject object) throws Exception {
                        CrzyLog.d(TAG, " JSONObject "  + object);
                        if (onGetSkuListener != null) {
                            if (builder != null) {
                                builder.setResult(true);
                                builder.setError(null);
                            }
                            JSONObject response = builder == null ? null : builder.build().getLoginResponse();
                            CrzyLog.w(TAG, "onCheckCallback " + response);
                            onGetSkuListener.onCheckCallback(object, response);
                        }
                        if (object.has("skus")) {
                            // An empty skus array makes optJSONObject(0) return null, so
                            // CHANNEL_CURRENCY_CODE keeps its previous value.
                            JSONObject firstSku = object.optJSONArray("skus").optJSONObject(0);
                            if (firstSku != null) {
                                Constant.CHANNEL_CURRENCY_CODE = firstSku.optString("price_currency_code");
                            }
                        }
                        // The billing client is released after each delivered object, the code 0
                        // timeout object included.
                        if (iGooglePlayBillingClient != null) {
                            iGooglePlayBillingClient.onDestroy();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        CrzyLog.d(TAG, "" + throwable.getMessage());
                        if (onGetSkuListener != null) {
                            if (builder != null) {
                                builder.setResult(false);
                                builder.setError("error");
                            }
                            JSONObject response = builder == null ? null : builder.build().getLoginResponse();
                            CrzyLog.w(TAG, "onCheckCallback " + response);
                            onGetSkuListener.onCheckCallback(null, response);
                        }
                        if (iGooglePlayBillingClient != null) {
                            iGooglePlayBillingClient.onDestroy();
                        }
                    }
                });
    }

    @Override
    public void getHuaweiSkus(final IHuaWeiIAPClient iHuaWeiIAPClient, final ITalroLixSDK.OnGetHwSkuListener onGetSkuListener, final ResponseClient.Builder builder) {
        Observable.create(new ObservableOnSubscribe<ChannelProductIdResponse>() {
            @Override
            public void subscribe(ObservableEmitter<ChannelProductIdResponse> emitter) throws Exception {
                ChannelProductIdResponse channelProductIdResponse = TalroLixApplication.getApplication().getMissionService()
                        .channelProductId(Constant.gameId,Constant.gameChannelId, CrzyUtils.createHeader(AccountManager.getInstance().getUser().getAccessToken(), null)).execute()
                        .body();
                emitter.onNext(channelProductIdResponse);
            }
        })
                .flatMap(new Function<ChannelProductIdResponse, ObservableSource<JSONObject>>() {
                    @Override
                    public ObservableSource<JSONObject> apply(final ChannelProductIdResponse channelProductIdResponse) throws Exception {
                        return new ObservableSource<JSONObject>() {
                            boolean isSuccess = false;
                            @Override
                            public void subscribe(final Observer<? super JSONObject> observer) {
                                final List<String> productIds = new ArrayList<>();
                                final Map<String,String> chnPdctIdAndCode = new HashMap<>();
                                // As on the Google path, an empty list returns without emitting,
                                // so the listener is never called.
                                if (channelProductIdResponse.result.list.size() > 0) {
                                    for (int i = 0; i < channelProductIdResponse.result.list.size(); i++) {
                                        productIds.add(channelProductIdResponse.result.list.get(i).channelProductId);
                                        chnPdctIdAndCode.put(channelProductIdResponse.result.list.get(i).channelProductId,channelProductIdResponse.result.list.get(i).productCode);
                                    }
                                }else{
                                    CrzyLog.d(TAG,"channel product code list is null");
                                    return;
                                }

                                final JSONObject jsonObject = new JSONObject();
                                // queryProducts reports back through onSuccess with the product
                                // list or through onFaild.
                                iHuaWeiIAPClient.queryProducts(productIds, new IQueryProductInfoCallback() {
                                    @Override
                                    public void onSuccess(List<ProductInfo> productInfoList) {
                                        CrzyLog.d(TAG,"onSuccess");
                                        JSONArray jsonArray = new JSONArray();
                                        for (int i = 0; i < productInfoList.size(); i++) {
                                            ProductInfo item = productInfoList.get(i);
                                            String productId = item.getProductId();
                                            String price = item.getPrice();
                                            long microsPrice = item.getMicrosPrice();
                                            String description = item.getProductDesc();
                                            String currencyCode = item.getCurrency();
                                            String title = item.getProductName();

                                            // Copies ProductInfo fields under the same key names
                                            // the Google path reads, productId and
                                            // price_currency_code. It also adds fixed values: an
                                            // empty skuDetailsToken, type "inapp" and code 1.
                                            JSONObject object = new JSONObject();
                                            try {
                                                object.put("skuDetailsToken", "");
                                                object.put("productId", productId);
                                                object.put("type", "inapp");
                                                object.put("price", price);
                                                object.put("price_amount_micros", microsPrice);
                                                object.put("description", description);
                                                object.put("code", 1);
                                                object.put("productCode", chnPdctIdAndCode.get(productId));
                                                object.put("price_currency_code", currencyCode);
                                                object.put("title", title);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            jsonArray.put(object);
                                        }
                                        try {
                                            jsonObject.put("skus", jsonArray);
                                        } catch (JSONException e){
                                            e.printStackTrace();
                                        }
                                        // Emits even when productInfoList is empty, giving an
                                        // empty skus array that the listener still receives.
                                        observer.onNext(jsonObject);
                                    }

                                    @Override
                                    public void onFaild() {
                                        CrzyLog.d(TAG,"onFaild");
                                        // Emits null on failure; accept returns at once for null,
                                        // so the listener is not called and no currency is saved.
                                        observer.onNext(null);
                                    }
                                });
                            }
                        };
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()) //回到主线程
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject object) throws Exception {
                        CrzyLog.d(TAG, " hw JSONObject "  + object);
                        if (object == null) {
                            return;
                        }
                        if (onGetSkuListener != null) {
                            if (builder != null) {
                                builder.setResult(true);
                                builder.setError(null);
                            }
                            JSONObject response = builder == null ? null : builder.build().getLoginResponse();
                            CrzyLog.w(TAG, "onCheckCallback + " + response);
                            onGetSkuListener.onCheckCallback(object, response);
                        }
                        // Unlike the Google path, the currency is both passed to
                        // AccountManager.saveCurrencyCode and set in CHANNEL_CURRENCY_CODE; an
                        // empty product list leaves both unchanged.
                        JSONObject firstSku = object.optJSONArray("skus").optJSONObject(0);
                        if (firstSku != null) {
                            String currencyCode = firstSku.optString("price_currency_code");
                            AccountManager.getInstance().saveCurrencyCode(currencyCode);
                            Constant.CHANNEL_CURRENCY_CODE = currencyCode;
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Same failure reporting as the Google path, with no billing client to
                        // release.
                        if (onGetSkuListener != null) {
                            if (builder != null) {
                                builder.setResult(false);
                                builder.setError("error");
                            }
                            JSONObject response = builder == null ? null : builder.build().getLoginResponse();
                            CrzyLog.w(TAG, "onCheckCallback " + response);
                            onGetSkuListener.onCheckCallback(null, response);
                        }
                    }
                });
    }
}
