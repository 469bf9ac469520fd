// This file is an excerpt of the Minimize class. It holds the step-size search that drives
// the minimisation (autoStepG), the shuffling of three sample points (shufflep), and a
// torsion-angle calculation (torsion). The excerpt uses these members declared elsewhere in the class:
//   public static void energ2()
//   static void bondrot_sml(int subptr, int nomega, double[] dom)
//   private static void amino_acids(String resnam, int nstart, double[] dom)
//   private static void trans(int nstart, String resnam, double deltax, double deltay, double deltaz)
//   private static void glorot_1(int nstart, String resnam, double da, double db, double dg)
public class Minimize {
    public static void  autoStepG()
    {
        // Rows are indexed by residue from 1 and columns by torsion from 1, so inpres must stay
        // below 2000 and torsion indices below 60. Index 0 is not used.
        double [][] torstepv=new double [2000][60];
        double[][] rotstepv=new double[2000][4];
        double[][] trxstepv=new double[2000][4];
        double [] dom=new double[60];
        // Points occupy slots 1 to 3 of these arrays, and slot 0 is unused.
        double [] epow=new double[4];
        double [] spow=new double[4];
        double[] hdst=new double[4];

        double sopt=0.0e0,curv=0.0e0,step;

        // A stored gstep no larger than minstep, including the zero a degenerate fit can leave,
        // restarts the search at a step of 1.0.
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
        // This is the energy at zero step. It is kept as estart for the degenerate case and as
        // point 1 of the first fit.
        double estart=YetiX.etot;

        epow[1]=YetiX.etot;
        spow[1]=0.0e0;

        char steptype;
        while(true)
        {
            // Every trial starts again from the saved coordinates, so each step is measured from
            // the same origin rather than added to the previous trial.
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
                // Entries 2, 1 and 0 of varin name the residue for torsional, rotational and
                // translational motion. A value of 0 or less leaves that motion off.
                if (YetiX.varin[m][2]>0)
                {
                    resnam=YetiX.arnam[YetiX.varin[m][2]][1];
                    int nomega;
                    // A nonzero arnum entry 10 takes the torsion count from itors1 and overrides
                    // the count chosen by residue name.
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
                    // Only the first nomega torsions move. The rest of dom is zeroed so values
                    // from an earlier residue do not carry over.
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
                    // Residues named in this list go through amino_acids. Any other residue moves
                    // only when its arnum entry 10 is nonzero, and otherwise gets no torsional
                    // motion.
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
            // A value of -1 marks that the final step has been chosen. This pass has just rebuilt
            // the coordinates from savcrd with that step, so the loop stops before another energy
            // call and leaves the geometry for the chosen step behind.
            if (npoint==-1) break;

            npoint++;

//  Evaluate Energy for modified motion;
            energ2();
            // The first trial sets the direction of the bracket. A lower energy doubles the step
            // for the third point and a higher one halves it. Example: a first step of 0.4 gives a
            // third trial at 0.8 or 0.2.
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
                // The fit and the discard rules below rely on spow being in ascending order, with
                // each energy still beside its step.
                shufflep(spow,epow);
                nstep++;
                double a=spow[1];
                double b=spow[2];
                double c=spow[3];

                double a0=(b*b-c*c)*epow[1]+(c*c-a*a)*epow[2]+(a*a-b*b)*epow[3];
                double c0=(b-c)*epow[1]+(c-a)*epow[2]+(a-b)*epow[3];
                double d0=(a-b)*(b-c)*(c-a);
                // A zero c0 means the three energies lie on a line, and a zero d0 means two steps
                // coincide. Either way there is no vertex, so the degenerate branch below chooses
                // the step.
                if (!(Math.abs(c0) < 1.0e-12)&&!(Math.abs(d0) < 1.0e-12))
                {
                    // sopt is the vertex of the parabola through the three (step, energy) points.
                    // Example: steps 0, 1, 2 with energies 1, 0, 1 give a0 = -4, c0 = -2 and sopt
                    // = 1.
                    sopt=0.5e0*a0/c0;
                    // curv is minus the quadratic coefficient of the fitted parabola, so a fitted
                    // minimum gives a negative value. Example: energies 0, 1, 4 at steps 0, 1, 2
                    // give c0 = -2, d0 = 2 and curv = -1. A positive curv means the fit has a
                    // maximum.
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
                        // nstep rises by one per fit, so the search ends after exactly ntrial
                        // fits. It then takes the lowest-energy point, and ties fall to point 1.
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
                        // The fit has a maximum, so its vertex is not used. The highest point is
                        // dropped and the next trial lies maxstep beyond an edge point.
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
                        // Points 1 and 2 are kept. Setting npoint to 2 makes the next pass
                        // increment it to 3 and store the new trial in slot 3 before fitting
                        // again.
                        npoint=2;
                        continue;
                    }
                    else if (mindst >maxstep1)
                    {
                        // Reached when the vertex is farther than maxstep from every point. The
                        // search then extends by maxstep from an edge point instead of jumping to
                        // the vertex.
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
                        // The vertex is within minstep of an existing point, which counts as
                        // converged. The best measured point is used, not sopt.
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
                            // At the trial cap the vertex itself becomes the final step, without a
                            // further fit.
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
                        // The next pass raises npoint back to 3 and evaluates the energy at sopt
                        // into this slot, so this zero is overwritten before any fit reads it.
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
        // The last pass built the final geometry without evaluating it, so the call above makes
        // etot match the coordinates. The step is kept as the starting step for the next call.
        YetiX.gstep=step;
    }

    /**
     * Sorts the three points into ascending step order and moves each energy with its step. All
     * six strict orderings are handled. If two steps are equal nothing moves, and the fit then
     * sees a zero d0.
     */
    static void shufflep(double[] spow,double[] epow)
    {
        // The original values are copied first because the swaps below overwrite slots that later
        // assignments still need.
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
    /**
     * Returns the dihedral angle n0-n1-n2-n3 of the current coords in degrees, in the range -180
     * to 180.
     */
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

        // tau is one degree in radians, since acos(-1) is pi.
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

        // The division needs n0, n1 and n2 to be neither collinear nor coincident. Otherwise this
        // normal has zero length and the result is NaN.
        d5=Math.sqrt(v5[1]*v5[1]+v5[2]*v5[2]+v5[3]*v5[3]);
        for (int i=1;i<=3;i++)
        {
            v5[i]=v5[i]/d5;
        }

        v6[1]=v3[2]*v4[3]-v3[3]*v4[2];
        v6[2]=v3[3]*v4[1]-v3[1]*v4[3];
        v6[3]=v3[1]*v4[2]-v3[2]*v4[1];

        // The same rule holds for n1, n2 and n3.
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

        // Rounding can push the dot product of two unit normals just past ±1, where Math.acos
        // returns NaN.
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
            // d7 is zero when the normals are parallel, at 0 or 180 degrees. sint is then -0.0,
            // which fails the test below, so those angles come out positive.
            d8=-1.0e0;
        }

        // Only the sign of sint is used, and it gives the angle its sign.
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
