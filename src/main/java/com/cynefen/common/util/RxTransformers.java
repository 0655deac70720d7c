/*
 * Collects RxJava 1 helpers: single-value and cache-then-network observables, error rewrapping,
 * default schedulers, lifecycle binding and delayed retries. LifecycleViewHolder turns a
 * RecyclerView item's window attach and detach into a lifecycle stream that RxLifecycle can end
 * subscriptions on. Most helpers return Transformers for compose, while retryWithDelay returns a
 * function meant for retryWhen.
 */
package com.cynefen.common.util;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import rx.Observable;
import rx.Observable.Transformer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import st.lowlevel.storo.g_2;

import com.cynefen.net.exception.ApiException;
import com.cynefen.common.R;
import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;

import static rx.Observable.concat;
import static rx.Observable.just;
import static rx.Observable.timer;

/**
 * Collection of Observable Transformers
 */
public class RxTransformers {

  /**
   * Emits the one value, null included, and then completes; an exception thrown downstream during
   * onNext is delivered as onError.
   */
  public static <T> Observable<T> fromValue(final T value) {
    return Observable.create(new Observable.OnSubscribe<T>() {
      @Override
      public void call(Subscriber<? super T> subscriber) {
        try {
          subscriber.onNext(value);
          subscriber.onCompleted();
        } catch (Exception e) {
          subscriber.onError(e);
        }
      }
    });
  }

  /**
   * Replaces any upstream error with the exception that ApiException.from builds from it.
   */
  public static <T> Transformer<T, T> errorsToAppException() {
    return new Transformer<T, T>() {
      @Override
      public Observable<T> call(Observable<T> observable) {
        return observable.onErrorResumeNext(new Func1<Throwable, Observable<? extends T>>() {
          @Override
          public Observable<? extends T> call(Throwable throwable) {
            return Observable.error(ApiException.from(throwable));
          }
        });
      }
    };
  }

  /**
   * If the cache emits a value, that value is emitted and then the network results; an empty cache
   * becomes null through defaultIfEmpty, so only the network is subscribed. Each value the cache
   * emits subscribes to the network again.
   */
  public static <T>

  /**
   * 对于没有缓存的情况请求网络
   */
  Observable<T> concatWithFallback(Observable<T> cache, Observable<T> network) {
    return cache
        .defaultIfEmpty(null)
        .flatMap(cached -> cached != null ? concat(just(cached), network) : network);
  }

  /**
   * Items pass through unchanged. For each one, g_2.b is called with the key and the item, then .a
   * with two days, then .a with a callback whose Boolean is logged under "Cache TEST".
   */
  @RequiresApi(value = Build.VERSION_CODES.GINGERBREAD)
  public static <T> Transformer<T, T> cacheWithKey(String key) {
    return tObservable -> tObservable.doOnNext(t -> {
      g_2.b(key, t).a(2L, TimeUnit.DAYS).a(aBoolean -> {
        Log.d("Cache TEST", key + " Cache Result:" + String.valueOf(aBoolean));
      });
    });
  }

  /**
   * Any error becomes an Exception carrying the localized load-error text, with the original error
   * kept as its cause.
   */
  public static <T> Transformer<T, T> errorWithMessage(Context context) {
    return tObservable -> tObservable.onErrorResumeNext(throwable -> Observable.error(new Exception(context.getString(R.string.data_load_error), throwable)));
  }

