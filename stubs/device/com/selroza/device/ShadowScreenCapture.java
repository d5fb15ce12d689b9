package com.selroza.device;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's screen capture grant (Robolectric has no MediaProjection): an OK
 * result from the consent screen gives a projection whose system side does nothing.
 */
@Implements(MediaProjectionManager.class)
public class ShadowScreenCapture {

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) {
            return null;
        }
        return new MediaProjection(RuntimeEnvironment.getApplication(), new IMediaProjection.Default());
    }
}
