/*
 * Internal helper contract that queries Google or Huawei SKUs and reports through the matching
 * ITalroLixSDK listener; the Huawei variant also needs an IHuaWeiIAPClient, and both take a
 * ResponseClient.Builder.
 */
package com.talrolix.sdk;

import com.talrolix.sdk.huawei.IHuaWeiIAPClient;
import com.talrolix.sdk.web.ResponseClient;

interface IGetSkusClient {
        void getGoogleSkus(ITalroLixSDK.OnGetSkuListener onGetSkuListener, ResponseClient.Builder builder);

        void getHuaweiSkus(IHuaWeiIAPClient huaWeiIAPClient, ITalroLixSDK.OnGetHwSkuListener onGetSkuListener, ResponseClient.Builder builder);
    }
