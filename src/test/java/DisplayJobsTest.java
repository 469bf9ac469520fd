/*
 * Drives the viewer the way a user would and checks the resulting state against values recomputed
 * from the coordinates. Menu items are run by calling their action listener, toolbar buttons by
 * clicking them, and mouse and key input by sending synthetic events straight to the YetiX
 * instance's listener methods. Before each test the fixture structure is read again. The tests
 * read and write YetiX's static fields, which every test shares. Model coordinates (coords) serve
 * as the reference for geometry, and display coordinates (xf) for centring and drawing. drawNormal
 * records the GL calls of one drawing so that colours, line ends and sphere centres can be
 * compared with atoms.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.TraceGL2;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.UIManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Display, toolbar, mouse and key jobs, through the menu and toolbar handlers, mouse and keys. */
class DisplayJobsTest {
    /**
     * Fixture structure that is read again before every test.
     */
    static final String PDB = "display-site.pdb";
    /**
     * Toolbar component indices used by tool(); each one must hold a JButton or the cast in tool()
     * fails.
     */
    static final int TORSION = 1, TORS_PLUS = 2, TORS_MINUS = 3, GEOMETRY = 4, ROT_CENTER = 6, LABEL = 7;
    /**
     * Instance that receives the synthetic mouse and key events; it is replaced before each test.
     */
    static YetiX yeti;

    /**
     * YetiX keeps its state in static fields shared by every test, so each test starts from a
     * newly read structure rather than from whatever the previous test left.
     */
    @BeforeEach
    void readStructure() {
        // as readFileAction does before its dialog
        YetiX.resetFlags();
        yeti = Program.read(PDB);
    }

