/*
 * Opens a document through MuPDFCore and adds getCookie, which returns a new Cookie on every call.
 * The constructor passes on any exception thrown by MuPDFCore.
 */
package core2.maz.com.core2.utills;

import android.content.Context;

import com.artifex.mupdfdemo.MuPDFCore;

public class MuPDFThumb extends MuPDFCore {

    public MuPDFThumb(Context context, String filename) throws Exception {
        super(context,filename);
    }

    public Cookie getCookie()
    {
        return new Cookie();
    }
}
