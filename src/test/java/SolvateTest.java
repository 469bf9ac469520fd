/*
 * Tests solvation of fragment.pdb through the static YetiX state that all tests share by way of
 * Program's single started instance. Each test re-reads the fragment with polar H, sets the
 * solvation values, runs AutoSolv.autoSolvate and treats every atom after the pre-solvation count
 * n0 as an added water, stored as O, H, H triplets. The checks cover the order of the added
 * waters, the zone limit around a picked residue, the water geometry and clashes, and the charges
 * after a PDB write and read-back.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools > solvate after generate polar H, with the values Parameters > Solvation settings sets
 * (SolvationParaDialog.actionPerformed) and the zone residues picked with the mouse.
 */
class SolvateTest {

    /** Reads the fragment and generates polar H as generatePolarHAction does; returns natom. */
    private static int readWithPolarH() {
        Program.read("fragment.pdb");
        Hydpos.generatePolarHAtoms();
        YetiX.canvas.display();
        // Atoms are indexed from 1, so natom is also the index of the last atom, and the waters
        // added later start at natom + 1.
        return YetiX.natom;
    }

    /** The settings as the dialog's check boxes and scan level buttons set them. */
    private static void settings(char single, char zone) {
        YetiX.svflg = single;
        YetiX.zsvflg = zone;
        YetiX.vdwf = 0.891;
        YetiX.hbf = 0.913;
        YetiX.scanflg = 's';
    }

    /** solvateAction. */
    private static void solvate() {
        AutoSolv.autoSolvate();
        YetiX.transferToDisplay();
        // Same order as solvateAction: solvate, transfer to the display, then redraw.
        YetiX.canvas.display();
    }

    private static double dist(int a, int b) {
        double s = 0;
        for (int i = 0; i < 3; i++) {
            double d = YetiX.coords[a][i] - YetiX.coords[b][i];
            s += d * d;
        }
        return Math.sqrt(s);
    }

    /**
     * Copies the coordinates of atoms first+1 through natom into a 0-based array; for example,
     * natom 30 and first 21 give 9 rows, which is three waters.
     */
    private static double[][] waters(int first) {
        double[][] w = new double[YetiX.natom - first][];
        for (int n = first + 1; n <= YetiX.natom; n++) w[n - first - 1] = YetiX.coords[n].clone();
        return w;
    }

    @Test
    void singleWatersOffAddsOnlyTheBridgingWatersAndOnAddsMore() {
        int n0 = readWithPolarH();
        settings('n', 'n');
        solvate();
        double[][] bridging = waters(n0);
        // Each water is three atoms, so the count must be a positive multiple of 3.
        assertTrue(bridging.length >= 3 && bridging.length % 3 == 0, "bridging waters: " + bridging.length / 3);

        // Re-reading must give the same atom count, which confirms the first run's waters were
        // dropped before the second run.
        assertEquals(n0, readWithPolarH());
        settings('y', 'n');
        solvate();
        double[][] all = waters(n0);
        assertTrue(all.length > bridging.length, all.length / 3 + " waters with single waters, " + bridging.length / 3 + " without");
        // The bridging passes run first either way: without single waters nothing else is added.
        for (int i = 0; i < bridging.length; i++) assertArrayEquals(bridging[i], all[i], 1e-9);
    }

