/*
 * Wraps the adapter already set on a RecyclerView and installs itself in its place, so the list
 * shows either the wrapped items, a single status row (empty, error or loading), or the items
 * followed by a "no more" footer. The constructor takes over the inner adapter, forwards its
 * change notifications, gives status rows the full width in grid layouts, and inflates the four
 * status views once. setState picks the mode, and getItemCount and getItemViewType derive the
 * visible rows from it. Status holders wrap the pre-inflated views and bind nothing; all other
 * creation, binding and attach calls go to the inner adapter. The RecyclerView must already have
 * its adapter, and for grid spanning its layout manager, before this is constructed.
 */
package app.recycler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.fala.common.R;

import guide.util.ScreenUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 状态处理
 */
public class LoadMoreAdapter extends RecyclerView.Adapter {

    public static final int STATE_NORMAL = 1;
    public static final int STATE_EMPTY = 2;
    public static final int STATE_ERROR = 3;
    public static final int STATE_NO_MORE = 4;
    public static final int STATE_LOADING = 5;

    /**
     * Marks the parameter of setState; source retention keeps it out of the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StateDef { }

    /**
     * These view types are checked before the inner adapter's types in onCreateViewHolder, and
     * inner types are passed through unchanged, so the inner adapter must not use 1000 to 1003.
     */
    private static final int VIEW_TYPE_EMPTY = 1000;
    private static final int VIEW_TYPE_NO_MORE = 1001;
    private static final int VIEW_TYPE_ERROR = 1002;
    private static final int VIEW_TYPE_LOADING = 1003;

    /**
     * Starts as STATE_EMPTY, so one empty row shows, whatever the inner adapter holds, until
     * setState is called.
     */
    private int state = STATE_EMPTY;
    private RecyclerView.Adapter innerAdapter;
    private View emptyView;
    private View noMoreView;
    private View errorView;
    /**
     * Set by setErrorText and read when an ErrorHolder is built, so the default spanned message
     * does not replace text the caller chose.
     */
    private boolean customErrorText;
    private View loadingView;
    /**
     * The tvNoMore child of noMoreView, captured when that view is first inflated.
     */
    private View noMoreTextView;
    private RecyclerView recyclerView;

    private EmptyClickListener emptyClickListener;
    private ErrorClickListener errorClickListener;
    private NoMoreClickListener noMoreClickListener;

