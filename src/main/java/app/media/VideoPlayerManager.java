/*
 * Enum singleton that owns one SimpleExoPlayer and an HttpProxyCacheServer for playing video URLs.
 * init must run before getProxyUrl or play: it creates the proxy, the shared data source factory
 * and the player, and sets currentUrl to "". play ignores an empty URL or the one already playing,
 * rebuilds the player from the application context if it was released, and prepares a new
 * ExtractorMediaSource for the URL. getProxyUrl maps a URL to its cached proxy address and
 * releases the player when that URL is the current one.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

public enum VideoPlayerManager {
  INSTANCE;

  /**
   * Shared by the data source factories built in init.
   */
  public static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

  private DefaultTrackSelector trackSelector;
  public SimpleExoPlayer player;
  private MediaSource mediaSource;
  private HttpProxyCacheServer proxyCache;
  private String currentUrl;
  private DataSource.Factory dataSourceFactory;
  private Context appContext;

  public DataSource.Factory createMediaSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    // DefaultDataSourceFactory handles local URIs itself and passes http and https URIs to the
    // HTTP factory below.
    return new DefaultDataSourceFactory(context, bandwidthMeter, createDataSourceFactory(context, userAgent, bandwidthMeter));
  }

  public HttpDataSource.Factory createDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
    // Util.getUserAgent combines the given name with application and library details.
    return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, userAgent), bandwidthMeter);
  }

  public void init(Context context, String userAgent) {
    this.proxyCache = new HttpProxyCacheServer(context);
    // The application context is kept so play can rebuild the player later without holding an
    // activity.
    this.appContext = context.getApplicationContext();
    this.currentUrl = "";

    dataSourceFactory = createMediaSourceFactory(context, userAgent, bandwidthMeter);
    DefaultBandwidthMeter videoSelectionTrackBandwidthMeter = new DefaultBandwidthMeter();
    AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(videoSelectionTrackBandwidthMeter);
    trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
    player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
    player.a(true);
  }

  public String getProxyUrl(String url, boolean skipProxy) {
    if (skipProxy) {
      return url;
    }

    if (TextUtils.isEmpty(url)) {
      return url;
    }

    // Releasing here leaves player null, so the next play call that gets past its checks builds a
    // new player.
    if (currentUrl.equals(url)) {
      releasePlayer();
    }

    return this.proxyCache.getProxyUrl(url);
  }

  public void play(String url) {
    if (TextUtils.isEmpty(url)) {
      return;
    }

    if (url.equals(currentUrl)) {
      return;
    }

    currentUrl = url;
    // Only possible after init has stored appContext; otherwise player stays null and nothing
    // plays.
    if (player == null && appContext != null) {
      trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter()));
      player = ExoPlayerFactory.newSimpleInstance(appContext, trackSelector);
    }
    if (player != null) {
      player.a(true);

      // The two nulls pass no event handler and no listener, so the source reports no events.
      mediaSource = new ExtractorMediaSource(Uri.parse(url),
          dataSourceFactory, new DefaultExtractorsFactory(), null, null);
      player.prepare(mediaSource);
    }
  }

  private void releasePlayer() {
    if (player != null) {
      player.h();
      // Cleared so play knows to create a new player.
      player = null;
    }
  }
}
