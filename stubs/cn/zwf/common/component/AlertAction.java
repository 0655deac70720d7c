// Stand-in for cn.zwf AlertAction: the buttons (text resource, 0 = none) and click listeners of an alert.
package cn.zwf.common.component;

import android.content.DialogInterface;

public class AlertAction {
    public int positiveText;
    public int negativeText;
    public int neutralText;
    public DialogInterface.OnClickListener onPositiveClickListener;
    public DialogInterface.OnClickListener onNegativeClickListener;
    public DialogInterface.OnClickListener onNeutralClickListener;
}
