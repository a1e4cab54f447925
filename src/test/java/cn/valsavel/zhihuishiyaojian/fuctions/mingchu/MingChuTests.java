package cn.valsavel.zhihuishiyaojian.fuctions.mingchu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.time.Duration;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Small helpers the 明厨亮灶 tests share. */
final class MingChuTests {
    private MingChuTests() {
    }

    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    /** While on, the app's requests fail as with no network: they go to a proxy that nobody serves. */
    static void offline(boolean on) {
        ProxySelector.setDefault(on ? ProxySelector.of(new InetSocketAddress("127.0.0.1", 9)) : DIRECT);
    }

    /** Lets the main loop's clock run on (location fixes, delayed posts). */
    static void advance(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the given type under root (depth first), or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Taps a view whose click xUtils binds (@Event): xUtils drops a click that comes within 300 ms
     * of the one before, so the tap waits that long first.
     */
    static void click(View v) {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the entry with this text in the sheet (or list dialog) shown last. */
    static void tapSheet(String item) {
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        int index = Arrays.asList(shadowOf(sheet).getItems()).indexOf(item);
        assertTrue(item + " in the sheet", index >= 0);
        shadowOf(sheet).clickOnItem(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pretends an app with this package (a map app) is installed. */
    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The next screen the activity started, which must be of the given class. */
    static Intent started(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("a started " + screen.getSimpleName(), intent);
        assertTrue(intent.getComponent() + " is " + screen.getSimpleName(),
                intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
