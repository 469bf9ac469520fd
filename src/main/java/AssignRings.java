/**
 *
 * AssignRings - Determine smallest set of smallest rings in a molecule
 *
 */

public class AssignRings {

    static final int kMaxNeighbors = 20;
    /* Maximum number of neighbors stored for any atom */

    static final int kMaxRingsize      = 100;
    /* Maximum size of a ring */

    static final int kMaxRings         = 200;
    /* Maximum number of rings */

    static final int kSize             = 12;
    /* Ring extraction is done with trees having a depth of up to this level */

    static AtomRecord[] atomRecord;

    static BondRecord[] bondRecord;

    static int[][] ring = new int[kMaxRings][kMaxRingsize];
    /* List of rings found */

    static int[] ringsize = new int[kMaxRings];

    static int numAtoms;
    /* number of atoms in molecule */

    static int numBonds;
    /* number of bonds in molecule */

    static int numRings;
    /* number of SSSR rings */


    public static void assignRings(StrucType pstr) {
        // Cleared first because each call rebuilds the shared ring list from scratch; the ring
        // table itself is reset through numRings in getDimensions.
        YetiX.ringList.clear();

        // The order of these four calls matters: getDimensions sizes the arrays that
        // prepareRecords fills, and countNeighbors must set heavy-neighbor counts before
        // checkRingbonds uses them to gate the search.
        getDimensions();

        prepareRecords();

        countNeighbors();

        checkRingbonds();

        // Turns each stored ring of atom numbers into a RingList of AtomType references; a stored
        // ring runs from index 1 up to its first zero.
        for (int i=1; i<=numRings; i++) {
            RingList p = new RingList();
            int j = 1;
            while (ring[i][j] != 0) {
                int atn = ring[i][j];
                // Scans every atom of every structure for a matching atnum; if several atoms share
                // a number, the last one scanned is kept.
                for (pstr=YetiX.rootstr; pstr!=null; pstr=pstr.next) {
                    for (ResidueType pr=pstr.firstRes; pr!=null; pr=pr.next) {
                        for (AtomType at=pr.firstAt; at!=null; at=at.next) {
                            if (at.atnum == atn)
                                p.list[j-1] = at;
                        }
                    }
                }
                j++;
            }
            // j stops one past the last ring atom, so j-1 is the ring size: for a stored ring
            // [3,8,12] the loop ends with j at 4, giving size 3.
            p.ringSize = j-1;
            YetiX.ringList.add(p);
        }

        // Each ring goes both to the log text and through wlog, one line per atom with its number
        // and name.
        for (int n=0; n<YetiX.ringList.size(); n++) {
            YetiX.logText.append(" Ring "+(n+1)+" :\n");
            YetiX.wlog("Ring "+(n+1)+" :\n");

            RingList p = YetiX.ringList.get(n);

            for (int i=0; i<p.ringSize; i++) {
                YetiX.logText.append(String.format(" Atom %3d %-4s\n", p.list[i].atnum, p.list[i].atnam));
                YetiX.wlog(String.format(" Atom %3d %-4s\n", p.list[i].atnum, p.list[i].atnam));
            }
        }

    }


    /**
     *
     * Get number of atoms and number of bond
     *
     * @ none
     * @ none
     */
    private static void getDimensions() {
        // numRings is reset here as well, so this must run before any ring search.
        numAtoms = 0;
        numBonds = 0;
        numRings = 0;

        AtomType at, at1;

        // Counts each bond once, from its lower-numbered end: a bond between atoms 4 and 7 is seen
        // from both atoms but counted only while visiting atom 4.
        for (StrucType pstr=YetiX.rootstr; pstr!=null; pstr=pstr.next) {
            for (ResidueType pr=pstr.firstRes; pr!=null; pr=pr.next) {
                for (at=pr.firstAt; at!=null; at=at.next) {
                    numAtoms++;
                    for (int i=0; i<at.nb; i++) {
                        at1 = at.bond[i];
                        if (at1.atnum > at.atnum)
                            numBonds++;
                    }
                }
            }
        }

        YetiX.logText.append(String.format(" %d atoms, %d bonds\n", numAtoms, numBonds));
    }


