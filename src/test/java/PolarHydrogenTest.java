import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tools > generate / orient polar H atoms, Display > show hydrogen bonds and hydrophobic contacts.
 * polarh-site.pdb (extended layout, heavy atoms): a zinc bound by His 3 NE2 (whose ND1 takes the
 * N of Gly 12), Cys 10 SG, a water and the carboxylate of the charged ligand LIG 500 (lactate),
 * whose other O accepts from Ser 14 OG; Cys 2 is free; NMA 501 is N-methylacetamide (atom N).
 * polarh-site-h.pdb is the program's own output after generating its polar H, with Ser 14 HG
 * turned to -60 degrees.
 */
class PolarHydrogenTest {

    @Test
    void generatePolarHChoosesProtonationStatesPlacesHAndKeepsTheLigand() {
        Program.read("polarh-site.pdb");
        assertEquals(95, YetiX.natom);
        Hydpos.generatePolarHAtoms();

        // 11 backbone NH (not on the ligand amide N), Ser 1/14 HG, Cys 2 HG, His 3 HD1, Lys NZ H3,
        // Tyr HH, water H1 H2
        assertEquals(95 + 21, YetiX.natom);
        assertEquals(List.of("N", "H", "CA", "CB", "SG", "HG", "C", "O"), names("CYS"));
        assertEquals(List.of("N", "H", "CA", "CB", "SG", "C", "O"), names("CYM"));
        // the zinc at NE2 wins over the NH donor at ND1
        assertEquals(List.of("N", "H", "CA", "CB", "CG", "ND1", "HD1", "CE1", "NE2", "CD2", "C", "O"), names("HID"));
        assertEquals(List.of("ASP", "GLU"), List.of(resName(4), resName(5)));
        assertEquals(List.of("C3", "C", "O", "N", "HN", "C3"), names("NMA"));

        // every H has one display bond, of the length Hydpos gives it
        int ends = 0;
        for (int n = 1; n <= YetiX.natom; n++) {
            ends += YetiX.atom[n].nb;
            if (YetiX.atom[n].element == 1) {
                assertEquals(1, YetiX.atom[n].nb, YetiX.arlab[n]);
                int p = YetiX.atom[n].bond[0].atno;
                double len = switch (YetiX.atom[p].element) { case 8 -> 0.96; case 16 -> 1.338; default -> 1.01; };
                assertEquals(len, dist(n, p), 0.002, YetiX.arlab[n]);
            }
        }
        assertEquals(2 * YetiX.nbond, ends);
        // the torsion list is rebuilt on the new atoms
        boolean serHG = false;
        for (TorsionList t : YetiX.bondList) {
            DisplayAtom[] q = {t.at1, t.at2, t.at3, t.at4};
            for (int i = 0; i < 3; i++) {
                assertTrue(Arrays.asList(q[i].bond).contains(q[i + 1]), q[i].orig + "-" + q[i + 1].orig);
            }
            serHG |= t.at4 == YetiX.atom[find("SER", 14, "HG")] && t.at1.orig.equals("CA");
        }
        assertTrue(serHG);

        // the ligand's charges survive the re-read
        double[] q = new double[7];
        for (int n = find("LIG", 500, "C3"), i = 0; i < 7; n++, i++) {
            q[i] = YetiX.charge[n];
        }
        assertArrayEquals(new double[] {-0.10, 0.05, -0.55, 0.45, 0.75, -0.80, -0.80}, q, 1e-6);
    }

    @Test
    void generatePolarHReReadsTheModelUnderADecimalCommaLocale() {
        Program.read("polarh-site.pdb");
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            Hydpos.generatePolarHAtoms(); // writes its scratch file and reads it back
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(95 + 21, YetiX.natom);
    }

    @Test
    void aCarboxylPairInContactSharesOneProton() {
        // Asp 50 OD2 and Glu 51 OE2 2.62 A apart, the probe H of each pointing at the other
        Program.read("polarh-carboxyl-pair.pdb");
        Hydpos.generatePolarHAtoms();
        assertEquals(List.of("ASH", "GLU"), List.of(resName(50), resName(51)));
    }

    @Test
    void orientTurnsSerineHToItsAcceptorAndTheZincWaterToTheCarboxylate() {
        Program.read("polarh-site-h.pdb");
        int hg = find("SER", 14, "HG"), o2 = find("LIG", 500, "O2") + 1;
        int zn = find("HET", 201, "ZN"), ow = find("WAT", 301, "O");
        assertTrue(dist(hg, o2) > 3.0);                                 // -60: away from O2
        assertTrue(Math.min(dist(ow + 1, zn), dist(ow + 2, zn)) < 2.2);  // as generated
        Orient.orientHAtoms();

        assertEquals(1.74, dist(hg, o2), 0.05);                          // +60: HG...O2
        assertEquals(0.96, dist(hg, hg - 1), 0.002);
        assertTrue(dist(ow + 1, zn) > 2.6 && dist(ow + 2, zn) > 2.6);    // lone pair to the zinc
        assertTrue(Math.min(dist(ow + 1, o2), dist(ow + 2, o2)) < 2.1);  // one H to the O2
    }

