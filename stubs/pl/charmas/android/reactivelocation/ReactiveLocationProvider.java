// Stand-in for ReactiveLocationProvider (RxJava 1) on Android's LocationManager: getLastKnownLocation()
// emits the newest last-known fix (or nothing); getUpdatedLocation(request) emits fixes from the provider
// the request's priority picks, at its interval and smallest displacement, until its expiry or numUpdates.
package pl.charmas.android.reactivelocation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.location.LocationRequest;

import java.util.concurrent.TimeUnit;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ReactiveLocationProvider {
    private final LocationManager locationManager;

    public ReactiveLocationProvider(Context context) {
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The library gets its last fix from the fused location provider of Google Play services. This
     * stub instead reads the last-known fix of each enabled LocationManager provider and keeps the
     * one with the latest time.
     */
    @SuppressLint("MissingPermission")
    public Observable<Location> getLastKnownLocation() {
        return Observable.defer(() -> {
            Location best = null;
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            return best == null ? Observable.<Location>empty() : Observable.just(best);
        });
    }

    /**
     * The library passes the whole request to the fused provider. Here pickProvider chooses one
     * provider, and only the interval, smallest displacement, update count and expiry are applied,
     * so the request's fastest interval has no effect.
     */
    @SuppressLint("MissingPermission")
    public Observable<Location> getUpdatedLocation(final LocationRequest request) {
        Observable<Location> updates = Observable.create((Emitter<Location> emitter) -> {
            String provider = pickProvider(request.getPriority());
            if (provider == null) {
                emitter.onError(new IllegalStateException("No location provider is enabled"));
                return;
            }
            final LocationListener listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    emitter.onNext(location);
                }

                @Override
                public void onStatusChanged(String name, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String name) {
                }

                @Override
                public void onProviderDisabled(String name) {
                }
            };
            locationManager.requestLocationUpdates(provider, request.getInterval(), request.getSmallestDisplacement(),
                    listener, Looper.getMainLooper());
            emitter.setCancellation(() -> locationManager.removeUpdates(listener));
        }, Emitter.BackpressureMode.LATEST).subscribeOn(AndroidSchedulers.mainThread());
        if (request.getNumUpdates() != Integer.MAX_VALUE) {
            updates = updates.take(request.getNumUpdates());
        }
        if (request.getExpirationTime() != Long.MAX_VALUE) {
            // The request's expiry is a point on the elapsed-realtime clock, read when subscribed.
            updates = updates.takeUntil(Observable.defer(() -> Observable.timer(
                    Math.max(0L, request.getExpirationTime() - SystemClock.elapsedRealtime()), TimeUnit.MILLISECONDS)));
        }
        return updates;
    }

    private String pickProvider(int priority) {
        String preferred;
        if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            preferred = LocationManager.GPS_PROVIDER;
        } else if (priority == LocationRequest.PRIORITY_NO_POWER) {
            preferred = LocationManager.PASSIVE_PROVIDER;
        } else {
            preferred = LocationManager.NETWORK_PROVIDER;
        }
        if (locationManager.isProviderEnabled(preferred)) {
            return preferred;
        }
        for (String provider : locationManager.getProviders(true)) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                return provider;
            }
        }
        return null;
    }
}