    /**
     *
     * Prepare records for atom and bonds
     *
     * @ none
     * @ none
     */
    private static void prepareRecords() {

        // Both arrays are 1-based with slot 0 left null, hence the +1. Atom records are stored by
        // traversal count while bonds hold atnum values, so lookups by atnum assume atoms are
        // numbered 1 to numAtoms in traversal order.
        atomRecord = new AtomRecord[numAtoms+1];
        bondRecord = new BondRecord[numBonds+1];

        int num = 0;
        int nbo = 0;

        AtomType at, at1;

        for (StrucType pstr=YetiX.rootstr; pstr!=null; pstr=pstr.next) {
            for (ResidueType pr=pstr.firstRes; pr!=null; pr=pr.next) {
                for (at=pr.firstAt; at!=null; at=at.next) {
                    AtomRecord ar = new AtomRecord();
                    ar.element = at.element;
                    ar.neighborCount = 0;
                    // Anything with more than one proton is heavy; hydrogens are left out of
                    // neighbor counts and ring paths.
                    if (at.element > 1)
                        ar.heavy = true;
                    else
                        ar.heavy = false;

                    num++;
                    atomRecord[num] = ar;

                    for (int i=0; i<at.nb; i++) {
                        at1 = at.bond[i];
                        // Same lower-end rule as getDimensions, so nbo ends equal to numBonds and
                        // every record has atn1 < atn2.
                        if (at1.atnum > at.atnum) {
                            nbo++;
                            BondRecord bo = new BondRecord();
                            bo.atn1 = at.atnum;
                            bo.atn2 = at1.atnum;
                            bondRecord[nbo] = bo;
                        }
                    }
                }
            }
        }

    }


    /**
     *
     * Count neigbors for all atoms
     *
     * @ none
     * @ none
     */
    private static void countNeighbors() {
        // A bond adds one to an end's count only when the other end is heavy, so neighborCount is
        // the number of non-hydrogen neighbors; it relies on prepareRecords having set every count
        // to zero.
        for (int i=1; i<=numBonds; i++) {
            int n1 = bondRecord[i].atn1;
            int n2 = bondRecord[i].atn2;
            if (atomRecord[n1].heavy)
                atomRecord[n2].neighborCount++;
            if (atomRecord[n2].heavy)
                atomRecord[n1].neighborCount++;
        }
    }


    /**
     *
     * Check bond in rings
     *
     * @ none
     * @ none
     */
    private static void checkRingbonds() {
        // Each call is made for its side effect: isRingpath adds newly found rings to ring and
        // numRings.
        for (int i=1; i<=numBonds; i++) {
            if (isRingbond(i)) {
            }
        }
    }


    /**
     *
     * Check if the bond is in ring
     *
     * @ id: bond ID
     * @ bool flag for bond in ring
     */
    private static boolean isRingbond(int id) {
        int[] neighbor = new int[kMaxNeighbors];
        int[] searchPath = new int[kMaxRingsize];
        boolean rb = false;

        /* id is bond ID */
        int ra1 = bondRecord[id].atn1;
        int ra2 = bondRecord[id].atn2;

        for (int i=0; i<kMaxNeighbors; i++)
            neighbor[i] = 0;

        for (int i=0; i<kMaxRingsize; i++)
            searchPath[i] = 0;

        neighbor = getNeighbors(ra2);
        // An atom with at most one heavy neighbor cannot lie on a ring, so such bonds are skipped.
        // Otherwise the path starts ra1, ra2, each heavy neighbor of ra2 other than ra1 is tried
        // as the third atom, and isRingpath tries to walk back to ra1.
        if ( (atomRecord[ra2].neighborCount > 1) && (atomRecord[ra1].neighborCount > 1) ) {
            searchPath[1] = ra1;
            searchPath[2] = ra2;
            for (int i=1; i<=atomRecord[ra2].neighborCount; i++) {
                if ( (neighbor[i] != ra1) && atomRecord[neighbor[i]].heavy ) {
                    searchPath[3] = neighbor[i];
                    if (isRingpath(searchPath))
                        rb = true;
                }
            }
        }

        return rb;
    }


    /**
     *
     * Get neighbors for atom
     *
     * @ atom ID
     * @ list of neigbhors for atom
     */
    private static int[] getNeighbors(int id) {
        // Returns the heavy neighbors of atom id in slots 1 upward, in bond-record order, followed
        // by zeros; slot 0 stays zero, so its count matches neighborCount.
        int[] nbtemp = new int[kMaxNeighbors];
        for (int i=0; i<kMaxNeighbors; i++)
            nbtemp[i] = 0;

        int nbcount = 0;
        for (int i=1; i<=numBonds; i++)
        {
            // A bond can name id at either end, so both atn1 and atn2 are checked.
            if ( (bondRecord[i].atn1 == id) && (nbcount < kMaxNeighbors) ) {
                if (atomRecord[bondRecord[i].atn2].heavy) {
                    nbcount++;
                    nbtemp[nbcount] = bondRecord[i].atn2;
                }
            }
            if ( (bondRecord[i].atn2 == id) && (nbcount < kMaxNeighbors) ) {
                if (atomRecord[bondRecord[i].atn1].heavy) {
                    nbcount++;
                    nbtemp[nbcount] = bondRecord[i].atn1;
                }
            }
        }

        return nbtemp;
    }


