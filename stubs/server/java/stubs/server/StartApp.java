// The README's start command (mvn -B test -Pstart): does the host's part of starting the app.
// Starts the backend stand-in (BackendServer) on the port of the app's server_url, lets
// Robolectric build InitActivity, passes the 2 s splash, renders the screen to
// target/start-screen.png and prints the texts on screen.
package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.obmevio.techlibrary.InitActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = new BackendServer();
        int port = BackendServer.appPort();
        boolean own = true;
        try {
            backend.start(port);
        } catch (BindException e) {
            own = false;
            System.out.println("Port " + port + " is taken: using the backend already listening there.");
        }
        try {
            InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
            SharedPreferences prefs = activity.getSharedPreferences("TechLibraryPref", 0);
            // the configuration, country and profile field lists arrive from background threads
            for (int i = 0; i < 200 && !(prefs.contains("techtopicfield") && prefs.contains("appCurrentCountry")); i++)
                settle(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
            settle(500);

            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View window : windows) {
                if (window.getVisibility() != View.VISIBLE || window.getWidth() == 0)
                    continue;
                if (window != screen)
                    canvas.drawColor(Color.argb(128, 0, 0, 0));
                int save = canvas.save();
                canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
                window.draw(canvas);
                canvas.restoreToCount(save);
            }
            File png = new File("target", "start-screen.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen rendered to " + png.getAbsolutePath());
            System.out.println("Texts on screen:");
            for (View window : windows)
                printTexts(window);
        } finally {
            if (own)
                backend.stop();
        }
    }

    /** Runs what is due on the main looper, then gives background threads some real time. */
    private static void settle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void printTexts(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (!TextUtils.isEmpty(text.getText()))
                System.out.println("  " + view.getClass().getSimpleName() + ": " + text.getText());
            else if (view instanceof EditText && !TextUtils.isEmpty(text.getHint()))
                System.out.println("  " + view.getClass().getSimpleName() + " (empty, hint): " + text.getHint());
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
