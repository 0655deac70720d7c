/*
 * Builds the home page's video channel tabs: a SmartTabLayout over a ViewPager with one
 * ShortVideoFragment or VideoListFragment page per category. Categories are read first from a
 * preferences cache, or from a built-in JSON list when the cache is empty, and then fetched from
 * the network by setResumed, which rewrites the cache. A network result rebuilds the tabs only
 * when setResumed is called with showError true, as on an error-view tap or on refreshCurrentPage
 * before any load. setupTabs reverses the list, installs listeners that send select_channel
 * analytics, selects the last page and may then show a one-time guide.
 */
package com.cynefen.shortvideo.ui.fragment;

import app.news.BaseFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynefen.net.exception.ApiException;
import com.cynefen.common.analytics.Analytics;
import com.cynefen.common.util.PrefUtils;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.model.VideoCategory;
import com.cynefen.shortvideo.player.PlayerManager;
import com.cynefen.shortvideo.ui.FalaSearchActivity;
import com.cynefen.utils.CollectionUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import guide.Guide;
import guide.model.GuideStep;
import guide.model.HighlightArea;

import java.util.Collections;
import java.util.List;

import model.PlaceholderHolder;
import model.StoroKey;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;

/**
 * 首页-微视频频道 Tab
 */
public class VideoPagerFragment extends BaseFragment {
  private SmartTabLayout tabLayout;
  private ViewPager viewPager;
  private FragmentPagerItemAdapter pagerAdapter;
  /**
   * The adapter is built over this same instance, so setupTabs clears and refills it instead of
   * replacing it.
   */
  private FragmentPagerItems pagerItems;
  private RelativeLayout errorView;
  private TextView errorText;
  private ImageView searchIcon;

  /**
   * Preferences key for the category list: loadCategories reads it, and each successful fetch
   * rewrites it.
   */
  private static final String CACHE_KEY_VIDEO_CATEGORIES = "CACHE_INDEX_VIDEO_TAB";
  /**
   * Fallback categories with ids 0 to 20, used when the cache holds no list.
   */
  private final String defaultCategoriesJson =
      "[{\"id\":0,\"isSelected\":false,\"name\":\"التوصية\"},{\"id\":1,\"isSelected\":false,\"name\":\"بنات\"},{\"id\":2,\"isSelected\":false,\"name\":\"مضحك\"},{\"id\":3,\"isSelected\":false,\"name\":\"موسيقي\"},{\"id\":4,\"isSelected\":false,\"name\":\"منوعات\"},{\"id\":5,\"isSelected\":false,\"name\":\"رياضة\"},{\"id\":6,\"isSelected\":false,\"name\":\"فلم\"},{\"id\":7,\"isSelected\":false,\"name\":\"العاب\"},{\"id\":8,\"isSelected\":false,\"name\":\"برامج التلفزيون\"},{\"id\":9,\"isSelected\":false,\"name\":\"تكنولوجيا\"},{\"id\":10,\"isSelected\":false,\"name\":\"جمال\"},{\"id\":11,\"isSelected\":false,\"name\":\"طعام\"},{\"id\":12,\"isSelected\":false,\"name\":\"أخبار\"},{\"id\":13,\"isSelected\":false,\"name\":\"الحيوانات\"},{\"id\":14,\"isSelected\":false,\"name\":\"كارتون\"},{\"id\":15,\"isSelected\":false,\"name\":\"الممميزات العربيه\"},{\"id\":16,\"isSelected\":false,\"name\":\"سيارات\"},{\"id\":17,\"isSelected\":false,\"name\":\"الصحة\"},{\"id\":18,\"isSelected\":false,\"name\":\"اطفال\"},{\"id\":19,\"isSelected\":false,\"name\":\"ثقافة\"},{\"id\":20,\"isSelected\":false,\"name\":\"سياحه\"}]";

  @Override public String getSource() {
    return "homepage";
  }

  @Override protected int getLayoutResId() {
    return R.layout.fragment_video_pager;
  }

  @Override protected boolean isOnEventBus() {
    return true;
  }

