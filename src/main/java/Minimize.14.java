public class Minimize {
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
    // Settings are logged only on the first cycle.
    if (ncycle==1)
    {
      YetiX.logText.append(String.format(" Auto-step settings: tormax=%.3f, rotmax=%.3f, trsmax=%.3f, torstp=%d, rotstp=%d, trsstp=%d\n",tor0,rot0,trx0,nts,nrs,nxs));
      YetiX.wlog(String.format(" Auto-step settings: tormax=%.3f, rotmax=%.3f, trsmax=%.3f, torstp=%d, rotstp=%d, trsstp=%d\n",tor0,rot0,trx0,nts,nrs,nxs));
    }
    // status 'b' tests the first step, 'm' keeps widening the step, and 'e' ends the search.
    status='i';
    // Arrays are indexed from 1, so inpres must stay below 2000 and nomega below 60.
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

          // The torsion count comes from itors1 when arnum[..][10] is set, otherwise from the
          // residue-name table, with 2 as the default.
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
        // rescnt 1 marks estore as holding energ4(n,1). The rotation and translation passes need
        // energ4(n,0) and set rescnt to 2, so they never reuse a torsion baseline.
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
            // Only the sign of dirvec is used. A zero component gives a zero step and no search.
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
              // Every trial starts again from savcrd, so trials do not add up.
              for (k=1; k<=YetiX.natom; k++)
              {
                YetiX.coords[k][0]=YetiX.savcrd[k][0];
                YetiX.coords[k][1]=YetiX.savcrd[k][1];
                YetiX.coords[k][2]=YetiX.savcrd[k][2];
              }
              for (j=1;j<60;j++)
                dom[j]=0.0;
              // Trial steps grow by sqrt(3) each time: 0.2, 0.346, 0.6, and so on, up to 0.2*3^3.5
              // = 9.35 at nstep 7.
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
                  // A residue outside the list with no arnum[..][10] entry gets a zero torsion
                  // step.
                  status='e';
                  sopt=0;
                }
              }
              energ4(n,1);
              if (status=='b')
              {
                et1=YetiX.etot;
                // et1 stays fixed at this first trial, and later trials in state 'm' are compared
                // against it, not against the previous trial.
                if (et1 < et0)
                {
                  nstep++;
                  status='m';
                }
                else
                {
                  // The first trial did not lower the energy, so half the base step is taken.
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
                  // A near-zero c0 means the three energies lie on a line, which gives no vertex,
                  // so the unit step is kept.
                  if (Math.abs(c0) < 1e-12)
                    sopt=1.0;
                  else
                  {
                    // With nstep 1, c truncates from 1.732 to 1, equal to b, so d0 is zero and the
                    // unit step is kept.
                    if (d0==0)
                      sopt=1.0;
                    else
                    {
                      // Vertex position in units of the trial step, from energies at x=0 (et0),
                      // x=1 (et1) and x=c (et2).
                      sopt=0.5*a0/c0;
                      // curv is minus the leading coefficient of the fitted parabola, so curv > 0
                      // means the vertex is a maximum and the half step is used instead.
                      curv=c0/d0;
                    }
                  }
                  // The vertex is capped at the last trial distance, and a negative vertex falls
                  // back to half a step.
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
                    // After nts expansions without the energy rising, base^(nstep-1) steps are
                    // taken without a fit.
                    sopt=Math.pow(base,nstep-1);
                    curv=0;
                    nstep=-nstep;
                    status='e';
                  }
                }
              }
            }
            // sopt is counted in units of tor0, so the stored step carries the sign of dirvec.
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
        // The translation pass reuses this baseline, because both passes use energ4(n,0).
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
            // m picks which of the three angles is varied, and only one is nonzero per trial.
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
          // rotstep is indexed from 0, while torstep uses m directly.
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
        // Only the direction of dirvec[0..2] counts, and trials move along its unit vector.
        vecl=Math.sqrt(Math.pow(YetiX.dirvec[n][0],2.0)+Math.pow(YetiX.dirvec[n][1],2.0)+Math.pow(YetiX.dirvec[n][2],2.0));
        // A zero direction skips the search and clears the translation steps.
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
          // Translation trials are 0.001*sqrt(3)^nstep, reaching 0.081 at nstep 8.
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
}
