public class Minimize {

    private static void energ4(int jres, int torflg) {
        // Calculation of new energy during ligand minimisation
        // (jres are spanned regions where the ligand atoms
        // are located)
        int jmetref;
        int[] imeref = new int[20];
        double ev, ec, dist, swiel, swivdw, swimet, swihb;
        double dsq;
        double dx, dy, dz;
        double d11, d12, d21, d22, d31, d32, d41, d42;
        double fel1, fel2;
        int norig,ntarg;
        int itoref;
        int ligtyp;
        int nhb,nmt;
        int ihbtyp,iihb,jjhb;

        /**********************************************************/
        /*        Initialisation of parameters to be used         */
        /**********************************************************/

        YetiX.etot = 0.0;

        // specifies the L-J parameters used for the hydrogen
        // bonds: E(Hb)=Aij/d^12-Cij/d^10

        iihb=6;
        jjhb=5;

        /*-----Useful quantities-----*/

        d11 = Math.pow(YetiX.sw11,2.0);
        d12 = Math.pow(YetiX.sw12,2.0);
        d21 = Math.pow(YetiX.sw21,2.0);
        d22 = Math.pow(YetiX.sw22,2.0);
        d31 = Math.pow(YetiX.sw31,2.0);
        d32 = Math.pow(YetiX.sw32,2.0);
        d41 = Math.pow(YetiX.sw41,2.0);
        d42 = Math.pow(YetiX.sw42,2.0);

        // fel2 is fel1 scaled by f14, for the 1,4 pairs.
        fel1 = 332.4 / YetiX.eps;
        fel2 = YetiX.f14 * 332.4 / YetiX.eps;

        // Layout of varreg[jres]: slots 1-2, 3-4, 5-6 and 9-10 bound the pair lists, metal m uses
        // slots 2m+9 and 2m+10, slot 27 is the torsion flag and 27+m the metal geometry flag. A
        // ninth metal would reach slot 27, and imeref holds indices up to 19.
        itoref = YetiX.varreg[jres][27];
        for (jmetref=1; jmetref<=YetiX.jmet; jmetref++) {
          imeref[jmetref] = YetiX.varreg[jres][jmetref+27];
        }

        /**********************************************************/

        /**********************************************************/
        /*                 vdw and coulombic energy               */
        /**********************************************************/

        /*-----1,3-pairs-----*/

        // coulombic

        if ( YetiX.varreg[jres][1] != YetiX.varreg[jres][2] )
          {
          for (int iproc=YetiX.varreg[jres][1]+1;
                   iproc<=YetiX.varreg[jres][2]; iproc++)
            {
              // 1,3 pairs get the switched coulomb term only, with no vdw.
              norig = YetiX.varel[0][iproc];
              ntarg = YetiX.varel[1][iproc];

              dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
              dsq = dx*dx;
              // dsq only grows as each axis is added, so a pair is dropped once a partial sum
              // reaches the outer cutoff, before the other axes are computed.
              if (dsq >= d12) continue;
              dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
              dsq += dy*dy;
              if (dsq >= d12) continue;
              dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];
              dsq += dz*dz;
              if (dsq >= d12) continue;
              ec = fel1 *
                     YetiX.charge[norig] *
                     YetiX.charge[ntarg]
                     /dsq;
              if (dsq > d11)
                {
                 dist = Math.sqrt(dsq);
                 // Cubic switch (sw12-r)^2(sw12+2r-3sw11)/(sw12-sw11)^3 is 1 at r=sw11 and 0 at
                 // r=sw12, so the energy fades smoothly. With sw11=8, sw12=10, r=9: 1*(10+18-24)/8
                 // = 0.5.
                 swiel=Math.pow(YetiX.sw12-dist,2.0)*(YetiX.sw12+2*dist-3*YetiX.sw11);
                 swiel/=Math.pow((YetiX.sw12-YetiX.sw11),3.0);
                 ec*=swiel;
                }

              YetiX.etot+=ec;
            }
          }

        /*-----Nonbonded pair interactions-----*/

        // coulombic

