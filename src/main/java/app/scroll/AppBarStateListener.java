/*
 * Turns app bar offsets into three states and calls onStateChanged only when the state changes. An
 * offset of 0 means EXPANDED, an absolute offset at or beyond the total scroll range means
 * COLLAPSED, and anything between means IDLE. Example: with a range of 300, -300 is COLLAPSED and
 * -120 is IDLE. The state starts as IDLE, so a first offset between the ends fires no callback.
 */
package app.scroll;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

  private State currentState = State.IDLE;

  @Override
  public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
    if (verticalOffset == 0) {
      if (currentState != State.EXPANDED) {
        onStateChanged(appBarLayout, State.EXPANDED);
      }
      currentState = State.EXPANDED;
    } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
      if (currentState != State.COLLAPSED) {
        onStateChanged(appBarLayout, State.COLLAPSED);
      }
      currentState = State.COLLAPSED;
    } else {
      if (currentState != State.IDLE) {
        onStateChanged(appBarLayout, State.IDLE);
      }
      currentState = State.IDLE;
    }
  }

  public abstract void onStateChanged(AppBarLayout appBarLayout, State state);

  public enum State {
    EXPANDED,
    COLLAPSED,
    IDLE
  }

}
