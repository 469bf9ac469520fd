import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Tools > minimize and interrupt minimization, Parameters > Minimizer settings, Display > define
 * nonbonded constraint / clear all constraints.
 */
class MinimizeTest {
    /**
     * YetiX keeps these settings in static fields and one program instance serves every test, so
     * each test's changes are saved here and put back afterwards. Otherwise they would leak into
     * the next test.
     */
    private char reftyp;
    private int maxcyc;
    private double sr, tormin, rotmin, trxmin;

    @BeforeEach
    void keepSettings() {
        // This may skip the test through an assumption (no display, Arm) before any setting is
        // read.
        Program.start();
        reftyp = YetiX.reftyp;
        maxcyc = YetiX.maxcyc;
        sr = YetiX.sr;
        tormin = YetiX.tormin;
        rotmin = YetiX.rotmin;
        trxmin = YetiX.trxmin;
    }

    @AfterEach
    void restoreSettings() {
        YetiX.reftyp = reftyp;
        YetiX.maxcyc = maxcyc;
        YetiX.sr = sr;
        YetiX.tormin = tormin;
        YetiX.rotmin = rotmin;
        YetiX.trxmin = trxmin;
        // This drops any constraint a test defined, so later runs add no constraint term.
        YetiX.nconstr = 0;
    }

    /** File > read file, then Tools > generate polar H atoms, after which minimization runs. */
    private static void readWithPolarH() {
        Program.read("minimize-site.pdb");
        Hydpos.generatePolarHAtoms();
    }

    /**
     * The settings the minimizer dialog stores, then what minimizeAction does (loadVarin, eminPrep)
     * and its thread's run. Returns what the run wrote to the log pane.
     */
    private static String minimize(char mode, int cycles) {
        YetiX.reftyp = mode;
        YetiX.maxcyc = cycles;
        // The log length before the run, so only this run's output is returned.
        int from = YetiX.logText.getDocument().getLength();
        ReadFile.loadVarin();
        ReadFile.eminPrep();
        // run() is called directly on the test thread, so the minimization has finished when this
        // returns. The menu action starts it on a thread of its own instead.
        new MinimizeThread().run();
        return YetiX.logText.getText().substring(from);
    }

