// Stand-in for the billing client's connection callback.
package com.android.billingclient.api;

public interface BillingClientStateListener
{
    void onBillingSetupFinished(int responseCode);
    
    void onBillingServiceDisconnected();
}
