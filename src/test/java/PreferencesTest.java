import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/**
 * Quit ends the JVM, so the program is started in a child JVM of its own (main below), in a
 * folder of its own for its log and preferences, and quits there for real.
 */
class PreferencesTest {

    /** The child: starts as YetiX.main does, shows what it restored, sets new values, quits. */
    public static void main(String[] args) throws Exception {
        YetiX.main(args);
        // This is printed before the new values are set, so it shows what the previous run saved,
        // or the defaults at first start.
        System.out.printf("restored %s %s %s %s%n", YetiX.bumpFact, YetiX.reftyp, YetiX.backColor[2], YetiX.slice);
        System.out.flush();
        // as the bump factor, minimizer, background and slice dialogs set them
        YetiX.bumpFact = Double.parseDouble(args[1]);
        YetiX.reftyp = args[2].charAt(0);
        YetiX.backColor[2] = Float.parseFloat(args[3]);
        YetiX.slice = Double.parseDouble(args[4]);
        if (args[0].equals("close")) {
            // The close box: posts WINDOW_CLOSING to the frame.
            Toolkit.getDefaultToolkit().getSystemEventQueue()
                    .postEvent(new WindowEvent(YetiX.frame, WindowEvent.WINDOW_CLOSING));
        } else {
            JMenu program = YetiX.frame.getJMenuBar().getMenu(0);
            // Quit is taken as the last item of the first menu and is run on the event thread.
            JMenuItem quit = program.getItem(program.getItemCount() - 1);
            SwingUtilities.invokeLater(() -> quit.getActionListeners()[0]
                    .actionPerformed(new ActionEvent(quit, ActionEvent.ACTION_PERFORMED, quit.getText())));
        }
    }

    /** Runs the child in folder dir, which links the library and keeps the child's log and preferences. */
    static String run(Path dir, String... args) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // userRoot points Preferences at dir, so the child's prefs.xml is written under
        // dir/.java/.userPrefs.
        ProcessBuilder pb = new ProcessBuilder(java, "-Djava.util.prefs.userRoot=" + dir,
                "-cp", System.getProperty("java.class.path"), "PreferencesTest").directory(dir.toFile());
        // These come after the class name, so they reach main as args[0..4].
        pb.command().addAll(List.of(args));
        // stderr is merged in, so a failure message shows both streams.
        Process p = pb.redirectErrorStream(true).start();
        if (!p.waitFor(60, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("the program did not end");
        }
        String out = new String(p.getInputStream().readAllBytes());
        // The child must quit normally, with exit status 0.
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    static String saved(Path dir) throws Exception {
        String xml = Files.readString(dir.resolve(".java/.userPrefs/ch/biograf/YetiX/prefs.xml")), out = "";
        for (String key : new String[] {"bump", "reftyp", "backcol", "slice"}) {
            Matcher m = Pattern.compile("<entry key=\"" + key + "\" value=\"([^\"]*)\"/>").matcher(xml);
            // A key that prefs.xml lacks shows as "none".
            out += (m.find() ? m.group(1) : "none") + " ";
        }
        return out.trim();
    }

    @Test
    void quitSavesThePreferencesAndTheNextStartRestoresThem() throws Exception {
        Program.start();
        Path dir = Files.createTempDirectory(Path.of("target"), "quit").toAbsolutePath();
        // The child runs in dir, so the library is linked there.
        Files.createSymbolicLink(dir.resolve("YetiLibrary"), Path.of("YetiLibrary").toAbsolutePath());

        // the window's close box
        String out = run(dir, "close", "0.777", "z", "0.25", "5.5");
        // At first start the defaults are 0.891, f, 0.0 and 8.0.
        assertTrue(out.contains("restored 0.891 f 0.0 8.0"), out);
        assertFalse(Files.exists(dir.resolve("none")), "the unnamed log is closed and removed");
        // backcol holds four comma-separated floats, of which only the third was set.
        assertEquals("0.777, z, 0.0,0.0,0.25,0.0 5.5,", saved(dir));

        // the next start restores them; then Quit YetiX (also Ctrl+Q) saves the new ones
        out = run(dir, "menu", "0.5", "w", "0.5", "3.0");
        assertTrue(out.contains("restored 0.777 z 0.25 5.5"), out);
        assertEquals("0.5, w, 0.0,0.0,0.5,0.0 3.0,", saved(dir));
    }
}
