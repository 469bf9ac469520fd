public class Minimize {

  /**
   * Fills mcdata for metal nmet and sets emc = emcw0 * symfac * dirsfc.
   */
  private static void megeom1 (int nmet) {
    // geometry of the coordination sphere around metal nmet: donor distances, donor-metal-donor angles,
    // symmetry factor, directionality factor and the resulting emc term

    int nd, n, m, na, nax1, nax2, ncount;
    double r, xm, ym, zm, xa, ya, za, xax1, yax1, zax1, xax2, yax2, zax2;
    double r12, r23, rsq13, v12, ang123, rad, llim, angt;
    double[][] ang = new double [16][4];
    double[] symfac = new double [20];
    YetiX.emc[nmet] = 0.;
    symfac[nmet] = 1.;
    // mcdata layout: slots 1..nd hold distances, 7..21 pair angles, 22..27 donor deviations, then
    // 28 symfac, 29 dirsfc and 30 emc.
    for (m = 1; m <= 30; m++) YetiX.mcdata[nmet][m] = 0.;
    ncount = 0;
    rad = 180. / Math.acos(-1.);
    if (YetiX.cotype[nmet].equals("th") || YetiX.cotype[nmet].equals("spl")) {
      nd = 4;
      llim = 0.833;
    } else if (YetiX.cotype[nmet].equals("tbp") || YetiX.cotype[nmet].equals("sqp")) {
      nd = 5;
      llim = 0.7;
    } else if (YetiX.cotype[nmet].equals("oh")) {
      nd = 6;
      llim = 0.6;
    } else {
      // An unrecognised coordination type leaves emc at 0 and mcdata cleared.
      return;
    }

    // evaluate donor atom distances from the metal
    for (n = 1; n <= nd; n++) {
      na = YetiX.meset1[nmet][n - 1][1];
      xa = YetiX.coords[na][0];
      ya = YetiX.coords[na][1];
      za = YetiX.coords[na][2];
      xm = YetiX.coords[YetiX.meset1[nmet][n - 1][0]][0];
      ym = YetiX.coords[YetiX.meset1[nmet][n - 1][0]][1];
      zm = YetiX.coords[YetiX.meset1[nmet][n - 1][0]][2];
      r = Math.sqrt((xm - xa) * (xm - xa) + (ym - ya) * (ym - ya) + (zm - za) * (zm - za));
      YetiX.mcdata[nmet][n] = r;
    }

    // evaluate all donor to donor angles and symfac
    for (n = 1; n <= 15; n++) {
      for (m = 1; m <= 3; m++) ang[n][m] = 0.;
    }
    for (n = 1; n <= (nd - 1); n++) {
      for (m = (n + 1); m <= nd; m++) {
        ncount++;
        na = YetiX.meset1[nmet][n - 1][1];
        xa = YetiX.coords[na][0];
        ya = YetiX.coords[na][1];
        za = YetiX.coords[na][2];
        nax1 = YetiX.meset1[nmet][n - 1][0];
        xax1 = YetiX.coords[nax1][0];
        yax1 = YetiX.coords[nax1][1];
        zax1 = YetiX.coords[nax1][2];
        nax2 = YetiX.meset1[nmet][m - 1][1];
        xax2 = YetiX.coords[nax2][0];
        yax2 = YetiX.coords[nax2][1];
        zax2 = YetiX.coords[nax2][2];
        r12 = Math.sqrt((xa - xax1) * (xa - xax1) + (ya - yax1) * (ya - yax1) + (za - zax1) * (za - zax1));
        r23 = Math.sqrt((xax1- xax2) * (xax1- xax2) + (yax1 - yax2) * (yax1 - yax2) + (zax1 - zax2) * (zax1 - zax2));
        rsq13 = (xa - xax2) * (xa - xax2) + (ya - yax2) * (ya - yax2) + (za - zax2) * (za - zax2);
        // This is the law of cosines with the metal at the vertex: cos = (r12^2 + r23^2 - r13^2) /
        // (2 r12 r23). For two 2.0 bonds with r13^2 = 8, v12 = 0 and the angle is 90 degrees.
        v12 = (rsq13 - r12 * r12 - r23 * r23) / ((-2.) * r12 * r23);
        // Rounding can push the cosine just past +-1, where acos returns NaN.
        if (v12 > 1.) {
          v12 = 1.;
        } else if (v12 < (-1.)) {
          v12 = -1.;
        }
        ang123 = Math.acos(v12) * rad;
        ang[ncount][1] = ang123;
        ang[ncount][2] = na;
        ang[ncount][3] = nax2;
        // Angles start at slot 7, after six distance slots; the 15 octahedral pairs end at slot
        // 21.
        YetiX.mcdata[nmet][ncount + 6] = ang123;
      }
    }
    if (YetiX.cotype[nmet].equals("th")) {
      angt = 109.5;
      for (n = 1; n <= 6; n++) {
        v12 = Math.cos((ang[n][1] - angt) / rad);
        // A 10-degree deviation, such as 99.5 against 109.5, multiplies symfac by cos^2(10), about
        // 0.970.
        symfac[nmet] *= v12 * v12;
      }
    } else if (YetiX.cotype[nmet].equals("spl")) {
      for (n = 1; n <= 6; n++) {
        // Pairs are stored with the lower donor index first. A trans pair is therefore matched
        // only when nae1 comes before nae2 (and nae3 before nae4) in the meset1 order. The
        // reversed orientation falls through to the 90-degree target.
        if ((int) ang[n][2] == YetiX.nae1[nmet] && (int) ang[n][3] == YetiX.nae2[nmet]) {
          angt = 180.;
        } else if ((int) ang[n][2] == YetiX.nae3[nmet] && (int) ang[n][3] == YetiX.nae4[nmet]) {
          angt = 180.;
        } else {
          angt = 90.;
        }
        v12 = Math.cos((ang[n][1] - angt) / rad);
        symfac[nmet] *= v12 * v12;
      }
    } else if (YetiX.cotype[nmet].equals("tbp")) {
      for (n = 1; n <= 10; n++) {
        // A pair with both axial donors targets 180 degrees, a pair with exactly one targets 90,
        // and two equatorial donors target 120. The 180 case needs nax1 to precede nax2.
        if ((int) ang[n][2] == YetiX.nax1[nmet] && (int) ang[n][3] == YetiX.nax2[nmet]) {
          angt = 180.;
        } else if ((int) ang[n][2] == YetiX.nax1[nmet] || (int) ang[n][2] == YetiX.nax2[nmet] || (int) ang[n][3] == YetiX.nax1[nmet]
          || (int) ang[n][3] == YetiX.nax2[nmet]) {
          angt = 90.;
        } else {
          angt = 120.;
        }
        v12 = Math.cos((ang[n][1] - angt) / rad);
        symfac[nmet] *= v12 * v12;
      }

    } else if (YetiX.cotype[nmet].equals("sqp")) {
      // The targets depend on the ratio sqpht/sqpr0, which must lie in [-1, 1]; otherwise acos
      // gives NaN and so does symfac. For a ratio of 0.5, angta = 120, angtb = 120 and angtc is
      // about 75.5 degrees.
      double angta = 2. * Math.acos(YetiX.sqpht[nmet] / YetiX.sqpr0[nmet]) * rad;
      double angtb = 180. - Math.acos(YetiX.sqpht[nmet] / YetiX.sqpr0[nmet]) * rad;
      double angtc = Math.acos(Math.pow(YetiX.sqpht[nmet], 2.) / Math.pow(YetiX.sqpr0[nmet], 2.)) * rad;
      for (n = 1; n <= 10; n++) {
        if (ang[n][2] == YetiX.nae1[nmet] && ang[n][3] == YetiX.nae2[nmet]) {
          angt = angta;
        } else if (ang[n][2] == YetiX.nae3[nmet] && ang[n][3] == YetiX.nae4[nmet]) {
          angt = angta;
        } else if (ang[n][2] == YetiX.nae1[nmet] && (ang[n][3] == YetiX.nae3[nmet] || ang[n][3] == YetiX.nae4[nmet])) {
          angt = angtc;
        } else if (ang[n][2] == YetiX.nae2[nmet] && (ang[n][3] == YetiX.nae3[nmet] || ang[n][3] == YetiX.nae4[nmet])) {
          angt = angtc;
        } else {
          angt = angtb;
        }
        v12 = Math.cos((ang[n][1] - angt) / rad);
        symfac[nmet] *= v12 * v12;
      }
    } else if (YetiX.cotype[nmet].equals("oh")) {
      for (n = 1; n <= 15; n++) {
        if ((int) ang[n][2] == YetiX.nae1[nmet] && (int) ang[n][3] == YetiX.nae2[nmet]) {
          angt = 180.;
        } else if ((int) ang[n][2] == YetiX.nae3[nmet] && (int) ang[n][3] == YetiX.nae4[nmet]) {
          angt = 180.;
        } else if ((int) ang[n][2] == YetiX.nax1[nmet] && (int) ang[n][3] == YetiX.nax2[nmet]) {
          angt = 180.;
        } else {
          angt = 90.;
        }
        v12 = Math.cos((ang[n][1] - angt) / rad);
        symfac[nmet] *= v12 * v12;
      }
    }
    // Each angle multiplies symfac by cos^2 of its deviation, so ideal geometry gives 1 and any
    // distortion only lowers it. The power llim softens the product: an octahedral product of 0.5
    // becomes 0.5^0.6, about 0.66.
    symfac[nmet] = Math.pow(symfac[nmet], llim);
    
    // evaluate dirfac for each donor atom
    YetiX.dirsfc[nmet] = 0.;
    for (n = 1; n <= nd; n++) {
      // megeom2 returns its results through YetiX.dvlp and YetiX.dirfac, so they must be read
      // before the next call overwrites them. Columns 7, 8, 11 and 9 of arnum supply naa, nab, nac
      // and the donor type.
      megeom2 (YetiX.meset1[nmet][n - 1][0], YetiX.meset1[nmet][n - 1][1], YetiX.arnum[YetiX.meset1[nmet][n - 1][1]][7],
        YetiX.arnum[YetiX.meset1[nmet][n - 1][1]][8], YetiX.arnum[YetiX.meset1[nmet][n - 1][1]][11], YetiX.arnum[YetiX.meset1[nmet][n - 1][1]][9]);
      YetiX.mcdata[nmet][n + 21] = Math.abs(YetiX.dvlp);
      // Each donor adds dirfac/nd, so dirsfc is the mean directionality and stays within [0, 1].
      YetiX.dirsfc[nmet] += (YetiX.dirfac / nd);
    }
    YetiX.emc[nmet] = YetiX.emcw0[nmet] * symfac[nmet] * YetiX.dirsfc[nmet];
    YetiX.mcdata[nmet][28] = symfac[nmet];
    YetiX.mcdata[nmet][29] = YetiX.dirsfc[nmet];
    YetiX.mcdata[nmet][30] = YetiX.emc[nmet];
  }

  /**
   * Computes the directionality of donor na toward metal nmet. It builds candidate lone-pair
   * directions from the bonds to naa, nab (and nac for type 13) and keeps the one best aligned
   * with the metal. dvlp is set to that deviation in degrees and dirfac to cos^ncoe, or 0 at 90
   * degrees or more.
   */
  private static void megeom2 (int nmet, int na, int naa, int nab, int nac, int natype) {
    double xm, ym, zm, xa, ya, za, dv, rad;
    double ca, sa, angx, ag1, ag2, ag3, angd, angd1;
    double xaa, yaa, zaa, xab, yab, zab, xac, yac, zac;
    int k, i, ncoe;
    double[] lpex1 = {
        0., 0., 0., 0.
      };
    double[] lpex2 = {
        0., 0., 0., 0.
      };
    double[] lpex3 = {
        0., 0., 0., 0.
      };
    double[] v1a = {
        0., 0., 0., 0.
      };
    double[] v2a = {
        0., 0., 0., 0.
      };
    double[] v3a = {
        0., 0., 0., 0.
      };
    double[] vma = {
        0., 0., 0., 0.
      };
    double[] vaaa = {
        0., 0., 0., 0.
      };
    double[] vaba = {
        0., 0., 0., 0.
      };
    double[] vaca = {
        0., 0., 0., 0.
      };
    int[] drccoe = {
      0, 3, 4, 3, 4, 4, 4, 3, 3, 3, 3, 4, 4, 3
    };
    rad = 180. / Math.acos(-1.);
    xm = YetiX.coords[nmet][0];
    ym = YetiX.coords[nmet][1];
    zm = YetiX.coords[nmet][2];
    xa = YetiX.coords[na][0];
    ya = YetiX.coords[na][1];
    za = YetiX.coords[na][2];
    xaa = YetiX.coords[naa][0];
    yaa = YetiX.coords[naa][1];
    zaa = YetiX.coords[naa][2];
    xab = YetiX.coords[nab][0];
    yab = YetiX.coords[nab][1];
    zab = YetiX.coords[nab][2];
    // drccoe is read before the type dispatch, so natype must lie in 0..13, even for the types
    // that later override ncoe.
    ncoe = drccoe[natype];
    vma[1] = xm - xa;
    vma[2] = ym - ya;
    vma[3] = zm - za;
    dv = Math.sqrt(vma[1] * vma[1] + vma[2] * vma[2] + vma[3] * vma[3]);
    // vma is the unit vector from the donor to the metal, so its dot product with a unit lone-pair
    // vector is the cosine of the deviation.
    for (k = 1; k <= 3; k++) vma[k] /= dv;
    vaaa[1] = xaa - xa;
    vaaa[2] = yaa - ya;
    vaaa[3] = zaa - za;
    dv = Math.sqrt(vaaa[1] * vaaa[1] + vaaa[2] * vaaa[2] + vaaa[3] * vaaa[3]);
    for (k = 1; k <= 3; k++) vaaa[k] /= dv;
    if (natype == 1 || natype == 2) {
      
      // axial carbon lone pair
      vaba[1] = xab - xa;
      vaba[2] = yab - ya;
      vaba[3] = zab - za;
      dv = Math.sqrt(vaba[1] * vaba[1] + vaba[2] * vaba[2] + vaba[3] * vaba[3]);
      for (k = 1; k <= 3; k++) vaba[k] /= dv;
      ca = YetiX.csa[1][natype];
      sa = YetiX.csa[2][natype];
      // v1a is normal to the donor's bond plane, and v2a lies in that plane perpendicular to vaaa.
      // Collinear bonds give a zero-length normal and the division yields NaN.
      v1a[1] = vaaa[2] * vaba[3] - vaaa[3] * vaba[2];
      v1a[2] = vaaa[3] * vaba[1] - vaaa[1] * vaba[3];
      v1a[3] = vaaa[1] * vaba[2] - vaaa[2] * vaba[1];
      dv = Math.sqrt(v1a[1] * v1a[1] + v1a[2] * v1a[2] + v1a[3] * v1a[3]);
      for (i = 1; i <= 3; i++) v1a[i] /= dv;
      v2a[1] = vaaa[2] * v1a[3] - vaaa[3] * v1a[2];
      v2a[2] = vaaa[3] * v1a[1] - vaaa[1] * v1a[3];
      v2a[3] = vaaa[1] * v1a[2] - vaaa[2] * v1a[1];
      dv = Math.sqrt(v2a[1] * v2a[1] + v2a[2] * v2a[2] + v2a[3] * v2a[3]);
      for (i = 1; i <= 3; i++) v2a[i] /= dv;
      for (i = 1; i <= 3; i++) {
        // vaaa is scaled in place, so it is no longer a unit vector after this. Each candidate has
        // length sqrt(ca^2 + sa^2).
        vaaa[i] *= ca;
        v2a[i] *= sa;
      }
      for (i = 1; i <= 3; i++) {
        lpex1[i] = vaaa[i] + v2a[i];
        lpex2[i] = vaaa[i] - v2a[i];
      }
      ag1 = 0.;
      for (k = 1; k <= 3; k++) ag1 += vma[k] * lpex1[k];
      ag2 = 0.;
      for (k = 1; k <= 3; k++) ag2 += vma[k] * lpex2[k];
      angd = ag1;
      if (ag2 > angd) angd = ag2;
    } else if (natype == 3 || natype == 7) {
      
      // equatorial carbon
      vaba[1] = xab - xa;
      vaba[2] = yab - ya;
      vaba[3] = zab - za;
      dv = Math.sqrt(vaba[1] * vaba[1] + vaba[2] * vaba[2] + vaba[3] * vaba[3]);
      for (k = 1; k <= 3; k++) vaba[k] /= dv;
      ca = YetiX.csa[1][natype];
      sa = YetiX.csa[2][natype];
      for (i = 1; i <= 3; i++) v1a[i] = 0.5 * (vaaa[i] + vaba[i]);
      dv = Math.sqrt(v1a[1] * v1a[1] + v1a[2] * v1a[2] + v1a[3] * v1a[3]);
      for (i = 1; i <= 3; i++) v1a[i] /= dv;
      v2a[1] = vaaa[2] * vaba[3] - vaaa[3] * vaba[2];
      v2a[2] = vaaa[3] * vaba[1] - vaaa[1] * vaba[3];
      v2a[3] = vaaa[1] * vaba[2] - vaaa[2] * vaba[1];
      dv = Math.sqrt(v2a[1] * v2a[1] + v2a[2] * v2a[2] + v2a[3] * v2a[3]);
      for (i = 1; i <= 3; i++) v2a[i] /= dv;
      // lpex1 points opposite the bisector of the two bonds. lpex2 and lpex3 tilt it by the csa
      // values out of the bond plane, one to each side.
      for (i = 1; i <= 3; i++) lpex1[i] = -v1a[i];
      for (i = 1; i <= 3; i++) {
        v1a[i] = lpex1[i] * ca;
        v2a[i] *= sa;
      }
      for (i = 1; i <= 3; i++) {
        lpex2[i] = v1a[i] + v2a[i];
        lpex3[i] = v1a[i] - v2a[i];
      }
      ag1 = 0.;
      for (k = 1; k <= 3; k++) ag1 += vma[k] * lpex1[k];
      ag2 = 0.;
      for (k = 1; k <= 3; k++) ag2 += vma[k] * lpex2[k];
      ag3 = 0.;
      for (k = 1; k <= 3; k++) ag3 += vma[k] * lpex3[k];
      angd = ag1;
      if (ag2 > angd) angd = ag2;
      if (ag3 > angd) angd = ag3;
    } else if (natype == 4 || natype == 5 || natype == 12) {
      
      // -CH2R or -CH= group
      vaba[1] = xab - xa;
      vaba[2] = yab - ya;
      vaba[3] = zab - za;
      dv = Math.sqrt(vaba[1] * vaba[1] + vaba[2] * vaba[2] + vaba[3] * vaba[3]);
      for (k = 1; k <= 3; k++) vaba[k] /= dv;
      // A single lone pair along the reversed bisector of the two bonds.
      for (i = 1; i <= 3; i++) lpex1[i] = -.5 * (vaaa[i] + vaba[i]);
      dv = Math.sqrt(lpex1[1] * lpex1[1] + lpex1[2] * lpex1[2] + lpex1[3] * lpex1[3]);
      for (i = 1; i <= 3; i++) lpex1[i] /= dv;
      angd = 0.;
      for (k = 1; k <= 3; k++) angd += vma[k] * lpex1[k];
    } else if (natype == 6) {
      
      // lone pair on O of axial -OH
      angx = 0.;
      for (k = 1; k <= 3; k++) angx += vma[k] * vaaa[k];
      YetiX.ang2 = Math.acos(angx) * rad;
      // Uses the metal-donor-naa angle directly against a 135-degree target. An angle of 150 gives
      // cos(15)^4, about 0.870.
      angd1 = YetiX.ang2 - 135.;
      YetiX.dvlp = Math.abs(angd1);
      angd1 = Math.cos(YetiX.dvlp / rad);
      if (angd1 > 1.) {
        angd1 = 1.;
      } else if (angd1 < (-1.)) {
        angd1 = -1.;
      }
      ncoe = 4;
      if (Math.abs(YetiX.dvlp) >= 90.) {
        YetiX.dirfac = 0.;
      } else {
        YetiX.dirfac = Math.pow(angd1, ncoe);
      }
      return;
    } else if (natype == 8 || natype == 9 || natype == 11) {
      
      // lone pair on H-bearing axial nitrogen in amide group
      vaba[1] = xab - xa;
      vaba[2] = yab - ya;
      vaba[3] = zab - za;
      dv = Math.sqrt(vaba[1] * vaba[1] + vaba[2] * vaba[2] + vaba[3] * vaba[3]);
      for (k = 1; k <= 3; k++) vaba[k] /= dv;
      ca = YetiX.csa[1][natype];
      sa = YetiX.csa[2][natype];
      for (i = 1; i <= 3; i++) v1a[i] = 0.5 * (vaaa[i] + vaba[i]);
      dv = Math.sqrt(v1a[1] * v1a[1] + v1a[2] * v1a[2] + v1a[3] * v1a[3]);
      for (i = 1; i <= 3; i++) v1a[i] /= dv;
      v2a[1] = vaaa[2] * vaba[3] - vaaa[3] * vaba[2];
      v2a[2] = vaaa[3] * vaba[1] - vaaa[1] * vaba[3];
      v2a[3] = vaaa[1] * vaba[2] - vaaa[2] * vaba[1];
      dv = Math.sqrt(v2a[1] * v2a[1] + v2a[2] * v2a[2] + v2a[3] * v2a[3]);
      for (i = 1; i <= 3; i++) v2a[i] /= dv;
      for (i = 1; i <= 3; i++) {
        v1a[i] *= ca;
        v2a[i] *= sa;
      }
      for (i = 1; i <= 3; i++) {
        lpex1[i] = v1a[i] + v2a[i];
        lpex2[i] = v1a[i] - v2a[i];
      }
      ag1 = 0.;
      for (k = 1; k <= 3; k++) ag1 += vma[k] * lpex1[k];
      ag2 = 0.;
      for (k = 1; k <= 3; k++) ag2 += vma[k] * lpex2[k];
      angd = ag1;
      if (ag2 > angd) angd = ag2;
    } else if (natype == 10) {
      
      // lone pair in sp3 donor in chain link
      angx = 0.;
      for (k = 1; k <= 3; k++) angx += vma[k] * vaaa[k];
      YetiX.ang2 = Math.acos(angx) * rad;
      // Target 109.5 degrees with exponent 3. An angle of 120 gives cos(10.5)^3, about 0.950.
      angd1 = YetiX.ang2 - 109.5;
      YetiX.dvlp = Math.abs(angd1);
      angd1 = Math.cos(YetiX.dvlp / rad);
      if (angd1 > 1.) {
        angd1 = 1.;
      } else if (angd1 < (-1.)) {
        angd1 = -1.;
      }
      ncoe = 3;
      if (Math.abs(YetiX.dvlp) >= 90.) {
        YetiX.dirfac = 0.;
      } else {
        YetiX.dirfac = Math.pow(angd1, ncoe);
      }
      return;
    } else if (natype == 13) {
      
      // lone pair in sp2 donor in chain link
      xac = YetiX.coords[nac][0];
      yac = YetiX.coords[nac][1];
      zac = YetiX.coords[nac][2];
      vaba[1] = xab - xa;
      vaba[2] = yab - ya;
      vaba[3] = zab - za;
      dv = Math.sqrt(vaba[1] * vaba[1] + vaba[2] * vaba[2] + vaba[3] * vaba[3]);
      for (k = 1; k <= 3; k++) vaba[k] /= dv;
      vaca[1] = xac - xa;
      vaca[2] = yac - ya;
      vaca[3] = zac - za;
      dv = Math.sqrt(vaca[1] * vaca[1] + vaca[2] * vaca[2] + vaca[3] * vaca[3]);
      for (k = 1; k <= 3; k++) vaca[k] /= dv;
      v1a[1] = vaba[1] - vaaa[1];
      v1a[2] = vaba[2] - vaaa[2];
      v1a[3] = vaba[3] - vaaa[3];
      dv = Math.sqrt(v1a[1] * v1a[1] + v1a[2] * v1a[2] + v1a[3] * v1a[3]);
      for (k = 1; k <= 3; k++) v1a[k] /= dv;
      v2a[1] = vaca[1] - vaaa[1];
      v2a[2] = vaca[2] - vaaa[2];
      v2a[3] = vaca[3] - vaaa[3];
      dv = Math.sqrt(v2a[1] * v2a[1] + v2a[2] * v2a[2] + v2a[3] * v2a[3]);
      for (k = 1; k <= 3; k++) v2a[k] /= dv;
      v3a[1] = v1a[2] * v2a[3] - v1a[3] * v2a[2];
      v3a[2] = v1a[3] * v2a[1] - v1a[1] * v2a[3];
      v3a[3] = v1a[1] * v2a[2] - v1a[2] * v2a[1];
      dv = Math.sqrt(v3a[1] * v3a[1] + v3a[2] * v3a[2] + v3a[3] * v3a[3]);
      for (i = 1; i <= 3; i++) v3a[i] /= dv;
      ag1 = 0.;
      for (k = 1; k <= 3; k++) ag1 += vaaa[k] * v3a[k];
      // The normal to the plane through the three substituent directions is flipped so it points
      // away from vaaa.
      if (ag1 > 0.) {
        for (i = 1; i <= 3; i++) lpex1[i] = -v3a[i];
      } else {
        for (i = 1; i <= 3; i++) lpex1[i] = v3a[i];
      }
      angd = 0.;
      for (k = 1; k <= 3; k++) angd += vma[k] * lpex1[k];
    } else {
      // A type with no lone-pair model counts as fully directional.
      YetiX.dirfac = 1.;
      return;
    }
    // angd is the cosine of the best-aligned candidate; it is clamped because rounding can exceed
    // +-1.
    if (angd > 1.) {
      angd = 1.;
    } else if (angd < (-1)) {
      angd = -1.;
    }
    YetiX.dvlp = Math.acos(angd) * rad;
    // Deviations of 90 degrees or more score zero rather than a power of a negative cosine.
    if (Math.abs(YetiX.dvlp) >= 90.) {
      YetiX.dirfac = 0.;
    } else {
      YetiX.dirfac = Math.pow(angd, ncoe);
    }
  }

}
