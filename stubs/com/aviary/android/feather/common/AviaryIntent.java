/* Stand-in for the Aviary editor SDK, which can't be had here: the content service it starts does nothing. */
package com.aviary.android.feather.common;

import android.content.Context;
import android.content.Intent;

public class AviaryIntent {
    public static Intent createCdsInitIntent(Context context, String apiSecret, String billingKey) {
        return new Intent(context, ContentService.class);
    }
}
