/*
 * Reads PDB fixtures in the standard and the extended layout, and compares the resulting model
 * through a text dump with one line per atom, built from the names, types, original numbers,
 * charges and coordinates. checkCounts checks the atom, bond and residue totals, the single metal
 * and the zinc's type and charge. Written files are read back and must reproduce the dump they
 * came from. Other tests add a chloride ion, read the same file twice, and append a file to the
 * model.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** File jobs: read file (both layouts), add file, write PDB / PDB extended / single residue. */
class FileJobsTest {

    /**
     * JUnit gives each test its own empty directory for written and edited files.
     */
    @TempDir
    Path dir;

    /** Index of the atom with this residue name and atom name as read, or 0. */
    private static int find(String res, String name) {
        // Searches 1..natom by residue name (arnam[n][1]) and atom name (arnam[n][2]). Arrays
        // start at 1, so a return of 0 means no match.
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnam[n][1].equals(res) && YetiX.arnam[n][2].equals(name)) {
                return n;
            }
        }
        return 0;
    }

    /** The model as read: one line per atom (name, residue, number, type, charge, coordinates). */
    private static List<String> model() {
        List<String> m = new ArrayList<>();
        for (int n = 1; n <= YetiX.natom; n++) {
            // The fixed decimals make string equality a check at that precision: charges to 4
            // places and coordinates to 3, so 10.0004 and 10.0001 both print as 10.000.
            m.add(String.format("%s %s %d %s %.4f %.3f %.3f %.3f", YetiX.arnam[n][2], YetiX.arnam[n][1],
                    YetiX.arnum[n][13], YetiX.arnam[n][0], YetiX.charge0[n],
                    YetiX.coords[n][0], YetiX.coords[n][1], YetiX.coords[n][2]));
        }
        return m;
    }

    private static void checkCounts(int atoms, int bonds, int residues) {
        assertEquals(atoms, YetiX.natom);
        assertEquals(bonds, YetiX.nbond);
        Set<Integer> res = new HashSet<>();
        for (int n = 1; n <= YetiX.natom; n++) {
            // Residues are counted by distinct arnum[n][1].
            res.add(YetiX.arnum[n][1]);
        }
        assertEquals(residues, res.size());
        int metals = 0;
        // Walks the metal linked list; exactly one entry is required.
        for (MetalList pm = YetiX.rootmetl; pm != null; pm = pm.next) {
            metals++;
        }
        assertEquals(1, metals);
        int zn = find("HET", "ZN");
        assertTrue(zn > 0, "zinc lost");
        assertEquals("ZN2+", YetiX.arnam[zn][0]);
        assertEquals(2.0, YetiX.charge0[zn]);
    }

    @Test
    void readsTheStandardAndTheExtendedLayout() {
        Program.read("fragment.pdb");
        checkCounts(70, 68, 11);
        List<String> std = model();
        // types and charges from RecAtomTypes
        int sg = find("CYS", "SG");
        assertEquals("SH", YetiX.arnam[sg][0]);
        assertEquals(-0.29, YetiX.charge0[sg]);
        int ne2 = find("HIS", "NE2");
        assertEquals("NB", YetiX.arnam[ne2][0]);
        // a standard file carries no charges: the ligand's are 0
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnam[n][1].equals("LIG")) {
                assertEquals(0.0, YetiX.charge0[n]);
            }
        }

        Program.read("fragment-ext.pdb");
        checkCounts(70, 68, 11);
        List<String> ext = model();
        // the same model, but with the ligand's charges from the file
        double lig = 0;
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnam[n][1].equals("LIG")) {
                lig += YetiX.charge0[n];
            } else {
                // Compares atoms at the same index, so both layouts must read the atoms in the
                // same order.
                assertEquals(std.get(n - 1), ext.get(n - 1));
            }
        }
        // The ligand's charges from the extended file must sum to -1.
        assertEquals(-1.0, lig, 1e-6);
    }

    @Test
    void writtenFilesReadBack() {
        File std = dir.resolve("std.pdb").toFile();
        File ext = dir.resolve("ext.pdb").toFile();
        File res = dir.resolve("res.pdb").toFile();

        Program.read("fragment.pdb");
        List<String> fromStd = model();
        ReadFile.writePDBFile(std);

        Program.read("fragment-ext.pdb");
        List<String> fromExt = model();
        ReadFile.writePDBFileExtended(ext);
        // single residue: the handler writes the residue of the picked atom
        int which = YetiX.atom[find("HIS", "NE2")].origno;
        List<String> his = new ArrayList<>();
        for (int n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnum[n][13] == which) {
                his.add(fromExt.get(n - 1));
            }
        }
        ReadFile.writeSingleResidue(res, which);

        // fragment.pdb names its zinc in column 13: it comes back from each file
        Program.start().readFile(std);
        assertEquals(fromStd, model());
        Program.start().readFile(ext);
        assertEquals(fromExt, model());
        Program.start().readFile(res);
        // The single-residue file must read back as exactly those lines, with the same numbers,
        // types, charges and coordinates.
        assertEquals(his, model());
    }

    @Test
    void aLoneIonOutsideTheResidueListIsReadAsALigand() throws IOException {
        List<String> pdb = new ArrayList<>(Files.readAllLines(Path.of("src/test/resources/fragment.pdb")));
        // Inserted before the last line. The ion adds an atom and a residue but no bond, giving
        // 71, 68 and 12.
        pdb.add(pdb.size() - 1, "HETATM   71 CL    CL A 401      10.000  10.000  10.000  1.00 20.00          CL");
        File f = dir.resolve("chloride.pdb").toFile();
        Files.write(f.toPath(), pdb);
        Program.start().readFile(f);
        assertEquals("CL", YetiX.arnam[find("CL", "CL")][0]);
        checkCounts(71, 68, 12);
    }

    @Test
    void aSecondReadIsPutIntoTableOrderAndOfferedPolarHAgain() {
        Program.read("fragment.pdb");
        Hydpos.generatePolarHAtoms();
        Program.read("fragment.pdb");
        int n = find("SER", "N");
        List<String> ser = new ArrayList<>();
        // From N, the Ser atoms must come back in the order N, CA, CB, OG, C, O.
        for (int i = n; i < n + 6; i++) {
            ser.add(YetiX.arnam[i][2]);
        }
        assertEquals(List.of("N", "CA", "CB", "OG", "C", "O"), ser);
        YetiX.validateMenuItems();
        assertTrue(YetiX.generatePolarH.isEnabled());
    }

    @Test
    void addFileAppendsTheFileAndCentresTheWholeModel() {
        Program.read("fragment.pdb");
        int n0 = YetiX.natom;
        String first = YetiX.arlab[1];
        Program.add("file-waters.pdb");
        assertEquals(n0 + 2, YetiX.natom);
        // Appending keeps the original atoms first, so the first label is unchanged.
        assertEquals(first, YetiX.arlab[1]);
        assertEquals("OW", YetiX.arnam[n0 + 1][0]);
        // The added waters get a residue number that differs from the last original atom's.
        assertNotEquals(YetiX.arnum[n0][1], YetiX.arnum[n0 + 1][1]);
        // the displayed model is centred on all its atoms, the added ones included
        for (int i = 0; i < 3; i++) {
            double sum = 0;
            for (int n = 1; n <= YetiX.numat; n++) {
                sum += YetiX.atom[n].xf[i];
            }
            // Each axis of the display centroid over all numat atoms, the added ones included,
            // must be 0 within 1e-6.
            assertEquals(0.0, sum / YetiX.numat, 1e-6);
        }
    }
}
