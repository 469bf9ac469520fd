public class Minimize {
    static int inttyp;

    /**
     * Builds the lists of variable interactions for every residue that can move,
     * first the flexible residues, then the translated ones, then the rotated ones.
     * Each residue is registered only once.
     */
    public static void setupv() {
        // Residue numbers index rows 1 to 1999 here and in varreg, so inpres must stay below 2000.
        int[] rescnt = new int[2000];
        for (int n = 1; n < 2000; n++) {
            rescnt[n] = 0;
        }
        // Must run before the loops, because it zeroes the list counters and the whole varreg
        // table that every later call appends to.
        setder(0, 0);
        // A residue goes into only the first group it qualifies for, so the order flexible,
        // translated, rotated decides precedence when varin marks several.
        for (int lres = 1; lres <= YetiX.inpres; lres++) {
            if (YetiX.varin[lres][2] > 0 && rescnt[lres] == 0) {
                rescnt[lres] = 1;
                setder(YetiX.arnum[YetiX.varin[lres][2]][1], lres);
            }
        }
        for (int jres = 1; jres <= YetiX.inpres; jres++) {
            if (YetiX.varin[jres][0] > 0 && rescnt[jres] == 0) {
                rescnt[jres] = 1;
                setder(YetiX.arnum[YetiX.varin[jres][0]][1], jres);
            }
        }
        for (int ires = 1; ires <= YetiX.inpres; ires++) {
            if (YetiX.varin[ires][1] > 0 && rescnt[ires] == 0) {
                rescnt[ires] = 1;
                setder(YetiX.arnum[YetiX.varin[ires][1]][1], ires);
            }
        }
        // Runs only after all residues, so the logged totals cover every list.
        setder(0, -1);
    }

    /**
     * jres == 0 resets all counters, jres == -1 writes the summary,
     * otherwise the interactions involving residue nres are collected for jres.
     */
    private static void setder(int nres, int jres) {
        // Indexed 1..jmet, so jmet must stay below 20.
        int[] nmt = new int[20];
        int[] smet = new int[20];
        if (jres == 0) {
            YetiX.sdc = 0;
            YetiX.xel = 0;
            YetiX.x14 = 0;
            YetiX.xvdw = 0;
            YetiX.xhb = 0;
            for (int n = 1; n <= YetiX.jmet; n++) {
                YetiX.xmet[n] = 0;
            }
            for (int n = 1; n < 2000; n++) {
                for (int m = 1; m <= 35; m++) {
                    YetiX.varreg[n][m] = 0;
                }
            }
            return;
        }
        if (jres == -1) {
            int summet = 0;
            for (int n = 1; n <= YetiX.jmet; n++) {
                summet += YetiX.xmet[n];
            }
            YetiX.logText.append(String.format(" Summary varint (LrEl/vdW/Hb/1-4/Met):%7d %7d %7d %7d %7d\n",
                    YetiX.xel, YetiX.xvdw, YetiX.xhb, YetiX.x14, summet));
            YetiX.wlog(String.format("\n Summary varint (LrEl/vdW/Hb/1-4/Met):%7d %7d %7d %7d %7d\n",
                    YetiX.xel, YetiX.xvdw, YetiX.xhb, YetiX.x14, summet));
            return;
        }
        YetiX.sdc++;
        // The counts before this residue are kept so that this residue's entries in each list sit
        // at indices start+1 to end.
        int sel = YetiX.xel;
        int s14 = YetiX.x14;
        int svdw = YetiX.xvdw;
        int shb = YetiX.xhb;
        int nhb = 0;
        for (int j = 1; j <= YetiX.jmet; j++) {
            nmt[j] = 0;
            smet[j] = YetiX.xmet[j];
        }
        // Columns 27 to 35 hold per-residue flags, so metal n flags column n+27 and jmet must not
        // exceed 8.
        for (int j = 27; j <= 35; j++) {
            YetiX.varreg[jres][j] = 0;
        }
        for (int ncalc = 1; ncalc <= YetiX.keff; ncalc++) {
            int norig = YetiX.intpar[0][ncalc];
            int ntarg = YetiX.intpar[1][ncalc];
            int inttyp = YetiX.intpar[2][ncalc];
            // running counts of hydrogen bonds and metal interactions
            if (inttyp == 2 || inttyp == 18) {
                // Counted over the whole interaction list before the residue filter, so varhb
                // stores the position of a hydrogen bond among all type 2 and 18 entries, not
                // among this residue's.
                nhb++;
            }
            for (int n = 1; n <= YetiX.jmet; n++) {
                // Likewise nmt[n] is the running position of an interaction among all type n+7 or
                // n+23 entries; for example, the third such entry for metal 2 stores 3.
                if (inttyp == n + 7 || inttyp == n + 23) {
                    nmt[n]++;
                }
            }
            // types 16 and above are the variable interactions
            if (inttyp >= 16 && (YetiX.arnum[norig][1] == nres || YetiX.arnum[ntarg][1] == nres)) {
                // An interaction is kept when either atom's arnum[..][1] equals nres.
                if (inttyp == 19) {
                    YetiX.xel++;
                    // The counter still advances past capacity; only the store is skipped and
                    // overload is called.
                    if (YetiX.xel < 1800000) {
                        YetiX.varel[0][YetiX.xel] = norig;
                        YetiX.varel[1][YetiX.xel] = ntarg;
                    } else {
                        YetiX.overload("setder: too many variable interactions");
                    }
                } else if (inttyp == 16 || inttyp == 21) {
                    YetiX.x14++;
                    YetiX.var14[0][YetiX.x14] = norig;
                    YetiX.var14[1][YetiX.x14] = ntarg;
                    // Type 21 also counts as 1-4 and raises flag column 27.
                    if (inttyp == 21) {
                        YetiX.varreg[jres][27] = 1;
                    }
                }
                if (inttyp == 17) {
                    YetiX.xvdw++;
                    if (YetiX.xvdw < 900000) {
                        YetiX.varvdw[0][YetiX.xvdw] = norig;
                        YetiX.varvdw[1][YetiX.xvdw] = ntarg;
                    } else {
                        YetiX.overload("setder: too many variable interactions");
                    }
                } else if (inttyp == 18) {
                    // Stores the running index taken from nhb rather than the atom pair.
                    YetiX.xhb++;
                    YetiX.varhb[YetiX.xhb] = nhb;
                } else if (inttyp >= 24) {
                    // For example, inttyp 25 gives metal 2 and sets flag column 29.
                    int nm = inttyp - 23;
                    YetiX.xmet[nm]++;
                    YetiX.varmet[nm][YetiX.xmet[nm]] = nmt[nm];
                    YetiX.varreg[jres][nm + 27] = 1;
                }
            }
        }
        // start and end index of each interaction list for this residue
        YetiX.varreg[jres][1] = sel;
        YetiX.varreg[jres][2] = YetiX.xel;
        YetiX.varreg[jres][3] = s14;
        YetiX.varreg[jres][4] = YetiX.x14;
        YetiX.varreg[jres][5] = svdw;
        YetiX.varreg[jres][6] = YetiX.xvdw;
        // Columns 7 and 8 are always zero here.
        YetiX.varreg[jres][7] = 0;
        YetiX.varreg[jres][8] = 0;
        YetiX.varreg[jres][9] = shb;
        YetiX.varreg[jres][10] = YetiX.xhb;
        int difmet = 0;
        for (int n = 1; n <= YetiX.jmet; n++) {
            // Metal n uses columns 2n+9 and 2n+10, so metal 1 uses 11 and 12 and metal 8 uses 25
            // and 26.
            YetiX.varreg[jres][2 * n + 9] = smet[n];
            YetiX.varreg[jres][2 * n + 10] = YetiX.xmet[n];
            difmet = difmet + YetiX.xmet[n] - smet[n];
        }
    }

    /**
     * Numerical gradients by central differences: torsions of flexible residues,
     * translations and rotations of mobile residues.
     */
    public static void deriv() {
        double[] dom = new double[60];
        double dalpha = 0.0;
        double dbeta = 0.0;
        double dgamma = 0.0;
        double deltax = 0.0;
        double deltay = 0.0;
        double deltaz = 0.0;
        double eplus = 0.0;
        double emin = 0.0;
        // Each step is flipped to negative for the second evaluation and flipped back, so it is
        // positive again before the next coordinate and the divisor stays positive: 0.2 gives 0.4.
        double domega = 0.2;
        double dphi = 0.2;
        double dtrans = 0.001;
        // Every trial restores from this copy, so each displacement is taken from the starting
        // geometry and never adds to the previous one.
        for (int n = 1; n <= YetiX.natom; n++) {
            for (int m = 0; m < 3; m++) {
                YetiX.savcrd[n][m] = YetiX.coords[n][m];
            }
        }
        for (int lres = 1; lres <= YetiX.inpres; lres++) {
            if (YetiX.varin[lres][2] > 0) {
                String resnam = YetiX.arnam[YetiX.varin[lres][2]][1];
                // number of rotatable side-chain torsions
                int nomega;
                // A small molecule reads its torsion count from itors1; otherwise the count is set
                // by name: VAL or CYM 1, ASN, GLU, ASH, TYR or MET 3, GLN or GLH 4, LYS 5, ARG 7,
                // any other 2.
                if (YetiX.arnum[YetiX.varin[lres][2]][10] != 0) {
                    nomega = YetiX.itors1[YetiX.arnum[YetiX.varin[lres][2]][10]];
                } else if (!resnam.equals("VAL") && !resnam.equals("CYM")) {
                    if (!resnam.equals("ASN") && !resnam.equals("GLU") && !resnam.equals("ASH") && !resnam.equals("TYR")
                            && !resnam.equals("MET")) {
                        if (!resnam.equals("GLN") && !resnam.equals("GLH")) {
                            if (resnam.equals("LYS")) {
                                nomega = 5;
                            } else if (resnam.equals("ARG")) {
                                nomega = 7;
                            } else {
                                nomega = 2;
                            }
                        } else {
                            nomega = 4;
                        }
                    } else {
                        nomega = 3;
                    }
                } else {
                    nomega = 1;
                }
                for (int mtor = 1; mtor <= nomega; mtor++) {
                    boolean flag = false;
                    // Only torsions flagged in varin columns mtor+2 are differentiated, so ARG
                    // needs columns up to 9.
                    if (YetiX.varin[lres][mtor + 2] > 0) {
                        // first pass with +domega, second with -domega
                        while (!flag) {
                            for (int n = 1; n <= YetiX.natom; n++) {
                                for (int m = 0; m < 3; m++) {
                                    YetiX.coords[n][m] = YetiX.savcrd[n][m];
                                }
                            }
                            // Only the torsion being tested gets a step, and other torsions stay
                            // where they are.
                            for (int j = 1; j < 60; j++) {
                                if (j == mtor) {
                                    dom[j] = domega;
                                } else {
                                    dom[j] = 0.0;
                                }
                            }
                            if (YetiX.arnum[YetiX.varin[lres][2]][10] != 0) {
                                bondrot_sml(YetiX.arnum[YetiX.varin[lres][2]][10], nomega, dom);
                            } else {
                                amino_acids(resnam, YetiX.varin[lres][2], dom);
                            }
                            energ4(lres, 1);
                            if (domega > 0.0) {
                                eplus = YetiX.etot;
                                domega = -domega;
                                continue;
                            }
                            emin = YetiX.etot;
                            domega = -domega;
                            flag = true;
                        }
                        // This is the central difference (E(+h) - E(-h)) / 2h, where h is positive
                        // again after the second flip.
                        double dedo = (eplus - emin) / (2.0 * domega);
                        // Gradient slots are 0 to 2 for translation x, y, z, 3 to 5 for the three
                        // rotations, and 7 onward for torsions.
                        YetiX.grad[lres][mtor + 6][1] = dedo;
                    }
                }
            }
        }
        for (int jres = 1; jres <= YetiX.inpres; jres++) {
            if (YetiX.varin[jres][0] > 0) {
                String resnam = YetiX.arnam[YetiX.varin[jres][0]][1];
                for (int jtrans = 1; jtrans <= 3; jtrans++) {
                    boolean flag = false;
                    while (!flag) {
                        for (int n = 1; n <= YetiX.natom; n++) {
                            for (int m = 0; m < 3; m++) {
                                YetiX.coords[n][m] = YetiX.savcrd[n][m];
                            }
                        }
                        if (jtrans == 1) {
                            deltax = dtrans;
                            deltay = 0.0;
                            deltaz = 0.0;
                        } else if (jtrans == 2) {
                            deltax = 0.0;
                            deltay = dtrans;
                            deltaz = 0.0;
                        } else if (jtrans == 3) {
                            deltax = 0.0;
                            deltay = 0.0;
                            deltaz = dtrans;
                        }
                        // Moves the residue along one axis only.
                        trans(YetiX.varin[jres][0], resnam, deltax, deltay, deltaz);
                        energ4(jres, 0);
                        if (dtrans > 0.0) {
                            eplus = YetiX.etot;
                            dtrans = -dtrans;
                            continue;
                        }
                        emin = YetiX.etot;
                        dtrans = -dtrans;
                        flag = true;
                    }
                    double dedc = (eplus - emin) / (2.0 * dtrans);
                    YetiX.grad[jres][jtrans - 1][1] = dedc;
                }
            }
        }
        for (int ires = 1; ires <= YetiX.inpres; ires++) {
            if (YetiX.varin[ires][1] > 0) {
                String resnam = YetiX.arnam[YetiX.varin[ires][1]][1];
                for (int irot = 1; irot <= 3; irot++) {
                    boolean flag = false;
                    while (!flag) {
                        for (int n = 1; n <= YetiX.natom; n++) {
                            for (int m = 0; m < 3; m++) {
                                YetiX.coords[n][m] = YetiX.savcrd[n][m];
                            }
                        }
                        if (irot == 1) {
                            dalpha = dphi;
                            dbeta = 0.0;
                            dgamma = 0.0;
                        } else if (irot == 2) {
                            dalpha = 0.0;
                            dbeta = dphi;
                            dgamma = 0.0;
                        } else if (irot == 3) {
                            dalpha = 0.0;
                            dbeta = 0.0;
                            dgamma = dphi;
                        }
                        // Rotates about one angle only.
                        glorot_1(YetiX.varin[ires][1], resnam, dalpha, dbeta, dgamma);
                        energ4(ires, 0);
                        if (dphi > 0.0) {
                            eplus = YetiX.etot;
                            dphi = -dphi;
                            continue;
                        }
                        emin = YetiX.etot;
                        dphi = -dphi;
                        flag = true;
                    }
                    double dedp = (eplus - emin) / (2.0 * dphi);
                    YetiX.grad[ires][irot + 2][1] = dedp;
                }
            }
        }
    }

    /**
     * Rotates the atoms behind each torsion of a small molecule by dom[l] degrees
     * about the bond axis, using a 4x4 homogeneous rotation matrix.
     */
    static void bondrot_sml(int subptr, int nomega, double[] dom) {
        double[] vec = new double[5];
        double[] rvec = new double[5];
        double[][] m = new double[5][5];
        // Converts degrees to radians: 180/pi is about 57.2958, so a 0.2 degree step becomes about
        // 0.00349 rad.
        double tau = 180.0 / Math.acos(-1.0);
        for (int l = 1; l <= nomega; l++) {
            // Torsions with a zero or negligible step are left untouched.
            if (Math.abs(dom[l]) > 0.01) {
                int ntor = l;
                double t = dom[l] / tau;
                // The pivot is the second atom of the torsion and the axis points from it toward
                // the first atom.
                double x = YetiX.coords[YetiX.strlst[subptr][ntor][1]][0];
                double y = YetiX.coords[YetiX.strlst[subptr][ntor][1]][1];
                double z = YetiX.coords[YetiX.strlst[subptr][ntor][1]][2];
                double a = YetiX.coords[YetiX.strlst[subptr][ntor][0]][0] - x;
                double b = YetiX.coords[YetiX.strlst[subptr][ntor][0]][1] - y;
                double c = YetiX.coords[YetiX.strlst[subptr][ntor][0]][2] - z;
                double vl = Math.sqrt(a * a + b * b + c * c);
                // Unit length is required by the rotation formulas below.
                a /= vl;
                b /= vl;
                c /= vl;
                double v2 = b * b + c * c;
                double ab = a * b;
                double ac = a * c;
                double bc = b * c;
                double cost = Math.cos(t);
                double sint = Math.sin(t);
                double ccost = 1.0 - cost;
                double bb2 = 1.0 - b * b;
                double cc2 = 1.0 - c * c;
                // Rotation about a unit axis (a, b, c), where a*a + b*b + c*c is 1 and so v2
                // equals 1 - a*a.
                m[1][1] = a * a + v2 * cost;
                m[2][2] = b * b + bb2 * cost;
                m[3][3] = c * c + cc2 * cost;
                m[4][4] = 1.0;
                double u = ab * ccost;
                double w = c * sint;
                m[2][1] = u - w;
                m[1][2] = u + w;
                u = ac * ccost;
                w = b * sint;
                m[3][1] = u + w;
                m[1][3] = u - w;
                u = bc * ccost;
                w = a * sint;
                m[3][2] = u - w;
                m[2][3] = u + w;
                // The fourth row holds the translation, so points turn about the axis through the
                // pivot rather than through the origin.
                m[4][1] = ccost * (x * v2 - y * ab - z * ac) - sint * (z * b - y * c);
                m[4][2] = ccost * (-x * ab + y * bb2 - z * bc) - sint * (x * c - z * a);
                m[4][3] = ccost * (-x * ac - y * bc + z * cc2) - sint * (y * a - x * b);
                // The moving atoms are in entries 2 to 300; zero entries are skipped rather than
                // ending the list.
                for (int n = 1; n < 300; n++) {
                    if (YetiX.strlst[subptr][ntor][n + 1] != 0) {
                        for (int i = 1; i <= 3; i++) {
                            vec[i] = YetiX.coords[YetiX.strlst[subptr][ntor][n + 1]][i - 1];
                        }
                        vec[4] = 1.0;
                        // Computes the row vector times m. Column 4 of rows 1 to 3 is zero from
                        // allocation, so rvec[4] stays 1.
                        for (int k = 1; k <= 4; k++) {
                            rvec[k] = 0.0;
                            for (int j = 1; j <= 4; j++) {
                                rvec[k] += vec[j] * m[j][k];
                            }
                        }
                        for (int i = 1; i <= 3; i++) {
                            YetiX.coords[YetiX.strlst[subptr][ntor][n + 1]][i - 1] = rvec[i];
                        }
                    }
                }
            }
        }
    }
}
