package com.talrolix.mahjongtycoontw.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrolix.sdk.R;
import com.talrolix.sdk.SdkTestSupport;
import com.talrolix.sdk.web.WebViewFragment;
import com.unity3d.player.UnityPlayer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import wendu.dsbridge.DWebView;

/**
 * Starts the program: the game server's stand-in on this machine, then the application and the
 * launcher activity from the manifest, which the Unity stand-in drives with the lines of the file
 * named by -Dcommands. A JSON line goes to UnityMessage as the game's script sends it; a line
 * "page <method> <json>" goes to the bridge of the SDK page open on top, as the page's script
 * calls it. Every SdkBroadcast reply is printed as it comes. Run with
 * mvn -q test -Dtest=AppStart -Dcommands=stubs/unity/commands.txt
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @BeforeClass
    public static void startServer() throws Exception {
        Logger.getLogger("okhttp3.mockwebserver.MockWebServer").setLevel(Level.WARNING);
        SdkTestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        SdkTestSupport.stopServer();
    }

    @Test
    public void run() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(app);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        UnityPlayerActivity game = (UnityPlayerActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        untilIdle(game);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            if (line.startsWith("page ")) {
                String[] call = line.split(" ", 3);
                DWebView bridge = page(game);
                if (bridge == null) {
                    System.out.println("  (no SDK page is open)");
                } else {
                    bridge.call(call[1], call.length > 2 ? call[2] : "{}");
                }
            } else {
                game.UnityMessage(line);
            }
            untilIdle(game);
        }
    }

    /** The bridge of the SDK page shown last, or null when none is open. */
    private static DWebView page(FragmentActivity game) {
        List<Fragment> fragments = game.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof WebViewFragment && fragment.isAdded() && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.web_view);
            }
        }
        return null;
    }

    /**
     * Runs the main looper, giving the SDK's network and worker threads time, until a second
     * passes with no new reply to the game or the page and nothing left to run on the main thread.
     */
    private static void untilIdle(FragmentActivity game) throws InterruptedException {
        int quiet = 0;
        int seen = -1;
        for (int i = 0; i < 200 && quiet < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            DWebView bridge = page(game);
            int now = UnityPlayer.messages.size() * 1000 + (bridge == null ? 0 : bridge.getPageScripts().size());
            quiet = now == seen && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            seen = now;
        }
    }
}
