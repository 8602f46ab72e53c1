package com.caldalor.activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.caldalor.RealTabHost;
import com.caldalor.TestSupport;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.views.AppTabHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The app's start: AppContext, then MainActivity with its five tabs; saves target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Test
    public void startShowsTabsAndDisclaimer() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AppTabHost host = (AppTabHost) activity.findViewById(android.R.id.tabhost);
        assertEquals(5, host.getTabWidget().getTabCount());
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        TestSupport.waitUntil(() -> host.getFragmentByTag("1") != null);
        Thread.sleep(1500);
        TestSupport.waitUntil(() -> true);
        disclaimer.dismiss();
        for (int i = 0; i < 5; i++) {
            host.setCurrentTab(i);
            final String tag = String.valueOf(i + 1);
            TestSupport.waitUntil(() -> host.getFragmentByTag(tag) instanceof BaseFragment);
        }
        host.setCurrentTab(0);
        Thread.sleep(1500);
        TestSupport.waitUntil(() -> true);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertNotNull(host.getFragmentByTag("5"));
    }
}
