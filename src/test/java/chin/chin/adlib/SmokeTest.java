package chin.chin.adlib;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        Intent intent = new Intent().putExtra("time", 2f).putExtra("url", "market://x").putExtra("bannerId", "b");
        InterstitialActivity a = Robolectric.buildActivity(InterstitialActivity.class, intent).setup().get();
        assertNotNull(a.findViewById(R.id.ad_image));
        VideoAdActivity v = Robolectric.buildActivity(VideoAdActivity.class, intent).setup().get();
        assertNotNull(v.findViewById(R.id.surface_view));
    }
}
