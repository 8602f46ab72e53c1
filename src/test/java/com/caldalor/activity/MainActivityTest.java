/*
 * Starts MainActivity against the test server with native graphics on a 360x640dp screen and
 * checks its five tabs, the disclaimer dialog, each tab's fragment and the home banner picture,
 * then draws the window into target/start.png. The update test sets the version that the server
 * reports through /stub/update and expects a dialog only for a newer one, then sets it back to 1
 * so that later tests see no update. The login test registers a phone through direct HTTP calls,
 * logs in from the Mine tab and logs out again.
 */
package com.caldalor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.RealTabHost;
import com.caldalor.TestSupport;
import com.caldalor.dao.UserInfoDao;
import com.caldalor.fragment.HomeFragment;
import com.caldalor.fragment.MarketFragment;
import com.caldalor.fragment.MessageFragment;
import com.caldalor.fragment.MineFragment;
import com.caldalor.fragment.TfzqFragment;
import com.caldalor.views.AppTabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Random;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app's start: AppContext, then MainActivity with its five tabs; saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class}, qualifiers = "w360dp-h640dp")
public class MainActivityTest {

    // Also sets the proxy properties, so direct url reads below reach the same server.
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** GET through the JVM's proxy settings, so the replacement server answers. */
    public static String get(String url) throws Exception {
        // The "\\A" delimiter makes the Scanner return the whole body as one token; an empty body
        // makes next throw.
        return new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void startShowsTabsAndDisclaimer() throws Exception {
        get("http://127.0.0.1:" + TestSupport.PORT + "/stub/update?versionCode=1");
        // With version 1 reported by the server no update dialog is expected, so the latest dialog
        // is the disclaimer.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AppTabHost host = (AppTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(5, host.getTabWidget().getTabCount());
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Processes the dismissal that the click posted to the main looper.
        ShadowLooper.idleMainLooper();
        assertFalse(disclaimer.isShowing());
        final Class<?>[] tabs = {HomeFragment.class, TfzqFragment.class, MessageFragment.class,
                MarketFragment.class, MineFragment.class};
        // i=4 selects tag "5" (MineFragment) and i=0 selects tag "1" (HomeFragment); each fragment
        // must exist and be visible before the next switch.
        for (int i = 4; i >= 0; i--) { // ends on the home tab
            host.setCurrentTab(i);
            final int n = i;
            TestSupport.waitUntil(() -> tabs[n].isInstance(host.getFragmentByTag(String.valueOf(n + 1)))
                    && host.getFragmentByTag(String.valueOf(n + 1)).isVisible());
        }
        final View home = host.getFragmentByTag("1").getView();
        // Advancing the looper clock by 100 ms each pass lets Picasso's delayed work run on the
        // main thread.
        TestSupport.waitUntil(() -> { // the banner's picture arrives (Picasso runs on the looper clock)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            ImageView banner = (ImageView) home.findViewById(R.id.daimajia_slider_image);
            return banner != null && banner.getDrawable() != null;
        });
        // One more second of looper time so that pending delayed UI work finishes before drawing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size from the w360dp-h640dp qualifiers.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Throws if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void updateDialogOnlyForNewerVersion() throws Exception {
        get("http://127.0.0.1:" + TestSupport.PORT + "/stub/update?versionCode=1");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The latest dialog right after setup, used as the reference for "no new dialog".
        Dialog disclaimer = ShadowDialog.getLatestDialog();
        // the serial AsyncTask executor runs this after the check that onResume started
        AtomicBoolean checked = new AtomicBoolean();
        AsyncTask.execute(() -> checked.set(true));
        TestSupport.waitUntil(checked::get);
        // One more pass of the main looper delivers whatever the finished check posted there.
        TestSupport.waitUntil(() -> true);
        // The same version produced no new dialog.
        assertSame(disclaimer, ShadowDialog.getLatestDialog());

        get("http://127.0.0.1:" + TestSupport.PORT + "/stub/update?versionCode=2");
        // Pausing and resuming reruns the check that onResume starts, now with version 2 reported.
        main.pause().resume();
        TestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != disclaimer);
        // The title carries the version name reported by the server.
        assertEquals("发现新版本 2.0", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        get("http://127.0.0.1:" + TestSupport.PORT + "/stub/update?versionCode=1");
    }

    @Test
    public void loginThenLogoutFromMine() throws Exception {
        // The offset range 10000000–99999999 always gives 8 digits, so every number has 11.
        String tel = "139" + (10000000 + new Random().nextInt(90000000));
        get("http://203.0.113.10/rest/rest/enter/sendsms/" + tel);
        get("http://203.0.113.10/rest/rest/enter/goodluck?nickname=tester&password=pw1234&tel=" + tel + "&code=" + TestSupport.smsCode(tel));
        // The user exists before the screen starts; only the login itself goes through the UI.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        final AppTabHost host = (AppTabHost) main.get().findViewById(android.R.id.tabhost);
        host.setCurrentTab(4);
        TestSupport.waitUntil(() -> host.getFragmentByTag("5") != null);
        View mine = host.getFragmentByTag("5").getView();
        TextView header = (TextView) mine.findViewById(R.id.tv_user);
        // Logged-out state: the header invites login and the logout entry is hidden.
        assertEquals("登录/注册", header.getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_logout).getVisibility());

        header.performClick();
        // Paused as if the login screen covered it; resume below runs before the header is
        // checked.
        main.pause();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.user_name)).setText(tel);
        ((EditText) login.findViewById(R.id.password)).setText("pw1234");
        login.findViewById(R.id.btn_login).performClick();
        TestSupport.waitUntil(login::isFinishing);
        main.resume();
        // The nickname given at registration replaces the login prompt.
        assertEquals("tester", header.getText().toString());
        assertTrue(new UserInfoDao(login).isLogin());

        // The assertions right after the click expect the logout to clear the preference, the
        // database and the saved object synchronously.
        mine.findViewById(R.id.tv_logout).performClick();
        assertEquals("登录/注册", header.getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.tv_logout).getVisibility());
        assertFalse(AppPreference.I().isLogin());
        assertFalse(new UserInfoDao(login).isLogin());
        assertNull(AppContext.getInstance().readObject("User"));
    }
}