    /**
     * Looks only at the direct items of each menu in the frame's menu bar, so items inside
     * submenus are never found. The text must match exactly.
     */
    static void menu(String text) {
        for (int i = 0; i < YetiX.frame.getJMenuBar().getMenuCount(); i++) {
            for (Component c : YetiX.frame.getJMenuBar().getMenu(i).getMenuComponents()) {
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) {
                    ((JMenuItem) c).getActionListeners()[0].actionPerformed(new ActionEvent(c, 0, text));
                    return;
                }
            }
        }
        fail("no menu item " + text);
    }

    /**
     * doClick(0) fires the button's action with no pressed-state delay.
     */
    static void tool(int index) {
        ((JButton) YetiX.toolbar.getComponent(index)).doClick(0);
    }

    /**
     * Atom screen positions (yp) count upward from the canvas bottom, while AWT y counts downward,
     * so yp is flipped by the canvas height. For example, with a height of 600 and yp 150, the
     * event y is 450. The event has a click count of 1 and is not a popup trigger.
     */
    static MouseEvent mouse(int id, int x, int yp, int modifiers) {
        return new MouseEvent(YetiX.canvas, id, 0, modifiers, x, YetiX.canvas.getHeight() - yp, 1, false);
    }

    /** Clicks atom n where the last drawing put it on the screen. */
    static void click(int n) {
        // xp and yp are from the last drawing, so a click on an atom that is hidden or covered by
        // another atom fails this assertion.
        yeti.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, YetiX.atom[n].xp, YetiX.atom[n].yp, 0));
        assertEquals(n, YetiX.clickAtom, "the click must hit atom " + n);
    }

    /** Clicks bond a-b at fraction f of the way from a to b. */
    static void clickBond(int a, int b, double f) {
        // Interpolates the screen point and rounds it to whole pixels. For example, a at
        // (100,200), b at (140,220) and f 0.3 give (112,206). Nothing is asserted about what the
        // click hit.
        DisplayAtom p = YetiX.atom[a], q = YetiX.atom[b];
        yeti.mouseClicked(mouse(MouseEvent.MOUSE_CLICKED, (int) Math.round(p.xp + f * (q.xp - p.xp)),
                (int) Math.round(p.yp + f * (q.yp - p.yp)), 0));
    }

    static void key(int code) {
        // Sends no modifiers and no key char, so only handlers that read the key code react.
        yeti.keyPressed(new KeyEvent(YetiX.canvas, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Starts at (300,300) measured from the bottom. A positive dx moves right and a positive dy
     * moves down on screen. Only the drag event carries the modifiers; the press and release
     * events carry none.
     */
    static void drag(int dx, int dy, int modifiers) {
        yeti.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 300, 300, 0));
        yeti.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 300 + dx, 300 - dy, modifiers));
        yeti.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 300 + dx, 300 - dy, 0));
    }

    /**
     * Returns the first match in display order 1..numat, comparing the atom name as read (orig).
     */
    static int atom(String res, String name) {
        for (int n = 1; n <= YetiX.numat; n++) {
            if (YetiX.atom[n].res.equals(res) && YetiX.atom[n].orig.equals(name)) {
                return n;
            }
        }
        // fail is generic and throws, so returning its result satisfies the int return type
        // without any value being returned.
        return fail("no atom " + res + " " + name);
    }

    static boolean ligand(int n) {
        // Counts as ligand any atom that is neither receptor nor a residue named WAT or HET.
        return !YetiX.atom[n].isRec && !YetiX.atom[n].res.equals("WAT") && !YetiX.atom[n].res.equals("HET");
    }

    static double[] sub(double[] a, double[] b) {
        return new double[] {a[0] - b[0], a[1] - b[1], a[2] - b[2]};
    }

    static double dot(double[] a, double[] b) {
        return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
    }

    static double[] cross(double[] a, double[] b) {
        // Right-handed cross product; for example, (1,0,0) × (0,1,0) = (0,0,1).
        return new double[] {a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    /**
     * Uses model coordinates, so it does not depend on how the view is turned.
     */
    static double dist(int a, int b) {
        double[] d = sub(YetiX.coords[a], YetiX.coords[b]);
        return Math.sqrt(dot(d, d));
    }

    /** Dihedral angle a-b-c-d of the model coordinates, in degrees (IUPAC sign). */
    static double dihedral(int a, int b, int c, int d) {
        double[] b1 = sub(YetiX.coords[b], YetiX.coords[a]);
        double[] b2 = sub(YetiX.coords[c], YetiX.coords[b]);
        double[] b3 = sub(YetiX.coords[d], YetiX.coords[c]);
        double[] n1 = cross(b1, b2), n2 = cross(b2, b3);
        // atan2 of |b2|·(b1·n2) and n1·n2 gives a result in (-180,180]. For example, a=(1,0,0),
        // b=origin, c=(0,1,0) and d=(1,1,0) give n1=n2=(0,0,-1), b1·n2=0, and so 0 degrees.
        return Math.toDegrees(Math.atan2(Math.sqrt(dot(b2, b2)) * dot(b1, n2), dot(n1, n2)));
    }

    static double lastLogValue() {
        // Reads the newest log line and takes its next-to-last word, so that line must end with
        // the number followed by one more word; otherwise parseDouble throws.
        String[] lines = YetiX.logText.getText().split("\n");
        String[] words = lines[lines.length - 1].trim().split("\\s+");
        return Double.parseDouble(words[words.length - 2]);
    }

    static void assertAtOrigin(double[] xf) {
        assertArrayEquals(new double[] {0, 0, 0}, xf, 1e-9);
    }

    /**
     * Mean display position of the atoms the predicate accepts. The predicate is tested both in
     * the axis loop condition and for the count. With no match k stays 0, each component becomes
     * 0.0/0, which is NaN, and any assertAtOrigin fails.
     */
    static double[] centroid(Predicate<DisplayAtom> which) {
        double[] c = new double[3];
        int k = 0;
        for (int n = 1; n <= YetiX.numat; n++) {
            for (int i = 0; i < 3 && which.test(YetiX.atom[n]); i++) {
                c[i] += YetiX.atom[n].xf[i];
            }
            k += which.test(YetiX.atom[n]) ? 1 : 0;
        }
        return new double[] {c[0] / k, c[1] / k, c[2] / k};
    }

    static String at(double... x) {
        // Uses Double's own string form, so two keys match only when the coordinates are exactly
        // equal. Sphere centres are matched to xf this way.
        return x[0] + "," + x[1] + "," + x[2];
    }

    /** What Display.drawNormal draws: line widths, colours, line ends and sphere centres. */
    static List<String[]> drawNormal() {
        List<String[]> calls = new ArrayList<>();
        // With wait set to true, invoke runs the lambda on the GL thread and returns only after it
        // finishes, so calls is complete when it is returned.
        YetiX.canvas.invoke(true, (GLAutoDrawable d) -> {
            // The trace stream is discarded. Each override records its call and then passes it on,
            // so the drawing still reaches the real GL. Every glTranslated is recorded under the
            // tag "sphere".
            Display.drawNormal(new TraceGL2(d.getGL().getGL2(), new PrintStream(OutputStream.nullOutputStream())) {
                public void glLineWidth(float w) {
                    calls.add(new String[] {"width", "" + w});
                    super.glLineWidth(w);
                }
                public void glColor4f(float r, float g, float b, float a) {
                    calls.add(new String[] {"colour", r + "," + g + "," + b});
                    super.glColor4f(r, g, b, a);
                }
                public void glVertex3d(double x, double y, double z) {
                    calls.add(new String[] {"vertex", at(x, y, z)});
                    super.glVertex3d(x, y, z);
                }
                public void glTranslated(double x, double y, double z) {
                    calls.add(new String[] {"sphere", at(x, y, z)});
                    super.glTranslated(x, y, z);
                }
            });
            return true;
        });
        return calls;
    }

    @Test
    void geometryButtonReportsDistanceAngleAndTorsionOfPickedAtoms() {
        int ca = atom("LYS", "CA"), cb = atom("LYS", "CB"), cg = atom("LYS", "CG"), cd = atom("LYS", "CD");
        tool(GEOMETRY);
        click(ca);
        click(cb);
        assertEquals(dist(ca, cb), lastLogValue(), 0.0006);
        click(cg);
        double[] u = sub(YetiX.coords[ca], YetiX.coords[cb]), v = sub(YetiX.coords[cg], YetiX.coords[cb]);
        // Angle at CB between CB→CA and CB→CG, computed as the acos of the normalized dot product.
        assertEquals(Math.toDegrees(Math.acos(dot(u, v) / Math.sqrt(dot(u, u) * dot(v, v)))), lastLogValue(), 0.0006);
        click(cd);
        assertEquals(dihedral(ca, cb, cg, cd), lastLogValue(), 0.006);
    }

    @Test
    void torsionStepTurnsOnlyTheFarSideAndKeepsBondLengths() {
        int cb = atom("LYS", "CB"), cg = atom("LYS", "CG");
        // deltaAngle is static and shared, so the original value is saved here and restored in
        // finally.
        double delta = YetiX.deltaAngle;
        YetiX.deltaAngle = 10.0; // as the increments dialog sets it
        try {
            tool(TORSION);
            clickBond(cb, cg, 0.5);
            assertTrue(YetiX.torsionFlag);
            int[] t = {YetiX.torsAtom1.atno, YetiX.torsAtom2.atno, YetiX.torsAtom3.atno, YetiX.torsAtom4.atno};
            // The clicked bond must be the middle pair of the four torsion atoms, in either order.
            assertEquals(Set.of(cb, cg), Set.of(t[1], t[2]));
            // Snapshot of every model atom, so that moved atoms and bond lengths can be checked
            // after each step.
            double[][] before = new double[YetiX.natom + 1][];
            for (int n = 1; n <= YetiX.natom; n++) {
                before[n] = YetiX.coords[n].clone();
            }
            double t0 = dihedral(t[0], t[1], t[2], t[3]);

            tool(TORS_PLUS);
            // IEEEremainder wraps the difference into ±180, so a step across the ±180 boundary
            // still passes. For example, t0 = 175 turns to -175, and 175 + 10 - (-175) = 360 has a
            // remainder of 0.
            assertEquals(Math.IEEEremainder(t0 + 10.0 - dihedral(t[0], t[1], t[2], t[3]), 360.0), 0.0, 1e-6);
            assertEquals(dihedral(t[0], t[1], t[2], t[3]), YetiX.tors, 1e-6);
            for (int n = 1; n <= YetiX.natom; n++) {
                // Only atoms flagged atConn may move; every other atom must stay within 1e-9 of
                // its snapshot.
                if (!YetiX.atom[n].atConn) {
                    assertArrayEquals(before[n], YetiX.coords[n], 1e-9, "atom " + n + " is on the fixed side");
                }
            }
            // Every bond length, the rotated bond included, must match the snapshot within 1e-9.
            for (int b = 1; b <= YetiX.nbond; b++) {
                int i = YetiX.bonds[b][0], j = YetiX.bonds[b][1];
                double[] d = sub(before[i], before[j]);
                assertEquals(Math.sqrt(dot(d, d)), dist(i, j), 1e-9, "bond " + i + "-" + j);
            }

            // Shift+Ctrl drag to the right is one more step; the minus button steps back
            drag(10, 0, InputEvent.SHIFT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK);
            // One forward step plus the drag step means two steps of deltaAngle, 20 degrees in
            // total.
            assertEquals(Math.IEEEremainder(t0 + 20.0 - dihedral(t[0], t[1], t[2], t[3]), 360.0), 0.0, 1e-6);
            tool(TORS_MINUS);
            tool(TORS_MINUS);
            // Two minus steps undo both forward steps, bringing every coordinate back within 1e-9.
            for (int n = 1; n <= YetiX.natom; n++) {
                assertArrayEquals(before[n], YetiX.coords[n], 1e-9);
            }
        } finally {
            YetiX.deltaAngle = delta;
        }
    }

    @Test
    void arrowKeysStepThroughTheLigandAndResidueTorsionLists() {
        // ligand: pick a rotatable bond, step right and back
        Geometry.torsionListLigand();
        assertTrue(YetiX.bondList.size() >= 2, "the ligand needs two rotatable bonds");
        TorsionList first = YetiX.bondList.get(0);
        tool(TORSION);
        clickBond(first.at2.atno, first.at3.atno, 0.3);
        assertTrue(YetiX.torsionFlag && !YetiX.peptListFlag);
        int k = YetiX.bondList.indexOf(YetiX.actBond);
        key(KeyEvent.VK_RIGHT);
        // The right arrow moves to the next bond and wraps at the end; for example, with three
        // bonds, k = 2 goes to index 0.
        assertEquals(YetiX.bondList.get((k + 1) % YetiX.bondList.size()), YetiX.actBond);
        key(KeyEvent.VK_LEFT);
        assertEquals(k, YetiX.bondList.indexOf(YetiX.actBond));
        // Leaves the ligand torsion mode before the residue torsion is picked.
        key(KeyEvent.VK_ESCAPE);

        // residue after the ligand: the second side-chain torsion of Lys, then right, left, left
        int cb = atom("LYS", "CB"), cg = atom("LYS", "CG");
        tool(TORSION);
        // A modal warning dialog would block the click forever. Running it preemptively with a
        // 20-second limit turns that block into a failure carrying this message.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> clickBond(cb, cg, 0.5),
                "the residue bond found no torsion (warning dialog)");
        assertTrue(YetiX.torsionFlag && YetiX.peptListFlag);
        List<TorsionList> pept = YetiX.peptList;
        int i = 0;
        // Finds the current torsion in peptList by reference identity. If no entry matches, get
        // throws once i passes the end of the list.
        while (pept.get(i).at2 != YetiX.torsAtom2 || pept.get(i).at3 != YetiX.torsAtom3) {
            i++;
        }
        // An entry on each side keeps one right step and two left steps inside the list, with no
        // wrap.
        assertTrue(i > 0 && i < pept.size() - 1, "CA-CB-CG-CD lies inside the Lys list");
        key(KeyEvent.VK_RIGHT);
        assertEquals(pept.get(i + 1).at2, YetiX.torsAtom2);
        assertEquals(pept.get(i + 1).at3, YetiX.torsAtom3);
        key(KeyEvent.VK_LEFT);
        key(KeyEvent.VK_LEFT);
        assertEquals(pept.get(i - 1).at2, YetiX.torsAtom2);
        assertEquals(pept.get(i - 1).at3, YetiX.torsAtom3);
    }

    @Test
    void centringOnAtomResidueAndLigandPutsThatPointAtTheOrigin() {
        // turn and move the view: the display still follows the model
        drag(30, 20, 0);
        drag(15, 0, InputEvent.CTRL_DOWN_MASK);
        drag(10, 5, InputEvent.ALT_DOWN_MASK);
        double[] xf = YetiX.atom[5].xf.clone();
        // A fresh model-to-display transfer must reproduce the same xf, so the drags must already
        // be part of what transferToDisplay applies.
        YetiX.transferToDisplay();
        assertArrayEquals(xf, YetiX.atom[5].xf, 1e-9);

        int nz = atom("LYS", "NZ");
        menu("center on atom");
        click(nz);
        assertAtOrigin(YetiX.atom[nz].xf);

        // find/center residue, after its dialog has set the number
        int res = YetiX.atom[atom("TYR", "OH")].origno;
        YetiX.findResNumber = res;
        // The display coordinates are recomputed before the residue's centroid is checked.
        Display.centerResidue();
        YetiX.transferToDisplay();
        assertAtOrigin(centroid(a -> a.origno == res));

        // center on ligand: on the ligand atom nearest the ligand's centre
        menu("center on ligand");
        // ncent, set by the handler, must be a ligand atom that now sits at the origin.
        assertTrue(ligand(YetiX.ncent));
        assertAtOrigin(YetiX.atom[YetiX.ncent].xf);
    }

    @Test
    void residueNamesLabelTheLigandNotTheZincOrAWater() {
        menu("show residue names");
        List<Integer> labelled = new ArrayList<>();
        for (int n = 1; n <= YetiX.numat; n++) {
            if (YetiX.atom[n].nameFlag && !YetiX.atom[n].isRec) {
                labelled.add(n);
            }
        }
        // The second call turns the names off again. The labelled atoms were collected in between,
        // and exactly one non-receptor atom, a ligand atom, may carry a name.
        menu("show residue names");
        assertEquals(1, labelled.size());
        assertTrue(ligand(labelled.get(0)), YetiX.arlab[labelled.get(0)]);
    }

    @Test
    void deletingAResidueKeepsTheOriginalNumbersOfTheOthers(@TempDir Path dir) throws Exception {
        // The TreeSet keeps one "name number" key per residue, using the original residue number
        // (arnum[n][13]).
        Set<String> kept = new TreeSet<>();
        for (int n = 1; n <= YetiX.natom; n++) {
            if (!YetiX.arnam[n][1].equals("TYR")) {
                kept.add(YetiX.arnam[n][1] + " " + YetiX.arnum[n][13]);
            }
        }
        menu("delete residue(s)");
        click(atom("TYR", "OH"));
        // The yes button text comes from the look and feel, so the answer matches the locale in
        // use.
        Program.answer("Delete ?", UIManager.getString("OptionPane.yesButtonText"));
        key(KeyEvent.VK_ESCAPE);
        File f = dir.resolve("rest.pdb").toFile();
        ReadFile.writePDBFile(f); // File > write file > PDB format
        Set<String> written = new TreeSet<>();
        for (String line : Files.readAllLines(f.toPath())) {
            // Columns 17–20 and 21–25, trimmed, give the same "name number" key. Every line in the
            // file must be at least 26 characters long or substring throws.
            written.add(line.substring(17, 21).trim() + " " + line.substring(21, 26).trim());
        }
        assertEquals(kept, written);
    }

    @Test
    void lineAndLigandStickDrawingLeaveTheModelviewStackAsFound() {
        // Indices 0, 1 and 2 hold the modelview stack depth before drawNormal, after it, and after
        // drawLigandAsStick; index 3 holds the maximum depth.
        int[] depth = new int[4];
        YetiX.canvas.invoke(true, (GLAutoDrawable d) -> {
            GL2 gl2 = d.getGL().getGL2();
            gl2.glGetIntegerv(GL2.GL_MAX_MODELVIEW_STACK_DEPTH, depth, 3);
            gl2.glGetIntegerv(GL2.GL_MODELVIEW_STACK_DEPTH, depth, 0);
            Display.drawNormal(gl2);
            gl2.glGetIntegerv(GL2.GL_MODELVIEW_STACK_DEPTH, depth, 1);
            Display.drawLigandAsStick(gl2);
            gl2.glGetIntegerv(GL2.GL_MODELVIEW_STACK_DEPTH, depth, 2);
            return true;
        });
        assertTrue(depth[0] < depth[3], "the frames drawn before filled the stack");
        // Both drawing calls must leave the depth as they found it, so each push is matched by a
        // pop.
        assertArrayEquals(new int[] {depth[0], depth[0], depth[0], depth[3]}, depth);
    }

    @Test
    void sliceClipAndWorkingSetSelectTheirAtoms() {
        // slicing: a slab of the set thickness from just below the middle; C and V move it
        menu("slicing");
        assertTrue(YetiX.sliceFlag);
        // lo and hi span all three axes of every display coordinate, not just one axis.
        double lo = 1e10, hi = -1e10;
        for (int n = 1; n <= YetiX.numat; n++) {
            for (double v : YetiX.atom[n].xf) {
                lo = Math.min(lo, v);
                hi = Math.max(hi, v);
            }
        }
        // For example, with lo -8 and hi 12, the midpoint is 2.0 and sliceMin starts at 1.9.
        assertEquals((lo + hi) / 2 - 0.1, YetiX.sliceMin, 1e-9);
        assertEquals(YetiX.sliceMin + YetiX.slice, YetiX.sliceMax, 1e-9);
        key(KeyEvent.VK_C);
        key(KeyEvent.VK_C);
        key(KeyEvent.VK_V);
        // C, C and V together raise sliceMin by exactly 0.1, back to the midpoint.
        assertEquals((lo + hi) / 2, YetiX.sliceMin, 1e-9);
        menu("slicing");
        assertFalse(YetiX.sliceFlag);

        // clipping: the atoms within the clipping radius of the clicked atom
        int oh = atom("TYR", "OH");
        menu("clipping");
        click(oh);
        int inside = 0;
        for (int n = 1; n <= YetiX.numat; n++) {
            // Inclusion is a strict model distance below clipRadius; the clicked atom is at
            // distance 0, so it is always inside.
            assertEquals(dist(n, oh) < YetiX.clipRadius, YetiX.atom[n].clip, "clip of atom " + n);
            inside += YetiX.atom[n].clip ? 1 : 0;
        }
        // The clip must leave out at least one atom and keep more than one, so the check does real
        // work.
        assertTrue(inside > 1 && inside < YetiX.numat);
        menu("clipping");
        for (int n = 1; n <= YetiX.numat; n++) {
            assertTrue(YetiX.atom[n].clip);
        }

        // working set: the clicked residue and every atom within the radius of one of its atoms
        int nz = atom("LYS", "NZ");
        menu("define working set");
        click(nz);
        assertTrue(YetiX.workingSetFlag);
        int members = 0;
        for (int n = 1; n <= YetiX.numat; n++) {
            boolean near = YetiX.atom[n].origno == YetiX.atom[nz].origno;
            // An atom belongs to the set if it is in the clicked residue or lies within wsRadius
            // (inclusive) of any atom of that residue. The scan stops at the first hit.
            for (int m = 1; m <= YetiX.numat && !near; m++) {
                near = YetiX.atom[m].origno == YetiX.atom[nz].origno && dist(n, m) <= YetiX.wsRadius;
            }
            assertEquals(near, YetiX.atom[n].workingSet, "working set membership of atom " + n);
            members += near ? 1 : 0;
        }
        assertTrue(members < YetiX.numat);
        // Defining the working set also centres the view on it.
        assertAtOrigin(centroid(a -> a.workingSet));
        menu("display working set");
        assertFalse(YetiX.workingSetFlag);
        // not displayed, the set hides nothing: the unbonded atoms outside it are drawn as well
        Set<String> spheres = new HashSet<>();
        for (String[] c : drawNormal()) {
            if (c[0].equals("sphere")) {
                spheres.add(c[1]);
            }
        }
        int outside = 0;
        for (int n = 1; n <= YetiX.numat; n++) {
            // Each unbonded atom must have a sphere at exactly its xf. outside counts those that
            // are not in the set, so the check covers atoms outside the set.
            if (YetiX.atom[n].noConn) {
                assertTrue(spheres.contains(at(YetiX.atom[n].xf)), "unbonded atom " + n + " is drawn");
                outside += YetiX.atom[n].workingSet ? 0 : 1;
            }
        }
        assertTrue(outside > 0);
    }

    @Test
    void neighbourAtomsAreTheProteinAndWaterAtomsNearTheClickedLigandAtom() {
        int near = atom("LIG", "O2"); // a carboxylate O at the zinc
        menu("show neighbour atoms");
        click(near);
        Set<Integer> expected = new HashSet<>(), found = new HashSet<>();
        for (int m = 1; m <= YetiX.numat; m++) {
            // Expected partners are receptor or water atoms strictly within neighbourDist,
            // measured in model coordinates.
            if (dist(near, m) < YetiX.neighbourDist && (YetiX.atom[m].isRec || YetiX.atom[m].res.equals("WAT"))) {
                expected.add(m);
            }
        }
        for (PairList p : YetiX.neighbourList) {
            assertEquals(near, p.nat1);
            found.add(p.nat2);
        }
        assertFalse(expected.isEmpty());
        assertEquals(expected, found);
        assertTrue(YetiX.neighbourFlag, "the neighbours stay drawn until Esc");
    }

    @Test
    void bumpCheckDrawsCloseNonProteinPairsRedYellowGreen() {
        double fact = YetiX.bumpFact;
        YetiX.bumpFact = 2.0; // as the bump check factor dialog sets it
        try {
            // Esc is sent before the bump check starts.
            key(KeyEvent.VK_ESCAPE); // no slab
            menu("bump check");
            assertTrue(YetiX.bumpFlag);
            Map<String, Integer> atAt = new HashMap<>();
            for (int n = 1; n <= YetiX.numat; n++) {
                // Maps each exact display position to its atom; if two atoms share a position, the
                // later one wins.
                atAt.put(at(YetiX.atom[n].xf), n);
            }
            // the bump lines are the ones drawn 1.5 wide: their colours and ends
            Map<Set<Integer>, String> drawn = new HashMap<>();
            boolean on = false;
            String colour = null;
            List<Integer> ends = new ArrayList<>();
            for (String[] c : drawNormal()) {
                // on changes only at width calls, staying true while the current width prints as
                // "1.5". Colours and vertices are collected only while it is on.
                on = c[0].equals("width") ? c[1].equals("1.5") : on;
                if (on && c[0].equals("colour")) {
                    colour = c[1];
                } else if (on && c[0].equals("vertex") && ends.add(atAt.get(c[1])) && ends.size() == 2) {
                    assertEquals(null, drawn.put(Set.copyOf(ends), colour));
                    ends.clear();
                }
            }
            Map<Set<Integer>, String> expected = new HashMap<>();
            Set<String> classes = new HashSet<>();
            for (int n = 1; n <= YetiX.numat; n++) {
                for (int m = n + 1; m <= YetiX.numat; m++) {
                    DisplayAtom a = YetiX.atom[n], b = YetiX.atom[m];
                    double dmax = (a.vdw + b.vdw) * YetiX.bumpFact, d = dist(n, m);
                    // Skips receptor–receptor pairs, pairs within one residue (same origno), and
                    // pairs at or beyond dmax.
                    if ((a.isRec && b.isRec) || a.origno == b.origno || d >= dmax) {
                        continue;
                    }
                    // For example, vdw radii of 1.5 and 1.7 with a factor of 2 give a dmax of 6.4:
                    // red below 3.2, yellow below 4.8, green below 6.4.
                    String name = d < dmax * 0.5 ? "red" : d < dmax * 0.75 ? "yellow" : "green";
                    float[] rgb = YetiX.col[Display.findColor(name)];
                    expected.put(Set.of(n, m), rgb[0] + "," + rgb[1] + "," + rgb[2]);
                    classes.add(name);
                }
            }
            // All three bands must occur, so each colour is actually tested.
            assertEquals(Set.of("green", "red", "yellow"), classes);
            assertEquals(expected, drawn);
        } finally {
            YetiX.bumpFact = fact;
            // Turns the bump check off again so the drawing mode does not stay on.
            menu("bump check");
        }
    }

    @Test
    void eachPickModeEndsTheOneBefore() {
        int nz = atom("LYS", "NZ"), oh = atom("TYR", "OH"), w = atom("WAT", "O"), cd = atom("GLU", "CD");
        // show neighbour atoms, then define working set: the click defines the set
        menu("show neighbour atoms");
        click(w);
        menu("define working set");
        click(cd);
        // The click in the new mode defines the set. The neighbour list still holds only pairs
        // from the water click.
        assertEquals(cd, YetiX.wsetAtom);
        for (PairList p : YetiX.neighbourList) {
            assertEquals(w, p.nat1);
        }

        // rotation centre, then center on atom: the click centres and keeps the rotation centre
        tool(ROT_CENTER);
        click(oh);
        assertEquals(oh, YetiX.rotCenter);
        menu("center on atom");
        click(nz);
        assertEquals(oh, YetiX.rotCenter);
        assertAtOrigin(YetiX.atom[nz].xf);

        // delete residue(s), then center on atom: the click centres and selects nothing more
        menu("delete residue(s)");
        click(nz);
        // One residue was selected for deletion; the next mode's click must not add another.
        assertEquals(1, YetiX.nscoop);
        menu("center on atom");
        click(oh);
        assertEquals(1, YetiX.nscoop);
        assertAtOrigin(YetiX.atom[oh].xf);

        // label atoms, then the torsion button: the click on a bond picks its torsion
        tool(LABEL);
        click(oh);
        tool(TORSION);
        clickBond(atom("LYS", "CB"), atom("LYS", "CG"), 0.5);
        assertTrue(YetiX.torsionFlag);
    }
}
