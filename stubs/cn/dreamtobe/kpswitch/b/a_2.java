package cn.dreamtobe.kpswitch.b;

import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

/**
 * Stand-in for kpswitch's KPSwitchConflictUtil under its obfuscated name b.a_2. The View calls hand on
 * to the served KPSwitchConflictUtil (which needs an Activity's views); the Window call does the same
 * switching for the views of a dialog's window.
 */
public class a_2 {

    /** SwitchClickListener: told whether a trigger switched to a panel (true) or to the keyboard. */
    public interface b_2 extends KPSwitchConflictUtil.SwitchClickListener {
        void a(boolean switchToPanel);

        @Override
        default void onClickSwitch(boolean switchToPanel) {
            a(switchToPanel);
        }
    }

    /** SubPanelAndTrigger: a panel inside the panel root and the view whose click shows it. */
    public static class a_3 extends KPSwitchConflictUtil.SubPanelAndTrigger {
        final View subPanel;
        final View trigger;

        public a_3(View subPanel, View trigger) {
            super(subPanel, trigger);
            this.subPanel = subPanel;
            this.trigger = trigger;
        }
    }

    /** attach. */
    public static void a(View panelRoot, View focusView, b_2 listener, a_3... subPanels) {
        KPSwitchConflictUtil.attach(panelRoot, focusView, listener, subPanels);
    }

    /**
     * attach for a dialog's window: a trigger's click shows its panel (hiding the keyboard and the
     * other panels) or, when its panel already shows, hides the panels and shows the keyboard; a touch
     * on the input hides the panels.
     */
    public static void a(final Window window, final View panelRoot, final View focusView,
                         final b_2 listener, final a_3... subPanels) {
        for (final a_3 pair : subPanels) {
            pair.trigger.setOnClickListener(v -> {
                boolean toPanel = panelRoot.getVisibility() != View.VISIBLE
                        || pair.subPanel.getVisibility() != View.VISIBLE;
                if (toPanel) {
                    for (a_3 other : subPanels) {
                        other.subPanel.setVisibility(other == pair ? View.VISIBLE : View.GONE);
                    }
                    panelRoot.setVisibility(View.VISIBLE);
                    View focused = window.getCurrentFocus();
                    KeyboardUtil.hideKeyboard(focused != null ? focused : focusView);
                } else {
                    panelRoot.setVisibility(View.GONE);
                    KeyboardUtil.showKeyboard(focusView);
                }
                if (listener != null) {
                    listener.a(toPanel);
                }
            });
        }
        focusView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP && panelRoot.getVisibility() == View.VISIBLE) {
                panelRoot.setVisibility(View.GONE);
            }
            return false;
        });
    }

    /** showKeyboard. */
    public static void a(View panelRoot, View focusView) {
        KPSwitchConflictUtil.showKeyboard(panelRoot, focusView);
    }

    /** hidePanelAndKeyboard. */
    public static void b(View panelRoot) {
        KPSwitchConflictUtil.hidePanelAndKeyboard(panelRoot);
    }
}
