package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.i;
import com.appodeal.ads.k;
import com.appodeal.ads.n;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The mediation core's part: loads the ad unit in the file that -Dunit names through the adapter
 * that -Dadapter names (aa, ab, ac, ae, ag, v or x), then prints what the core was told and the
 * banner that it takes.
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterExample {

    @Test
    public void run() throws Exception {
        String adapter = System.getProperty("adapter");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Appodeal.c_3 = activity;
        Appodeal.d_3 = activity;
        i.w.add(new i.Unit(new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("unit"))), "UTF-8"))));

        k holder = (k) Class.forName("com.appodeal.ads.a." + adapter)
                .getMethod("getInstance", String.class, String[].class).invoke(null, adapter, new String[0]);
        n agent = holder.getAgent();
        agent.a(activity, 0, 1);
        for (int wait = 0; wait < 200 && i.a().told.isEmpty(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        System.out.println("== told: " + i.a().told);
        ViewGroup banner = agent.i();
        if (banner != null) {
            ViewGroup.LayoutParams size = banner.getLayoutParams();
            System.out.println("== banner: " + banner.getClass().getName() + " "
                    + (size == null ? "of the container's size" : size.width + "x" + size.height + " px")
                    + ", density " + activity.getResources().getDisplayMetrics().density);
        }
        System.out.println("== b_4: " + agent.b_4);
        if (agent.a_3 != null) {
            System.out.println("== a_3: " + agent.a_3);
        }
    }
}
