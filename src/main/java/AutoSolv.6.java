public class AutoSolv {
    static double[][][] lpvcrd = new double[12000][3][3]; // cartesian coordinates of vectors of added lps
    static double[][]   vect   = new double [12000][3];   // vector          "            "            "
    static double [][]  mata = new double [5][5], matc = new double [5][5];

    /************************************************Add lonepairs on water*************************************************/

    private static void wat_ori_2 (int nclass,int targ) {
        // Factor that converts radians to degrees: 180/π ≈ 57.2958. Angles passed to bondrot_1 and
        // bondrot_2 are in degrees.
        double tau = 180 /Math.acos(-1.);
        double rotx,roty,rotz,sign1,sign2;
        int norig,ntarg,nlx,nmin,nmax,n,m;


        //-------------------------- Water Type 1: One LP and two OW-H bonds -----------------------------------//

        if (nclass == 1) {
            norig=YetiX.natom- 5;         // neighbour atom of OW
            ntarg = targ;                 // target atom
            nlx = YetiX.natom  - 2;       // index of LP 
            nmin = nlx; nmax = nlx; rotx = 0; roty = 0; rotz = 0;
            bondrot_1(1,norig,ntarg,nmin,nmax,rotx,roty,rotz);
            // With nstack 1, vect[nlx+1] holds the LP in the bond frame: origin at norig,
            // norig→ntarg along z. In all four quadrants this table makes rotz equal -atan(y/x) in
            // degrees. For example, (2,2) gives -45 and (-2,2) gives +45. sign2 is -1 when x > 0
            // and +1 otherwise.
            if (vect[nlx+1][0] >0) {
                if (vect[nlx+1][1] >0) {
                    sign1 = -1; sign2 = -1;
                } else {
                    sign1 = 1; sign2 = -1;
                }
            } else {
                if (vect[nlx+1][1] >0) {
                    sign1 = 1; sign2 = 1;
                } else {
                    sign1 = -1; sign2 = 1;
                }
            }

            // Rotates the five atoms natom-4..natom in place about the norig→ntarg axis. x = 0
            // yields ±90°, and x = y = 0 yields NaN.
            nmin = YetiX.natom  - 4; nmax = YetiX.natom ; rotx = 0; roty = 0;
            rotz = sign1*Math.abs(Math.atan(vect[nlx+1][1]/vect[nlx+1][0])*tau);
            bondrot_2 (norig,ntarg,nmin,nmax,rotz);
            Hydpos.internCoord(3,
                        YetiX.coords[nlx][0],YetiX.coords[nlx][1],YetiX.coords[nlx][2],
                        YetiX.coords[norig][0], YetiX.coords[norig][1],YetiX.coords[norig][2],YetiX.coords[ntarg][0], YetiX.coords[ntarg][1],YetiX.coords[ntarg][2],
                        0., 0., 0.);
            // This tilt about the frame's y axis runs with nstack 0, so results leave vect in
            // world coordinates and are copied back below.
            rotx = 0; roty = sign2*Hydpos.bondAng1; rotz = 0;
            bondrot_1(0,norig,ntarg,nmin,nmax,rotx,roty,rotz);

            for (n=nmin;n<=nmax;n++) {
                for (m=1;m<=3;m++) {
                    YetiX.coords[n][m-1] = vect[n+1][m-1];
                }
            }
        } else

            //-------------------------- Water Type 2: Two LPs and one OW-H bond -----------------------------------//

            if (nclass == 2) {

                norig=YetiX.natom- 5;          // neighbour atom of OW
                ntarg = targ;                  // target atom

                // Same steps as class 1, but the reference LP is natom-4 instead of natom-2.
                nlx = YetiX.natom  - 4;        // index of LP 1
                nmin = nlx; nmax = nlx; rotx = 0; roty = 0; rotz = 0;
                bondrot_1(1,norig,ntarg,nmin,nmax,rotx,roty,rotz);
                if (vect[nlx+1][0] >0) {
                    if (vect[nlx+1][1] >0) {
                        sign1 = -1; sign2 = -1;
                    } else {
                        sign1 = 1; sign2 = -1;
                    }
                } else {
                    if (vect[nlx+1][1] >0) {
                        sign1 = 1; sign2 = 1;
                    } else {
                        sign1 = -1; sign2 = 1;
                    }
                }
                nmin = YetiX.natom  - 4; nmax = YetiX.natom ; rotx = 0; roty = 0;
                rotz = sign1*Math.abs(Math.atan(vect[nlx+1][1]/vect[nlx+1][0])*tau);
                bondrot_2 (norig,ntarg,nmin,nmax,rotz);
                Hydpos.internCoord(3,
                            YetiX.coords[nlx][0],YetiX.coords[nlx][1],YetiX.coords[nlx][2],
                            YetiX.coords[norig][0], YetiX.coords[norig][1],YetiX.coords[norig][2],YetiX.coords[ntarg][0], YetiX.coords[ntarg][1],YetiX.coords[ntarg][2],
                            0., 0., 0.);
                rotx = 0; roty = sign2*Hydpos.bondAng1; rotz = 0;
                bondrot_1(0,norig,ntarg,nmin,nmax,rotx,roty,rotz);
                for (n=nmin;n<=nmax;n++) {
                    for (m=1;m<=3;m++) {
                        YetiX.coords[n][m-1] = vect[n+1][m-1];
                    }
                }
            }

        // Runs even when nclass is neither 1 nor 2. The three atoms are then saved and removed
        // unrotated. They are stored under the neighbour index natom-5, which must be at least 0.
        for (m=1;m<=3;m++) {    // save coordinates of the last three atoms
            lpvcrd[YetiX.natom  - 5][0][m-1] = YetiX.coords[YetiX.natom  - 2][m-1];
            lpvcrd[YetiX.natom  - 5][1][m-1] = YetiX.coords[YetiX.natom  - 1][m-1];
            lpvcrd[YetiX.natom  - 5][2][m-1] = YetiX.coords[YetiX.natom][m-1];
        }
        YetiX.natom -= 3;                                       // delete LPs on water
    }

    /**
     * Uses 1-based 4x4 homogeneous matrices with row vectors (point × matrix), so translation sits
     * in row 4. vect[0] gets the target, vect[1] the origin and atom n goes to vect[n+1], so
     * nmax+1 must stay below 12000. Results are left in vect, not in YetiX.coords.
     */
    static void bondrot_1 (int nstack,int norig,int ntarg,int nmin,int nmax,
                    double rx,double ry,double rz) {
        double tau,rotx,roty,rotz,a,b,c,v,vl;
        double [][] matt = new double [5][5], matr1 = new double [5][5];
        double [][] matti = new double [5][5], matr1i = new double [5][5];
        double [][] matr2 = new double [5][5], matr2i = new double [5][5];
        double [][] matx = new double [5][5], maty = new double [5][5];
        double [][] matz = new double [5][5];

        tau = 180 /Math.acos(-1.);
        rotx = rx/tau; roty = ry/tau; rotz = rz/tau;

        int n,m;
        for (m=1;m<=3;m++) {
            vect[1][m-1] = YetiX.coords[norig][m-1];
        }
        for (m=1;m<=3;m++) {
            vect[0][m-1] = YetiX.coords[ntarg][m-1];
        }
        for (n=nmin;n<=nmax;n++) {
            for (m=1;m<=3;m++) {
                vect[n+1][m-1] = YetiX.coords[n][m-1];
            }
        }

        matt[1][1]=1.; matt[1][2]=0.; matt[1][3]=0.; matt[1][4]=0.;
        matt[2][1]=0.; matt[2][2]=1.; matt[2][3]=0.; matt[2][4]=0.;
        matt[3][1]=0.; matt[3][2]=0.; matt[3][3]=1.; matt[3][4]=0.;
        matt[4][1]=-vect[1][0]; matt[4][2]=-vect[1][1]; matt[4][3]=-vect[1][2];
        matt[4][4]=1.;

        matti[1][1]=1.; matti[1][2]=0.; matti[1][3]=0.; matti[1][4]=0.;
        matti[2][1]=0.; matti[2][2]=1;  matti[2][3]=0.; matti[2][4]=0.;
        matti[3][1]=0.; matti[3][2]=0.; matti[3][3]=1.; matti[3][4]=0.;
        matti[4][1]=vect[1][0]; matti[4][2]=vect[1][1]; matti[4][3]=vect[1][2];
        matti[4][4]=1.;

        vl =  Math.sqrt (
        Math.pow(vect[0][0]-vect[1][0],2.0) +
        Math.pow(vect[0][1]-vect[1][1],2.0) +
        Math.pow(vect[0][2]-vect[1][2],2.0) );
        a = (vect[0][0]-vect[1][0])/vl;
        b = (vect[0][1]-vect[1][1])/vl;
        c = (vect[0][2]-vect[1][2])/vl;
        // v is a divisor below, so the bond must not lie along the x axis. The atoms norig and
        // ntarg must not coincide, since vl is also a divisor.
        v = Math.sqrt (b*b+c*c);

        // Rotation about x that moves the unit axis (a,b,c) to (a,0,v).
        matr1[1][1]=1.; matr1[1][2]=0.; matr1[1][3]=0.;  matr1[1][4]=0.;
        matr1[2][1]=0.; matr1[2][2]=c/v;  matr1[2][3]=b/v; matr1[2][4]=0.;
        matr1[3][1]=0.; matr1[3][2]=-b/v;  matr1[3][3]=c/v; matr1[3][4]=0.;
        matr1[4][1]=0.; matr1[4][2]=0.; matr1[4][3]=0.; matr1[4][4]=1.;

        matr1i[1][1]=1.; matr1i[1][2]=0.; matr1i[1][3]=0.;    matr1i[1][4]=0.;
        matr1i[2][1]=0.; matr1i[2][2]=c/v;  matr1i[2][3]=-b/v; matr1i[2][4]=0.;
        matr1i[3][1]=0.; matr1i[3][2]=b/v;  matr1i[3][3]=c/v;   matr1i[3][4]=0.;
        matr1i[4][1]=0.; matr1i[4][2]=0.; matr1i[4][3]=0.;   matr1i[4][4]=1.;

        // Rotation about y that then moves (a,0,v) to (0,0,1), so the bond lies along +z.
        matr2[1][1]=v; matr2[1][2]=0.;   matr2[1][3]=a;   matr2[1][4]=0.;
        matr2[2][1]=0.;  matr2[2][2]=1.; matr2[2][3]=0.;   matr2[2][4]=0.;
        matr2[3][1]=-a;  matr2[3][2]=0.; matr2[3][3]=v; matr2[3][4]=0.;
        matr2[4][1]=0.; matr2[4][2]=0.; matr2[4][3]=0.; matr2[4][4]=1.;

        matr2i[1][1]=v; matr2i[1][2]=0.;   matr2i[1][3]=-a;   matr2i[1][4]=0.;
        matr2i[2][1]=0.;  matr2i[2][2]=1.; matr2i[2][3]=0.;   matr2i[2][4]=0.;
        matr2i[3][1]=a;  matr2i[3][2]=0.; matr2i[3][3]=v; matr2i[3][4]=0.;
        matr2i[4][1]=0.; matr2i[4][2]=0.; matr2i[4][3]=0.; matr2i[4][4]=1.;

        matx[1][1]=1.;   matx[1][2]=0.;           matx[1][3]=0.;   matx[1][4]=0.;
        matx[2][1]=0.;   matx[2][2]=Math.cos(rotx); matx[2][3]=Math.sin(rotx);    matx[2][4]=0.;
        matx[3][1]=0.;   matx[3][2]=-Math.sin(rotx); matx[3][3]=Math.cos(rotx);  matx[3][4]=0.;
        matx[4][1]=0.;   matx[4][2]=0.;         matx[4][3]=0.;    matx[4][4]=1.;

        maty[1][1]=Math.cos(roty);    maty[1][2]=0.;  maty[1][3]=-Math.sin(roty);  maty[1][4]=0.;
        maty[2][1]=0.;          maty[2][2]=1.;  maty[2][3]=0.;  maty[2][4]=0.;
        maty[3][1]=Math.sin(roty);    maty[3][2]=0.;  maty[3][3]=Math.cos(roty); maty[3][4]=0.;
        maty[4][1]=0.;          maty[4][2]=0.;  maty[4][3]=0.;  maty[4][4]=1.;

        matz[1][1]=Math.cos(rotz); matz[1][2]=Math.sin(rotz); matz[1][3]=0.; matz[1][4]=0.;
        matz[2][1]=-Math.sin(rotz); matz[2][2]=Math.cos(rotz); matz[2][3]=0.;  matz[2][4]=0.;
        matz[3][1]=0.;        matz[3][2]=0.;       matz[3][3]=1.;  matz[3][4]=0.;
        matz[4][1]=0.;        matz[4][2]=0.;       matz[4][3]=0.;  matz[4][4]=1.;

        for (n=nmin;n<=nmax;n++) {
            mata[1][1]=vect[n+1][0]; mata[1][2]=vect[n+1][1]; mata[1][3]=vect[n+1][2]; mata[1][4]=1.;
            mata[2][1]=0.;     mata[2][2]=0.;     mata[2][3]=0.;     mata[2][4]=0.;
            mata[3][1]=0.;     mata[3][2]=0.;     mata[3][3]=0.;     mata[3][4]=0.;
            mata[4][1]=0.;     mata[4][2]=0.;     mata[4][3]=0.;     mata[4][4]=0.;

            // The order matters: translate, align the axis, rotate, then, only when nstack is 0,
            // undo the alignment in reverse order. With nstack 1 the point stays in the bond
            // frame.
            mat_mul (matt);
            savec();
            mat_mul (matr1);
            savec();
            mat_mul (matr2);
            savec();
            // A zero angle skips its matrix, so which of rotx, roty and rotz are zero decides
            // which rotations run.
            if (rotx != 0) { mat_mul (matx);   savec();  }
            if (roty != 0) { mat_mul (maty);  savec();  }
            if (rotz != 0) { mat_mul (matz);   savec();  }
            if (nstack == 0) {
                mat_mul (matr2i);
                savec();
                mat_mul (matr1i);
                savec();
                mat_mul (matti);
            }
            vect[n+1][0]=matc[1][1];
            vect[n+1][1]=matc[1][2];
            vect[n+1][2]=matc[1][3];
        }
        return;
    }
    /**
     * Rotation of atoms nmin..nmax about the line through norig in direction norig→ntarg, by rotz
     * degrees. It writes YetiX.coords directly. With t = 0 it reduces to identity and a zero
     * translation.
     */
    private static void bondrot_2 (int norig,int ntarg,int nmin,int nmax,double rotz) {
        double[] vec = new double[5];
        double[] rvec = new double[5]; 
        double[][] m = new double[5][5];
        double tau,t,x,y,z,a,b,c,vl,v2,ab,ac,bc,bb2,cc2,cost,sint,ccost,u,w;

        tau = 180 /Math.acos(-1.);
        t = rotz/tau;

        x = YetiX.coords[norig][0];
        y = YetiX.coords[norig][1];
        z = YetiX.coords[norig][2];
        a = YetiX.coords[ntarg][0]-x;
        b = YetiX.coords[ntarg][1]-y;
        c = YetiX.coords[ntarg][2]-z;
        vl = Math.sqrt(a*a+b*b+c*c);
        a = a/vl; b = b/vl; c = c/vl;

        v2 = b*b+c*c; ab = a*b; ac = a*c; bc = b*c; bb2 = 1.-b*b; cc2 = 1.-c*c;
        cost = Math.cos(t); sint = Math.sin(t); ccost = 1-cost;

        m[1][1]=a*a+v2*cost;
        m[2][2]=b*b+bb2*cost;
        m[3][3]=c*c+cc2*cost;
        m[4][4]=1.;

        u=ab*ccost; w=c*sint;
        m[2][1]=u-w; m[1][2]=u+w;
        u=ac*ccost; w=b*sint;
        m[3][1]=u+w; m[1][3]=u-w;
        u=bc*ccost; w=a*sint;
        m[3][2]=u-w; m[2][3]=u+w;

        // Row 4 holds the translation, so points on the axis stay fixed. m[1..3][4] keep Java's
        // default zero.
        m[4][1]=ccost*(x*v2-y*ab-z*ac)-sint*(z*b-y*c);
        m[4][2]=ccost*(-x*ab + y*bb2-z*bc)-sint*(x*c-z*a);
        m[4][3]=ccost*(-x*ac-y*bc+z*cc2)-sint*(y*a-x*b);

        int i,j,k,nvar;
        nvar=nmax-nmin+1;
        for (int n=1;n<=nvar;n++) {
            for (i=1;i<=3;i++) { vec[i]=YetiX.coords[n+nmin-1][i-1]; }
            vec[4]=1.;
            for (k=1;k<=4;k++) {
                rvec[k]=0;
                for (j=1;j<=4;j++) { rvec[k]=rvec[k]+vec[j]*m[j][k]; }
            }
            for (i=1;i<=3;i++) { YetiX.coords[n+nmin-1][i-1]=rvec[i]; }
        }
        return;
    }
    /**
     * Only row 1 of mata carries the point, and rows 2–4 are zero. matc is shared static state.
     */
    private static void mat_mul (double[][] matv) {
        for (int i=1; i<=4; i++)   {
            for (int j=1; j<=4; j++) {
                matc[i][j]=0.0;
                for (int k=1; k<=4; k++) { matc[i][j]=matc[i][j]+mata[i][k]*matv[k][j]; }
            }
        }
        return;
    }

 /*****************************  save matrix elements *********************************************/

    private static void savec() {
        for (int n=1;n<=4;n++)
            { for (int m=1;m<=4;m++) { mata[n][m]=matc[n][m]; } }
        return;
    }
    /**
     * Bonds are 1-based. Returns the partner in the first bond that contains nh, or 0 when nh is
     * in no bond.
     */
    private static int findnd(int nh) {
        for (int i=1; i<=YetiX.nbond; i++) {
            if (YetiX.bonds[i][0] == nh) return YetiX.bonds[i][1];
            if (YetiX.bonds[i][1] == nh) return YetiX.bonds[i][0];
        }
        return 0;
    }
 }
