public class Minimize {

  static int inttyp, jvar, nstore;

  private static void setup_met(int nprt) {

    /*   Section :  --------------------------------------------------------------
     *   Description :   Set up parameters for metal coordinating residues.
     *   ----------------------------------------------------------------------------
     */

    int jjlig = 0;
    double[][][] mecpar = new double[20][4][3];
    double[] emcw = new double[20];

    // Metals and elements are numbered from 1, and slot 0 stays unused, so jmet must stay below
    // 20.
    for (int n = 1; n <= YetiX.jmet; n++) {
      for (int k = 1; k <= 3; k++) {
        mecpar[n][k][1] = 0.0;
        mecpar[n][k][2] = 0.0;
      }

      if (YetiX.mecord[n] == 'y') {
        if (YetiX.cotype[n].equals("th") || YetiX.cotype[n].equals("spl")) {
          jjlig = 4;
        } else if (YetiX.cotype[n].equals("tbp") || YetiX.cotype[n].equals("sqp")) {
          jjlig = 5;
        } else if (YetiX.cotype[n].equals("oh")) {
          jjlig = 6;
        }

        for (int k = 1; k <= YetiX.nmetpar1; k++) {
          if ((YetiX.metparnam1[k][0].equals(YetiX.arnam[YetiX.meset1[n][0][0]][0])) &&
                  (YetiX.metparcn1[k] == jjlig)) {
            if (YetiX.metparnam1[k][1].equals("O")) {
              mecpar[n][1][1] = YetiX.metparr0e01[k][0];
              mecpar[n][1][2] = YetiX.metparr0e01[k][1];
            } else if (YetiX.metparnam1[k][1].equals("N")) {
              mecpar[n][2][1] = YetiX.metparr0e01[k][0];
              mecpar[n][2][2] = YetiX.metparr0e01[k][1];
            } else if (YetiX.metparnam1[k][1].equals("S")) {
              mecpar[n][3][1] = YetiX.metparr0e01[k][0];
              mecpar[n][3][2] = YetiX.metparr0e01[k][1];
            }
          }
        }

        emcw[n] = 0.0;
        for (int k = 1; k <= jjlig; k++) {
          // Only the first letter of the ligand atom name picks its O, N or S parameters.
          if (YetiX.arnam[YetiX.meset1[n][k - 1][1]][0].charAt(0) == 'O') {
            emcw[n] = emcw[n] + mecpar[n][1][2] * (1.0 - YetiX.mepfac[n]);
          } else if (YetiX.arnam[YetiX.meset1[n][k - 1][1]][0].charAt(0) == 'N') {
            emcw[n] = emcw[n] + mecpar[n][2][2] * (1.0 - YetiX.mepfac[n]);
          } else if (YetiX.arnam[YetiX.meset1[n][k - 1][1]][0].charAt(0) == 'S') {
            emcw[n] = emcw[n] + mecpar[n][3][2] * (1.0 - YetiX.mepfac[n]);
          }
        }
        // Scale by mepfac only after the emcw sum, which needs the unscaled e0 times (1 - mepfac).
        for (int k = 1; k <= 3; k++) {
          mecpar[n][k][2] = mecpar[n][k][2] * YetiX.mepfac[n];
        }
        YetiX.wlog(String.format(" Well depth of directional <MC> function/LFSE/radial term: %.3f/%.3f/%.3f\n", emcw[n], YetiX.elsf[n], YetiX.mepfac[n]));
        YetiX.emcw0[n] = emcw[n] + YetiX.elsf[n];
      }
    }


    /*   Convert r0/e0 of each metal and ligand element into 12-10 coefficients.
     */
    for (int j = 1; j <= YetiX.jmet; j++) {
      for (int k = 1; k <= 3; k++) {
        double r0 = mecpar[j][k][1];
        double e0 = mecpar[j][k][2];
        // Coefficients use the 5:6 ratio so a c12/r^12 - c10/r^10 term has its extremum at r0;
        // r0=2, e0=1 gives -20480 and -6144. Pairs left unset stay zero.
        YetiX.meccoe[j][k - 1][0] = -5.0 * e0 * Math.pow(r0, 12);
        YetiX.meccoe[j][k - 1][1] = -6.0 * e0 * Math.pow(r0, 10);
      }
    }
  } /*   end setup_met */

  private static void variableInteractions(int norig, int ntarg) {
    if ((YetiX.kvar > 0) && !((YetiX.arnum[norig][3] == 1)
            && (YetiX.arnum[ntarg][3] == 1))) {
      for (int m = 1; m < 2000; m++) {
        if ((YetiX.arnum[norig][1] == YetiX.varres[m]) || (YetiX.arnum[ntarg][1] == YetiX.varres[m])) {
          // Adds 16 at most once per pair, then stops scanning varres.
          inttyp = inttyp + 16;
          jvar = jvar + 1;
          break;
        }
      }
    }

    // Pre-increment fills slots 1 to 1000000 and leaves slot 0 unused.
    if (nstore < 1000000) {
      YetiX.intpar[0][++nstore] = norig;
      YetiX.intpar[1][nstore] = ntarg;
      YetiX.intpar[2][nstore] = inttyp;
    }
    else {
      YetiX.overload("emin: too many nonbonded interactions");
    }
  }
}
