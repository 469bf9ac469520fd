/**
 * Atom-indexed static arrays hold 12000 entries. An atom index of 12000 or more throws
 * ArrayIndexOutOfBoundsException, and all state is shared across calls.
 */
public class AutoSolv{
    static double [][][] lpvcrd = new double [12000][3][3];
    static double[][] vect=new double[12000][3];
    static int[] nd_sav = new int[12000];

    static double dx,ax,tx,xnew,ynew,znew;
    static String status;
    /* ------------------------------------------------------------------------
    * function <cavity_scan>
    *
    *     tests if a point x,y,z lies outside the solvation zone ("!zne")
    *     or too close to any atom ("ster")
    * ------------------------------------------------------------------------
    */
    private static void cavity_scan (double xp,
                                     double yp,
                                     double zp,
                                     int nsp,
                                     int nlp,
                                     double vdwfac,
                                     double hbfac) {
        // status is written only on rejection: "!zne" outside the zone, or "ster" at the first
        // clashing atom. A passing point leaves status as it was, so callers must reset it
        // beforehand. Atoms nsp and nlp are exempt from the clash test.
        int n, nd;
        // These locals shadow the static dx, just as tx does in wat_trs. Scanning therefore never
        // disturbs the inputs used by wat_lp.
        double dx,dy,dz,d2,d2min = 0.0;
        boolean flag;
        // A point counts as inside if it lies within solv_rad of any zone point 1..nscoop,
        // boundary included. The loop runs through all zone points.
        if(YetiX.zsvflg=='y'){
            flag=false;
            for(n=1;n<=YetiX.nscoop;n++) {
                dx=xp-YetiX.zone[n][0];
                dy=yp-YetiX.zone[n][1];
                dz=zp-YetiX.zone[n][2];
                d2=dx*dx + dy*dy + dz*dz;
                if(d2<=Math.pow(YetiX.solv_rad,2.0)) flag=true;
            }
            if(!flag){
                status="!zne";
                return;
            }
        }

        // --- tests against all protein atoms
        for (n=1;n<=YetiX.natom;n++) {
            if ( n==nsp || n==nlp ) continue;
            dx= YetiX.coords[n][0] - xp;
            dy= YetiX.coords[n][1] - yp;
            dz= YetiX.coords[n][2] - zp;
            d2= dx*dx + dy*dy + dz*dz;

            //---- metal ions
            if(YetiX.arnam[n][0].equals("ZN2+") ){
                // Cutoffs are kept squared and compared with d2, so no square root is taken.
                // Example: 3.361^2 ≈ 11.30.
                d2min=3.361*3.361;
            } else if( YetiX.arnam[n][0].equals("CA2+") ) {
                d2min=3.75*3.75;
            } else if( YetiX.arnam[n][0].equals("MG2+") ){
                d2min=3.45*3.45;
            }else if(YetiX.arnum[n][6]>0){
                // For these atoms the cutoff follows the element letter of the partner nd_sav[n],
                // not of atom n. Example: hbfac 1.0 with an O partner gives 1.79^2 ≈ 3.20.
                nd=nd_sav[n];
                //---- h-bond or h-n(clb) atom pair
                if(YetiX.arnam[nd][0].charAt(0)=='O') {
                    d2min = Math.pow((hbfac*1.79d),2.0);
                } else if(YetiX.arnam[nd][0].charAt(0)=='N') {
                    d2min=Math.pow((hbfac*1.867),2.0);
                } else if(YetiX.arnam[nd][0].charAt(0)=='S') {
                    d2min=Math.pow((hbfac*2.09),2.0);
                }

                //---- polar atom pairs (Nitrogen included!)
            } else if(YetiX.arnum[n][6]==-2) {
                d2min=Math.pow((hbfac*2.75),2.0);
            } else if(YetiX.arnum[n][6]==-4) {
                d2min=Math.pow((hbfac*2.85),2.0);
            } else if(YetiX.arnum[n][6]==-8) {
                d2min=Math.pow((hbfac*3.5),2.0);

                //---- polar atom pair (only non-mobile atoms here)
            } else if(YetiX.arnam[n][0].charAt(0)=='O'){
                d2min=Math.pow((hbfac*2.75),2.0);
            } else if(YetiX.arnam[n][0].charAt(0)=='N') {
                d2min=Math.pow((hbfac*2.877),2.0);
            } else if(YetiX.arnam[n][0].charAt(0)=='S') {
                d2min=Math.pow((hbfac*3.424),2.0);
            } else if(YetiX.arnum[n][6]==0) {
                d2min=Math.pow((vdwfac*3.593),2.0);
            } else {
                YetiX.logText.append(" Unknown error in <cavity_scan>");
            }
            if ( d2 < d2min) {
                status="ster";
                break;
            }
        }
    }
    //********************************************************************************
    /*
     * Function <wat_trs>
     */
    private static void wat_trs(double xp, double yp, double zp){
        // Arrays are 1-based and index 0 is unused. Row 1 is O at the origin, so the shift equals
        // (xp,yp,zp) and O lands exactly on the point. In the template both O-H lengths are 0.96,
        // and cos H-O-H ≈ -0.2308/0.9216 ≈ -0.250, about 104.5 degrees.
        double watcrd[][]=new double[4][4];
        double watori[][]=new double[4][4];
        double tx,ty,tz;
        int n,nreslst;

        // ---- water template
        watori[1][1]=   0.0;
        watori[1][2]=   0.0;
        watori[1][3]=   0.0;
        watori[2][1]=  -0.86018;
        watori[2][2]=  -0.1724;
        watori[2][3]=   0.38985;
        watori[3][1]=   0.01842;
        watori[3][2]=   0.95088;
        watori[3][3]=  -0.13074;

        //  ---- get residue entry of 'old' last atoms, increase NATOM:
        nreslst= YetiX.arnum[YetiX.natom][1];
        tx=xp-watori[1][1];
        ty=yp-watori[1][2];
        tz=zp-watori[1][3];
        for (n=1;n<=3;n++) {
            watcrd[n][1]=watori[n][1]+tx;
            watcrd[n][2]=watori[n][2]+ty;
            watcrd[n][3]=watori[n][3]+tz;
        }

        //*---- store the oxygen and the 2 hydrogens:
        YetiX.highestResNum++;
        YetiX.natom++;
        YetiX.coords[YetiX.natom][0]=watcrd[1][1];
        YetiX.coords[YetiX.natom][1]=watcrd[1][2];
        YetiX.coords[YetiX.natom][2]=watcrd[1][3];
        // Set to natom-1 and then incremented, so the serial always ends equal to the atom index.
        // Charges -0.6 + 0.3 + 0.3 sum to zero.
        YetiX.arnum[YetiX.natom][0] =  YetiX.natom-1;
        YetiX.arnam[YetiX.natom][0]="OW";
        YetiX.arnam[YetiX.natom][1]="WAT";
        YetiX.arnam[YetiX.natom][2]="O";
        YetiX.arnum[YetiX.natom][0]= YetiX.arnum[YetiX.natom][0]+1;
        YetiX.arnum[YetiX.natom][1]= nreslst+1;
        YetiX.arnum[YetiX.natom][13]= YetiX.highestResNum;
        YetiX.charge[YetiX.natom]=-0.600;
        YetiX.arrad[YetiX.natom]=1.65;

        YetiX.arlab[YetiX.natom]=String.format(" O   WAT  %4d ", (nreslst+1));

        YetiX.natom++;
        YetiX.coords[YetiX.natom][0]=watcrd[2][1];  // H1
        YetiX.coords[YetiX.natom][1]=watcrd[2][2];
        YetiX.coords[YetiX.natom][2]=watcrd[2][3];
        YetiX.arnum[YetiX.natom][0]= YetiX.natom-1;
        YetiX.arnam[YetiX.natom][0]="HW";
        YetiX.arnam[YetiX.natom][1]="WAT";
        YetiX.arnam[YetiX.natom][2]="H1";   // not H1'
        YetiX.arnum[YetiX.natom][0]= YetiX.arnum[YetiX.natom][0]+1;
        YetiX.arnum[YetiX.natom][1]= nreslst+1;
        YetiX.arnum[YetiX.natom][13]= YetiX.highestResNum;
        YetiX.charge[YetiX.natom]=0.300;
        YetiX.charge0[YetiX.natom]= YetiX.charge[YetiX.natom];
        YetiX.arrad[YetiX.natom]=1.00;

        YetiX.arlab[YetiX.natom]=String.format(" H1  WAT  %4d ", (nreslst+1));

        YetiX.natom++;
        YetiX.coords[YetiX.natom][0]=watcrd[3][1];  // H2
        YetiX.coords[YetiX.natom][1]=watcrd[3][2];
        YetiX.coords[YetiX.natom][2]=watcrd[3][3];
        YetiX.arnum[YetiX.natom][0]= YetiX.natom-1;
        YetiX.arnam[YetiX.natom][0]="HW";
        YetiX.arnam[YetiX.natom][1]="WAT";
        YetiX.arnam[YetiX.natom][2]="H2";   // not H2'
        YetiX.arnum[YetiX.natom][0]= YetiX.arnum[YetiX.natom][0]+1;
        YetiX.arnum[YetiX.natom][1]= nreslst+1;
        YetiX.arnum[YetiX.natom][13]= YetiX.highestResNum;
        YetiX.charge[YetiX.natom]=0.300;
        YetiX.charge0[YetiX.natom]= YetiX.charge[YetiX.natom];
        YetiX.arrad[YetiX.natom]=1.00;

        YetiX.arlab[YetiX.natom]=String.format(" H2  WAT  %4d ", nreslst+1);
    }//wat_trs
    //********************************************************************************
    /*
     * Function <wat_lp> -  add lone pairs (of water)
     */
    private static void wat_lp() {
        //------------- add first lp (near H1)
        dx=2.75; ax=109.4;tx=116.8;
        // Each call takes the three newest atoms as references, and natom grows after each call.
        // Starting from O, H1, H2, the references are (H2,H1,O), then (lp1,H2,H1), then
        // (lp2,lp1,H2). Reordering the three blocks changes every placement. Inputs pass through
        // the statics dx, ax, tx, and the result is read back from xnew, ynew, znew.
        externCoord1(YetiX.natom,YetiX.natom-1,YetiX.natom-2);
        YetiX.natom++;
        YetiX.coords[YetiX.natom][0]=xnew;
        YetiX.coords[YetiX.natom][1]=ynew;
        YetiX.coords[YetiX.natom][2]=znew;
        //------------- add second lp (near H2)
        dx=2.75; ax=109.4;tx=-116.8;
        externCoord1(YetiX.natom,YetiX.natom-1,YetiX.natom-2);
        YetiX.natom++;
        YetiX.coords[YetiX.natom][0]=xnew;
        YetiX.coords[YetiX.natom][1]=ynew;
        YetiX.coords[YetiX.natom][2]=znew;
        //------------- add sp3 (small!, tetrahedral approx.)
        dx=2.75; ax=127.75;tx=180.0;
        externCoord1(YetiX.natom,YetiX.natom-1,YetiX.natom-2);
        YetiX.natom++;
        YetiX.coords[YetiX.natom][0]=xnew;
        YetiX.coords[YetiX.natom][1]=ynew;
        YetiX.coords[YetiX.natom][2]=znew;
        return;
    }
    //********************************************************************************
    /*
     * Function	<wat_ori_1>
     *
     *   Wrapper for the whole water positioning procedure
     */
    private static void wat_ori_1(int nclass, int n1, int n2){
        // Expects the six newest atoms to be the water O at natom-5, H1 and H2 at natom-4 and
        // natom-3, and three lone-pair points at natom-2..natom, in the order wat_trs and then
        // wat_lp add them. The O->n2 axis is aligned first, and n1 only enters the torsion
        // measure. Any nclass other than 1..3 skips all rotation but still stores and cuts the
        // lone pairs.
        double rotx,roty,rotz,sign1,sign2;
        int nlx=0;
        int norig,ntarg,nmin,nmax;
        int n,m;

        // --- convert rad to deg
        double tau = 180.0 / Math.acos (-1.0);
        if(nclass==1){ // Hydroxy oxygen:
            // Initial orientation:

            // --- z-axis of arnam1 gets aligned to arnam2
            norig= YetiX.natom-5;  // = arnum1
            ntarg= n2;         // = arnum2
            // In classes 1 and 3, nlx is H1 (natom-4). In class 2 it is natom-2. Its vect entry
            // drives the sign test, and O->nlx is the final torsion axis.
            nmin=nmax=nlx=YetiX.natom-4;
            rotx=roty=rotz=0.0;
            bondrot_1( 1,norig,ntarg,nmin,nmax,rotx,roty,rotz);

            // ---- determination of signs for -rot about z:
            // --- y>0  -> no sign change, else -1 for rot z
            //   - x>0

            if ( vect[nlx+1][0]>0.0 ) {
                if ( vect[nlx+1][1]>0.0 ){
                    sign1=-1.0; sign2=-1.0;
                }  else {
                    sign1=+1.0 ; sign2=-1.0;
                }
            } else {
                if ( vect[nlx+1][1]>0.0 ){
                    sign1=+1.0; sign2=+1.0;
                }  else {
                    sign1=-1.0; sign2=+1.0;
                }
            }

            // ---- note that initial indexing of atoms in natom,natom-1,natom might change,
            //  if the lp drifts through x/y plane, because atan returns val btw -+90!
            nmin=YetiX.natom-4; nmax=YetiX.natom;
            // The sign comes from the quadrant test, not from atan, which only returns -90..+90
            // degrees. Example: x=1, y=1 gives atan 45, so rotz = -45. If x is exactly 0 the ratio
            // is infinite and the magnitude is 90. If x and y are both 0 the result is NaN.
            rotz=sign1*Math.abs(Math.atan(vect[nlx+1][1]/vect[nlx+1][0]) *  tau);
            bondrot_2(norig,ntarg,nmin,nmax,rotz);

            // Now for 2nd rotation: calculate the angle to turn away along y-axis:
            Hydpos.internCoord(3,            YetiX.coords[nlx][0],YetiX.coords[nlx][1],        YetiX.coords[nlx][2],
                    YetiX.coords[norig][0],YetiX.coords[norig][1],     YetiX.coords[norig][2],
                    YetiX.coords[ntarg][0],YetiX.coords[ntarg][1],YetiX.coords[ntarg][2],
                    0.0,0.0,0.0);

            // roty takes Hydpos.bondAng1 as left by the internCoord(3,...) call just above, so
            // that call must come first.
            rotx=0.0; roty=sign2*Hydpos.bondAng1;rotz=0.0;
            bondrot_1( 0,norig,ntarg,nmin,nmax,rotx,roty,rotz);

            // ---- copy the x,y,z of the z-oriented lps into main coord array
            for (n=nmin;n<=nmax;n++){
                for( m=1;m<=3;m++) { // lp index now incremented after atom
                    // vect is indexed one above coords, so atom n is read from vect[n+1]. The
                    // oxygen at natom-5 is never written by this copy.
                    YetiX.coords[n][m-1]=vect[n+1][m-1];
                }
            }

            // Dihedral H-OTrgt-OHyd-Hyd = torsAng

            // rotate around bond OTrgt-OHyd along the angle torsAng :
            Hydpos.internCoord(4,
                    YetiX.coords[YetiX.natom-2][0],YetiX.coords[YetiX.natom-2][1],        YetiX.coords[YetiX.natom-2][2],
                    YetiX.coords[YetiX.natom-5][0],YetiX.coords[YetiX.natom-5][1],YetiX.coords[YetiX.natom-5][2],
                    YetiX.coords[nlx]  [0]    ,YetiX.coords[nlx]  [1]    ,YetiX.coords[nlx]  [2],
                    YetiX.coords[n1]    [0]    ,YetiX.coords[n1]    [1]    ,YetiX.coords[n1]    [2]);

            // The torsion moves natom-3..natom, leaving out nlx, which lies on the axis. Class 2
            // moves natom-4..natom instead.
            norig= YetiX.natom-5; ntarg= nlx; nmin= YetiX.natom-3; nmax= YetiX.natom;
            bondrot_2(norig,ntarg,nmin,nmax, Hydpos.torsAng);
        } else if((nclass==2) ){ // carboxylate function
            norig= YetiX.natom-5;  // = arnum1
            ntarg= n2;         // = arnum2
            nlx=nmin=nmax=YetiX.natom-2;
            rotx=roty=rotz=0.0;
            // do first rot => z-axis of arnam gets aligned to arnam2
            bondrot_1( 1,norig,ntarg,nmin,nmax,rotx,roty,rotz);

            if ( vect[nlx+1][0]>0.0 ){
                if ( vect[nlx+1][1]>0.0 ){
                    sign1=-1.0;sign2=-1.0;
                }  else {
                    sign1=+1.0 ;sign2=-1.0;
                }
            } else {
                if ( vect[nlx+1][1]>0.0 ){
                    sign1=+1.0;sign2=+1.0;
                } else {
                    sign1=-1.0;sign2=+1.0;
                }
            }

            // ---- note that initial indexing of atoms in natom,natom-1,natom might change,
            //  if the lp drifts through x/y plane, because atan returns val btw -+90!
            nmin=YetiX.natom-4;nmax=YetiX.natom;
            rotz=sign1*Math.abs(Math.atan(vect[nlx+1][1]/vect[nlx+1][0]) *  tau);
            bondrot_2(norig,ntarg,nmin,nmax,rotz);

            // ---- Now for 2nd rotation: calculate the angle to turn away along y-axis:
            Hydpos.internCoord(3,
                    YetiX.coords[nlx]  [0]    ,YetiX.coords[nlx]  [1]    ,YetiX.coords[nlx]  [2],
                    YetiX.coords[norig][0]     ,YetiX.coords[norig][1]     ,YetiX.coords[norig][2],
                    YetiX.coords[ntarg][0]     ,YetiX.coords[ntarg][1]     ,YetiX.coords[ntarg][2],
                    0.0,0.0,0.0);

            rotx=0.0;roty=sign2*Hydpos.bondAng1;rotz=0.0;
            bondrot_1(0,norig,ntarg,nmin,nmax,rotx,roty,rotz);

            // ---- copy the x,y,z of the z-oriented lps into main coord array
            for (n=nmin;n<=nmax;n++) {
                for (m=1;m<=3;m++) { // lp index now incremented after atom
                    YetiX.coords[n][m-1]=vect[n+1][m-1];
                }
            }

            // Dihedral H-OTrgt-OHyd-Hyd = torsAng

            // rotate around bond OTrgt-OHyd along the angle torsAng :
            Hydpos.internCoord(4,
                    YetiX.coords[YetiX.natom-1][0],YetiX.coords[YetiX.natom-1][1],        YetiX.coords[YetiX.natom-1][2],
                    YetiX.coords[YetiX.natom-5][0],YetiX.coords[YetiX.natom-5][1],YetiX.coords[YetiX.natom-5][2],
                    YetiX.coords[nlx]  [0]    ,YetiX.coords[nlx]  [1]    ,YetiX.coords[nlx]  [2],
                    YetiX.coords[n1]    [0]    ,YetiX.coords[n1]    [1]    ,YetiX.coords[n1]    [2]);

            norig= YetiX.natom-5; ntarg= nlx; nmin= YetiX.natom-4; nmax= YetiX.natom;
            bondrot_2(norig,ntarg,nmin,nmax, Hydpos.torsAng);

        } else if((nclass==3)){ // methoxy
            //Initial orientation:

            // ---- do first rot => z-axis of arnam1 gets aligned to arnam2
            norig= YetiX.natom-5;  // = arnum1
            ntarg= n2; // = arnum2
            nlx=nmin=nmax=YetiX.natom-4;
            rotx=roty=rotz=0.0;
            bondrot_1( 1,norig,ntarg,nmin,nmax,rotx,roty,rotz);

            //---- determination of signs for -rot about z:
            // --- y>0  -> no sign change, else -1 for rot z
            //   - x>0

            if ( vect[nlx+1][0]>0.0) {
                if ( vect[nlx+1][1]>0.0 ) {
                    sign1=-1.0;sign2=-1.0;
                }  else {
                    sign1=+1.0;sign2=-1.0;
                }
            } else {
                if ( vect[nlx+1][1]>0.0 ) {
                    sign1=+1.0;sign2=+1.0;
                }  else {
                    sign1=-1.0;sign2=+1.0;
                }
            }

            //---- note that initial indexing of atoms in natom,natom-1,natom might change,
            //  if the lp drifts through x/y plane, because atan returns val btw -+90!
            nmin=YetiX.natom-4;nmax=YetiX.natom;
            rotz=sign1*Math.abs(Math.atan(vect[nlx+1][1]/vect[nlx+1][0]) *  tau);
            bondrot_2(norig,ntarg,nmin,nmax,rotz);

            //---- Now for 2nd rotation: calculate the angle to turn away along y-axis:
            Hydpos.internCoord(3,
                    YetiX.coords[nlx]  [0]    ,YetiX.coords[nlx]  [1]    ,YetiX.coords[nlx]  [2],
                    YetiX.coords[norig][0]     ,YetiX.coords[norig][1]     ,YetiX.coords[norig][2],
                    YetiX.coords[ntarg][0]     ,YetiX.coords[ntarg][1]     ,YetiX.coords[ntarg][2],
                    0.0, 0.0, 0.0);

            rotx=0.0;roty=sign2*Hydpos.bondAng1;rotz=0.0;

            bondrot_1(0,norig,ntarg,nmin,nmax,rotx,roty,rotz);

            //---- copy the x,y,z of the z-oriented lps into main coord array
            for (n=nmin;n<=nmax;n++) {
                for (m=1;m<=3;m++){ // lp index now incremented after atom
                    YetiX.coords[n][m-1]=vect[n+1][m-1];
                }
            }

            //Dihedral H-OTrgt-OHyd-Hyd = torsAng
            // rotate around bond OTrgt-OHyd along the angle torsAng :
            Hydpos.internCoord(4,
                    YetiX.coords[YetiX.natom-3][0],YetiX.coords[YetiX.natom-3][1],        YetiX.coords[YetiX.natom-3][2],
                    YetiX.coords[YetiX.natom-5][0],YetiX.coords[YetiX.natom-5][1],YetiX.coords[YetiX.natom-5][2],
                    YetiX.coords[nlx]  [0]    ,YetiX.coords[nlx]  [1]    ,YetiX.coords[nlx]  [2],
                    YetiX.coords[n1]    [0]    ,YetiX.coords[n1]    [1]    ,YetiX.coords[n1]    [2]);

            norig= YetiX.natom-5; ntarg= nlx; nmin= YetiX.natom-3; nmax= YetiX.natom;
            bondrot_2(norig,ntarg,nmin,nmax, Hydpos.torsAng);
        }

        // Lone pairs are stored under the oxygen index. After natom drops by 3, that oxygen is
        // natom-2.
        for (m=1;m<=3;m++){
            lpvcrd[YetiX.natom-5][0][m-1]=YetiX.coords[YetiX.natom-2][m-1];
            lpvcrd[YetiX.natom-5][1][m-1]=YetiX.coords[YetiX.natom-1][m-1];
            lpvcrd[YetiX.natom-5][2][m-1]=YetiX.coords[YetiX.natom  ][m-1];
        }

        //---- cut off the three lone pairs (kept in lpvcrd)
        YetiX.natom-=3;

    }//wat_ori_1

}//class
