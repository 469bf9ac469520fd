public class Minimize {

    /**
     * Computes the charge each donor atom passes to the metal atom nmet and stores the results in
     * row imet of intchg and metchg. imet also selects the row of mtlct, and jslig is used as the
     * quadratic coefficient a. When ctdflg is 'd', each transfer is scaled by dirfac. Log lines
     * are written only when nprt is 0.
     */
    public static void chargeTransferL(int nprt, char ctdflg, int nmet, int imet, int jslig) {
        // Index 0 of these arrays is never used. Slots 1 to 6 hold the nearest donors, closest
        // first.
        int[] ncn = new int[7];
        double[] ncd = new double[7];
        double[] ncq = new double[7];
        int nfs_lig = 0;
        double r = 0.0;
        if (nprt == 0) {
            YetiX.logText.append(String.format(" Ligand-metal charge transfer: %-4s %4d\n", YetiX.arnam[nmet][0],
                    YetiX.arnum[nmet][0]));
            YetiX.wlog(String.format("\n Ligand-metal charge transfer: %-4s %4d\n", YetiX.arnam[nmet][0],
                    YetiX.arnum[nmet][0]));
            YetiX.wlog(" ---------------------------------------\n");
        }
        // ionization factors and reference distances for O, N and S donors
        double fiono = YetiX.mtlct[imet][0];
        double fionn = YetiX.mtlct[imet][1];
        double fions = YetiX.mtlct[imet][2];
        double ro0 = YetiX.mtlct[imet][3];
        double rn0 = YetiX.mtlct[imet][4];
        double rs0 = YetiX.mtlct[imet][5];
        int ncl = 0;
        int ncm = 0;
        int jcoe = 8;
        double sumct = 0.0;
        double xm = YetiX.coords[nmet][0];
        double ym = YetiX.coords[nmet][1];
        double zm = YetiX.coords[nmet][2];
        double qm0 = YetiX.charge0[nmet];
        nfs_lig = 6;
        int n;
        // number of first-shell ligands from the coordination type
        for (n = 1; n <= YetiX.jmet; n++) {
            // If several metal sets match nmet, the last match decides. With no match, six ligands
            // are assumed.
            if (YetiX.arnum[YetiX.meset1[n][0][0]][0] == nmet) {
                if (!YetiX.cotype[n].equals("th") && !YetiX.cotype[n].equals("spl")) {
                    if (!YetiX.cotype[n].equals("tbp") && !YetiX.cotype[n].equals("sqp")) {
                        nfs_lig = 6;
                    } else {
                        nfs_lig = 5;
                    }
                } else {
                    nfs_lig = 4;
                }
            }
        }
        if (nfs_lig > 6) {
            nfs_lig = 6;
        }
        for (n = 1; n <= 6; n++) {
            // A distance of 1E12 marks an empty slot, so the first donors found always fill it. A
            // slot left empty counts as farther than 3.5 and is later dropped from neff.
            ncd[n] = 1E12;
            ncq[n] = 0.0;
            ncn[n] = 0;
        }
        // keep the six nearest donor atoms sorted by distance
        for (n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnum[n][6] < 0) {
                double dx = YetiX.coords[n][0] - xm;
                double dy = YetiX.coords[n][1] - ym;
                double dz = YetiX.coords[n][2] - zm;
                r = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Comparisons are strict, so a donor at the same distance as a stored one goes
                // after it. A donor farther than the sixth slot is discarded.
                if (r < ncd[1]) {
                    ncn[6] = ncn[5];
                    ncn[5] = ncn[4];
                    ncn[4] = ncn[3];
                    ncn[3] = ncn[2];
                    ncn[2] = ncn[1];
                    ncn[1] = n;
                    ncd[6] = ncd[5];
                    ncd[5] = ncd[4];
                    ncd[4] = ncd[3];
                    ncd[3] = ncd[2];
                    ncd[2] = ncd[1];
                    ncd[1] = r;
                    ncq[6] = ncq[5];
                    ncq[5] = ncq[4];
                    ncq[4] = ncq[3];
                    ncq[3] = ncq[2];
                    ncq[2] = ncq[1];
                    ncq[1] = YetiX.charge0[n];
                } else if (r < ncd[2]) {
                    ncn[6] = ncn[5];
                    ncn[5] = ncn[4];
                    ncn[4] = ncn[3];
                    ncn[3] = ncn[2];
                    ncn[2] = n;
                    ncd[6] = ncd[5];
                    ncd[5] = ncd[4];
                    ncd[4] = ncd[3];
                    ncd[3] = ncd[2];
                    ncd[2] = r;
                    ncq[6] = ncq[5];
                    ncq[5] = ncq[4];
                    ncq[4] = ncq[3];
                    ncq[3] = ncq[2];
                    ncq[2] = YetiX.charge0[n];
                } else if (r < ncd[3]) {
                    ncn[6] = ncn[5];
                    ncn[5] = ncn[4];
                    ncn[4] = ncn[3];
                    ncn[3] = n;
                    ncd[6] = ncd[5];
                    ncd[5] = ncd[4];
                    ncd[4] = ncd[3];
                    ncd[3] = r;
                    ncq[6] = ncq[5];
                    ncq[5] = ncq[4];
                    ncq[4] = ncq[3];
                    ncq[3] = YetiX.charge0[n];
                } else if (r < ncd[4]) {
                    ncn[6] = ncn[5];
                    ncn[5] = ncn[4];
                    ncn[4] = n;
                    ncd[6] = ncd[5];
                    ncd[5] = ncd[4];
                    ncd[4] = r;
                    ncq[6] = ncq[5];
                    ncq[5] = ncq[4];
                    ncq[4] = YetiX.charge0[n];
                } else if (r < ncd[5]) {
                    ncn[6] = ncn[5];
                    ncn[5] = n;
                    ncd[6] = ncd[5];
                    ncd[5] = r;
                    ncq[6] = ncq[5];
                    ncq[5] = YetiX.charge0[n];
                } else if (r < ncd[6]) {
                    ncn[6] = n;
                    ncd[6] = r;
                    ncq[6] = YetiX.charge0[n];
                }
            }
        }
        // Slots are sorted by distance, so after subtracting every slot beyond 3.5 the first neff
        // slots are exactly those within 3.5.
        int neff = nfs_lig;
        for (n = 1; n <= nfs_lig; n++) {
            if (ncd[n] > 3.5) {
                neff--;
            }
        }
        double qlsum = 0.0;
        double fisum = 0.0;
        // Donor codes other than -2, -4 and -8 still count toward neff and the charge average but
        // add no ionization factor.
        for (n = 1; n <= neff; n++) {
            if (YetiX.arnum[ncn[n]][6] == -2) {
                fisum += fiono;
            } else if (YetiX.arnum[ncn[n]][6] == -4) {
                fisum += fionn;
            } else if (YetiX.arnum[ncn[n]][6] == -8) {
                fisum += fions;
            }
            qlsum += ncq[n];
        }
        // When neff is zero, both averages become NaN (0.0/0), and so does every transfer computed
        // below.
        double qlave = qlsum / neff;
        double fiave = fisum / neff;
        // charge transfer per ligand from the root of a*ctm^2 + b*ctm + c = 0
        double a = jslig;
        double b = jslig * qlave - qm0;
        double c = (fiave - 1.0) * qm0 * qlave;
        // This takes the minus root. Example: jslig 2, qlave -0.5, qm0 2 and fiave 0.5 give b = -3
        // and c = 0.5, so ctm = (3 - sqrt 5)/4 = 0.191. A jslig of zero or a negative discriminant
        // makes ctm NaN or infinite.
        double ctm = (-b - Math.sqrt(b * b - 4.0 * a * c)) / (2.0 * a);
        for (n = 1; n <= YetiX.natom; n++) {
            char clflg = 'n';
            char cmflg = 'n';
            // cuflg is cleared on every pass. After the loop it is 'y' only if it is set below for
            // a negative metal charge.
            YetiX.cuflg = 'n';
            double ct = 0.0;
            if (YetiX.arnum[n][6] < 0 && YetiX.charge0[n] < 0.0) {
                double dx = YetiX.coords[n][0] - xm;
                double dy = YetiX.coords[n][1] - ym;
                double dz = YetiX.coords[n][2] - zm;
                r = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (YetiX.arnum[n][6] == -2) {
                    // Transfer falls off with the eighth power of distance. At r equal to ro0 it
                    // is ctm, and at 1.1 times ro0 it is about 0.47 times ctm. The N and S
                    // branches use the same rule.
                    ct = Math.pow(ro0 / r, jcoe) * ctm;
                    // HET oxygens skip megeom2 and get a factor of 1, so ctdflg 'd' leaves their
                    // transfer unchanged and dLp prints as 0.
                    if (YetiX.arnam[n][1].equals("HET")) {
                        YetiX.dvlp = 0.0;
                        YetiX.dirfac = 1.0;
                    } else {
                        megeom2(nmet, n, YetiX.arnum[n][7], YetiX.arnum[n][8], YetiX.arnum[n][11], YetiX.arnum[n][9]);
                    }
                    if (ctdflg == 'd') {
                        ct *= YetiX.dirfac;
                    }
                    if (YetiX.charge0[n] >= 0.0) {
                        clflg = 'y';
                        ncl++;
                        ct = 0.0;
                    } else if (ct > Math.abs(YetiX.charge0[n])) {
                        cmflg = 'y';
                        ncm++;
                        ct = Math.abs(YetiX.charge0[n]);
                    }
                    YetiX.intchg[imet][n] = YetiX.charge0[n] + ct;
                    sumct += ct;
                } else if (YetiX.arnum[n][6] == -4) {
                    ct = Math.pow(rn0 / r, jcoe) * ctm;
                    megeom2(nmet, n, YetiX.arnum[n][7], YetiX.arnum[n][8], YetiX.arnum[n][11], YetiX.arnum[n][9]);
                    if (ctdflg == 'd') {
                        ct *= YetiX.dirfac;
                    }
                    if (YetiX.charge0[n] >= 0.0) {
                        clflg = 'y';
                        ncl++;
                        ct = 0.0;
                    } else if (ct > Math.abs(YetiX.charge0[n])) {
                        cmflg = 'y';
                        ncm++;
                        ct = Math.abs(YetiX.charge0[n]);
                    }
                    YetiX.intchg[imet][n] = YetiX.charge0[n] + ct;
                    sumct += ct;
                } else if (YetiX.arnum[n][6] == -8) {
                    ct = Math.pow(rs0 / r, jcoe) * ctm;
                    megeom2(nmet, n, YetiX.arnum[n][7], YetiX.arnum[n][8], YetiX.arnum[n][11], YetiX.arnum[n][9]);
                    if (ctdflg == 'd') {
                        ct *= YetiX.dirfac;
                    }
                    if (YetiX.charge0[n] >= 0.0) {
                        clflg = 'y';
                        ncl++;
                        ct = 0.0;
                    } else if (ct > Math.abs(YetiX.charge0[n])) {
                        cmflg = 'y';
                        ncm++;
                        ct = Math.abs(YetiX.charge0[n]);
                    }
                    YetiX.intchg[imet][n] = YetiX.charge0[n] + ct;
                    sumct += ct;
                }
            }
            // Transfers under 0.0005 are not listed unless the atom was flagged.
            if (Math.abs(ct) > 0.0005 || clflg == 'y' || cmflg == 'y') {
                String llb;
                if (clflg != 'y' && cmflg != 'y') {
                    llb = "  ";
                } else {
                    llb = " *";
                }
                if (nprt == 0) {
                    YetiX.logText.append(String.format(" Lig:%5d %-15s r:%6.3f dLp:%6.1f CT->M:%7.3f q(L):%7.3f %s\n",
                            YetiX.arnum[n][0], YetiX.arlab[n], r,
                            YetiX.dvlp, ct, YetiX.intchg[imet][n], llb));
                    YetiX.wlog(String.format(" Lig:%5d %-15s r:%6.3f dLp:%6.1f CT->M:%7.3f q(L):%7.3f %s\n",
                            YetiX.arnum[n][0], YetiX.arlab[n], r,
                            YetiX.dvlp, ct, YetiX.intchg[imet][n], llb));
                }
            }
        }
        // The metal loses exactly what the ligands gain, so the total charge is unchanged at this
        // point.
        YetiX.metchg[imet] = YetiX.charge0[nmet] - sumct;
        String mlb;
        if (YetiX.metchg[imet] < 0.0) {
            YetiX.cuflg = 'y';
            mlb = " *";
        } else {
            mlb = "  ";
        }
        if (nprt == 0) {
            YetiX.logText.append(String.format(" Met:%5d %-15s                     CT<-L:%7.3f q(M):%7.3f %s\n",
                    YetiX.arnum[nmet][0], YetiX.arlab[nmet], sumct,
                    YetiX.metchg[imet], mlb));
            YetiX.wlog(String.format(" Met:%5d %-15s                     CT<-L:%7.3f q(M):%7.3f %s\n",
                    YetiX.arnum[nmet][0], YetiX.arlab[nmet], sumct,
                    YetiX.metchg[imet], mlb));
        }
        if (ncl > 0) {
            YetiX.logText.append(String.format(" Atomic partial charge of %d ligands (*) non-negativ -> no local <CT> ...\n",
                    ncl));
            YetiX.wlog(String.format(" Atomic partial charge of %d ligands (*) non-negativ -> no local <CT> ...\n",
                    ncl));
        }
        if (ncm > 0) {
            YetiX.logText.append(String.format(" Too close M-L contacts or small negative partial charge for %d ligands (*) -> maximum local <CT> ...\n",
                    ncm));
            YetiX.wlog(String.format(" Too close M-L contacts or small negative partial charge for %d ligands (*) -> maximum local <CT> ...\n",
                    ncm));
        }
        // negative metal charge: drop the charge transfer and halve the metal charge
        if (YetiX.cuflg == 'y') {
            YetiX.logText.append(String.format(" Unrealistic geometry at %5d %-15s disabling charge transfer and temporarily reducing metal charge to 50%%\n",
                    YetiX.arnum[nmet][0], YetiX.arlab[nmet]));
            YetiX.wlog(String.format(" Unrealistic geometry at %5d %-15s disabling charge transfer and temporarily reducing metal charge to 50%%\n",
                    YetiX.arnum[nmet][0], YetiX.arlab[nmet]));
            // Every donor atom gets its starting charge back while the metal keeps only half of
            // its own. The total charge then drops by half the metal's starting charge.
            for (n = 1; n <= YetiX.natom; n++) {
                if (YetiX.arnum[n][6] < 0) {
                    YetiX.intchg[imet][n] = YetiX.charge0[n];
                }
            }
            YetiX.metchg[imet] = 0.5 * YetiX.charge0[nmet];
        }
        // Scrolls the log view to its end so the newest lines are visible.
        YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
    }

    /**
     * Merges the results of chargeTransferL run once per metal, with imet = m for m = 1 to mmet,
     * so every row of intchg and metchg up to mmet must be filled. mtctr[m][0] is the metal's atom
     * index. The arrays of size 20 allow at most 19 metals.
     */
    public static void chargeTransferG(int nprt, int mmet, int[][] mtctr) {
        double[] ctm = new double[20];
        double[] cto = new double[20];
        double[] ctd = new double[20];
        if (nprt == 0) {
            YetiX.logText.append(" Residues affected by charge-transfer overlap:\n");
            YetiX.wlog("\n Residues affected by charge-transfer overlap:\n");
            YetiX.wlog(" --------------------------------------------\n");
        }
        int n;
        for (n = 1; n <= mmet; n++) {
            ctm[n] = 0.0;
        }
        char ctoflg = 'n';
        // combine the per-metal charge transfers of each ligand atom
        for (n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnum[n][6] < 0 && YetiX.charge0[n] < 0.0) {
                double scto = 0.0;
                double sscto = 0.0;
                int m;
                for (m = 1; m <= mmet; m++) {
                    cto[m] = Math.abs(YetiX.charge0[n] - YetiX.intchg[m][n]);
                    scto += cto[m];
                    sscto += cto[m] * cto[m];
                }
                // The combined transfer is the square root of the sum of squares, not the plain
                // sum, so overlapping metals give less in total. Example: two metals giving 0.3
                // each yield ctml = 0.424 instead of 0.6, an overlap of 0.176.
                double ctml = Math.sqrt(sscto);
                YetiX.charge[n] = YetiX.charge0[n] + ctml;
                if (Math.abs(scto - ctml) >= 0.0005) {
                    ctoflg = 'y';
                    YetiX.logText.append(String.format(" Lig:%5d %-15s CTO:%6.3f MCT:%6.3f q(L0):%7.3f q(L):%7.3f\n",
                            YetiX.arnum[n][0], YetiX.arlab[n], scto - ctml,
                            ctml, YetiX.charge0[n], YetiX.charge[n]));
                    YetiX.wlog(String.format(" Lig:%5d %-15s CTO:%6.3f MCT:%6.3f q(L0):%7.3f q(L):%7.3f\n",
                            YetiX.arnum[n][0], YetiX.arlab[n], scto - ctml,
                            ctml, YetiX.charge0[n], YetiX.charge[n]));
                }
                // distribute the combined transfer back to the metals
                for (m = 1; m <= mmet; m++) {
                    if (scto > 0.0) {
                        // Each metal's share is proportional to its single transfer, and the
                        // shares add up to ctml, so whatever the ligand gains the metals lose. In
                        // the example each metal gets 0.212. The guard avoids 0/0 when no metal
                        // transfers anything.
                        ctd[m] = cto[m] / scto * ctml;
                    } else {
                        ctd[m] = 0.0;
                    }
                    ctm[m] += ctd[m];
                    // This is set from the running total, so the value after the last ligand atom
                    // is the final metal charge.
                    YetiX.charge[mtctr[m][0]] = YetiX.charge0[mtctr[m][0]] - ctm[m];
                }
            }
        }
        if (ctoflg == 'y') {
            for (int m = 1; m <= mmet; m++) {
                // Compares the single-metal result from chargeTransferL with the combined result.
                double mcto = Math.abs(YetiX.metchg[m] - YetiX.charge[mtctr[m][0]]);
                if (mcto >= 0.001 && nprt == 0) {
                    YetiX.logText.append(String.format(" Met%5d %-15s CTO:%6.3f MCT:%6.3f q(M0):%7.3f q(M):%7.3f\n",
                            YetiX.arnum[mtctr[m][0]][0], YetiX.arlab[mtctr[m][0]],
                            mcto, ctm[m], YetiX.charge0[mtctr[m][0]],
                            YetiX.charge[mtctr[m][0]]));
                    YetiX.wlog(String.format(" Met%5d %-15s CTO:%6.3f MCT:%6.3f q(M0):%7.3f q(M):%7.3f\n",
                            YetiX.arnum[mtctr[m][0]][0], YetiX.arlab[mtctr[m][0]],
                            mcto, ctm[m], YetiX.charge0[mtctr[m][0]],
                            YetiX.charge[mtctr[m][0]]));
                }
            }
        } else if (nprt == 0) {
            YetiX.logText.append(" No charge-transfer overlap present ...\n");
        }
        // total charge must be conserved
        double oldsum = 0.0;
        double newsum = 0.0;
        // Only donor and metal charges are written here. The check therefore holds only if every
        // other atom's charge already equals charge0.
        for (n = 1; n <= YetiX.natom; n++) {
            oldsum += YetiX.charge0[n];
            newsum += YetiX.charge[n];
        }
        double dq = newsum - oldsum;
        // The 0.001 tolerance absorbs rounding. This message is written whatever nprt is.
        if (Math.abs(dq) > 0.001) {
            YetiX.wlog("\n <CT> function failed <G> ...\n");
            YetiX.wlog(String.format(" Total charge before charge transfer:%15.6f\n", oldsum));
            YetiX.wlog(String.format(" Total charge after  charge transfer:%15.6f\n", newsum));
        }
        YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
    }

    /**
     * Single-metal form. It copies the results chargeTransferL stored under imet 1, so that call
     * must have used imet 1 and the same nmet.
     */
    public static void chargeTransferS(int nprt, int nmet) {
        int n;
        for (n = 1; n <= YetiX.natom; n++) {
            if (YetiX.arnum[n][6] < 0 && YetiX.charge0[n] < 0.0) {
                YetiX.charge[n] = YetiX.intchg[1][n];
            }
        }
        YetiX.charge[nmet] = YetiX.metchg[1];
        double oldsum = 0.0;
        double newsum = 0.0;
        for (n = 1; n <= YetiX.natom; n++) {
            oldsum += YetiX.charge0[n];
            newsum += YetiX.charge[n];
        }
        double dq = newsum - oldsum;
        // After the halving fallback in chargeTransferL, the two sums differ by half the metal's
        // starting charge, so this message appears in that case.
        if (Math.abs(dq) > 0.001 && nprt == 0) {
            YetiX.wlog("\n <CT> function failed <G> ...\n");
            YetiX.wlog(String.format(" Total charge before charge transfer:%15.6f\n", oldsum));
            YetiX.wlog(String.format(" Total charge after  charge transfer:%15.6f\n", newsum));
        }
    }
}
