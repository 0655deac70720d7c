/*
 * Applies one threading policy to RxJava observables and turns string-array resources into maps.
 */
package com.cynefen.news.netsdk.common;

import android.content.Context;
import android.support.annotation.ArrayRes;

import java.util.HashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxHelper {

    /**
     * retry(2) resubscribes up to twice after an error, so the source may run three times. Work
     * runs on io, and results arrive on the main thread.
     */
    public static <T> Observable<T> createAsync(Observable.OnSubscribe<T> onSubscribe) {
        return Observable.create(onSubscribe)
                .retry(2)  //  遇到错误时重试
                .subscribeOn(Schedulers.io())       // 设置被观察者的调度(工作发生的线程)
                .observeOn(AndroidSchedulers.mainThread());     // 设置观察者调度(消息通知时的线程)

    }



    public static <T> Observable<T> applyAsync(Observable<T> o) {
        return o.retry(2)  //  遇到错误时重试
                .subscribeOn(Schedulers.io())       // 设置被观察者的调度(工作发生的线程)
                .observeOn(AndroidSchedulers.mainThread());     // 设置观察者调度(消息通知时的线程)

    }

    /**
     * Each entry needs a colon, splitting key from value: "a:b:c" maps a to b. Without one, kv[1]
     * throws; repeated keys keep the last value.
     */
    public static HashMap<String, String> getStringArrayMap(Context context, @ArrayRes int arrayRes){
        HashMap<String,String> map = new HashMap<>();
        String[] arrays = context.getResources().getStringArray(arrayRes);
        for (String a : arrays){
            String[] kv = a.split(":");
            map.put(kv[0],kv[1]);
        }
        return map;
    }


}
