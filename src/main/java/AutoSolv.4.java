import static java.lang.Math.*;

/**
 * All results come back through shared static fields (d1, a1 to a3, xp to zp, xnew to znew, ilp
 * and YetiX.dvlp), so a caller must read them before the next call overwrites them.
 */
public class AutoSolv {

    static double[][] hevcrd = new double[12000][3];
    /**
     * Indexed as [atom][lone pair slot 0..2][x, y, z], so atom indices stay below 12000 and at
     * most three lone pairs per atom are held.
     */
    static double[][][] lpvcrd = new double[12000][3][3];
    static double[][] mata = new double[5][5];
    static double[][] matc = new double[5][5];

    // Geometry calculation commonly used variables

    static double a1, a2, a3, d1;

    /**
     * Inputs to externCoord1: bond length, bond angle and torsion of the new atom; the angles are
     * in degrees because they are multiplied by eps.
     */
    static double dx, ax, tx;

    static double xp, yp, zp;

    static double xnew, ynew, znew;

    /**
     * One-based slot of the lone pair closest in angle, set by hbgeom3 and megeom3; 0 only until
     * the first lone pair is measured.
     */
    static int ilp;

    // ************************************************************************************************************
    // ****                      Routine to DEFINE EXTERN COORDINATES                                          ****
    // ************************************************************************************************************

