public class Minimize {

    static int inttyp;

    public static void energ0(int nprint) {


        // Indexed from 1 to jmet, so jmet may be at most 19. nmt[n] counts the metal n pairs met
        // so far and picks this pair's meset2 row.
        int[] nmt = new int[20];

        int nhb = 0;
        YetiX.nhbl = 0;
        YetiX.eel = 0.0;
        YetiX.eel4 = 0.0;
        YetiX.evdw = 0.0;
        YetiX.evdw4 = 0.0;
        YetiX.ehb = 0.0;
        YetiX.etot = 0.0;
        YetiX.etor = 0.0;

        //  Hydrogen bond distance exponents
        int iihb = 6;
        // With dsq as the base, these exponents give the r^-12 and r^-10 terms of the hydrogen
        // bond energy.
        int jjhb = 5;

        //  Squared non-bonded distance cutoffs

        double d11 = Math.pow(YetiX.sw11, 2);
        // Each swk1 < swk2 pair bounds a switching zone. A term has full strength inside swk1 and
        // is cut at swk2 (k = 1 electrostatic, 2 vdW, 3 hydrogen bond, 4 metal).
        double d12 = Math.pow(YetiX.sw12, 2);
        double d21 = Math.pow(YetiX.sw21, 2);
        double d22 = Math.pow(YetiX.sw22, 2);
        double d31 = Math.pow(YetiX.sw31, 2);
        double d32 = Math.pow(YetiX.sw32, 2);
        double d41 = Math.pow(YetiX.sw41, 2);
        double d42 = Math.pow(YetiX.sw42, 2);

        //  Electrostatic conversion factor
        double fel1 = 332.4 / YetiX.eps;
        // 332.4 is the Coulomb constant in kcal*A/(mol*e^2). fel2 also applies the 1-4 scale
        // factor f14.
        double fel2 = YetiX.f14 * 332.4 / YetiX.eps;

        // dsqm is the largest outer cutoff squared. Every pair farther than this is skipped, 1-4
        // pairs included.
        double dsqm = d12;
        if (d22 > dsqm) {
            dsqm = d22;
        }
        if (d32 > dsqm) {
            dsqm = d32;
        }
        if (d42 > dsqm) {
            dsqm = d42;
        }

        int n;
        // Per-metal arrays are used from index 1, so slot 0 is never reset or read.
        for (n = 1; n <= YetiX.jmet; n++) {
            nmt[n] = 0;
            YetiX.emet[n] = 0e0;
            YetiX.emc[n] = 0e0;
        }

        for (n = 0; n < 24; n++) {
            YetiX.energyPartition[n] = 0.0;
        }

        if (YetiX.ctflg == 'y' && YetiX.mmet > 0) {
            chargeTransferInit(nprint);
        }

        double ehot = 25e0;

        if (nprint == 1) {
            YetiX.logText.append(String.format(" Hot spots (E[int] > %.1f kcal/mol)\n----------------------------------" +
                    "\n",ehot));
            YetiX.wlog(String.format("\n Hot spots (E[int] > %.1f kcal/mol)\n----------------------------------\n",ehot));
        }

        for (int ncalc = 1; ncalc <= YetiX.keff; ncalc++) {

            int norig = YetiX.intpar[0][ncalc];
            int ntarg = YetiX.intpar[1][ncalc];
            int inttyp = YetiX.intpar[2][ncalc];

            // nhb and nmt are counted before the distance test. They then stay in step with the
            // hboset and meset2 rows even when a pair is skipped.
            if (inttyp == 2 || inttyp == 18) {
                nhb++;
            }
            for (n = 1; n <= YetiX.jmet; n++) {
                // Codes 8..15 and 24..31 both map to metals 1..8.
                if (inttyp == n + 7 || inttyp == n + 23) {
                    nmt[n]++;
                }
            }

            //  Skip pairs beyond the largest cutoff, checking one
            //  direction at a time.
            double dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
            double dsq = dx * dx;
            // dsq only grows as axes are added, so once it reaches dsqm the remaining axes can be
            // skipped.
            if (dsq >= dsqm) continue;

            double dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
            dsq = dsq + dy * dy;
            if (dsq >= dsqm) continue;

            double dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];
            dsq = dsq + dz * dz;
            if (dsq >= dsqm) continue;

            //  Depending on the type of interaction and the distance

            double ec;
            // Each type code k has a twin k+16 that is handled the same way. Dividing by dsq
            // rather than r makes this term fall off as 1/r^2.
            if ((inttyp == 1 || inttyp == 17) && dsq < d12 ||
                    (inttyp == 2 || inttyp == 18) && dsq < d12 ||
                    (inttyp == 3 || inttyp == 19) && dsq < d12) {

                //  Electrostatic interaction

                ec = fel1 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;

                // Switch S = (r2-r)^2(r2+2r-3r1)/(r2-r1)^3 is 1 at r1 and 0 at r2. With r1=8,
                // r2=10, r=9: 1*(10+18-24)/8 = 0.5.
                if (dsq > d11) {
                    double dist = Math.sqrt(dsq);
                    double swiel = Math.pow((YetiX.sw12 - dist),2) * (YetiX.sw12 + 2e0 * dist - 3e0 * YetiX.sw11)
                            / Math.pow((YetiX.sw12 - YetiX.sw11),3);
                    ec = ec * swiel;
                }
                YetiX.eel = YetiX.eel + ec;

                // The sum of the two atoms' arnum[][5] flags picks the partition bucket. Sums not
                // listed here still count in eel but go to no bucket.
                if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 0) {
                    YetiX.energyPartition[0] = YetiX.energyPartition[0] + ec;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 3) {
                    YetiX.energyPartition[5] = YetiX.energyPartition[5] + ec;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 6) {
                    YetiX.energyPartition[9] = YetiX.energyPartition[9] + ec;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 1) {
                    YetiX.energyPartition[13] = YetiX.energyPartition[13] + ec;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 2) {
                    YetiX.energyPartition[16] = YetiX.energyPartition[16] + ec;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 4) {
                    YetiX.energyPartition[19] = YetiX.energyPartition[19] + ec;
                }

            } else if (inttyp == 0 || inttyp == 5 ||
                    inttyp == 16 || inttyp == 21) {

                //  1-4 Electrostatic interactions are always included
                //  during minimization

                ec = fel2 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;
                // 1-4 pairs get no cutoff inside dsqm and no switching. They are kept in eel4
                // apart from eel, and only sums 0 and 6 are bucketed.
                YetiX.eel4 = YetiX.eel4 + ec;
                if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 0) {
                    YetiX.energyPartition[0] = YetiX.energyPartition[0] + ec;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 6) {
                    YetiX.energyPartition[9] = YetiX.energyPartition[9] + ec;
                }
            } else if ((((inttyp >= 8) && (inttyp <= 15)) ||
                    ((inttyp >= 24) && (inttyp <= 31))) && dsq < d12) {

                //  Metal-ligand coordination interaction

                ec = fel1 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;

                // This uses the electrostatic cutoffs sw11/sw12, not the metal ones.
                if (dsq > d11) {
                    double dist = Math.sqrt(dsq);
                    double swiel = Math.pow((YetiX.sw12 - dist),2) * (YetiX.sw12 + 2e0 * dist - 3e0 * YetiX.sw11)
                            / Math.pow((YetiX.sw12 - YetiX.sw11),3);
                    ec = ec * swiel;
                }

                YetiX.eel = YetiX.eel + ec;

                if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 0) {
                    YetiX.energyPartition[0] = YetiX.energyPartition[0] + ec;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 3) {
                    YetiX.energyPartition[5] = YetiX.energyPartition[5] + ec;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 1) {
                    YetiX.energyPartition[13] = YetiX.energyPartition[13] + ec;
                }

            } else {
                //  Balance: set the contribution to 0
                ec = 0e0;
            }

            // Only positive values above ehot are logged; attractive pairs are never listed.
            if (nprint == 1 && ec > ehot) {
                YetiX.logText.append(String.format(" %-15s ... %-15s, dist = %.3f, E[ele] = %.3f\n",
                        YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ec));
                YetiX.wlog(String.format(" %-15s ... %-15s, dist = %.3f, E[ele] = %.3f\n",
                        YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ec));
            }

            double ev;
            // pow(dsq,6) and pow(dsq,3) give a 12-6 form. The coefficients are chosen by each
            // atom's arnum[][2] type.
            if ((inttyp == 1 || inttyp == 17) && dsq < d22) {

                //  Van der Waals interaction
                ev = YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0] / Math.pow(dsq, 6) -
                        YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1] / Math.pow(dsq, 3);

                if (dsq > d21) {
                    double dist = Math.sqrt(dsq);
                    double swivdw = Math.pow((YetiX.sw22 - dist),2) * (YetiX.sw22 + 2e0 * dist - 3e0 * YetiX.sw21)
                            / Math.pow((YetiX.sw22 - YetiX.sw21),3);
                    ev = ev * swivdw;
                }
                YetiX.evdw = YetiX.evdw + ev;
                if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 0) {
                    YetiX.energyPartition[1] = YetiX.energyPartition[1] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 3) {
                    YetiX.energyPartition[6] = YetiX.energyPartition[6] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 6) {
                    YetiX.energyPartition[10] = YetiX.energyPartition[10] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 1) {
                    YetiX.energyPartition[14] = YetiX.energyPartition[14] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 2) {
                    YetiX.energyPartition[17] = YetiX.energyPartition[17] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 4) {
                    YetiX.energyPartition[20] = YetiX.energyPartition[20] + ev;
                }

                if (nprint == 1 && ev > ehot) {
                    YetiX.logText.append(String.format(" %-15s ... %-15s, dist = %.3f, E[vdW] = %.3f\n",
                            YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ev));
                    YetiX.wlog(String.format(" %-15s ... %-15s, dist = %.3f, E[vdW] = %.3f\n",
                            YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ev));
                }
            } else if (inttyp == 0 || inttyp == 16 ||
                    inttyp == 5 || inttyp == 21) {

                //  1-4 Van der Waals interactions calculated at all dis-
                //  tances and are always included during minimization

                ev = YetiX.f14 * (YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0] / Math.pow(dsq, 6) -
                        YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1] / Math.pow(dsq, 3));

                // This term is scaled by f14 and is not switched.
                YetiX.evdw4 = YetiX.evdw4 + ev;

                if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 0) {
                    YetiX.energyPartition[1] = YetiX.energyPartition[1] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 6) {
                    YetiX.energyPartition[10] = YetiX.energyPartition[10] + ev;
                }
                if (nprint == 1 && ev > ehot) {
                    YetiX.logText.append(String.format(" %-15s ... %-15s, dist = %.3f, E[vdW] = %.3f\n",
                            YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ev));
                    YetiX.wlog(String.format(" %-15s ... %-15s, dist = %.3f, E[vdW] = %.3f\n",
                            YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ev));
                }
            } else if ((((inttyp >= 8) && (inttyp <= 15)) ||
                    ((inttyp >= 24) && (inttyp <= 31))) && dsq < d42) {

                //  Metal-ligand hydrogen bond style coordination interaction

                if ((inttyp >= 24)) {
                    // Folds both code ranges onto metal index n in 1..8.
                    n = inttyp - 23;
                } else {
                    n = inttyp - 7;
                }

                //  Set ligand code by looking up in the meset2 array

                int ligtyp = YetiX.meset2[n][nmt[n]][4];

                // nmt[n] already counts this pair, so the first pair reads row 1. ligtyp starts at
                // 1, hence the -1. This is a 12-10 form.
                ev = YetiX.meccoe[n][ligtyp-1][0] / Math.pow(dsq, 6) -
                        YetiX.meccoe[n][ligtyp-1][1] / Math.pow(dsq, 5);

                if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 0) {
                    YetiX.energyPartition[3] = YetiX.energyPartition[3] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 3) {
                    YetiX.energyPartition[8] = YetiX.energyPartition[8] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 1) {
                    YetiX.energyPartition[22] = YetiX.energyPartition[22] + ev;
                }

                if (dsq > d41) {
                    double dist = Math.sqrt(dsq);
                    double swimet = Math.pow(YetiX.sw42 - dist , 2) * (YetiX.sw42 + 2e0 * dist - 3e0 * YetiX.sw41)
                            / Math.pow((YetiX.sw42 - YetiX.sw41),3);
                    ev = ev * swimet;
                }
                YetiX.emet[n] = YetiX.emet[n] + ev;

                if (nprint == 1 && ev > ehot) {
                    YetiX.logText.append(String.format(" %-15s ... %-15s, dist = %.3f, E[Met] = %.3f\n",
                            YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ev));
                    YetiX.wlog(String.format(" %-15s ... %-15s, dist = %.3f, E[Met] = %.3f\n",
                            YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ev));
                }
            } else if ((inttyp == 2 || inttyp == 18) && dsq < d32) {

                //  Hydrogen bond

                //  Use YetiX.hbocoe array to calculate energy using the index stored
                //  in the YetiX.hboset array
                int ihbtyp = YetiX.hboset[nhb][5];

                // nhb already counts this pair, so hboset rows start at 1.
                ev = YetiX.hbocoe[ihbtyp][1] / Math.pow(dsq, iihb) -
                        YetiX.hbocoe[ihbtyp][2] / Math.pow(dsq, jjhb);

                if (dsq > d31) {
                    double dist = Math.sqrt(dsq);
                    double swihb = Math.pow((YetiX.sw32 - dist),2) * (YetiX.sw32 + 2e0 * dist - 3e0 * YetiX.sw31)
                            / Math.pow((YetiX.sw32 - YetiX.sw31),3);
                    ev = ev * swihb;
                }

                //  Hydrogen bond geometry for this pair

                hbgeom(nhb);

                // corfac scales only attractive energies, and only after switching. Repulsive
                // values pass unchanged.
                if (ev < 0e0) ev = ev * YetiX.corfac;

                YetiX.ehb = YetiX.ehb + ev;

                if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 0) {
                    YetiX.energyPartition[2] = YetiX.energyPartition[2] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 3) {
                    YetiX.energyPartition[7] = YetiX.energyPartition[7] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 6) {
                    YetiX.energyPartition[11] = YetiX.energyPartition[11] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 1) {
                    YetiX.energyPartition[15] = YetiX.energyPartition[15] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 2) {
                    YetiX.energyPartition[18] = YetiX.energyPartition[18] + ev;
                } else if (YetiX.arnum[norig][5] + YetiX.arnum[ntarg][5] == 4) {
                    YetiX.energyPartition[21] = YetiX.energyPartition[21] + ev;
                }
                // nhbl is raised before the write, so hbolst row 0 is never used. Columns 1 and 2
                // hold ang1 and dvlp as they stand after the hbgeom call above.
                YetiX.nhbl = YetiX.nhbl + 1;
                YetiX.hbolst[YetiX.nhbl][0] = Math.sqrt(dsq);
                YetiX.hbolst[YetiX.nhbl][1] = YetiX.ang1;
                YetiX.hbolst[YetiX.nhbl][2] = YetiX.dvlp;
                YetiX.hbolst[YetiX.nhbl][3] = ev;
                YetiX.hbolst[YetiX.nhbl][4] = (double) nhb;

                if (nprint == 1 && ev > ehot) {
                    YetiX.logText.append(String.format(" %-15s ... %-15s, dist = %.3f, E[Hbd] = %.3f\n",
                            YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ev));
                    YetiX.wlog(String.format(" %-15s ... %-15s, dist = %.3f, E[Hbd] = %.3f\n",
                            YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ev));
                }

            } else {
                //  Balance: set the E[vdW+Hbond] contribution to 0
                ev = 0e0;
            }

            //  Accumulate the pair energy

            YetiX.etot = YetiX.etot + ev + ec;

        }

        //  Add the torsional energy
        if (YetiX.nator > 0) {
            // Torsions are bucketed by the flags of their first and fourth atoms. Other sums add
            // to etot only.
            energ3();
            YetiX.etot = YetiX.etot + YetiX.etor ;
            for (n = 1; n <= YetiX.nator; n++) {
                if (YetiX.arnum[YetiX.asctor[n][0]][5] + YetiX.arnum[YetiX.asctor[n][3]][5] == 0) {
                    YetiX.energyPartition[4] = YetiX.energyPartition[4] + YetiX.ascdat[n][1];
                } else if (YetiX.arnum[YetiX.asctor[n][0]][5] + YetiX.arnum[YetiX.asctor[n][3]][5] == 3) {
                    YetiX.energyPartition[23] = YetiX.energyPartition[23] + YetiX.ascdat[n][1];
                } else if (YetiX.arnum[YetiX.asctor[n][0]][5] + YetiX.arnum[YetiX.asctor[n][3]][5] == 6) {
                    YetiX.energyPartition[12] = YetiX.energyPartition[12] + YetiX.ascdat[n][1];
                }
            }
        }

        //  Add the metal coordination energy.

        for (int j = 1; j <= YetiX.jmet; j++) {
            // Only metals flagged 'y' contribute. megeom1(j) runs before emc[j] is read.
            if (YetiX.mecord[j] == 'y') {

                //  Compute metal coordination geometry for the current geometry
                megeom1(j);
                YetiX.etot = YetiX.etot + YetiX.emc[j];

                int nprot = 0;
                int nsub = 0;
                int nwat = 0;
                for (n = 1; n <= YetiX.nlig[j]; n++) {
                    int jtype = YetiX.arnum[YetiX.meset1[j][n-1][0]][5] + YetiX.arnum[YetiX.meset1[j][n-1][1]][5];
                    if (jtype == 0) {
                        nprot++;
                    } else if (jtype == 1) {
                        nwat++;
                    } else if (jtype == 3) {
                        nsub++;
                    }
                }
                // emc[j] is shared by ligand count. For 4 protein and 2 water ligands of 6 with
                // emc = -30, -20 goes to [3] and -10 to [22]. Ligands of other sums get no share.
                // nlig[j] must be nonzero, or the shares become NaN.
                YetiX.energyPartition[3] = YetiX.energyPartition[3] + (double) nprot / YetiX.nlig[j] * YetiX.emc[j];
                YetiX.energyPartition[8] = YetiX.energyPartition[8] + (double) nsub / YetiX.nlig[j] * YetiX.emc[j];
                YetiX.energyPartition[22] = YetiX.energyPartition[22] + (double) nwat / YetiX.nlig[j] * YetiX.emc[j];

            }
        }

        //  Add energy for constraints
        if (YetiX.constraintFlag) {
            // Harmonic restraint k(r-r0)^2. With k=10, r0=3 and r=3.5 this gives 10*0.25 = 2.5.
            YetiX.enb_constr = 0;
            for (n = 0; n < YetiX.nconstr; n++) {
                double dx = YetiX.coords[YetiX.iconstr[n]][0] - YetiX.coords[YetiX.jconstr[n]][0];
                double dy = YetiX.coords[YetiX.iconstr[n]][1] - YetiX.coords[YetiX.jconstr[n]][1];
                double dz = YetiX.coords[YetiX.iconstr[n]][2] - YetiX.coords[YetiX.jconstr[n]][2];
                double  dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
                YetiX.enb_constr = YetiX.enb_constr + YetiX.k_constr[n] * Math.pow((dist - YetiX.r0_constr[n]),2);
            }
            YetiX.etot = YetiX.etot + YetiX.enb_constr;
        }

        // ehb_amplif is rebuilt on every call and added to etot apart from ehb.
        if (YetiX.hb_act > 0) {
            YetiX.ehb_amplif = 0;
            for (n = 0; n < YetiX.hb_act; n++) {
                //  Atom with a negative flag in arnum[][6]: amplify its
                //  hydrogen bonds to partners with a positive flag
                if (YetiX.arnum[YetiX.hb_atm[n]][6] < 0) {
                    for (int j = YetiX.nstart; j <= YetiX.nend; j++) {
                        if (YetiX.arnum[j][6] > 0) {
                            int i = 1;
                            // hboset is scanned from row 1 until column 0 is zero, for at most
                            // 45000 rows.
                            while (i <= 45000) {
                                if (YetiX.hboset[i][0] == 0) break;
                                // The negatively flagged atom must sit in column 2 and its partner
                                // in column 1. The positive branch below expects the reverse.
                                if (YetiX.hboset[i][2] == YetiX.hb_atm[n] && YetiX.hboset[i][1] == j) {

                                    double dx = YetiX.coords[YetiX.hb_atm[n]][0] - YetiX.coords[j][0];
                                    double dy = YetiX.coords[YetiX.hb_atm[n]][1] - YetiX.coords[j][1];
                                    double dz = YetiX.coords[YetiX.hb_atm[n]][2] - YetiX.coords[j][2];

                                    double dsq = dx * dx + dy * dy + dz * dz;

                                    int ihbtyp = YetiX.hboset[i][5];

                                    // Unlike the pair loop, there is no cutoff or switching here,
                                    // so any listed pair in the nstart..nend range counts.
                                    double ev = YetiX.hbocoe[ihbtyp][1] / Math.pow(dsq, iihb) -
                                            YetiX.hbocoe[ihbtyp][2] / Math.pow(dsq, jjhb);

                                    // hbgeom and corfac apply only to attractive pairs.
                                    if (ev < 0e0) {

                                        hbgeom(i);
                                        ev = ev * YetiX.corfac;

                                    }
                                    // Each matched pair is scaled by hb_amp.
                                    YetiX.ehb_amplif = YetiX.ehb_amplif + ev * YetiX.hb_amp;
                                }
                                i = i + 1;
                            }
                        }
                    }
                    //  Atom with a positive flag: only partners with a negative flag
                } else if (YetiX.arnum[YetiX.hb_atm[n]][6] > 0) {
                    for (int j = YetiX.nstart; j <= YetiX.nend; j++) {
                        if (YetiX.arnum[j][6] < 0) {
                            int i = 1;
                            while (i <= 45000) {
                                if (YetiX.hboset[i][0] == 0) break;
                                if (YetiX.hboset[i][1] == YetiX.hb_atm[n] && YetiX.hboset[i][2] == j) {
                                    double dx = YetiX.coords[YetiX.hb_atm[n]][0] - YetiX.coords[j][0];
                                    double dy = YetiX.coords[YetiX.hb_atm[n]][1] - YetiX.coords[j][1];
                                    double dz = YetiX.coords[YetiX.hb_atm[n]][2] - YetiX.coords[j][2];
                                    double dsq = dx * dx + dy * dy + dz * dz;
                                    int ihbtyp = YetiX.hboset[i][5];

                                    double ev = YetiX.hbocoe[ihbtyp][1] / Math.pow(dsq, iihb) -
                                            YetiX.hbocoe[ihbtyp][2] / Math.pow(dsq, jjhb);

                                    if (ev < 0e0) {

                                        hbgeom(i);
                                        ev = ev * YetiX.corfac;

                                    }
                                    YetiX.ehb_amplif = YetiX.ehb_amplif + ev * YetiX.hb_amp;
                                }
                                i = i + 1;
                            }
                        }
                    }
                }
            }
            YetiX.etot = YetiX.etot + YetiX.ehb_amplif;
        } else {
            // Keeps the value at zero when no atoms are listed, so no earlier result is carried
            // over.
            YetiX.ehb_amplif = 0e0;
        }

        return ;

    }

}
