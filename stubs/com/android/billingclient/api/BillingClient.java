// Stand-in for the store's billing client: no network and no store. It answers on the main thread
// after each call returns. It owns nothing and sells nothing unless a test's own call fills owned
// or sets sells.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient
{
    /** Subscriptions owned; only tests add to it. */
    public static final List<String> owned = new ArrayList<>();
    /** Whether launchBillingFlow completes a sale; only tests set it. */
    public static boolean sells;
    
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    
    private BillingClient(PurchasesUpdatedListener listener)
    {
        this.listener = listener;
    }
    
    public static Builder newBuilder(Context context)
    {
        return new Builder();
    }
    
    public void startConnection(final BillingClientStateListener stateListener)
    {
        // Reports OK on the next main-loop turn without binding to anything, whereas the real
        // client first connects to the store's billing service.
        handler.post(() -> stateListener.onBillingSetupFinished(BillingResponse.OK));
    }
    
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener)
    {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus)
        {
            details.add(new SkuDetails(sku));
        }
        handler.post(() -> responseListener.onSkuDetailsResponse(BillingResponse.OK, details));
    }
    
    public Purchase.PurchasesResult queryPurchases(String skuType)
    {
        List<Purchase> purchases = new ArrayList<>();
        for (String sku : owned)
        {
            purchases.add(new Purchase(sku));
        }
        return new Purchase.PurchasesResult(purchases);
    }
    
    public int launchBillingFlow(Activity activity, BillingFlowParams params)
    {
        // No purchase dialog opens, unlike the real client: sells alone decides, at once, between
        // a sale and USER_CANCELED.
        if (!sells || params.skuDetails == null)
        {
            handler.post(() -> listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null));
            return BillingResponse.OK;
        }
        final String sku = params.skuDetails.getSku();
        owned.add(sku);
        handler.post(() -> listener.onPurchasesUpdated(BillingResponse.OK,
            Collections.singletonList(new Purchase(sku))));
        return BillingResponse.OK;
    }
    
    public static final class Builder
    {
        private PurchasesUpdatedListener listener;
        
        public Builder setListener(PurchasesUpdatedListener listener)
        {
            this.listener = listener;
            return this;
        }
        
        public BillingClient build()
        {
            return new BillingClient(listener);
        }
    }
    
    public interface SkuType
    {
        String SUBS = "subs";
    }
    
    public interface BillingResponse
    {
        int OK = 0;
        int USER_CANCELED = 1;
    }
}