    private static void externCoord1(int nab, int naa, int na) {


        int i, j, k, m, n, nna;

        int[][] conn = new int[8][8];
        double[][] vecin = new double[8][4];
        double[][] vecex = new double[8][4];
        // These local mata and matc shadow the static 5x5 fields, so the static ones are not
        // touched here; indices 1..3 are used.
        double[][] mata = new double[4][4];
        double[][] matb = new double[4][4];
        double[][] matc = new double[4][4];

        double x, y, z, xx, yy, zz;
        double tau, eps;  // factors to convert Degree <-> Radial and inverse

        tau = 180.0 / Math.acos(-1.0);  // 57.2957795;
        eps = Math.acos(-1.0) / 180.;

        // The zeros above the diagonal are relied on: the placement loop skips any entry below 2,
        // so every chain runs 2, 3, ..., nna.
        for (i = 0; i <= 7; i++)
            for (j = 0; j <= 7; j++)
                conn[i][j] = 0;

        // Connection table: conn[i][k] = i - k + 1, the atom itself followed by the atoms preceding it
        conn[1][1] = 1;
        conn[2][1] = 2;
        conn[3][1] = 3;
        conn[4][1] = 4;
        conn[5][1] = 5;
        conn[6][1] = 6;
        conn[7][1] = 7;
        conn[2][2] = 1;
        conn[3][2] = 2;
        conn[4][2] = 3;
        conn[5][2] = 4;
        conn[6][2] = 5;
        conn[7][2] = 6;
        conn[3][3] = 1;
        conn[4][3] = 2;
        conn[5][3] = 3;
        conn[6][3] = 4;
        conn[7][3] = 5;
        conn[4][4] = 1;
        conn[5][4] = 2;
        conn[6][4] = 3;
        conn[7][4] = 4;
        conn[5][5] = 1;
        conn[6][5] = 2;
        conn[7][5] = 3;
        conn[6][6] = 1;
        conn[7][6] = 2;
        conn[7][7] = 1;


        for (n = 1; n <= 7; n++) {
            vecin[n][1] = 0.0;
            vecin[n][2] = 0.0;
            vecin[n][3] = 0.0;
            vecex[n][1] = 0.0;
            vecex[n][2] = 0.0;
            vecex[n][3] = 0.0;
        }

        vecex[0][1] = 0.0;
        vecex[0][2] = 0.0;
        vecex[0][3] = 0.0;

        vecex[1][1] = 0.0;
        vecex[1][2] = 0.0;
        vecex[1][3] = 0.0;

        // The X coordinate axes unit reference point
        vecex[2][1] = 1.0;
        vecex[2][2] = 0.0;
        vecex[2][3] = 0.0;

        // The XY plane unit reference point
        vecex[3][1] = 1.0;
        vecex[3][2] = 1.0;
        vecex[3][3] = 0.0;

        // Coordinates of the 3 reference atoms
        vecex[4][1] = YetiX.coords[nab][0];
        vecex[4][2] = YetiX.coords[nab][1];
        vecex[4][3] = YetiX.coords[nab][2];

        vecex[5][1] = YetiX.coords[naa][0];
        vecex[5][2] = YetiX.coords[naa][1];
        vecex[5][3] = YetiX.coords[naa][2];

        vecex[6][1] = YetiX.coords[na ][0];
        vecex[6][2] = YetiX.coords[na ][1];
        vecex[6][3] = YetiX.coords[na ][2];

             m = 0; // Atom index
        // Point 1 refers to index 0 for its neighbours, so vecex[0] must stay at the origin.
        for(j = 1; j <= 6; j++) {   // Convert cartesian coordinate to internal bond, angle and torsion

             m++;

            Hydpos.internCoord(m,  vecex[m][1],        vecex[m][2],        vecex[m][3],
                              vecex[conn[m][2]][1],  vecex[conn[m][2]][2], vecex[conn[m][2]][3],
                              vecex[conn[m][3]][1],  vecex[conn[m][3]][2], vecex[conn[m][3]][3],
                              vecex[conn[m][4]][1],  vecex[conn[m][4]][2], vecex[conn[m][4]][3]);

            vecin[m][1] = Hydpos.bondDist;  // Distance
            vecin[m][2] = Hydpos.bondAng1;  // Bond angle
            vecin[m][3] = Hydpos.torsAng;   // Dihedral angle
        }

        // Internal coordinates of the new atom
        vecin[7][1] = dx;
        vecin[7][2] = ax;
        vecin[7][3] = tx;
        //  Convert to external coordinates
       for (nna = 1; nna <= 7; nna++) {
           // Reset to identity so each atom's chain starts from an unrotated frame.
           mata[1][1] = 1.0;
           mata[1][2] = 0.0;
           mata[1][3] = 0.0;
           mata[2][1] = 0.0;
           mata[2][2] = 1.0;
           mata[2][3] = 0.0;
           mata[3][1] = 0.0;
           mata[3][2] = 0.0;
           mata[3][3] = 1.0;
           xx = 0.0;
           yy = 0.0;
           zz = 0.0;

           int icon = 7;
           for (m = 1; m <= 7; m++) {
               // Walking icon from 7 down visits the atoms in chain order; for nna = 7 that gives
               // n = 1 (skipped), then 2 to 7.
               n = conn[nna][icon];

               // icon moves one column on every pass, whether the entry is skipped or used.
               if (n < 2)
                   icon--;
               else {

                   // Local rotation for the bond angle and torsion of atom n; only its first
                   // column, scaled by the bond length, gives the step to atom n.
                   matb[1][1] = -cos(vecin[n][2] * eps);
                   matb[1][2] = -sin(vecin[n][2] * eps);
                   matb[1][3] = 0.0;
                   matb[2][1] =  sin(vecin[n][2] * eps) * cos(vecin[n][3] * eps);
                   matb[2][2] = -(cos(vecin[n][2] * eps) * cos(vecin[n][3] * eps));
                   matb[2][3] = -sin(vecin[n][3] * eps);
                   matb[3][1] =  sin(vecin[n][2] * eps) * sin(vecin[n][3] * eps);
                   matb[3][2] = -(cos(vecin[n][2] * eps) * sin(vecin[n][3] * eps));
                   matb[3][3] = cos(vecin[n][3] * eps);
                   for (i = 1; i <= 3; i++) {
                       for (j = 1; j <= 3; j++) {
                           matc[i][j] = 0.0;
                           for (k = 1; k <= 3; k++) {
                               matc[i][j] += mata[i][k] * matb[k][j];
                           }
                       }
                   }
                   x = matc[1][1] * vecin[n][1] + xx;
                   y = matc[2][1] * vecin[n][1] + yy;
                   z = matc[3][1] * vecin[n][1] + zz;
                   xx = x;
                   yy = y;
                   zz = z;
                   // Copied back only after the full product, because matc is built from mata and
                   // writing in place would corrupt the remaining terms.
                   mata[1][1] = matc[1][1];
                   mata[1][2] = matc[1][2];
                   mata[1][3] = matc[1][3];
                   mata[2][1] = matc[2][1];
                   mata[2][2] = matc[2][2];
                   mata[2][3] = matc[2][3];
                   mata[3][1] = matc[3][1];
                   mata[3][2] = matc[3][2];
                   mata[3][3] = matc[3][3];
                   icon--;
               }


           }
           // Only the pass for the new atom is written out.
           if (nna == 7) {  // output the new atom position
               // Negating x and z is a 180 degree turn about the y axis.
               xnew = -xx;
               ynew =  yy;
               znew = -zz;
            }
        } // nna
    }


