/*
 * Wraps the in-app billing service in RxJava observables for subscription products.
 * bindBillingService is the shared entry point: each query binds to the billing service, makes one
 * remote call with the type "subs", and sends the result Bundle through responseCodeFilter, which
 * turns any non-zero RESPONSE_CODE into a BillingException. getSkuDetails combines the remote SKU
 * id list from fetchSkuList with the service's details query. getBuyIntent first reads current
 * purchases to choose between a fresh purchase and an upgrade, and hasPendingPurchases builds on
 * isBillingSupported and getPurchases.
 */
package com.jaldavia.app.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;

import com.android.vending.billing.IInAppBillingService;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.RequestFuture;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.jaldavia.app.volley.GlobalRequestQueue;
import com.jaldavia.app.volley.GsonRequest;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

public class InAppBillingUtil {

    /**
     * One Gson instance is shared by every details and purchase conversion below.
     */
    private Gson gson = new Gson();

    /**
     * Binds to the in-app billing service
     * @param context The context to use to bind
     * @return The Observable with the binding service
     */
    private Observable<IInAppBillingService> bindBillingService(final Context context) {
        // Each subscription runs this block again with its own ServiceConnection, so two
        // subscribers mean two separate bindings.
        return Observable.a(new Observable.OnSubscribe<IInAppBillingService>() {
            @Override
            public void a(final Subscriber<? super IInAppBillingService> subscriber) {
                // The connection is kept in a final local so the cleanup registered below unbinds
                // exactly the connection that was bound.
                final ServiceConnection connection = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(final ComponentName name, final IBinder service) {
                        if (!subscriber.b()) {
                            subscriber.a_(IInAppBillingService.Stub.a(service));
                        }
                    }

                    @Override
                    public void onServiceDisconnected(final ComponentName name) {
                        if (!subscriber.b()) {
                            subscriber.r_();
                        }
                    }
                };

                final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                // Setting the package makes the intent explicit; recent Android releases reject
                // implicit intents in bindService with IllegalArgumentException.
                intent.setPackage("com.android.vending");
                context.bindService(intent, connection, Context.BIND_AUTO_CREATE);

                // The registered action calls unbindService with the same connection, tying
                // release of the binding to this subscription.
                subscriber.a(Subscriptions.a(new Action0() {
                    @Override
                    public void a() {
                        context.unbindService(connection);
                    }
                }));
            }
        });
    }

    public Observable<Boolean> isBillingSupported(final Context context) {
        // Three tests run in order: the bind intent must resolve to a service, the BILLING
        // permission check must equal PERMISSION_GRANTED, and only then is the service bound and
        // asked.
        final PackageManager packageManager = context.getPackageManager();
        // Built exactly like the intent in bindBillingService, so resolving it here checks the
        // same target the bind would use.
        final Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        if (packageManager.resolveService(intent, 0) == null) {
            return Observable.b(false);
        } else if (ContextCompat.b(context, "com.android.vending.BILLING") != PackageManager.PERMISSION_GRANTED) {
            return Observable.b(false);
        } else {
            return bindBillingService(context).b(new Func1<IInAppBillingService, Observable<Boolean>>() {
                @Override
                public Observable<Boolean> a(IInAppBillingService service) {
                    try {
                        // The service's int result is compared with 0; only 0 gives true, so any
                        // other code gives false rather than an error.
                        return Observable.b(service.a(5, context.getPackageName(), "subs") == 0);
                    } catch (RemoteException e) {
                        // A RemoteException is passed on as an error value, not turned into false.
                        return Observable.b(e);
                    }
                }
            }).b(1);
        }
    }

    private Observable<List<String>> fetchSkuList() {
        // For canceling request when unsubscribed
        final byte[] tag = new byte[0];
        return Observable.a(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                RequestFuture<SkuListResponse> future = RequestFuture.a();
                GsonRequest<SkuListResponse> request = new GsonRequest<>(
                        "https://app.example/files/subscriptions.json",
                        SkuListResponse.class,
                        future,
                        future);
                // Keeps the default timeout and backoff multiplier but allows up to 5 retries.
                request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 5,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                // Only the array's identity matters, so each call gets a tag that no other request
                // shares.
                request.setTag(tag);
                GlobalRequestQueue.getRequestQueue().a(request);
                // RequestFuture.get blocks this worker thread until the response or an error
                // arrives; a failed request surfaces as an ExecutionException thrown out of call.
                SkuListResponse resp = future.get();
                // Only the sku field of the decoded response goes on to the details query.
                return resp.sku;
            }
        }).b(new Action0() {
            @Override
            public void a() {
                GlobalRequestQueue.getRequestQueue().a(tag);
            }
        }).b(Schedulers.d());
    }

    public Observable<List<SKU>> getSkuDetails(final Context context) {
        // Order of work: bind, fetch the SKU id list, ask the service for details of those ids,
        // check the response code, then turn DETAILS_LIST strings into SKU objects.
        return bindBillingService(context).b(new Func1<IInAppBillingService, Observable<Bundle>>() {
            @Override
            public Observable<Bundle> a(final IInAppBillingService service) {
                // fetchSkuList is called from inside this Func0 rather than up front, so the
                // network fetch starts only once a service has been connected.
                return Observable.a(new Func0<Observable<Bundle>>() {
                    @Override
                    public Observable<Bundle> call() {
                        return fetchSkuList().b(new Func1<List<String>, Observable<Bundle>>() {
                            @Override
                            public Observable<Bundle> a(List<String> skuList) {
                                final Bundle querySkus = new Bundle();
                                // The id list is copied into an ArrayList because
                                // putStringArrayList accepts only that type.
                                querySkus.putStringArrayList(
                                        "ITEM_ID_LIST", new ArrayList<>(skuList));
                                try {
                                    return Observable.b(service.a(
                                            5,
                                            context.getPackageName(),
                                            "subs",
                                            querySkus));
                                } catch (RemoteException e) {
                                    return Observable.b(e);
                                }
                            }
                        });
                    }
                }).b(Schedulers.d());
            }
        }).b(responseCodeFilter).b(new Func1<Bundle, Observable<List<SKU>>>() {
            @Override
            public Observable<List<SKU>> a(Bundle bundle) {
                final ArrayList<String> detailsList = bundle.getStringArrayList("DETAILS_LIST");
                if (detailsList == null) {
                    // A bundle without DETAILS_LIST gives an empty SKU list rather than an error.
                    return Observable.b(Collections.<SKU>emptyList());
                } else {
                    // One SKU per details string, kept in the order the service returned them.
                    final List<SKU> productDetails = new ArrayList<>(detailsList.size());
                    for (String details : detailsList) {
                        productDetails.add(gson.a(details, SKU.class));
                    }
                    return Observable.b(productDetails);
                }
            }
        }).b(1).a(AndroidSchedulers.a());
    }

    public Observable<List<PurchaseData>> getPurchases(final Context context) {
        return bindBillingService(context)
                .b(new Func1<IInAppBillingService, Observable<Bundle>>() {
            @Override
            public Observable<Bundle> a(IInAppBillingService service) {
                try {
                    // Asks for owned subscriptions with no continuation token, and no later page
                    // is requested.
                    return Observable.b(service.a(
                            5,
                            context.getPackageName(),
                            "subs",
                            /* continuationToken */ (String) null));
                } catch (RemoteException e) {
                    return Observable.b(e);
                }
            }
        }).b(responseCodeFilter).c(new Func1<Bundle, List<PurchaseData>>() {
            @Override
            public List<PurchaseData> a(Bundle bundle) {
                final ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // A missing INAPP_PURCHASE_DATA_LIST yields an empty list, so callers see no
                // purchases rather than an error.
                if (purchaseDataList == null) {
                    return Collections.emptyList();
                } else {
                    final List<PurchaseData> purchases = new ArrayList<>(purchaseDataList.size());
                    for (String data : purchaseDataList) {
                        // One PurchaseData per JSON string, in the order the service returned
                        // them.
                        purchases.add(gson.a(data, PurchaseData.class));
                    }
                    return purchases;
                }
            }
        }).b(1).a(AndroidSchedulers.a());
    }

    public Observable<Boolean> hasPendingPurchases(final Context context) {
        return isBillingSupported(context).b(new Func1<Boolean, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> a(Boolean supported) {
                // When billing is unsupported the answer is false and purchases are never queried.
                if (!supported) {
                    return Observable.b(false);
                } else {
                    return getPurchases(context).c(new Func1<List<PurchaseData>, Boolean>() {
                        @Override
                        public Boolean a(List<PurchaseData> purchases) {
                            for (PurchaseData purchaseData : purchases) {
                                // Any purchase whose purchaseState is not 1 counts as pending;
                                // states [1, 0] give true at the second entry, while an empty list
                                // or all states equal to 1 give false.
                                if (purchaseData.purchaseState != 1) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    });
                }
            }
        }).b(1).a(AndroidSchedulers.a());
    }

    /**
     * Declared after the methods but initialised with the instance, so it is set before any public
     * method can use it.
     */
    private Func1<Bundle, Observable<Bundle>> responseCodeFilter = new Func1<Bundle, Observable<Bundle>>() {
        @Override
        public Observable<Bundle> a(Bundle bundle) {
            // Bundle.getInt returns 0 for a missing key, so a bundle lacking RESPONSE_CODE passes
            // as success.
            int responseCode = bundle.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                return Observable.b(bundle);
            } else {
                // Any other code, say 7, is passed on wrapped in a BillingException with the
                // message "Response code = 7".
                return Observable.b(new BillingException(responseCode));
            }
        }
    };

    public Observable<PendingIntent> getBuyIntent(final Context context, final String sku) {
        // Filled by the purchases step below and read by the bind step, so it must be complete
        // before the bind function runs; a fresh list per call keeps separate calls apart.
        final List<String> ownedSkus = new ArrayList<>(8);

        final Observable<PendingIntent> observable =
                bindBillingService(context).b(new Func1<IInAppBillingService, Observable<Bundle>>() {
            @Override
            public Observable<Bundle> a(IInAppBillingService service) {
                try {
                    // With no owned products the request names only sku; otherwise the owned ids
                    // go along too, so the call covers an upgrade from them.
                    if (ownedSkus.isEmpty()) {
                        Crashlytics.a("User does not own any products yet");
                        return Observable.b(service.a(
                                5,
                                context.getPackageName(),
                                sku,
                                "subs",
                                null));
                    } else {
                        Crashlytics.a("User is upgrading products");
                        return Observable.b(service.a(
                                5,
                                context.getPackageName(),
                                ownedSkus,
                                sku,
                                "subs",
                                null));
                    }
                } catch (RemoteException e) {
                    return Observable.b(e);
                }
            }
        }).b(responseCodeFilter).c(new Func1<Bundle, PendingIntent>() {
            @Override
            public PendingIntent a(Bundle bundle) {
                // The BUY_INTENT parcelable of the checked bundle is the result; a bundle without
                // it yields null.
                return bundle.getParcelable("BUY_INTENT");
            }
        });

        // Purchases are read first, and only those whose isValid returns true add their productId
        // before the prepared bind observable is handed on. For example, two purchases where only
        // the one with id "a" is valid give ownedSkus ["a"] and the upgrade path.
        return getPurchases(context)
                .b(new Func1<List<PurchaseData>, Observable<PendingIntent>>() {
                    @Override
                    public Observable<PendingIntent> a(List<PurchaseData> purchases) {
                        for (PurchaseData purchase : purchases) {
                            if (purchase.isValid()) {
                                ownedSkus.add(purchase.productId);
                            }
                        }
                        return observable;
                    }
        }).b(1).a(AndroidSchedulers.a());
    }

    /**
     * Sorts in place, ascending by price_amount_micros read as a BigInteger, so "990000" comes
     * before "1990000" where a string compare would put it after; a null or non-numeric price
     * throws from the BigInteger constructor.
     */
    public void sortSkus(List<SKU> skuList) {
        Collections.sort(skuList, new Comparator<SKU>() {
            @Override
            public int compare(SKU sku1, SKU sku2) {
                return new BigInteger(sku1.price_amount_micros)
                        .compareTo(new BigInteger(sku2.price_amount_micros));
            }
        });
    }
}
