package com.dornetia.live;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: starts the market data stand-in server, launches the app in Robolectric
 * (AnalyticsApplication from the manifest, then MainActivity) with stubs/remote-config.properties
 * as its remote config, runs its main looper until the first tab's rows are shown, prints the tab
 * titles and those rows, and saves the screen as target/screen-main.png. Kept out of the default
 * test run; start it with
 * mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        System.setProperty("remoteconfig.file", System.getProperty("stubs.dir", "stubs") + "/remote-config.properties");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        StringBuilder titles = new StringBuilder("Tabs:");
        for (int i = 0; i < pages.getCount(); i++) {
            titles.append(' ').append(pages.getPageTitle(i));
        }
        System.out.println(titles);

        ListView list = pages.getItem(0).getView().findViewById(R.id.listView1);
        TestSupport.waitFor("the first tab's rows", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter rows = list.getAdapter();
        System.out.println(pages.getPageTitle(0) + ":");
        for (int i = 0; i < rows.getCount(); i++) {
            View row = rows.getView(i, null, list);
            System.out.println("  " + text(row, R.id.symbol) + "  " + text(row, R.id.currentprice) + "  " + text(row, R.id.price_diff));
        }
        shadowOf(activity.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/screen-main.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png.getPath());
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }
}