        if ( YetiX.varreg[jres][3] != YetiX.varreg[jres][4] )
          {
          for (int iproc=YetiX.varreg[jres][3]+1;
                   iproc<=YetiX.varreg[jres][4]; iproc++)
            {
              norig = YetiX.var14[0][iproc];
              ntarg = YetiX.var14[1][iproc];

              dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
              dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
              dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];

              // 1,4 pairs have no cutoff or switching and are always summed. Coulomb uses fel2 and
              // vdw is scaled by f14. Two atoms at the same spot give dsq 0 and an infinite term.
              dsq = dx*dx + dy*dy + dz*dz;
              ec = fel2 *
                     YetiX.charge[norig] *
                     YetiX.charge[ntarg]
                     /dsq;
              YetiX.etot+=ec;

              // vdw
              ev = YetiX.f14*
               (YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0]/
               Math.pow(dsq,6.0)-
               YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1]/
               Math.pow(dsq,3.0));

              YetiX.etot+=ev;
            }
          }

        /*-----Nonbonded non-pair interactions-----*/

        // vdw

        if ( YetiX.varreg[jres][5] != YetiX.varreg[jres][6] )
          {
          for (int iproc=YetiX.varreg[jres][5]+1;
                   iproc<=YetiX.varreg[jres][6]; iproc++)
            {
               norig = YetiX.varvdw[0][iproc];
               ntarg = YetiX.varvdw[1][iproc];

               dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
               dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
               dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];

               dsq = dx*dx + dy*dy + dz*dz;
               if (dsq < d22)
                 {
                   ev = 
                    (YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0]/
                    Math.pow(dsq,6.0)-
                    YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1]/
                    Math.pow(dsq,3.0));

                   if (dsq > d21)
                     {
                      dist = Math.sqrt(dsq);
                      swivdw=Math.pow(YetiX.sw22-dist,2.0)*(YetiX.sw22+2*dist-3*YetiX.sw21);
                      swivdw/=Math.pow((YetiX.sw22-YetiX.sw21),3.0);
                      ev*=swivdw;
                     }
                   YetiX.etot+=ev;
                 }

               // coulombic
               if (dsq < d12)
                 {
                   ec = fel1 *
                       YetiX.charge[norig] *
                       YetiX.charge[ntarg]
                       /dsq;
                   if (dsq > d11)
                     {
                      dist = Math.sqrt(dsq);
                      swiel=Math.pow(YetiX.sw12-dist,2.0)*(YetiX.sw12+2*dist-3*YetiX.sw11);
                      swiel/=Math.pow((YetiX.sw12-YetiX.sw11),3.0);
                      ec*=swiel;
                     }

                   YetiX.etot+=ec;
                  }

            }
          }

        /*-----Hydrogen bonded pair interactions-----*/

        /* hydrogen bonds */

        if ( YetiX.varreg[jres][9] != YetiX.varreg[jres][10] )
          {
          for (int iproc=YetiX.varreg[jres][9]+1;
               iproc<=YetiX.varreg[jres][10]; iproc++)
            {
               nhb = YetiX.varhb[iproc];
               norig = YetiX.hboset[nhb][1];
               ntarg = YetiX.hboset[nhb][2];

               dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
               dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
               dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];

               dsq = dx*dx + dy*dy + dz*dz;

              if (dsq < d32)
                 {
                   ihbtyp = YetiX.hboset[nhb][5];
                                      // type of hydrogen bond
                   ev = (YetiX.hbocoe[ihbtyp][1]/
                        Math.pow(dsq,iihb)-
                        YetiX.hbocoe[ihbtyp][2]/
                        Math.pow(dsq,jjhb));

                   if (dsq > d31)
                     {
                      dist = Math.sqrt(dsq);
                      swihb=Math.pow(YetiX.sw32-dist,2.0)*(YetiX.sw32+2*dist-3*YetiX.sw31);
                      swihb/=Math.pow((YetiX.sw32-YetiX.sw31),3.0);
                      ev*=swihb;

                     }

                   // corfac is read right after this call, so hbgeom must stay before the scaling.
                   // Only attractive (negative) energy is scaled.
                   hbgeom(nhb);

                   if (ev < 0.0)
                       ev*=YetiX.corfac;

                   YetiX.etot+=ev;
                 }

               // Hydrogen bonded and metal pairs also get the switched coulomb term, tested on its
               // own cutoff rather than as an else of the short-range term.
               if (dsq < d12)
                 {
                   ec = fel1 *
                       YetiX.charge[norig] *
                       YetiX.charge[ntarg]
                       /dsq;

                   if (dsq > d11)
                     {
                      dist = Math.sqrt(dsq);
                      swiel=Math.pow(YetiX.sw12-dist,2.0)*(YetiX.sw12+2*dist-3*YetiX.sw11);
                      swiel/=Math.pow((YetiX.sw12-YetiX.sw11),3.0);
                      ec*=swiel;
                     }

                   YetiX.etot+=ec;
                 }
            }
          }

        /*-----Metal interactions-----*/

        /* metal atoms */
        for (jmetref=1; jmetref<=YetiX.jmet; jmetref++)
        if ( YetiX.varreg[jres][2*jmetref+9] != YetiX.varreg[jres][2*jmetref+10] )
          {
          for (int iproc=YetiX.varreg[jres][2*jmetref+9]+1;
               iproc<=YetiX.varreg[jres][2*jmetref+10]; iproc++)
            {
               nmt = YetiX.varmet[jmetref][iproc];
               norig = YetiX.meset2[jmetref][nmt][0];
               ntarg = YetiX.meset2[jmetref][nmt][1];

               dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
               dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
               dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];

               dsq = dx*dx + dy*dy + dz*dz;

              if (dsq < d42)
                 {
                   // Ligand donor types count from 1 while meccoe's second index counts from 0.
                   ligtyp = YetiX.meset2[jmetref][nmt][4]; // type of ligand donor
                                      // atom involved in metal-dipole int.
                   ev = (YetiX.meccoe[jmetref][ligtyp-1][0]/
                        Math.pow(dsq,6.0)-
                        YetiX.meccoe[jmetref][ligtyp-1][1]/
                        Math.pow(dsq,5.0));

                   if (dsq > d41)
                     {
                      dist = Math.sqrt(dsq);
                      swimet=Math.pow(YetiX.sw42-dist,2.0)*(YetiX.sw42+2*dist-3*YetiX.sw41);
                      swimet/=Math.pow((YetiX.sw42-YetiX.sw41),3.0);
                      ev*=swimet;

                     }

                   YetiX.etot+=ev;
                 }

               if (dsq < d12)
                 {
                   ec = fel1 *
                       YetiX.charge[norig] *
                       YetiX.charge[ntarg]
                       /dsq;

                   if (dsq > d11)
                     {
                      dist = Math.sqrt(dsq);
                      swiel=Math.pow(YetiX.sw12-dist,2.0)*(YetiX.sw12+2*dist-3*YetiX.sw11);
                      swiel/=Math.pow((YetiX.sw12-YetiX.sw11),3.0);
                      ec*=swiel;
                     }

                   YetiX.etot+=ec;
                 }
            }
          }


        /**********************************************************/

        /**********************************************************/
        /*           Torsional and other energy contributions     */
        /**********************************************************/

        /*-----Torsion and improper energy-----*/

        if (itoref == 1 && YetiX.nator > 0 && torflg == 1)
        {
            energ3v ( jres );
            YetiX.etot += YetiX.etor;
        }

        /*-----Metal energy-----*/

        for (jmetref=1; jmetref<=YetiX.jmet; jmetref++)
        {
            // The metal geometry term needs both the global 'y' order flag and this region's flag
            // from varreg.
            if ( YetiX.mecord [jmetref] == 'y' )
            {
                if(imeref[jmetref] == 1)
                {
                    megeom1 ( jmetref );
                    YetiX.etot = YetiX.etot + YetiX.emc[jmetref];
                }
            }
        }

        /**********************************************************/

        /**********************************************************/
        /*            Constraints on the energy                   */ 
        /**********************************************************/

        // Add coordinate-based contraints: try to bring the pairs
        // of atoms iconstr and jconstr to be separated by an
        // equilibrium distance r0_constr with an elastic constant
        // k_constr

        if (YetiX.constraintFlag)
          {
            // Reset on every call so the sum reflects the current coordinates. Each term is
            // k(d-r0)^2 with no factor 1/2: k=10, d=3.5, r0=3 gives 2.5.
            YetiX.enb_constr=0.0;
            for (int p=0; p<YetiX.nconstr; p++)
              {
                dx = YetiX.coords[YetiX.iconstr[p]][0] - YetiX.coords[YetiX.jconstr[p]][0];
                dy = YetiX.coords[YetiX.iconstr[p]][1] - YetiX.coords[YetiX.jconstr[p]][1];
                dz = YetiX.coords[YetiX.iconstr[p]][2] - YetiX.coords[YetiX.jconstr[p]][2];
                dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
                YetiX.enb_constr += YetiX.k_constr[p]*Math.pow(dist-YetiX.r0_constr[p],2.0);
              }
            YetiX.etot+=YetiX.enb_constr;
          }

        // Now, try to amplify the energy of selected hydrogen
        // bonds

        if (YetiX.hb_act > 0)
          {
          YetiX.ehb_amplif=0.0;

          for (int act=0; act<YetiX.hb_act; act++)
            {
            // Take atom as Hb acceptor
            if (YetiX.arnum[YetiX.hb_atm[act]][6] < 0)
              {
              for (int donor=YetiX.nstart; donor<=YetiX.nend; donor++)
                {
                // check if the numbered atom is involved in an H-Bond as
                // a donor
                if (YetiX.arnum[donor][6] > 0)
                {
                  // Scans hboset from 1 until an entry with 0 in column 0, or 45000. Every
                  // matching entry is counted, so a repeated pair is amplified twice. This term
                  // has no cutoff or switching, unlike the main hydrogen bond loop.
                  for (int hb=1; hb<=45000 && YetiX.hboset[hb][0] != 0; hb++)
                      {
                       if (YetiX.hboset[hb][2] == YetiX.hb_atm[act] && 
                           YetiX.hboset[hb][1] == donor )
                        {
                        dx = YetiX.coords[YetiX.hb_atm[act]][0] - YetiX.coords[donor][0];
                        dy = YetiX.coords[YetiX.hb_atm[act]][1] - YetiX.coords[donor][1];
                        dz = YetiX.coords[YetiX.hb_atm[act]][2] - YetiX.coords[donor][2];
                        dsq = dx*dx + dy*dy + dz*dz;
                        ihbtyp = YetiX.hboset[hb][5]; // type of hydrogen bond
                        ev = (YetiX.hbocoe[ihbtyp][1]/
                              Math.pow(dsq,iihb) - YetiX.hbocoe[ihbtyp][2]/
                              Math.pow(dsq,jjhb));
                        // Here hbgeom runs only for attractive energy, while the main loop calls
                        // it for every pair within range.
                        if (ev < 0.0) {
                             hbgeom(hb);
                             ev*=YetiX.corfac;
                            }
                        // The amplified term comes on top of the normal hydrogen bond energy
                        // already in etot.
                        YetiX.ehb_amplif += ev*YetiX.hb_amp;
                        }
                    }
                  }
                }
              }

            // Take atom as Hb donor
            else if (YetiX.arnum[YetiX.hb_atm[act]][6] > 0)
              {
              for (int accept=YetiX.nstart; accept<=YetiX.nend; accept++)
                {
                if (YetiX.arnum[accept][6] < 0) // check if the numbered atom is
                                      // involved in an H-Bond as an acceptor
                  {
                  for (int hb=1; hb<=45000 && YetiX.hboset[hb][0] != 0; hb++)
                      {
                       if (YetiX.hboset[hb][1] == YetiX.hb_atm[act] &&
                           YetiX.hboset[hb][2] == accept)
                        {
                        dx = YetiX.coords[YetiX.hb_atm[act]][0] - YetiX.coords[accept][0];
                        dy = YetiX.coords[YetiX.hb_atm[act]][1] - YetiX.coords[accept][1];
                        dz = YetiX.coords[YetiX.hb_atm[act]][2] - YetiX.coords[accept][2];
                        dsq = dx*dx + dy*dy + dz*dz;
                        ihbtyp = YetiX.hboset[hb][5]; // type of hydrogen bond
                        ev = (YetiX.hbocoe[ihbtyp][1]/
                              Math.pow(dsq,iihb) - YetiX.hbocoe[ihbtyp][2]/
                              Math.pow(dsq,jjhb));
                        if (ev < 0.0) {
                             hbgeom(hb);
                             ev*=YetiX.corfac;
                            }
                        YetiX.ehb_amplif += ev*YetiX.hb_amp;
                        }
                    }
                  }
                }
              }
            }
            YetiX.etot+=YetiX.ehb_amplif;
          }
          else
          {
            // Cleared so no value from an earlier call is left when amplification is off.
            YetiX.ehb_amplif=0.0;
          }

    }

    public static void chargeTransferInit(int nprt) {

        /* ---------------------------------------------- */
        /* assign parameters for metal center interactions */
        /* ----------------------------------------------- */

        if (YetiX.mmet > 0) {

            /* Match metal parameters to residues */

            int i, j;
            int found;
            // First pass needs both metal name and coordination number to match. If that fails,
            // the second pass matches the name alone and adopts the entry's coordination number.
            // In either pass a later match overwrites an earlier one, so the last matching entry
            // wins.
            for (i = 1; i <= YetiX.mmet; i++) {
                found = 0;
                for (j = 1; j <= YetiX.nmetpar2; j++) {
                    if (YetiX.metparnam2[j].equals(YetiX.arnam[YetiX.mtctr[i][0]][0]) && YetiX.metparcn2[j] == YetiX.nlig[i]) {
                        found = 1;
                        YetiX.mtctr[i][1] = YetiX.metparcn2[j];
                        YetiX.mtlct[i][0] = YetiX.metparfr2[0][j];
                        YetiX.mtlct[i][1] = YetiX.metparfr2[1][j];
                        YetiX.mtlct[i][2] = YetiX.metparfr2[2][j];
                        YetiX.mtlct[i][3] = YetiX.metparfr2[3][j];
                        YetiX.mtlct[i][4] = YetiX.metparfr2[4][j];
                        YetiX.mtlct[i][5] = YetiX.metparfr2[5][j];
                    }
                }
                if (found == 0) {
                    for (j = 1; j <= YetiX.nmetpar2; j++) {
                        if (YetiX.metparnam2[j].equals(YetiX.arnam[YetiX.mtctr[i][0]][0])) {
                            found = 1;
                            YetiX.mtctr[i][1] = YetiX.metparcn2[j];
                            YetiX.mtlct[i][0] = YetiX.metparfr2[0][j];
                            YetiX.mtlct[i][1] = YetiX.metparfr2[1][j];
                            YetiX.mtlct[i][2] = YetiX.metparfr2[2][j];
                            YetiX.mtlct[i][3] = YetiX.metparfr2[3][j];
                            YetiX.mtlct[i][4] = YetiX.metparfr2[4][j];
                            YetiX.mtlct[i][5] = YetiX.metparfr2[5][j];
                        }
                    }
                }
                if (found == 1) {
                    j = YetiX.mtctr[i][0];
                } else {
                    // j is reused here only to look up the atom for the message.
                    j = YetiX.mtctr[i][0];
                    YetiX.logText.append(String.format(" No charge-transfer entry found in parameter file for %5d %-15s",
                            YetiX.arnum[j][0], YetiX.arlab[j]));
                }
            }

            /* check assignment of donor/acceptor atoms */

            if (YetiX.ctdflg == 'd') {
                for (i = 1; i <= YetiX.mmet; i++) {
                    // With directional assignment, a factor of exactly 1.0 is reported as
                    // inconsistent.
                    if (YetiX.mepfac[i] == 1.0) {
                        YetiX.logText.append(String.format(" Warning: Inconsistent directionality assignment for %5d %-15s\n",
                                YetiX.arnum[YetiX.meset1[i][0][0]][0], YetiX.arlab[YetiX.meset1[i][0][0]]));
                    }
                }
            }

            /* Evaluate local interactions */

            for (i = 1; i <= YetiX.mmet; i++) {
                // Runs for every center, including those with no parameter match, which keep
                // whatever mtctr[i][1] and mtlct[i] already held.
                chargeTransferL(nprt, YetiX.ctdflg, YetiX.mtctr[i][0], i, YetiX.mtctr[i][1]);
            }

            /* Evaluate global metal center interactions */
            /* invoke version for only one metal center in active site if present */

            if (YetiX.cuflg == 'n') {
                if (YetiX.mmet > 1) {
                    chargeTransferG(nprt, YetiX.mmet, YetiX.mtctr);
                } else {
                    chargeTransferS(nprt, YetiX.mtctr[1][0]);
                }
            }
        }
    }

}
