import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Starts the program once for all tests, as YetiX.main does, and reads structures from
 * src/test/resources the way File > read file and File > add file do after their dialogs.
 */
final class Program {
    /**
     * One instance is shared by every test in the JVM, together with the static state it sets.
     */
    private static YetiX yeti;

    private Program() {
    }

    static YetiX start() {
        String arch = System.getProperty("os.arch");
        // Assumptions skip the test instead of failing it where the window cannot open.
        assumeFalse(arch.startsWith("aarch") || arch.startsWith("arm"),
                "JOGL 2.2.4 ships no natives for Arm (" + arch + "), so the GL view cannot open");
        assumeFalse(GraphicsEnvironment.isHeadless(),
                "no display: the program's window needs one (run the tests under xvfb-run -a)");
        if (yeti == null) {
            yeti = new YetiX();
        }
        return yeti;
    }

    static YetiX read(String name) {
        start();
        YetiX.resetFlags(); // as readFileAction does before its dialog
        yeti.readFile(new File("src/test/resources", name));
        return yeti;
    }

    static YetiX add(String name) {
        start();
        YetiX.resetFlags(); // as addFileAction does before its dialog
        yeti.addFile(new File("src/test/resources", name));
        return yeti;
    }

    /**
     * Answers the modal dialog with this title, which the caller's next step opens and waits on,
     * by pressing these buttons in order once it shows.
     */
    static void answer(String title, String... buttons) {
        // The thread is started before the caller opens the dialog, because a modal dialog blocks
        // the caller until it closes. It checks every 20 ms for up to 20 s, then gives up.
        Thread t = new Thread(() -> {
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof Dialog d && d.isVisible() && title.equals(d.getTitle())) {
                        try {
                            // The buttons are pressed on the event thread, in the order given.
                            SwingUtilities.invokeAndWait(() -> {
                                for (String b : buttons) button(d, b).doClick();
                            });
                        } catch (Exception e) {
                            throw new IllegalStateException(e);
                        }
                        return;
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        // A daemon thread, so a dialog that never shows cannot keep the JVM alive.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Searches depth first, returns the first button with this text, and returns null if there is
     * none.
     */
    private static AbstractButton button(Container c, String text) {
        for (Component k : c.getComponents()) {
            AbstractButton b = k instanceof AbstractButton a && text.equals(a.getText()) ? a
                    : k instanceof Container cc ? button(cc, text) : null;
            if (b != null) return b;
        }
        return null;
    }
}
