/*
 * Tracks whether the user owns an in-app purchase through Google Play Billing and stores the
 * answer as two shared-preference flags, "ads" and "showDisableAdsItemInMenu". The Context
 * constructor builds a BillingClient whose listener handles purchase updates. checkEntitlement
 * must be called to connect; once connected it either checks owned purchases or fetches SKU
 * details. Fetched details go into skuDetailsMap, and the screen named by the source string is
 * brought back so it can start the purchase flow. Results reach the rest of the app through
 * preferences, toasts and a local "nopurchase" broadcast, not through return values.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.toast.styled.StyledToast;

public class BillingGoogle {
    /**
     * Built only by the Context constructor, and used by every method below.
     */
    public BillingClient billingClient;
    /**
     * Filled by querySkuDetails and keyed by SKU id; a later successful query replaces the entry
     * for the same id.
     */
    Map<String, SkuDetails> skuDetailsMap;
    Context context;
    static BillingGoogle instance;
    public BillingGoogle(){
    }
    public BillingGoogle(final Context context) {

        this.context = context;
        skuDetailsMap=new HashMap<>();
        PurchasesUpdatedListener purchasesUpdatedListener= new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // A null list or any non-OK code, such as a cancelled purchase flow, turns ads
                // back on and sends "nopurchase", but leaves the menu flag as it was.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases!=null) {
                    if(purchases.size()>0) {
                        // One listener serves every acknowledgement in this update; a failed
                        // acknowledgement reverts the ad-free flags set in the loop below.
                        final AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    StyledToast.success(context,context.getString(R.string.purchaseAck)).show();

                                } else {
                                    StyledToast.error(context,context.getString(R.string.purchaseNack)).show();
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ads", true).apply();
                                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("showDisableAdsItemInMenu", true).apply();

                                }
                            }
                        };

                        for (Purchase purchase : purchases) {
                            // The flags are set before acknowledging, so ad-free takes effect at
                            // once; purchases in any other state change nothing, and purchases
                            // already acknowledged are not sent again.
                            if (purchase.getPurchaseState() == 1) { // 1 = purchased
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ads", false).apply();
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("showDisableAdsItemInMenu", false).apply();
                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.getPurchaseToken())
                                                    .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                                }
                            }
                        }
                    }else{
                        // An OK update with an empty list counts as no purchase.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ads", true).apply();
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("showDisableAdsItemInMenu", true).apply();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("nopurchase"));
                    }



                } else {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ads", true).apply();
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("nopurchase"));
                }
            }
        };
         billingClient=BillingClient.newBuilder(context).enablePendingPurchases().setListener(purchasesUpdatedListener).build();

    }
    void  checkEntitlement(final boolean querySku, final String sku ){
        // Connects anew on each call. Nothing happens unless setup returns OK, and a disconnect is
        // only logged, so in those cases the preferences keep their old values.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if(billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK){
                    if(querySku){querySkuDetails(sku);}else {
                        // Read synchronously after a successful connection; a null list leaves
                        // both flags unchanged, while any purchase at all, whatever its state or
                        // SKU, turns ads off.
                        List purchases = queryPurchases();
                        if (purchases != null && purchases.size() > 0) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ads", false).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("showDisableAdsItemInMenu", false).apply();
                        } else if (purchases != null && purchases.size() == 0) {
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("ads", true).apply();
                            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("showDisableAdsItemInMenu", true).apply();

                        }
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("9999 error: billingService disconnected");
            }
        });


    }
    void querySkuDetails(final String source) {

        System.out.println("9999 querying SKU details");
        // Always asks for the same two inapp SKUs; source only chooses which screen is reopened
        // afterwards. For example "choosecamera" reopens ChooseCamera, while any unlisted source
        // only fills the map.
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        List<String> skuList = new ArrayList<> ();
        skuList.add("removeads");
        skuList.add("upgrade");
        params.setSkusList(skuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList1) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    for (SkuDetails skuDetails : skuDetailsList1){
                        skuDetailsMap.put(skuDetails.getSku(),skuDetails);
                    }
                    if (source.equals("photogallerycover")){
                        // SINGLE_TOP with the "launchGoogleBilling" action lets an instance
                        // already on top receive this intent through onNewIntent instead of a new
                        // copy being created.
                        context.startActivity(new Intent(context,PhotogalleryView.class).setAction("launchGoogleBilling").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    }else if(source.equals("choosecamera")){
                        context.startActivity(new Intent(context,ChooseCamera.class).setAction("launchGoogleBilling").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));

                    }
                }else {
                    // A failed query shows a toast and leaves the map as it was.
                    StyledToast.error(context,"Billing error").show();
                }

            }
        });
    }
    private List<Purchase> queryPurchases() {
        // checkEntitlement allows for this list being null.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        return result.getPurchasesList();
    }

}
