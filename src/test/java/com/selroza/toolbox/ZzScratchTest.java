package com.selroza.toolbox;

import android.app.Activity;
import android.view.ViewGroup;
import com.selroza.sdk.util.MResource;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchTest {
    @Test
    public void t() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        for (String n : new String[]{"zz_s1", "zz_s2", "zz_s3", "zz_s4"}) {
            System.err.println(n);
            ViewGroup.inflate(a, MResource.getIdByName(a, "layout", n), null);
        }
        System.err.println("end");
    }
}