  @Override
  protected void initViews(View rootView) {
    // The flag goes on the host activity's window, and nothing here clears it, so it lasts as long
    // as that window.
    if (getActivity() != null && getActivity().getWindow() != null) {
      getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    bindViews(rootView);
    // Must follow bindViews, because setupTabs uses tabLayout, viewPager and pagerItems.
    loadCategories();
  }

  private void bindViews(View rootView) {
    pagerItems = new FragmentPagerItems(getActivity());
    // The child fragment manager is used because the pages are nested inside this fragment.
    pagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), pagerItems);
    tabLayout = rootView.findViewById(R.id.stl_title_tab);
    viewPager = rootView.findViewById(R.id.vp_video);
    errorView = rootView.findViewById(R.id.rlError);
    errorText = rootView.findViewById(R.id.tvError);
    // A retry with showError true rebuilds the tabs on success and shows this view again on
    // failure.
    errorView.setOnClickListener(v -> {
      setResumed(true);
    });
    errorText.setText(buildErrorText());
    searchIcon = rootView.findViewById(R.id.iv_search);
    searchIcon.setOnClickListener(v -> {
      FalaSearchActivity.start(getContext(), true);
    });
  }

  private void loadCategories() {
    // Reads the cache through the default schedulers; the subscription is bound to this fragment's
    // lifecycle.
    Observable.just(CACHE_KEY_VIDEO_CATEGORIES)
        .map(s -> {
          List<VideoCategory> videoCategories =
              PrefUtils.getObjectByType(s, new TypeToken<List<VideoCategory>>() {}.getType(), null);
          return videoCategories;
        })
        .compose(RxTransformers.defaultSchedulers())
        .compose(RxTransformers.bindLifecycle(this))
        .subscribe(categories -> {
          if (CollectionUtils.isEmpty(categories)) {
            // An empty or missing cache falls back to the built-in list, so tabs show before any
            // network reply.
            setupTabs(new Gson().fromJson(defaultCategoriesJson, new TypeToken<List<VideoCategory>>(){}.getType()));
            // Refreshes in the background: with showError false, a failure stays silent and a
            // success only rewrites the cache, so the tabs shown now stay until the next load.
            setResumed(false);
          } else {
            setupTabs(categories);
            setResumed(false);
          }
        }, err -> {
          // If reading the cache fails, no tabs exist yet, so the network fetch runs with the
          // error view enabled.
          setResumed(true);
        });
  }

  /**
   * showError decides both whether a failure shows errorView and whether a non-empty result
   * rebuilds the tabs.
   */
  private void setResumed(boolean showError) {
    VideoRepository.getService()
        .getHomeCategories()
        .compose(RxTransformers.defaultSchedulers())
        .compose(RxTransformers.errorsToAppException())
        .compose(RxTransformers.bindLifecycle(this))
        .subscribe(new ApiObserver<List<VideoCategory>>() {
          @Override
          public void onNext(List<VideoCategory> videoCategories) {
            showCategories(videoCategories);
          }

          @Override
          public void onFailure(ApiException a_) {
            if (showError) {
              errorView.setVisibility(View.VISIBLE);
            }
            // Each failure is reported, whether or not the error view is shown.
            Analytics.INSTANCE.newEvent("error_net")
                .addParam("desc", a_.getMessage())
                .addParam("method", "getVideoClassify")
                .addParam("http_code", a_.getHttpCode())
                .addParam("error_code", a_.getErrorCode())
                .send();
          }

          public void showCategories(List<VideoCategory> videoCategories) {
            errorView.setVisibility(View.GONE);
            // The list is cached even when empty; the next cache read then falls back to the
            // built-in list.
            PrefUtils.putList(CACHE_KEY_VIDEO_CATEGORIES, videoCategories);
            if (!CollectionUtils.isEmpty(videoCategories) && showError) {
              setupTabs(videoCategories);
            }
          }
        });
  }

  private void setupTabs(List<VideoCategory> videoCategories) {
    categoriesLoaded = true;
    // Reverses the caller's list in place. With the forced LTR direction and the last page
    // selected, the first category becomes the rightmost tab and opens first: for the 21 defaults,
    // id 0 moves to index 20, and setCurrentItem(20) shows it.
    Collections.reverse(videoCategories);
    // 打开频道
    Analytics.INSTANCE.newEvent("select_channel")
        .addParam("action", "auto")
        .addParam("channel", "0")
        .send();
    // Tapping the tab that is already showing asks its page to handle the reselect; every tap is
    // logged with that position's category id.
    tabLayout.setOnTabClickListener(new SmartTabLayout.OnTabClickListener() {
      @Override
      public void onTabClicked(int position) {
        if (position == viewPager.getCurrentItem()) {
          Fragment fragment = pagerAdapter.getPage(position);
          if (fragment instanceof VideoListFragment) {
            ((VideoListFragment) pagerAdapter.getPage(position)).onTabReselected();
          } else if (fragment instanceof ShortVideoFragment) {
            ((ShortVideoFragment) fragment).onTabReselected();
          }
        }
        // 用户点击时
        Analytics.INSTANCE.newEvent("select_channel")
            .addParam("action", "click")
            .addParam("channel", String.valueOf(videoCategories.get(position).id))
            .send();
      }
    });
    tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageSelected(int position) {
        // Enlarges only the selected tab's text. The cast requires each tab view to be a TextView.
        for (int i = 0; i < videoCategories.size(); i++) {
          TextView textView = (TextView) tabLayout.getTabAt(i);
          if (position == i) {
            textView.setTextSize(18);
          } else {
            // 还原被放大的字体
            textView.setTextSize(16);
          }
        }
        // Resets the shared player on each page change.
        PlayerManager.getInstance().reset();
      }

      @Override
      public void onPageScrollStateChanged(int state) {
        int pos = viewPager.getCurrentItem();
        // Logs a slide only once scrolling stops, and only for a page index inside the category
        // list.
        if (state == ViewPager.SCROLL_STATE_IDLE && pos >= 0 && pos < videoCategories.size()) {
          // 滑动停止后记录当前频道
          VideoCategory item = videoCategories.get(viewPager.getCurrentItem());
          Analytics.INSTANCE.newEvent("select_channel")
              .addParam("action", "slide")
              .addParam("channel", String.valueOf(item.id))
              .send();
        }
      }
    });
    FragmentPagerItems.Creator creator = FragmentPagerItems.with(getActivity());
    for (VideoCategory item : videoCategories) {
      // categoryType 2 gets a ShortVideoFragment page; every other type gets a VideoListFragment
      // page.
      if (item.categoryType == 2) {
        creator.add(item.name, ShortVideoFragment.class, buildArgs(item));
      } else {
        creator.add(item.name, VideoListFragment.class, buildArgs(item));
      }
    }
    FragmentPagerItems tabItems = creator.create();
    // Replaces the old pages when setupTabs runs again, as after a retry.
    pagerItems.clear();
    pagerItems.addAll(tabItems);
    // 固定 Tab 方向为从左到右
    android.support.v4.view.ViewCompat.setLayoutDirection(tabLayout,
        android.support.v4.view.ViewCompat.LAYOUT_DIRECTION_LTR);
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setViewPager(viewPager);
    // Opens on the last page without animation, which after the reversal holds the first category
    // of the list.
    viewPager.setCurrentItem(pagerAdapter.getCount() - 1, false);
    pagerAdapter.notifyDataSetChanged();
    showGuide();
  }

  public void showGuide() {
    // The preference flag limits the guide to one showing; it stays unset if the fragment is
    // detached, so the guide can show later.
    if (!PrefUtils.getBooleanWithDefault(StoroKey.GuideKey.videoIndexGuideShown, false)) {
      if (getActivity() == null) {
        return;
      }
      Guide.with(getActivity()).setLabel(VideoPagerFragment.class.getName()).alwaysShow(true)
          .addStep(GuideStep.create().addHighlight(tabLayout, HighlightArea.Shape.CUSTOM2).setLayout(R.layout.guide_index_1).setCancelable(true).setBackgroundColor(
              ContextCompat.getColor(getActivity(), R.color.color_b3000000)))
          .addStep(GuideStep.create().addHighlight(searchIcon, HighlightArea.Shape.CUSTOM4).setLayout(R.layout.guide_index_2).setCancelable(true).setBackgroundColor(
              ContextCompat.getColor(getActivity(), R.color.color_b3000000))).show();
      Analytics.INSTANCE.newEvent("trigger_guide").addParam("guide_name", "homepage").send();
      // Set only after show() is called.
      PrefUtils.putBoolean(StoroKey.GuideKey.videoIndexGuideShown, true);
    }
  }

  private Bundle buildArgs(VideoCategory item) {
    Bundle args = new Bundle();
    // Each page receives its category id and name under these keys.
    args.putInt(VideoPagerFragment.EXTRA_CID, item.id);
    args.putString(VideoPagerFragment.EXTRA_CNAME, item.name);
    return args;
  }

  public void refreshCurrentPage() {
    // 频道未加载时重新请求，否则刷新当前选中的 Tab
    if (categoriesLoaded == false) {
      setResumed(true);
    } else {
      Fragment fragment = pagerAdapter.getPage(viewPager.getCurrentItem());
      if (fragment instanceof VideoListFragment) {
        ((VideoListFragment) fragment).onTabReselected();
      } else if (fragment instanceof ShortVideoFragment) {
        ((ShortVideoFragment) fragment).onTabReselected();
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(PlaceholderHolder placeholderHolder) {
  }

  /**
   * Set by setupTabs and never reset, so refreshCurrentPage stops refetching once tabs exist.
   */
  private boolean categoriesLoaded = false;

  public static final String EXTRA_CID = "extra_cid";
  public static final String EXTRA_CNAME = "extra_cname";

  private CharSequence buildErrorText() {
    String part1;
    String part2;
    // Stays empty when the fragment is not attached to an activity.
    SpannableString ss = new SpannableString("");
    if (getActivity() != null) {
      part1 = getActivity().getString(R.string.title_net_error_1);
      part2 = getActivity().getString(R.string.title_net_error_2);
      ss = new SpannableString(part1 + part2);
      // Styles only part2: with a part1 of 5 characters and a part2 of 4, the span covers offsets
      // 5 to 9.
      ss.setSpan(new TextAppearanceSpan(getActivity(), R.style.text_error), part1.length(),
          part1.length() + part2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return ss;
  }
}