    @Test
    void zoneSolvationAddsNoWaterOutsideTheRadiusOfThePickedResidue() {
        int n0 = readWithPolarH();
        settings('y', 'y');
        YetiX.solv_rad = 4.0;
        // solvationSettingsAction after the dialog with zone solvation ticked: pick mode
        YetiX.nscoop = 0;
        YetiX.selectFlag = true;
        YetiX.clickAtomFlag = true;
        YetiX yeti = Program.start();
        int picked = 0;
        // Stops at the first atom whose arnam[n][1] starts with HI and whose arnam[n][2] is CG;
        // picked stays 0 if there is none.
        for (int n = 1; n <= n0 && picked == 0; n++) {
            if (YetiX.arnam[n][1].startsWith("HI") && YetiX.arnam[n][2].equals("CG")) picked = n;
        }
        int h = YetiX.canvas.getSize().height;
        // The click's y is the canvas height minus yp, so yp is measured from the bottom edge.
        yeti.mouseClicked(new MouseEvent(YetiX.canvas, MouseEvent.MOUSE_CLICKED, 0, 0,
                YetiX.atom[picked].xp, h - YetiX.atom[picked].yp, 1, false));
        yeti.keyPressed(new KeyEvent(YetiX.canvas, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
        try {
            int resAtoms = 0;
            for (int n = 1; n <= n0; n++) if (YetiX.arnum[n][1] == YetiX.arnum[picked][1]) resAtoms++;
            // One zone point is expected for each atom that shares the picked atom's residue
            // number.
            assertEquals(resAtoms, YetiX.nscoop, "zone points: the atoms of the picked residue");
            solvate();
            assertTrue(YetiX.natom > n0, "no water in the zone");
            for (int n = n0 + 1; n <= YetiX.natom; n += 3) {
                // 99 acts as a sentinel; if nscoop were 0, min would stay at 99 and the assertion
                // would fail.
                double min = 99;
                for (int k = 1; k <= YetiX.nscoop; k++) {
                    double s = 0;
                    for (int i = 0; i < 3; i++) s += Math.pow(YetiX.coords[n][i] - YetiX.zone[k][i], 2);
                    min = Math.min(min, Math.sqrt(s));
                }
                assertTrue(min <= 4.0, "water " + YetiX.arnum[n][1] + " is " + min + " A from the zone");
            }
        } finally {
            // Zone solvation is switched off again even when an assertion fails, so later tests on
            // the shared state don't run it.
            YetiX.zsvflg = 'n';
        }
    }

    @Test
    void watersAreWellFormedClashWithNothingAndAreWrittenWithTheirCharges(@TempDir File dir) throws Exception {
        int n0 = readWithPolarH();
        settings('y', 'n');
        solvate();
        assertTrue(YetiX.natom > n0);
        for (int o = n0 + 1; o <= YetiX.natom; o += 3) {
            assertEquals("OW WAT HW HW", YetiX.arnam[o][0] + " " + YetiX.arnam[o][1] + " "
                    + YetiX.arnam[o + 1][0] + " " + YetiX.arnam[o + 2][0]);
            assertEquals(0.96, dist(o, o + 1), 0.005);
            assertEquals(0.96, dist(o, o + 2), 0.005);
            // Law of cosines, cos A = (a² + b² − c²) / 2ab; with both O–H at 0.96 and A at 104.5°,
            // H–H comes to about 1.52 Å.
            double c = (dist(o, o + 1) * dist(o, o + 1) + dist(o, o + 2) * dist(o, o + 2)
                    - dist(o + 1, o + 2) * dist(o + 1, o + 2)) / (2 * dist(o, o + 1) * dist(o, o + 2));
            assertEquals(104.5, Math.toDegrees(Math.acos(c)), 0.5);
            for (int m = 1; m <= YetiX.natom; m++) {
                if (m >= o && m <= o + 2) continue;
                // O..H is at least an H-bond length, O from any heavy atom at least O..O H-bonded
                double min = YetiX.arnam[m][0].charAt(0) == 'H' ? 1.6 : 2.5;
                assertTrue(dist(o, m) >= min, "water O " + o + " clashes with " + YetiX.arlab[m] + " at " + dist(o, m));
                assertTrue(dist(o + 1, m) >= 1.5 && dist(o + 2, m) >= 1.5, "water H of " + o + " clashes with " + YetiX.arlab[m]);
            }
        }

        File f = new File(dir, "solvated.pdb");
        ReadFile.writePDBFileExtended(f);
        List<String> lines = Files.readAllLines(f.toPath());
        // One line per atom, so atom o is at list index o − 1.
        assertEquals(YetiX.natom, lines.size());
        for (int o = n0 + 1; o <= YetiX.natom; o += 3) {
            // O at −0.6 and two H at +0.3 make each water neutral.
            assertTrue(lines.get(o - 1).matches("ATOM.* O    WAT .* -0\\.60000"), lines.get(o - 1));
            assertTrue(lines.get(o).matches("ATOM.* H1   WAT .*  0\\.30000"), lines.get(o));
            assertTrue(lines.get(o + 1).matches("ATOM.* H2   WAT .*  0\\.30000"), lines.get(o + 1));
        }
        // read back, every water (the fragment's own and the added ones) is the program's water
        Program.start().readFile(f);
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnam[n][1].equals("WAT")) {
                // Charges are checked for every WAT atom after the read-back, not only for the
                // added ones.
                assertEquals(YetiX.arnam[n][0].equals("OW") ? -0.6 : 0.3, YetiX.charge0[n], 1e-9, YetiX.arlab[n]);
            }
        }
    }
}
