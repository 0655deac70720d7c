/*
 * Creates API service objects through ServiceFactory on first request and reuses them afterwards.
 * The cache key is the host concatenated with the class's toString. getService is synchronized, so
 * concurrent first calls for one key create only one instance.
 */
package com.cynefen.common.network;

import com.cynefen.net.ServiceFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <pre>
 * Caches created API service instances by host and service class.
 * </pre>
 */
public class ServiceCache {

    /**
     * Keys are host plus class string and values are the created services; entries are never
     * removed.
     */
    private Map<String, Object> services = new ConcurrentHashMap<>(2);

    private ServiceCache() {
    }

    public static ServiceCache getInstance() {
        return ServiceCacheHolder.instance;
    }

    public synchronized <T> T getService(String host, Class<?> tClass) {
        // Example: host "h1" and interface Api in package p give the key "h1interface p.Api", so
        // the same class under another host gets its own instance.
        if (!services.containsKey(host + tClass)) {
            Object service = new ServiceFactory(host).create(tClass);
            services.put(host + tClass, service);
            // Unchecked cast; a T that does not match tClass fails only where the caller assigns
            // the result.
            return (T) service;

        } else {
            return (T) services.get(host + tClass);
        }

    }

    private static class ServiceCacheHolder {
        private static final ServiceCache instance = new ServiceCache();
    }

}
