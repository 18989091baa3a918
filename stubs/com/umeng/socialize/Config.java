// Stand-in for the Umeng social SDK's Config, which no registry serves: only the dialog field
// the app assigns. The stand-in never shows it.
package com.umeng.socialize;

import android.app.Dialog;

public final class Config {

    public static Dialog dialog;

    private Config() {
    }
}