    /**
     * The adapter is read from the RecyclerView and used at once, so a RecyclerView without an
     * adapter makes this throw a NullPointerException.
     */
    public LoadMoreAdapter(RecyclerView recyclerView) {
        super();
        this.recyclerView = recyclerView;
        // 如果使用网格布局，占比重新分配
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // 添加观察者,关联数据变化
        this.innerAdapter = recyclerView.getAdapter();
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // Inserts are forwarded only while inner items are on screen; in EMPTY, ERROR or
                // LOADING the list holds one status row, so inner positions would not match it.
                if (state != STATE_NORMAL && state != STATE_NO_MORE) {
                    return;
                }
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                // Same rule as for inserts: removals are passed on only in NORMAL or NO_MORE.
                if (state != STATE_NORMAL && state != STATE_NO_MORE) {
                    return;
                }
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Only fromPosition and toPosition are passed on; itemCount is not used.
                notifyItemMoved(fromPosition, toPosition);
            }
        });
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The existing lookup is kept so that item rows keep their spans. Example: with span
            // count 3 in NO_MORE and 5 inner items, position 5 is the footer and gets 3, while
            // positions 0 to 4 get whatever the old lookup returns.
            GridLayoutManager.SpanSizeLookup spanSizeLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int itemViewType = getItemViewType(position);
                    if (itemViewType == VIEW_TYPE_NO_MORE
                            || itemViewType == VIEW_TYPE_EMPTY
                            || itemViewType == VIEW_TYPE_ERROR
                            || itemViewType == VIEW_TYPE_LOADING) {
                        // 状态栏，占据全部位置
                        return gridLayoutManager.getSpanCount();
                    } else {
                        return spanSizeLookup.getSpanSize(position);
                    }
                }
            });
        }
        // From here the RecyclerView talks only to this adapter; the inner adapter reaches it
        // through the observer registered above.
        this.recyclerView.setAdapter(this);
        // 初始化状态布局
        ensureEmptyView();
        ensureErrorView();
        ensureLoadingView();
        ensureNoMoreView();
    }

    /**
     * This method will ensure the error view is not null.
     */
    private void ensureErrorView() {
        if (this.errorView == null) {
            // Inflating with the RecyclerView as parent but attachToRoot false gives the view list
            // layout params without adding it to the list.
            this.errorView = LayoutInflater
                    .from(recyclerView.getContext())
                    .inflate(R.layout.default_error, recyclerView, false);

        }
    }

    /**
     * This method will ensure the empty view is not null.
     */
    private void ensureEmptyView() {
        if (this.emptyView == null) {
            this.emptyView = LayoutInflater
                    .from(recyclerView.getContext())
                    .inflate(R.layout.default_empty, recyclerView, false);
        }
    }

    /**
     * 正在加载
     */
    private void ensureLoadingView() {
        if (this.loadingView == null) {
            this.loadingView = LayoutInflater
                    .from(recyclerView.getContext())
                    .inflate(R.layout.default_loading, recyclerView, false);
        }
    }

    private void ensureNoMoreView() {
        if (this.noMoreView == null) {
            this.noMoreView = LayoutInflater
                    .from(recyclerView.getContext())
                    .inflate(R.layout.default_no_more, recyclerView, false);
            // Only runs on first inflation, so noMoreTextView always belongs to the current
            // noMoreView.
            noMoreTextView = noMoreView.findViewById(R.id.tvNoMore);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Status types get a holder around their pre-inflated view; every other type is created by
        // the inner adapter.
        if (viewType == VIEW_TYPE_NO_MORE) {
            return new NoMoreHolder(noMoreView);
        }
        if (viewType == VIEW_TYPE_EMPTY) {
            return new EmptyHolder(emptyView);
        }
        if (viewType == VIEW_TYPE_ERROR) {
            return new ErrorHolder(errorView);
        }
        if (viewType == VIEW_TYPE_LOADING) {
            return new LoadingHolder(loadingView);
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Status rows have nothing to bind. Inner positions line up because a status row is either
        // alone or placed after all inner items.
        if (holder instanceof NoMoreHolder || holder instanceof EmptyHolder
                || holder instanceof ErrorHolder
                || holder instanceof LoadingHolder) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        // Example: in NO_MORE with 10 inner items this returns 11, and position 10 is the footer.
        // A state outside the five constants gives 0.
        switch (state) {
            case STATE_NORMAL:
                return innerAdapter.getItemCount();
            case STATE_EMPTY:
                // 加载错误 / loadingView / emptyView 只显示一条
            case STATE_ERROR:
            case STATE_LOADING:
                return 1;
            case STATE_NO_MORE:
                return innerAdapter.getItemCount() + 1;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        switch (state) {
            case STATE_NORMAL:
                return innerAdapter.getItemViewType(position);
            case STATE_EMPTY:
                return VIEW_TYPE_EMPTY;
            case STATE_ERROR:
                return VIEW_TYPE_ERROR;
            case STATE_LOADING:
                return VIEW_TYPE_LOADING;
            case STATE_NO_MORE:
                // Any position at or past the inner count is the footer; the rest keep the inner
                // adapter's types.
                return position >= innerAdapter.getItemCount() ? VIEW_TYPE_NO_MORE : innerAdapter.getItemViewType(position);
        }
        // Returned only for a state outside the five constants.
        return -1;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // For staggered grids, status rows are made full-span here, since the span lookup in the
        // constructor covers only GridLayoutManager. Attach calls for inner holders are passed on.
        if (holder instanceof LoadingHolder || holder instanceof NoMoreHolder
                || holder instanceof EmptyHolder || holder instanceof ErrorHolder) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams layoutParams1 = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                layoutParams1.setFullSpan(true);
            }
        } else {
            innerAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Mirrors attach: only inner holders are reported to the inner adapter.
        if (holder instanceof LoadingHolder || holder instanceof NoMoreHolder
                || holder instanceof EmptyHolder || holder instanceof ErrorHolder) {
            return;
        } else {
            innerAdapter.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * 设置 STATE 状态
     *
     * @param state {@link #STATE_NORMAL } {@link #STATE_EMPTY } etc
     */
    public void setState(@StateDef int state) {
        // Returning early on the same state skips a needless full refresh. Any real change rebinds
        // everything, e.g. LOADING to NORMAL swaps one loading row for all inner items.
        if (this.state == state) {
            return;
        }
        this.state = state;
        notifyDataSetChanged();
    }

    /**
     * 设置error状态时的icon
     */
    public void setErrorIcon(@DrawableRes int icon) {
        ensureErrorView();
        Context context = errorView.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, icon);
        // setCompoundDrawables draws with the bounds as given, so they are set to the drawable's
        // minimum size first; the icon sits above the error text.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView textView = errorView.findViewById(R.id.tvError);
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 设置 error 状态时的文字提示
     */
    public void setErrorText(CharSequence text) {
        ensureErrorView();
        TextView textView = errorView.findViewById(R.id.tvError);
        textView.setText(text);
        // The error view is shared by all error holders, so the text shows at once; the flag stops
        // later holders from resetting it.
        customErrorText = true;
    }

    /**
     * 设置 empty 状态时的icon
     */
    public void setEmptyIcon(@DrawableRes int icon) {
        ensureEmptyView();
        Context context = emptyView.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, icon);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        TextView textView = emptyView.findViewById(R.id.tvEmpty);
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * 设置 empty 状态时的文字提示
     */
    public void setEmptyText(CharSequence text) {
        // Unlike setErrorText, no flag is kept, since EmptyHolder never sets text of its own.
        ensureEmptyView();
        TextView textView = emptyView.findViewById(R.id.tvEmpty);
        textView.setText(text);
    }

    /**
     * 设置loading状态时的icon
     */
    public void setLoadingIcon(@DrawableRes int icon) {
        ensureLoadingView();
        ImageView loadingView = this.loadingView.findViewById(R.id.ivDefault);
        // The bitmap is decoded only to read its width; the image shown is loaded again from the
        // resource id below.
        Bitmap bitmap = BitmapFactory.decodeResource(loadingView.getResources(), icon);
        // Scale is screen width over bitmap width, used on both axes. Example: a 1080-pixel screen
        // and a 540-pixel bitmap give 2.0. setImageMatrix affects drawing only when the
        // ImageView's scale type is MATRIX.
        float s = (float) ScreenUtils.getScreenWidth(loadingView.getContext()) / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.setScale(s, s);
        loadingView.setImageMatrix(matrix);
        loadingView.setImageResource(icon);
    }

    /**
     * Listeners may be set at any time or left null; the holders read these fields at click time
     * and skip null.
     */
    public void setEmptyClickListener(EmptyClickListener emptyClickListener) {
        this.emptyClickListener = emptyClickListener;
    }

    public void setErrorClickListener(ErrorClickListener errorClickListener) {
        this.errorClickListener = errorClickListener;
    }

    public void setNoMoreClickListener(NoMoreClickListener noMoreClickListener) {
        this.noMoreClickListener = noMoreClickListener;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public View getNoMoreTextView() {
        return noMoreTextView;
    }

    public View getErrorView() {
        return errorView;
    }

    /**
     * Looked up on each call from the shared error view.
     */
    public View getErrorTextView() {
        return errorView.findViewById(R.id.tvError);
    }

    public View getEmptyTextView() {
        return emptyView.findViewById(R.id.tvEmpty);
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * Clicks land on the tvNoMore text, not the whole row, and go to noMoreClickListener if one is
     * set.
     */
    private class NoMoreHolder extends RecyclerView.ViewHolder {

        private TextView noMoreText;

        NoMoreHolder(final View view) {
            super(view);
            this.noMoreText = view.findViewById(R.id.tvNoMore);
            this.noMoreText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (noMoreClickListener != null) {
                        noMoreClickListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Clicks on the tvEmpty text go to emptyClickListener if one is set.
     */
    private class EmptyHolder extends RecyclerView.ViewHolder {

        private TextView emptyText;

        EmptyHolder(final View view) {
            super(view);
            this.emptyText = view.findViewById(R.id.tvEmpty);
            this.emptyText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (emptyClickListener != null) {
                        emptyClickListener.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * Clicks on the tvError text go to errorClickListener if one is set.
     */
    private class ErrorHolder extends RecyclerView.ViewHolder {

        private TextView errorText;

        ErrorHolder(View view) {
            super(view);
            this.errorText = view.findViewById(R.id.tvError);
            // The spanned default text is set when an error holder is created, unless
            // setErrorText gave the error view its own text.
            if (!customErrorText) {
                this.errorText.setText(buildErrorText(view.getContext()));
            }
            // 设置监听器到错误文本
            this.errorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (errorClickListener != null) {
                        errorClickListener.onClick(v);
                    }
                }
            });
        }

        /**
         * Joins the two string resources and styles only the second part. Example: if the first
         * has 5 characters and the second 4, the span covers indices 5 to 9, exclusive at both
         * ends, so text typed at either edge does not take the style.
         */
        private CharSequence buildErrorText(Context context) {
            String style1 = context.getString(R.string.title_net_error_1);
            String style2 = context.getString(R.string.title_net_error_2);
            String text = style1 + style2;
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(
                    new TextAppearanceSpan(itemView.getContext(), R.style.text_error),
                    style1.length(),
                    style1.length() + style2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }
    }

    /**
     * Wraps the loading view without listeners; its image is changed only through setLoadingIcon.
     */
    private class LoadingHolder extends RecyclerView.ViewHolder {

        LoadingHolder(View view) {
            super(view);
        }
    }

    /**
     * Each listener receives the clicked status text view.
     */
    public interface EmptyClickListener {
        void onClick(View view);
    }

    public interface ErrorClickListener {
        void onClick(View view);
    }

    public interface NoMoreClickListener {
        void onClick(View view);
    }
}