    // ************************************************************************************************************
    // ****   H-bond geometry: H...A distance, D-H...A angle and smallest angle of H-A vector to a Lone Pair   ****
    // ************************************************************************************************************

    private static void hbgeom3(int nd, int nh, int na, int nlp) {

        int k;

        double[] vhd = new double[4], vha = new double[4], val = new double[4];
        double cos, dv, tau, a2;

        tau = 180.0 / Math.acos(-1.0);

        // Default values
         d1 = 0.0;
         a1 = 0.0;

         YetiX.dvlp = 0.0;
         ilp = 0;

        // Coordinates
        double xd, yd, zd, xh, yh, zh, xa, ya, za;
        xd = YetiX.coords[nd][0];
        yd = YetiX.coords[nd][1];
        zd = YetiX.coords[nd][2];

        xh = YetiX.coords[nh][0];
        yh = YetiX.coords[nh][1];
        zh = YetiX.coords[nh][2];

        xa = YetiX.coords[na][0];
        ya = YetiX.coords[na][1];
        za = YetiX.coords[na][2];

        // The dot product of (H - D) and (H - A) equals that of (D - H) and (A - H), so a1 is the
        // D-H...A angle at H. For D (0,0,0), H (1,0,0) and A (3,0,0), cos = -1 and a1 = 180.
        vhd[1] = xh - xd;
        vhd[2] = yh - yd;
        vhd[3] = zh - zd;
        dv = sqrt(vhd[1] * vhd[1] + vhd[2] * vhd[2] + vhd[3] * vhd[3]);

        for (k = 1; k <= 3; k++) {
            vhd[k] = vhd[k] / dv;
        }

        vha[1] = xh - xa;
        vha[2] = yh - ya;
        vha[3] = zh - za;
        dv = sqrt(vha[1] * vha[1] + vha[2] * vha[2] + vha[3] * vha[3]);

        d1 = dv;

        for (k = 1; k <= 3; k++) {
            vha[k] = vha[k] / dv;
        }

        cos = 0.0;
        for (k = 1; k <= 3; k++) {
            cos = cos + vhd[k] * vha[k];
        }

        // Rounding can push the dot product of unit vectors just past ±1, where acos would return
        // NaN. Coincident points give dv = 0 and NaN, which this clamp passes through.
        if (cos > 1.0)
            cos = 1.0;
        else if (cos < -1.0)
            cos = -1.0;

        a1 = acos(cos) * tau;

        val[1] = lpvcrd[na][0][0] - xa;
        val[2] = lpvcrd[na][0][1] - ya;
        val[3] = lpvcrd[na][0][2] - za;
        dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);
        for (k = 1; k <= 3; k++) {
            val[k] = val[k] / dv;
        }

        cos = 0.0;
        for (k = 1; k <= 3; k++) {
            cos = cos + vha[k] * val[k];
        }

        if (cos > 1.0)
            cos = 1.0;
        else if (cos < -1.0)
            cos = -1.0;

