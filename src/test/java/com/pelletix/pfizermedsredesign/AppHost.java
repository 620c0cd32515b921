package com.pelletix.pfizermedsredesign;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelletix.au.PfizerMeds.R;

import com.pelletix.pfizermedsredesign.data_model.DrawerItems;
import com.pelletix.pfizermedsredesign.database.DatabaseHelper;
import com.pelletix.pfizermedsredesign.database.DatabaseManager;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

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
        startServer(Paths.get(System.getProperty("standin.data")));
    }

    /**
     * Serves the data in the given folder (e.g. a test's own copy, see copyData); files are read on each request. Its
     * output goes to a file: a server holding the test JVM's output open would keep Maven waiting if that JVM died.
     */
    public static void startServer(Path data) throws Exception {
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", "target/test-classes", StandInServer.class.getName(),
                data.toString(), System.getProperty("standin.keystore")).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stand-in/server.log"))).start();
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("localhost", StandInServer.RECALL_PORT)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        throw new IllegalStateException("the stand-in server did not start");
    }

    /** A copy of stubs/server/data in a temporary folder, for a test that changes what the servers answer. */
    public static Path copyData() throws IOException {
        Path from = Paths.get(System.getProperty("standin.data")), to = Files.createTempDirectory("standin");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) Files.copy(f, to.resolve(from.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
        }
        return to;
    }

    public static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    private static Application process;

    /**
     * On Android each test's app would run in a new process; here the app's statics outlive a test's Application, so
     * those that hold on to it start afresh: the database of this Application, no recall check in flight.
     */
    public static void newProcess() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == process) return;
        process = app;
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        DatabaseManager.init(new DatabaseHelper(app));
        ReflectionHelpers.setStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(), "com.pelletix.net.model.ValidationTask"), "running", false);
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
        newProcess();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty() && !current().isFinishing()) stack.peek().pause().stop();
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) clear();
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
            if (TaskShadow.closed) clear();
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

    /** Presses back on the current screen and follows; null once the app has closed. */
    public Activity back() {
        current().onBackPressed();
        return follow();
    }

    private void clear() {
        TaskShadow.closed = false;
        if (!stack.isEmpty() && current().isFinishing()) stack.peek().pause().stop();
        while (!stack.isEmpty()) stack.pop().destroy();
    }

    /** finishAffinity closes the whole task, as the system does (use with @Config(shadows = AppHost.TaskShadow.class)). */
    @Implements(Activity.class)
    public static class TaskShadow extends ShadowActivity {
        static boolean closed;

        @Implementation
        protected void finishAffinity() {
            super.finishAffinity();
            closed = true;
        }
    }

    /** Taps a view of the current screen and follows what it starts. */
    public Activity tap(int viewId) {
        View view = current().findViewById(viewId);
        if (view == null) throw new IllegalArgumentException("no view " + viewId + " on " + current().getClass().getSimpleName());
        view.performClick();
        return follow();
    }

    /** Opens the drawer entry with the given name on the current screen and follows it. */
    public Activity drawer(int name) {
        ListView list = current().findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getCount(); i++)
            if (((DrawerItems) list.getItemAtPosition(i)).getName().equals(current().getString(name)))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return follow();
    }

    /** Opens the view's list dialog and picks the item. */
    public void pick(int viewId, String item) {
        current().findViewById(viewId).performClick();
        settle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        for (int i = 0; i < list.getCount(); i++)
            if (item.equals(list.getItemAtPosition(i).toString())) list.performItemClick(null, i, i);
        follow();
    }

    /** Taps a button of the latest alert dialog and follows. */
    public Activity dialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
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
