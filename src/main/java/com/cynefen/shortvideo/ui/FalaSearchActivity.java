/*
 * Runs a search screen that shows the user's search history until a search is made, then swaps it
 * for a two-tab pager, with the user tab at index 0 and the complex tab at index 1. The keyword
 * reaches a tab's fragment through setKeyword, either directly when that tab is already showing or
 * through the page-change listener when searchCurrentTab switches pages. The is_video extra
 * chooses the target tab: true searches in tab 1, false in tab 0. History is fetched from
 * VideoRepository on start, on clear and whenever a SearchHistoryChangedEvent arrives. A
 * FlaggedText event whose enabled flag is false fills the box and searches.
 */
package com.cynefen.shortvideo.ui;

import app.news.BaseActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.cynefen.net.exception.ApiException;
import com.cynefen.common.util.RxTransformers;
import com.cynefen.common.ui.news.widget.LinearLayoutManagerEx;
import com.cynefen.net.model.ApiObserver;
import com.cynefen.shortvideo.R;
import com.cynefen.shortvideo.event.FlaggedText;
import com.cynefen.shortvideo.event.SearchHistoryChangedEvent;
import com.cynefen.shortvideo.api.VideoRepository;
import com.cynefen.shortvideo.model.SearchHistory;
import com.cynefen.shortvideo.ui.adapter.SearchHistoryAdapter;
import com.cynefen.shortvideo.ui.fragment.SearchComplexFragment;
import com.cynefen.shortvideo.ui.fragment.SearchUserFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import app.recycler.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FalaSearchActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private RecyclerView searchHistoryView;
    private ViewPager    contentPager;
    private SmartTabLayout  titleTabs;
    private FragmentPagerItemAdapter  pagerAdapter;
    private FragmentPagerItems  pagerItems;
    /**
     * Only used to show a toast once the text is longer than this. Input is not cut off, so 101 or
     * more characters still reach the search.
     */
    private int maxLength = 100;
    private EditText      searchInput;
    private ImageView     startSearchButton;
    private ImageView     clearButton;
    private TextView      cancelButton;

    private List<SearchHistory>  historyList;
    private SearchHistoryAdapter historyAdapter;

    /**
     * Intent extra key that start writes and initView reads, so the caller's flag picks the search
     * tab.
     */
    private static String isVideoExtra = "is_video";

    private boolean            isVideo;
    /**
     * The pager builds its own fragments from the classes given in setupTabs. These fields are
     * therefore reassigned from pagerAdapter.getPage before each setKeyword call.
     */
    private SearchUserFragment userFragment;
    private SearchComplexFragment complexFragment;

    public static void start(Context context, boolean isVideo) {
        Intent intent = new Intent(context, FalaSearchActivity.class);
        intent.putExtra(isVideoExtra, isVideo);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.activity_fala_search;
    }

    @Override
    protected void initView() {
        userFragment = new SearchUserFragment();
        complexFragment = new SearchComplexFragment();
        // A missing extra falls back to false, which sends searches to the user tab (index 0).
        isVideo = getIntent().getBooleanExtra(isVideoExtra, false);
        searchHistoryView = (RecyclerView) findViewById(R.id.search_history);
        contentPager = (ViewPager) findViewById(R.id.frgment_content);
        startSearchButton = (ImageView) findViewById(R.id.start_search);
        clearButton = (ImageView) findViewById(R.id.clear);
        searchInput = (EditText) findViewById(R.id.searc_input);
        cancelButton = (TextView) findViewById(R.id.cancel);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManagerEx(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        searchHistoryView.setLayoutManager(linearLayoutManager);

        historyList = new ArrayList<>();
        historyAdapter = new SearchHistoryAdapter(this, historyList);
        searchHistoryView.setAdapter(historyAdapter);
        loadHistory();

        // The watcher swaps history back in and hides the clear button whenever the box becomes
        // empty.
        searchInput.addTextChangedListener(new SearchTextWatcher(searchInput, maxLength, this));

        startSearchButton.setOnClickListener(v -> {
            // Whitespace-only input is ignored here, unlike the IME search action, which shows a
            // toast for it.
            if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                showResults();
            }
        });
        clearButton.setOnClickListener(v -> {
            // Emptying the text also fires afterTextChanged, which already hides the pager. This
            // handler also refetches the history so it is fresh.
            searchInput.setText("");
            loadHistory();
            searchHistoryView.setVisibility(View.VISIBLE);
            contentPager.setVisibility(View.GONE);
        });
        cancelButton.setOnClickListener(v -> finish());

        setupEditorAction();
        setupTabs();
        // Must run after setupTabs, because titleTabs is only assigned there. The count of 2
        // matches the two tabs added there.
        setTabsTextAlignment(titleTabs, 2);
        requestInputFocus();

        // Registered after setupTabs has already called setCurrentItem(0), so that initial
        // selection does not trigger a keyword push.
        onAddClick();
        if (isVideo) {
            searchInput.setHint(R.string.search_you_like);
        } else {
            searchInput.setHint(R.string.search_author_name);
        }
    }

    private void onAddClick() {
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Index 0 is the user tab and anything else is the complex tab. getPage can return
                // null before the fragment exists, hence the checks.
                if (i == 0) {
                    userFragment = (SearchUserFragment) pagerAdapter.getPage(0);
                    if (userFragment != null) {
                        userFragment.setKeyword(searchInput.getText().toString().trim());
                    }
                } else {
                    complexFragment = (SearchComplexFragment) pagerAdapter.getPage(1);
                    if (complexFragment != null) {
                        complexFragment.setKeyword(searchInput.getText().toString().trim());
                    }
                }


            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    private void loadHistory() {
        // Runs the request through the shared scheduler, lifecycle-binding and error-mapping
        // transformers. onNext receives an untyped object and casts it to a SearchHistory list.
        VideoRepository.getService().getSearchHistory().compose(RxTransformers.defaultSchedulers()).compose(RxTransformers.bindLifecycle(this)).compose(RxTransformers.errorsToAppException()).subscribe(new ApiObserver() {
            @Override
            public void onNext(Object o) {

                updateHistory((List<SearchHistory>) o);
            }

            @Override
            public void onFailure(ApiException e) {
                logError(e);
            }

            public void updateHistory(List<SearchHistory> list) {
                // A null list leaves the previous entries shown. historyList is the same instance
                // the adapter holds, so it is cleared and refilled in place, dropping entries with
                // an empty keyword, before notifying.
                if (list != null) {
                    historyList.clear();
                    for (SearchHistory searchHistory : list) {
                        if (!TextUtils.isEmpty(searchHistory.keyword)) {
                            historyList.add(searchHistory);
                        }
                    }
                    historyAdapter.notifyDataSetChanged();
                }
            }
        });

    }

    private void showResults() {
        searchHistoryView.setVisibility(View.GONE);
        contentPager.setVisibility(View.VISIBLE);
        searchCurrentTab();
    }

    /**
     * Setting a different page fires onPageSelected, which pushes the keyword for you. For
     * example, with isVideo true and tab 0 showing, setCurrentItem(1) leads to onPageSelected(1)
     * and then complexFragment.setKeyword. Only when the target tab is already current is the
     * keyword set here directly, without a null check.
     */
    private void searchCurrentTab() {
        if (isVideo) {
            if (contentPager.getCurrentItem() == 1) {
                complexFragment = (SearchComplexFragment) pagerAdapter.getPage(1) ;
                complexFragment.setKeyword(searchInput.getText().toString().trim());
            } else {
                contentPager.setCurrentItem(1);
            }
        } else {
            if (contentPager.getCurrentItem() == 0) {
                userFragment = (SearchUserFragment) pagerAdapter.getPage(0) ;
                userFragment.setKeyword(searchInput.getText().toString().trim());
            } else {
                contentPager.setCurrentItem(0);
            }
        }
    }

    private void setupTabs() {
        titleTabs = (SmartTabLayout) findViewById(R.id.search_title);
        contentPager = (ViewPager) findViewById(R.id.frgment_content);
        pagerItems = new FragmentPagerItems(this);

        // The order of these two adds fixes the indexes used everywhere else: user is 0 and
        // complex is 1.
        pagerItems.add(FragmentPagerItem.of(getString(R.string.user), SearchUserFragment.class));
        pagerItems.add(FragmentPagerItem.of(getString(R.string.complex), SearchComplexFragment.class));
        pagerAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pagerItems);
        // Forces left-to-right tab order, using ViewCompat on API levels below JELLY_BEAN_MR1,
        // where View lacks setLayoutDirection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleTabs.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        } else {
            ViewCompat.setLayoutDirection(titleTabs, ViewCompat.LAYOUT_DIRECTION_LTR);
        }

        contentPager.setAdapter(pagerAdapter);
        titleTabs.setViewPager(contentPager);

        contentPager.setCurrentItem(0);
    }

    private void setupEditorAction() {
        searchInput.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the IME search action is consumed. Returning false for other actions leaves them to
        // the default handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //关闭键盘
            if (searchInput.getContext() != null
                    && searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) != null
                    && getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) searchInput
                        .getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            if (!TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                showResults();
            } else {
                // Reached when the box is empty or holds only spaces.
                ToastUtils.show(R.string.search_cant_be_bull);
            }

            return true;
        }

        return false;
    }

    private void logError(Throwable throwable) {
        ThrowableExtension.printStackTrace(throwable);
    }

    @Subscribe
    public void onEvent(FlaggedText text) {
        // Only flagged text with enabled false triggers a search. Moving the cursor to the end
        // lets the user keep typing after the inserted keyword. The steps then match showResults.
        if (!text.enabled) {
            searchInput.setText(text.text);
            searchInput.setSelection(searchInput.getText().length());
            searchHistoryView.setVisibility(View.GONE);
            contentPager.setVisibility(View.VISIBLE);
            searchCurrentTab();
        }
    }

    @Subscribe
    public void onEvent(SearchHistoryChangedEvent historyChangedEvent) {
        // Any history change elsewhere refetches the whole list instead of patching it.
        loadHistory();
    }

    /**
     * Centres the text of tabs 0 to count-1. count must not exceed the number of tabs that were
     * added.
     */
    public static void setTabsTextAlignment(SmartTabLayout view, int count) {
        for (int i = 0; i < count; i++) {
            view.getTabAt(i).setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
    }

    /**
     * Inner class, so it can toggle the activity's pager, history list and clear button directly.
     */
    public class SearchTextWatcher implements TextWatcher {
        private int     maxLength;
        private Context context;
        private EditText editText;
        int changeStart = 0;
        int beforeLength;

        public SearchTextWatcher(EditText editText, int maxLength, Context context) {
            this.maxLength = maxLength;
            this.editText = editText;
            this.context = context;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

            beforeLength = s.length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            changeStart = start;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the EditText rather than s. Both are the same text here, so an empty box
            // restores the history view.
            if (TextUtils.isEmpty(editText.getText())) {

                contentPager.setVisibility(View.GONE);
                searchHistoryView.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
            } else {

                clearButton.setVisibility(View.VISIBLE);
            }
            // 如果输入字数大于最大长度提示字数超出
            if (s.length() > maxLength) {
                // The check runs on every edit, so each further keystroke past the limit shows the
                // toast again.
                ToastUtils.show(getString(R.string.num_over));
            }
        }
    }

    /**
     * 请求焦点
     */
    private void requestInputFocus() {
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();
        // The 200 ms delay gives the focus request time to settle before showKeyboardTask asks for
        // the soft keyboard.
        handler.postDelayed(showKeyboardTask, 200);
    }

    /**
     * Created when the activity is constructed, so it posts to the main thread's looper.
     */
    private Handler  handler          = new Handler();
    private Runnable showKeyboardTask = new Runnable() {
        @Override
        public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(searchInput, 0);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null drops every pending callback, so a queued showKeyboardTask cannot run after
        // the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public String getSource() {
        // Fixed source label for this screen.
        return "search";
    }

    @Override
    protected boolean isOnEventBus() {
        // The two @Subscribe handlers depend on this activity being registered on the event bus,
        // which this flag requests.
        return true;
    }

}
