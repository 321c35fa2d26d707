// Stand-in for the details of a product the billing client offers.
package com.android.billingclient.api;

public class SkuDetails
{
    private final String sku;
    
    SkuDetails(String sku)
    {
        this.sku = sku;
    }
    
    public String getSku()
    {
        return sku;
    }
}
