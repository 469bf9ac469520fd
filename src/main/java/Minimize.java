
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import javax.swing.JOptionPane;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;public class Minimize {

    /**
     * Total energy per optimisation cycle, indexed by ncycle. doEnd writes the final total to
     * esave[ncycle] and measures improvement against esave[0], so ncycle must stay below 200.
     */
    static double[] esave = new double[200];
    /**
     * Reference metal-ligand (emet0) and metal-coordination (emc0) energies per metal site,
     * indexed 1 to jmet, with room for sites 1 to 19. doEnd subtracts them from emet and emc to
     * report the change over the run.
     */
    static double[] emet0 = new double[20];
    static double[] emc0 = new double[20];
    /**
     * Per-atom scratch values passed between nonbondedList and lpcon_1 through these statics
     * instead of arguments. vtype, itype and natype are the atom's van der Waals type, H-bond code
     * and acceptor type; naa, nab and nac receive the reference atoms that lpcon_1 finds, and are
     * later copied into arnum columns 7, 8 and 11.
     */
    static int vtype, itype, natype, naa, nab, nac;
    /**
     * inttyp is the type code that nonbondedList sets before each variableInteractions call, which
     * may add 16 before storing it. nstore is the index of the last filled intpar column, jvar
     * counts pairs tagged variable, and ncycle indexes esave.
     */
    static int ncycle, inttyp, jvar, nstore;
    /**
     * noSuccess sets this to 'f'; doEnd then takes the energy improvement from the cycle before
     * the last.
     */
    static char extflg;
    /**
     * noSuccess compares rms1 to rms3 with the YetiX convergence limits. The other values are
     * starting energies that doEnd subtracts from the final terms to print each change.
     */
    static double rms1, rms2, rms3, etot0, eel0,
            eel40, evdw0, evdw40, ehb0, etor0, ecst0;


    /*=======================================================================
       Sequence of action at an unsuccessful annealing energy minimization
     ========================================================================*/
    public static void noSuccess() {
        // The 'f' flag makes doEnd measure the improvement only up to esave[ncycle - 1], which
        // leaves the last, unsuccessful cycle out of the summary.
        extflg = 'f';
        YetiX.wlog(" Search for lower energy conformation failed ...\n");
        // The relaxed message needs all three rms values below their limits. If any one is at or
        // above its limit, the search is reported as having reached a minimum instead.
        if (rms1 < YetiX.rms1c && rms2 < YetiX.rms2c && rms3 < YetiX.rms3c) {
            YetiX.wlog(" ... System already relaxed below convergence !\n");
        } else {
            YetiX.wlog(" <Local> or <Global> energy minimum reached !\n");
        }
    }

    /*===========================================================
       Sequence of final storage and printout to logtext
     ==========================================================*/
    public static void doEnd() {
        double eimp;
        int n, n1;
        String str;
        // Recomputes every term with nprint 0, so no hot-spot list is printed. This also fills
        // energyPartition and the metal arrays that the printout below reads; the final total is
        // then stored at esave[ncycle].
        energ0(0);
        esave[ncycle] = YetiX.etot;
        YetiX.logText.append(
                String.format(" Final energy : %.6e kcal/mol\n", esave[ncycle]));
        YetiX.wlog("\n".concat(
                String.format(" Final energy : %.6e kcal/mol\n", esave[ncycle])));
        YetiX.wlog(" -------------------------------------\n");
        YetiX.wlog(String.format(
                " 1-4 El :  %16.6e | 1-4 vdW:  %16.6e | Torsion:  %16.6e\n",
                YetiX.eel4, YetiX.evdw4, YetiX.etor));
        YetiX.wlog(String.format(
                " nb El  :  %16.6e | nb vdW :  %16.6e | H-Bond :  %16.6e\n",
                YetiX.eel, YetiX.evdw, YetiX.ehb));
        // The restraint line appears when distance restraints exist or grid_constr is positive. It
        // shows enb_constr as the last energy evaluation left it.
        if (YetiX.nconstr > 0 || YetiX.grid_constr > 0.0)
            YetiX.wlog(String.format(" E[cstr/grid]:  %16.6e\n", YetiX.enb_constr));
        if (YetiX.hb_act > 0) {
            YetiX.wlog(String.format(" E[amp/Hbond]:  %16.6e\n", YetiX.ehb_amplif));
        }
        // Prints one line per metal site. n1 is the site's metal atom, taken from meset1[n][0][0],
        // and mcdata[n][28] to [30] hold the symmetry factor, direction factor and coordination
        // energy that megeom1 stored.
        for (n = 1; n <= YetiX.jmet; n++) {
            n1 = YetiX.meset1[n][0][0];
            YetiX.wlog(String.format(
                    " %-4s %d: E[rad]:%8.3f, E[dir]:%8.3f, Symm=%-3s:%6.3f - Dirc:%6.3f\n",
                    YetiX.arnam[n1][0], YetiX.arnum[n1][0], YetiX.emet[n],
                    YetiX.mcdata[n][30], YetiX.cotype[n], YetiX.mcdata[n][28],
                    YetiX.mcdata[n][29]));
        }
        // Groups the partition slots that energ0 fills: 0-4 are protein-protein electrostatic,
        // vdW, H-bond, metal and torsion; 5-8 plus 23 protein-ligand; 9-12 ligand internal; 13-15
        // plus 22 protein-solvent; 16-18 solvent-solvent; 19-21 ligand-solvent.
        YetiX.eprot = YetiX.energyPartition[0] + YetiX.energyPartition[1] + YetiX.energyPartition[2] + YetiX.energyPartition[3] + YetiX.energyPartition[4];
        YetiX.eprotsub = YetiX.energyPartition[5] + YetiX.energyPartition[6] + YetiX.energyPartition[7] + YetiX.energyPartition[8] + YetiX.energyPartition[23];
        YetiX.esub = YetiX.energyPartition[9] + YetiX.energyPartition[10] + YetiX.energyPartition[11] + YetiX.energyPartition[12];
        YetiX.eprotwat = YetiX.energyPartition[13] + YetiX.energyPartition[14] + YetiX.energyPartition[15] + YetiX.energyPartition[22];
        YetiX.ewat = YetiX.energyPartition[16] + YetiX.energyPartition[17] + YetiX.energyPartition[18];
        YetiX.esubwat = YetiX.energyPartition[19] + YetiX.energyPartition[20] + YetiX.energyPartition[21];
        // The window title carries a short summary: the final total, the protein-ligand part and
        // its pieces, and the ligand-solvent total, each to three decimals.
        str = String.format("Final energy: %.3f kcal/mol; E[Pro-Lig] = %.3f (Ele = %.3f, vdW = %.3f, Hbd = %.3f, Mtl = %.3f); E[Lig-Slv] = %.3f", esave[ncycle], YetiX.eprotsub, YetiX.energyPartition[5], YetiX.energyPartition[6], YetiX.energyPartition[7], YetiX.energyPartition[8], YetiX.esubwat);
        YetiX.frame.setTitle(str);
        YetiX.wlog("\n Energy Partitioning\n");
        YetiX.wlog("-------------------\n");
        YetiX.wlog(String.format(" Protein-Protein:    %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Mtl = %.3f, Tor = %.3f)\n", YetiX.eprot, YetiX.energyPartition[0], YetiX.energyPartition[1], YetiX.energyPartition[2], YetiX.energyPartition[3], YetiX.energyPartition[4]));
        YetiX.wlog(String.format(" Protein-Ligand(s):  %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Mtl = %.3f, Tor = %.3f)\n", YetiX.eprotsub, YetiX.energyPartition[5], YetiX.energyPartition[6], YetiX.energyPartition[7], YetiX.energyPartition[8], YetiX.energyPartition[23]));
        YetiX.wlog(String.format(" Ligand(s)-internal: %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Tor = %.3f)\n", YetiX.esub, YetiX.energyPartition[9], YetiX.energyPartition[10], YetiX.energyPartition[11], YetiX.energyPartition[12]));
        YetiX.wlog(String.format(" Protein-Solvent:    %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Mtl = %.3f)\n", YetiX.eprotwat, YetiX.energyPartition[13], YetiX.energyPartition[14], YetiX.energyPartition[15], YetiX.energyPartition[22]));
        YetiX.wlog(String.format(" Solvent-Solvent:    %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f)\n", YetiX.ewat, YetiX.energyPartition[16], YetiX.energyPartition[17], YetiX.energyPartition[18]));
        YetiX.wlog(String.format(" Ligand(s)-Solvent:  %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f)\n\n", YetiX.esubwat, YetiX.energyPartition[19], YetiX.energyPartition[20], YetiX.energyPartition[21]));
        YetiX.wlog("\n");
        // The improvement is a difference of totals and is negative when the energy went down:
        // esave[0] = -100 and a final -150 give eimp = -50. After a failed search the previous
        // cycle's total is used instead of the last.
        if (extflg == 'f') {
            eimp = esave[ncycle - 1] - esave[0];
        } else {
            eimp = esave[ncycle] - esave[0];
        }
        YetiX.wlog(" Refinement summary\n");
        YetiX.wlog(" ------------------\n");
        YetiX.wlog(String.format(" Optimization cycles         : %16d\n", ncycle));
        YetiX.wlog(String.format(" Improvement of total energy : %16.3f kcal/mol\n", eimp));
        YetiX.logText.append(
                String.format(" Improvement of total energy : %16.3f kcal/mol\n", eimp));
        // Each change compares the term computed by the energ0 call above with the starting value
        // kept in the matching static field.
        YetiX.wlog(String.format(" Change of 1-4 El  energy    : %16.3f kcal/mol\n", YetiX.eel4 - eel40));
        YetiX.wlog(String.format(" Change of 1-4 vdW energy    : %16.3f kcal/mol\n", YetiX.evdw4 - evdw40));
        YetiX.wlog(String.format(" Change of Torsion energy    : %16.3f kcal/mol\n", YetiX.etor - etor0));
        YetiX.wlog(String.format(" Change of nbd El. energy    : %16.3f kcal/mol\n", YetiX.eel - eel0));
        YetiX.wlog(String.format(" Change of nbd vdW energy    : %16.3f kcal/mol\n", YetiX.evdw - evdw0));
        YetiX.wlog(String.format(" Change of H-bond  energy    : %16.3f kcal/mol\n", YetiX.ehb - ehb0));
        // The constraint change also includes the H-bond amplification term, and it prints only
        // when constraints are defined, not on grid_constr.
        if (YetiX.nconstr > 0)
            YetiX.wlog(String.format(" Change of constr. energy    : %16.3f kcal/mol\n", YetiX.enb_constr + YetiX.ehb_amplif - ecst0));
        // Prints two change lines per metal site, against the reference values stored at the same
        // index in emet0 and emc0.
        for (n = 1; n <= YetiX.jmet; n++) {
            YetiX.wlog(String.format(" Change of Met-Lig energy(%1d) : %16.3f kcal/mol\n", n, YetiX.emet[n] - emet0[n]));
            YetiX.wlog(String.format(" Change of Met-Ctr energy(%1d) : %16.3f kcal/mol\n", n, YetiX.emc[n] - emc0[n]));
        }
        // Moves the caret to the end of the document so the newest log text is the part shown.
        YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
    } // Minimize.doEnd





 /**
  * Leaves its results in YetiX fields instead of returning them: corfac (the factor), ang1 (the
  * donor-H-acceptor angle), ang2, dvlp (the deviation from the nearest lone pair) and hbdist (the
  * donor-acceptor distance). Row nhb of hboset supplies, in columns 0 to 7: donor, H, acceptor,
  * two reference atoms, H-bond type, acceptor type and a third reference atom. corfac is
  * cos²(ang1) times the lone-pair cosine raised to an exponent chosen by acceptor type, or exactly
  * 0 or 1 on the early exits.
  */
 public static void hbgeom(int nhb)
/*
     Compute the geometric correction factor (corfac) of a hydrogen bond
     from the donor-H-acceptor angle and from the deviation of the H
     from the lone-pair direction of the acceptor.

     ARGUMENT:
               nhb  Serial number of the hydrogen-bond to be examined,
                    or 0 if the table of lone-pair angles is to be set up.
*/
 {
  int ihbtyp,naat,na,ncoe,i;
  double xd,yd,zd,xh,yh,zh,xa,ya,za,xaa,yaa,zaa,xab,yab,zab,
        xac,yac,zac,dv,cos1,cos2,ag1,ag2,ag3,cang,sang;
  double
        lpex1[]=new double[4],
        lpex2[]=new double[4],
        lpex3[]=new double[4],
        v1[]=new double[4],
        v2[]=new double[4],
        v3[]=new double[4],
        vha[]=new double[4],
        vhd[]=new double[4],
        vaaa[]=new double[4],
        vaba[]=new double[4],
        vaca[]=new double[4];

// Exponents of the lone-pair deviation cosine in the correction factor,
// indexed by acceptor type
  int drccoe[]=new int[]{0,   3,    4,   3,     4,  4,     4,  3,  3,3,3,4,4,3};
  // tau is degrees per radian, about 57.3. Dividing an angle in degrees by it gives radians, and
  // acos results are multiplied by it to give degrees.
  double tau = 180.0/Math.acos(-1.0);
  if(nhb==0)  // Catch nhb=0 to set up table of angles for natype
  {
    // Row 1 of csa holds the cosine and row 2 the sine of the lone-pair tilt for each acceptor
    // type. Type 1 is 135 degrees, type 2 is 120, types 3 and 7 are 54.75 and 57.22, types 8 and 9
    // are 160 and 105, and type 11 is the supplement of type 7, 122.78.
    YetiX.csa[1][1] = -Math.sqrt(2.0)*0.5;
    YetiX.csa[2][1] = -YetiX.csa[1][1];
    YetiX.csa[1][2] = -0.5;
    YetiX.csa[2][2] = Math.sqrt(3.0)*0.5;
    YetiX.csa[1][3] = Math.cos( 54.75/tau);
    YetiX.csa[2][3] = Math.sin( 54.75/tau);
    YetiX.csa[1][7] = Math.cos( 57.22/tau);
    YetiX.csa[2][7] = Math.sin( 57.22/tau);
    YetiX.csa[1][8] = -Math.cos( 20.0/tau);
    YetiX.csa[2][8] = Math.sin( 20.0/tau);
    YetiX.csa[1][9] = -Math.cos( 75.0/tau);
    YetiX.csa[2][9] = Math.sin( 75.0/tau);
    YetiX.csa[1][11] = -YetiX.csa[1][7];
    YetiX.csa[2][11] = YetiX.csa[2][7];
    // The table setup returns before any coordinates are read, so nhb 0 never touches hboset row
    // 0.
    return;
  }

    // Every atom index comes from hboset row nhb, which nonbondedList fills. Columns 3 and 4 are
    // the acceptor's reference atoms, copied from its arnum columns 7 and 8.
    xd = YetiX.coords[YetiX.hboset[nhb][0]][0];    // xyz of donor
    yd = YetiX.coords[YetiX.hboset[nhb][0]][1];
    zd = YetiX.coords[YetiX.hboset[nhb][0]][2];
    xh = YetiX.coords[YetiX.hboset[nhb][1]][0];    // xyz of H
    yh = YetiX.coords[YetiX.hboset[nhb][1]][1];
    zh = YetiX.coords[YetiX.hboset[nhb][1]][2];
    xa = YetiX.coords[YetiX.hboset[nhb][2]][0];    // xyz of acceptor
    ya = YetiX.coords[YetiX.hboset[nhb][2]][1];
    za = YetiX.coords[YetiX.hboset[nhb][2]][2];
   xaa = YetiX.coords[YetiX.hboset[nhb][3]][0];    // xyz of atom attached to acceptor
   yaa = YetiX.coords[YetiX.hboset[nhb][3]][1];
   zaa = YetiX.coords[YetiX.hboset[nhb][3]][2];
   xab = YetiX.coords[YetiX.hboset[nhb][4]][0];    // xyz of second reference atom
   yab = YetiX.coords[YetiX.hboset[nhb][4]][1];
   zab = YetiX.coords[YetiX.hboset[nhb][4]][2];
   ihbtyp = YetiX.hboset[nhb][5];            // H-bond type
  naat = YetiX.hboset[nhb][6];            // Acceptor type
    na = YetiX.hboset[nhb][2];

    // vhd is the unit vector from donor to H, and vha (below) is the unit vector from acceptor to
    // H. On a straight D-H...A line they point in opposite directions, so cos1 is -1 and ang1 is
    // 180 degrees.
    vhd[1] = xh - xd;
    vhd[2] = yh - yd;
    vhd[3] = zh - zd;
   dv = Math.sqrt(vhd[1]*vhd[1] + vhd[2]*vhd[2] + vhd[3]*vhd[3]);
    for(i=1;i<=3;i++)vhd[i] /= dv;

    vha[1] = xh - xa;
    vha[2] = yh - ya;
    vha[3] = zh - za;
    dv = Math.sqrt(vha[1]*vha[1] + vha[2]*vha[2] + vha[3]*vha[3]);
    for(i=1;i<=3;i++)vha[i] /= dv;

  cos1=0.0;                                                         // Angle
  for(i=1;i<=3;i++)cos1 += vhd[i]*vha[i];                           //a1 = DHA

  // hbdist is the donor-acceptor distance, not the H-acceptor one. It is set even when the factor
  // later turns out to be zero.
  YetiX.hbdist = Math.sqrt((xd-xa)*(xd-xa) + (yd-ya)*(yd-ya) + (zd-za)*(zd-za));

  if(cos1>1.0)cos1=1.0;                                             // arcos range
  else if(cos1<-1.0)cos1=-1.0;

  YetiX.ang1=Math.acos(cos1)*tau;                     // Angle a1 DHA

  // A bend of less than 90 degrees at H switches the bond off completely. dvlp is not updated on
  // this path and keeps the value from the previous call.
  if (YetiX.ang1<90.0)                                // Angle too small:
    {                                                 //   set factor zero
    YetiX.corfac=0.0;
    return;
    }

  // Acceptors whose residue name is HET get no directional penalty, so their factor stays 1
  // whatever the lone-pair geometry.
  if (YetiX.arnam[na][1].equals("HET"))
    {
      YetiX.corfac=1.0;                               // HET acceptor: factor 1.0
      return;
    }

  // vaaa is the unit vector from the acceptor to its first reference atom. Every lone-pair
  // direction below is built from it and from vaba.
  vaaa[1] = xaa - xa;
  vaaa[2] = yaa - ya;
  vaaa[3] = zaa - za;
  dv = Math.sqrt( Math.pow(vaaa[1],2) + Math.pow(vaaa[2],2) + Math.pow(vaaa[3],2) );
  for(i=1;i<=3;i++)vaaa[i] /= dv;

  // ang2 is the angle at the acceptor between H and the first reference atom. Only types 6 and 10
  // use it for the factor, but it is stored for every acceptor that reaches this point.
  cos2=0.0;                                                         // Angle
  for(i=1;i<=3;i++)cos2 += vha[i]*vaaa[i];                          //a2 = HAAA

  if(cos2>1.0)cos2=1.0;                                             // arcos range
  else if(cos2<-1.0)cos2=-1.0;

  YetiX.ang2 = Math.acos(cos2)*tau;                   // Angle a2 HAAA
  // The exponent for the final cosine comes from drccoe by acceptor type, for example 4 for type 2
  // and 3 for type 3. Type 10 overrides it below.
  ncoe=drccoe[naat];
  switch (naat)
 {
  // Three candidate directions. lpex1 points away from the bisector of the two reference bonds;
  // lpex2 and lpex3 are that direction turned out of the bond plane by the csa angle, one to each
  // side. The largest of the three cosines with the H direction is kept in ag1, which picks the
  // lone pair nearest to H.
  case 7:
  case 3:                              // Three lone-pair directions
   {
    vaba[1] = xab - xa;
    vaba[2] = yab - ya;
    vaba[3] = zab - za;
    dv = Math.sqrt( Math.pow(vaba[1],2) + Math.pow(vaba[2],2) + Math.pow(vaba[3],2) );
    for(i=1;i<=3;i++)vaba[i] /= dv;
    cang=YetiX.csa[1][naat];
    sang=YetiX.csa[2][naat];
    for(i=1;i<=3;i++)v2[i] = 0.5*(vaaa[i] + vaba[i]);
    dv = Math.sqrt( Math.pow(v2[1],2)+Math.pow(v2[2],2)+Math.pow(v2[3],2) );
    for(i=1;i<=3;i++)v2[i] /= dv;
    v1[1] = vaaa[2]*vaba[3] - vaaa[3]*vaba[2];
    v1[2] = vaaa[3]*vaba[1] - vaaa[1]*vaba[3];
    v1[3] = vaaa[1]*vaba[2] - vaaa[2]*vaba[1];
    dv = Math.sqrt( Math.pow(v1[1],2)+Math.pow(v1[2],2)+Math.pow(v1[3],2) );
    for(i=1;i<=3;i++)v1[i] /= dv;

    for(i=1;i<=3;i++)lpex1[i] = -v2[i];
    for(i=1;i<=3;i++)
    {
      v2[i]=lpex1[i]*cang;
      v1[i]=v1[i]*sang;
    }

        for(i=1;i<=3;i++)
        {
        lpex2[i] = v2[i] + v1[i];
        lpex3[i] = v2[i] - v1[i];
        }
    ag1 = 0.0;
    for(i=1;i<=3;i++)ag1 += vha[i]*lpex1[i];
    ag2 = 0.0;
    for(i=1;i<=3;i++)ag2 += vha[i]*lpex2[i];
    ag3 = 0.0;
    for(i=1;i<=3;i++)ag3 += vha[i]*lpex3[i];
    if(ag2>ag1)ag1=ag2;
    if(ag3>ag1)ag1=ag3;
    break;
   }

  // Two candidates in the plane of the reference atoms. v2 is perpendicular to vaaa within that
  // plane, and each lone pair makes the csa angle with the acceptor-to-reference bond on one side,
  // for example 120 degrees for type 2. The larger cosine with the H direction is kept.
  case 1:
  case 2:                              // Lone pairs tilted from the attached-atom axis
    {
    vaba[1] = xab - xa;
    vaba[2] = yab - ya;
    vaba[3] = zab - za;
    dv = Math.sqrt( Math.pow(vaba[1],2) + Math.pow(vaba[2],2) + Math.pow(vaba[3],2) );
    for(i=1;i<=3;i++)vaba[i] /= dv;
    cang=YetiX.csa[1][naat];
    sang=YetiX.csa[2][naat];
    v1[1] = vaaa[2]*vaba[3] - vaaa[3]*vaba[2];
    v1[2] = vaaa[3]*vaba[1] - vaaa[1]*vaba[3];
    v1[3] = vaaa[1]*vaba[2] - vaaa[2]*vaba[1];
    dv = Math.sqrt( Math.pow(v1[1],2)+Math.pow(v1[2],2)+Math.pow(v1[3],2) );
    for(i=1;i<=3;i++)v1[i] /= dv;
    v2[1] = vaaa[2]*v1[3] - vaaa[3]*v1[2];
    v2[2] = vaaa[3]*v1[1] - vaaa[1]*v1[3];
    v2[3] = vaaa[1]*v1[2] - vaaa[2]*v1[1];
    dv = Math.sqrt( Math.pow(v2[1],2)+Math.pow(v2[2],2)+Math.pow(v2[3],2) );
    for(i=1;i<=3;i++)v2[i] /= dv;
    for(i=1;i<=3;i++)
      {
      // vaaa is scaled in place. Nothing after the switch reads it again, so its unscaled value is
      // not needed.
      vaaa[i]=vaaa[i]*cang;    // Reuse (destructive)
      v2[i]=v2[i]*sang;
      }
    for(i=1;i<=3;i++)
      {
      lpex1[i] = vaaa[i]+v2[i];
      lpex2[i] = vaaa[i]-v2[i];
      }
  ag1 = 0.0;
  for(i=1;i<=3;i++)ag1 += vha[i]*lpex1[i];
  ag2 = 0.0;
  for(i=1;i<=3;i++)ag2 += vha[i]*lpex2[i];
  if (ag2> ag1) ag1 = ag2;
  break;
    }

  // Two candidates built from the bisector b of the reference bonds and the plane normal p, as
  // cang·b ± sang·p. For type 8 (cang = -cos 20) both end up 20 degrees from the direction
  // opposite the bisector, one on each side of the plane.
  case 11:
  case 9:
  case 8:                              // Lone pairs tilted from the bisector
   {
    vaba[1] = xab - xa;
    vaba[2] = yab - ya;
    vaba[3] = zab - za;
    dv = Math.sqrt( Math.pow(vaba[1],2) + Math.pow(vaba[2],2) + Math.pow(vaba[3],2) );
    for(i=1;i<=3;i++)vaba[i] /= dv;
    cang=YetiX.csa[1][naat];
    sang=YetiX.csa[2][naat];
    for(i=1;i<=3;i++)v2[i] = 0.5*(vaaa[i]+vaba[i]);
    dv = Math.sqrt( Math.pow(v2[1],2)+Math.pow(v2[2],2)+Math.pow(v2[3],2) );
    for(i=1;i<=3;i++)v2[i] /= dv;
    v1[1] = vaaa[2]*vaba[3] - vaaa[3]*vaba[2];
    v1[2] = vaaa[3]*vaba[1] - vaaa[1]*vaba[3];
    v1[3] = vaaa[1]*vaba[2] - vaaa[2]*vaba[1];
    dv = Math.sqrt( Math.pow(v1[1],2)+Math.pow(v1[2],2)+Math.pow(v1[3],2) );
    for(i=1;i<=3;i++)v1[i] /= dv;
    for(i=1;i<=3;i++)
      {
      v2[i]=v2[i]*cang;
      v1[i]=v1[i]*sang;
      }
   for(i=1;i<=3;i++)
     {
      lpex1[i] = v2[i]+v1[i];
      lpex2[i] = v2[i]-v1[i];
     }
    ag1 = 0.0;
    for(i=1;i<=3;i++)ag1 += vha[i]*lpex1[i];
    ag2 = 0.0;
    for(i=1;i<=3;i++)ag2 += vha[i]*lpex2[i];
    if(ag2>ag1)ag1=ag2;
    break;
   }

  // A single lone-pair direction, opposite the normalised bisector of the two reference bonds. No
  // csa entry is needed.
  case 4:
  case 5:
  case 12:
  {                                // Lone pair opposite the bisector
   vaba[1] = xab - xa;             //   of the two attached atoms
   vaba[2] = yab - ya;
   vaba[3] = zab - za;
   dv = Math.sqrt( Math.pow(vaba[1],2) + Math.pow(vaba[2],2) + Math.pow(vaba[3],2) );
   for(i=1;i<=3;i++)vaba[i] /= dv;
   for(i=1;i<= 3;i++)lpex1[i] = -0.5*(vaaa[i] + vaba[i]);
    dv = Math.sqrt(Math.pow(lpex1[1],2) + Math.pow(lpex1[2],2) + Math.pow(lpex1[3],2));
   for(i=1;i<= 3;i++)lpex1[i] = lpex1[i]/dv;
   ag1 = 0.0;
  for(i=1;i<=3;i++)ag1 += vha[i]*lpex1[i];
  }
    break;

  // The factor depends only on how far ang2 lies from 135 degrees, with exponent drccoe[6] = 4:
  // ang2 = 105 gives cos 30 to the fourth, 0.5625, times cos1². dvlp is reported as 0, and the
  // 90-degree cut below is not applied.
  case 6:                          // Factor from angle a2 around 135 deg
   {
    ag1 = YetiX.ang2 - 135.0;
    ag1 = Math.cos(ag1/tau);
    YetiX.dvlp = 0.0;
    YetiX.corfac = cos1*cos1*Math.pow(ag1,ncoe);
    return;
   }

  // As for type 6, but centred on 109.5 degrees with exponent 3: ang2 = 139.5 gives cos 30 cubed,
  // about 0.650, times cos1².
  case 10:                         // Factor from angle a2 around 109.5 deg
   {
    ag1 = YetiX.ang2 - 109.5;
    ag1 = Math.cos(ag1/tau);
    YetiX.dvlp = 0.0;
    ncoe = 3;
    YetiX.corfac = cos1*cos1*Math.pow(ag1,ncoe);
    return;
   }

  // The lone-pair axis is the normal of the plane through the tips of the three unit bond vectors.
  // The third reference atom comes from hboset column 7, which is filled from arnum column 11.
  case 13:                         // Lone pair along the normal of the
    {                              // plane of the three attached atoms
    xac = YetiX.coords[YetiX.hboset[nhb][7]][0];
    yac = YetiX.coords[YetiX.hboset[nhb][7]][1];
    zac = YetiX.coords[YetiX.hboset[nhb][7]][2];

    vaba[1] = xab - xa;            // Unit vector acceptor -> second atom
    vaba[2] = yab - ya;
    vaba[3] = zab - za;
    dv = Math.sqrt(Math.pow(vaba[1],2)+ Math.pow(vaba[2],2)+ Math.pow(vaba[3],2));
    for(i=1;i<=3;i++)vaba[i] /= dv;

    vaca[1] = xac - xa;            // Unit vector acceptor -> third atom
    vaca[2] = yac - ya;
    vaca[3] = zac - za;
    dv = Math.sqrt( Math.pow(vaca[1],2)+ Math.pow(vaca[2],2)+ Math.pow(vaca[3],2));
    for(i=1;i<=3;i++)vaca[i] /= dv;

    v1[1] = vaba[1]-vaaa[1];       // vaba-vaaa
    v1[2] = vaba[2]-vaaa[2];
    v1[3] = vaba[3]-vaaa[3];

    dv = Math.sqrt(Math.pow(v1[1],2)+ Math.pow(v1[2],2)+ Math.pow(v1[3],2));
    for(i=1;i<=3;i++)v1[i] /= dv;

    v2[1] = vaca[1]-vaaa[1];       // vaca -vaaa
    v2[2] = vaca[2]-vaaa[2];
    v2[3] = vaca[3]-vaaa[3];
    dv = Math.sqrt( Math.pow(v2[1],2) + Math.pow(v2[2],2) + Math.pow(v2[3],2));
    for(i=1;i<=3;i++)v2[i] /= dv;

    v3[1] = v1[2]*v2[3] - v1[3]*v2[2];  // v1 x v2
    v3[2] = v1[3]*v2[1] - v1[1]*v2[3];
    v3[3] = v1[1]*v2[2] - v1[2]*v2[1];
    dv=Math.sqrt(Math.pow(v3[1],2) + Math.pow(v3[2],2) + Math.pow(v3[3],2));
    for(i=1;i<=3;i++)v3[i] /= dv;       // Plane normal

    ag1 = 0.0;                      // Projection of vaaa along v3
    for(i=1;i<=3;i++) ag1 += vaaa[i]*v3[i];

    if(ag1>0.0)                   // Take the normal pointing away from vaaa
      for(i=1;i<=3;i++) lpex1[i] = -v3[i];
    else
      for(i=1;i<=3;i++) lpex1[i] =  v3[i];

    ag1 = 0.0;
    for(i=1;i<=3;i++) ag1 += vha[i]*lpex1[i];
    break;
   }                        // 13

  // Acceptor types without a lone-pair model keep full strength, and dvlp is left as it was.
  default:
    YetiX.corfac=1.0;
    return;
   }                        // end switch

  // Clamps rounding error so that acos gets a value in [-1, 1].
  if (ag1>1.0)ag1 = 1.0;           // arcos range
  else
    if (ag1<-1.0)ag1 = -1.0;

  // dvlp is the angle in degrees between the acceptor-to-H direction and the best lone-pair
  // direction. At 90 or more, H lies behind every lone pair and the factor is zero.
  YetiX.dvlp = Math.acos(ag1)*tau;          // dev. from lp axis
  if (YetiX.dvlp>=90.0)
    {                         // too far off lone-pair axis => factor=0.0
    YetiX.corfac=0.0;
    return;
    }
  // Example: ang1 = 160 (cos1² ≈ 0.883), dvlp = 20 (ag1 ≈ 0.940) and exponent 4 give corfac ≈
  // 0.883 × 0.780 ≈ 0.689.
  YetiX.corfac = cos1*cos1*Math.pow(ag1,ncoe);
  return;
 }


	/**
	 * Builds asctor, the torsion list that energ3 evaluates, in two passes over the torsion table.
	 * The first pass takes every torsion whose four atom type names match a parameter entry,
	 * forward or reversed. The second gives each remaining torsion parameters estimated from the
	 * hybridisation of its two central atoms. Accepting a torsion negates every torsion about the
	 * same central bond, in either direction, so at most one torsion per central bond enters the
	 * list. asctor holds the atoms in columns 0-3, barrier×1000 in 4, periodicity in 5 and
	 * phase×1000 in 6.
	 */
	public static void torsionList() {

		int n;

		YetiX.logText.append(" Generating torsion list ...\n");

		// nator restarts at zero, so a repeated call rebuilds asctor from scratch.
		YetiX.nator = 0;

		// Negated entries mark torsions whose central bond already has parameters
		for (int l = 1; l <= YetiX.ntors; l++) {
			// Makes every entry positive first, so marks left by an earlier call do not hide
			// torsions now.
			for (int j = 0; j < 4; j++) {
				YetiX.torsions[l][j] = Math.abs(YetiX.torsions[l][j]);
			}
		}

		// For each torsion, the parameter entries are searched in order and the first match in
		// either direction is taken. The sign test inside the loop skips a torsion that an earlier
		// acceptance in this pass has already marked.
		for (n = 1; n <= YetiX.ntors; n++) {
			for (int m = 1; m <= YetiX.ntp; m++) {
				if (YetiX.torsions[n][0] > 0) {

					if (YetiX.arnam[YetiX.torsions[n][0]][0].equals(YetiX.aaatm[m][0])
							&& YetiX.arnam[YetiX.torsions[n][1]][0].equals(YetiX.aaatm[m][1])
							&& YetiX.arnam[YetiX.torsions[n][2]][0].equals(YetiX.aaatm[m][2])
							&& YetiX.arnam[YetiX.torsions[n][3]][0].equals(YetiX.aaatm[m][3])) {
						YetiX.nator++;
						// nator must stay below kAtom; reaching that limit calls overload with the
						// message shown.
						if (YetiX.nator >= YetiX.kAtom) {
							YetiX.overload("emin:Too many torsions");
						}
						YetiX.asctor[YetiX.nator][0] = YetiX.torsions[n][0];
						YetiX.asctor[YetiX.nator][1] = YetiX.torsions[n][1];
						YetiX.asctor[YetiX.nator][2] = YetiX.torsions[n][2];
						YetiX.asctor[YetiX.nator][3] = YetiX.torsions[n][3];
						// Parameters are stored as scaled integers. A barrier of 1.45 becomes 1450
						// (absolute value, truncated) and a phase of 180.0 becomes 180000; the
						// periodicity is truncated to an int. energ3 divides them back by 2000 and
						// 1000.
						YetiX.asctor[YetiX.nator][4] = Math.abs((int) (1000d * YetiX.ascpar[m][0]));
						YetiX.asctor[YetiX.nator][5] = (int) YetiX.ascpar[m][1];
						YetiX.asctor[YetiX.nator][6] = (int) (1000d * YetiX.ascpar[m][2]);
						// Negates every torsion that shares the accepted central pair in either
						// order, this one included, so both passes skip them through their sign
						// tests.
						for (int l = 1; l <= YetiX.ntors; l++) {
							if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][1]
									&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][2]) {
								for (int j = 0; j < 4; j++) {
									YetiX.torsions[l][j] = -YetiX.torsions[l][j];
								}
							} else if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][2]
									&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][1]) {
								for (int j = 0; j < 4; j++) {
									YetiX.torsions[l][j] = -YetiX.torsions[l][j];
								}
							}
						}
						break;
					} else if (YetiX.arnam[YetiX.torsions[n][3]][0].equals(YetiX.aaatm[m][0])
							&& YetiX.arnam[YetiX.torsions[n][2]][0].equals(YetiX.aaatm[m][1])
							&& YetiX.arnam[YetiX.torsions[n][1]][0].equals(YetiX.aaatm[m][2])
							&& YetiX.arnam[YetiX.torsions[n][0]][0].equals(YetiX.aaatm[m][3])) {
						YetiX.nator++;
						if (YetiX.nator >= YetiX.kAtom) {
							YetiX.overload("emin:Too many torsions");
						}
						// A reversed match stores the atoms in reversed order, so columns 0-3
						// follow the order of the parameter entry.
						YetiX.asctor[YetiX.nator][0] = YetiX.torsions[n][3];
						YetiX.asctor[YetiX.nator][1] = YetiX.torsions[n][2];
						YetiX.asctor[YetiX.nator][2] = YetiX.torsions[n][1];
						YetiX.asctor[YetiX.nator][3] = YetiX.torsions[n][0];
						YetiX.asctor[YetiX.nator][4] = Math.abs((int) (1000d * YetiX.ascpar[m][0]));
						YetiX.asctor[YetiX.nator][5] = (int) YetiX.ascpar[m][1];
						YetiX.asctor[YetiX.nator][6] = (int) (1000d * YetiX.ascpar[m][2]);
						for (int l = 1; l <= YetiX.ntors; l++) {
							if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][1]
									&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][2]) {
								for (int j = 0; j < 4; j++) {
									YetiX.torsions[l][j] = -YetiX.torsions[l][j];
								}
							} else if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][2]
									&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][1]) {
								for (int j = 0; j < 4; j++) {
									YetiX.torsions[l][j] = -YetiX.torsions[l][j];
								}
							}
						}
						break;
					}

				}
			}
		}

		// This count covers only the torsions matched from the parameter table.
		YetiX.logText.append(String.format(" %d torsions defined in yeti.par\n", YetiX.nator));
		YetiX.wlog(String.format(" %d torsions defined in yeti.par\n", YetiX.nator));

		int naprx = 0;
		int hyb1;
		int hyb2;
		String at1;
		String at2;
		// Second pass: every torsion still positive had no parameter match. It is logged and given
		// generic parameters.
		for (n = 1; n <= YetiX.ntors; n++) {
			if (YetiX.torsions[n][0] > 0) {
				YetiX.wlog(String.format(
						" No torsional parameters for %5d %-15s: %-4s %-4s %-4s %-4s (%5d %5d %5d %5d)\n",
						YetiX.arnum[YetiX.torsions[n][0]][0], YetiX.arlab[YetiX.torsions[n][0]],
						YetiX.arnam[YetiX.torsions[n][0]][0], YetiX.arnam[YetiX.torsions[n][1]][0],
						YetiX.arnam[YetiX.torsions[n][2]][0], YetiX.arnam[YetiX.torsions[n][3]][0],
						YetiX.arnum[YetiX.torsions[n][0]][0], YetiX.arnum[YetiX.torsions[n][1]][0],
						YetiX.arnum[YetiX.torsions[n][2]][0], YetiX.arnum[YetiX.torsions[n][3]][0]));
				hyb2 = 0;
				hyb1 = 0;
				at1 = YetiX.arnam[YetiX.torsions[n][1]][0];
				at2 = YetiX.arnam[YetiX.torsions[n][2]][0];
				// The hybridisation number comes from the central atom's type name: C1 and N1
				// count as 1, the listed carbon, nitrogen and oxygen names and SR count as 2, and
				// any other name counts as 3.
				if (at1.equals("C1") || at1.equals("N1")) {
					hyb1 = 1;
				} else if (at1.equals("C") || at1.equals("CA") || at1.equals("CB") 
						|| at1.equals("C*") || at1.equals("CC") || at1.equals("CM")
						|| at1.equals("CN") || at1.equals("CC") || at1.equals("CV") 
						|| at1.equals("CE") || at1.equals("CF") || at1.equals("CG")
						|| at1.equals("CI") || at1.equals("CJ") || at1.equals("CR")
						|| at1.equals("CW")) {
					hyb1 = 2;
				} else if (at1.equals("N") || at1.equals("NA") || at1.equals("NB")
						|| at1.equals("N2")|| at1.equals("NC") || at1.equals("N*")
						|| at1.equals("NE")) {
					hyb1 = 2;
				} else if (at1.equals("OB") || at1.equals("OC") || at1.equals("OX")) {
					hyb1 = 2;
				} else if (at1.equals("SR")) {
					hyb1 = 2;
				} else {
					hyb1 = 3;
				}
				// An OH central atom bonded to an atom typed C counts as 2 instead of 3. The bond
				// scan stops at the first such bond.
				if (at1.equals("OH")) {
					for (int k = 1; k <= YetiX.nbond; k++) {
						if ((YetiX.bonds[k][0] == YetiX.torsions[n][1]
								&& YetiX.arnam[YetiX.bonds[k][1]][0].equals("C"))
								|| (YetiX.bonds[k][1] == YetiX.torsions[n][1]
								&& YetiX.arnam[YetiX.bonds[k][0]][0].equals("C"))) {
							hyb1 = 2;
							break;
						} else {
							if (at1.equals("OE")) {
								for (k = 1; k <= YetiX.nbond; k++) {
									if ((YetiX.bonds[k][0] == YetiX.torsions[n][1]
											&& YetiX.arnam[YetiX.bonds[k][1]][0].equals("CA"))
											|| (YetiX.bonds[k][1] == YetiX.torsions[n][1]
											&& YetiX.arnam[YetiX.bonds[k][0]][0].equals("CA"))) {
										hyb1 = 2;
										break;
									}
								}
							}
						}
					}
				}
				// Same classification for the second central atom.
				if (at2.equals("C1") || at2.equals("N1")) {
					hyb2 = 1;
				} else if (at2.equals("C") || at2.equals("CA") || at2.equals("CB") 
						|| at2.equals("C*") || at2.equals("CC") || at2.equals("CM")
						|| at2.equals("CN") || at2.equals("CC") || at2.equals("CV") 
						|| at2.equals("CE") || at2.equals("CF") || at2.equals("CG")
						|| at2.equals("CI") || at2.equals("CJ") || at2.equals("CR")
						|| at2.equals("CW")) {
					hyb2 = 2;
				} else if (at2.equals("N") || at2.equals("NA") || at2.equals("NB")
						|| at2.equals("N2")|| at2.equals("NC") || at2.equals("N*")
						|| at2.equals("NE")) {
					hyb2 = 2;
				} else if (at2.equals("OB") || at2.equals("OC") || at2.equals("OX")) {
					hyb2 = 2;
				} else if (at2.equals("SR")) {
					hyb2 = 2;
				} else {
					hyb2 = 3;
				}
				if (at2.equals("OH")) {
					for (int k = 1; k <= YetiX.nbond; k++) {
						if ((YetiX.bonds[k][0] == YetiX.torsions[n][2]
								&& YetiX.arnam[YetiX.bonds[k][1]][0].equals("C"))
								|| (YetiX.bonds[k][1] == YetiX.torsions[n][2]
								&& YetiX.arnam[YetiX.bonds[k][0]][0].equals("C"))) {
							hyb2 = 2;
							break;
						} else {
							if (at2.equals("OE")) {
								for (k = 1; k <= YetiX.nbond; k++) {
									if ((YetiX.bonds[k][0] == YetiX.torsions[n][2]
											&& YetiX.arnam[YetiX.bonds[k][1]][0].equals("CA"))
											|| (YetiX.bonds[k][1] == YetiX.torsions[n][2]
											&& YetiX.arnam[YetiX.bonds[k][0]][0].equals("CA"))) {
										hyb2 = 2;
										break;
									}
								}
							}
						}
					}
				}
				// Each unmatched torsion gets its own entry, even when the barrier chosen below is
				// zero.
				YetiX.nator++;
				if (YetiX.nator >= YetiX.kAtom) {
					YetiX.overload("emin:Too many torsions");
				}
				naprx++;
				YetiX.asctor[YetiX.nator][0] = YetiX.torsions[n][0];
				YetiX.asctor[YetiX.nator][1] = YetiX.torsions[n][1];
				YetiX.asctor[YetiX.nator][2] = YetiX.torsions[n][2];
				YetiX.asctor[YetiX.nator][3] = YetiX.torsions[n][3];
				// sp2-sp2 bonds get barrier 15, or 7.5 if an end atom name starts with H or a
				// central atom is OE, with periodicity 2 and phase 180; energ3 then gives 0 at 0
				// degrees and 15 at 90. sp3-sp3 bonds get barrier 4 (2 with an H end), periodicity
				// 3 and phase 0. Any other pairing gets barrier 0 and adds nothing.
				if (hyb1 == 2 && hyb2 == 2) {
					if (YetiX.arnam[YetiX.torsions[n][0]][0].charAt(0) == 'H'
							|| YetiX.arnam[YetiX.torsions[n][3]][0].charAt(0) == 'H') {
						YetiX.asctor[YetiX.nator][4] = 7500;
					} else {
						if (at1.equals("OE") || at2.equals("OE")) {
							YetiX.asctor[YetiX.nator][4] = 7500;
						} else {
							YetiX.asctor[YetiX.nator][4] = 15000;
						}
					}
					YetiX.asctor[YetiX.nator][5] = 2;
					YetiX.asctor[YetiX.nator][6] = 180000;
				} else if (hyb1 == 3 && hyb2 == 3) {
					if (YetiX.arnam[YetiX.torsions[n][0]][0].charAt(0) == 'H'
							|| YetiX.arnam[YetiX.torsions[n][3]][0].charAt(0) == 'H') {
						YetiX.asctor[YetiX.nator][4] = 2000;
					} else {
						YetiX.asctor[YetiX.nator][4] = 4000;
					}
					YetiX.asctor[YetiX.nator][5] = 3;
					YetiX.asctor[YetiX.nator][6] = 0;
				} else {
					YetiX.asctor[YetiX.nator][4] = 0;
					YetiX.asctor[YetiX.nator][5] = 3;
					YetiX.asctor[YetiX.nator][6] = 0;
				}
				// Marks every torsion about this central bond, so no later torsion around it is
				// approximated again.
				for (int l = 1; l <= YetiX.ntors; l++) {
					if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][1]
							&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][2]) {
						for (int j = 0; j < 4; j++) {
							YetiX.torsions[l][j] = -YetiX.torsions[l][j];
						}
					} else if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][2]
							&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][1]) {
						for (int j = 0; j < 4; j++) {
							YetiX.torsions[l][j] = -YetiX.torsions[l][j];
						}
					}
				}
				// Barrier and phase are printed back in unscaled units.
				YetiX.wlog(String.format(" Torsion is of type sp%d - sp%d: barrier = %.3f, periodicity = %d, phase shift = %.3f\n",
						hyb1, hyb2, YetiX.asctor[YetiX.nator][4] / 1000d, YetiX.asctor[YetiX.nator][5],
						YetiX.asctor[YetiX.nator][6] / 1000d));
			}
		}
		// naprx counts only the torsions given generic parameters; nator now covers both passes.
		YetiX.wlog(String.format(" %d torsions approximated from hybrydization type\n", naprx));
		YetiX.logText.append(String.format(" %d torsions approximated from hybrydization type\n", naprx));
		YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());

	}