        // Angle at A between A to LP and A to H. The first lone pair is always read, even when nlp
        // is below 1.
        YetiX.dvlp = acos(cos) * tau;  // # 1st LP of A to H-A vector
        ilp = 1;
        if (nlp > 1) {
            val[1] = lpvcrd[na][1][0] - xa;
            val[2] = lpvcrd[na][1][1] - ya;
            val[3] = lpvcrd[na][1][2] - za;
            dv = sqrt( val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);
            for ( k = 1; k <= 3; k++ ) {
                val[k] = val[k] / dv;
            }
            cos = 0.0;
            for (k = 1; k <= 3; k++) {
                cos = cos + vha[k] * val[k];
            }
            if (cos > 1.0)
                cos = 1.0;
            else if (cos < -1.0)
                cos = -1.0;
            a2 = acos(cos) * tau;
            // Strict less-than keeps the lower slot on a tie.
            if ( a2 < YetiX.dvlp ) {
                YetiX.dvlp = a2;  // # 2nd LP of A to H-A vector
                ilp = 2;
            }
        }
        if ( nlp > 2 ) {
            val[1] = lpvcrd[na][2][0] - xa;
            val[2] = lpvcrd[na][2][1] - ya;
            val[3] = lpvcrd[na][2][2] - za;
            dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);
            for (k = 1; k <= 3; k++) {
                val[k] = val[k] / dv;
            }
            cos = 0.0;
            for (k = 1; k <= 3; k++) {
                cos = cos + vha[k] * val[k];
            }
            if (cos > 1.0)
                cos = 1.0;
            else if (cos < -1.0)
                cos = -1.0;
            a2 = acos(cos) * tau;
            if (a2 < YetiX.dvlp) {
                YetiX.dvlp = a2; // # 3rd LP of A to H-A vector
                ilp = 3;
            }
        }
    }

    // ************************************************************************************************************
    // ****   Metal bond geometry: M...A distance and smallest angle of M-A vector to a Lone Pair of A         ****
    // ************************************************************************************************************

    private static void megeom3(int nm, int na, int nlp) {

        int k;

        double[] vma = new double[4], val = new double[4];
        double cos, dv, tau, a2;

        tau = 180.0 / Math.acos(-1.0);

        // Default values
        d1 = 0.0;
        YetiX.dvlp = 0.0;
        ilp = 0;

        // Coordinates
        double xd, yd, zd, xa, ya, za;
        xd = YetiX.coords[nm][0];
        yd = YetiX.coords[nm][1];
        zd = YetiX.coords[nm][2];

        xa = YetiX.coords[na][0];
        ya = YetiX.coords[na][1];
        za = YetiX.coords[na][2];

        // Points from A to M, so the angle below is measured at A between the metal and each lone
        // pair.
        vma[1] = xd - xa;
        vma[2] = yd - ya;
        vma[3] = zd - za;
        dv = sqrt(vma[1] * vma[1] + vma[2] * vma[2] + vma[3] * vma[3]);

        d1 = dv;

        for (k = 1; k <= 3; k++) {
            vma[k] = vma[k] / dv;
        }

        val[1] = lpvcrd[na][0][0] - xa;
        val[2] = lpvcrd[na][0][1] - ya;
        val[3] = lpvcrd[na][0][2] - za;
        dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);

        for (k = 1; k <= 3; k++)
            val[k] = val[k] / dv;

        cos = 0.0;
        for (k = 1; k <= 3; k++)
            cos = cos + vma[k] * val[k];

        if ( cos > 1.0 )
            cos = 1.0;
        else if ( cos < -1.0 )
            cos = -1.0;

        YetiX.dvlp = acos(cos) * tau;  // # 1st LP of A to M-A vector
        ilp = 1;

        if ( nlp > 1 ) {
            val[1] = lpvcrd[na][1][0] - xa;
            val[2] = lpvcrd[na][1][1] - ya;
            val[3] = lpvcrd[na][1][2] - za;
            dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);

            for (k = 1; k <= 3; k++)
                val[k] = val[k] / dv;

            cos = 0.0;
            for (k = 1; k <= 3; k++)
                cos = cos + vma[k] * val[k];

            if (cos > 1.0)
                cos = 1.0;
            else if (cos < -1.0)
                cos = -1.0;

            a2 = acos(cos) * tau;
            if (a2 < YetiX.dvlp) {
                YetiX.dvlp = a2;  // # 2nd LP of A to M-A vector
                ilp = 2;
            }
        }

        if (nlp > 2) {
            val[1] = lpvcrd[na][2][0] - xa;
            val[2] = lpvcrd[na][2][1] - ya;
            val[3] = lpvcrd[na][2][2] - za;
            dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);

            for (k = 1; k <= 3; k++) {
                val[k] = val[k] / dv;
            }

            cos = 0.0;
            for (k = 1; k <= 3; k++) {
                cos = cos + vma[k] * val[k];
            }

            if (cos > 1.0)
                cos = 1.0;
            else if (cos < -1.0)
                cos = -1.0;
            a2 = acos(cos) * tau;
            if (a2 < YetiX.dvlp) {
                YetiX.dvlp = a2;  // # 3rd LP of A to M-A vector
                ilp = 3;
            }
        }
    }

    // **************************************************************
    // ****                  Subroutine VEC_GEOM                 ****
    // ****                                                      ****
    // ****   nclass = 1; H vector of nh  - LP jlp2 of na        ****
    // ****   nclass = 2; H vector of nh  - H vector of na       ****
    // ****   nclass = 3; LP jlp1 of nh   - LP jlp2 of na        ****
    // **************************************************************

    private static void vec_geom(int nclass, int nh, int na, int jlp1, int jlp2) {
        int k;


        // d1, a1,a2,a3 > module varibles

        double cos1, cos2, cos3, tau, dv;

        double[] v1 = new double[4], v2 = new double[4], v12 = new double[4], vp1 = new double[4], vp2 = new double[4];
        double x1, x2, y1, y2, z1, z2;

        x1 = x2 = y1 = y2 = z1 = z2 = 0.0;
        dv = 0.0;

        tau = 180. / Math.acos(-1.0);

        d1 = 0.0;
        a1 = 0.0;
        a2 = 0.0;
        a3 = 0.0;

        if (nclass == 1) {
            x1 = hevcrd[nh][0];
            y1 = hevcrd[nh][1];
            z1 = hevcrd[nh][2];
            x2 = lpvcrd[na][jlp2 - 1][0];
            y2 = lpvcrd[na][jlp2 - 1][1];
            z2 = lpvcrd[na][jlp2 - 1][2];

        } else if(nclass == 2) {
            x1 = hevcrd[nh ][0];
            y1 = hevcrd[nh ][1];
            z1 = hevcrd[nh ][2];

            x2  = hevcrd[na][0];
            y2  = hevcrd[na][1];
            z2  = hevcrd[na][2];

        } else if(nclass == 3) {
            x1 = lpvcrd[nh][jlp1 - 1][0];
            y1 = lpvcrd[nh][jlp1 - 1][1];
            z1 = lpvcrd[nh][jlp1 - 1][2];
            x2 = lpvcrd[na][jlp2 - 1][0];
            y2 = lpvcrd[na][jlp2 - 1][1];
            z2 = lpvcrd[na][jlp2 - 1][2];
        }

        v12[1] = x1 - x2;
        v12[2] = y1 - y2;
        v12[3] = z1 - z2;
        // d1 is the distance between the two vector tips, not between the atoms.
        d1 = sqrt(v12[1] * v12[1] + v12[2] * v12[2] + v12[3] * v12[3]);

        // Midpoint of the two tips. a1 is the angle at this point between the directions from nh
        // and from na; a2 is the angle at nh between tip 1 and the midpoint; a3 is the angle at na
        // between tip 2 and the midpoint. For nh at (0,0,0), na at (2,0,0) and both tips at
        // (1,0,0), d1 = 0, a1 = 180 and a2 = a3 = 0.
        xp = 0.5 * (x1 + x2);
        yp = 0.5 * (y1 + y2);
        zp = 0.5 * (z1 + z2);

        vp1[1] = xp - YetiX.coords[nh][0];
        vp1[2] = yp - YetiX.coords[nh][1];
        vp1[3] = zp - YetiX.coords[nh][2];

        dv = sqrt(vp1[1] * vp1[1] + vp1[2] * vp1[2] + vp1[3] * vp1[3]);

        for (k = 1; k <= 3; k++)
            vp1[k] = vp1[k] / dv;

        vp2[1] = xp - YetiX.coords[na][0];
        vp2[2] = yp - YetiX.coords[na][1];
        vp2[3] = zp - YetiX.coords[na][2];

        dv = sqrt(vp2[1] * vp2[1] + vp2[2] * vp2[2] + vp2[3] * vp2[3]);
        for (k = 1; k <= 3; k++)
             vp2[k] = vp2[k] / dv;

        cos1 = 0.0;

        for (k = 1; k <= 3; k++)
            cos1 = cos1 + vp1[k] * vp2[k];

        if (cos1 > 1.0)
            cos1 = 1.0;
        else if (cos1 < -1.0)
            cos1 = -1.0;

        a1 = acos(cos1) * tau;

        v1[1] = x1 - YetiX.coords[nh][0];
        v1[2] = y1 - YetiX.coords[nh][1];
        v1[3] = z1 - YetiX.coords[nh][2];
        dv = sqrt(v1[1] * v1[1] + v1[2] * v1[2] + v1[3] * v1[3]);

        for (k = 1; k <= 3; k++)
            v1[k] = v1[k] / dv;

        cos2 = 0.0;

        for (k = 1; k <= 3; k++)
            cos2 = cos2 + v1[k] * vp1[k];

        if (cos2 > 1.0)
            cos2 = 1.0;
        else if (cos2 < -1.0)
            cos2 = -1.0;

        a2 = acos(cos2) * tau;

        v2[1] = x2 - YetiX.coords[na][0];
        v2[2] = y2 - YetiX.coords[na][1];
        v2[3] = z2 - YetiX.coords[na][2];

        dv = sqrt(v2[1] * v2[1] + v2[2] * v2[2] + v2[3] * v2[3]);

        for (k = 1; k <= 3; k++)
            v2[k] = v2[k] / dv;

        cos3 = 0.0;

        for (k = 1; k <= 3; k++)
            cos3 = cos3 + v2[k] * vp2[k];

        if (cos3 > 1.0)
            cos3 = 1.0;
        else if (cos3 < -1.0)
            cos3 = -1.0;

        a3 = acos(cos3) * tau;
    }


}
