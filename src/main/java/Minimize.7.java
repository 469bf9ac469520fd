public class Minimize {
   static int inttyp;

   public static void energ1() {
      //This routine sums up the electrostatic, van der Waals, metal center, H-bond,
      //torsional and constraint energies over the stored interaction list and
      //stores them in the global energy variables for further use.
      // Entries for metal center interactions: 8-15 and 24-31

      int j;
      int i;
      int n;
      int[] nmt = new int[20];
      int nhb = 0;

      YetiX.nhbl = 0;
      YetiX.eel = YetiX.eel4 = YetiX.evdw = 0.0;
      YetiX.evdw4 = 0.0;
      YetiX.ehb = 0.0;
      YetiX.etot = 0.0;
      YetiX.etor = 0.0;

      int iihb = 6;
      int jjhb = 5;
      double d11 = Math.pow(YetiX.sw11, 2.0);
      double d12 = Math.pow(YetiX.sw12, 2.0);
      double d21 = Math.pow(YetiX.sw21, 2.0);
      double d22 = Math.pow(YetiX.sw22, 2.0);
      double d31 = Math.pow(YetiX.sw31, 2.0);
      double d32 = Math.pow(YetiX.sw32, 2.0);
      double d41 = Math.pow(YetiX.sw41, 2.0);
      double d42 = Math.pow(YetiX.sw42, 2.0);
      double fel1 = 332.4 / YetiX.eps;  // electrostatic interactions in kcal/mol
      double fel2 = YetiX.f14 * 332.4 / YetiX.eps;

      // dsqm is the largest of the four outer cutoffs squared, so a pair is dropped only when it
      // lies outside every cutoff. Each term below still checks its own cutoff.
      double dsqm = (d12 > d22) ? d12 : d22;
      dsqm = (d32 > dsqm) ? d32 : dsqm;
      dsqm = (d42 > dsqm) ? d42 : dsqm;

      // Metal centers are 1-based up to jmet, so jmet must stay below the size of nmt (20).
      for (j = 1; j <= YetiX.jmet; j++) {
         nmt[j] = 0;
         YetiX.emet[j] = 0.0;
         YetiX.emc[j] = 0.0;
      }

      for (int ncalc = 1; ncalc <= YetiX.keff; ncalc++) {

         int norig = YetiX.intpar[0][ncalc];            // atom number of interaction partner one ('start' atom)
         int ntarg = YetiX.intpar[1][ncalc];            // atom number of interaction partner two ('end' atom)

         int inttyp = YetiX.intpar[2][ncalc];           // get options for interaction type

         // Counted before the distance test, so nhb is the ordinal of this H-bond entry in the
         // list even when the pair is skipped. This keeps hboset[nhb] aligned with the list, and
         // the count must stay ahead of the continue statements.
         if ((inttyp == 2) || (inttyp == 18)) nhb++;

         // Metal center j owns types j+7 and j+23 (j=1 gives 8 and 24). nmt[j] is the running
         // ordinal used to index meset2, and it is counted before the cutoff for the same reason
         // as nhb.
         for (j = 1; j <= YetiX.jmet; j++) {
            if ((inttyp == j + 7) || (inttyp == j + 23)) {
               nmt[j]++;
            }
         }


         double dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
         double dsq = dx * dx;
         // The partial sum only grows, so once dx² alone passes the cutoff, the full distance does
         // too and the y and z terms are not needed.
         if (dsq >= dsqm) continue;

         double dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
         dsq = dsq + dy * dy;
         if (dsq >= dsqm) continue;

         double dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];
         dsq = dsq + dz * dz;
         if (dsq >= dsqm) continue;

         double ec;
         double ev;
         double dist;

         if (((inttyp == 1) || (inttyp == 17) || (inttyp == 2) || (inttyp == 18)
                 || (inttyp == 3) || (inttyp == 19)) && (dsq < d12)) {
            //
            //**        Coulombic energy
            //
            ec = fel1 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;
            if (dsq > d11) {
               dist = Math.sqrt(dsq);
               // This switch is 1 at sw11 and 0 at sw12, so the energy fades out smoothly. For
               // sw11=8, sw12=10 and r=9: 1²·(10+18−24)/8 = 0.5.
               double swiel = (Math.pow((YetiX.sw12 - dist), 2)) * (YetiX.sw12 + 2 * dist - 3 * YetiX.sw11) / (Math.pow((YetiX.sw12 - YetiX.sw11), 3));
               ec = ec * swiel;

            }
            YetiX.eel = YetiX.eel + ec;
         } else if (((inttyp == 0) || (inttyp == 5) || (inttyp == 16) || (inttyp == 21))) {
            //
            //**        Coulombic 1-4 energy
            //
            ec = fel2 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;
            YetiX.eel4 = YetiX.eel4 + ec;
         } else if ((inttyp >= 8 && inttyp <= 15) || (inttyp >= 24 && inttyp <= 31)) {
//
//**       Coulombic energy between metal center and ligand partners
//
            if (dsq < d12) {
               ec = fel1 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;
               if (dsq > d11) {
                  dist = Math.sqrt(dsq);
                  double swiel = (Math.pow((YetiX.sw12 - dist), 2)) * (YetiX.sw12 + 2 * dist - 3 * YetiX.sw11) / (Math.pow((YetiX.sw12 - YetiX.sw11), 3));
                  ec = ec * swiel;
               }
               YetiX.eel = YetiX.eel + ec;
            } else ec = 0.000;
         } else {
            ec = 0.000;
         }
         if (((inttyp == 1) || (inttyp == 17))) {
//
//**        Van der Waals energy
//
            if (dsq < d22) {
               // dsq^6 and dsq^3 give the r^-12 and r^-6 terms.
               ev = (YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0] / Math.pow(dsq, 6.0)) - (
                       YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1] / Math.pow(dsq, 3.0));
               if (dsq > d21) {
                  dist = Math.sqrt(dsq);
                  double swivdw = (Math.pow((YetiX.sw22 - dist), 2)) * (YetiX.sw22 + 2 * dist - 3 * YetiX.sw21) / (Math.pow((YetiX.sw22 - YetiX.sw21), 3));
                  ev = ev * swivdw;
               }
               YetiX.evdw = YetiX.evdw + ev;
            } else ev = 0.000;

         } else if (((inttyp == 0) || (inttyp == 5) || (inttyp == 16) || (inttyp == 21))) {
//
//**        Van der Waals energy for 1-4 interactions
//
            ev = YetiX.f14 * ((YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0] / Math.pow(dsq, 6.0))
                    - (YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1] / Math.pow(dsq, 3.0)));

            YetiX.evdw4 = YetiX.evdw4 + ev;

         } else if ((inttyp >= 8 && inttyp <= 15) || (inttyp >= 24 && inttyp <= 31)) {
//
//**       Van der Waals energy between metal center and ligand partners
//
            if (dsq < d42) {
               // This reverses the type mapping, so type 26 gives n=3.
               if (inttyp >= 24) n = inttyp - 23;
               else n = inttyp - 7;
               int ligtyp = YetiX.meset2[n][nmt[n]][4];
               // Ligand types in meset2 are 1-based while meccoe rows are 0-based. dsq^6 and dsq^5
               // give an r^-12/r^-10 form.
               ev = (YetiX.meccoe[n][ligtyp - 1][0] / Math.pow(dsq, 6.0)) - (
                       YetiX.meccoe[n][ligtyp - 1][1] / Math.pow(dsq, 5.0));
               if (dsq > d41) {
                  dist = Math.sqrt(dsq);
                  double swimet = (Math.pow((YetiX.sw42 - dist), 2)) * (YetiX.sw42 + 2 * dist - 3 * YetiX.sw41) / (Math.pow((YetiX.sw42 - YetiX.sw41), 3));
                  ev = ev * swimet;
               }
               YetiX.emet[n] += ev;
            } else ev = 0.000;
         } else if ((inttyp == 2) || (inttyp == 18)) {
//
//**        H-bond
//
            if (dsq < d32) {
               int ihbtyp = YetiX.hboset[nhb][5];
               // With iihb=6 and jjhb=5 this is the r^-12/r^-10 H-bond form.
               ev = (YetiX.hbocoe[ihbtyp][1] / Math.pow(dsq, iihb)) - (YetiX.hbocoe[ihbtyp][2] / Math.pow(dsq, jjhb));
               if (dsq > d31) {
                  dist = Math.sqrt(dsq);
                  double swihb = (Math.pow((YetiX.sw32 - dist), 2)) * (YetiX.sw32 + 2 * dist - 3 * YetiX.sw31) / (Math.pow((YetiX.sw32 - YetiX.sw31), 3));
                  ev = ev * swihb;
               }
               // corfac, ang1 and dvlp are read right after this call, so the call must stay ahead
               // of those reads.
               hbgeom(nhb);
               // Only attractive H-bond energy is scaled by corfac.
               if (ev < 0) ev = ev * YetiX.corfac;
               YetiX.ehb = YetiX.ehb + ev;
//
//** Values for the HB list
//
               YetiX.nhbl = YetiX.nhbl + 1;

               // nhbl counts only H-bonds inside sw32, and its rows start at 1. Column 4 keeps the
               // list ordinal so the row can be traced back to hboset.
               YetiX.hbolst[YetiX.nhbl][0] = Math.sqrt(dsq);
               YetiX.hbolst[YetiX.nhbl][1] = YetiX.ang1;
               YetiX.hbolst[YetiX.nhbl][2] = YetiX.dvlp;
               YetiX.hbolst[YetiX.nhbl][3] = ev;
               YetiX.hbolst[YetiX.nhbl][4] = nhb;
            } else ev = 0.000;
         } else {
            ev = 0.000;
         }
         // The 1-4 terms also enter etot here, along with the normal terms.
         YetiX.etot = YetiX.etot + ev + ec;

      }

      //
      //Torsional energy
      //
      if (YetiX.nator > 0) {
         // When nator is 0, etor stays at the 0 set above and adds nothing.
         energ3();
         YetiX.etot = YetiX.etot + YetiX.etor;
      }

      for (j = 1; j <= YetiX.jmet; j++) {
         if (YetiX.mecord[j] == 'y') {
            megeom1(j);
            YetiX.etot = YetiX.etot + YetiX.emc[j];
         }
      }

      double dx, dy, dz, dist, dsq;

      if (YetiX.constraintFlag) {
         YetiX.enb_constr = 0;
         for (int m = 0; m < YetiX.nconstr; m++) {
            dx = YetiX.coords[YetiX.iconstr[m]][0] - YetiX.coords[YetiX.jconstr[m]][0];
            dy = YetiX.coords[YetiX.iconstr[m]][1] - YetiX.coords[YetiX.jconstr[m]][1];
            dz = YetiX.coords[YetiX.iconstr[m]][2] - YetiX.coords[YetiX.jconstr[m]][2];
            dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Harmonic restraint. For k=10, r0=2 and a distance of 2.5: 10·0.25 = 2.5.
            YetiX.enb_constr += YetiX.k_constr[m] * Math.pow((dist - YetiX.r0_constr[m]), 2);
         }
         YetiX.etot = YetiX.etot + YetiX.enb_constr;
      }
      // Amplified H-bond energy between the selected atoms and their partners
      double ev6;
      if (YetiX.hb_act > 0) {
         YetiX.ehb_amplif = 0.0;
         for (i = 0; i < YetiX.hb_act; i++) {
            // The sign of column 6 sets the role. A negative selected atom is paired with positive
            // atoms where it sits in hboset column 2, and the reverse for a positive one. Atoms
            // with 0 are ignored.
            if (YetiX.arnum[YetiX.hb_atm[i]][6] < 0) {
               for (j = YetiX.nstart; j <= YetiX.nend; j++) {
                  if (!(YetiX.arnum[j][6] > 0)) continue;
                  for (int k = 1; k <= 45000; k++) {
                     // The hboset scan starts at 1 and ends at the first entry whose column 0 is
                     // 0, or at 45000.
                     if (!(YetiX.hboset[k][0] != 0)) break;
                     if ((YetiX.hboset[k][2] == YetiX.hb_atm[i]) && (YetiX.hboset[k][1] == j)) {
                        dx = YetiX.coords[YetiX.hb_atm[i]][0] - YetiX.coords[j][0];
                        dy = YetiX.coords[YetiX.hb_atm[i]][1] - YetiX.coords[j][1];
                        dz = YetiX.coords[YetiX.hb_atm[i]][2] - YetiX.coords[j][2];
                        dsq = (dx * dx + dy * dy + dz * dz);
                        int ihbtyp = YetiX.hboset[k][5];
                        // No cutoff or switching applies here, so every matching pair counts at
                        // full range.
                        ev6 = (YetiX.hbocoe[ihbtyp][1] / Math.pow(dsq, iihb)) - (YetiX.hbocoe[ihbtyp][2] / Math.pow(dsq, jjhb));
                        // hbgeom and corfac are applied only to attractive values, and the sum is
                        // scaled by hb_amp.
                        if (ev6 < 0) {
                           hbgeom(k);
                           ev6 = ev6 * YetiX.corfac;
                        }
                        YetiX.ehb_amplif = YetiX.ehb_amplif + ev6 * YetiX.hb_amp;
                     }
                  }
               }
            } else if (YetiX.arnum[YetiX.hb_atm[i]][6] > 0) {
               for (j = YetiX.nstart; j <= YetiX.nend; j++) {
                  if (!(YetiX.arnum[j][6] < 0)) continue;
                  for (int k = 1; k <= 45000; k++) {
                     if (!(YetiX.hboset[k][0] != 0)) break;
                     if ((YetiX.hboset[k][1] == YetiX.hb_atm[i]) && (YetiX.hboset[k][2] == j)) {
                        dx = YetiX.coords[YetiX.hb_atm[i]][0] - YetiX.coords[j][0];
                        dy = YetiX.coords[YetiX.hb_atm[i]][1] - YetiX.coords[j][1];
                        dz = YetiX.coords[YetiX.hb_atm[i]][2] - YetiX.coords[j][2];
                        dsq = (dx * dx + dy * dy + dz * dz);
                        int ihbtyp = YetiX.hboset[k][5];
                        ev6 = (YetiX.hbocoe[ihbtyp][1] / Math.pow(dsq, iihb)) - (YetiX.hbocoe[ihbtyp][2] / Math.pow(dsq, jjhb));
                        if (ev6 < 0) {
                           hbgeom(k);
                           ev6 = ev6 * YetiX.corfac;
                        }
                        YetiX.ehb_amplif = YetiX.ehb_amplif + ev6 * YetiX.hb_amp;
                     }
                  }
               }
            }
         }
         YetiX.etot = YetiX.etot + YetiX.ehb_amplif;
      } else {
         // Reset so a stale amplified value is never reported when no atoms are selected.
         YetiX.ehb_amplif = 0.0;
      }
   }//energ1()

   public static void energ1e() {
      //This routine sums up the electrostatic energy over the stored
      //interaction list and defines the global variables 'eel' and 'eel4'
      //for further use.
      YetiX.eel = YetiX.eel4 = 0.0;
      double d11 = Math.pow(YetiX.sw11, 2.0);
      double d12 = Math.pow(YetiX.sw12, 2.0);
      double fel1 = 332.4 / YetiX.eps;
      double fel2 = YetiX.f14 * 332.4 / YetiX.eps;

      for (int ncalc = 1; ncalc <= YetiX.keff; ncalc++) {

         int norig = YetiX.intpar[0][ncalc];
         int ntarg = YetiX.intpar[1][ncalc];
         int inttyp = YetiX.intpar[2][ncalc];
         double dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
         double dsq = dx * dx;
         // Only the electrostatic cutoff is used here. 1-4 pairs beyond sw12 are therefore left
         // out, whereas energ1 keeps them up to the largest cutoff.
         if (dsq >= d12) continue;

         double dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
         dsq = dsq + dy * dy;
         if (dsq >= d12) continue;

         double dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];
         dsq = dsq + dz * dz;
         if (dsq >= d12) continue;

         double ec;
         double dist;

         if (((inttyp == 1) || (inttyp == 17) || (inttyp == 2) || (inttyp == 18)
                 || (inttyp == 3) || (inttyp == 19)) && (dsq < d12)) {
//
//**        Coulombic energy
//
            ec = fel1 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;
            if (dsq > d11) {
               dist = Math.sqrt(dsq);
               double swiel = (Math.pow((YetiX.sw12 - dist), 2)) * (YetiX.sw12 + 2 * dist - 3 * YetiX.sw11) / (Math.pow((YetiX.sw12 - YetiX.sw11), 3));
               ec = ec * swiel;

            }
            YetiX.eel = YetiX.eel + ec;
         } else if (((inttyp == 0) || (inttyp == 5) || (inttyp == 16) || (inttyp == 21))) {
//
//**        Coulombic 1-4 energy
//
            ec = fel2 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;
            YetiX.eel4 = YetiX.eel4 + ec;
         } else if (inttyp >= 8 && inttyp <= 15 || inttyp >= 24 && inttyp <= 31) {
//
//**       Coulombic energy between metal center and ligand partners
//
            if (dsq < d12) {
               ec = fel1 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;
               if (dsq > d11) {
                  dist = Math.sqrt(dsq);
                  double swiel = (Math.pow((YetiX.sw12 - dist), 2)) * (YetiX.sw12 + 2 * dist - 3 * YetiX.sw11) / (Math.pow((YetiX.sw12 - YetiX.sw11), 3));
                  ec = ec * swiel;
               }
               YetiX.eel = YetiX.eel + ec;
            } else ec = 0.000;
         } else {
            ec = 0.000;
         }
      }//ncalc
   }//energ1e()

}
