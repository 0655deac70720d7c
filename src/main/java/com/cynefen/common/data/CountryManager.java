/*
 * Holds the country list in memory and persists it under a fixed cache key. The id lookups scan
 * only the in-memory list, so they return null until getCountries or setCountries has filled it.
 * requestCountries delegates fetching to a caller-supplied request and does not store the result
 * itself; the caller is expected to pass it to setCountries.
 */
package com.cynefen.common.data;

import com.google.gson.reflect.TypeToken;
import com.cynefen.common.bean.Country;
import com.cynefen.common.util.CacheHelper;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

/**
 * <pre>
 * CountryManager keeps the country list in memory,
 * backed by a disk cache it loads from when the memory copy is empty.
 * </pre>
 */
public class CountryManager {
    private List<Country> countries;
    private final String storageKey = "KEY_COUNTRIES";

    private CountryManager() {
    }

    public static CountryManager getInstance() {
        return CountryManagerHolder.instance;
    }

    public List<Country> getCountries() {
        // A null or empty list triggers a reload from the cache, with a new empty list passed as
        // the fallback.
        if (AndroidUtils.isCollectionEmpty(countries)) {
            this.countries = CacheHelper.getWithType(storageKey,
                    new TypeToken<ArrayList<Country>>() {
                    }.getType(), new ArrayList<Country>());
        }
        return countries;
    }

    /**
     * Linear scan by id in which the first match wins; returns null for a null id, an unloaded
     * list, or no match. The two lookups below work the same way.
     */
    public String getCountryName(String id) {
        if (id == null || AndroidUtils.isCollectionEmpty(countries)) {
            return null;
        }

        for (Country c : countries) {
            if (id.equals(c.getId())) {
                return c.getName();
            }
        }
        return null;
    }

    public String getCountryCode(String id) {
        if (id == null || AndroidUtils.isCollectionEmpty(countries)) {
            return null;
        }

        for (Country c : countries) {
            if (id.equals(c.getId())) {
                return c.getCode();
            }
        }
        return null;
    }

    public Country findCountry(String id) {
        if (id == null || AndroidUtils.isCollectionEmpty(countries)) {
            return null;
        }

        for (Country c : countries) {
            if (id.equals(c.getId())) {
                return c;
            }
        }
        return null;
    }


    public void setCountries(List<Country> newCountries) {
        // Passing an empty list makes the next getCountries call reload from the cache instead of
        // returning the empty list.
        CacheHelper.put(storageKey, newCountries);
        countries = newCountries;
    }

    /**
     * The returned Subscription lets the caller cancel the request.
     */
    public Subscription requestCountries(CountryRequest request, ApiObserver<List<Country>> observer) {
        return request.subscribe(observer);
    }

    private static class CountryManagerHolder {
        private static final CountryManager instance = new CountryManager();
    }

    public interface CountryRequest {
        Subscription subscribe(ApiObserver<List<Country>> observer);
    }
}
