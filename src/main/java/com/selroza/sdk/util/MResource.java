package com.selroza.sdk.util;

import android.content.Context;

/**
 * Looks up a resource id by type and name in the host app's package, where the SDK's resources
 * are merged. An unknown name gives 0.
 */
public class MResource {

    public static int getIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
