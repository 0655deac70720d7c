// Stand-in for Tencent IM SDK's TIMGroupSettings (old TIM API): group message settings (none are used here).
package com.tencent.imsdk;

public class TIMGroupSettings {
}
