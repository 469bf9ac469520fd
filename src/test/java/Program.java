import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;

/**
 * Starts the program once for all tests, as YetiX.main does, and reads structures from
 * src/test/resources the way File > read file and File > add file do after their dialogs.
 */
final class Program {
    private static YetiX yeti;

    private Program() {
    }

    static YetiX start() {
        String arch = System.getProperty("os.arch");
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
}