    /**
     *
     * Check if the search path can be extended to a ring
     *
     * @ search path
     * @ bool flag for ring exist
     */
    private static boolean isRingpath(int[] spath) {
        int[] neighbor = new int[kMaxNeighbors];
        int[] lpath = new int[kMaxRingsize];
        boolean rp = false;
        boolean newatom = false;

        for (int i=0; i<kMaxNeighbors; i++)
            neighbor[i] = 0;
        for (int i=0; i<kMaxRingsize; i++)
            lpath[i] = 0;

        /* Check starting path */
        int pl = pathLength(spath);

        // An empty path cannot be extended; this is logged and treated as no ring.
        if (pl < 1) {
            YetiX.logText.append(" spath has zero length\n");
            return false;
        }

        for (int i=1; i<=pl; i++)         /* make a local copy to avoid data confusion */
            lpath[i] = spath[i];

        /* last and first positions make ring */
        /* is this a new ring? */
        if ( (pl>2) && (lpath[pl] == lpath[1]) )    /* Ring found */
        {
            lpath[pl] = 0;              /* not used, ring already closed */
            // Puts the closed ring in a fixed order, starting at its lowest atom number, before it
            // is compared and stored.
            orderRingpath(lpath);
            if (isNewRing(lpath)) {
                // addRing increments numRings, so capping below kMaxRings-1 keeps row indices
                // within 1 to 199 of the 200-row table; once full, this call returns false.
                if (numRings<kMaxRings-1)
                    addRing(lpath);
                else {
                    YetiX.logText.append("Maximum number of rings exceeded\n");
                    return false;
                }
            }
            rp = true;
            return rp;
        }
        int alast = lpath[pl];
        // The heavy neighbors of the path's last atom are the candidates for extending it.
        neighbor = getNeighbors(alast);
        if ( (atomRecord[alast].neighborCount > 1) && (!rp) && (numRings<kMaxRings) )
        {
            for (int i=1; i<=atomRecord[alast].neighborCount; i++) {
                newatom = true;
                // Only positions 2 to pl are checked, so the start atom may be entered again; that
                // is how a path closes into a ring on the next call.
                for (int j=2; j<=pl; j++)
                {
                    if (neighbor[i] == lpath[j]) {  /* atom already in path */
                        newatom = false;
                        break;
                    }
                }
                // pl<kSize bounds the depth: a path reaches at most 12 entries including the
                // repeated start atom, so rings of up to 11 atoms are found.
                if ( newatom && (pl<kSize) && (numRings<kMaxRings) ) {
                    // Slot pl+1 is overwritten for each candidate, and the zero after it keeps
                    // pathLength at pl+1 in the recursive call; that call works on its own copy,
                    // so this level's lpath is not disturbed.
                    lpath[pl+1] = neighbor[i];
                    if (pl<(kMaxRingsize-1))
                        lpath[pl+2] = 0;
                    if (isRingpath(lpath))
                        rp = true;
                }
            }
        }

        return rp;
    }


    /**
     *
     * Reorder ring bond
     *
     * @ path of ring
     * @ none
     */
    private static void orderRingpath(int[] rpath) {
        int pl = pathLength(rpath);
        if (pl < 3) {
            return;
        }

        // aref becomes the smallest atom number in the ring, starting from numAtoms, the largest
        // number an atom can have.
        int aref = numAtoms;
        for (int i=1; i<=pl; i++) {
            if (rpath[i] < aref)
                aref = rpath[i];
        }
        if (aref < 0)
            return;

        // Wraps around the ends to get the ring neighbors of aref on its right and left.
        int aright;
        if (pathPos(aref,rpath) < pl)
            aright = rpath[pathPos(aref,rpath) + 1];
        else
            aright = rpath[1];
        int aleft;
        if (pathPos(aref,rpath) > 1)
            aleft = rpath[pathPos(aref,rpath) - 1];
        else
            aleft = rpath[pl];
        if (aright == aleft)
            return;

        // The result starts at aref and continues toward its smaller neighbor; when the right
        // neighbor is smaller, rotating left until aref is first is enough.
        if (aright < aleft) {
            while (pathPos(aref,rpath) > 1) {
                int atemp = rpath[1];
                for (int i=1; i<=(pl-1); i++)
                    rpath[i] = rpath[i+1];
                rpath[pl] = atemp;
            }
        }
        else {
            // Otherwise rotate right until aref is last, then reverse: [5,2,7,3] rotates to
            // [7,3,5,2] and reverses to [2,5,3,7], going from 2 toward 5 rather than 7.
            while (pathPos(aref,rpath) < pl) {
                int atemp = rpath[pl];
                for (int i=pl; i>=2; i--)
                    rpath[i] = rpath[i-1];
                rpath[1] = atemp;
            }
            for (int i=1; i<=(pl/2); i++) {
                int atemp = rpath[i];
                rpath[i] = rpath[pl+1-i];
                rpath[pl+1-i] = atemp;
            }
        }
    }