/**
 * CONTAINS ROUTINES RELATED TO THE MINIMIZATION PROCEDURE
 */

	/**
	*  Generate non-bonded interaction lists for eminmod and minmod 
	* @param nprt
	*  passed on to setup_met
	*/
	public static void nonbondedList(int nprt)
	{
		// Rows of bonded-pair data read from the scratch file: column 1 is a pair index and column
		// 2 a separation value. There is room for 59999 rows.
		int[][] intcon = new int[60000][3];
		// Count of metal-ligand entries per metal site, indexed 1 to jmet.
		int[] lmet = new int[20];
		int nd = 0;
		int ihbtyp = 0;
		int njmet = 0;
		int ligtyp = 0;
		int i, j, k, l, m, n, n0, na, nbi, iprod, norig, ntarg, nconn, nvdw;
		int nhb, nel, nxx, npos, nh, nm, nside, jtype, preptyp;
		String line;
		String atnam, resnam;
		double delta, d12, d22, d32, d2max, dmax, dx, dy, dz, d2;
		String[] s;
		boolean flag = false;
		// jvar, cleared just below, ends up counting how many stored pairs were tagged variable.
		YetiX.logText.append(" Generating non-bonded list ...\n");

		//	tag variable interactions
		jvar = 0;
		
		//	nullify array of no. of non-bonded contacts involving each metal atom
		for (n = 1; n < 20; n++)
			lmet[n] = 0;

		//	generate atom type parameter, and connection data
		for (n=1; n<=YetiX.natom; n++)
		{
			// For each atom, the loop fills arnum columns 2 and 4 to 11, including the reference
			// atoms of acceptors, before any pair is examined.
			atnam = YetiX.arnam[n][0];
			resnam = YetiX.arnam[n][1];
			
			//	get force field type (first match)
			vtype = 0;

			flag = false;
			// The labelled break leaves both loops at the first type whose equivalence list
			// contains the atom name.
			TYPES:
			for (j=1; j<=YetiX.ntype; j++)
			for (k=1; k<=YetiX.vdweqv[j]; k++)
			{	
				if (atnam.equals(YetiX.vdwtyp[j][k]))
				{
					vtype = j;
					flag = true;
					break TYPES;
				}
			}

			if (! flag)
			{
				YetiX.logText.append(String.format(" Atom type %s not defined in parameter file. Setting atom type to default\n",atnam));
				YetiX.wlog(String.format(" Atom type %s not defined in parameter file. Setting atom type to default\n",atnam));
				YetiX.arnam[n][0] = "DU";
				// Falls back to the last parameter type; the stored atom type becomes "DU", while
				// atnam keeps the old type for this atom.
				vtype = YetiX.ntype;
			}
			
			//	get atom type connection identifier:
			natype = 0;
			// H-bond codes: a '+' in the second to fourth character gives 1024, HO and HW give 2,
			// H, H2, H3 and HN give 16, HS gives 128, and acceptors give -2 (O), -4 (N) or -8 (S).
			// The pair loop multiplies the two codes, so each donor-acceptor combination gives its
			// own negative product, for example 16 × -4 = -64.
			if (atnam.length()>1 && atnam.charAt(1)=='+') itype = 1024;
			else if (atnam.length()>2 && atnam.charAt(2)=='+') itype = 1024;
			else if (atnam.length()>3 && atnam.charAt(3)=='+') itype = 1024;
			else if (atnam.equals("HO") || atnam.equals("HW")) itype = 2;
			else if (atnam.equals("H") || atnam.equals("H2") || atnam.equals("H3") || atnam.equals("HN")) itype = 16;
			else if (atnam.equals("HS")) itype = 128;
			else if ((atnam.charAt(0)=='O') || (atnam.charAt(0)=='N') || (atnam.charAt(0)=='S'))
			{
				// An O, N or S name absent from the acceptor table keeps code 0 and acceptor type
				// 0.
				itype = 0;
				
				OUTER:
				for (k=1; k<=YetiX.nactyp; k++)
				for (l=1; l<=YetiX.acceqv[k]; l++) 
				if (atnam.equals(YetiX.acctyp[k][l]))
				{
					// natype is the acceptor type from accpar; lpcon_1, hbgeom and megeom2 select
					// their lone-pair model by it.
					natype = YetiX.accpar[k];
					
					if (atnam.charAt(0) == 'O') {itype = -2; break OUTER;}
					else if (atnam.charAt(0) == 'N') {itype = -4; break OUTER;}
					else if (atnam.charAt(0) == 'S')
					{
						// Sulfur in a CYX residue is never an acceptor, so both its code and its
						// type return to 0.
						if (resnam.equals("CYX")) {itype = 0; natype = 0; break OUTER;}
						else {itype = -8; break OUTER;}
					}
				}
				
			}
			else itype = 0;

			//	get residue number for long-range interactions:
			if (resnam.equals("GLY") || resnam.equals("PRO") || resnam.equals("HET"))
			{nside = 0; jtype = 0;}
			else if (resnam.equals("WAT") || resnam.equals("OHM"))
			{nside = 0; jtype = 1;}
			else if (resnam.equals("ALA")) {nside = 1; jtype = 0;}
			else if (resnam.equals("CYX") ||  resnam.equals("CYM"))   {nside = 2; jtype = 0;}
			else if (resnam.equals("SER")) {nside = 3; jtype = 0;}
			else if (resnam.equals("CYS"))  {nside = 3; jtype = 0;}
			else if (resnam.equals("VAL")) {nside = 3; jtype = 0;}
			else if (resnam.equals("THR")) {nside = 4; jtype = 0;}
			else if (resnam.equals("LEU")) {nside = 4; jtype = 0;}
			else if (resnam.equals("ILE")) {nside = 4; jtype = 0;}
			else if (resnam.equals("MET")) {nside = 4; jtype = 0;}
			else if (resnam.equals("ASP")) {nside = 4; jtype = 0;}
			else if (resnam.equals("GLU") || resnam.equals("ASH")) {nside = 5; jtype = 0;}
			else if (resnam.equals("ASN") || resnam.equals("GLH")) {nside = 6; jtype = 0;}
			else if (resnam.equals("HIM")) {nside = 6; jtype = 0;}
			else if (resnam.equals("PHE")) {nside = 7; jtype = 0;}
			else if (resnam.equals("HID") || resnam.equals("HIE"))  {nside = 7; jtype = 0;}
			else if (resnam.equals("GLN")) {nside = 7; jtype = 0;}
			else if (resnam.equals("LYS") || resnam.equals("HIP"))  {nside = 8; jtype = 0;}
			else if (resnam.equals("TYR")) {nside = 9; jtype = 0;}
			else if (resnam.equals("TRP")) {nside =11; jtype = 0;}
			else if (resnam.equals("ARG")) {nside =12; jtype = 0;}
			else if (resnam.equals("HEME")) {nside =0; jtype = 0;}
			else
			{
				// Any residue name not listed gets jtype 3. WAT and OHM get 1, and the listed
				// protein names, HET and HEME get 0.
				nside =0; jtype = 3;
			}
	
			//	initialize before lpcon
			YetiX.arnum[n][ 2] = vtype;
			// Written before lpcon_1 runs, because lpcon_1 reads column 4 (nside) of the same atom
			// when locating a type-1 acceptor's second reference atom.
			YetiX.arnum[n][ 4] = nside;
			// energ0 keys its partition on the sum of the two atoms' jtype: 0 protein-protein, 1
			// protein-solvent, 2 solvent-solvent, 3 protein-ligand, 4 solvent-ligand, 6
			// ligand-ligand.
			YetiX.arnum[n][ 5] = jtype;
			YetiX.arnum[n][ 6] = itype;
			YetiX.arnum[n][ 9] = natype;
			
			//	generate connection list
			naa = 0;
			// Cleared for every atom, so atoms that are not acceptors store zeros as reference
			// atoms.
			nab = 0;
			nac = 0;

			// Only acceptors (negative code) get reference atoms; lpcon_1 also reads the static
			// natype set above.
			if (itype < 0) {lpcon_1(n);}

			//	complete remaining element of multiplet
			YetiX.arnum[n][7] = naa;
			YetiX.arnum[n][8] = nab;
			YetiX.arnum[n][11]= nac;
		}

		//	generate any intra-metal site interactions
		setup_met(nprt);
		
		// If the scratch file is missing, an error dialog is shown and the program ends with exit
		// status 0.
		File file = new File("eminscratch.xyz");
		if(!file.exists())
		{
			JOptionPane.showMessageDialog(null, "Could not open scratch file", "Error", JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		// Expected layout: two header lines, a line with the atom count n0, n0 lines that are
		// skipped, a line with the pair count nbi, then nbi lines of two integers. An IOException
		// ends the reading quietly and keeps the rows read so far.
		try
		{
			FileReader fr = new FileReader(file);
			BufferedReader br = new BufferedReader(fr);
			line = br.readLine();
			line = br.readLine();
			line = br.readLine();
			line = line.trim();
			n0 = Integer.parseInt(line);
			for(n=1;n<=n0;n++)
			{
				line = br.readLine();
			}
			line = br.readLine();
			line = line.trim();
			nbi = Integer.parseInt(line);
			for(n = 1;n<=nbi;n++)
			{
				line = br.readLine();
				line = line.trim();
				s = line.split("\\s+");
				intcon[n][1] = Integer.parseInt(s[0]);
				intcon[n][2] = Integer.parseInt(s[1]);
			}
			fr.close();
			br.close();
		}
		catch(IOException e) {}
		
		//	initialise executive data
		for(n = 0;n<3;n++)
		{
			// Clears all three intpar rows up to index 999999, the same limit that
			// variableInteractions enforces.
			for (m=1; m<1000000; m++)
			{
				YetiX.intpar[n][m] = 0;
			}
		}
		nstore = 0;
		nconn = 0;
		nvdw = 0;
		nhb = 0;
		nel = 0;
		// npos is a cursor into intcon that only moves forward, so intcon must be sorted by pair
		// index. Each outer switching radius is widened by delta = 1.0 before squaring, so the
		// list also holds pairs slightly beyond the cutoff: sw12 = 8 gives d12 = 81.
		npos = 1;
		delta = 1.0;
		d12 = Math.pow(YetiX.sw12 + delta, 2);
		d22 = Math.pow(YetiX.sw22 + delta, 2);
		d32 = Math.pow(YetiX.sw32 + delta, 2);
		
		d2max = d12;
		
		if (d22 > d2max) d2max = d22;
		if (d32 > d2max) d2max = d32;
		
		// dmax is the half-width of the cube used as a cheap test before the squared distance is
		// computed.
		dmax = Math.sqrt(d2max);
		
		//	generate interaction list
		
		for (nxx=1; nxx<=YetiX.natom-1; nxx++)
		{
			// Pairs are visited as (1,2), (1,3), ..., (2,3), ..., and nconn numbers them in that
			// order; with four atoms, (2,4) is pair 5. The pair index in the scratch file must use
			// the same numbering.
			norig = nxx;
			for (n=nxx+1; n<=YetiX.natom; n++)
			{
				ntarg = n;
				nconn += 1;
				
				//	check if pair of atoms are connected, or separated by only one other atom (1-4/3-body interaction)
				if (intcon[npos][1] == nconn)
				{
					// A listed pair with separation value 3 or less gets no entry at all. Larger
					// values mark 1-4 pairs, which are stored without a distance test. Unlisted
					// pairs go on to the cutoff tests.
					if (intcon[npos][2] <= 3) {npos += 1; continue;}
					npos += 1;
					preptyp = 4;
				}
				else preptyp = 5;


				// A 1-4 pair becomes type 5 when some asctor torsion has it as its end atoms, and
				// type 0 otherwise. energ0 treats both as scaled 1-4 terms; once tagged variable
				// they become 21 and 16, and setder flags a torsion for 21.
				if (preptyp == 4) // treat torsion explicitely
				{
					flag = false;
					
					if (YetiX.nator >= 1)
					for(i = 1; i<=YetiX.nator;i++)
					{
						if (YetiX.asctor[i][0] == norig && YetiX.asctor[i][3] == ntarg || YetiX.asctor[i][3] == norig && YetiX.asctor[i][0] == ntarg)
						{
							inttyp = 5;
							nvdw += 1;
							
							//	complete multiplet
							variableInteractions(norig, ntarg);
							flag = true;
							break;
						}
					}
					if (flag) 
					{
						continue;
					}
					else
					{
						inttyp = 0;
						nvdw += 1;
						variableInteractions(norig, ntarg);
						continue;
					}
				}

				//	must lie within cube around sphere of radius dmax
				dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
				// Checks each axis against the cube before the exact squared distance, so most
				// distant pairs are rejected after one subtraction.
				if (Math.abs(dx) > dmax) continue;
				
				dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
				if (Math.abs(dy) > dmax) continue;

				dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];
				if (Math.abs(dz) > dmax) continue;

				//	calculate distance
				d2 = dx*dx + dy*dy + dz*dz;
				if (d2 > d2max) continue;

				// The product of the two H-bond codes decides the type. Zero or positive means
				// ordinary electrostatics plus vdW (1). Products -4 to -1024 are H-bonds with
				// ihbtyp 1 to 9, one per donor-acceptor combination. -2048, -4096 and -8192 are
				// metal pairs with O, N and S.
				iprod = YetiX.arnum[norig][6]*YetiX.arnum[ntarg][6];

				if (iprod >=  0) {inttyp = 1; nvdw += 1;}
				else if (iprod == -4)
				{
					inttyp = 2;
					ihbtyp = 1;
				}
				else if (iprod == -8)
				{
					inttyp = 2;
					ihbtyp = 2;
				}
				else if (iprod == -16)
				{
					inttyp = 2;
					ihbtyp = 3;
				}
				else if (iprod == -32)
				{
					inttyp = 2;
					ihbtyp = 4;
				}
				else if (iprod == -64)
				{
					inttyp = 2;
					ihbtyp = 5;
				}
				else if (iprod == -128)
				{
					inttyp = 2;
					ihbtyp = 6;
				}
				else if (iprod == -256)
				{
					inttyp = 2;
					ihbtyp = 7;
				}
				else if (iprod == -512)
				{
					inttyp = 2;
					ihbtyp = 8;
				}
				else if (iprod == -1024)
				{
					inttyp = 2;
					ihbtyp = 9;
				}
				else if (iprod == -2048)
				{
					inttyp = 1;
					nvdw += 1;
					// A metal-acceptor pair becomes type 7+j when either atom is the metal of site
					// j, for example 9 for site 2, and its vdW count is undone. If no site
					// matches, it stays an ordinary vdW pair; if several match, the last one wins.
					for (j = 1; j<=YetiX.jmet;j++)
					{
						if (YetiX.meset1[j][0][0]==norig || YetiX.meset1[j][0][0]==ntarg)
						{
							nvdw=nvdw-1; inttyp = 8+j-1; njmet=j;
						}
					}
					// ligtyp is 1, 2 or 3 for O, N or S donors. It is stored in meset2 column 4
					// and selects meccoe row ligtyp-1 in the energy routines.
					ligtyp = 1;
				}
				else if (iprod == -4096)
				{
					inttyp = 1; nvdw += 1;
					for (j = 1; j<=YetiX.jmet;j++)
					{
						if (YetiX.meset1[j][0][0]==norig || YetiX.meset1[j][0][0]==ntarg)
						{
							nvdw--;
							inttyp = 8+j-1;
							njmet=j;
						}
					}
					ligtyp = 2;
				}
				else if (iprod == -8192)
				{
					inttyp = 1;
					nvdw += 1;
					for (j = 1; j<=YetiX.jmet;j++)
					{
						if (YetiX.meset1[j][0][0]==norig || YetiX.meset1[j][0][0]==ntarg)
						{
							nvdw=nvdw-1; inttyp = 8+j-1; njmet=j;
						}
					}
					ligtyp = 3;
				}
				else
				{
					line = String.format("Unknown interaction type %d: atom pair %d and %d",iprod,YetiX.arnum[norig][0],YetiX.arnum[ntarg][0]);
					YetiX.overload(line);
				}
				
				if (inttyp == 2)         // h-bond interaction identified
				{
					// The atom whose name starts with H is taken as the H and the other as the
					// acceptor; hboset rows use that order.
					nhb += 1;
					
					//	order a-h...b correctly
					if (YetiX.arnam[norig][0].charAt(0) == 'H') {nh=norig;na=ntarg;}
					else {nh=ntarg; na=norig;}
					
					//	generate hbond multiplet
					if (YetiX.arnum[nh][10] != 0)
					{
						
						// With bond data, the donor is the partner in the first bond that lists
						// the H. Otherwise the atom order is assumed to put the donor just before
						// its hydrogens: with N at 10 and H atoms at 11 and 12, H 12 steps back
						// over 11 to reach 10.
						for (i=1; i<=YetiX.nbond; i++)
						{
							if (nh == YetiX.bonds[i][1]) {nd=YetiX.bonds[i][0]; break;}
							else if (nh == YetiX.bonds[i][0]) {nd=YetiX.bonds[i][1]; break;}
						}
					}
					else  // explicitely set multiplet
					{
						nd = nh-1;
						if (YetiX.arnam[nd][0].charAt(0) == 'H') nd=nh-2;
						if (YetiX.arnam[nd][0].charAt(0) == 'H') nd=nh-3;
					}
					// Row nhb of hboset must match this entry's position among the type-2 entries
					// of intpar, because energ0 counts those entries to find the row. A pair later
					// demoted to type 3 decrements nhb, so the next H-bond reuses its row. At most
					// 44999 rows are stored.
					if (nhb<45000)
					{
						YetiX.hboset[nhb][0] = nd;
						YetiX.hboset[nhb][1] = nh;
						YetiX.hboset[nhb][2] = na;
						YetiX.hboset[nhb][3] = YetiX.arnum[na][7];
						YetiX.hboset[nhb][4] = YetiX.arnum[na][8];
						YetiX.hboset[nhb][5] = ihbtyp;
						YetiX.hboset[nhb][6] = YetiX.arnum[na][9];
						YetiX.hboset[nhb][7] = YetiX.arnum[na][11];

					}
					else
						
					YetiX.overload("emin: too many H-Bonds");
					
				} 
				else if (inttyp >= 8)    // metal-ligand site interaction identified
				{
					//	order met-lig identifiers correctly
					if (YetiX.arnam[norig][1].equals("HET")) {nm=norig; na=ntarg;}
					else {nm=ntarg; na=norig;}

					//	count number of interactions for each site
					lmet[njmet] += 1;
					// The atom in residue HET is taken as the metal. Row lmet[njmet] of meset2
					// likewise matches this entry's position among the site's entries in intpar,
					// which energ0 tracks with nmt; at most 249 rows per site.
					if (lmet[njmet]<250)
					{
						//	generate complete detailed multiplet
						YetiX.meset2[njmet][lmet[njmet]][0] = nm;
						YetiX.meset2[njmet][lmet[njmet]][1] = na;
						YetiX.meset2[njmet][lmet[njmet]][2] = YetiX.arnum[na][7];
						YetiX.meset2[njmet][lmet[njmet]][3] = YetiX.arnum[na][8];
						YetiX.meset2[njmet][lmet[njmet]][4] = ligtyp;
						YetiX.meset2[njmet][lmet[njmet]][5] = YetiX.arnum[na][ 9];
					}
					else
						
					YetiX.overload("emin: too many Metal-Ligand interactions");
				}

				// Pairs beyond the widened vdW or H-bond radius but inside the overall limit
				// become long-range electrostatics (3), and their counters are adjusted. Metal and
				// 1-4 types are never changed here.
				if (inttyp == 1 && d2 > d22) { nel += 1; nvdw -= 1; inttyp = 3;}
				else if (inttyp == 2 && d2 > d32) {nel += 1; nhb -= 1; inttyp = 3;}
				
				//	complete multiplets
				variableInteractions(norig, ntarg);
			}
		}
		//	end of norig loop
		
		// # of stored non-bonded pairs
		YetiX.keff = nstore;
		// keff, set just above to nstore, bounds every energy loop over intpar.
		YetiX.logText.append(String.format(" %8d Long-range electrostatic interactions identified\n",nel));
		YetiX.logText.append(String.format(" %8d Electrostatic + vdW interactions identified\n",nvdw));
		YetiX.logText.append(String.format(" %8d Electrostatic + H-Bond interactions identified\n",nhb));

		for (n=1; n<=YetiX.jmet; n++)
			YetiX.logText.append(String.format(" %8d Metal(%d)-ligand interactions identified\n",lmet[n],n));

		YetiX.logText.append(String.format(" %8d Non-bonded pairs/groups total\n",nstore));

		YetiX.wlog(String.format("\n %8d Long-range electrostatic interactions identified\n",nel));
		YetiX.wlog(String.format(" %8d Electrostatic + vdW interactions identified\n",nvdw));
		YetiX.wlog(String.format(" %8d Electrostatic + H-Bond interactions identified\n",nhb));

		for (n=1; n<=YetiX.jmet; n++)
			YetiX.wlog(String.format("% 8d Metal(%d)-ligand interactions identified\n",lmet[n],n));

		YetiX.wlog(" -------------------------------------------------------\n");
		YetiX.wlog(String.format(" %8d Non-bonded pairs/groups total\n",nstore));

		if (jvar > 0)
		{
		
			YetiX.logText.append(String.format(" %8d thereof are variable ...\n",jvar));
			YetiX.wlog(String.format("\n %8d thereof are variable ...\n",jvar));
		}
		
		// The flag is set and Hydrogen.generateHbondList(0) is called only after the complete list
		// and hboset are in place.
		YetiX.HBondTypesFlag = true;
		Hydrogen.generateHbondList(0);
		return;
	}
	/**
	 *  deduces the atoms around acceptor na (naa, nab, nac) to complete its multiplet
	 */
	private static void lpcon_1(int na)
	{
		
		int n;
		String atnam = YetiX.arnam[na][0];
		String resnam = YetiX.arnam[na][1];
		
		//	hbond interaction: determine acceptable surrounding atoms
		if (YetiX.arnum[na][10] == 0)
		{
			// Without bond data (arnum column 10 zero), the reference atoms come from the atom
			// order. naa is normally the preceding atom, two back when that atom is O2 or for a
			// THR OH, and the following atom for WAT or OHM. nab then depends on the acceptor
			// type, for example na + 1 for types 3 and 4.
			naa = na - 1;
			if (YetiX.arnam[naa][0].equals("O2")) naa = na - 2;
			if (atnam.equals("OH") && resnam.equals("THR")) naa = na -2;
			if (resnam.equals("WAT")|| resnam.equals("OHM")) naa = na + 1;
			if (resnam.equals("OHM")) naa = na + 1;
			if (natype == 1)
			{
				// For type 1, the second reference atom is found by stepping back past the side
				// chain: naa = 19 with nside 4 gives nab = 14. The exception is when the atom
				// before naa is C2 in ASN, GLN, ASH or GLH; then nab is that atom.
				if (YetiX.arnam[naa-1][0].equals("C2") && (resnam.equals("ASN") || resnam.equals("GLN"))) nab = naa - 1;
				else if (YetiX.arnam[naa-1][0].equals("C2") && (resnam.equals("ASH") || resnam.equals("GLH"))) nab = naa - 1;
				else nab = naa - YetiX.arnum[na][4] - 1;
			}
			else if (natype == 2) nab = naa - 1;
			else if (natype == 3) nab = na + 1;
			else if (natype == 4) nab = na + 1;
			else if (natype == 7) nab = na + 2;
			else if (natype == 9) nab = na + 1;
			else if (natype == 10) nab = na ;
			else if (natype == 11) nab = na + 2;
			else if (natype == 12) nab = na + 2;
		}
		else if (YetiX.arnum[na][10] != 0) //	bond connection: check for bonds which include na
		{
			// With bond data, naa is the partner in the first bond that lists na.
			for (n=1; n<=YetiX.nbond; n++) 
			{
				if (na == YetiX.bonds[n][1]) { naa = YetiX.bonds[n][0]; break;}
				else if (na == YetiX.bonds[n][0]) { naa = YetiX.bonds[n][1]; break;}
			}
	
			// For types 1, 2 and 6, nab is the far end of the first angle centred on naa with na
			// at one end, an atom two bonds from the acceptor. For the other types it is a second
			// neighbour of na, taken from the first angle centred on na.
			if ((natype == 1) || (natype == 2) || (natype == 6))
			{
				for (n=1; n<= YetiX.nangle; n++)
				{
					if ((naa == YetiX.angles[n][1])) 
					{
						if (na == YetiX.angles[n][0]) {nab = YetiX.angles[n][2]; break;}
						else if (na == YetiX.angles[n][2]) {nab = YetiX.angles[n][0]; break;}
					}
				}
			}
			else
			{
				for (n=1; n<= YetiX.nangle; n++)
				if (na == YetiX.angles[n][1])
				{
					if (naa == YetiX.angles[n][0]) {nab = YetiX.angles[n][2]; break;}
					nab = YetiX.angles[n][0]; 
					break;
				}
			}
			
			// Type 13 also needs nac, the first bonded neighbour of na other than naa and nab. The
			// method returns as soon as one is found.
			if (natype == 13)
			{
				for (n=1; n<= YetiX.nbond; n++)
				{
					if ((na == YetiX.bonds[n][1])) 
					{
						nac = YetiX.bonds[n][0];
						if ((nac == naa) || (nac == nab)) continue; 
						else return;
					}
					else if (na == YetiX.bonds[n][0])
					{
						nac = YetiX.bonds[n][1];
						if ((nac == naa) || (nac == nab)) continue;
						else return;
					}
				}
			}
			return;
		}
	}


  /**
   * For each metal site with mecord 'y', picks the coordination number from the geometry code (th
   * and spl 4, tbp and sqp 5, oh 6) and looks up r0 and e0 for O, N and S donors of that metal
   * name and number. e0 is then split: the share 1 - mepfac, summed over the site's donors,
   * becomes the directional well depth emcw, and e0 scaled by mepfac is kept for the radial term.
   * emcw0 stores emcw plus elsf for megeom1. The last loop turns r0 and e0 into 12-10 coefficients
   * for every site; sites without parameters keep zero coefficients.
   */
  private static void setup_met(int nprt) {

    /*   Section :  --------------------------------------------------------------
     *   Description :   Set up parameters for metal coordinating residues.
     *   ----------------------------------------------------------------------------
     */

    int jjlig = 0;
    // mecpar[site][k][1] is r0 and mecpar[site][k][2] is e0, with k = 1 for O, 2 for N and 3 for S
    // donors.
    double[][][] mecpar = new double[20][4][3];
    double[] emcw = new double[20];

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

        // Every matching entry is copied, so a later duplicate in the parameter list overrides an
        // earlier one.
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

        // Example: four O donors with e0 = -10 and mepfac = 0.6 give emcw = 4 × -10 × 0.4 = -16,
        // and the radial e0 becomes -6.
        emcw[n] = 0.0;
        for (int k = 1; k <= jjlig; k++) {
          if (YetiX.arnam[YetiX.meset1[n][k - 1][1]][0].charAt(0) == 'O') {
            emcw[n] = emcw[n] + mecpar[n][1][2] * (1.0 - YetiX.mepfac[n]);
          } else if (YetiX.arnam[YetiX.meset1[n][k - 1][1]][0].charAt(0) == 'N') {
            emcw[n] = emcw[n] + mecpar[n][2][2] * (1.0 - YetiX.mepfac[n]);
          } else if (YetiX.arnam[YetiX.meset1[n][k - 1][1]][0].charAt(0) == 'S') {
            emcw[n] = emcw[n] + mecpar[n][3][2] * (1.0 - YetiX.mepfac[n]);
          }
        }
        for (int k = 1; k <= 3; k++) {
          mecpar[n][k][2] = mecpar[n][k][2] * YetiX.mepfac[n];
        }
        YetiX.wlog(String.format(" Well depth of directional <MC> function/LFSE/radial term: %.3f/%.3f/%.3f\n", emcw[n], YetiX.elsf[n], YetiX.mepfac[n]));
        // emcw0 is the full depth of the coordination term; megeom1 multiplies it by the symmetry
        // and direction factors.
        YetiX.emcw0[n] = emcw[n] + YetiX.elsf[n];
      }
    }


    /*   Convert r0/e0 of each metal and ligand element into 12-10 coefficients.
     */
    for (int j = 1; j <= YetiX.jmet; j++) {
      for (int k = 1; k <= 3; k++) {
        double r0 = mecpar[j][k][1];
        double e0 = mecpar[j][k][2];
        // With A = -5·e0·r0^12 and C = -6·e0·r0^10, the energy A/r^12 - C/r^10 has its minimum at
        // r = r0 with depth e0. For r0 = 2 and e0 = -10 this gives 50 - 60 = -10 at r = 2.
        YetiX.meccoe[j][k - 1][0] = -5.0 * e0 * Math.pow(r0, 12);
        YetiX.meccoe[j][k - 1][1] = -6.0 * e0 * Math.pow(r0, 10);
      }
    }
  } /*   end setup_met */

  /**
   * Appends one pair to intpar, tagging it variable first. When variable residues exist (kvar > 0)
   * and the two atoms do not both have arnum column 3 equal to 1, a match of either atom's residue
   * number (arnum column 1) with any varres entry adds 16 to inttyp and counts the pair in jvar.
   * Type 1 thus becomes 17, 2 becomes 18, 3 becomes 19, 0 becomes 16, 5 becomes 21, and 8 to 15
   * become 24 to 31. Storage stops at 999999 entries, where overload is called instead.
   */
  private static void variableInteractions(int norig, int ntarg) {
    if ((YetiX.kvar > 0) && !((YetiX.arnum[norig][3] == 1)
            && (YetiX.arnum[ntarg][3] == 1))) {
      for (int m = 1; m < 2000; m++) {
        if ((YetiX.arnum[norig][1] == YetiX.varres[m]) || (YetiX.arnum[ntarg][1] == YetiX.varres[m])) {
          inttyp = inttyp + 16;
          jvar = jvar + 1;
          break;
        }
      }
    }

    if (nstore < 1000000) {
      YetiX.intpar[0][++nstore] = norig;
      YetiX.intpar[1][nstore] = ntarg;
      YetiX.intpar[2][nstore] = inttyp;
    }
    else {
      YetiX.overload("emin: too many nonbonded interactions");
    }
  }


    /**
     * Evaluates the whole energy over the intpar list and splits it into the energyPartition
     * slots. With nprint 1 it also lists hot spots, pairs with a term above 25. The order is:
     * reset, optional charge transfer (which rewrites charge), the pair loop, torsions through
     * energ3, metal coordination through megeom1, distance restraints, and amplified H-bonds, each
     * added into etot.
     */
    public static void energ0(int nprint) {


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
        // The H-bond exponents apply to the squared distance, so the H-bond term is A/r^12 -
        // C/r^10.
        int jjhb = 5;

        //  Squared non-bonded distance cutoffs

        double d11 = Math.pow(YetiX.sw11, 2);
        double d12 = Math.pow(YetiX.sw12, 2);
        double d21 = Math.pow(YetiX.sw21, 2);
        double d22 = Math.pow(YetiX.sw22, 2);
        double d31 = Math.pow(YetiX.sw31, 2);
        double d32 = Math.pow(YetiX.sw32, 2);
        double d41 = Math.pow(YetiX.sw41, 2);
        double d42 = Math.pow(YetiX.sw42, 2);

        //  Electrostatic conversion factor
        double fel1 = 332.4 / YetiX.eps;
        // Coulomb energy is 332.4·qi·qj/(eps·r²), divided by the squared distance: qi = 0.4, qj =
        // -0.4, eps = 4 and r = 3 give about -1.477. fel2 also applies the 1-4 scale f14.
        double fel2 = YetiX.f14 * 332.4 / YetiX.eps;

        // dsqm is the largest squared outer radius; no pair at or beyond it contributes any term.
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
        for (n = 1; n <= YetiX.jmet; n++) {
            nmt[n] = 0;
            YetiX.emet[n] = 0e0;
            YetiX.emc[n] = 0e0;
        }

        // All 24 partition slots restart at zero, so doEnd always sees the partition of the latest
        // call.
        for (n = 0; n < 24; n++) {
            YetiX.energyPartition[n] = 0.0;
        }

        // Charge transfer runs before the pair loop, so every Coulomb term below uses the updated
        // charge array.
        if (YetiX.ctflg == 'y' && YetiX.mmet > 0) {
            chargeTransferInit(nprint);
        }

        // Threshold for the hot-spot listing; only pair energies above it are printed.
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

            // Both counters advance before the distance test. This keeps them equal to the entry's
            // position among H-bond or metal entries, which is the row used in hboset and meset2,
            // even after distant pairs are skipped.
            if (inttyp == 2 || inttyp == 18) {
                nhb++;
            }
            for (n = 1; n <= YetiX.jmet; n++) {
                if (inttyp == n + 7 || inttyp == n + 23) {
                    nmt[n]++;
                }
            }

            //  Skip pairs beyond the largest cutoff, checking one
            //  direction at a time.
            double dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
            // Partial sums allow an exit after one or two axes, before the full squared distance
            // is known.
            double dsq = dx * dx;
            if (dsq >= dsqm) continue;

            double dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
            dsq = dsq + dy * dy;
            if (dsq >= dsqm) continue;

            double dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];
            dsq = dsq + dz * dz;
            if (dsq >= dsqm) continue;

            //  Depending on the type of interaction and the distance

            double ec;
            // Ordinary, H-bond and long-range pairs, variable or not, get switched Coulomb energy
            // inside sw12.
            if ((inttyp == 1 || inttyp == 17) && dsq < d12 ||
                    (inttyp == 2 || inttyp == 18) && dsq < d12 ||
                    (inttyp == 3 || inttyp == 19) && dsq < d12) {

                //  Electrostatic interaction

                ec = fel1 * YetiX.charge[norig] * YetiX.charge[ntarg] / dsq;

                // Between sw11 and sw12 the energy is scaled by S =
                // (sw12-r)²(sw12+2r-3sw11)/(sw12-sw11)³, which falls from 1 at sw11 to 0 at sw12.
                // For sw11 = 6, sw12 = 8 and r = 7: 1 × 4 / 8 = 0.5.
                if (dsq > d11) {
                    double dist = Math.sqrt(dsq);
                    double swiel = Math.pow((YetiX.sw12 - dist),2) * (YetiX.sw12 + 2e0 * dist - 3e0 * YetiX.sw11)
                            / Math.pow((YetiX.sw12 - YetiX.sw11),3);
                    ec = ec * swiel;
                }
                YetiX.eel = YetiX.eel + ec;

                // Slot chosen by the jtype sum: 0 protein-protein, 3 protein-ligand, 6
                // ligand-ligand, 1 protein-solvent, 2 solvent-solvent, 4 ligand-solvent.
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
                // 1-4 pairs get f14-scaled Coulomb energy without switching at any distance below
                // dsqm. Only protein-protein and ligand-internal 1-4 energy enters the partition.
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

                // Metal-ligand pairs inside sw12 get the same switched Coulomb form as ordinary
                // pairs.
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

            // Hot spots are listed only for energies above 25, which are repulsive values.
            if (nprint == 1 && ec > ehot) {
                YetiX.logText.append(String.format(" %-15s ... %-15s, dist = %.3f, E[ele] = %.3f\n",
                        YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ec));
                YetiX.wlog(String.format(" %-15s ... %-15s, dist = %.3f, E[ele] = %.3f\n",
                        YetiX.arlab[norig], YetiX.arlab[ntarg], Math.sqrt(dsq), ec));
            }

            double ev;
            // 12-6 vdW term with coefficients from vdwcoe, indexed by the two atoms' van der Waals
            // types, switched between sw21 and sw22.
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

                // 1-4 vdW energy is scaled by f14 and has no switching; only protein and
                // ligand-internal parts enter the partition.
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
                    // The site number comes from the type: 8 to 15 map to sites 1 to 8, and 24 to
                    // 31 likewise. The meset2 row is nmt[n], which already counts this entry.
                    n = inttyp - 23;
                } else {
                    n = inttyp - 7;
                }

                //  Set ligand code by looking up in the meset2 array

                int ligtyp = YetiX.meset2[n][nmt[n]][4];

                // The 12-10 form, with the coefficients that setup_met built for the donor
                // element.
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
                // emet[n] collects the switched metal-ligand energy per site; doEnd reports it.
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

                // hboset row nhb belongs to this entry because of the counting above. hbgeom must
                // run before corfac, ang1 and dvlp are read, and only an attractive energy is
                // scaled, so repulsion keeps full strength.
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
                // hbolst gets one row per evaluated H-bond: the H-acceptor distance, the D-H...A
                // angle, the lone-pair deviation, the energy and the hboset row.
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
            // energ3 fills etor and the per-torsion angles and energies in ascdat. Each torsion is
            // then assigned to a partition slot by the jtype sum of its two end atoms.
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
            // The coordination energy of each active site is split among partition slots in
            // proportion to its ligands. With four ligands, three from protein and one from a
            // ligand group, 0.75 of emc goes to slot 3 and 0.25 to slot 8.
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
                YetiX.energyPartition[3] = YetiX.energyPartition[3] + (double) nprot / YetiX.nlig[j] * YetiX.emc[j];
                YetiX.energyPartition[8] = YetiX.energyPartition[8] + (double) nsub / YetiX.nlig[j] * YetiX.emc[j];
                YetiX.energyPartition[22] = YetiX.energyPartition[22] + (double) nwat / YetiX.nlig[j] * YetiX.emc[j];

            }
        }

        //  Add energy for constraints
        if (YetiX.nconstr > 0) {
            // Harmonic distance restraints k(r - r0)²: k = 10, r0 = 3.0 and r = 3.2 give 0.4.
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

        // For each selected atom hb_atm[n], re-evaluates the H-bonds it forms with partners from
        // nstart to nend whose code has the opposite sign. These bonds get no cutoff or switching,
        // and are added again multiplied by hb_amp.
        if (YetiX.hb_act > 0) {
            YetiX.ehb_amplif = 0;
            for (n = 0; n < YetiX.hb_act; n++) {
                //  Atom with a negative flag in arnum[][6]: amplify its
                //  hydrogen bonds to partners with a positive flag
                if (YetiX.arnum[YetiX.hb_atm[n]][6] < 0) {
                    for (int j = YetiX.nstart; j <= YetiX.nend; j++) {
                        if (YetiX.arnum[j][6] > 0) {
                            int i = 1;
                            while (i <= 45000) {
                                // The hboset scan ends at the first row whose donor is 0, or after
                                // 45000 rows.
                                if (YetiX.hboset[i][0] == 0) break;
                                if (YetiX.hboset[i][2] == YetiX.hb_atm[n] && YetiX.hboset[i][1] == j) {

                                    double dx = YetiX.coords[YetiX.hb_atm[n]][0] - YetiX.coords[j][0];
                                    double dy = YetiX.coords[YetiX.hb_atm[n]][1] - YetiX.coords[j][1];
                                    double dz = YetiX.coords[YetiX.hb_atm[n]][2] - YetiX.coords[j][2];

                                    double dsq = dx * dx + dy * dy + dz * dz;

                                    int ihbtyp = YetiX.hboset[i][5];

                                    double ev = YetiX.hbocoe[ihbtyp][1] / Math.pow(dsq, iihb) -
                                            YetiX.hbocoe[ihbtyp][2] / Math.pow(dsq, jjhb);

                                    // hbgeom is needed only for attractive energies, because
                                    // corfac scales only those.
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
            YetiX.ehb_amplif = 0e0;
        }

        return ;

    }


   /**
    * Runs the same pair loop as energ0, but fills no partition, prints no hot spots and skips the
    * charge-transfer step, so it uses the charge array as it stands.
    */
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

      double dsqm = (d12 > d22) ? d12 : d22;
      dsqm = (d32 > dsqm) ? d32 : dsqm;
      dsqm = (d42 > dsqm) ? d42 : dsqm;

      // Per-site metal sums and counters restart for every call.
      for (j = 1; j <= YetiX.jmet; j++) {
         nmt[j] = 0;
         YetiX.emet[j] = 0.0;
         YetiX.emc[j] = 0.0;
      }

      for (int ncalc = 1; ncalc <= YetiX.keff; ncalc++) {

         int norig = YetiX.intpar[0][ncalc];            // atom number of interaction partner one ('start' atom)
         int ntarg = YetiX.intpar[1][ncalc];            // atom number of interaction partner two ('end' atom)

         int inttyp = YetiX.intpar[2][ncalc];           // get options for interaction type

         // The H-bond and metal counters advance before the distance test, so they index the
         // hboset and meset2 rows correctly for later entries.
         if ((inttyp == 2) || (inttyp == 18)) nhb++;

         for (j = 1; j <= YetiX.jmet; j++) {
            if ((inttyp == j + 7) || (inttyp == j + 23)) {
               nmt[j]++;
            }
         }


         double dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
         double dsq = dx * dx;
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

         // Switched Coulomb for ordinary, H-bond and long-range pairs inside sw12; the switch
         // applies only between sw11 and sw12.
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
            // 1-4 Coulomb has no switching and is evaluated at any distance below dsqm.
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
         // Only types 1 and 17 get the 12-6 vdW term; H-bond pairs get the H-bond term below
         // instead.
         if (((inttyp == 1) || (inttyp == 17))) {
//
//**        Van der Waals energy
//
            if (dsq < d22) {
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
               // The site number comes from the type as in energ0, and nmt[n] is the meset2 row
               // for this entry.
               if (inttyp >= 24) n = inttyp - 23;
               else n = inttyp - 7;
               int ligtyp = YetiX.meset2[n][nmt[n]][4];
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
               ev = (YetiX.hbocoe[ihbtyp][1] / Math.pow(dsq, iihb)) - (YetiX.hbocoe[ihbtyp][2] / Math.pow(dsq, jjhb));
               if (dsq > d31) {
                  dist = Math.sqrt(dsq);
                  double swihb = (Math.pow((YetiX.sw32 - dist), 2)) * (YetiX.sw32 + 2 * dist - 3 * YetiX.sw31) / (Math.pow((YetiX.sw32 - YetiX.sw31), 3));
                  ev = ev * swihb;
               }
               // The geometry factor is computed for every H-bond inside sw32, but applied only to
               // attractive energy.
               hbgeom(nhb);
               if (ev < 0) ev = ev * YetiX.corfac;
               YetiX.ehb = YetiX.ehb + ev;
//
//** Values for the HB list
//
               YetiX.nhbl = YetiX.nhbl + 1;

               YetiX.hbolst[YetiX.nhbl][0] = Math.sqrt(dsq);
               YetiX.hbolst[YetiX.nhbl][1] = YetiX.ang1;
               YetiX.hbolst[YetiX.nhbl][2] = YetiX.dvlp;
               YetiX.hbolst[YetiX.nhbl][3] = ev;
               YetiX.hbolst[YetiX.nhbl][4] = nhb;
            } else ev = 0.000;
         } else {
            ev = 0.000;
         }
         // Pairs with neither term add zero.
         YetiX.etot = YetiX.etot + ev + ec;

      }

      //
      //Torsional energy
      //
      if (YetiX.nator > 0) {
         // Torsions are recomputed on every call, and the coordination term of each site with
         // mecord 'y' is added after them.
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

      if (YetiX.nconstr > 0) {
         // Restraints and amplified H-bonds are computed as in energ0 and added to etot.
         YetiX.enb_constr = 0;
         for (int m = 0; m < YetiX.nconstr; m++) {
            dx = YetiX.coords[YetiX.iconstr[m]][0] - YetiX.coords[YetiX.jconstr[m]][0];
            dy = YetiX.coords[YetiX.iconstr[m]][1] - YetiX.coords[YetiX.jconstr[m]][1];
            dz = YetiX.coords[YetiX.iconstr[m]][2] - YetiX.coords[YetiX.jconstr[m]][2];
            dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
            YetiX.enb_constr += YetiX.k_constr[m] * Math.pow((dist - YetiX.r0_constr[m]), 2);
         }
         YetiX.etot = YetiX.etot + YetiX.enb_constr;
      }
      // Amplified H-bond energy between the selected atoms and their partners
      double ev6;
      if (YetiX.hb_act > 0) {
         YetiX.ehb_amplif = 0.0;
         for (i = 0; i < YetiX.hb_act; i++) {
            // A selected acceptor (negative code) is paired with H atoms (positive code) through
            // rows that have it in column 2 and the H in column 1.
            if (YetiX.arnum[YetiX.hb_atm[i]][6] < 0) {
               for (j = YetiX.nstart; j <= YetiX.nend; j++) {
                  if (!(YetiX.arnum[j][6] > 0)) continue;
                  for (int k = 1; k <= 45000; k++) {
                     // Stops at the first empty hboset row, identified by a donor index of 0.
                     if (!(YetiX.hboset[k][0] != 0)) break;
                     if ((YetiX.hboset[k][2] == YetiX.hb_atm[i]) && (YetiX.hboset[k][1] == j)) {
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
            } else if (YetiX.arnum[YetiX.hb_atm[i]][6] > 0) {
               // The reverse case: a selected H paired with acceptors through rows that have it in
               // column 1.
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
         YetiX.ehb_amplif = 0.0;
      }
   }//energ1()

   /**
    * Only electrostatics are needed, so the early exit uses d12 alone instead of the largest
    * cutoff, and no H-bond or metal counters are kept.
    */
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
         // Any pair at or beyond sw12, 1-4 pairs included, is skipped before its type is looked
         // at.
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
            // 1-4 Coulomb stays unswitched; eel4 collects it separately from eel.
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
   }
//energ1e()


    //  ======================
    // ENERGY calculations
    //  ======================

        // ** Computes total energy, by calculating the desired
        // # of pairwise interactions. ** 
	public static void energ2() {
		// Computes only the variable part of the energy, the entries of type 16 or more, plus
		// torsion, metal coordination, restraints and amplified H-bonds. The torsion term is
		// recomputed only when a variable 1-4 entry (16 or 21) was seen; otherwise the etor left
		// by the previous evaluation is added. megeom1 likewise runs only for metal sites that
		// have a variable entry.
		double ec, ev, swiel, swivdw, swimet, swihb;
		int norig, ntarg, ncalc, nhb, ligtyp, ihbtyp,
		  iihb, jjhb, n, j, nmt[]=new int[20],
		  imeref[]=new int[20], itoref, inttyp;
		double d11, d12, d21, d22, d31, d32, d41, d42,
                  fel1, fel2, dsq, dx, dy, dz;
                double dsqm;  // cutoff distance even for slight inters.    
                double r;

		// itoref and the imeref flags record which torsion and metal terms need recomputing.
		nhb=0; itoref=0;

		YetiX.eel=0.0; YetiX.eel4=0.0;
		YetiX.evdw=0.0; YetiX.evdw4=0.0;
		YetiX.ehb=0.0;
		YetiX.etot=0.0;

                // exponents (in r^2) of the 12-10 hydrogen-bond potential
		iihb=6; jjhb=5;

		d11=pow(YetiX.sw11,2.0); d12=pow(YetiX.sw12,2.0);
		d21=pow(YetiX.sw21,2.0); d22=pow(YetiX.sw22,2.0);
		d31=pow(YetiX.sw31,2.0); d32=pow(YetiX.sw32,2.0);
		d41=pow(YetiX.sw41,2.0); d42=pow(YetiX.sw42,2.0);
		// Same Coulomb factors as energ0: fel1 for full-strength pairs and fel2 for 1-4 pairs.
		fel1=332.4/YetiX.eps; fel2=YetiX.f14*332.4/YetiX.eps;

		// cutoff on interactions is maximal sw. distance
		dsqm=d12;
		if (d22 > dsqm) dsqm=d22;
		if (d32 > dsqm) dsqm=d32;
		if (d42 > dsqm) dsqm=d42;

		for (n=1; n<=YetiX.jmet; n++) {
			nmt[n]=0; imeref[n]=0;
			YetiX.emet [n]=0.0; YetiX.emc[n]=0.0;
		}   
                  
                // ***** Main loop over pair interactions ********
		for (ncalc=1; ncalc<=YetiX.keff; ncalc++) {
			inttyp=YetiX.intpar[2][ncalc];

			// hydrogen bonds are interaction type 2 or 18
			if (inttyp==2 || inttyp==18) nhb++;

			// Every entry, variable or not, advances the H-bond and metal counters, so the hboset
			// and meset2 rows stay aligned with intpar.
			for(n=1; n<=YetiX.jmet; n++) {
				if (inttyp==n+7 || inttyp==n+23) nmt[n]++;
			}

                        // Most computations, except torsion, occur here:
			if (inttyp>=16) {
				// Only entries of type 16 and up are evaluated below. A variable metal entry marks
				// its site in imeref, and a variable 1-4 entry sets itoref.
				if (inttyp>=24) {
					n=inttyp-23;
					imeref[n]=1;
				}
				else if (inttyp==16 || inttyp==21) itoref=1;

				norig=YetiX.intpar[0][ncalc];
				ntarg=YetiX.intpar[1][ncalc];
                                
                                // Check if atoms are close enough!
				dx=YetiX.coords[norig][0]-YetiX.coords[ntarg][0];
				dsq=dx*dx;
				if(dsq >= dsqm) continue;
				dy=YetiX.coords[norig][1]-YetiX.coords[ntarg][1];
				dsq += dy*dy;
				if(dsq >= dsqm) continue;
				dz=YetiX.coords[norig][2]-YetiX.coords[ntarg][2];
				dsq += dz*dz;
				if(dsq >= dsqm) continue;

                                // CALCULATE ELECTROSTATIC INTERACTION
				ec=0.0 ;
                                // For 17, 18 and 19 inside sw12, the switched Coulomb term of the
                                // else branch applies. Otherwise 16 and 21 get 1-4 Coulomb and
                                // 24-31 the switched metal-ligand Coulomb, while 17-19 beyond sw12
                                // add nothing.
                                if (!((inttyp==17 || inttyp==18 || inttyp==19) && dsq < d12)) {
                                   
				if (inttyp==16 || inttyp==21) { // 1-4
					ec=fel2*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
					YetiX.eel4 += ec;
				} 
				else if (inttyp>=24 && inttyp<=31 && dsq < d12) {
						ec=fel1*YetiX.charge[norig]*
					   YetiX.charge[ntarg]/dsq;
						if (dsq > d11) {
							r=sqrt(dsq);
							swiel=
							(pow(YetiX.sw12-r,2.0)
							*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)
							/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec=ec*swiel;
						}
						YetiX.eel += ec;
				}
                                
				} 
                                else {
                                ec=fel1*YetiX.charge[norig]*
                                      YetiX.charge[ntarg]/dsq;

                                if (dsq > d11) {
                                   r=sqrt(dsq);
                                   swiel=(pow(YetiX.sw12-r,2.0)
				          *(YetiX.sw12+2.0*r-3.0*YetiX.sw11)
				          /pow(YetiX.sw12-YetiX.sw11,3.0));
                                   ec=ec*swiel;
                                   }

                                YetiX.eel += ec;
                                }

                                // CALCULATE VAN-DER-WAALS INTERACTION
				ev=0.0;
                                // Variable ordinary pairs get switched 12-6 vdW inside sw22.
                                if (inttyp==17 && dsq < d22) {
                                   ev=YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0]/pow(dsq,6.0)
                                      -YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1]/pow(dsq,3.0);
                                
                                   if (dsq > d21) {
				      r=sqrt(dsq);
				      swivdw=(pow(YetiX.sw22-r,2.0)
				          *(YetiX.sw22+2.0*r-3.0*YetiX.sw21)
				          /pow(YetiX.sw22-YetiX.sw21,3.0));
				      ev *= swivdw;
				   }
                                   YetiX.evdw += ev;                                   
                                } 
                                else if (inttyp==16 || inttyp==21) { // 1-4
					ev=YetiX.f14*(YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][0]/pow(dsq,6.0)
					   -YetiX.vdwcoe[YetiX.arnum[norig][2]][YetiX.arnum[ntarg][2]][1]/pow(dsq,3.0));
					YetiX.evdw4 += ev;                                   
                                } 
                                else if (inttyp>=24 && inttyp<=31 && dsq < d42) {
					// n was set from the type in the branch above for types 24 and up, and nmt[n]
					// gives the meset2 row.
					ligtyp=YetiX.meset2[n][nmt[n]][4];
					ev = (YetiX.meccoe[n][ligtyp-1][0]/pow(dsq,6.0)
					     -YetiX.meccoe[n][ligtyp-1][1]/pow(dsq,5.0));
					if (dsq > d41) {
						r=sqrt(dsq);
						swimet=(pow(YetiX.sw42-r,2.0)
							*(YetiX.sw42+2.0*r-3.0*YetiX.sw41)
							/pow(YetiX.sw42-YetiX.sw41,3.0));
						ev *= swimet;
					}
					YetiX.emet[n] += ev;
				}
                        else if (inttyp==18 && dsq < d32) {
					// The hboset row comes from the running count; corfac scales only attractive
					// H-bond energy.
					ihbtyp=YetiX.hboset[nhb][5];
					ev = YetiX.hbocoe[ihbtyp][1]/pow(dsq,iihb)
					     -YetiX.hbocoe[ihbtyp][2]/pow(dsq,jjhb);

					if (dsq > d31) {
						r=sqrt(dsq);
						swihb=(pow(YetiX.sw32-r,2.0)
							*(YetiX.sw32+2.0*r-3.0*YetiX.sw31)
						   /pow(YetiX.sw32-YetiX.sw31,3.0));
						ev *= swihb;
					}
                                        hbgeom(nhb);
					if (ev < 0.0) {
					    ev=ev*YetiX.corfac;
                                        }
					YetiX.ehb += ev;

                        }        
        
				YetiX.etot = YetiX.etot + ev + ec;

			} 
		}

                // ***** END of main loop over pairs *******
                   
		// TORSIONAL angle calculations
		if (YetiX.nator>0) {
			// Without a variable 1-4 entry, etor keeps its previous value and is added unchanged.
			if (itoref==1) energ3();
			YetiX.etot += YetiX.etor;
		}

		// METAL calculations
		for (j=1; j<=YetiX.jmet; j++) {
			if (YetiX.mecord[j]=='y') {
				// Only sites flagged in the loop above get their coordination geometry recomputed.
				if (imeref[j]==1) megeom1(j);
				YetiX.etot += YetiX.emc[j];
			}
		}
		if (YetiX.nconstr > 0) { // constraints energy
			YetiX.enb_constr=0.0;
			for(n=0; n<YetiX.nconstr; n++) {
				dx = YetiX.coords[YetiX.iconstr[n]][0] - YetiX.coords[YetiX.jconstr[n]][0];
				dy = YetiX.coords[YetiX.iconstr[n]][1] - YetiX.coords[YetiX.jconstr[n]][1];
				dz = YetiX.coords[YetiX.iconstr[n]][2] - YetiX.coords[YetiX.jconstr[n]][2];
				r = sqrt(dx*dx + dy*dy + dz*dz);
				YetiX.enb_constr = YetiX.enb_constr + YetiX.k_constr[n]*pow(r-YetiX.r0_constr[n],2.0);
			}
			YetiX.etot =  YetiX.etot + YetiX.enb_constr;
		}
		// Same amplification as energ0, over all selected atoms whichever residues are variable.
		if (YetiX.hb_act>0) {  // calculates h-bond amplification energy
			YetiX.ehb_amplif=0.0;
			for(n=0; n<YetiX.hb_act; n++) {
				// if activated atom is of type donor continue
				if(YetiX.arnum[YetiX.hb_atm[n]][6]<0) {
					for(j=YetiX.nstart; j<=YetiX.nend; j++) {
						// when looking for the acceptor
						if(YetiX.arnum[j][6]>0) {
							for(int i=1; i<=45000; i++) {
								if(YetiX.hboset[i][0] == 0) break;
								if(YetiX.hboset[i][2]==YetiX.hb_atm[n] && YetiX.hboset[i][1]==j) {
									dx = YetiX.coords[YetiX.hb_atm[n]][0] - YetiX.coords[j][0];
									dy = YetiX.coords[YetiX.hb_atm[n]][1] - YetiX.coords[j][1];
									dz = YetiX.coords[YetiX.hb_atm[n]][2] - YetiX.coords[j][2];
									dsq = dx*dx + dy*dy + dz*dz;
									ihbtyp=YetiX.hboset[i][5];
									ev = YetiX.hbocoe[ihbtyp][1]/pow(dsq,iihb)
									     -YetiX.hbocoe[ihbtyp][2]/pow(dsq,jjhb);
									if (ev<0) {
										hbgeom(i);
										ev=ev*YetiX.corfac;
									}
									YetiX.ehb_amplif = YetiX.ehb_amplif + ev*YetiX.hb_amp;
								}
							}
						}
					}
				}
				// same but switching roles of group-atom
				else if(YetiX.arnum[YetiX.hb_atm[n]][6]>0) {
					for(j=YetiX.nstart; j<=YetiX.nend; j++) {
						if(YetiX.arnum[j][6]<0) {
							for(int i=1; i<=45000; i++) {
								if(YetiX.hboset[i][0] == 0) break;
								if(YetiX.hboset[i][1]==YetiX.hb_atm[n] && YetiX.hboset[i][2]==j) {
									dx = YetiX.coords[YetiX.hb_atm[n]][0] - YetiX.coords[j][0];
									dy = YetiX.coords[YetiX.hb_atm[n]][1] - YetiX.coords[j][1];
									dz = YetiX.coords[YetiX.hb_atm[n]][2] - YetiX.coords[j][2];
									dsq = dx*dx + dy*dy + dz*dz;
									ihbtyp=YetiX.hboset[i][5];
									ev = YetiX.hbocoe[ihbtyp][1]/pow(dsq,iihb)-YetiX.hbocoe[ihbtyp][2]/pow(dsq,jjhb);
									if (ev<0) {
										hbgeom(i);
										ev=ev*YetiX.corfac;
									}
									YetiX.ehb_amplif += ev*YetiX.hb_amp;
								}
							}
						}
					}
				}

			}
			YetiX.etot =  YetiX.etot + YetiX.ehb_amplif;
		}
		else YetiX.ehb_amplif=0;
	}
        
        // ** Computes only the (fast) electrostatic terms (eel, eel4). **   
	public static void energ2e() {
	        // Electrostatics of the variable entries only, with the same exits at sw12 as energ1e.
	        // Variable 1-4 entries (16, 21) get the scaled, unswitched form.
	        double ec, swiel;
	        int norig, ntarg, ncalc, inttyp;
	        double d11, d12, fel1, fel2, dx, dy, dz, dsq, r;
        
        	YetiX.eel=0.0; YetiX.eel4=0.0;
        	d11=pow(YetiX.sw11,2.0); d12=pow(YetiX.sw12,2.0);
        	fel1=332.4/YetiX.eps; fel2=YetiX.f14*332.4/YetiX.eps;
        
        	for (ncalc=1; ncalc<=YetiX.keff; ncalc++) {
        		norig=YetiX.intpar[0][ncalc]; ntarg=YetiX.intpar[1][ncalc];
        		inttyp=YetiX.intpar[2][ncalc];
        		// Entries below 16 are not evaluated, so eel and eel4 hold only the variable
        		// contributions.
        		if (inttyp>=16) {
        			dx=YetiX.coords[norig][0]-YetiX.coords[ntarg][0];
        			dsq=dx*dx; if(dsq >= d12) continue;
        			dy=YetiX.coords[norig][1]-YetiX.coords[ntarg][1];
        			dsq += dy*dy; if(dsq >= d12) continue;
        			dz=YetiX.coords[norig][2]-YetiX.coords[ntarg][2];
        			dsq += dz*dz; if(dsq >= d12) continue;
                                
                                // Electrostatics calculation:
					ec=0.0;
					if ((inttyp==1 || inttyp==17) && dsq<d12) {
						ec=fel1*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						if (dsq > d11) {
							r=sqrt(dsq);
							swiel=(pow(YetiX.sw12-r,2.0)*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec *= swiel;
							}
						YetiX.eel += ec;
					} else if ((inttyp==2 || inttyp==18) && dsq<d12) {
						ec=fel1*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						if (dsq > d11) {
							r=sqrt(dsq);
							swiel=(pow(YetiX.sw12-r,2.0)*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec *= swiel;
						}
						YetiX.eel += ec;
					} else if ((inttyp==3 || inttyp==19) && dsq<d12) {
						ec=fel1*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						if (dsq > d11) {
							r=sqrt(dsq);
							swiel=(pow(YetiX.sw12-r,2.0)*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec *= swiel;
						}
						YetiX.eel += ec;
					} else if (inttyp==5 || inttyp==16 || inttyp==21) {
						ec=fel2*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						YetiX.eel4 += ec;
					} else if ((inttyp>=8 && inttyp<=15) || (inttyp>=24 && inttyp<=31)) {
                                                if (dsq < d12) {
						    ec=fel1*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						    if (dsq > d11) {
							r=sqrt(dsq);
							swiel=(pow(YetiX.sw12-r,2.0)*(YetiX.sw12+2.0*r-3.0*YetiX.sw11)/pow(YetiX.sw12-YetiX.sw11,3.0));
							ec *= swiel;
						    }
						    YetiX.eel += ec;
                                                }
					} else if (inttyp==0) {
						ec=fel2*YetiX.charge[norig]*YetiX.charge[ntarg]/dsq;
						YetiX.eel4 += ec;
					} else ec=0.0;

        		}
        	}
	}
        
   // *****E N E R G Y    1-4, torsion term********

        // ** Computes the intramolecular "torsional" (dihedral) term. **
	private static void energ3() {
		// tau here is radians per degree (π/180), the reverse of the factor named tau in hbgeom.
		// Each torsion adds (barrier/2)(1 + cos(n·φ − phase)), with barrier = asctor[4]/1000 and
		// phase = asctor[6]/1000 degrees. For asctor[4] = 4000, n = 3 and phase 0: φ = 60 gives
		// 2·(1 + cos 180) = 0, and φ = 0 gives 4.
		double ev, tor, tau;
		int n;

		tau=Math.acos(-1.0);
		tau=tau/180.0 ;

                YetiX.etor=0.0; 
                
                for (n=1; n<=YetiX.nator; n++) {
				tor=torsion(YetiX.asctor[n][0],YetiX.asctor[n][1],
				      YetiX.asctor[n][2],YetiX.asctor[n][3]);
				ev =(YetiX.asctor[n][4]/2000.0)*(1.0+Math.cos((YetiX.asctor[n][5]*tor-YetiX.asctor[n][6]/1000.0)*tau));
				// ascdat keeps each torsion's angle and energy; energ0 reads the energy for its
				// partition.
				YetiX.ascdat[n][0]=tor;
				YetiX.ascdat[n][1]=ev;
				YetiX.etor += ev;

                } 

		return ;
	}

        // ** Torsional term restricted to the residue of variable jres. **
	private static void energ3v(int jres) {

                // Same torsion sum, restricted to torsions whose first atom lies in the residue of
                // the first atom of varin[jres][2].
                double ev, tor, tau;
                int n, nvres;

		tau=Math.acos(-1.0); tau=tau/180.0;

		YetiX.etor=0.0;

                // nvres is that residue's number, from arnum column 1.
                nvres=YetiX.arnum[YetiX.varin[jres][2]][1];

		if (YetiX.nator > 0) {
			for (n=1; n<=YetiX.nator; n++) {
			    if (YetiX.arnum[YetiX.asctor[n][0]][1] == nvres) {
				tor=torsion(YetiX.asctor[n][0],YetiX.asctor[n][1],
				      YetiX.asctor[n][2],YetiX.asctor[n][3]);
				ev =(YetiX.asctor[n][4]/2000.0)*(1.0+Math.cos((YetiX.asctor[n][5]*tor-YetiX.asctor[n][6]/1000.0)*tau));
				YetiX.etor += ev;
                            }
			}
		}

		return ;
	}


    /**
     * Uses only the lists that setder built for region jres. Each list spans (start, end] in
     * varreg, meaning entries start+1 to end: columns 1-2 for long-range Coulomb pairs in varel,
     * 3-4 for 1-4 pairs in var14, 5-6 for vdW pairs in varvdw, 9-10 for hboset rows in varhb, and
     * 2j+9 to 2j+10 for meset2 rows of metal site j in varmet. deriv and autoStepL compare the
     * resulting etot only with other energ4 results.
     */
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
        // The same 12-10 H-bond exponents as in the other energy routines.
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

        fel1 = 332.4 / YetiX.eps;
        fel2 = YetiX.f14 * 332.4 / YetiX.eps;

        // Column 27 flags a variable torsion pair, and columns 28 onward flag a variable metal
        // pair for each site, as set by setder.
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
          // varel holds the pairs stored as type 19; they get switched Coulomb energy only, inside
          // sw12.
          for (int iproc=YetiX.varreg[jres][1]+1;
                   iproc<=YetiX.varreg[jres][2]; iproc++)
            {
              norig = YetiX.varel[0][iproc];
              ntarg = YetiX.varel[1][iproc];

              dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
              dsq = dx*dx;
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
          // var14 holds types 16 and 21. These get f14-scaled Coulomb and 12-6 energy at any
          // distance, without switching.
          for (int iproc=YetiX.varreg[jres][3]+1;
                   iproc<=YetiX.varreg[jres][4]; iproc++)
            {
              norig = YetiX.var14[0][iproc];
              ntarg = YetiX.var14[1][iproc];

              dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
              dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
              dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];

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
          // varvdw holds type 17 pairs: 12-6 vdW inside sw22 and switched Coulomb inside sw12,
          // each tested separately on the full squared distance.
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
               // varhb stores hboset row numbers. Column 1 is the H and column 2 the acceptor, so
               // the distance is H-acceptor.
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

                   // hbgeom must run before corfac is read; only attractive energy is scaled.
                   hbgeom(nhb);

                   if (ev < 0.0)
                       ev*=YetiX.corfac;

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

        /*-----Metal interactions-----*/

        /* metal atoms */
        for (jmetref=1; jmetref<=YetiX.jmet; jmetref++)
        if ( YetiX.varreg[jres][2*jmetref+9] != YetiX.varreg[jres][2*jmetref+10] )
          {
          for (int iproc=YetiX.varreg[jres][2*jmetref+9]+1;
               iproc<=YetiX.varreg[jres][2*jmetref+10]; iproc++)
            {
               // varmet stores meset2 row numbers for site jmetref. Column 0 is the metal and
               // column 1 the donor atom.
               nmt = YetiX.varmet[jmetref][iproc];
               norig = YetiX.meset2[jmetref][nmt][0];
               ntarg = YetiX.meset2[jmetref][nmt][1];

               dx = YetiX.coords[norig][0] - YetiX.coords[ntarg][0];
               dy = YetiX.coords[norig][1] - YetiX.coords[ntarg][1];
               dz = YetiX.coords[norig][2] - YetiX.coords[ntarg][2];

               dsq = dx*dx + dy*dy + dz*dz;

              if (dsq < d42)
                 {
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
            // Torsion energy is added only when the caller asks for it (torflg 1, which deriv
            // passes for torsion moves) and the region has a variable torsion pair.
            energ3v ( jres );
            YetiX.etot += YetiX.etor;
        }

        /*-----Metal energy-----*/

        for (jmetref=1; jmetref<=YetiX.jmet; jmetref++)
        {
            if ( YetiX.mecord [jmetref] == 'y' )
            {
                // megeom1 runs only for sites flagged for this region.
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

        if (YetiX.nconstr > 0)
          {
            // Restraints cover all pairs in the restraint list, not just the region's.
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
                  // The loop condition ends the scan at the first empty hboset row.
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
            YetiX.ehb_amplif=0.0;
          }

    }

    /**
     * Matches each metal center to charge-transfer parameters and then redistributes charge.
     * chargeTransferL computes a separate transfer for each metal into intchg and metchg. Unless
     * cuflg ended as 'y', chargeTransferG then combines them when there are several metals, and
     * chargeTransferS copies them for a single one. The combined charges go into charge, while
     * charge0 keeps the reference values that every call starts from.
     */
    public static void chargeTransferInit(int nprt) {

        /* ---------------------------------------------- */
        /* assign parameters for metal center interactions */
        /* ----------------------------------------------- */

        if (YetiX.mmet > 0) {

            /* Match metal parameters to residues */

            int i, j;
            int found;
            for (i = 1; i <= YetiX.mmet; i++) {
                found = 0;
                // First choice: an entry with the same metal name and the metal's ligand count
                // nlig[i]. A later match overwrites an earlier one.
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
                // Fallback: any entry with the metal name, whatever its coordination number.
                // mtctr[i][1] then records that entry's number, which chargeTransferL uses as the
                // ligand count in its quadratic.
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
                    j = YetiX.mtctr[i][0];
                    YetiX.logText.append(String.format(" No charge-transfer entry found in parameter file for %5d %-15s",
                            YetiX.arnum[j][0], YetiX.arlab[j]));
                }
            }

            /* check assignment of donor/acceptor atoms */

            if (YetiX.ctdflg == 'd') {
                // In directional mode 'd', a site whose mepfac is exactly 1.0 gets a warning.
                for (i = 1; i <= YetiX.mmet; i++) {
                    if (YetiX.mepfac[i] == 1.0) {
                        YetiX.logText.append(String.format(" Warning: Inconsistent directionality assignment for %5d %-15s\n",
                                YetiX.arnum[YetiX.meset1[i][0][0]][0], YetiX.arlab[YetiX.meset1[i][0][0]]));
                    }
                }
            }

            /* Evaluate local interactions */

            for (i = 1; i <= YetiX.mmet; i++) {
                // Each metal's transfers are computed independently from charge0, so the order of
                // metals does not change intchg or metchg.
                chargeTransferL(nprt, YetiX.ctdflg, YetiX.mtctr[i][0], i, YetiX.mtctr[i][1]);
            }

            /* Evaluate global metal center interactions */
            /* invoke version for only one metal center in active site if present */

            if (YetiX.cuflg == 'n') {
                // cuflg holds the outcome for the last metal processed by chargeTransferL.
                if (YetiX.mmet > 1) {
                    chargeTransferG(nprt, YetiX.mmet, YetiX.mtctr);
                } else {
                    chargeTransferS(nprt, YetiX.mtctr[1][0]);
                }
            }
        }
    }


    /**
     * For metal atom nmet (site imet), takes the nearest acceptor atoms to get an average ligand
     * charge and ionisation factor, and solves a quadratic for the transfer ctm per ligand. Every
     * negatively charged acceptor then gets ctm·(r0/r)^8, optionally scaled by the direction
     * factor from megeom2 and capped at the atom's own charge. Results go to intchg[imet][n] for
     * ligands and metchg[imet] for the metal. A negative metal charge sets cuflg to 'y', restores
     * the ligand charges and halves the metal charge.
     */
    public static void chargeTransferL(int nprt, char ctdflg, int nmet, int imet, int jslig) {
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
        // jcoe is the distance exponent in (r0/r)^jcoe.
        int jcoe = 8;
        double sumct = 0.0;
        double xm = YetiX.coords[nmet][0];
        double ym = YetiX.coords[nmet][1];
        double zm = YetiX.coords[nmet][2];
        // qm0 is the metal's reference charge, used in the quadratic and as the start of metchg.
        double qm0 = YetiX.charge0[nmet];
        nfs_lig = 6;
        int n;
        // number of first-shell ligands from the coordination type
        for (n = 1; n <= YetiX.jmet; n++) {
            // The site is found by comparing arnum column 0 of its metal atom with nmet. If no
            // site matches, six ligands are assumed.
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
            // Distances start at 1E12, so the first six acceptors found always enter the sorted
            // list.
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
                // Insertion into three parallel arrays kept sorted by distance. With 2.0 and 2.1
                // in slots 1 and 2, a new 2.05 goes to slot 2, the rest move down one place, and
                // slot 6 drops out.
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
        int neff = nfs_lig;
        for (n = 1; n <= nfs_lig; n++) {
            if (ncd[n] > 3.5) {
                neff--;
            }
        }
        double qlsum = 0.0;
        double fisum = 0.0;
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
        double qlave = qlsum / neff;
        double fiave = fisum / neff;
        // charge transfer per ligand from the root of a*ctm^2 + b*ctm + c = 0
        double a = jslig;
        double b = jslig * qlave - qm0;
        double c = (fiave - 1.0) * qm0 * qlave;
        double ctm = (-b - Math.sqrt(b * b - 4.0 * a * c)) / (2.0 * a);
        for (n = 1; n <= YetiX.natom; n++) {
            char clflg = 'n';
            char cmflg = 'n';
            YetiX.cuflg = 'n';
            double ct = 0.0;
            if (YetiX.arnum[n][6] < 0 && YetiX.charge0[n] < 0.0) {
                double dx = YetiX.coords[n][0] - xm;
                double dy = YetiX.coords[n][1] - ym;
                double dz = YetiX.coords[n][2] - zm;
                r = Math.sqrt(dx * dx + dy * dy + dz * dz);
                if (YetiX.arnum[n][6] == -2) {
                    ct = Math.pow(ro0 / r, jcoe) * ctm;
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
            for (n = 1; n <= YetiX.natom; n++) {
                if (YetiX.arnum[n][6] < 0) {
                    YetiX.intchg[imet][n] = YetiX.charge0[n];
                }
            }
            YetiX.metchg[imet] = 0.5 * YetiX.charge0[nmet];
        }
        YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
    }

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
                        ctd[m] = cto[m] / scto * ctml;
                    } else {
                        ctd[m] = 0.0;
                    }
                    ctm[m] += ctd[m];
                    YetiX.charge[mtctr[m][0]] = YetiX.charge0[mtctr[m][0]] - ctm[m];
                }
            }
        }
        if (ctoflg == 'y') {
            for (int m = 1; m <= mmet; m++) {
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
        for (n = 1; n <= YetiX.natom; n++) {
            oldsum += YetiX.charge0[n];
            newsum += YetiX.charge[n];
        }
        double dq = newsum - oldsum;
        if (Math.abs(dq) > 0.001) {
            YetiX.wlog("\n <CT> function failed <G> ...\n");
            YetiX.wlog(String.format(" Total charge before charge transfer:%15.6f\n", oldsum));
            YetiX.wlog(String.format(" Total charge after  charge transfer:%15.6f\n", newsum));
        }
        YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
    }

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
        if (Math.abs(dq) > 0.001 && nprt == 0) {
            YetiX.wlog("\n <CT> function failed <G> ...\n");
            YetiX.wlog(String.format(" Total charge before charge transfer:%15.6f\n", oldsum));
            YetiX.wlog(String.format(" Total charge after  charge transfer:%15.6f\n", newsum));
        }
    }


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
        v12 = (rsq13 - r12 * r12 - r23 * r23) / ((-2.) * r12 * r23);
        if (v12 > 1.) {
          v12 = 1.;
        } else if (v12 < (-1.)) {
          v12 = -1.;
        }
        ang123 = Math.acos(v12) * rad;
        ang[ncount][1] = ang123;
        ang[ncount][2] = na;
        ang[ncount][3] = nax2;
        YetiX.mcdata[nmet][ncount + 6] = ang123;
      }
    }
    if (YetiX.cotype[nmet].equals("th")) {
      angt = 109.5;
      for (n = 1; n <= 6; n++) {
        v12 = Math.cos((ang[n][1] - angt) / rad);
        symfac[nmet] *= v12 * v12;
      }
    } else if (YetiX.cotype[nmet].equals("spl")) {
      for (n = 1; n <= 6; n++) {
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
    symfac[nmet] = Math.pow(symfac[nmet], llim);
    
    // evaluate dirfac for each donor atom
    YetiX.dirsfc[nmet] = 0.;
    for (n = 1; n <= nd; n++) {
      megeom2 (YetiX.meset1[nmet][n - 1][0], YetiX.meset1[nmet][n - 1][1], YetiX.arnum[YetiX.meset1[nmet][n - 1][1]][7],
        YetiX.arnum[YetiX.meset1[nmet][n - 1][1]][8], YetiX.arnum[YetiX.meset1[nmet][n - 1][1]][11], YetiX.arnum[YetiX.meset1[nmet][n - 1][1]][9]);
      YetiX.mcdata[nmet][n + 21] = Math.abs(YetiX.dvlp);
      YetiX.dirsfc[nmet] += (YetiX.dirfac / nd);
    }
    YetiX.emc[nmet] = YetiX.emcw0[nmet] * symfac[nmet] * YetiX.dirsfc[nmet];
    YetiX.mcdata[nmet][28] = symfac[nmet];
    YetiX.mcdata[nmet][29] = YetiX.dirsfc[nmet];
    YetiX.mcdata[nmet][30] = YetiX.emc[nmet];
  }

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
    ncoe = drccoe[natype];
    vma[1] = xm - xa;
    vma[2] = ym - ya;
    vma[3] = zm - za;
    dv = Math.sqrt(vma[1] * vma[1] + vma[2] * vma[2] + vma[3] * vma[3]);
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
      for (i = 1; i <= 3; i++) lpex1[i] = -.5 * (vaaa[i] + vaba[i]);
      dv = Math.sqrt(lpex1[1] * lpex1[1] + lpex1[2] * lpex1[2] + lpex1[3] * lpex1[3]);
      for (i = 1; i <= 3; i++) lpex1[i] /= dv;
      angd = 0.;
      for (k = 1; k <= 3; k++) angd += vma[k] * lpex1[k];
    } else if (natype == 6) {
      
      // lone pair on O of axial -OH
      angx = 0.;
      for (k = 1; k <= 3; k++) angx += vma[k] * vaaa[k];
      if (angx > 1.) angx = 1.; else if (angx < (-1.)) angx = -1.;
      YetiX.ang2 = Math.acos(angx) * rad;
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
      if (angx > 1.) angx = 1.; else if (angx < (-1.)) angx = -1.;
      YetiX.ang2 = Math.acos(angx) * rad;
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
      if (ag1 > 0.) {
        for (i = 1; i <= 3; i++) lpex1[i] = -v3a[i];
      } else {
        for (i = 1; i <= 3; i++) lpex1[i] = v3a[i];
      }
      angd = 0.;
      for (k = 1; k <= 3; k++) angd += vma[k] * lpex1[k];
    } else {
      YetiX.dirfac = 1.;
      return;
    }
    if (angd > 1.) {
      angd = 1.;
    } else if (angd < (-1)) {
      angd = -1.;
    }
    YetiX.dvlp = Math.acos(angd) * rad;
    if (Math.abs(YetiX.dvlp) >= 90.) {
      YetiX.dirfac = 0.;
    } else {
      YetiX.dirfac = Math.pow(angd, ncoe);
    }
  }


    /**
     * Builds the lists of variable interactions for every residue that can move,
     * first the flexible residues, then the translated ones, then the rotated ones.
     * Each residue is registered only once.
     */
    public static void setupv() {
        int[] rescnt = new int[2000];
        for (int n = 1; n < 2000; n++) {
            rescnt[n] = 0;
        }
        setder(0, 0);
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
        setder(0, -1);
    }

    /**
     * jres == 0 resets all counters, jres == -1 writes the summary,
     * otherwise the interactions involving residue nres are collected for jres.
     */
    private static void setder(int nres, int jres) {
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
        int sel = YetiX.xel;
        int s14 = YetiX.x14;
        int svdw = YetiX.xvdw;
        int shb = YetiX.xhb;
        int nhb = 0;
        for (int j = 1; j <= YetiX.jmet; j++) {
            nmt[j] = 0;
            smet[j] = YetiX.xmet[j];
        }
        for (int j = 27; j <= 35; j++) {
            YetiX.varreg[jres][j] = 0;
        }
        for (int ncalc = 1; ncalc <= YetiX.keff; ncalc++) {
            int norig = YetiX.intpar[0][ncalc];
            int ntarg = YetiX.intpar[1][ncalc];
            int inttyp = YetiX.intpar[2][ncalc];
            // running counts of hydrogen bonds and metal interactions
            if (inttyp == 2 || inttyp == 18) {
                nhb++;
            }
            for (int n = 1; n <= YetiX.jmet; n++) {
                if (inttyp == n + 7 || inttyp == n + 23) {
                    nmt[n]++;
                }
            }
            // types 16 and above are the variable interactions
            if (inttyp >= 16 && (YetiX.arnum[norig][1] == nres || YetiX.arnum[ntarg][1] == nres)) {
                if (inttyp == 19) {
                    YetiX.xel++;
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
                    YetiX.xhb++;
                    YetiX.varhb[YetiX.xhb] = nhb;
                } else if (inttyp >= 24) {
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
        YetiX.varreg[jres][7] = 0;
        YetiX.varreg[jres][8] = 0;
        YetiX.varreg[jres][9] = shb;
        YetiX.varreg[jres][10] = YetiX.xhb;
        int difmet = 0;
        for (int n = 1; n <= YetiX.jmet; n++) {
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
        double domega = 0.2;
        double dphi = 0.2;
        double dtrans = 0.001;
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
                    if (YetiX.varin[lres][mtor + 2] > 0) {
                        // first pass with +domega, second with -domega
                        while (!flag) {
                            for (int n = 1; n <= YetiX.natom; n++) {
                                for (int m = 0; m < 3; m++) {
                                    YetiX.coords[n][m] = YetiX.savcrd[n][m];
                                }
                            }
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
                        double dedo = (eplus - emin) / (2.0 * domega);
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
        double tau = 180.0 / Math.acos(-1.0);
        for (int l = 1; l <= nomega; l++) {
            if (Math.abs(dom[l]) > 0.01) {
                int ntor = l;
                double t = dom[l] / tau;
                double x = YetiX.coords[YetiX.strlst[subptr][ntor][1]][0];
                double y = YetiX.coords[YetiX.strlst[subptr][ntor][1]][1];
                double z = YetiX.coords[YetiX.strlst[subptr][ntor][1]][2];
                double a = YetiX.coords[YetiX.strlst[subptr][ntor][0]][0] - x;
                double b = YetiX.coords[YetiX.strlst[subptr][ntor][0]][1] - y;
                double c = YetiX.coords[YetiX.strlst[subptr][ntor][0]][2] - z;
                double vl = Math.sqrt(a * a + b * b + c * c);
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
                m[4][1] = ccost * (x * v2 - y * ab - z * ac) - sint * (z * b - y * c);
                m[4][2] = ccost * (-x * ab + y * bb2 - z * bc) - sint * (x * c - z * a);
                m[4][3] = ccost * (-x * ac - y * bc + z * cc2) - sint * (y * a - x * b);
                for (int n = 1; n < 300; n++) {
                    if (YetiX.strlst[subptr][ntor][n + 1] != 0) {
                        for (int i = 1; i <= 3; i++) {
                            vec[i] = YetiX.coords[YetiX.strlst[subptr][ntor][n + 1]][i - 1];
                        }
                        vec[4] = 1.0;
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


    private static void amino_acids( String resnam, int nstart, double [] dom )
    //
    // amino_acids sets the coordinates for the atoms of one amino acid residue.
    // The first step is to retrieve the atom coordinates from the savcrd array
    // which stores the initial, unrotated coordinates for each atom in each protein
    // residue. The second step is to rotate these atoms about the chi rotatable
    // bonds by the angles given in dom (indexed from 1); a zero angle leaves
    // the bond unrotated.
    //
    {

    if (resnam.equals("HIE")) {
      for (int n=nstart; n<=nstart+11; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+9, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+9, dom[2] );
    } else if (resnam.equals("HID")) {
      for (int n=nstart; n<=nstart+11; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+9, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+9, dom[2] );
      } else if (resnam.equals("HIP")) {
      for (int n=nstart; n<=nstart+12; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+10, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+10, dom[2] );
    } else if (resnam.equals("HIM")) {
      for (int n=nstart; n<=nstart+10; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+8, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+8, dom[2] );
    } else if (resnam.equals("ASN")) {
      for (int n=nstart; n<=nstart+10; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+8, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+8, dom[2] );
    if (dom[3] != 0.0) bondrot_3( nstart+4, nstart+6, nstart+7, nstart+8, dom[3] );
    } else if (resnam.equals("VAL")) {
      for (int n=nstart; n<=nstart+7; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+5, dom[1] );
    } else if (resnam.equals("ILE")) {
      for (int n=nstart; n<=nstart+8; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+6, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+5, nstart+6, nstart+6, dom[2] );
    } else if (resnam.equals("GLN")) {
      for (int n=nstart; n<=nstart+11; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+9, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+9, dom[2] );
    if (dom[3] != 0.0) bondrot_3( nstart+4, nstart+5, nstart+6, nstart+9, dom[3] );
    if (dom[4] != 0.0) bondrot_3( nstart+5, nstart+7, nstart+8, nstart+9, dom[4] );
    } else if (resnam.equals("PHE")) {
      for (int n=nstart; n<=nstart+11; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+9, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+9, dom[2] );
    } else if (resnam.equals("GLU")) {
      for (int n=nstart; n<=nstart+9; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+7, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+7, dom[2] );
    if (dom[3] != 0.0) bondrot_3( nstart+4, nstart+5, nstart+6, nstart+7, dom[3] );
    } else if (resnam.equals("GLH")) {
      for (int n=nstart; n<=nstart+10; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+8, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+8, dom[2] );
    if (dom[3] != 0.0) bondrot_3( nstart+4, nstart+5, nstart+6, nstart+8, dom[3] );
    if (dom[4] != 0.0) bondrot_3( nstart+5, nstart+7, nstart+8, nstart+8, dom[4] );
    } else if (resnam.equals("LEU")) {
      for (int n=nstart; n<=nstart+8; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+6, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+6, dom[2] );
    } else if (resnam.equals("TRP")) {
      for (int n=nstart; n<=nstart+15; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+13, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+13, dom[2] );
    } else if (resnam.equals("ASP")) {
      for (int n=nstart; n<=nstart+8; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+6, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+6, dom[2] );
    } else if (resnam.equals("ASH")) {
      for (int n=nstart; n<=nstart+9; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+7, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+7, dom[2] );
    if (dom[3] != 0.0) bondrot_3( nstart+4, nstart+6, nstart+7, nstart+7, dom[3] );
    } else if (resnam.equals("SER")) {
      for (int n=nstart; n<=nstart+7; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+5, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+5, dom[2] );
    } else if (resnam.equals("THR")) {
      for (int n=nstart; n<=nstart+8; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+6, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+5, nstart+6, nstart+6, dom[2] );
    } else if (resnam.equals("ARG")) {
      for (int n=nstart; n<=nstart+16; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+14, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+14, dom[2] );
    if (dom[3] != 0.0) bondrot_3( nstart+4, nstart+5, nstart+6, nstart+14, dom[3] );
    if (dom[4] != 0.0) bondrot_3( nstart+5, nstart+6, nstart+7, nstart+14, dom[4] );
    if (dom[5] != 0.0) bondrot_3( nstart+6, nstart+8, nstart+9, nstart+14, dom[5] );
    if (dom[6] != 0.0) bondrot_3( nstart+8, nstart+9, nstart+10, nstart+11, dom[6] );
    if (dom[7] != 0.0) bondrot_3( nstart+8, nstart+12, nstart+13, nstart+14, dom[7] );
    } else if (resnam.equals("LYS")) {
      for (int n=nstart; n<=nstart+12; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+10, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+10, dom[2] );
    if (dom[3] != 0.0) bondrot_3( nstart+4, nstart+5, nstart+6, nstart+10, dom[3] );
    if (dom[4] != 0.0) bondrot_3( nstart+5, nstart+6, nstart+7, nstart+10, dom[4] );
    if (dom[5] != 0.0) bondrot_3( nstart+6, nstart+7, nstart+8, nstart+10, dom[5] );
    } else if (resnam.equals("TYR")) {
      for (int n=nstart; n<=nstart+13; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+11, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+11, dom[2] );
    if (dom[3] != 0.0) bondrot_3( nstart+7, nstart+8, nstart+9, nstart+9, dom[3] );
    } else if (resnam.equals("CYS")) {
      for (int n=nstart; n<=nstart+7; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+5, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+5, dom[2] );
   } else if (resnam.equals("CYM")) {
      for (int n=nstart; n<=nstart+6; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+4, dom[1] );
    } else if (resnam.equals("MET")) {
      for (int n=nstart; n<=nstart+8; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    if (dom[1] != 0.0) bondrot_3( nstart+2, nstart+3, nstart+4, nstart+6, dom[1] );
    if (dom[2] != 0.0) bondrot_3( nstart+3, nstart+4, nstart+5, nstart+6, dom[2] );
    if (dom[3] != 0.0) bondrot_3( nstart+4, nstart+5, nstart+6, nstart+6, dom[3] );
    }

    }

    private static void bondrot_3( int norig, int ntarg, int nmin, int nmax, double rotz ) 
    //
    // bondrot_3 is conceptually similar to glorot_1 in that it implements a rotation
    // on a subset of atoms. However, this routine rotates a group of atoms about
    // a bond between two arbitrary atoms NORIG and NTARG, by ROTZ degrees.
    // The atoms in the list NMIN to NMAX are rotated.
    //
    {

    double [] vec = new double[5];

    // local variables indexed from 1, unlike YetiX.coords and other arrays dimensioned
    // from 0
    double [] rvec = new double[5];
    double [][] m = new double[5][5]; 

    double a,b,c,vl,v2,ab,ac,bc;
    double tau, t, x, y, z, cost, sint, ccost, bb2, cc2;
    double u, w;

    tau = 180.0 / Math.acos(-1.);
    t = rotz / tau;
    
    x = YetiX.coords[norig][0];
    y = YetiX.coords[norig][1];
    z = YetiX.coords[norig][2];

    a = YetiX.coords[ntarg][0] - x;
    b = YetiX.coords[ntarg][1] - y;
    c = YetiX.coords[ntarg][2] - z;
    vl = Math.sqrt( a*a + b*b + c*c );
    a = a / vl;
    b = b / vl;
    c = c / vl;
    v2 = b*b + c*c;
    ab = a*b;
    ac = a*c;
    bc = b*c;
    cost = Math.cos(t);
    sint = Math.sin(t);
    ccost = 1. - cost;
    bb2 = 1. - b*b;
    cc2 = 1. - c*c;

//  Construct the rotation matrix
    m[1][1] = ( a*a + v2*cost );
    m[2][2] = ( b*b + bb2*cost );
    m[3][3] = ( c*c + cc2*cost );
    m[4][4] = 1.0;

    u = ab*ccost;
    w = c*sint;
    m[2][1] = ( u - w );
    m[1][2] = ( u + w );

    u = ac*ccost;
    w = b*sint;
    m[3][1] = ( u + w );
    m[1][3] = ( u - w );

    u = bc*ccost;
    w = a*sint;
    m[3][2] = ( u - w );
    m[2][3] = ( u + w );

    m[4][1] = ccost*( x*v2 - y*ab - z*ac ) 
       - sint*( z*b - y*c );
    m[4][2] = ccost*(-x*ab + y*bb2 - z*bc)
       - sint*( x*c - z*a );
    m[4][3] = ccost*(-x*ac - y*bc + z*cc2)
       - sint*( y*a - x*b );

//  Apply the rotation matrix
    int nvar = nmax - nmin + 1;
    for ( int n=1; n <= nvar; n++ ) {
      // vec and rvec are used from index 1 to 4
      for ( int i=1; i <= 3; i++ ) { // vector initialization
        vec[i] = YetiX.coords[ n + nmin - 1 ][i-1];
      }
      vec[4] = 1.0;
      for ( int k=1; k <= 4; k++ ) { // matrix multiplication
        rvec[k] = 0.0;
        for ( int j=1; j <= 4; j++ ) rvec[k] = rvec[k] + vec[j]*m[j][k];
      }
 
      for ( int i=1; i <= 3; i++ ) { // vector re-assignment
        YetiX.coords[ n + nmin - 1 ][i-1] = rvec[i];
      }
    }

    }

    private static void trans( int nstart, String resnam,
                               double deltax, double deltay, double deltaz )
    // 
    // trans shifts the atoms of the moiety starting at nstart by
    // (deltax, deltay, deltaz).
    //
    {
    int nlatom, ntrans;

    if ( resnam.equals("WAT") ) {
      nlatom = 3;
    } else if ( resnam.equals("HET") )  {
      nlatom = 1;
    } else if ( YetiX.arnum[nstart][10] != 0) {
      nlatom = YetiX.iatoms[ YetiX.arnum[nstart][10] ];
    } else if ( resnam.equals("OHM") ) {
      nlatom = 2;
    } else {
      return;
    }

    for( ntrans=nstart; ntrans <= nstart + nlatom -1; ntrans++ ) {
      YetiX.coords[ntrans][0] = YetiX.coords[ntrans][0] + deltax;
      YetiX.coords[ntrans][1] = YetiX.coords[ntrans][1] + deltay;
      YetiX.coords[ntrans][2] = YetiX.coords[ntrans][2] + deltaz;
    }
    }

    private static void glorot_1( int nstart, String resnam,
                                double da, double db, double dg )
    // 
    // glorot_1 implements a rigid-body rotation on a subset of a protein residue,
    // small molecule, or ion. However, the rotation does not take place about the
    // internal coordinate origin (0,0,0). Rather, the rotation takes place about
    // a particular atom within the moiety being considered.
    //
    {
    double  x0,y0,z0;
    double alpha, beta, gamma;
    double tau, ty, tz, tx;
    int nlatom, nrot;

    tau = 180.0 / Math.acos(-1.);
    alpha = da / tau;
    beta = db / tau;
    gamma = dg / tau;

    if ( resnam.equals("WAT") ) {
      nlatom = 3;
      nrot = nstart;
    } else if ( YetiX.arnum[nstart][10] != 0)  {
      nlatom = YetiX.iatoms[ YetiX.arnum[nstart][10] ];
      nrot = YetiX.icents[ YetiX.arnum[nstart][10] ];
    } else if ( resnam.equals("OHM") ) {
      nlatom = 2;
      nrot = nstart;
    } else {
      return;
    }

    x0 = YetiX.coords[nrot][0];
    y0 = YetiX.coords[nrot][1];
    z0 = YetiX.coords[nrot][2];

    for( int kset=nstart; kset <= nstart + nlatom - 1; kset++ ) {
      YetiX.coords[kset][0] = YetiX.coords[kset][0] - x0;
      YetiX.coords[kset][1] = YetiX.coords[kset][1] - y0;
      YetiX.coords[kset][2] = YetiX.coords[kset][2] - z0;
    }
    if ( alpha != 0. ) {
      for( int k=nstart; k <= nstart + nlatom - 1; k++ ) {
        ty = YetiX.coords[k][1] * Math.cos(alpha) - YetiX.coords[k][2] * Math.sin(alpha);
        tz = YetiX.coords[k][1] * Math.sin(alpha) + YetiX.coords[k][2] * Math.cos(alpha);
        YetiX.coords[k][1] = ty;
        YetiX.coords[k][2] = tz;
      }
    }

    if ( beta != 0.0 ) {
      for( int i=nstart; i <= nstart + nlatom - 1; i++ ) {
        tx = YetiX.coords[i][2] * Math.sin(beta) + YetiX.coords[i][0] * Math.cos(beta);
        tz = YetiX.coords[i][2] * Math.cos(beta) - YetiX.coords[i][0] * Math.sin(beta);
        YetiX.coords[i][0] = tx;
        YetiX.coords[i][2] = tz;
      }
    }

    if ( gamma != 0.0 ) { 
      for( int n=nstart; n <= nstart + nlatom - 1; n++ ) {
        tx = YetiX.coords[n][0] * Math.cos(gamma) - YetiX.coords[n][1] * Math.sin(gamma);
        ty = YetiX.coords[n][0] * Math.sin(gamma) + YetiX.coords[n][1] * Math.cos(gamma);
        YetiX.coords[n][0] = tx;
        YetiX.coords[n][1] = ty;
      }
    }

    for( int kreset=nstart; kreset <= nstart + nlatom - 1; kreset++ ) {
      YetiX.coords[kreset][0] = YetiX.coords[kreset][0] + x0;
      YetiX.coords[kreset][1] = YetiX.coords[kreset][1] + y0;
      YetiX.coords[kreset][2] = YetiX.coords[kreset][2] + z0;
    }

    }

    public static void glorot_2( double [] vin, double [] vout,
                                 double dalpha, double dbeta, double dgamma )
    {
    double [][] m = new double[4][4];

    double tau, alpha, beta, gamma, ca, cb, cg, sa, sb, sg;
    tau = Math.acos(-1.) / 180.0;
    alpha = dalpha * tau;
    beta = dbeta * tau;
    gamma = dgamma * tau;
    ca = Math.cos(alpha);
    cb = Math.cos(beta);
    cg = Math.cos(gamma);
    sa = Math.sin(alpha);
    sb = Math.sin(beta);
    sg = Math.sin(gamma);

    // vin, vout, and m are used from index 1 to 3, not 0

    m[1][1] = cb * cg;
    m[1][2] = cb * sg;
    m[1][3] = -sb;
    m[2][1] = cg * sa * sb - ca * sg;
    m[2][2] = sa * sb * sg + ca * cg;
    m[2][3] = cb * sa;
    m[3][1] = ca * cg * sb + sa * sg;
    m[3][2] = ca * sb * sg - cg * sa;
    m[3][3] = ca * cb;

    for (int i=1; i <=3; i++ ) {
      vout[i] = 0.0;
      for (int j=1; j <=3; j++ ) {
        vout[i] = vout[i] + vin[j] * m[j][i];
      }
    }

    }

  // Estimates per-residue torsion, rotation and translation step sizes by a line search along dirvec
  public static void autoStepL(int ncycle)
  {
    int rescnt[]=new int [2000];
    double dom[]=new double [60];
    double estore[]=new double [2000];
    char status;
    double dalpha,dbeta,dgamma,a0,c0,d0,base;
    double et0,et1,et2,sopt,tor0,rot0,trx0,vecl,deltax,deltay,deltaz,curv;
    int n,m,k,nstep,a,b,c,nts,nrs,nxs,nomega,j;
    String resnam;
    et1=sopt=dalpha=dbeta=dgamma=0;
    base=Math.sqrt(3.0);
    tor0=0.2;
    rot0=0.2;
    trx0=0.001;
    nts=7;
    nrs=7;
    nxs=8;
    if (ncycle==1)
    {
      YetiX.logText.append(String.format(" Auto-step settings: tormax=%.3f, rotmax=%.3f, trsmax=%.3f, torstp=%d, rotstp=%d, trsstp=%d\n",tor0,rot0,trx0,nts,nrs,nxs));
      YetiX.wlog(String.format(" Auto-step settings: tormax=%.3f, rotmax=%.3f, trsmax=%.3f, torstp=%d, rotstp=%d, trsstp=%d\n",tor0,rot0,trx0,nts,nrs,nxs));
    }
    status='i';
    for (n=1; n < 2000; n++)
    {
      rescnt[n]=0;
      estore[n]=0;
    }
    for (n=1; n<=YetiX.inpres; n++)
    {
      if (YetiX.varin[n][2] > 0)
      {
        resnam=YetiX.arnam[YetiX.varin[n][2]][1];
        if (YetiX.arnum[YetiX.varin[n][2]][10]!=0)
        {

          nomega=YetiX.itors1[YetiX.arnum[YetiX.varin[n][2]][10]];
        }
        else
        {
          if ((resnam.equals("VAL")) || (resnam.equals("CYM")))
          {
            nomega=1;
          }
          else if ((resnam.equals("ASN")) || (resnam.equals("GLU")) || (resnam.equals("ASH")) || (resnam.equals("TYR")) || (resnam.equals("MET")))
          {
            nomega=3;
          }
          else if ((resnam.equals("GLN")) || (resnam.equals("GLH")))
          {
            nomega=4;
          }
          else if (resnam.equals("LYS"))
          {
            nomega=5;
          }
          else if (resnam.equals("ARG"))
          {
            nomega=7;
          }
          else
          {
            nomega=2;
          }
        }
        for (k=1; k<=YetiX.natom; k++)
        {
          YetiX.coords[k][0]=YetiX.savcrd[k][0];
          YetiX.coords[k][1]=YetiX.savcrd[k][1];
          YetiX.coords[k][2]=YetiX.savcrd[k][2];
        }
        if (rescnt[n]==0)
        {
          rescnt[n]=1;
          energ4(n,1);
          estore[n]=YetiX.etot;
          et0=YetiX.etot;
        }
        else
          et0=estore[n];
        for (m=1;m<=nomega;m++)
        {
          if (YetiX.varin[n][m+2] > 0)
          {
            status='b';
            double sign=0;
            nstep=0;
            if (YetiX.dirvec[n][m+6]==0)
            {
              sign=1.0;
              sopt=0;
              status='e';
            }
            else
              sign=YetiX.dirvec[n][m+6]/Math.abs(YetiX.dirvec[n][m+6]);
            while (!(status=='e'))
            {
              for (k=1; k<=YetiX.natom; k++)
              {
                YetiX.coords[k][0]=YetiX.savcrd[k][0];
                YetiX.coords[k][1]=YetiX.savcrd[k][1];
                YetiX.coords[k][2]=YetiX.savcrd[k][2];
              }
              for (j=1;j<60;j++)
                dom[j]=0.0;
              dom[m]=sign*tor0*Math.pow(base,nstep);

              if (((resnam.equals("HID"))
                      || (resnam.equals("HIE"))
                      || (resnam.equals("HIP"))
                      || (resnam.equals("HIM"))
                      || (resnam.equals("ASN"))
                      || (resnam.equals("VAL"))
                      || (resnam.equals("ILE"))
                      || (resnam.equals("GLN"))
                      || (resnam.equals("PHE"))
                      || (resnam.equals("GLU"))
                      || (resnam.equals("GLH"))
                      || (resnam.equals("LEU"))
                      || (resnam.equals("ASP"))
                      || (resnam.equals("ASH"))
                      || (resnam.equals("TRP"))
                      || (resnam.equals("SER"))
                      || (resnam.equals("THR"))
                      || (resnam.equals("ARG"))
                      || (resnam.equals("LYS"))
                      || (resnam.equals("TYR"))
                      || (resnam.equals("CYS"))
                      || (resnam.equals("CYM"))
                      || (resnam.equals("MET"))) )
                amino_acids(resnam,YetiX.varin[n][2],dom);
              else
              {
                if (YetiX.arnum[YetiX.varin[n][2]][10]!=0)
                  bondrot_sml(YetiX.arnum[YetiX.varin[n][2]][10],nomega,dom);
                else
                {
                  status='e';
                  sopt=0;
                }
              }
              energ4(n,1);
              if (status=='b')
              {
                et1=YetiX.etot;
                if (et1 < et0)
                {
                  nstep++;
                  status='m';
                }
                else
                {
                  sopt=0.5;
                  nstep=-nstep;
                  status='e';
                }
              }
              else if (status=='m')
              {
                et2=YetiX.etot;
                if (et2 > et1)
                {
                  // parabola through the three energies gives the optimal step
                  a=0;
                  b=1;
                  c=(int)Math.pow(base,nstep);
                  a0=(b*b-c*c)*et0+(c*c-a*a)*et1+(a*a-b*b)*et2;
                  c0=(b-c)*et0+(c-a)*et1+(a-b)*et2;
                  d0=(a-b)*(b-c)*(c-a);
                  curv=0;
                  if (Math.abs(c0) < 1e-12)
                    sopt=1.0;
                  else
                  {
                    if (d0==0)
                      sopt=1.0;
                    else
                    {
                      sopt=0.5*a0/c0;
                      curv=c0/d0;
                    }
                  }
                  if (sopt > Math.pow(base,nstep))
                    sopt=Math.pow(base,nstep);
                  else if (sopt < 0.0)
                    sopt=0.5;
                  else if (curv > 0.0)
                    sopt=0.5;
                  status='e';
                }
                else
                {
                  if (nstep < nts)
                    nstep++;
                  else
                  {
                    sopt=Math.pow(base,nstep-1);
                    curv=0;
                    nstep=-nstep;
                    status='e';
                  }
                }
              }
            }
            YetiX.torstep[n][m]=sign*sopt*tor0;
          }
        }
      }
    }
    for (n=1; n<=YetiX.inpres; n++)
    {
      if (YetiX.varin[n][1] > 0)
      {
        resnam=YetiX.arnam[YetiX.varin[n][1]][1];
        for (k=1; k<=YetiX.natom; k++)
        {
          YetiX.coords[k][0]=YetiX.savcrd[k][0];
          YetiX.coords[k][1]=YetiX.savcrd[k][1];
          YetiX.coords[k][2]=YetiX.savcrd[k][2];
        }
        if (rescnt[n] != 2)
        {
          rescnt[n]=2;
          energ4(n,0);
          estore[n]=YetiX.etot;
          et0=YetiX.etot;
        }
        else
          et0=estore[n];
        for (m=1; m<=3; m++)
        {
          status='b';
          nstep=0;
          double sign=0;
          if (YetiX.dirvec[n][m+2]==0)
          {
            sign=1.0;
            sopt=0.0;
            status='e';
          }
          else
            sign=YetiX.dirvec[n][m+2]/Math.abs(YetiX.dirvec[n][m+2]);
          while (!(status=='e'))
          {
            for (k=1; k<=YetiX.natom; k++)
            {
              YetiX.coords[k][0]=YetiX.savcrd[k][0];
              YetiX.coords[k][1]=YetiX.savcrd[k][1];
              YetiX.coords[k][2]=YetiX.savcrd[k][2];
            }
            if (m==1)
            {
              dalpha=sign*rot0*Math.pow(base,nstep);
              dbeta=0.0;
              dgamma=0.0;
            }
            else if (m==2)
            {
              dalpha=0.0;
              dbeta=sign*rot0*Math.pow(base,nstep);
              dgamma=0.0;
            }
            else if (m==3)
            {
              dalpha=0.0;
              dbeta=0.0;
              dgamma=sign*rot0*Math.pow(base,nstep);
            }
            glorot_1(YetiX.varin[n][1],resnam,dalpha,dbeta,dgamma);
            energ4(n,0);
            if (status=='b')
            {
              et1=YetiX.etot;
              if (et1 < et0)
              {
                nstep++;
                status='m';
              }
              else
              {
                sopt=0.5;
                nstep=-nstep;
                status='e';
              }
            }
            else if (status=='m')
            {
              et2=YetiX.etot;
              if (et2 > et1)
              {
                // parabola through the three energies gives the optimal step
                a=0;
                b=1;
                c=(int)Math.pow(base,nstep);
                a0=(b*b-c*c)*et0+(c*c-a*a)*et1+(a*a-b*b)*et2;
                c0=(b-c)*et0+(c-a)*et1+(a-b)*et2;
                d0=(a-b)*(b-c)*(c-a);
                curv=0;
                if (Math.abs(c0) < 1e-12)
                  sopt=1.0;
                else
                {
                  if (d0==0)
                    sopt=1.0;
                  else
                  {
                    sopt=0.5*a0/c0;
                    curv=c0/d0;
                  }
                }
                if (sopt > Math.pow(base,nstep))
                  sopt=Math.pow(base,nstep);
                else if (sopt < 0.0)
                  sopt=0.5;
                else if (curv > 0.0)
                  sopt=0.5;
                status='e';
              }
              else
              {
                if (nstep < nrs)
                  nstep++;
                else
                {
                  sopt=Math.pow(base,nstep-1);
                  curv=0;
                  nstep=-nstep;
                  status='e';
                }
              }

            }
          }
          YetiX.rotstep[n][m-1]=sign*sopt*rot0;
        }
      }
    }
    for (n=1; n<=YetiX.inpres; n++)
    {
      if (YetiX.varin[n][0] > 0)
      {
        for (k=1; k<=YetiX.natom; k++)
        {
          YetiX.coords[k][0]=YetiX.savcrd[k][0];
          YetiX.coords[k][1]=YetiX.savcrd[k][1];
          YetiX.coords[k][2]=YetiX.savcrd[k][2];
        }
        if (rescnt[n] != 2)
        {
          rescnt[n]=2;
          energ4(n,0);
          estore[n]=YetiX.etot;
          et0=YetiX.etot;
        }
        else
          et0=estore[n];
        resnam=YetiX.arnam[YetiX.varin[n][0]][1];
        status='b';
        nstep=0;
        vecl=Math.sqrt(Math.pow(YetiX.dirvec[n][0],2.0)+Math.pow(YetiX.dirvec[n][1],2.0)+Math.pow(YetiX.dirvec[n][2],2.0));
        if (vecl==0)
        {
          sopt=0.0;
          YetiX.trxstep[n][0]=0;
          YetiX.trxstep[n][1]=0;
          YetiX.trxstep[n][2]=0;
          status='e';
        }
        while (!(status=='e'))
        {
          for (k=1; k<=YetiX.natom; k++)
          {
            YetiX.coords[k][0]=YetiX.savcrd[k][0];
            YetiX.coords[k][1]=YetiX.savcrd[k][1];
            YetiX.coords[k][2]=YetiX.savcrd[k][2];
          }
          deltax=YetiX.dirvec[n][0]/vecl*trx0*Math.pow(base,(double)nstep);
          deltay=YetiX.dirvec[n][1]/vecl*trx0*Math.pow(base,(double)nstep);
          deltaz=YetiX.dirvec[n][2]/vecl*trx0*Math.pow(base,(double)nstep);
          trans(YetiX.varin[n][0],resnam,deltax,deltay,deltaz);
          energ4(n,0);
          if (status=='b')
          {
            et1=YetiX.etot;
            if (et1 < et0)
            {
              nstep++;
              status='m';
            }
            else
            {
              sopt=0.5;
              nstep=-nstep;
              status='e';
            }
          }
          else if (status=='m')
          {
            et2=YetiX.etot;
            if (et2 > et1)
            {
              // parabola through the three energies gives the optimal step
              a=0;
              b=1;
              c=(int)Math.pow(base,nstep);
              a0=(b*b-c*c)*et0+(c*c-a*a)*et1+(a*a-b*b)*et2;
              c0=(b-c)*et0+(c-a)*et1+(a-b)*et2;
              d0=(a-b)*(b-c)*(c-a);
              curv=0;
              if (Math.abs(c0) < 1e-12)
                sopt=1.0;
              else
              {
                if (d0==0)
                  sopt=1.0;
                else
                {
                  sopt=0.5*a0/c0;
                  curv=c0/d0;
                }
              }
              if (sopt > Math.pow(base,nstep))
                sopt=Math.pow(base,nstep);
              else if (sopt < 0.0)
                sopt=0.5;
              else if (curv > 0.0)
                sopt=0.5;
              status='e';
            }
            else
            {
              if (nstep < nxs)
                nstep++;
              else
              {
                sopt=Math.pow(base,nstep-1);
                curv=0;
                nstep=-nstep;
                status='e';
              }
            }
          }
        }
        if (vecl != 0)
        {
          YetiX.trxstep[n][0]=(YetiX.dirvec[n][0]/vecl)*sopt*trx0;
          YetiX.trxstep[n][1]=(YetiX.dirvec[n][1]/vecl)*sopt*trx0;
          YetiX.trxstep[n][2]=(YetiX.dirvec[n][2]/vecl)*sopt*trx0;
        }
      }
    }
  }

// This file is an excerpt of the Minimize class. It holds the step-size search that drives
// the minimisation (autoStepG), the shuffling of three sample points (shufflep), and a
// torsion-angle calculation (torsion). The excerpt uses these members declared elsewhere in the class:
//   public static void energ2()
//   static void bondrot_sml(int subptr, int nomega, double[] dom)
//   private static void amino_acids(String resnam, int nstart, double[] dom)
//   private static void trans(int nstart, String resnam, double deltax, double deltay, double deltaz)
//   private static void glorot_1(int nstart, String resnam, double da, double db, double dg)

    public static void  autoStepG()
    {
        double [][] torstepv=new double [2000][60];
        double[][] rotstepv=new double[2000][4];
        double[][] trxstepv=new double[2000][4];
        double [] dom=new double[60];
        double [] epow=new double[4];
        double [] spow=new double[4];
        double[] hdst=new double[4];

        double sopt=0.0e0,curv=0.0e0,step;

        if (YetiX.gstep > YetiX.minstep)
        {
            step=YetiX.gstep;
        }
        else
        {
            step=1.0e0;
        }

        double minstep1= YetiX.minstep;
        double maxstep1=YetiX.maxstep;
        int ntrial1=YetiX.ntrial;
        double facf=2.0e0;
        double facb=0.5e0;

        for (int k=1;k<=YetiX.natom;k++)
        {
            for (int m=0;m<3;m++)
            {
                YetiX.coords[k][m]=YetiX.savcrd[k][m];
            }
        }

        int nstep=0;
        int npoint=1;

//  Evaluate Energy for initial motion;
        energ2();
        double estart=YetiX.etot;

        epow[1]=YetiX.etot;
        spow[1]=0.0e0;

        char steptype;
        while(true)
        {
            for (int k=1;k<=YetiX.natom;k++)
            {
                for (int m=0;m<3;m++)
                {
                    YetiX.coords[k][m]=YetiX.savcrd[k][m];
                }
            }
// 	Modify torsional variables;
            for ( int n=1;n<=YetiX.inpres;n++)
            {
                for (int k=1;k<60;k++)
                {
                    torstepv[n][k]=step*YetiX.torstep[n][k];
                }
                for (int j=1;j<=3;j++)
                {
                    rotstepv[n][j]=step*YetiX.rotstep[n][j-1];
                    trxstepv[n][j]=step*YetiX.trxstep[n][j-1];
                }
            }

//  Torsional Motion;
            int n;
            String resnam;
            for (int m=1;m<=YetiX.inpres;m++)
            {
                if (YetiX.varin[m][2]>0)
                {
                    resnam=YetiX.arnam[YetiX.varin[m][2]][1];
                    int nomega;
                    if (YetiX.arnum[YetiX.varin[m][2]][10]!=0)
                    {
                        nomega=YetiX.itors1[YetiX.arnum[YetiX.varin[m][2]][10]];
                    }
                    else if (resnam.equals("VAL")||(resnam.equals("CYM")))
                    {
                        nomega=1;
                    }
                    else if (resnam.equals("ASN")||(resnam.equals("GLU"))||
                            (resnam.equals("ASH"))||(resnam.equals("TYR"))||(resnam.equals("MET")))
                    {
                        nomega=3;
                    }
                    else if ((resnam.equals("GLN"))||(resnam.equals("GLH")))
                    {
                        nomega=4;
                    }
                    else if (resnam.equals("LYS"))
                    {
                        nomega=5;
                    }
                    else if (resnam.equals("ARG"))
                    {
                        nomega=7;
                    }
                    else
                    {
                        nomega=2;
                    }
                    for (n=1;n<60;n++)
                    {
                        if (n<=nomega)
                        {
                            dom[n]=torstepv[m][n];
                        }
                        else
                        {
                            dom[n]=0.0e0;
                        }
                    }
                    if (!(resnam.equals("HID"))&&!(resnam.equals("HIE"))&&
                            !(resnam.equals("HIP"))&&!(resnam.equals("HIM"))&&
                            !(resnam.equals("ASN"))&&!(resnam.equals("VAL"))&&
                            !(resnam.equals("ILE"))&&!(resnam.equals("GLN"))&&
                            !(resnam.equals("PHE"))&&!(resnam.equals("GLU"))&&
                            !(resnam.equals("GLH"))&&!(resnam.equals("LEU"))&&
                            !(resnam.equals("ASP"))&&!(resnam.equals("ASH"))&&
                            !(resnam.equals("TRP"))&&!(resnam.equals("SER"))&&
                            !(resnam.equals("THR"))&&!(resnam.equals("ARG"))&&
                            !(resnam.equals("LYS"))&&!(resnam.equals("TYR"))&&
                            !(resnam.equals("CYS"))&&!(resnam.equals("CYM"))&&
                            !(resnam.equals("MET")))
                    {
                        if (YetiX.arnum[YetiX.varin[m][2]][10]!=0)
                        {
                            bondrot_sml(YetiX.arnum[YetiX.varin[m][2]][10],nomega,dom);
                        }
                    }
                    else
                    {
                        amino_acids(resnam,YetiX.varin[m][2],dom);
                    }
                }
            }
//  Rotational Motion;
            for (int m=1;m<=YetiX.inpres;m++)
            {
                if (YetiX.varin[m][1]>0)
                {
                    resnam=YetiX.arnam[YetiX.varin[m][1]][1];
                    glorot_1(YetiX.varin[m][1],resnam,rotstepv[m][1],rotstepv[m][2],rotstepv[m][3]);
                }
            }
// Translational Motion;
            for (int m=1;m<=YetiX.inpres;m++)
            {
                if (YetiX.varin[m][0]>0)
                {
                    resnam=YetiX.arnam[YetiX.varin[m][0]][1];
                    trans(YetiX.varin[m][0],resnam,trxstepv[m][1],trxstepv[m][2],trxstepv[m][3]);
                }
            }
            if (npoint==-1) break;

            npoint++;

//  Evaluate Energy for modified motion;
            energ2();
            if (npoint==2)
            {
                epow[2]=YetiX.etot;
                spow[2]=step;
                if (epow[2]< epow[1])
                {
                    steptype='f';
                    step=step*facf;
                }
                else
                {
                    steptype='b';
                    step=step*facb;
                }
            }
            else
            {
                if (npoint==3)
                {
                    epow[3]=YetiX.etot;
                    spow[3]=step;
                }
                shufflep(spow,epow);
                nstep++;
                double a=spow[1];
                double b=spow[2];
                double c=spow[3];

                double a0=(b*b-c*c)*epow[1]+(c*c-a*a)*epow[2]+(a*a-b*b)*epow[3];
                double c0=(b-c)*epow[1]+(c-a)*epow[2]+(a-b)*epow[3];
                double d0=(a-b)*(b-c)*(c-a);
                if (!(Math.abs(c0) < 1.0e-12)&&!(Math.abs(d0) < 1.0e-12))
                {
                    sopt=0.5e0*a0/c0;
                    curv=c0/d0;
                    hdst[1]=Math.abs(spow[1]-sopt);
                    hdst[2]=Math.abs(spow[2]-sopt);
                    hdst[3]=Math.abs(spow[3]-sopt);
                    int nnew;
                    int ndisc;
                    double mindst=hdst[1];
                    if (hdst[2]<mindst)
                    {
                        mindst=hdst[2];
                    }
                    if (hdst[3]<mindst)
                    {
                        mindst=hdst[3];
                    }
//  Cases Where Trial Minimum is Greater Than Current Points;
                    if (curv > 0.0)
                    {
                        if (nstep==YetiX.ntrial)
                        {
                            if ((epow[3]< epow[2])&&
                                (epow[3]< epow[1]))
                            {
                                step=spow[3];
                            }
                            else if ((epow[2]<epow[3])&&
                                     (epow[2]<epow[1]))
                            {
                                step=spow[2];
                            }
                            else
                            {
                                step=spow[1];
                            }
                            npoint=-1;
                            continue;
                        }
                        if ((epow[1]>epow[2])&&
                            (epow[1]>epow[3]))
                        {
                            ndisc=1;
//  Discard Point 1 (Move Right);
                            if (epow[2]>epow[3])
                            {
                                nnew=3;
                                step=spow[3]+maxstep1;
                                epow[1]=epow[2];
                                spow[1]=spow[2];
                                epow[2]=epow[3];
                                spow[2]=spow[3];
                            }
//  Discard Point 1 (Move Left);
                            else
                            {
                                nnew=2;
                                step=spow[2]-maxstep1;
                                epow[1]=epow[3];
                                spow[1]=spow[3];
                            }
                        }
                        else if ((epow[2]>epow[1])&&
                                (epow[2]>epow[3]))
                        {
                            ndisc=2;
//  Discard Point 2 (Move Left);
                            if (epow[3]>epow[1])
                            {
                                nnew=1;
                                step=spow[1]-maxstep1;
                                epow[2]=epow[1];
                                spow[2]=spow[1];
                                epow[1]=epow[3];
                                spow[1]=spow[3];
                            }
//  Discard Point 2 (Move Right);
                            else
                            {
                                nnew=3;
                                step=spow[3]+maxstep1;
                                epow[2]=epow[3];
                                spow[2]=spow[3];
                            }
                        }
                        else
                        {
                            ndisc=3;
//  Discard Point 3 (Move Right);
                            if (epow[1]>epow[2])
                            {
                                nnew=2;
                                step=spow[2]+maxstep1;
                            }
//  Discard Point 3 (Move Left);
                            else
                            {
                                nnew=1;
                                step=spow[1]-maxstep1;
                                epow[3]=epow[1];
                                spow[3]=spow[1];
                                epow[1]=epow[2];
                                spow[1]=spow[2];
                                epow[2]=epow[3];
                                spow[2]=spow[3];
                            }
                        }
                        steptype='f';
                        npoint=2;
                        continue;
                    }
                    else if (mindst >maxstep1)
                    {
                        if (nstep==ntrial1)
                        {
                            if ((epow[3]< epow[2])&&
                                (epow[3]< epow[1]))
                            {
                                step=spow[3];
                            }
                            else if ((epow[2]<epow[3])&&
                                     (epow[2]<epow[1]))
                            {
                                step=spow[2];
                            }
                            else
                            {
                                step=spow[1];
                            }
                            npoint=-1;
                            continue;
                        }
                        if ((epow[1]>epow[2])&&
                            (epow[1]>epow[3]))
                        {
                            ndisc=1;
//  Discard Point 1 (Move Right);
                            if (epow[2]>epow[3])
                            {
                                nnew=3;
                                step=spow[3]+maxstep1;
                                epow[1]=epow[2];
                                spow[1]=spow[2];
                                epow[2]=epow[3];
                                spow[2]=spow[3];
                            }
//  Discard Point 1 (Move Left);
                            else
                            {
                                nnew=2;
                                step=spow[2]+maxstep1;
                                epow[1]=epow[3];
                                spow[1]=spow[3];
                            }
                        }
                        else if ((epow[2]>epow[1])&&
                                (epow[2]>epow[3]))
                        {
                            ndisc=2;
//  Discard Point 2 (Move Left);
                            if (epow[3]>epow[1])
                            {
                                nnew=1;
                                step=spow[1]-maxstep1;
                                epow[2]=epow[1];
                                spow[2]=spow[1];
                                epow[1]=epow[3];
                                spow[1]=spow[3];
                            }
//  Discard Point 2 (Move Right);
                            else
                            {
                                nnew=3;
                                step=spow[3]+maxstep1;
                                epow[2]=epow[3];
                                spow[2]=spow[3];
                            }
                        }
                        else
                        {
                            ndisc=3;
//  Discard Point 3 (Move Right);
                            if (epow[1]>epow[2])
                            {
                                nnew=2;
                                step=spow[2]+maxstep1;
                            }
//  Discard Point 3 (Move Left);
                            else
                            {
                                nnew=1;
                                step=spow[1]-maxstep1;
                                epow[3]=epow[1];
                                spow[3]=spow[1];
                                epow[1]=epow[2];
                                spow[1]=spow[2];
                                epow[2]=epow[3];
                                spow[2]=spow[3];
                            }
                        }
                        steptype='f';
                        npoint=2;
                        continue;
                    }
                    else if (mindst <minstep1)
                    {
                        if ((epow[3]< epow[2])&&
                            (epow[3]< epow[1]))
                        {
                            step=spow[3];
                        }
                        else if ((epow[2]<epow[3])&&
                                 (epow[2]<epow[1]))
                        {
                            step=spow[2];
                        }
                        else
                        {
                            step=spow[1];
                        }
                        npoint=-1;
                        continue;
                    }
                    else
                    {
//  Reset if Max. Number of Trials;
                         if (nstep==ntrial1)
                         {
                            npoint=-1;
                            step=sopt;
                            continue;
                         }
//  Normal Case;
                        npoint=2;
                        step=sopt;
                        if ((epow[1]> epow[2])&&
                            (epow[1]> epow[3]))
                        {
//  Discard Point 1 (Move Right);
                            if (sopt <spow[2])
                            ndisc=3;
//  Discard Point 1 (Move Left);
                            else
                            {
                                ndisc=1;
                                if (epow[2]>epow[3])
                                {
                                    epow[1]=epow[2];
                                    spow[1]=spow[2];
                                    epow[2]=epow[3];
                                    spow[2]=spow[3];
                                }
                                else
                                {
                                    epow[1]=epow[3];
                                    spow[1]=spow[3];
                                }
                            }
                        }
                        else if ((epow[2]>epow[1])&&
                                (epow[2]>epow[3]))
                        {
                            ndisc=2;
//  Discard Point 2 (Move Left);
                            if (epow[3]>epow[1])
                            {
                                epow[2]=epow[1];
                                spow[2]=spow[1];
                                epow[1]=epow[3];
                                spow[1]=spow[3];
                            }
//  Discard Point 2 (Move Right);
                             else
                             {
                                 epow[2]=epow[3];
                                 spow[2]=spow[3];
                             }
                        }
                        else
                        {
//  Discard Point 3 (Move Right);
                            if (sopt >spow[2])
                            {
                                ndisc=2;
                                epow[2]=epow[3];
                                spow[2]=spow[3];
                            }
//  Discard Point 3 (Move Left);
                            else
                            {
                                ndisc=3;
                                if (!(epow[1]>epow[2]))
                                {
                                    epow[3]=epow[1];
                                    spow[3]=spow[1];
                                    epow[1]=epow[2];
                                    spow[1]=spow[2];
                                    epow[2]=epow[3];
                                    spow[2]=spow[3];
                                }
                            }
                        }
// Switch to Best Quadratic Fit Parameters;
                        spow[3]=sopt;
                        epow[3]=0.0e0;
                        continue;
                    }
                }
                else
                {
//  Degenerate fit: no step if every point is above the start, else the best point;
                    if ((epow[1]>estart)&&(epow[2]>estart)&&(epow[3]>estart))
                    {
                        step=0.0e0;
                    }
                    else if ((epow[3]< epow[2])&&(epow[3]< epow[1]))
                    {
                        step=spow[3];
                    }
                    else if ((epow[2]<epow[3])&&(epow[2]<epow[1]))
                    {
                        step=spow[2];
                    }
                    else
                    {
                        step=spow[1];
                    }
                    npoint=-1;
                    continue;
                }

            }

        }

//  Final Energy Evaluation;
        energ2();
        YetiX.gstep=step;
    }

    static void shufflep(double[] spow,double[] epow)
    {
        double a=spow[1];
        double b=epow[1];
        double c=spow[2];
        double d=epow[2];
        double e=spow[3];
        double f=epow[3];

        if (!((spow[1]<spow[2])&&(spow[2]<spow[3])))
        {
            if ((spow[1]<spow[3])&&(spow[3]<spow[2]))
            {
                spow[2]=e;
                epow[2]=f;
                spow[3]=c;
                epow[3]=d;
            }
            else
            {
                if ((spow[2]<spow[1])&&(spow[1]<spow[3]))
                {
                    spow[1]=c;
                    epow[1]=d;
                    spow[2]=a;
                    epow[2]=b;
                }
                else
                {
                    if ((spow[2]<spow[3])&&(spow[3]<spow[1]))
                    {
                        spow[1]=c;
                        epow[1]=d;
                        spow[2]=e;
                        epow[2]=f;
                        spow[3]=a;
                        epow[3]=b;
                    }
                    else
                    {
                        if ((spow[3]<spow[1])&&(spow[1]<spow[2]))
                        {
                            spow[1]=e;
                            epow[1]=f;
                            spow[2]=a;
                            epow[2]=b;
                            spow[3]=c;
                            epow[3]=d;
                        }
                        else
                        {
                            if ((spow[3]<spow[2])&&(spow[2]<spow[1]))
                            {
                                spow[1]=e;
                                epow[1]=f;
                                spow[3]=a;
                                epow[3]=b;
                            }
                        }
                    }
                }
            }
        }

    }
    private static double torsion(int n0,int n1,int n2,int n3)
    {
        double [] v1=new double[4];
        double [] v2=new double[4];
        double [] v3=new double[4];
        double [] v4=new double[4];
        double [] v5=new double[4];
        double [] v6=new double[4];
        double [] v7=new double[4];
        double d2,d5,d6,d7;
        double d8;
        double tor;

        double tau=Math.acos(-1.0e0)/180.0e0;
        v1[1]=YetiX.coords[n0][0]-YetiX.coords[n1][0];
        v1[2]=YetiX.coords[n0][1]-YetiX.coords[n1][1];
        v1[3]=YetiX.coords[n0][2]-YetiX.coords[n1][2];

        v2[1]=YetiX.coords[n2][0]-YetiX.coords[n1][0];
        v2[2]=YetiX.coords[n2][1]-YetiX.coords[n1][1];
        v2[3]=YetiX.coords[n2][2]-YetiX.coords[n1][2];

        v3[1]=YetiX.coords[n1][0]-YetiX.coords[n2][0];
        v3[2]=YetiX.coords[n1][1]-YetiX.coords[n2][1];
        v3[3]=YetiX.coords[n1][2]-YetiX.coords[n2][2];

        v4[1]=YetiX.coords[n3][0]-YetiX.coords[n2][0];
        v4[2]=YetiX.coords[n3][1]-YetiX.coords[n2][1];
        v4[3]=YetiX.coords[n3][2]-YetiX.coords[n2][2];

        v5[1]=v1[2]*v2[3]-v1[3]*v2[2];
        v5[2]=v1[3]*v2[1]-v1[1]*v2[3];
        v5[3]=v1[1]*v2[2]-v1[2]*v2[1];

        d5=Math.sqrt(v5[1]*v5[1]+v5[2]*v5[2]+v5[3]*v5[3]);
        for (int i=1;i<=3;i++)
        {
            v5[i]=v5[i]/d5;
        }

        v6[1]=v3[2]*v4[3]-v3[3]*v4[2];
        v6[2]=v3[3]*v4[1]-v3[1]*v4[3];
        v6[3]=v3[1]*v4[2]-v3[2]*v4[1];

        d6=Math.sqrt(v6[1]*v6[1]+v6[2]*v6[2]+v6[3]*v6[3]);
        for (int i=1;i<=3;i++)
        {
            v6[i]=v6[i]/d6;
        }

        double cost=0.0e0;
        for (int i=1;i<=3;i++)
        {
            cost=cost+v5[i]*v6[i];
        }

        if (cost > 1.0e0)
        {
            cost=1.0e0;
        }
        else if (cost < -1.0e0)
        {
            cost=-1.0e0;
        }

        d2=Math.sqrt(v2[1]*v2[1]+v2[2]*v2[2]+v2[3]*v2[3]);
        for (int i=1;i<=3;i++)
        {
            v2[i]=v2[i]/d2;
        }

        v7[1]=v5[2]*v6[3]-v5[3]*v6[2];
        v7[2]=v5[3]*v6[1]-v5[1]*v6[3];
        v7[3]=v5[1]*v6[2]-v5[2]*v6[1];

        d7=Math.sqrt(v7[1]*v7[1]+v7[2]*v7[2]+v7[3]*v7[3]);

        if ((d2!=0.0e0)&&(d7!=0.0e0))
        {
            d8=(v2[1]*v7[1]+v2[2]*v7[2]+v2[3]*v7[3])/(d2*d7);
        }
        else
        {
            d8=-1.0e0;
        }

        double sint=d7*d8/(d5*d6);
        if (sint<0.0e0)
        {
            tor=-Math.acos(cost)/tau;
        }
        else
        {
            tor=Math.acos(cost)/tau;
        }

        return tor;
    }
}
