/*
 * Checks that starting the program opens the window with its menus and toolbar and loads the
 * residue, water, metal and ligand name lists and the parameters.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuBar;
import org.junit.jupiter.api.Test;

class StartTest {

    @Test
    void startShowsTheWindowAndReadsTheLibrary() {
        Program.start();
        assertTrue(YetiX.frame.isVisible());
        JMenuBar bar = YetiX.frame.getJMenuBar();
        List<String> menus = new ArrayList<>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
        }
        assertTrue(menus.containsAll(List.of("File", "Tools", "Display", "Parameters", "Help")), menus.toString());
        // At least 9 toolbar components are expected.
        assertTrue(YetiX.toolbar.getComponentCount() >= 9);

        assertTrue(YetiX.resNames.containsAll(List.of("HIS", "HID", "CYM", "WAT", "HET", "ZN")));
        assertTrue(YetiX.watNames.contains("WAT"));
        assertTrue(YetiX.metalNames.contains("ZN2+"));
        assertTrue(YetiX.ligNames.contains("SM"));
        // yeti.par: the vdW types, the H-bond coefficients and the cycle limit
        assertEquals("DU", YetiX.vdwtyp[YetiX.ntype][1]);
        assertTrue(YetiX.hbopar[1][0] > 1.5 && YetiX.hbopar[1][1] < 0.0);
        assertTrue(YetiX.maxcyc > 0);
    }
}
