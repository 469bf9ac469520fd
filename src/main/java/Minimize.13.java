public class Minimize {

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

    // Every branch first copies the residue's atoms back from savcrd, so the dom angles are
    // absolute offsets from the saved geometry and repeated calls never accumulate rotation. A
    // residue name with no branch leaves coords untouched.
    if (resnam.equals("HIE")) {
      for (int n=nstart; n<=nstart+11; n++) {
        for (int m=0; m <=2; m++) YetiX.coords[n][m] = YetiX.savcrd[n][m];
      }
    // Each later bond rotation acts on atoms already moved by the earlier ones, so its axis atoms
    // are read at their updated positions. dom must reach the highest index a branch uses: ARG
    // reads dom[7], so dom needs length 8.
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
    // Here nmin equals nmax, so only atom nstart+6 is swung about the bond from nstart+3 to
    // nstart+5.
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
    // Only atom nstart+4 is rotated here, since nmin equals nmax.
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

    // tau is degrees per radian, about 57.2958, so rotz=90 gives t of about 1.5708.
    tau = 180.0 / Math.acos(-1.);
    t = rotz / tau;
    
    x = YetiX.coords[norig][0];
    y = YetiX.coords[norig][1];
    z = YetiX.coords[norig][2];

    a = YetiX.coords[ntarg][0] - x;
    b = YetiX.coords[ntarg][1] - y;
    c = YetiX.coords[ntarg][2] - z;
    // norig and ntarg must sit at distinct positions. A zero length makes vl zero and turns every
    // rotated coordinate into NaN.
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
    // Worked check with norig at the origin and the axis along +x (a=1, b=c=0): rotz=90 gives
    // m[2][3]=1 and m[3][2]=-1, so (0,1,0) maps to (0,0,1). The turn is right-handed about the
    // direction from norig toward ntarg.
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

    // Row 4 holds the translation for a row vector (x, y, z, 1) multiplied on the left, so the
    // axis passes through atom norig rather than the origin. Entries m[1][4] to m[3][4] stay zero
    // from array initialization.
    m[4][1] = ccost*( x*v2 - y*ab - z*ac ) 
       - sint*( z*b - y*c );
    m[4][2] = ccost*(-x*ab + y*bb2 - z*bc)
       - sint*( x*c - z*a );
    m[4][3] = ccost*(-x*ac - y*bc + z*cc2)
       - sint*( y*a - x*b );

//  Apply the rotation matrix
    int nvar = nmax - nmin + 1;
    // Atoms nmin through nmax inclusive are rotated in place. nvar is 1 when nmin equals nmax.
    for ( int n=1; n <= nvar; n++ ) {
      // vec and rvec are used from index 1 to 4
      for ( int i=1; i <= 3; i++ ) { // vector initialization
        vec[i] = YetiX.coords[ n + nmin - 1 ][i-1];
      }
      // The fourth component must be 1 so that row 4 of m adds the translation.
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

    // The checks run in this order, so WAT and HET use fixed counts even when arnum[nstart][10] is
    // nonzero. Any other name with a zero entry is left unmoved. For example, WAT at nstart=100
    // shifts atoms 100 to 102.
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

    // WAT and OHM pivot on their first atom, while a nonzero arnum[nstart][10] selects both the
    // atom count in iatoms and the pivot in icents. Unlike trans, HET has no case here, so it
    // falls through to the arnum test or returns unrotated.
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

    // The pivot is read before the shift loop. Reading it afterwards would give zero for nrot
    // itself, and the restore step would not move the atoms back.
    x0 = YetiX.coords[nrot][0];
    y0 = YetiX.coords[nrot][1];
    z0 = YetiX.coords[nrot][2];

    for( int kset=nstart; kset <= nstart + nlatom - 1; kset++ ) {
      YetiX.coords[kset][0] = YetiX.coords[kset][0] - x0;
      YetiX.coords[kset][1] = YetiX.coords[kset][1] - y0;
      YetiX.coords[kset][2] = YetiX.coords[kset][2] - z0;
    }
    // The three axis rotations run about x, then y, then z on the shifted coordinates. Rotations
    // do not commute, so reordering them changes the result. A zero angle skips its pass.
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

    // Adding back the saved pivot leaves atom nrot where it was when it lies in the moved range.
    for( int kreset=nstart; kreset <= nstart + nlatom - 1; kreset++ ) {
      YetiX.coords[kreset][0] = YetiX.coords[kreset][0] + x0;
      YetiX.coords[kreset][1] = YetiX.coords[kreset][1] + y0;
      YetiX.coords[kreset][2] = YetiX.coords[kreset][2] + z0;
    }

    }

    /**
     * glorot_2 rotates the single vector vin by three angles given in degrees and writes the
     * result to vout, computed as the row vector vin times m. Both arrays are read from index 1 to
     * 3, so each needs length at least 4.
     */
    public static void glorot_2( double [] vin, double [] vout,
                                 double dalpha, double dbeta, double dgamma )
    {
    double [][] m = new double[4][4];

    double tau, alpha, beta, gamma, ca, cb, cg, sa, sb, sg;
    // Unlike the other routines, tau here is radians per degree, and the angles are multiplied by
    // it rather than divided.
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
    // Worked check: dalpha=dbeta=0 and dgamma=90 give m[1][2]=1 and m[2][1]=-1, so (1,0,0) maps to
    // (0,1,0).
    m[1][2] = cb * sg;
    m[1][3] = -sb;
    m[2][1] = cg * sa * sb - ca * sg;
    m[2][2] = sa * sb * sg + ca * cg;
    m[2][3] = cb * sa;
    m[3][1] = ca * cg * sb + sa * sg;
    m[3][2] = ca * sb * sg - cg * sa;
    m[3][3] = ca * cb;

    // vin and vout must be different arrays. Otherwise vout[i] is zeroed before the later terms
    // read vin[i].
    for (int i=1; i <=3; i++ ) {
      vout[i] = 0.0;
      for (int j=1; j <=3; j++ ) {
        vout[i] = vout[i] + vin[j] * m[j][i];
      }
    }

    }



}
