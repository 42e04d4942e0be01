/*
 * Starts MainActivity under Robolectric with native graphics and walks every page of its
 * ViewPager, printing each tab's title and the URL its WebView last loaded. It then reports any
 * activity the main screen started, returns to the first tab and saves a PNG of the whole window.
 * Everything runs in order in one method, and the main looper is idled after each page change so
 * that the fragment's view and WebView exist before they are read.
 */
package app.welmerel.english;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not a test: surefire runs it only when named): starts MainActivity
 * under Robolectric, prints what the main screen shows and saves a picture of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        System.out.println("Main screen of " + activity.getString(R.string.app_name) + ":");
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            // Runs the work queued by the page switch; without it the tab's view may not exist yet
            // when it is read below.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            WebView page = tab.getView().findViewById(R.id.webviewFrag);
            System.out.println("  tab " + pager.getAdapter().getPageTitle(i) + ": " + shadowOf(page).getLastLoadedUrl());
        }
        // getNextStartedActivity gives null when nothing was started, hence the check before
        // reading the component.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("Opened next: " + next.getComponent().getShortClassName());
        }

        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's size after setup; ARGB_8888 keeps full colour with
        // alpha.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder is missing.
        try (OutputStream out = new FileOutputStream("target/main-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: target/main-screen.png");
    }
}
