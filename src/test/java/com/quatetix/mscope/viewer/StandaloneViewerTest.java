/*
 * Drives the viewer's standalone start end to end: a start without arguments with its default and
 * restored window bounds, exit on close, the argument limit, configuration starts that end in an
 * error dialog, and the version check of a loaded configuration. All tests share traps set once
 * for the class: a security manager turns a Runtime.exit into a SecurityException reading "exit
 * <status>", and a daemon thread closes each option dialog and records its message in dialogs. The
 * configuration URLs point at the StubServer class rule.
 */
package com.quatetix.mscope.viewer;

import support.StubServer;

import com.quatetix.mscope.common.standalone.ConfigUrlInfo;
import com.quatetix.mscope.common.standalone.StandaloneConfiguration;

import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

import static org.junit.Assert.*;

public class StandaloneViewerTest {
    @ClassRule
    public static final StubServer server = new StubServer();
    private static final ResourceBundle bundle = ResourceBundle.getBundle("ViewerStandaloneBundle");
    /** The messages of the option dialogs the viewer showed, each dismissed at once. */
    private static final List<String> dialogs = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void trapExitAndDialogs() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            // Throwing here unwinds the exit call back into the test code that triggered it, where
            // close and assertStartEndsWith catch it.
            @Override
            public void checkExit(int status) {
                // JFrame asks too, when EXIT_ON_CLOSE is set; only the exit itself is stopped.
                if (StackWalker.getInstance().walk(frames -> frames.anyMatch(
                        f -> f.getClassName().equals("java.lang.Runtime") && f.getMethodName().equals("exit")))) {
                    throw new SecurityException("exit " + status);
                }
            }
        });
        // Captured here because the dismisser watches the stack of the thread that runs
        // @BeforeClass and, with it, the tests.
        Thread tests = Thread.currentThread();
        Thread dismisser = new Thread(() -> {
            while (true) {
                for (Window window : Window.getWindows()) {
                    // Dismissed only once the showing thread waits in the dialog's loop: a dialog
                    // closed before that would never return.
                    if (window instanceof JDialog && window.isShowing() && Arrays.stream(tests.getStackTrace())
                            .anyMatch(f -> f.getClassName().equals("java.awt.WaitDispatchSupport"))) {
                        // The cast assumes a dialog built by JOptionPane, whose content pane holds
                        // the option pane first; another JDialog would throw ClassCastException
                        // and end this thread.
                        dialogs.add(String.valueOf(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage()));
                        try {
                            // Disposing on the event thread ends the modal loop so the test
                            // thread's show call returns, and a disposed window no longer shows,
                            // so the next scan does not record it again.
                            EventQueue.invokeAndWait(window::dispose);
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        dismisser.setDaemon(true);
        dismisser.start();
    }

    @AfterClass
    public static void releaseExit() {
        System.setSecurityManager(null);
    }

    @Test
    public void startsWithoutConfigurationAndComesBackWhereItWasClosed() throws Exception {
        // Starting from an empty node forces the default bounds checked below; the second start
        // then reads what closing the first one saved.
        Preferences.userRoot().node("com/quatetix/mscope/viewer/window").clear();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        StandaloneViewer viewer = startWithoutArguments();
        assertEquals("Slide Viewer - Viewer", viewer.getTitle());
        assertEquals(14, viewer.getIconImages().size());
        DisplayMode screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDisplayMode();
        // Division comes before multiplication: a 1366 x 768 screen gives 1366 / 3 = 455, so width
        // 910 and x = (1366 - 910) / 2 = 228, and height 512 with y = 128.
        int width = screen.getWidth() / 3 * 2;
        int height = screen.getHeight() / 3 * 2;
        assertEquals(new Rectangle((screen.getWidth() - width) / 2, (screen.getHeight() - height) / 2, width, height),
                viewer.getBounds());

        viewer.setLocation(40, 30);
        // Waits until the move has been processed, so closing saves the new place rather than the
        // old one.
        new Robot().waitForIdle();
        close(viewer);
        assertNull(ViewerContext.current());
        assertFalse(viewer.isDisplayable());
        // No thread that saved the window's state outlives it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" plus a number; only those started since
            // the snapshot are waited for, at most a second each.
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }

        StandaloneViewer again = startWithoutArguments();
        assertEquals(new Point(40, 30), again.getLocation());
        assertEquals(width, again.getWidth());
        close(again);
    }

    @Test
    public void refusesMoreThanOneArgument() {
        try {
            AppletViewerToApplication.main(new String[] {"a", "b"});
            // fail() throws an AssertionError that the catch below does not take, so a normal
            // return from main fails the test.
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Too many arguments", e.getMessage());
        }
    }

    @Test
    public void startWithConfigurationEndsAtTheRefusedReferenceOrTheExpiredToken() {
        String noReference = bundle.getString("viewer.standalone.dialog.error.start.noRef");
        // Neither a request without id nor one with an unknown id finds a configuration on the
        // test server, and both must end with the same message.
        assertStartEndsWith(new ConfigUrlInfo(server.url("/config")), noReference);
        assertStartEndsWith(new ConfigUrlInfo(server.url("/config?id=unknown")), noReference);

        // The same object is read after the start, so the viewer stores the loaded update URL in
        // it.
        ConfigUrlInfo demo = new ConfigUrlInfo(server.url("/config?id=demo"));
        assertStartEndsWith(demo, bundle.getString("viewer.standalone.dialog.token.expired"));
        // The configuration was read before the token was checked.
        assertEquals("https://example.org/slide-viewer/download", demo.getUpdateUrl());
    }

    @Test
    public void aNewVersionIsOnlyAnotherConfiguredOne() throws Exception {
        StandaloneConfiguration config = new StandaloneConfiguration(new URL(server.url("/config")), "demo");
        config.load();
        // Against the version loaded for "demo", 1.0.0 reports a new version and 1.1.0 does not;
        // that configuration's token is also not valid.
        assertTrue(new StartupCheck(config, "1.0.0").isNewVersionAvailable());
        assertFalse(new StartupCheck(config, "1.1.0").isNewVersionAvailable());
        assertFalse(new StartupCheck(config, "1.1.0").isTokenValid());
    }

    /**
     * Relies on main having shown the window before it returns; viewers closed earlier are
     * skipped, since a disposed frame is not showing.
     */
    private static StandaloneViewer startWithoutArguments() throws Exception {
        AppletViewerToApplication.main(new String[0]);
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof StandaloneViewer && frame.isShowing()) {
                // The window system reports the shown window's place later; that must not undo a move.
                new Robot().waitForIdle();
                return (StandaloneViewer) frame;
            }
        }
        throw new AssertionError("No viewer window is showing");
    }

    /** Closes the window as its close button does; the viewer then exits. */
    private static void close(StandaloneViewer viewer) {
        try {
            // dispatchEvent runs the close handling on this thread, so the SecurityException from
            // the exit surfaces in this catch.
            viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
            fail("The viewer did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
    }

    private static void assertStartEndsWith(ConfigUrlInfo info, String message) {
        dialogs.clear();
        try {
            new StandaloneViewer(info);
            fail("The viewer did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        // The list becomes the failure message, showing every dialog seen; with none recorded,
        // get(0) throws IndexOutOfBoundsException instead.
        assertTrue(dialogs.toString(), dialogs.get(0).contains(message));
        // Disposes what the ended start left behind so the next start finds no stale frames.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }
}
