/*
 * Host part, not app code: starts the app in Robolectric as a user starts it from the launcher,
 * with the application from the manifest and the stand-ins from stubs/. The phone joins Wi-Fi (the
 * app hears it through its NetworkInfoReceiver), StartActivity is launched, and the main looper
 * runs on through each screen: the first start, whose onboarding button leads to the set-up of a
 * new speaker, then a later start that goes on to the player list. Each activity reached leaves a screenshot and its visible text in target/screens/.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrero.allplay.musicbox.R;
import com.cyrero.allplay.musicbox.activities.StartActivity;
import com.cyrero.allplay.musicbox.application.MusicBoxControllerApplication;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = MusicBoxControllerApplication.class, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private static final File OUT = new File("target/screens");
    private int mScreens = 0;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        OUT.mkdirs();
        MediaFiles.install();
        Intent joined = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        joined.putExtra(WifiManager.EXTRA_NETWORK_INFO, Wifi.connect(RuntimeEnvironment.getApplication(), "HomeNet"));
        RuntimeEnvironment.getApplication().sendBroadcast(joined);
        Wifi.showNetworks(RuntimeEnvironment.getApplication());
        run(Duration.ofMillis(500));
        for (String start : new String[] {"first start", "later start"}) {
            System.out.println("== " + start);
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
            Activity activity = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
            while (activity != null) {
                run(Duration.ofSeconds(5));
                record(activity);
                View onboarding = activity.findViewById(R.id.button_onboarding);
                if (onboarding != null && onboarding.getVisibility() == View.VISIBLE) {
                    onboarding.performClick();
                }
                Intent next = shadowOf(activity).getNextStartedActivity();
                activity = next == null ? null : Robolectric.buildActivity(classOf(next), next).setup().get();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void run(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private void record(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        String name = String.format("%02d-%s", ++mScreens, activity.getClass().getSimpleName());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(OUT, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder text = new StringBuilder();
        visibleText(root, text);
        Files.write(new File(OUT, name + ".txt").toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        System.out.println(name + ":\n" + text);
    }

    private static void visibleText(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
