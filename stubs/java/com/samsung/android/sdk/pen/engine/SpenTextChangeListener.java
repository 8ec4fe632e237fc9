// Stand-in for the Samsung Pen SDK (not served by any registry): only the members this app calls.
package com.samsung.android.sdk.pen.engine;

import com.samsung.android.sdk.pen.SpenSettingTextInfo;
import com.samsung.android.sdk.pen.document.SpenObjectTextBox;

public interface SpenTextChangeListener {
    void onChanged(SpenSettingTextInfo info, int state);

    void onFocusChanged(boolean gainFocus);

    boolean onSelectionChanged(int start, int end);

    void onMoreButtonDown(SpenObjectTextBox textBox);
}
