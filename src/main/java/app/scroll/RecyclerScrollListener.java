/*
 * On each scroll, reports reaching the top, reaching the bottom, or the scroll direction, in that
 * order of priority. A list that cannot scroll at all therefore reports only the top. Every hook
 * is empty, so subclasses override just the ones they need.
 */
package app.scroll;

import android.support.v7.widget.RecyclerView;

public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {
  @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy){
    if (!recyclerView.canScrollVertically(-1)) {
      onScrolledToTop();
    } else if(!recyclerView.canScrollVertically(1)) {
      onScrolledToBottom();
    } else if (dy < 0) {
      onScrollUp();
    } else if (dy > 0) {
      onScrollDown();
    }
  }

  public void onScrolledToTop() {}
  public void onScrolledToBottom() {}
  public void onScrollUp() {}
  public void onScrollDown() {}
}
