import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parameters > Metal center settings and charge-transfer settings on a zinc bound by three Cys SG
 * and one His NE2, with a water O 3.0 A from the zinc as the fifth ligand candidate.
 */
class MetalCenterTest {

    /** Parameters > Metal center settings: the (modeless) dialog it opens for the first metal. */
    private static JDialog openDialog() {
        onEventThread(YetiX.metalCenterSettings::doClick);
        return shownDialog();
    }

    /** The Metal Center dialog on screen, the first one or the one that Close opened next. */
    private static JDialog shownDialog() {
        for (Window w : Window.getWindows()) {
            if (w instanceof JDialog d && d.isVisible() && "Metal Center".equals(d.getTitle())) return d;
        }
        throw new AssertionError("no Metal Center dialog");
    }

    /** The dialog's button with this text, or its text field with this name. */
    private static <T extends Component> T part(Container c, Class<T> type, String key) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (key.equals(k.getName())
                    || k instanceof AbstractButton b && key.equals(b.getText()))) return type.cast(k);
            T inner = k instanceof Container cc ? part(cc, type, key) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    private static void click(JDialog d, String text) {
        onEventThread(part(d, AbstractButton.class, text)::doClick);
    }

    /** Clicks on the event thread, as a user's click runs, so painting never races the new dialog. */
    private static void onEventThread(Runnable click) {
        try {
            SwingUtilities.invokeAndWait(click);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A metal dialog that chooses the given geometry and is closed. */
    private static void chooseGeometry(String geometry) {
        JDialog d = openDialog();
        click(d, geometry);
        click(d, "Close");
    }

    /** Minimize as minimizeAction starts it, as a single-point run (refinement mode 's'). */
    private static void singlePoint() {
        ReadFile.loadVarin();
        ReadFile.eminPrep();
        char reftyp = YetiX.reftyp;
        YetiX.reftyp = 's';
        try {
            new MinimizeThread().run();
        } finally {
            YetiX.reftyp = reftyp;
        }
    }

    private static Set<String> ligandsOfBlock(int rows) {
        Set<String> s = new TreeSet<>();
        for (int k = 0; k < rows; k++) {
            assertEquals(Metal.currmetl.metl.atnum, YetiX.meset1[1][k][0]);
            s.add(YetiX.arlab[YetiX.meset1[1][k][1]].trim());
        }
        return s;
    }

    @Test
    void tetrahedralZincCentreIsFoundAndItsBlockBuilt() {
        Program.read("metal-zinc.pdb");
        assertNotNull(YetiX.rootmetl);
        assertEquals("ZN2+", YetiX.rootmetl.metl.atnam);
        assertNull(YetiX.rootmetl.next);
        assertTrue(YetiX.metalCenterSettings.isEnabled());

        JDialog d = openDialog();
        click(d, "tetrahedron");
        MetalList m = Metal.currmetl;
        Set<String> site = Set.of("SG  CYS A  10", "SG  CYS A  13", "SG  CYS A  40", "NE2 HIS A  60");
        assertEquals(site, Set.of(m.eq1.atlabel.trim(), m.eq2.atlabel.trim(), m.eq3.atlabel.trim(),
                m.eq4.atlabel.trim()));
        assertNull(m.ax1);
        assertNull(m.ax2);
        assertEquals(1, YetiX.jmet);
        assertEquals("th", YetiX.cotype[1]);
        assertEquals('y', YetiX.mecord[1]);
        assertEquals(4, YetiX.nlig[1]);
        assertEquals(new TreeSet<>(site), ligandsOfBlock(4));

        // the alternate set swaps the water (fifth candidate) in for the farthest ligand
        click(d, "select alternate ligand set");
        assertTrue(ligandsOfBlock(4).contains("O   WAT A 301"));
        click(d, "tetrahedron");
        assertEquals(new TreeSet<>(site), ligandsOfBlock(4));
        click(d, "Close");
    }

    @Test
    void metalTermsAreFiniteAndLowestAtTheMtlDistance() {
        Program.read("metal-zinc.pdb");
        chooseGeometry("tetrahedron");
        int zn = Metal.currmetl.metl.atnum;
        int sg = Metal.currmetl.eq4.atnum; // a Cys SG (the His NE2 is the nearest ligand)
        assertEquals("SH", YetiX.arnam[sg][0]);
        double r0 = 0;
        for (int k = 1; k <= YetiX.nmetpar1; k++) {
            if (YetiX.metparnam1[k][0].equals("ZN2+") && YetiX.metparnam1[k][1].equals("S") && YetiX.metparcn1[k] == 4)
                r0 = YetiX.metparr0e01[k][0];
        }
        assertTrue(r0 > 2.0);
        double[] at = YetiX.coords[sg].clone();
        double d = Math.sqrt(ReadFile.distanceSquare(at, YetiX.coords[zn]));
        double[] e = new double[3];
        for (int i = 0; i < 3; i++) {
            double r = r0 + 0.25 * (i - 1); // the SG moved along the Zn-S line
            for (int k = 0; k < 3; k++) {
                YetiX.coords[sg][k] = YetiX.coords[zn][k] + (at[k] - YetiX.coords[zn][k]) * r / d;
            }
            singlePoint();
            e[i] = YetiX.emet[1];
            assertTrue(Double.isFinite(e[i]) && Double.isFinite(YetiX.emc[1]) && Double.isFinite(YetiX.etot));
            assertTrue(YetiX.emc[1] < 0.0);
        }
        assertTrue(e[1] < e[0] && e[1] < e[2], java.util.Arrays.toString(e));
    }

    @Test
    void aStraightZincSulfurCarbonLinkGivesFiniteEnergies() {
        Program.read("metal-zinc.pdb");
        // Cys 10 CB moved onto the Zn-SG line beyond its SG (Zn at 0, SG at 1.345 on each axis):
        // Zn-SG-CB is exactly 180 degrees, and its cosine rounds to just past -1
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arlab[n].trim().equals("CB  CYS A  10")) {
                YetiX.coords[n] = new double[] {2.39, 2.39, 2.39};
            }
        }
        Hydpos.generatePolarHAtoms();
        chooseGeometry("tetrahedron");
        singlePoint();
        assertTrue(Double.isFinite(YetiX.emet[1]) && Double.isFinite(YetiX.etot), "E[met] " + YetiX.emet[1]);
    }

    @Test
    void squarePyramidAndTrigonalBipyramidFirstClicksTakeLayoutZero() {
        Program.read("metal-zinc.pdb");
        JDialog d = openDialog();
        MetalList m = Metal.currmetl;
        click(d, "square pyramid");
        assertEquals("sqp", YetiX.cotype[1]);
        assertEquals(m.ax1.atnum, YetiX.nax1[1]); // layout 0: the scanned axial atom is apical
        click(d, "square pyramid");
        assertEquals(m.eq1.atnum, YetiX.nax1[1]); // a re-click moves on to layout 1

        click(d, "trigonal bipyramid");
        assertEquals("tbp", YetiX.cotype[1]);
        assertEquals(m.ax1.atnum, YetiX.nax1[1]);
        assertEquals(m.ax2.atnum, YetiX.nax2[1]);
        click(d, "Close");
    }

    @Test
    void aFullCandidateListKeepsTheNearestLigands(@TempDir Path dir) throws IOException {
        // two more waters, 3.2 and 2.9 A from the zinc: seven candidates for the six slots
        List<String> pdb = new ArrayList<>(Files.readAllLines(Path.of("src/test/resources/metal-zinc.pdb")));
        pdb.add(pdb.size() - 1, "HETATM   31  O   HOH A 302      -1.848  -1.848  -1.848  1.00 20.00           O");
        pdb.add(pdb.size() - 1, "HETATM   32  O   HOH A 303       0.000   0.000   2.900  1.00 20.00           O");
        File f = dir.resolve("zinc-waters.pdb").toFile();
        Files.write(f.toPath(), pdb);
        Program.start().readFile(f);
        JDialog d = openDialog();
        click(d, "square pyramid");
        click(d, "select alternate ligand set"); // swaps the spare, the sixth nearest, in
        MetalList m = Metal.currmetl;
        Set<String> kept = new TreeSet<>();
        for (AtomType a : new AtomType[] {m.eq1, m.eq2, m.eq3, m.eq4, m.ax1}) {
            kept.add(a.atlabel.trim());
        }
        assertTrue(kept.contains("O   WAT A 301"), kept.toString());
        click(d, "Close");
    }

    @Test
    void closingTheSecondMetalKeepsTheFirstMetalsApicalLigand(@TempDir Path dir) throws IOException {
        // metal-zinc.pdb and a copy 20 A along x, its residues numbered 100 higher: two zinc sites
        List<String> pdb = new ArrayList<>(Files.readAllLines(Path.of("src/test/resources/metal-zinc.pdb")));
        pdb.remove("END");
        for (String l : List.copyOf(pdb)) {
            pdb.add(String.format(Locale.ROOT, "%s%4d%s%8.3f%s", l.substring(0, 22),
                    Integer.parseInt(l.substring(22, 26).trim()) + 100, l.substring(26, 30),
                    Double.parseDouble(l.substring(30, 38)) + 20.0, l.substring(38)));
        }
        File f = dir.resolve("two-zincs.pdb").toFile();
        Files.write(f.toPath(), pdb);
        Program.start().readFile(f);
        JDialog d = openDialog();
        MetalList first = Metal.currmetl;
        click(d, "square pyramid");
        click(d, "square pyramid"); // layout 1: eq1 apical
        click(d, "Close");
        assertEquals(first.eq1.atnum, YetiX.nax1[1]);
        d = shownDialog();
        assertEquals(first.next, Metal.currmetl);
        click(d, "square pyramid"); // layout 0 for the second zinc
        click(d, "Close");
        assertEquals(first.eq1.atnum, YetiX.nax1[1]);
        assertEquals(first.next.ax1.atnum, YetiX.nax1[2]);

        // both dialogs opened again and closed as they stand: each zinc keeps its layout
        click(openDialog(), "Close");
        click(shownDialog(), "Close");
        assertEquals(first.eq1.atnum, YetiX.nax1[1]);
        assertEquals(first.next.ax1.atnum, YetiX.nax1[2]);
    }

    @Test
    void typedLfseReachesTheMinimizer() {
        Program.read("metal-zinc.pdb");
        chooseGeometry("tetrahedron");
        singlePoint();
        double well = YetiX.emcw0[1];

        JDialog d = openDialog();
        JTextField lfse = part(d, JTextField.class, "lfse");
        lfse.setText("7.5");
        YetiX.metal.focusLost(new FocusEvent(lfse, FocusEvent.FOCUS_LOST));
        click(d, "Close");
        assertEquals(-7.5, YetiX.elsf[1]);
        singlePoint();
        assertEquals(well - 7.5, YetiX.emcw0[1], 1e-9);
    }

    @Test
    void chargeTransferMovesLigandChargeToTheMetalUntilSwitchedOff() {
        Program.read("metal-zinc.pdb");
        char ct = YetiX.ctflg, dyn = YetiX.dynflg, dir = YetiX.ctdflg;
        // what the charge-transfer settings dialog's handler writes: enabled, static, radial
        YetiX.ctflg = 'y';
        YetiX.dynflg = 's';
        YetiX.ctdflg = 'r';
        try {
            chooseGeometry("tetrahedron");
            assertEquals(1, YetiX.mmet);
            singlePoint();
            int zn = Metal.currmetl.metl.atnum;
            assertTrue(YetiX.charge[zn] > 1.0 && YetiX.charge[zn] < YetiX.charge0[zn] - 0.05, "q(Zn) " + YetiX.charge[zn]);
            double sum = 0.0, sum0 = 0.0;
            for (int n = 1; n <= YetiX.natom; n++) {
                sum += YetiX.charge[n];
                sum0 += YetiX.charge0[n];
            }
            assertEquals(sum0, sum, 1e-3);
            for (AtomType l : new AtomType[] {Metal.currmetl.eq1, Metal.currmetl.eq2, Metal.currmetl.eq3, Metal.currmetl.eq4}) {
                assertTrue(YetiX.charge[l.atnum] > YetiX.charge0[l.atnum], l.atlabel);
            }

            // Parameters > charge-transfer settings, box unticked and OK: the atoms' own charges
            Program.answer("Charge Transfer", "enable charge-transfer", "OK");
            DisplayJobsTest.menu("charge-transfer settings");
            assertEquals('n', YetiX.ctflg);
            for (int n = 1; n <= YetiX.natom; n++) {
                assertEquals(YetiX.charge0[n], YetiX.charge[n], YetiX.arlab[n]);
            }
        } finally {
            YetiX.ctflg = ct;
            YetiX.dynflg = dyn;
            YetiX.ctdflg = dir;
        }
    }
}
