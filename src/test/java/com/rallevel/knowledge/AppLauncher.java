/*
 * Runs the app in Robolectric from its launcher intent against a local backend, lets looper and
 * real time pass, then opens whatever activity the launcher started and reports it. The output is
 * a printed view tree and a PNG of the shown screen, and the backend is stopped whether or not
 * this succeeds. Run length and output path come from system properties.
 */
package com.rallevel.knowledge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import com.rallevel.stub.BackendStub;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the backend stand-in on loopback, the app pointed at it through its host setting,
 * the launcher activity run through its countdown to the screen it opens; prints that screen's views and writes
 * a screenshot. Run: mvn -q test-compile exec:exec@run-app (not matched by surefire's *Test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        BackendStub stub = AppTestSupport.startBackend();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launcher class is read from the manifest's launcher intent, not hard-coded.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity launcher = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("Launched " + cls.getName() + " against " + stub.apiUrl());
            // app.seconds defaults to 6, giving 6000 ms: runFor takes 120 steps of 50 ms, each
            // advancing the looper clock and sleeping for real.
            AppTestSupport.runFor(Long.getLong("app.seconds", 6) * 1000);
            // peek leaves the intent queued, so startNext below can take it and check its class.
            Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // If nothing was started, the launcher itself is dumped and captured.
            Activity shown = launcher;
            if (next != null && next.getComponent() != null) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> nextCls =
                        (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                shown = AppTestSupport.startNext(nextCls);
                AppTestSupport.runFor(1000);
            }
            View decor = shown.getWindow().getDecorView();
            StringBuilder tree = new StringBuilder();
            AppTestSupport.dump(decor, "", tree);
            System.out.println("Showing " + shown.getClass().getName() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
            System.out.print(tree);
            // The bitmap takes the decor view's laid-out size on the 360x640 dp xhdpi screen fixed
            // by the Config qualifiers.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The relative default path resolves against the working directory.
            File out = new File(System.getProperty("app.screenshot", "target/app.png"));
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screenshot: " + out.getAbsolutePath());
        } finally {
            stub.stop();
        }
    }
}
