package com.pelletix.pfizermedsredesign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

import standin.StandInServer;

/**
 * Does the Android system's part for the tests and the launcher: the stand-in server, the app's providers, the
 * launcher activity, the activities the app starts (a back stack), and waiting until the app's work settles.
 */
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    private static Process server;

    /** Runs the stand-in server as its own program, as the real servers are (the app's TLS provider stays out of it). */
    public static void startServer() throws Exception {
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/test-classes", StandInServer.class.getName(),
                System.getProperty("standin.data"), System.getProperty("standin.keystore")).inheritIO().start();
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("localhost", StandInServer.RECALL_PORT)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    public static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    /** Runs the main looper (delayed posts included) and waits for AsyncTask work until nothing is left. */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int quiet = 0;
        for (int i = 0; i < 1000 && quiet < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            boolean busy = pool.getCompletedTaskCount() < pool.getTaskCount();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 20 : 5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the app as a tap on its launcher icon does and follows it until the screen settles. */
    public Activity launch() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.pelletix.au.PfizerMeds.com.squareup.picasso");
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Starts an activity of the app from outside (a notification tap, a test) and follows it. */
    public Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !current().isFinishing()) stack.peek().pause().stop();
            stack.push(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return follow();
    }

    /** Settles, then opens what the app started and resumes what lies below a finished screen, until nothing changes. */
    public Activity follow() {
        while (true) {
            settle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                while (!stack.isEmpty() && current().isFinishing()) stack.pop().pause().stop().destroy();
                return start(next);
            }
            if (stack.isEmpty() || !current().isFinishing()) return stack.isEmpty() ? null : current();
            stack.pop().pause().stop().destroy();
            if (!stack.isEmpty()) stack.peek().restart().resume();
        }
    }

    public Activity current() {
        return stack.peek().get();
    }

    /** Taps a view of the current screen and follows what it starts. */
    public Activity tap(int viewId) {
        View view = current().findViewById(viewId);
        if (view == null) throw new IllegalArgumentException("no view " + viewId + " on " + current().getClass().getSimpleName());
        view.performClick();
        return follow();
    }

    /** The visible text of the current screen, one line a view. */
    public String text() {
        StringBuilder out = new StringBuilder();
        collect(current().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Saves the current screen as a PNG (needs the native graphics mode). */
    public void screenshot(String path) throws Exception {
        View decor = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
