package com.rallevel.knowledge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.rallevel.stub.BackendStub;
import com.rallevel.stub.MineMethods;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared by the tests and the start command: the backend stand-in, the host setting, the looper. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in on loopback and points the app at it through its own host setting. The libraries' statics
     * outlive a test in one JVM (utilcode's stored settings, EventBus's subscribers, FileProvider's roots, the pay listener): each test
     * starts from a fresh install's state, with a device id as a device has one.
     */
    public static BackendStub startBackend() throws Exception {
        BackendStub stub = BackendStub.start();
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        com.rallevel.knowledge.data.listener.CallbackManager.getInstance().setListener(null);
        com.blankj.utilcode.util.SPStaticUtils.clear(true);
        com.blankj.utilcode.util.SPStaticUtils.put("app_host", stub.apiUrl(), true);
        com.blankj.utilcode.util.SPStaticUtils.put("ws_host", stub.hostUrl(), true);
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "robolectric-device");
        return stub;
    }

    /** Runs the main looper (and its clock) until the condition holds; requests answer on other threads. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Runs the main looper with its clock (lists lay out on frames) until the condition holds, for 5 s at most. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper for the given time, on its clock and on the real one (Rx timers run on real threads). */
    public static void runFor(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Creates the next activity the app started (as Android would), checking its class. */
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity was started; expected " + expected.getName());
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Whether the app started that screen, among the screens it started since the last look (taken by this one). */
    public static boolean started(Class<? extends Activity> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** Creates utilcode's permission screen from the intent the app started, as Android does, and answers what it asks. */
    public static java.util.List<String> answerPermissions(boolean grant) throws InterruptedException {
        com.blankj.utilcode.util.UtilsTransActivity screen = nextScreen(com.blankj.utilcode.util.UtilsTransActivity.class);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] results = new int[asked.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? android.content.pm.PackageManager.PERMISSION_GRANTED : android.content.pm.PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
        return java.util.Arrays.asList(asked.requestedPermissions);
    }

    /** From the launcher (its skip button) to the login screen, as the user starts the app. */
    public static com.rallevel.knowledge.feature.login.LoginActivity startToLogin() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity launcher = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        launcher.findViewById(R.id.mTvSkipBtn).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 2000);
        return startNext(com.rallevel.knowledge.feature.login.LoginActivity.class);
    }

    /** Starts the app and logs in on the login screen's employee tab; returns the home screen it opens. */
    public static MainActivity startAndLogin(String empno, String pwd) throws InterruptedException {
        Activity login = startToLogin();
        login.findViewById(R.id.mBtnEmployeeLogin).performClick();
        ((TextView) login.findViewById(R.id.mEtEmployeeNo)).setText(empno);
        ((TextView) login.findViewById(R.id.mEtPwd)).setText(pwd);
        login.findViewById(R.id.mLoginBtn).performClick();
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return startNext(MainActivity.class);
    }

    /** Runs the looper with its clock (so lists lay out) until the text shows under root. */
    public static TextView waitText(View root, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            TextView found = findText(root, text);
            if (found != null && found.isShown()) return found;
            if (System.currentTimeMillis() > end) {
                StringBuilder sb = new StringBuilder();
                dump(root, "", sb);
                throw new AssertionError("no text " + text + "\n" + sb);
            }
            Thread.sleep(10);
        }
    }

    /** The latest toast's text: utilcode's ToastUtils puts it in the toast's own view. */
    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return null;
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        return text != null ? text : firstText(toast.getView());
    }

    /** Whether a toast showed the text (utilcode's toasts carry it in their own view). */
    public static boolean toasted(String text) {
        if (org.robolectric.shadows.ShadowToast.showedToast(text)) return true;
        for (android.widget.Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            if (t.getView() != null && findText(t.getView(), text) != null) return true;
        }
        return false;
    }

    private static String firstText(View root) {
        if (root instanceof TextView && ((TextView) root).getText().length() > 0) return ((TextView) root).getText().toString();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String text = firstText(((ViewGroup) root).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }

    /** The next screen the app starts, waited for. */
    public static <T extends Activity> T nextScreen(Class<T> expected) throws InterruptedException {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 5000);
        return startNext(expected);
    }

    /** Adds count copies of the stand-in table's first row, with ids from 100, for a test that takes them away again. */
    public static List<JsonObject> addCopies(BackendStub stub, String table, int count) {
        List<JsonObject> added = new ArrayList<>();
        synchronized (stub) {
            JsonArray rows = MineMethods.table(stub, table);
            for (int i = 0; i < count; i++) {
                JsonObject row = rows.get(0).getAsJsonObject().deepCopy();
                row.addProperty("id", 100 + i);
                rows.add(row);
                added.add(row);
            }
        }
        return added;
    }

    /** Takes the copies out of the stand-in's table, scrolls the list to its end and waits for the load-more to end (its footer gone) or the list to hide. */
    public static void emptyTheNextPage(BackendStub stub, String table, List<JsonObject> copies,
            RecyclerView list) throws InterruptedException {
        synchronized (stub) {
            for (JsonObject row : copies) MineMethods.table(stub, table).remove(row);
        }
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> list.getAdapter().getItemCount() == 10 || !list.isShown(), 5000);
    }

    /** The first view under root that shows the text. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view tree with ids and texts, one view a line. */
    public static void dump(View v, String indent, StringBuilder out) {
        String id = "";
        if (v.getId() != View.NO_ID) {
            try {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException e) {
                id = " #" + v.getId();
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        String hidden = v.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        out.append(indent).append(v.getClass().getSimpleName()).append(id).append(text).append(hidden).append('\n');
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ", out);
        }
    }
}