    @Test
    void aLaterContactOutsideEveryTorsionRangeKeepsTheSerineAssignment(@TempDir Path dir) throws IOException {
        // a carbonyl O read after LIG 500, 3.0 A from Ser 14 OG at -120 degrees, where no
        // acceptor range puts the H
        List<String> pdb = new ArrayList<>(Files.readAllLines(Path.of("src/test/resources/polarh-site-h.pdb")));
        pdb.add("ATOM    117  C    FRM   502      -0.95978  -1.50154  -4.08796   0.40000");
        pdb.add("ATOM    118  O    FRM   502      -0.57861  -2.29294  -3.24132  -0.40000");
        File f = dir.resolve("polarh-site-h-carbonyl.pdb").toFile();
        Files.write(f.toPath(), pdb);
        Program.start().readFile(f);
        Orient.orientHAtoms();
        assertEquals(1.74, dist(find("SER", 14, "HG"), find("LIG", 500, "O2") + 1), 0.05); // +60 kept
    }

    @Test
    void hydrogenBondListFollowsTheDistanceRangeOfTheDialog() {
        Program.read("polarh-site-h.pdb");
        String ligHO = pair(find("SER", 14, "OG"), find("LIG", 500, "HO"));   // 1.87 A
        List<String> shortRange = hBonds(1.6, 2.2);
        List<String> longRange = hBonds(2.5, 3.0);
        assertTrue(shortRange.contains(ligHO), shortRange.toString());
        assertFalse(longRange.contains(ligHO), longRange.toString());
        assertFalse(longRange.isEmpty());
    }

    @Test
    void hydrophobicContactsPairLigandCarbonsWithProteinCarbons() {
        Program.read("polarh-site.pdb");
        YetiX.dminHydContact = 3.25;
        YetiX.dmaxHydContact = 4.25;
        YetiX.hydrophobicList.clear();
        Hydrogen.getHydrophobicContacts();

        List<String> pairs = new ArrayList<>();
        for (PairList p : YetiX.hydrophobicList) {
            assertEquals(6, YetiX.atom[p.nat1].element);
            assertEquals(6, YetiX.atom[p.nat2].element);
            assertTrue(YetiX.atom[p.nat1].isRec != YetiX.atom[p.nat2].isRec);
            assertTrue(p.dist > 3.25 && p.dist <= 4.25);
            pairs.add(pair(p.nat1, p.nat2));
        }
        assertEquals(List.of(pair(find("HIS", 3, "CE1"), find("LIG", 500, "C")),
                pair(find("SER", 14, "CB"), find("LIG", 500, "C2")),
                pair(find("SER", 14, "CB"), find("LIG", 500, "C"))), pairs);
    }

    /** What HBondDialog's OK and the parameters action do: set the range, recompute the list. */
    private static List<String> hBonds(double from, double to) {
        YetiX.dminHBond = from;
        YetiX.dmaxHBond = to;
        YetiX.hbondList.clear();
        Hydrogen.getHydrogenBonds();
        List<String> pairs = new ArrayList<>();
        for (PairList p : YetiX.hbondList) {
            double d = dist(p.nat1, p.nat2);
            assertTrue(d > from && d <= to, pair(p.nat1, p.nat2) + " " + d);
            pairs.add(pair(p.nat1, p.nat2));
        }
        return pairs;
    }

    private static int find(String res, int num, String name) {
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnam[n][1].equals(res) && YetiX.arnum[n][13] == num && YetiX.arnam[n][2].equals(name)) {
                return n;
            }
        }
        throw new AssertionError(res + num + " " + name + " not found");
    }

    private static String resName(int num) {
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnum[n][13] == num) {
                return YetiX.arnam[n][1];
            }
        }
        return null;
    }

    private static List<String> names(String res) {
        List<String> names = new ArrayList<>();
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnam[n][1].equals(res)) {
                names.add(YetiX.arnam[n][2]);
            }
        }
        return names;
    }

    private static String pair(int a, int b) {
        return YetiX.arlab[Math.min(a, b)] + "/" + YetiX.arlab[Math.max(a, b)];
    }

    private static double dist(int a, int b) {
        double s = 0;
        for (int i = 0; i < 3; i++) {
            s += Math.pow(YetiX.coords[a][i] - YetiX.coords[b][i], 2);
        }
        return Math.sqrt(s);
    }
}
