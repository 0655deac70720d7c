/*
 * Emits the device's country code, or null, from its location. It first tries the last known
 * location, then falls back to one low-power location update limited to three seconds. Errors and
 * timeouts along the way become null instead of failing the stream. The chosen location is
 * reverse-geocoded on the io scheduler, and the first address's country code is emitted. A missing
 * location permission is emitted as an error.
 */
package com.cynefen.news.misc;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.android.gms.location.LocationRequest;
import com.cynefen.news.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LocationHelper {
    /**
     * Used both as the request's expiration and as the Rx timeout, so the update source gives up
     * after 3 seconds either way.
     */
    private static final long timeoutSeconds = 3;
    /**
     * The smallest displacement between updates is 200 m; only the first update is used anyway.
     */
    private static final long minDisplacementMeters = 200L;

    public static Observable<String> getCountryCode(Context context) {
        LocationRequest locationRequest = LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_LOW_POWER)
                .setExpirationDuration(TimeUnit.SECONDS.toMillis(timeoutSeconds))
                .setSmallestDisplacement(minDisplacementMeters);

        // RxLocation
        ReactiveLocationProvider rxLocation = new ReactiveLocationProvider(context);

        // 检查权限
        int permissionCheck1 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionCheck2 = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Either fine or coarse permission is enough; the error is
        // emitted only when both are missing.
        if (permissionCheck1 != PackageManager.PERMISSION_GRANTED && permissionCheck2 != PackageManager.PERMISSION_GRANTED) {
            // The error message comes from the no_location_permission string resource.
            return Observable.error(new Exception(context.getString(R.string.no_location_permission)));


        }

        // Built here but subscribed only when the last known location is null. If no update
        // arrives within 3 s, timeout switches to a single null. first() errors on an empty
        // stream, and onErrorResumeNext turns that error into null too.
        Observable<Location> locationObs = rxLocation.getUpdatedLocation(locationRequest)
                .timeout(timeoutSeconds, TimeUnit.SECONDS, Observable.just(null), AndroidSchedulers.mainThread())
                .first()
                .onErrorResumeNext(throwable -> {
                    ThrowableExtension.printStackTrace(throwable);
                    return Observable.just(null);
                });

        // android原生的，有可能为null
        return rxLocation.getLastKnownLocation()
                .onErrorResumeNext(t -> {
                    ThrowableExtension.printStackTrace(t);
                    return Observable.just(null);
                })
                .switchIfEmpty(Observable.just(null))
                .flatMap(new Func1<Location, Observable<Location>>() {
                    @Override
                    public Observable<Location> call(Location location) {
                        // A non-null last known location is used directly; a null one switches to
                        // the fresh-update stream.
                        return withFallback(location);
                    }

                    public Observable<Location> withFallback(Location location) {
                        if (location != null) {
                            return Observable.just(location);
                        } else {
                            return locationObs;
                        }
                    }
                })
                .switchIfEmpty(Observable.just(null))
                .observeOn(Schedulers.io())
                .map(location -> {
                    if (location == null) {
                        return null;
                    }
                    // 进行网络请求
                    Geocoder geo = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        // Asks for at most one address. An IOException leaves addresses null, so
                        // the result is null.
                        addresses = geo.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (IOException e) {
                        // 这个异常不上报
                    }
                    if (addresses != null && !addresses.isEmpty()) {
                        String countryCode = addresses.get(0).getCountryCode();
                        return countryCode;
                    } else {
                        return null;
                    }
                });

    }
}
