/*
 * Splits an emoticon list into ViewPager pages of 8 columns by 4 rows, each page a GridView backed
 * by an EmotionGridAdapter over a subList of up to 32 emoticons. Pages are inflated and bound on
 * demand in instantiateItem and tracked by weak references so getGridView can reach a live page's
 * grid. A tap on any grid cell is forwarded as the tapped Emoticon to the ItemCallback.
 */
package com.cynefen.im.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.cynefen.im.R;
import com.cynefen.im.model.Emoticon;
import com.cynefen.im.callback.ItemCallback;

import java.lang.ref.WeakReference;
import java.util.List;

public class EmotionPagerAdapter extends PagerAdapter {

    //自定义的表情类型
    private List<Emoticon> emotions;

    // emoji 列数
    private final int columnCount = 8;

    //emoji 行数
    private final int rowCount = 4;

    //每页的 size
    private final int pageSize = columnCount * rowCount;

    // emoji 总页码数
    private int pageCount;

    //已创建页面的弱引用缓存
    private SparseArrayCompat<WeakReference<View>> pageViews;

    private LayoutInflater inflater;

    /**
     * Read at tap time rather than bind time, so setting it after pages exist still takes effect.
     */
    private ItemCallback listener;

    public EmotionPagerAdapter(Context context, List<Emoticon> emotions) {
        this.emotions = emotions;
        // The page count is fixed here from the list size; later changes to the list do not change
        // it.
        pageCount = computePageCount();
        pageViews = new SparseArrayCompat<>(pageCount);
        inflater = LayoutInflater.from(context);
    }

    public void setListener(ItemCallback listener) {
        this.listener = listener;
    }

    /**
     * Ceiling division: 70 emoticons with pageSize 32 gives 70 / 32 = 2 with remainder 6, so 3
     * pages; an empty list gives 0 pages.
     */
    private int computePageCount() {
        int total = emotions.size();
        int pageCount = total / pageSize;
        if (total % pageSize != 0) {
            pageCount += 1;
        }
        return pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return o == view;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.im_emotion_vp_item, container, false);
        bindPage(view, position);
        container.addView(view);
        // A weak reference so the cache does not hold a page alive; destroyItem drops the entry
        // when the pager removes the page.
        pageViews.put(position, new WeakReference<>(view));
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        pageViews.remove(position);
        container.removeView((View) object);
    }

    //根据ItemPosition 拿到对应的 GridView
    public GridView getGridView(int position) {
        // Returns null when the page was never instantiated, has been destroyed, or its view has
        // been collected.
        View view = null;
        WeakReference<View> v = pageViews.get(position);
        if (v != null) {
            view = v.get();
        }
        GridView gridView = null;
        if (view != null) {
            gridView = view.findViewById(R.id.im_emotion_gv);
        }
        return gridView;
    }

    // 为相应的 position 的 GridView 填充这个 position 应该在的 emoji
    private void bindPage(View view, int position) {
        //获取这个页面对应的emoji 集合
        int start = position * pageSize;
        // End is clamped for the last page: page 2 of 70 emoticons gives start 64 and end 96,
        // clamped to 70, so 6 emoticons.
        int end = (position + 1) * pageSize;
        if (end >= emotions.size()) {
            end = emotions.size();
        }
        final List<Emoticon> pageEmotions = emotions.subList(start, end);
        //绑定 GridView
        GridView gridView = view.findViewById(R.id.im_emotion_gv);
        gridView.setNumColumns(columnCount);// 设置列数

        gridView.setAdapter(new EmotionGridAdapter(inflater, pageEmotions));//绑定适配器
        //监听选中的 emoji
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the cell within this page's grid, so it indexes pageEmotions and
                // not the full list.
                Emoticon emotion = pageEmotions.get(position);
                if (listener != null) {
                    listener.onItem(emotion);
                }
            }
        });


    }


}