    /**
     *
     * Check if a ring is new
     *
     * @ ring path
     * @ bool flag for new ring
     */
    private static boolean isNewRing(int[] npath) {
        int[] temppath = new int[kMaxRingsize];
        boolean nr = true;
        int pl = pathLength(npath);

        // Compares the candidate with every stored ring. A candidate identical to a stored ring,
        // or containing one, is not new; a candidate lying wholly inside a larger stored ring
        // overwrites that row, so the table keeps the smaller ring.
        if (numRings > 0) {
            for (int i=1; i<=numRings; i++) {
                for (int j=1; j<kMaxRingsize; j++)
                    temppath[j] = ring[i][j];
                int rcresult = ringCompare(npath, temppath);
                if ( rcIdentical(rcresult) )
                    nr = false;
                if ( rc1in2(rcresult) ) {
                    // Copying the whole row carries the candidate's zero terminator along with it.
                    for (int j=1; j<kMaxRingsize; j++)
                        ring[i][j] = npath[j];
                    ringsize[i] = pl;
                    nr = false;
                }
                if ( rc2in1(rcresult) )
                    nr = false;
            }
        }

        return nr;
    }


    /**
     *
     * Length of array
     *
     * @ input array
     * @ path length
     */
    private static int pathLength(int[] apath) {
        int pa = 0;

        // Length is the index of the first zero minus one, so [_,4,9,2,0,...] gives 3; a path with
        // no zero in slots 1 to 99 fills every slot and has length 99.
        if ( (apath[kMaxRingsize-1] != 0) && (pathPos(0,apath) == 0) )
            pa = kMaxRingsize - 1;
        else
            pa = pathPos(0,apath) - 1;

        return pa;
    }

    /**
     *
     * position of atom
     *
     * @ atom ID
     * @ position
     */
    private static int pathPos(int id, int[] apath) {
        int pp = 0;
        // Index 0 is never searched, so a result of 0 means id is absent; searching for 0 finds
        // the terminator.
        for (int i=1; i<kMaxRingsize; i++) {
            if (apath[i] == id) {
                pp = i;
                break;
            }
        }

        return pp;
    }

    /**
     * ringCompare codes are 0 for identical, 1 when the first ring lies inside the second, 2 for
     * the reverse, 4 for partial overlap, plus 8 when nothing is shared; these tests read that
     * code.
     */
    private static boolean rcIdentical(int rcint) {
        return (rcint == 0);
    }

    private static boolean rc1in2(int rcint) {
        return ((rcint % 2) != 0);
    }

    private static boolean rc2in1(int rcint) {
        rcint /= 2;
        return ((rcint % 2) != 0);
    }

    private static int ringCompare(int[] rp1, int[] rp2) {
        int rc = 0;
        int ncommon = 0;
        int maxcra;

        int rs1 = pathLength(rp1);
        int rs2 = pathLength(rp2);

        if (rs1 < rs2)
            maxcra = rs1;
        else
            maxcra = rs2;
        // Counts shared atoms by comparing every pair; atoms within a ring are distinct, so
        // ncommon is the size of the overlap.
        for (int i=1; i<=rs1; i++) {
            for (int j=1; j<=rs2; j++) {
                if (rp1[i] == rp2[j])
                    ncommon++;
            }
        }
        // Equal sizes with full overlap mean the same ring. Otherwise an overlap smaller than the
        // smaller ring gives 4, and full overlap gives 1 when rp1 is smaller, as with a 6-ring
        // against an 8-ring holding it, or else 2.
        if ( (rs1 == rs2) && (ncommon == maxcra) )
            rc = 0;
        else {
            if (ncommon == 0)
                rc += 8;
            if (ncommon < maxcra)
                rc += 4;
            else if (rs1 < rs2)
                rc += 1;
            else
                rc += 2;
        }

        return rc;
    }


    /**
     *
     * Add ring
     *
     * @ ring path
     * @ none
     */
    private static void addRing(int[] npath) {

        int j = 0;
        int pl = pathLength(npath);
        if (pl < 1) {
            return;
        }
        numRings++;

        // Stores the path from column 1 and writes a zero after it unless it fills the row.
        for (int i=1; i<=pl; i++) {
            ring[numRings][i] = npath[i];
        }
        if (pl < kMaxRingsize-1)
            ring[numRings][pl+1] = 0;

    }

}