  /**
   * One raw instance serves every type: it subscribes on the io scheduler and delivers on the
   * Android main thread.
   */
  private static final Transformer schedulersTransformer = new Transformer() {
    @Override
    public Object call(Object tObservable) {
      return ((Observable) tObservable).subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread());
    }
  };

  @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
  public static <T> Transformer<T, T> defaultSchedulers() {
    // The cast holds for any T because the transformer never touches the items.
    return (Transformer<T, T>) schedulersTransformer;
  }


  @SuppressWarnings({"unchecked", "TypeParameterHidesVisibleType"})
  public static <T> LifecycleTransformer<T> bindLifecycle(Object view) {
    // Only a LifecycleProvider can bind; anything else throws IllegalArgumentException.
    if (view instanceof LifecycleProvider) {
      LifecycleProvider lifeView = (LifecycleProvider) view;
      return lifeView.bindToLifecycle();
    }
    throw new IllegalArgumentException("Lifecycle not match");
  }

  /**
   * The retry count lives in the returned instance and grows across its whole life.
   */
  public static RetryWithDelay retryWithDelay(int maxRetries, int delayMillis) {
    return new RetryWithDelay(maxRetries, delayMillis);
  }

  public static class LifecycleViewHolder extends RecyclerView.ViewHolder implements LifecycleProvider<ViewAttachEvent> {

    private BehaviorSubject<ViewAttachEvent> lifecycleSubject;

    @RequiresApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public LifecycleViewHolder(View itemView) {
      super(itemView);
      itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
          // A new subject is made on each attach, so lifecycle() and the bind methods need a first
          // attach, and transformers obtained earlier stay tied to the old subject.
          lifecycleSubject = BehaviorSubject.create();
          lifecycleSubject.onNext(ViewAttachEvent.ATTACHED);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
          lifecycleSubject.onNext(ViewAttachEvent.DETACHED);
        }
      });
    }

    @Override
    @Nonnull
    public Observable<ViewAttachEvent> lifecycle() {
      return lifecycleSubject.asObservable();
    }

    @Nonnull
    @Override
    public <T> LifecycleTransformer<T> bindUntilEvent(@Nonnull ViewAttachEvent event) {
      return bindToEvent(event);
    }

    @Nonnull
    public <T> LifecycleTransformer<T> bindToEvent(@Nonnull ViewAttachEvent event) {
      return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    @Nonnull
    @Override
    public LifecycleTransformer bindToLifecycle() {
      // Binding while ATTACHED ends the subscription on DETACHED, and the reverse; any other event
      // throws.
      return RxLifecycle.bind(lifecycleSubject, (ViewAttachEvent event) -> {
        switch (event) {
          case ATTACHED:
            return ViewAttachEvent.DETACHED;
          case DETACHED:
            return ViewAttachEvent.ATTACHED;
          default:
            throw new UnsupportedOperationException("Binding to " + event + " not yet implemented");
        }
      });
    }
  }

  public enum ViewAttachEvent {
    ATTACHED,
    DETACHED
  }

  /**
   * Retries the given {@link Observable} for a certain amount of times if it fails.<br/>
   * Adds a delay between the failure and the retry up to a limited amount of times.
   */
  private static class RetryWithDelay implements Func1 {

    /**
     * retryCount counts errors across every call to retryOnError on this instance.
     */
    private final int maxRetries;
    private final int delayMillis;
    private int retryCount;

    RetryWithDelay(int maxRetries, int delayMillis) {
      this.maxRetries = maxRetries;
      this.delayMillis = delayMillis;
    }

    @Override
    public Object call(Object observable) {
      // The raw Func1 receives the error stream as Object, so it is cast before use.
      return retryOnError((Observable<? extends Throwable>) observable);
    }

    /**
     * Each error raises retryCount. While it stays at or below maxRetries, a timer of delayMillis
     * is returned, and its emission makes retryWhen resubscribe; past the limit the error is
     * passed on. With maxRetries 3 and 500 ms, the first three failures are each retried after 500
     * ms and the fourth is delivered as an error.
     */
    public Observable<?> retryOnError(Observable<? extends Throwable> observable) {
      return observable
          .flatMap(error -> {
            if (++retryCount <= maxRetries) {
              return timer(delayMillis, TimeUnit.MILLISECONDS);
            } else {
              return Observable.error(error);
            }
          });
    }
  }
}