    /**
     * Atoms are numbered 1 to natom. This returns the first atom with this residue name and atom
     * name, and fails the test if there is none.
     */
    private static int atom(String res, String name) {
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnam[n][1].equals(res) && YetiX.arnam[n][2].equals(name)) {
                return n;
            }
        }
        throw new AssertionError(res + " " + name + " not found");
    }

    private static double dist(int i, int j) {
        double[] a = YetiX.coords[i], b = YetiX.coords[j];
        return Math.sqrt(Math.pow(a[0] - b[0], 2) + Math.pow(a[1] - b[1], 2) + Math.pow(a[2] - b[2], 2));
    }

    /**
     * Each row is cloned, so later moves do not alter the snapshot. Row 0 stays null, because
     * atoms start at 1.
     */
    private static double[][] coords() {
        double[][] c = new double[YetiX.natom + 1][];
        for (int n = 1; n <= YetiX.natom; n++) {
            c[n] = YetiX.coords[n].clone();
        }
        return c;
    }

    private static Set<Integer> moved(double[][] before) {
        Set<Integer> m = new TreeSet<>();
        for (int n = 1; n <= YetiX.natom; n++) {
            for (int i = 0; i < 3; i++) {
                // Changes up to 1e-6 count as unmoved. The set holds an atom once, however many of
                // its axes moved.
                if (Math.abs(YetiX.coords[n][i] - before[n][i]) > 1e-6) {
                    m.add(n);
                }
            }
        }
        return m;
    }

    @Test
    void minimizeLowersTheEnergyAndEndsWithTheFinalEnergy() {
        readWithPolarH();
        double[][] start = coords();
        String log = minimize('f', 100);
        assertTrue(log.contains("Final energy"), log);
        // esave[0] is the starting energy and esave[ncycle] is the last one. The run must end more
        // than 1.0 lower.
        assertTrue(Minimize.esave[Minimize.ncycle] < Minimize.esave[0] - 1.0, log);
        assertFalse(moved(start).isEmpty());
    }

    @Test
    void interruptStopsTheRunningMinimization() throws InterruptedException {
        readWithPolarH();
        YetiX.maxcyc = 100;
        int from = YetiX.logText.getDocument().getLength();
        // doClick only starts the minimizer thread. The loop below waits for eminFlag so that the
        // interrupt reaches a run that has begun.
        YetiX.directmin.doClick(); // Tools > minimize: starts the minimizer thread
        // One 60 s deadline covers both waits, so a hung minimizer fails the assertions instead of
        // hanging the test.
        long end = System.currentTimeMillis() + 60000;
        while (!YetiX.eminFlag && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
        YetiX.interrupt.doClick(); // Tools > interrupt minimization
        // eminFlag clears when the run has ended, so the log is read only after its summary.
        while (YetiX.eminFlag && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        String log = YetiX.logText.getText().substring(from);
        assertTrue(log.contains("Job aborted by user") && log.contains("Final energy"), log);
        assertTrue(Minimize.ncycle < YetiX.maxcyc, log);
    }

    @Test
    void aDefinedConstraintPullsItsPairToR0AndClearingRemovesIt() {
        readWithPolarH();
        int wat = atom("WAT", "O");
        int ca = atom("GLY", "CA");
        // r0 lies 1.5 beyond the current distance, so the constraint has to move the pair. With k
        // = 50 and 30 cycles it must end within 0.2 of r0.
        double r0 = dist(wat, ca) + 1.5;
        // what a pick of two atoms and OK in the constraint parameter dialog store
        YetiX.iconstr[YetiX.nconstr] = wat;
        YetiX.jconstr[YetiX.nconstr] = ca;
        YetiX.r0_constr[YetiX.nconstr] = r0;
        YetiX.k_constr[YetiX.nconstr] = 50.0;
        YetiX.nconstr++;
        String log = minimize('f', 30);
        assertEquals(r0, dist(wat, ca), 0.2, log);
        assertTrue(log.contains("E[cstr/grid]"), log);

        // This enables the clear item first. doClick on a disabled item fires no action.
        YetiX.validateMenuItems();
        YetiX.clearConstraint.doClick(); // Display > clear all constraints
        assertEquals(0, YetiX.nconstr);
        assertFalse(minimize('s', 1).contains("E[cstr/grid]"));
    }

    @Test
    void aNewReadEndsTheConstraintsOfTheOldModel() {
        readWithPolarH();
        YetiX.iconstr[0] = atom("WAT", "O");
        YetiX.jconstr[0] = atom("GLY", "CA");
        YetiX.r0_constr[0] = 8.0;
        YetiX.k_constr[0] = 50.0;
        YetiX.nconstr = 1;
        // Reading a model again must reset nconstr. Otherwise the old atom numbers would index
        // atoms of the new model.
        readWithPolarH();
        assertEquals(0, YetiX.nconstr);
        YetiX.validateMenuItems();
        assertFalse(YetiX.clearConstraint.isEnabled());
        assertFalse(minimize('s', 1).contains("E[cstr/grid]"));
    }

    @Test
    void refinementModesMoveOnlyWhatTheyShould() throws Exception {
        readWithPolarH();
        double[][] start = coords();
        // Modes: 's' single point moves nothing, 'w' moves waters only, 'h' moves only atoms whose
        // type starts with H, 'z' moves the zone around a picked residue, and 'f' moves
        // everything.
        assertTrue(minimize('s', 2).contains("Single point energy"));
        assertTrue(moved(start).isEmpty());

        start = coords();
        minimize('w', 2);
        Set<Integer> m = moved(start);
        assertFalse(m.isEmpty());
        m.forEach(n -> assertEquals("WAT", YetiX.arnam[n][1]));

        start = coords();
        minimize('h', 2);
        m = moved(start);
        assertFalse(m.isEmpty());
        m.forEach(n -> assertEquals('H', YetiX.arnam[n][0].charAt(0), YetiX.arlab[n]));

        // zone: residues with an atom within sr of the picked residue's atoms
        Method pick = YetiX.class.getDeclaredMethod("selectResidue", int.class);
        // selectResidue is private, so it is reached by reflection.
        pick.setAccessible(true);
        YetiX.nscoop = 0;
        int tyr = atom("TYR", "OH");
        pick.invoke(Program.start(), tyr);
        YetiX.sr = 4.0;
        // The zone is the residue numbers (arnum[][1]) of every atom within sr of any atom of the
        // picked residue. sr is put back by restoreSettings.
        Set<Integer> zone = new TreeSet<>();
        for (int n = 1; n <= YetiX.natom; n++) {
            for (int k = 1; k <= YetiX.natom; k++) {
                if (YetiX.arnum[k][1] == YetiX.arnum[tyr][1] && dist(n, k) <= YetiX.sr) {
                    zone.add(YetiX.arnum[n][1]);
                }
            }
        }
        start = coords();
        minimize('z', 2);
        m = moved(start);
        assertFalse(m.isEmpty());
        m.forEach(n -> assertTrue(zone.contains(YetiX.arnum[n][1]), YetiX.arlab[n]));

        start = coords();
        minimize('f', 2);
        m = moved(start);
        // A full run moves both water atoms and side-chain carbons.
        assertTrue(m.stream().anyMatch(n -> YetiX.arnam[n][1].equals("WAT")));
        assertTrue(m.stream().anyMatch(n -> YetiX.arnam[n][2].equals("CB") || YetiX.arnam[n][2].startsWith("CG")));
    }

    /** Rmin/2 and epsilon of a type from yeti.par's VDW: section. */
    private static double[] vdw(String type) {
        for (int j = 1; j <= YetiX.ntype; j++) {
            for (int k = 1; k <= YetiX.vdweqv[j]; k++) {
                if (YetiX.vdwtyp[j][k].equals(type)) {
                    return YetiX.vdwpar[j];
                }
            }
        }
        throw new AssertionError(type);
    }

    /** 12-6 form with its minimum -sqrt(ei ej) at ri + rj. */
    private static double lj(int i, int j) {
        double[] a = vdw(YetiX.arnam[i][0]), b = vdw(YetiX.arnam[j][0]);
        // x = (Rmin/r)^6 and E = eps (x^2 - 2x). At r = Rmin, x = 1 and E = -eps.
        double x = Math.pow((a[0] + b[0]) / dist(i, j), 6);
        return Math.sqrt(a[1] * b[1]) * (x * x - 2 * x);
    }

    private static double[] sub(double[] a, double[] b) {
        return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    /** Dihedral angle i-j-k-l in radians. */
    private static double dihedral(int i, int j, int k, int l) {
        double[] b1 = sub(YetiX.coords[j], YetiX.coords[i]), b2 = sub(YetiX.coords[k], YetiX.coords[j]),
                b3 = sub(YetiX.coords[l], YetiX.coords[k]);
        double[] n1 = cross(b1, b2), n2 = cross(b2, b3);
        // atan2 gives a signed angle in (-pi, pi].
        return Math.atan2(dot(cross(n1, n2), b2) / Math.sqrt(dot(b2, b2)), dot(n1, n2));
    }

    private static double coulomb(int i, int j) {
        // 332.4 times q_i q_j, with r squared in the denominator, makes the dielectric grow with
        // distance.
        return 332.4 * YetiX.charge[i] * YetiX.charge[j] / (YetiX.eps * Math.pow(dist(i, j), 2));
    }

    @Test
    void energyTermsMatchTheirFormulasOnTwoWatersAndALigand() {
        // waters 1-3 (acceptor) and 4-6, H 5 straight on the lone-pair axis of O 1; ligand HC CT OH
        // HO (7-10) 20 A away; a ligand of a type yeti.par does not list (11-12) 40 A away
        Program.read("minimize-terms.pdb");
        minimize('s', 1);
        double eel = 0, evdw = 0;
        for (int i = 1; i <= 3; i++) {
            for (int j = 4; j <= 6; j++) {
                eel += coulomb(i, j);
                if (YetiX.arnam[i][0].charAt(0) == YetiX.arnam[j][0].charAt(0)) {
                    evdw += lj(i, j); // O..O and H..H; H..O pairs are H-bond pairs
                }
            }
        }
        assertEquals(eel, YetiX.eel, 1e-6);
        assertEquals(evdw, YetiX.evdw, 1e-6);
        // 12-10 H-bond HW..O: e0 (6 (r0/r)^10 - 5 (r0/r)^12), e0 at r0; full factor when linear
        double x = YetiX.hbopar[1][0] / dist(1, 5);
        // At r = r0, x = 1 and the term is e0 (6 - 5) = e0. H 5 lies on O 1's lone-pair axis, so
        // no angle factor lowers it.
        assertEquals(YetiX.hbopar[1][1] * (6 * Math.pow(x, 10) - 5 * Math.pow(x, 12)), YetiX.ehb, 1e-6);
        // 1-4 pair HC..HO scaled by fact14
        assertEquals(YetiX.f14 * coulomb(7, 10), YetiX.eel4, 1e-6);
        assertEquals(YetiX.f14 * lj(7, 10), YetiX.evdw4, 1e-6);
        // torsion V/2 (1 + cos(n phi - phase)) with yeti.par's HC CT OH HO row
        double phi = dihedral(7, 8, 9, 10);
        int m = 1;
        // If no row matches, the search stops at row ntp and that row is used.
        while (m < YetiX.ntp && !String.join(" ", YetiX.aaatm[m]).equals("HC CT OH HO")) {
            m++;
        }
        double[] p = YetiX.ascpar[m];
        // p holds V, the periodicity n and the phase in degrees, which is converted for cos. The
        // tolerance here is looser than for the other terms.
        assertEquals(p[0] / 2 * (1 + Math.cos(p[1] * phi - Math.toRadians(p[2]))), YetiX.etor, 1e-3);
        // a missing type gets the default type DU; the residue keeps its name
        assertEquals("DU", YetiX.arnam[11][0]);
        assertEquals("UNK", YetiX.arnam[11][1]);
    }

    @Test
    void runsEndOnYetiParsShiftCriteriaAndEveryEndWritesTheSummary() {
        Program.read("minimize-terms.pdb");
        // shifttor, shiftrot and shifttrans as readYetiParFile stores them
        YetiX.tormin = 1000;
        YetiX.rotmin = 1000;
        YetiX.trxmin = 1000;
        String log = minimize('f', 100);
        assertTrue(log.contains("Shifts relaxed below criteria: 1.000e+03"), log);
        assertEquals(1, Minimize.ncycle);

        // two waters out of each other's reach: no step lowers the energy
        Program.read("minimize-apart.pdb");
        // This run ends on "system relaxed" rather than on the cycle limit.
        log = minimize('f', 100);
        assertTrue(log.contains("system relaxed") && log.contains("Final energy"), log);
    }
}
