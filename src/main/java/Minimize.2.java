public class Minimize
{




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
  // Degrees per radian: multiply by tau to get degrees, divide by tau to get radians.
  double tau = (double)180.0/Math.acos(-1.0);
  // Must run once with nhb=0 before any real bond, since the lone-pair cases read csa. Row 1 holds
  // the cosine and row 2 the sine of each tilt, e.g. type 1 is 135 deg and type 2 is 120 deg.
  if(nhb==0)  // Catch nhb=0 to set up table of angles for natype
  {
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
    // Type 11 uses the supplement of the type 7 angle: the same sine, with the cosine negated.
    YetiX.csa[1][11] = -YetiX.csa[1][7];
    YetiX.csa[2][11] = YetiX.csa[2][7];
    return;
  }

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
    // Acceptor atom index, used for the residue-name test below.
    na = YetiX.hboset[nhb][2];

    // Vectors use indices 1..3, and index 0 is never read. Coincident atoms give dv = 0, which is
    // not checked.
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

  YetiX.hbdist = Math.sqrt((xd-xa)*(xd-xa) + (yd-ya)*(yd-ya) + (zd-za)*(zd-za));

  // Rounding can push a dot product of unit vectors just outside [-1,1], where acos returns NaN.
  if(cos1>1.0)cos1=1.0;                                             // arcos range
  else if(cos1<-1.0)cos1=-1.0;

  YetiX.ang1=Math.acos(cos1)*tau;                     // Angle a1 DHA

  // The early returns leave ang2 and dvlp holding the values from the previous bond; hbdist and
  // ang1 are already updated.
  if (YetiX.ang1<90.0)                                // Angle too small:
    {                                                 //   set factor zero
    YetiX.corfac=0.0;
    return;
    }

  // A HET acceptor skips the lone-pair test and gets the full factor.
  if (YetiX.arnam[na][1].equals("HET"))
    {
      YetiX.corfac=1.0;                               // HET acceptor: factor 1.0
      return;
    }

  vaaa[1] = xaa - xa;
  vaaa[2] = yaa - ya;
  vaaa[3] = zaa - za;
  dv = Math.sqrt( Math.pow(vaaa[1],2) + Math.pow(vaaa[2],2) + Math.pow(vaaa[3],2) );
  for(i=1;i<=3;i++)vaaa[i] /= dv;

  cos2=0.0;                                                         // Angle
  for(i=1;i<=3;i++)cos2 += vha[i]*vaaa[i];                          //a2 = HAAA

  if(cos2>1.0)cos2=1.0;                                             // arcos range
  else if(cos2<-1.0)cos2=-1.0;

  YetiX.ang2 = Math.acos(cos2)*tau;                   // Angle a2 HAAA
  // drccoe has entries 0..13, so an acceptor type outside that range throws here before the switch
  // is reached.
  ncoe=drccoe[naat];
  switch (naat)
 {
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

    // One lone pair lies opposite the bisector of the two attached atoms. The other two are tilted
    // out of their plane by atan(sang/cang): 54.75 deg for type 3 and 57.22 deg for type 7.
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
    // Keep the lone pair closest to the A->H direction.
    if(ag2>ag1)ag1=ag2;
    if(ag3>ag1)ag1=ag3;
    break;
   }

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
    // v2 is perpendicular to vaaa within the plane of the two attached atoms. lpex1 and lpex2 then
    // sit at the csa angle from vaaa, mirrored in that plane.
    v2[1] = vaaa[2]*v1[3] - vaaa[3]*v1[2];
    v2[2] = vaaa[3]*v1[1] - vaaa[1]*v1[3];
    v2[3] = vaaa[1]*v1[2] - vaaa[2]*v1[1];
    dv = Math.sqrt( Math.pow(v2[1],2)+Math.pow(v2[2],2)+Math.pow(v2[3],2) );
    for(i=1;i<=3;i++)v2[i] /= dv;
    for(i=1;i<=3;i++)
      {
      // vaaa is no longer a unit vector after this point.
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
    // With a negative cang, types 8 and 9 point away from the bisector, at 160 and 105 deg from
    // it. Type 11 has a positive cang, giving 57.22 deg.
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

  case 6:                          // Factor from angle a2 around 135 deg
   {
    ag1 = YetiX.ang2 - 135.0;
    ag1 = Math.cos(ag1/tau);
    // These types use no lone-pair axis, so the deviation is reported as zero.
    YetiX.dvlp = 0.0;
    YetiX.corfac = cos1*cos1*Math.pow(ag1,ncoe);
    return;
   }

  case 10:                         // Factor from angle a2 around 109.5 deg
   {
    ag1 = YetiX.ang2 - 109.5;
    ag1 = Math.cos(ag1/tau);
    YetiX.dvlp = 0.0;
    // This equals drccoe[10], so this type's exponent is still 3.
    ncoe = 3;
    YetiX.corfac = cos1*cos1*Math.pow(ag1,ncoe);
    return;
   }

  case 13:                         // Lone pair along the normal of the
    {                              // plane of the three attached atoms
    // Only this type reads the third reference atom in column 7.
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

    // The differences of unit vectors lie in the plane of the three attached atoms, so their cross
    // product is that plane's normal.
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

  // Only type 0 can reach here, since every type from 1 to 13 has a case.
  default:
    YetiX.corfac=1.0;
    return;
   }                        // end switch

  if (ag1>1.0)ag1 = 1.0;           // arcos range
  else
    if (ag1<-1.0)ag1 = -1.0;

  YetiX.dvlp = Math.acos(ag1)*tau;          // dev. from lp axis
  // A deviation of 90 deg or more gives ag1 <= 0, and an odd ncoe would then make the factor
  // negative, so it is forced to zero.
  if (YetiX.dvlp>=90.0)
    {                         // too far off lone-pair axis => factor=0.0
    YetiX.corfac=0.0;
    return;
    }
  // Example: ang1 = 160 gives cos1^2 = 0.883. With dvlp = 30 and ncoe = 3, 0.866^3 = 0.650, so
  // corfac = 0.57. Squaring keeps the sign of cos1, which is <= 0 here, out of the result.
  YetiX.corfac = cos1*cos1*Math.pow(ag1,ncoe);
  return;
 }


}
