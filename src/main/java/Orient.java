/*
 * Places the polar hydrogens of a loaded structure. Every atom first gets a hydrogen-bond code.
 * The hydroxyl or thiol hydrogen of each Tyr, Ser, Thr and Cys is then turned to a fixed torsion
 * chosen from nearby partners, and whole waters are turned so a hydrogen or a lone pair points at
 * a partner. orientHAtoms drives the run on the static copy atcrd of YetiX.coords, writes codes
 * into YetiX.arnum[n][11] and calls waterOrientCycle up to seven times with growing radii.
 * bondRot, watRot and lpgen supply the geometry, and bookKeeping finally copies moved atoms back
 * to YetiX.coords.
 */
import javax.swing.JOptionPane;

/**
 * Only static members, so every method shares the same arrays; a second run overwrites the first
 * run's state, and two runs at once would overwrite each other's data.
 */
public class Orient {
 
 /**
  * Working coordinates indexed by 1-based atom number, with x, y, z in columns 0 to 2.
  * orientHAtoms fills rows 1..natom from YetiX.coords, the rotations edit them, and bookKeeping
  * compares them with the input. Row 0 holds no atom and is reused as a scratch point when a
  * rotation axis must start at a lone pair.
  */
 static double[][] atcrd        = new double[YetiX.kAtom][3];  
 /**
  * Scratch frame for one water: row 0 the partner atom, row 1 the oxygen, rows 2 and 3 the
  * hydrogens, rows 4 to 6 the three points lpgen builds. Columns 1 to 3 hold input coordinates and
  * columns 4 to 6 receive watRot output; column 0 is never read.
  */
 static double[][] watcrd       = new double[7][7];
 /**
  * Oxygen atom numbers of the waters, 1-based up to nwat and sorted by distance from the centroid.
  * An entry is negated once its water is oriented, and that is how later cycles skip it.
  */
 static int[]      wat          = new int[2000];
 /**
  * Contact records for the residue or water being processed; entries 1..nc are overwritten for
  * each one, so nothing carries over to the next.
  */
 static ContacType[] contac     = new ContacType[100]; 
 /**
  * Scan radii in the coordinate unit: dscan for acceptors, dhscan (one unit shorter) for donor
  * hydrogens, dmscan (half a unit shorter) for type 100 atoms. The d2 forms are their squares, so
  * the loops compare squared distances without a square root.
  */
 static double dscan,  d2scan, dhscan, d2hscan, dmscan, d2mscan;
 /**
  * nwat counts waters, nwcyc counts the water cycles run so far, and nrem is nwat minus nproc
  * after the latest cycle.
  */
 static int nwat,nrem,nwcyc;
 /**
  * Waters oriented so far across all cycles; orientHAtoms resets it before the first cycle.
  */
 static int nproc = 0;
 
 
 /**
  * Entry point. Reads YetiX.natom, arnam, arnum and coords, codes every atom, and orients Tyr,
  * then Ser, Thr and Cys hydrogens. It then orients the waters and commits moved atoms through
  * bookKeeping. The centre atom and its reference atoms are found at fixed offsets from a
  * residue's first atom, so each residue's atoms must come in a fixed order.
  */
 public static void orientHAtoms() {

  String  atnam,resnam;
  double dx, dy, dz, dsq, dhv, ado, dom, dmin, dt;
  double dlp;
  int n, m,j, k, nc, l, nd, ndp, nap, np1, np2;
  int  na, nax, ntyp,ncls, nres, ntest, hbtyp;
  int  numCon, jres, ntyr, nser, nthr, ncys;
  char tyrflg, serflg, thrflg, cysflg, sflg, aflg, amflg, iflg;
  double tau,xmin, xmax, ymin, ymax, zmin, zmax;   
  double sumx,sumy,sumz;
  double centx,centy,centz;
  
  // 1-based lists of the centre atom j that each branch treats as the hydroxyl or thiol atom; the
  // hydrogen it turns is j+1. Each list holds at most 1999 entries.
  int[] tyr     = new int[2000];
  int[] ser     = new int[2000];
  int[] thr     = new int[2000];
  int[] cys     = new int[2000];
  // Confidence of the target chosen for centre atom j: 0 means none, 1 to 4 depend on the contact
  // kind, 6 means snapped. Only whether it is above 0 changes what the code does.
  int []conflv  = new int[YetiX.kAtom];
  // Distances from the centroid, reused by every sort; entry n belongs to list entry n and is
  // swapped along with it.
  double [] dist= new double[2000];
  // Per centre atom j: column 0 is the current hydrogen torsion in degrees and column 1 the
  // target. The turn applied at the end of each branch is their difference.
  double [][] hydpos = new double[YetiX.kAtom][2];

  // Startup - log and output
  YetiX.logText.append(" Starting module Orient...\n");

  //create Contact objects
  for(int j1=0; j1<100; j1++) {
    // Fresh contact objects on each call, so no values remain from an earlier run.
    contac[j1] = new ContacType();
  }
  
  //Initialize stuff
  tyrflg = ' ';
  serflg = ' ';
  thrflg = ' ';
  cysflg = ' ';
  tau    = 180.0/Math.PI;
  // Contact capacity, checked after each contact is recorded.
  numCon = 100;
  ntyr   = 0;
  nser   = 0;
  nthr   = 0;
  ncys   = 0; 
  nwat   = 0;
  jres   = 0;
  sumx   = 0.0;
  sumy   = 0.0;
  sumz   = 0.0;
  xmin   =  1.0e12;
  xmax   = -1.0e12;
  ymin   =  1.0e12;
  ymax   = -1.0e12;
  zmin   =  1.0e12;
  zmax   = -1.0e12;
  nax    = 0;
  
  //Initial assignment of H atom types and cationic centers 
  ntest=-1;
  for(n=1; n<=YetiX.natom; n++) {
   nres=YetiX.arnum[n][1];
   atnam=YetiX.arnam[n][0];
   resnam=YetiX.arnam[n][1];
   // Copies the input coordinates; the atom number stays the row index, and the coordinate index
   // shifts from 1-based m to 0-based.
   for(m=1; m<=3; m++) {
    atcrd[n][m-1]=YetiX.coords[n][m-1];   
   }
   
   // Only the first atom of each residue (where the residue number changes) is counted and listed,
   // so a residue whose atoms are not contiguous would be counted more than once.
   if(nres!=ntest) {  		//Hydroxylic H's (Tyr, Ser, Thr, Cys) and waters - assignments
    ntest=nres;
    jres++;
    if(resnam.equals("TYR")) {
     ntyr++;
     // The centre atom sits at a fixed offset from the residue's first atom: 8 for Tyr, 4 for Ser
     // and Cys, 5 for Thr.
     tyr[ntyr]=n+8;   
    }
    else if(resnam.equals("SER")) {
     nser++;
     ser[nser]=n+4;
    }
    else if(resnam.equals("THR")) {
     nthr++;
     thr[nthr]=n+5;
    }
    else if(resnam.equals("CYS")) { 
     ncys++;
     cys[ncys]=n+4;
    }
    else if(resnam.equals("WAT")) {
     nwat++;
     // A water is listed by its first atom, which waterOrientCycle uses as the oxygen, with the
     // two hydrogens at the next two numbers.
     wat[nwat]=n;
    }
   }
   
   	/* Flag atom types for later analysis */
   if(atnam.equals("HO") || atnam.equals("HW")) { 
	  hbtyp=1;
  }
  else if(atnam.equals("H") || atnam.equals("H2") || atnam.equals("HN")){
	  hbtyp=2;
  }
  else if(atnam.equals("H3") && resnam.equals("ARG")) {
	  hbtyp=2;
  }  
  else if(atnam.equals("H3")){
	  hbtyp=3;
  }   
  else if(atnam.equals("HS")){
	  hbtyp=4;
  }
  else if(resnam.equals("HET") && atnam.startsWith("+",2)) {
	  hbtyp=100;
  }
  else if(resnam.equals("HET") && atnam.startsWith("+",3)) {
	  hbtyp=100;
  }
  else if(atnam.equals("O")) {
	  hbtyp=-1;
  }
  else if(atnam.equals("O2")) {
	  hbtyp=-2;
  }
  else if(atnam.equals("OH") || atnam.equals("OS") || atnam.equals("NM")) {
	  hbtyp=-3;
  }     
  else if(atnam.equals("NB")) {
	  hbtyp=-4;
  }
  else if(atnam.equals("NC")) {
	  hbtyp=-5;
  }
  else if(atnam.equals("OP") || atnam.equals("OSA")) {
	  hbtyp=-6;
  }
  else if(atnam.equals("OW")) {
	  hbtyp=-7;
  }
  else if(atnam.equals("OE")) {
	  hbtyp=-8;
  }
  else if(atnam.equals("SH")) {
	  hbtyp=-9;
  }
  else if(atnam.equals("OM")) {
	  hbtyp=-10;
  }
  else if(atnam.equals("OW3")) {
	  hbtyp=-11;
  }
  else if(atnam.equals("OW2")) {
	  hbtyp=-12;
  }
  else if(atnam.equals("S") || atnam.equals("SM")) {
	  hbtyp=-13;
  }
  else if(atnam.equals("NT")) {
	  hbtyp=-14;
  }
  else if(resnam.equals("HET") && atnam.startsWith("-",2)) {
	  hbtyp=-100;
  }
  else if(resnam.equals("HET") && atnam.startsWith("-",3)) {
	  hbtyp=-100;
  }
  else {
	  // Code 0, like codes 1 and 4, never passes the contact tests, which accept only 100, 2, 3, 5
	  // and negative codes.
	  hbtyp = 0;
  }
  
  // Column 11 of arnum carries the code for the rest of the run. Later steps overwrite it: -16 for
  // some NT atoms, 5 for handled hydrogens, and -15 or 0 for some water oxygens.
  YetiX.arnum[n][11]=hbtyp;  
	  
	/* Compute center of the receptor coordinate set. */
  sumx+=atcrd[n][0];
  sumy+=atcrd[n][1];
  sumz+=atcrd[n][2];
  //xmin
  if(atcrd[n][0]<xmin) xmin=atcrd[n][0];
  if(atcrd[n][0]>xmax) xmax=atcrd[n][0];
  //ymin
  if(atcrd[n][1]<ymin) ymin=atcrd[n][1];
  if(atcrd[n][1]>ymax) ymax=atcrd[n][1];
  //zmin
  if(atcrd[n][2]<zmin) zmin=atcrd[n][2];
  if(atcrd[n][2]>zmax) zmax=atcrd[n][2];
  }
  // Plain mean of all atom positions, used only as the reference point for the distance sorts.
  centx=sumx/(double)YetiX.natom;
  centy=sumy/(double)YetiX.natom;
  centz=sumz/(double)YetiX.natom;
  YetiX.logText.append(String.format(" System includes %d residues. Orientable: %d Tyr, %d Ser, %d Thr, %d Cys, %d Wat\n", 
	 jres,ntyr,nser,nthr,ncys,nwat));
  YetiX.wlog(String.format(" System includes %d residues. Orientable: %d Tyr, %d Ser, %d Thr, %d Cys, %d Wat\n", 
	     jres,ntyr,nser,nthr,ncys,nwat));

  /* NT atoms without a hydrogen closer than sqrt(3) are retyped as -16 */
  aflg='f';
  // NT atoms (-14) with no atom named with a leading H within squared distance 3.0, about 1.73
  // units, become -16. The branches count -16 as a strong acceptor and -14 only as a weak one.
  // Every NT atom is compared with every atom, so the cost grows with the square of the atom
  // count.
  for(n=1; n<=YetiX.natom; n++) { 
   if(YetiX.arnum[n][11]==-14) {
    amflg='t';
    for(m=1; m<=YetiX.natom; m++) {
     if(n!=m) {
      dx=atcrd[n][0]-atcrd[m][0];
      dy=atcrd[n][1]-atcrd[m][1];
      dz=atcrd[n][2]-atcrd[m][2];
      dsq=dx*dx+dy*dy+dz*dz;
      if(dsq < 3.0) {
          // The test reads the atom name, not the code, so any atom whose name starts with H
          // counts, and the first hit ends the search for this NT atom.
          if(YetiX.arnam[m][0].charAt(0)=='H') {
           amflg='p';
           break;
          }
     } 
     }
    }
    if(amflg=='t') {
     YetiX.arnum[n][11]=-16;
    }
   }
  }  
  
  iflg='c';
  
  /*  Main branch for hydroxylic H atom orientation; skipped when aflg is 'w'. */
  
  // Sort Tyr residues according to distance from the coordinate center
  if(ntyr>0 && aflg!='w'){
   for(n=1; n<=ntyr; n++) {
    dx=atcrd[tyr[n]][0]-centx;
    dy=atcrd[tyr[n]][1]-centy;
    dz=atcrd[tyr[n]][2]-centz;
    dist[n]=Math.sqrt(dx*dx+dy*dy+dz*dz);
   }
   // Exchange sort by ascending distance, quadratic in the list length. Each pair n<m is swapped
   // when m is closer, so position n ends up with the nearest of the remaining entries; equal
   // distances are never swapped.
   for(n=1; n<=ntyr-1; n++) {
    for(m=n+1; m<=ntyr; m++){
     if(dist[m] < dist[n]) {
      l=tyr[n];
      tyr[n]=tyr[m];
      tyr[m]=l;
      dt=dist[n];
      dist[n]=dist[m];
      dist[m]=dt;
     }
    }
   }
  }
  
  //Ser
  if(nser>0 && aflg!='w') {
   for(n=1; n<=nser; n++) {
     dx=atcrd[ser[n]][0]-centx;
     dy=atcrd[ser[n]][1]-centy;
     dz=atcrd[ser[n]][2]-centz;
     dist[n]=Math.sqrt(dx*dx+dy*dy+dz*dz);
   }
   for(n=1; n<=nser-1; n++) {
    for(m=n+1; m<=nser; m++){
     if(dist[m] < dist[n]) {
      l=ser[n];
      ser[n]=ser[m];
      ser[m]=l;
      dt=dist[n];
      dist[n]=dist[m];
      dist[m]=dt;
     }
    }
   }
  }
  
  //Thr
  if(nthr>0 && aflg!='w') {
   for(n=1; n<=nthr; n++) {
    dx=atcrd[thr[n]][0]-centx;
    dy=atcrd[thr[n]][1]-centy;
    dz=atcrd[thr[n]][2]-centz;
    dist[n]=Math.sqrt(dx*dx+dy*dy+dz*dz);
   }
   for(n=1; n<=nthr-1; n++) {
    for(m=n+1; m<=nthr; m++){
     if(dist[m] < dist[n]) {
      l=thr[n];
      thr[n]=thr[m];
      thr[m]=l;
      dt=dist[n];
      dist[n]=dist[m];
      dist[m]=dt;
      }
     }
    }
  }
  
  //Cys
  if(ncys>0 && aflg!='w') {
   for(n=1; n<=ncys; n++) {
    dx=atcrd[cys[n]][0]-centx;
    dy=atcrd[cys[n]][1]-centy;
    dz=atcrd[cys[n]][2]-centz;
    dist[n]=Math.sqrt(dx*dx+dy*dy+dz*dz);
   }
   for(n=1; n<=ncys-1; n++) {
    for(m=n+1; m<=ncys; m++){
     if(dist[m] < dist[n]) {
      l=cys[n];
      cys[n]=cys[m];
      cys[m]=l;
      dt=dist[n];
      dist[n]=dist[m];
      dist[m]=dt;
     }
    }
   }
  }
  
  //Water
  if(nwat>0) {	 
   for(n=1; n<=nwat; n++) {
    dx=atcrd[wat[n]][0]-centx;
    dy=atcrd[wat[n]][1]-centy;
    dz=atcrd[wat[n]][2]-centz;
    dist[n]=Math.sqrt(dx*dx+dy*dy+dz*dz);
   }
  
   for(n=1; n<=nwat-1; n++) {
    for(m=n+1; m<=nwat; m++){
     if(dist[m] < dist[n]) {
      l=wat[n];
      wat[n]=wat[m];
      wat[m]=l;
      dt=dist[n];
      dist[n]=dist[m];
      dist[m]=dt;
     }
    }
   }
  }
  
  // Numbers: dscan 3.25 gives d2scan 10.5625, dhscan 2.25 gives 5.0625, and dmscan 2.75 gives
  // 7.5625. The water cycles widen these static values, so every run sets them again here.
  dscan   = 3.25;
  d2scan  = dscan*dscan;
  dhscan  = dscan-1.0;
  d2hscan = dhscan*dhscan;
  dmscan  = dscan-0.5;
  d2mscan = dmscan*dmscan;
  
  /* For residues of type Tyr, Ser, Thr, Cys, look for possible contacts
   * (displaced by 1 further down the sequence than their parent hydroxyl
   * oxygen atoms) and classify them according to their possible contribution
   * to H bonding. */  
  //Tyrosine branch
  if(ntyr>0 && aflg!='w') { 
   YetiX.logText.append(" Analyzing tyrosine residues ...\n");
  
   for(n=1; n<=ntyr; n++) {
    // j is the hydroxyl centre, j+1 its hydrogen, and j-1 and j-2 the reference atoms for the
    // torsion.
    j=tyr[n];
    nc=0;
    sflg='n';
   /* Current torsion of the hydroxyl hydrogen */
    Hydpos.internCoord(4, atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2], 
    		       atcrd[j][0], atcrd[j][1], atcrd[j][2], 
    		       atcrd[j-1][0], atcrd[j-1][1], atcrd[j-1][2],
    		       atcrd[j-2][0], atcrd[j-2][1], atcrd[j-2][2]);
    // The measured torsion is stored both as the current value and as the default target, so a
    // residue that no contact decides ends with zero turn.
    hydpos[j][0]=Hydpos.torsAng;
    hydpos[j][1]=hydpos[j][0];
    YetiX.logText.append(String.format("\n Processing: %-4s  %3d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
    YetiX.wlog(String.format("\n Processing: %-4s  %3d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
      
    //Find any significant interactions
    for(m=1; m<=YetiX.natom; m++) {
     // Only atoms whose residue number differs from the centre's are candidates.
     if(YetiX.arnum[j][1]!=YetiX.arnum[m][1]) {
      dx=atcrd[m][0]-atcrd[j][0];
      dy=atcrd[m][1]-atcrd[j][1];
      dz=atcrd[m][2]-atcrd[j][2];
      dsq=dx*dx+dy*dy+dz*dz;
      // Per-code radii are tested in order: a type 100 atom within 2.75, a -100 atom within 3.25,
      // a donor hydrogen (2, 3, 5) within 2.25, any other negative code within 3.25. For example,
      // a code -1 atom at squared distance 9.0 qualifies, but a code 2 atom at 9.0 does not, since
      // 9.0 > 5.0625.
      if(YetiX.arnum[m][11]==100 && dsq<=d2mscan) {
       sflg='y';
      }
      else if(YetiX.arnum[m][11]==-100 && dsq<=d2scan) {
       sflg='y';
      }
      else if((YetiX.arnum[m][11]==2 || YetiX.arnum[m][11]==3 || YetiX.arnum[m][11]==5) && dsq<=d2hscan) {
       sflg='y';
      }
      else if(YetiX.arnum[m][11]<0 && dsq<=d2scan) {
       sflg='y';
      }
      else continue;
      
      // The partner is measured with the same reference atoms as the hydrogen, so contac.tors is
      // directly comparable with hydpos[j][0]. Near 0 the flags below call it cis ('c'), near ±180
      // trans ('t').
      Hydpos.internCoord(4, atcrd[m][0], atcrd[m][1], atcrd[m][2], 
                     atcrd[j][0], atcrd[j][1], atcrd[j][2], 
                     atcrd[j-1][0], atcrd[j-1][1], atcrd[j-1][2], 
                     atcrd[j-2][0], atcrd[j-2][1], atcrd[j-2][2]);
      
      YetiX.logText.append(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
    		         YetiX.arnam[m][1],YetiX.arnum[m][1],YetiX.arnam[m][0],YetiX.arnum[m][0],
    		         Hydpos.bondDist,Hydpos.bondAng1,Hydpos.torsAng));
      YetiX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
    	         YetiX.arnam[m][1],YetiX.arnum[m][1],YetiX.arnam[m][0],YetiX.arnum[m][0],
    	         Hydpos.bondDist,Hydpos.bondAng1,Hydpos.torsAng));
      
      nc++;
      contac[nc].num  = m;
      contac[nc].hbtyp= YetiX.arnum[m][11];
      contac[nc].dist = Hydpos.bondDist;
      contac[nc].ang1 = Hydpos.bondAng1;
      contac[nc].tors = Hydpos.torsAng;
      
      // More than numCon contacts shows an error dialog and ends the whole JVM with
      // System.exit(0).
      if(nc>numCon) {
       JOptionPane.showMessageDialog(null,"Too many contacts","Error",JOptionPane.ERROR_MESSAGE);
       System.exit(0);
      }  
     }
    }
      
    /* Scan through the list of contacts for this hydroxyl; ignore contacts
    * to hydrophobic atoms. Orient the hydrogen only if contacts to H bond 
    * donors (2, 3, 5, 100) or acceptors (-1, -2, -4, -5, -6, -8, -13, -15,
    * -16, -100) are found. */
     
    ndp=0;
    nap=0;
    // Reset per residue; conflv[j] rises above 0 only when a contact decides, or partly decides,
    // the target.
    conflv[j]=0;
    // Each qualifying contact overwrites hydpos[j][1], conflv[j] and tyrflg, so the last one in
    // atom order decides, not the closest one.
    for(k=1; k<=nc; k++) {
     if(contac[k].hbtyp==-1 || contac[k].hbtyp==-2 || contac[k].hbtyp==-4 || contac[k].hbtyp==-5 ||
        contac[k].hbtyp==-6 || contac[k].hbtyp==-8 || contac[k].hbtyp==-13 || contac[k].hbtyp==-15 ||
        contac[k].hbtyp==-16 || contac[k].hbtyp==-100) {
      nap++;
      na=contac[k].num;
      
      // Tyr acceptor bands: within 30 degrees of cis (confidence 4), or within 60 (confidence 2),
      // the target is 0; the same bands near trans give 180. For example, tors -140 misses the 150
      // band, falls in the 120 band and sets 180 with confidence 2.
      if(Math.abs(contac[k].tors)<=30.0) {
       dhv=contac[k].tors;
       hydpos[j][1]=0.0;
       conflv[j]=4;
       tyrflg='c';
      } 
      else if(Math.abs(contac[k].tors)<=60.0) {
       dhv=contac[k].tors;
       hydpos[j][1]=0.0;
       conflv[j]=2;
       tyrflg='c';
      }
      else if(Math.abs(contac[k].tors)>=150.0) {
       dhv=180.0-Math.abs(contac[k].tors);
       hydpos[j][1]=180.0;
       conflv[j]=4;
       tyrflg='t';
      }
      else if(Math.abs(contac[k].tors)>=120.0) {
       dhv=180.0-Math.abs(contac[k].tors);
       hydpos[j][1]=180.0;
       conflv[j]=2;
       tyrflg='t';
      }
      else {
       // A torsion between 60 and 120 decides nothing. The acceptor is uncounted again, so a
       // residue with only such partners reaches the weak-acceptor fallback below, and confidence
       // becomes 1 only if nothing set it yet.
       nap--;
       if(conflv[j]==0) {
        hydpos[j][1]=hydpos[j][1];
        conflv[j]=1;
       }
       tyrflg='?';
      }    
     }
     else if(contac[k].hbtyp==2 || contac[k].hbtyp==3 || contac[k].hbtyp==5 ||
             contac[k].hbtyp==100) {
      // Donor partners: one more than 60 degrees from cis makes the target 0, one within 60
      // degrees makes it 180.
      ndp++;
      nd=contac[k].num;
      
      // For example, tors 100 lies in the 90 to 150 band and gives 0 with confidence 4, while tors
      // 170 passes the 150 test and also gives 0 with confidence 4.
      if(Math.abs(contac[k].tors)>60.0) {
       if(Math.abs(contac[k].tors)>=150.0) {
        dlp=180.0-Math.abs(contac[k].tors);
        hydpos[j][1]=0.0;
        conflv[j]=4;
        tyrflg='c';
       }
       
       else if(contac[k].tors>90.0 && contac[k].tors<150.0) {
        dhv=Math.abs(contac[k].tors-120.0);
        hydpos[j][1]=0.0;
        conflv[j]=4;
        tyrflg='c';
       } 
       
       else if(contac[k].tors<-90.0 && contac[k].tors>-150.0) {
        dhv=Math.abs(contac[k].tors+120.0);
        hydpos[j][1]=0.0;
        conflv[j]=4;
        tyrflg='c';
       }
       else if(contac[k].tors<90.0) {
        dhv=Math.abs(contac[k].tors-120.0);
        hydpos[j][1]=0.0;
        conflv[j]=1;
        tyrflg='c';
       }
       else if(contac[k].tors>-90.0) {
        dhv=Math.abs(contac[k].tors+120.0);
        hydpos[j][1]=0.0;
        conflv[j]=1;
        tyrflg='c';
       }
      }
      
      else if(Math.abs(contac[k].tors)<120.0) {
       // Within 60 degrees of cis the target is trans with confidence 4. Since |tors| is at most
       // 60 here, the confidence-1 branches below are never reached from this range.
       if(Math.abs(contac[k].tors)<=30.0) {
        dhv=Math.abs(contac[k].tors);
        hydpos[j][1]=180.0;
        conflv[j]=4;
        tyrflg='t';
       }
       else if(contac[k].tors>30.0 && contac[k].tors<90.0) {
        dhv=Math.abs(contac[k].tors-60.0);
        hydpos[j][1]=180.0;
        conflv[j]=4;
        tyrflg='t';
       }
       else if(contac[k].tors<-30.0 && contac[k].tors>-90.0) {
        dhv=Math.abs(contac[k].tors+60.0);
        hydpos[j][1]=180.0;
        conflv[j]=4;
        tyrflg='t';
       }
       else if(contac[k].tors>90.0) {
        dhv=Math.abs(contac[k].tors-60.0);
        hydpos[j][1]=180.0;
        conflv[j]=1;
        tyrflg='t';
       }
       else if(contac[k].tors<-90.0) {
        dhv=Math.abs(contac[k].tors+60.0);
        hydpos[j][1]=180.0;
        conflv[j]=1;
        tyrflg='t';
       }      
      }
     }
    }
       
    //     Deal with no contacts at all, init isolated.
    if(nc==0) {
    // No contacts: the hydrogen keeps its torsion and conflv stays 0, so the snap step below is
    // skipped.
    hydpos[j][1]=hydpos[j][0];
    conflv[j]=0;
    tyrflg='?';
    }
       
    // In case no significant contacts were found.
    else if(ndp==0 && nap==0) {
     // ntyp 90 marks that nothing was found. dmin starts at 180, above any score the loop can give
     // (at most 90), so the first weak acceptor always becomes the candidate.
     dmin=180.0;
     ncls=0;
     ntyp=90;

     // Fall back on the weaker acceptors and pick the one closest to a cis
     // or trans torsion.
     for(k=1; k<=nc; k++) {
      if(contac[k].hbtyp==-3 || contac[k].hbtyp==-7 || contac[k].hbtyp==-9 ||
          contac[k].hbtyp==-10 || contac[k].hbtyp==-11 || contac[k].hbtyp==-12 ||
          contac[k].hbtyp==-14) { 
       nax++;
       l=contac[k].num;
       
       // Each weak acceptor is scored by its distance to the nearer of trans and cis: tors -170
       // scores 10 toward 180, tors 25 scores 25 toward 0. The smallest score wins, and on a tie
       // the earlier contact stays because the test is strict.
       if(Math.abs(contac[k].tors)>90.0) {
        dhv=180.0-Math.abs(contac[k].tors);
        if(dhv<dmin) {
         dmin=dhv;
         ncls=k;
         ntyp=180;
        }
       } 
       
       else {
        dhv=Math.abs(contac[k].tors);
        if(dhv<dmin) {
         dmin=dhv;
         ncls=k;
         ntyp=0;
        }
       }
      }
     } 
     
     // Assign based on second round of contacts.
     if(ntyp==180) {
      // Confidence 3 marks a target taken from a weak acceptor; the snap below turns it into 6.
      hydpos[j][1]=180.0;
      conflv[j]=3;
      tyrflg='t';
     }
     
     else if(ntyp==0) {
      hydpos[j][1]=0.0;
      conflv[j]=3;
      tyrflg='c';
     }
     
     else {
      // no significant nbr
      hydpos[j][1]=hydpos[j][0];
      // Setting confidence back to 0 also clears a 1 left by the 60 to 120 degree acceptor case,
      // so such a residue keeps its own torsion.
      conflv[j]=0;
      tyrflg='?'; 
     }
    } 
       
    // Snap the assignment to a torsion of 180 or 0
    if(conflv[j]>0) {
     // Every flag other than 't', '?' included, snaps to 0. The flag checked here was set while
     // processing this residue, because conflv was reset for it and only flag-setting branches
     // raise conflv.
     conflv[j]=6;
     if(tyrflg=='t') hydpos[j][1]=180.0;
     else hydpos[j][1]=0.0;
    }
    
   }    
   		// Finally, rotate each hydrogen to its assignment
    for(n=1; n<=ntyr; n++) {
     // Turns are deferred until every Tyr is classified, so all Tyr contacts are measured on
     // unturned coordinates.
     j=tyr[n];
     // ado compares magnitudes: current -179.5 with target 180 gives 0.5, so no turn. Current 170
     // gives ado 10 and dom +10. Current -170 gives ado 10 and dom 350, which ends where -10
     // would.
     ado=Math.abs(hydpos[j][1])-Math.abs(hydpos[j][0]);
     dom=hydpos[j][1]-hydpos[j][0];
     // Only hydrogen j+1 moves, about the axis from j-1 to j.
     if(Math.abs(ado)>1.0)  bondRot(j-1, j, j+1, j+1, dom);
     //Tag the hydroxyl hydrogen as donor type 5
     YetiX.arnum[j+1][11]=5;
    }
   }

 // Serine branch 
 if(nser>0 && aflg!='w') {
      // Serine follows the Tyr pattern but has three staggered targets, 180, 60 and -60, and no
      // fallback to weak acceptors.
      YetiX.logText.append(" Analyzing serine residues ...\n");  
      for(n=1; n<=nser; n++){
       j=ser[n];
       nc=0;
       sflg='n';
     /* Current torsion of the hydroxyl hydrogen */
       Hydpos.internCoord(4, atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2],
              atcrd[j][0], atcrd[j][1], atcrd[j][2],
  	        atcrd[j-1][0], atcrd[j-1][1], atcrd[j-1][2],
  	        atcrd[j-2][0], atcrd[j-2][1], atcrd[j-2][2]);
       // Same torsion reference as Tyr: hydrogen j+1 about the j-1 to j bond, against j-2.
       hydpos[j][0]=Hydpos.torsAng;
       hydpos[j][1]=hydpos[j][0];
       
       // Push information to log file and text box.
       YetiX.logText.append(String.format("\n Processing: %-4s %4d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
       YetiX.wlog(String.format("\n Processing: %-4s %4d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
       
       //Find any possible H-bonds of any type and define hydrogen position constraints
       for(m=1; m<=YetiX.natom; m++){
        if(YetiX.arnum[j][1] != YetiX.arnum[m][1]) {
         dx=atcrd[m][0]-atcrd[j][0];
         dy=atcrd[m][1]-atcrd[j][1];
         dz=atcrd[m][2]-atcrd[j][2];
         dsq=dx*dx+dy*dy+dz*dz;
  
         // Same radius rules as for Tyr; the water cycles have not widened them yet.
         if(YetiX.arnum[m][11]==100 && dsq<=(d2mscan)) sflg='y';
         else if(YetiX.arnum[m][11]==-100 && dsq<=(d2scan)) sflg='y';
         else if((YetiX.arnum[m][11]==2 || YetiX.arnum[m][11]==3 || YetiX.arnum[m][11]==5) && dsq<=(d2hscan)) sflg='y';
         else if(YetiX.arnum[m][11]<0 && dsq<=(d2scan)) sflg='y';
         else continue;
         
         Hydpos.internCoord(4, atcrd[m][0], atcrd[m][1], atcrd[m][2], 
                 atcrd[j][0], atcrd[j][1], atcrd[j][2], 
                 atcrd[j-1][0], atcrd[j-1][1], atcrd[j-1][2], 
                 atcrd[j-2][0], atcrd[j-2][1], atcrd[j-2][2]);    
         
         YetiX.logText.append(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
                  YetiX.arnam[m][1], YetiX.arnum[m][1], YetiX.arnam[m][0], YetiX.arnum[m][0],
                  Hydpos.bondDist, Hydpos.bondAng1, Hydpos.torsAng));
         
         YetiX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
        		   YetiX.arnam[m][1], YetiX.arnum[m][1], YetiX.arnam[m][0], YetiX.arnum[m][0],
        		   Hydpos.bondDist, Hydpos.bondAng1, Hydpos.torsAng));
         
         nc++;
         contac[nc].num   = m;
  	     contac[nc].hbtyp = YetiX.arnum[m][11];
  	     contac[nc].dist  = Hydpos.bondDist;
  	     contac[nc].ang1  = Hydpos.bondAng1;
  	     contac[nc].tors  = Hydpos.torsAng;
  	     
  	     if(nc>numCon) {
  	      JOptionPane.showMessageDialog(null,"Too many contacts","Error",JOptionPane.ERROR_MESSAGE);
  	      System.exit(0);
  	     }
       
  	    }
        }
       
       /* Scan through the list of contacts for this hydroxyl; ignore contacts
        * to hydrophobic atoms. Orient the hydrogen only if contacts to H bond 
        * donors (2, 3, 5, 100) or acceptors (-1, -2, -4, -5, -6, -8, -13, -15,
        * -16, -100) are found. */
       ndp=0;
       nap=0;
       conflv[j]=0;

       for(k=1; k<=nc; k++) {
        if(contac[k].hbtyp==-1 || contac[k].hbtyp==-2 || contac[k].hbtyp==-4 || contac[k].hbtyp==-5 ||
           contac[k].hbtyp==-6 || contac[k].hbtyp==-8 || contac[k].hbtyp==-13 || contac[k].hbtyp==-15
           || contac[k].hbtyp==-16 || contac[k].hbtyp==-100) {
         nap++;
         na=contac[k].num;
        
         // Acceptor bands: |tors|>=150 gives 180, 30..90 gives 60, and -90..-30 gives -60, each
         // with confidence 4; for example tors -45 gives -60. Torsions inside (-30, 30) or with
         // 90<|tors|<150 only set the flag '?'.
         if(Math.abs(contac[k].tors)>=150.0) {
          dhv=180.0-Math.abs(contac[k].tors);
          hydpos[j][1]=180.0;
          conflv[j]=4;
          serflg='t';
         }
  
         else if(contac[k].tors>=30.0 && contac[k].tors<=90.0) {
          dhv=Math.abs(contac[k].tors-60.0);
          hydpos[j][1]=60.0;
          conflv[j]=4;
          serflg='+';
         } 
         
         else if(contac[k].tors<=-30.0 && contac[k].tors>=-90.0) {
          dhv=Math.abs(contac[k].tors+60.0);
          hydpos[j][1]=-60.0;
          conflv[j]=4;
          serflg='-';
         }
         else {
          // torsion outside the recognized ranges
          serflg='?';
         }
        }
        
        else if(contac[k].hbtyp==2 || contac[k].hbtyp==3 || contac[k].hbtyp==5 ||
                contac[k].hbtyp==100){
         ndp++;
         nd=contac[k].num;
  
         // Donor bands put the target 180 degrees round from the donor, with confidence 3:
         // |tors|<30 gives 180, tors in [-150, -90] gives 60, and tors in [90, 150] gives -60. For
         // example, a donor at 120 gives -60.
         if(Math.abs(contac[k].tors)<30.0) {
          dhv=Math.abs(contac[k].tors);
          hydpos[j][1]=180.0;
          conflv[j]=3;
          serflg='t';
          
         }
         else if ((contac[k].tors<=-90.0) && (contac[k].tors>=-150.0)) {
          dhv = Math.abs(contac[k].tors+120.0);
          hydpos[j][1] = 60.0;
          conflv[j] = 3;
          serflg = '+';
         }
        
         else if ((contac[k].tors>=90.0) && (contac[k].tors<=150.0)) {
          dhv = Math.abs(contac[k].tors-120.0);
          hydpos[j][1] = -60.0;
          conflv[j] = 3;
          serflg = '-';
         } 
         
        
         else {
          // torsion outside the recognized ranges
          serflg = '?';
         }
        }
       }
       
       // Snap the assignment to a torsion of 180, 60 or -60
       if(conflv[j] > 0){
        // Confidence 6 replaces 3 or 4. When the last flag is '?', the target keeps the value from
        // the last band hit, which is already 180, 60 or -60.
        conflv[j] = 6;
  
        // The snap follows the last flag set. A flag '?' keeps the last assignment made.
        if(serflg=='t') hydpos[j][1]=180.0;
        else if(serflg=='+') hydpos[j][1]=60.0;
        else if(serflg=='-') hydpos[j][1]=-60.0;
       }
       

      }    
      		// Finally, rotate each hydrogen to its assignment 
      for(n=1; n<=nser; n++){
       j=ser[n];
       // IEEEremainder wraps the difference into [-180, 180]. Current -175 with target 180 gives
       // 355, wrapped to -5, so the turn runs; dom stays 355, which lands where -5 would. An
       // undecided residue has difference 0 and is not turned.
       ado=Math.IEEEremainder(hydpos[j][1]-hydpos[j][0],360.0);
       dom=hydpos[j][1]-hydpos[j][0];
       // Only hydrogen j+1 moves, about the j-1 to j axis.
       if(Math.abs(ado)>1) bondRot(j-1, j, j+1, j+1, dom);
       // Tagged as donor 5 even when not turned, so the water cycles see it as a donor hydrogen
       // within dhscan.
       YetiX.arnum[j+1][11]=5;
      }
    }
    
    //Threonine Branch
    if(nthr>0 && aflg!='w') {
     // Threonine uses the Ser bands; only its reference atoms differ.
     YetiX.logText.append(" Analyzing threonine residues ...");
     
     for(n=1; n<=nthr; n++) {
      j=thr[n];
      nc=0;
      sflg='n';
   
      //  Current torsion of the hydroxyl hydrogen. NOTE: this uses j-2 and j-3 as reference atoms
           
      Hydpos.internCoord(4, atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2],
              atcrd[j][0], atcrd[j][1], atcrd[j][2],
              atcrd[j-2][0], atcrd[j-2][1], atcrd[j-2][2],
              atcrd[j-3][0], atcrd[j-3][1], atcrd[j-3][2]);
      
      // The torsion is taken about the j-2 to j bond with j-3 as reference, skipping j-1. The
      // partner torsions below use the same atoms, so the two stay comparable.
      hydpos[j][0]=Hydpos.torsAng;
      hydpos[j][1]=hydpos[j][0];
  
      YetiX.logText.append(String.format("\n Processing: %-4s %4d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
      YetiX.wlog(String.format("\n Processing: %-4s %4d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
      
      //Find any possible H-bonds of any type and define H position constraints
      for(m=1; m<=YetiX.natom; m++) {
       if(YetiX.arnum[j][1] != YetiX.arnum[m][1]) {
        dx=atcrd[m][0]-atcrd[j][0];
        dy=atcrd[m][1]-atcrd[j][1];
        dz=atcrd[m][2]-atcrd[j][2];
        dsq=dx*dx+dy*dy+dz*dz;
        
        if(YetiX.arnum[m][11]==100 && dsq<=(d2mscan)) sflg='y';
        else if(YetiX.arnum[m][11]==-100 && dsq<=(d2scan)) sflg='y';
        else if((YetiX.arnum[m][11]==2 || YetiX.arnum[m][11]==3 || YetiX.arnum[m][11]==5) && dsq<=(d2hscan)) sflg='y';
        else if(YetiX.arnum[m][11]<0 && dsq<=(d2scan)) sflg='y';
        else continue;   
        // Same reference atoms as the hydrogen's torsion above.
        Hydpos.internCoord(4, atcrd[m][0], atcrd[m][1], atcrd[m][2],
                atcrd[j][0], atcrd[j][1], atcrd[j][2],
                atcrd[j-2][0], atcrd[j-2][1], atcrd[j-2][2],
                atcrd[j-3][0], atcrd[j-3][1], atcrd[j-3][2]);
        
        YetiX.logText.append(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
                 YetiX.arnam[m][1], YetiX.arnum[m][1], YetiX.arnam[m][0], YetiX.arnum[m][0],
                 Hydpos.bondDist, Hydpos.bondAng1, Hydpos.torsAng));
        YetiX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
      		   YetiX.arnam[m][1], YetiX.arnum[m][1], YetiX.arnam[m][0], YetiX.arnum[m][0],
      		   Hydpos.bondDist, Hydpos.bondAng1, Hydpos.torsAng));
        
        nc++;
        contac[nc].num   = m;
  	    contac[nc].hbtyp = YetiX.arnum[m][11];
  	    contac[nc].dist  = Hydpos.bondDist;
  	    contac[nc].ang1  = Hydpos.bondAng1;
  	    contac[nc].tors  = Hydpos.torsAng;
        
  	    if(nc>numCon) {
  	      JOptionPane.showMessageDialog(null,"Too many contacts","Error",JOptionPane.ERROR_MESSAGE);
  	      System.exit(0);
  	    }
        }
      }
      
      /* Scan through the list of contacts for this hydroxyl; ignore contacts
       * to hydrophobic atoms. Orient the hydrogen only if contacts to H bond 
       * donors (2, 3, 5, 100) or acceptors (-1, -2, -4, -5, -6, -8, -13, -15,
       * -16, -100) are found. */
      
      ndp=0;
      nap=0;
      conflv[j]=0;
        
      for(k=1; k<=nc; k++) {
       if(contac[k].hbtyp==-1 || contac[k].hbtyp==-2 || contac[k].hbtyp==-4 || contac[k].hbtyp==-5 ||
          contac[k].hbtyp==-6 || contac[k].hbtyp==-8 || contac[k].hbtyp==-13 || contac[k].hbtyp==-15
          || contac[k].hbtyp==-16 || contac[k].hbtyp==-100) {
        nap++;
        na=contac[k].num;

        // Same acceptor bands as Ser: 180 at |tors|>=150, 60 for 30..90, -60 for -90..-30.
        if(Math.abs(contac[k].tors)>=150.0) {
         dhv=180.0-Math.abs(contac[k].tors);
         hydpos[j][1]=180.0;
         conflv[j]=4;
         thrflg='t';
        }
        else if(contac[k].tors>=30.0 && contac[k].tors<=90.0) {
        dhv=Math.abs(contac[k].tors-60);
        hydpos[j][1]=60.0;
        conflv[j]=4;
        thrflg='+';
        }
        else if(contac[k].tors<=-30.0 && contac[k].tors>=-90.0) {
         dhv=Math.abs(contac[k].tors+60.0);
         hydpos[j][1]=-60.0;
         conflv[j]=4;
         thrflg='-';
        }
        else {
         // torsion outside the recognized ranges
         thrflg='?';
        }
       }
       else if(contac[k].hbtyp==2 || contac[k].hbtyp==3 || contac[k].hbtyp==5 ||
               contac[k].hbtyp==100) {
        ndp++;
        nd=contac[k].num;

        // Same donor bands as Ser: each target lies 180 degrees from the donor torsion.
        if(Math.abs(contac[k].tors) < 30.0) {
         dhv=Math.abs(contac[k].tors);
         hydpos[j][1]=180;
         conflv[j]=3;
         thrflg='t';
         
        }  else if ((contac[k].tors<=-90.0) && (contac[k].tors>=-150.0)) {
         dhv = Math.abs(contac[k].tors+120.0);
         hydpos[j][1] = 60.0;
         conflv[j] = 3;
         thrflg = '+';
         
        } else if ((contac[k].tors>=90.0) && (contac[k].tors<=150.0)) {
         dhv = Math.abs(contac[k].tors-120.0);
         hydpos[j][1] = -60.0;
         conflv[j] = 3;
         thrflg = '-';
         
        } else {
         // torsion outside the recognized ranges
         thrflg = '?';
        } 
       }
      }
      // Snap the assignment to a torsion of 180, 60 or -60
      if(conflv[j]>0) {
       // Snapped like Ser; a '?' flag keeps the last band target.
       conflv[j] = 6;

       if(thrflg=='t') hydpos[j][1]=180;
       else if(thrflg=='+') hydpos[j][1]=60.0;
       else if(thrflg=='-') hydpos[j][1]=-60;
       } 
    }
      
    // Finally, rotate each hydrogen to its assignment
    for(n=1; n<=nthr; n++) {
     j=thr[n];
     // Wrapped difference as in Ser: current 178 with target -60 gives -238, wrapped to 122.
     ado=Math.IEEEremainder(hydpos[j][1]-hydpos[j][0],360.0);
     dom=hydpos[j][1]-hydpos[j][0];
     // The axis runs from j-2 to j, matching the atoms used for the torsions.
     if(Math.abs(ado)>1.0) bondRot(j-2, j, j+1, j+1, dom);
     // The turned or kept hydrogen becomes donor 5 for the water cycles.
     YetiX.arnum[j+1][11]=5;
    }
   }

  //Cysteine Branch
   if(ncys>0 && aflg!='w') 
   {
   // Same bands as Ser and Thr, applied to thiol hydrogen j+1 with j-1 and j-2 as reference atoms.
   YetiX.logText.append(" Analyzing cysteine residues ...\n");
      
    for(n=1; n<=ncys; n++) {
     j=cys[n];
     nc=0;
     sflg='n';
     /* Current torsion of the thiol hydrogen */
     Hydpos.internCoord(4, atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2],
  	         atcrd[j][0], atcrd[j][1], atcrd[j][2],
  	         atcrd[j-1][0], atcrd[j-1][1], atcrd[j-1][2],
  	         atcrd[j-2][0], atcrd[j-2][1], atcrd[j-2][2]);
      
     // Current thiol torsion, and the default target when no contact decides.
     hydpos[j][0]=Hydpos.torsAng;
     hydpos[j][1]=hydpos[j][0];
      
     YetiX.logText.append(String.format("\n Processing: %-4s %4d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
     YetiX.wlog(String.format("\n Processing: %-4s %4d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
      
      //Find any possible H-bonds of any type and define H position constraints
      for(m=1; m<=YetiX.natom; m++) {
       if(YetiX.arnum[j][1] != YetiX.arnum[m][1]) {
        dx=atcrd[m][0]-atcrd[j][0];
        dy=atcrd[m][1]-atcrd[j][1];
        dz=atcrd[m][2]-atcrd[j][2];
        dsq=dx*dx+dy*dy+dz*dz;
        
        if(YetiX.arnum[m][11]==100 && dsq<=(d2mscan)) sflg='y';
        else if(YetiX.arnum[m][11]==-100 && dsq<=(d2scan)) sflg='y';
        else if((YetiX.arnum[m][11]==2 || YetiX.arnum[m][11]==3 || YetiX.arnum[m][11]==5) && dsq<=(d2hscan)) sflg='y';
        else if(YetiX.arnum[m][11]<0 && dsq<=(d2scan)) sflg='y';
        else continue;
  
        Hydpos.internCoord(4, atcrd[m][0], atcrd[m][1], atcrd[m][2],
         	        atcrd[j][0], atcrd[j][1], atcrd[j][2],
         	        atcrd[j-1][0], atcrd[j-1][1], atcrd[j-1][2],
         	        atcrd[j-2][0], atcrd[j-2][1], atcrd[j-2][2]);
        
        YetiX.logText.append(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
                 YetiX.arnam[m][1], YetiX.arnum[m][1], YetiX.arnam[m][0], YetiX.arnum[m][0],
                 Hydpos.bondDist, Hydpos.bondAng1, Hydpos.torsAng));
        YetiX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
      		   YetiX.arnam[m][1], YetiX.arnum[m][1], YetiX.arnam[m][0], YetiX.arnum[m][0],
      		   Hydpos.bondDist, Hydpos.bondAng1, Hydpos.torsAng));
        
        nc++;
        contac[nc].num   = m;
  	    contac[nc].hbtyp = YetiX.arnum[m][11];
  	    contac[nc].dist  = Hydpos.bondDist;
  	    contac[nc].ang1  = Hydpos.bondAng1;
  	    contac[nc].tors  = Hydpos.torsAng;
  	    
  	    if(nc>numCon) {
  	      JOptionPane.showMessageDialog(null,"Too many contacts","Error",JOptionPane.ERROR_MESSAGE);
  	      System.exit(0);
  	    }
        }
      }
      
      //Scan through the list of contacts for this thiol; ignore contacts
      //to hydrophobic atoms. Orient the hydrogen only if contacts to H bond
      //donors (2, 3, 5, 100) or acceptors (-1, -2, -4, -5, -6, -8, -13, -15,
      //-16, -100) are found.
     
     ndp=0;
     nap=0;
     conflv[j]=0;
        
     for(k=1; k<=nc; k++) {
      if(contac[k].hbtyp==-1 || contac[k].hbtyp==-2 || contac[k].hbtyp==-4 || contac[k].hbtyp==-5 ||
         contac[k].hbtyp==-6 || contac[k].hbtyp==-8 || contac[k].hbtyp==-13 || contac[k].hbtyp==-15
         || contac[k].hbtyp==-16 || contac[k].hbtyp==-100) {
       nap++;
       na=contac[k].num;
        
       // Acceptor bands as in Ser: 180, 60 or -60 with confidence 4.
       if(Math.abs(contac[k].tors)>=150.0) {
        dhv=180.0-Math.abs(contac[k].tors);
        hydpos[j][1]=180.0;
        conflv[j]=4;
        cysflg='t';
       }
       else if(contac[k].tors>=30.0 && contac[k].tors<=90.0) {
        dhv=Math.abs(contac[k].tors-60);
        hydpos[j][1]=60.0;
        conflv[j]=4;
        cysflg='+';
       }
       else if(contac[k].tors<=-30.0 && contac[k].tors>=-90.0) {
        dhv=Math.abs(contac[k].tors+60.0);
        hydpos[j][1]=-60.0;
        conflv[j]=4;
        cysflg='-';
       }
       else {
        // torsion outside the recognized ranges
        cysflg='?';
       }   
      }
      else if(contac[k].hbtyp==2 || contac[k].hbtyp==3 || contac[k].hbtyp==5 ||
              contac[k].hbtyp==100) {
      ndp++;
      nd=contac[k].num;
      // Donor bands as in Ser: each target lies 180 degrees from the donor, with confidence 3.
      if(Math.abs(contac[k].tors) < 30.0) {
       dhv=Math.abs(contac[k].tors);
       hydpos[j][1]=180;
       conflv[j]=3;
       cysflg='t';
      } 
      else if((contac[k].tors<=-90.0) && (contac[k].tors>=-150.0)) {
       dhv=Math.abs(contac[k].tors+120.0);
       hydpos[j][1]=60.0;
       conflv[j]=3;
       cysflg='+';
      }
      else if((contac[k].tors>=90.0) && (contac[k].tors<=150.0)) {
       dhv=Math.abs(contac[k].tors-120.0);
       hydpos[j][1]=-60.0;
       conflv[j]=3;
       cysflg='-';
      }
      else{
       // torsion outside the recognized ranges
       cysflg='?';
      }
     }
    }
         
     // Snap the assignment to a torsion of 180, 60 or -60
     if(conflv[j]>0) {
      // Snap as in Ser; '?' keeps the last band target.
      conflv[j]=6;
      if(cysflg=='t') hydpos[j][1]=180.0;
      else if(cysflg=='+') hydpos[j][1]=60;
      else if(cysflg=='-') hydpos[j][1]=-60;
     }
    }
      	//Finally, rotate each hydrogen atom in the Cys residue to its assignment
    for(n=1; n<=ncys; n++) {
     j=cys[n];
     // Wrapped difference; a turn runs only when it exceeds 1 degree.
     ado=Math.IEEEremainder(hydpos[j][1]-hydpos[j][0],360.0);
     dom=hydpos[j][1]-hydpos[j][0];
     // Only the thiol hydrogen moves, about the j-1 to j axis.
     if(Math.abs(ado)>1.0) bondRot(j-1, j, j+1, j+1, dom);
     YetiX.arnum[j+1][11]=5;
    }
   }
    //END CYS
   
   /*  Orient water molecules in repeated cycles. */
   if(nwat>0) {
    // Water orientation runs whatever aflg holds.
    YetiX.logText.append("\n Analyzing water molecules ...");

    /* Repeat the cycle while waters remain unoriented.
     * From cycle 3 on, weak acceptors (-3, -7, -9) count as partners.
     * From cycle 4 on, the scan distances grow step by step.
     */
    nwcyc=0;
    // Both counters restart on every run. nwcyc is advanced inside waterOrientCycle, so each test
    // below sees how many cycles have run.
    nproc=0;
    
    // Cycle 1 counts strong partners only, at radius 3.25.
    waterOrientCycle();
    nrem=nwat-nproc;
    // A test fires only if the previous call ran and waters remain, so the chain stops at the
    // first cycle that orients every water; at most seven cycles run. Cycle 2 repeats the radii
    // because waters oriented in cycle 1 now carry donor hydrogens (5) and, in one case, a -15
    // acceptor oxygen, which gives new partners.
    if(nwcyc==1 && (nrem)!=0) {
     waterOrientCycle();
     nrem=nwat-nproc;
    } 
    // Cycle 3 keeps the radii but also lets weak acceptors -3, -7 and -9 count.
    if(nwcyc==2 && (nrem)!=0) {
     waterOrientCycle();
     nrem=nwat-nproc;
    } 
    if(nwcyc == 3 && (nrem)!=0) {
     // Cycle 4 widens the radii: dscan 3.5 gives 12.25, dhscan 2.5 gives 6.25, dmscan 3.0 gives
     // 9.0.
     dscan=3.5;
     d2scan=dscan*dscan;
     dhscan=dscan-1.0;
     d2hscan=dhscan*dhscan;
     dmscan=dscan-0.5;
     d2mscan=dmscan*dmscan;
     waterOrientCycle();
     nrem=nwat-nproc;
    } 
    if(nwcyc==4 && (nrem)!=0) {
     // Cycle 5: 4.0 gives 16.0, dhscan 3.0 gives 9.0, dmscan 3.5 gives 12.25.
     dscan=4.0;
     d2scan=dscan*dscan;
     dhscan=dscan-1.0;
     d2hscan=dhscan*dhscan;
     dmscan=dscan-0.5;
     d2mscan=dmscan*dmscan;
     waterOrientCycle();
     nrem=nwat-nproc;
    }
    if(nwcyc==5 && (nrem)!=0) {
     // Cycle 6: 4.5 gives 20.25, dhscan 3.5 gives 12.25, dmscan 4.0 gives 16.0.
     dscan=4.50;
     d2scan=dscan*dscan;
     dhscan=dscan-1;
     d2hscan=dhscan*dhscan;
     dmscan=dscan-0.5;
     d2mscan=dmscan*dmscan;
     waterOrientCycle();
     nrem=nwat-nproc;
    } 
    if(nwcyc==6 && (nrem)!=0) {
     // Cycle 7, the last: 5.0 gives 25.0, dhscan 4.0 gives 16.0, dmscan 4.5 gives 20.25. The
     // widened radii remain in the static fields after this method returns.
     dscan=5.0;
     d2scan=dscan*dscan;
     dhscan=dscan-1;
     d2hscan=dhscan*dhscan;
     dmscan=dscan-0.5;
     d2mscan=dmscan*dmscan;
     waterOrientCycle();
     nrem=nwat-nproc;
    }
    
    // Waters still unoriented keep their input positions, since only oriented waters are turned.
    if(nrem!=0) { 
     YetiX.logText.append(String.format(" %4d Water(s) have not been oriented !\n",nrem));
     YetiX.wlog(String.format(" %4d Water(s) have not been oriented !\n",nrem));
    }
  }

   // Runs even when nothing moved; it is the only step that writes back to YetiX.coords.
   bookKeeping();
  } 
 

 /**
  * One pass over the waters not yet oriented. For each, it collects nearby partners, tags them as
  * acceptors or donors, and picks the pair whose angle at the oxygen is nearest 109.5 degrees. It
  * then turns the water so a hydrogen points at an acceptor or a lone pair at a donor, and swings
  * the second hydrogen or lone pair using the second partner. Oriented waters are retyped at once,
  * so later waters in the same pass can use them.
  */
 private static void waterOrientCycle() {  
  double rotx,roty;
  double ang1,ang2,ang3,ang4,ang5,ang6;
  int nc,nd=0,na=0,ndp,nap,np1=0,np2=0,ll;
  int n,j,m,l,norig,ntarg,nmin,nmax,k,i;
  double tau,sign,x,y,bsx,bsy,bsz; 
  double rotz,dx,dy,dz,dsq;
  char sflg;
  boolean flag;
  
  // Counts calls; both the caller's chain and the weak-acceptor test below read it.
  nwcyc++;
  
  YetiX.logText.append(String.format(" Starting water orient cycle %d processed: %3d\n",nwcyc,nproc));
  YetiX.wlog(String.format(" Starting water orient cycle %d processed: %3d\n",nwcyc,nproc));
  
  tau=180.0/Math.PI;
  // First cycle: tag the hydroxyl and thiol hydrogens of Tyr, Ser, Thr and
  // Cys as donor type 5.
  if(nwcyc == 1) {
   // First cycle only: every atom named HO in Tyr, Ser or Thr, and HS in Cys, is retagged as donor
   // 5 by name, whatever aflg held for the residue branches.
   for(n=1;n<=YetiX.natom;n++) {
    if(YetiX.arnam[n][1].equals("TYR")&&YetiX.arnam[n][0].equals("HO")) YetiX.arnum[n][11]=5;
    else if(YetiX.arnam[n][1].equals("SER")&&YetiX.arnam[n][0].equals("HO")) YetiX.arnum[n][11]=5;
    else if(YetiX.arnam[n][1].equals("THR")&&YetiX.arnam[n][0].equals("HO")) YetiX.arnum[n][11]=5;
    else if(YetiX.arnam[n][1].equals("CYS")&&YetiX.arnam[n][0].equals("HS")) YetiX.arnum[n][11]=5;   
   }
  }
  
  //MAIN LOOP FOR ORIENTATIONS. Find any possible H bonds between water and
  //other groups and orient accordingly.
  for (n=1; n<=nwat; n++) {
   // Skip waters already oriented (their index has been negated)
   if(wat[n] >= 0) {
    // j is the water oxygen; j+1 and j+2 are taken as its hydrogens.
    j=wat[n];
    nc=0;
    sflg='n';
    
    YetiX.logText.append(String.format("\n Processing: %-4s %4d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
    YetiX.wlog(String.format("\n Processing: %-4s %4d\n",YetiX.arnam[j][1],YetiX.arnum[j][1]));
       
    // Find any significant interactions
    
    for(m=1; m<=YetiX.natom; m++) {
     if(YetiX.arnum[j][1]!=YetiX.arnum[m][1]) {
      dx=atcrd[m][0]-atcrd[j][0];
      dy=atcrd[m][1]-atcrd[j][1];
      dz=atcrd[m][2]-atcrd[j][2];
      dsq=dx*dx+dy*dy+dz*dz;
      // Same radius rules as for the residues, with the current and possibly widened radii.
      if(YetiX.arnum[m][11]==100 && dsq<=d2mscan) sflg='y';
      else if(YetiX.arnum[m][11]==-100 && dsq<=d2scan) sflg='y';
      else if((YetiX.arnum[m][11]==2 || YetiX.arnum[m][11]==3 || YetiX.arnum[m][11]==5) && dsq<=d2hscan) sflg='y';
      else if(YetiX.arnum[m][11]<0 && dsq<=d2scan) sflg='y';
      else continue;
        
      // Midpoint of the two water hydrogens
      bsx=(atcrd[j+1][0]+atcrd[j+2][0])/2.0;
      bsy=(atcrd[j+1][1]+atcrd[j+2][1])/2.0;
      bsz=(atcrd[j+1][2]+atcrd[j+2][2])/2.0;
      
      // Measures the partner against the oxygen, H1 and the midpoint of the two hydrogens. Of the
      // stored values, only contac.dist is read later, to order the chosen pair.
      Hydpos.internCoord(4, atcrd[m][0], atcrd[m][1], atcrd[m][2],
                atcrd[j][0], atcrd[j][1], atcrd[j][2],
                atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2],
                bsx, bsy, bsz);
      
      YetiX.logText.append(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
                 YetiX.arnam[m][1], YetiX.arnum[m][1], YetiX.arnam[m][0], YetiX.arnum[m][0],
                 Hydpos.bondDist, Hydpos.bondAng1, Hydpos.torsAng));
      YetiX.wlog(String.format(" ... contact to: %-4s %4d %-4s %4d: %5.2f %8.1f %8.1f\n",
      		   YetiX.arnam[m][1], YetiX.arnum[m][1], YetiX.arnam[m][0], YetiX.arnum[m][0],
      		   Hydpos.bondDist, Hydpos.bondAng1, Hydpos.torsAng));
      
      nc++;
      contac[nc].num   = m;
  	  contac[nc].hbtyp = YetiX.arnum[m][11];
  	  contac[nc].dist  = Hydpos.bondDist;
  	  contac[nc].ang1  = Hydpos.bondAng1;
  	  contac[nc].tors  = Hydpos.torsAng;
     }
    }
      
    // Scan through the list of contacts for this water; score H bond donor/
    // acceptor contacts only; tag contact objects in whether they can enter the
    // rotation calculation.
    ndp=0;
    // Strong-partner counts for this water. six marks each contact: -1 acceptor, 1 donor, 0
    // ignored.
    nap=0;
    
    for(k=1; k<=nc; k++) {
     contac[k].six=0;
     if(contac[k].hbtyp==-1 || contac[k].hbtyp==-2 || contac[k].hbtyp==-4 || contac[k].hbtyp==-5 ||
        contac[k].hbtyp==-6 || contac[k].hbtyp==-8 || contac[k].hbtyp==-13 || contac[k].hbtyp==-15 ||
        contac[k].hbtyp==-16 || contac[k].hbtyp==-100) {
      nap++;
      na=contac[k].num;
      contac[k].six=-1;
     }
     
     else if(contac[k].hbtyp==2 || contac[k].hbtyp==3 || contac[k].hbtyp==5 ||
             contac[k].hbtyp==100) {
      ndp++;
      nd=contac[k].num;
      contac[k].six=1;
     }
     else if((contac[k].hbtyp==-3 || contac[k].hbtyp==-7 || contac[k].hbtyp==-9) && nwcyc>=3) {
      // From cycle 3 weak acceptors -3, -7 and -9 are tagged too; -7 is the code for atoms named
      // OW.
      nap++;
      na=contac[k].num;
      contac[k].six=-1;
     }
    }
        
    // Rank the tagged contact pairs by how far their angle at the water
    // oxygen is from 109.5 degrees; the best pair is np1/np2.

    ang1=180.0;
    // Six slots hold the six smallest deviations, starting at 180; only the best pair's contact
    // indices are kept.
    ang2=180.0;
    ang3=180.0; 
    ang4=180.0;
    ang5=180.0;
    ang6=180.0;
    
    // Ranking needs at least two tagged partners.
    if((ndp+nap)>=2) {
     for(k = 1; k<=(nc-1); k++) {
      // ll starts at k, but the ll != k test skips the self pair, so each unordered pair k<ll is
      // scored once.
      for(ll=k; ll<=nc; ll++) {
       if(contac[k].six != 0 && contac[ll].six != 0 && ll != k) {
        // Angle partner k – oxygen – partner ll.
        Hydpos.internCoord(3, atcrd[contac[k].num][0], atcrd[contac[k].num][1], atcrd[contac[k].num][2],
                   atcrd[j][0], atcrd[j][1], atcrd[j][2],
                   atcrd[contac[ll].num][0], atcrd[contac[ll].num][1], atcrd[contac[ll].num][2],
                   0.0, 0.0, 0.0);
        
        flag = false;
        
        // Pairs closer than 30 degrees are discounted.
        if (Hydpos.bondAng1 < 30.0) {
         // Two partners less than 30 degrees apart, seen from the oxygen, are discounted. Two
         // acceptors take 2 off nap, two donors take 2 off ndp, and a mixed pair takes 1 off each.
         // The counts can drop below the number of distinct partners and change which case applies
         // below.
         if((contac[k].hbtyp<0) && (contac[ll].hbtyp<0)) {
          nap -= 2;
          } else if ((contac[k].hbtyp>0) && (contac[ll].hbtyp>0)) {
           ndp -= 2;
          } else {
           nap--;
           ndp--;
          }
         flag = true;
        } else {
         // Deviation from 109.5: angles 100 and 119 both score 9.5, and the earlier pair keeps the
         // lead because the tests are strict.
         Hydpos.bondAng1 = Math.abs(Hydpos.bondAng1-109.5);
        }
       
        // Keep the six smallest deviations.
        if (!flag) {
         // Insertion into the sorted slots ang1 ≤ … ≤ ang6; only a new best updates np1 and np2.
         if(Hydpos.bondAng1 < ang1) {
          ang6=ang5;
          ang5=ang4;
          ang4=ang3;
          ang3=ang2;
          ang2=ang1;
          ang1=Hydpos.bondAng1;
          np1=k;
          np2=ll;
         } else if (Hydpos.bondAng1<ang2) {
          ang6=ang5;
          ang5=ang4;
          ang4=ang3;
          ang3=ang2;
          ang2=Hydpos.bondAng1;
         } else if (Hydpos.bondAng1<ang3) {
          ang6=ang5;
          ang5=ang4;
          ang4=ang3;
          ang3=Hydpos.bondAng1;
         } else if (Hydpos.bondAng1<ang4) {
          ang6=ang5;
          ang5=ang4;
          ang4=Hydpos.bondAng1;
         } else if (Hydpos.bondAng1<ang5) {
          ang6=ang5;
          ang5=Hydpos.bondAng1;
         } else if (Hydpos.bondAng1<ang6) {
          ang6=Hydpos.bondAng1;
         }
        }
       }
      }
     }
    } // end cone contact assignment
       
       
    // Checked again after the discounts, which may have pulled the total below 2.
    if((ndp+nap)>=2) {
       
     // Two or more partners.
     // Case 1: two acceptors.
     if(contac[np1].hbtyp<0 && contac[np2].hbtyp<0){
      // Two acceptors: the nearer one, by contac.dist, becomes np1 and receives H1. A -100
      // acceptor already at np1 keeps first place.
      if(contac[np2].dist < contac[np1].dist) {
       if(contac[np1].hbtyp != -100) {
        l=np1;
        np1=np2;
        np2=l;
       }
      }
        
      // Translate to water origin and define locations of acceptor atom in
      // water coordinates.
      for(i=1; i<=3; i++) {
       // watcrd is rebuilt for this water in columns 1..3, with the three extra rows zeroed, since
       // only the hydrogens move in this case.
       watcrd[0][i]=atcrd[contac[np1].num][i-1];
       watcrd[1][i]=atcrd[j][i-1];
       watcrd[2][i]=atcrd[j+1][i-1];
       watcrd[3][i]=atcrd[j+2][i-1];
       watcrd[4][i]=0.0;
       watcrd[5][i]=0.0;
       watcrd[6][i]=0.0;
      }
      
      // Rotate water to put acceptor atom into the x-z plane.
      norig=1;
      // Every watRot call uses the oxygen (row 1) as origin and the partner (row 0) as axis
      // target. watRot transforms all seven rows, and the caller copies back only the rows it
      // needs.
      ntarg=0;
      nmin=2;
      nmax=2;
      rotx=0.0;
      roty=0.0;
      rotz=0.0;
      
      // nexit 1 returns coordinates in the aligned frame, with the oxygen at the origin and the
      // partner on the +z axis.
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      // The oxygen is at the frame origin, so these are H1's frame x and y.
      x=watcrd[2][4]-watcrd[1][4];
      y=watcrd[2][5]-watcrd[1][5];
      // Turning about the partner axis by -atan(y/x) degrees zeroes H1's y. For example, frame H1
      // at (0.3, 0.4) gives atan 53.13, a turn of -53.13 and a new x of 0.5. H1 may end up on
      // either side of the axis.
      rotz=-Math.atan(y/x)*tau;
      nmax=3;
      // nexit 0 maps back, so columns 4..6 hold ordinary coordinates again.
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      // The turned hydrogens go into the input columns so the next watRot starts from them.
      for(i=2; i<=3; i++) {
       for(m=1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3];
       }
      }
   
      nmax=2;
      rotz=0.0;
      // Frame coordinates again, now with H1 in the x–z plane.
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      
      // Angle between the hydrogen and the acceptor at the oxygen.
      Hydpos.internCoord(3, watcrd[2][1], watcrd[2][2], watcrd[2][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     0.0, 0.0, 0.0);
      // The sign depends on H1's side of the axis. Frame H1 at (0.5, 0, 0.8) has x>0, so sign -1.
      // Its angle from +z is about 32 degrees, and a -32 turn about y moves it to (0, 0, 0.943),
      // on the axis toward the acceptor. With x<0 the turn is positive and reaches the same axis.
      if(watcrd[2][4]>0) sign=-1.0;
      else sign=1.0;
      
      // Rotate the hydrogen atoms by that angle about the y axis.
      nmax=3;
      roty=sign*Hydpos.bondAng1;
      // Both hydrogens turn together, keeping the H–O–H angle.
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      for(i=2; i<=3; i++) {
       for(m=1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3];
       }
      }
      
      Hydpos.internCoord(3, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[2][1], watcrd[2][2], watcrd[2][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0);
      
      Hydpos.internCoord(2, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
      
      // The new hydrogen positions go into the working coordinates; the oxygen never moves.
      for(m=1; m<=3; m++) {
       atcrd[j+1][m-1]=watcrd[2][m];
       atcrd[j+2][m-1]=watcrd[3][m];
      }
      
      // Torsion of H2 about the H1–O bond, measured against the second acceptor.
      Hydpos.internCoord(4, atcrd[j+2][0], atcrd[j+2][1], atcrd[j+2][2],
                    atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2],
                    atcrd[j][0], atcrd[j][1], atcrd[j][2],
                    atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2]);
      
      // Only H2 moves (nmin = nmax = j+2): it swings by that torsion about the axis from H1 to the
      // oxygen, so H1 stays pointed at the first acceptor.
      bondRot(j+1, j, j+2, j+2, Hydpos.torsAng);
      Hydpos.internCoord(3, atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2],
                     atcrd[j+2][0], atcrd[j+2][1], atcrd[j+2][2],
                     atcrd[j][0], atcrd[j][1], atcrd[j][2],
                     0.0, 0.0, 0.0);
      
      Hydpos.internCoord(2, atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2],
                     atcrd[j][0], atcrd[j][1], atcrd[j][2],
                     0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
      
      // The oxygen becomes -15, which counts as a strong acceptor for later waters, and both
      // hydrogens become donors 5. Negating wat[n] marks the water done.
      YetiX.arnum[j][11]=-15;
      YetiX.arnum[j+1][11]=5;
      YetiX.arnum[j+2][11]=5;
      wat[n]=-wat[n];
      nproc++;
     }
     //Case 2: two donors; point the lone pairs at them.
     else if(contac[np1].hbtyp>0 && contac[np2].hbtyp>0) {
      // Two donors: a type 100 donor goes first; if np2 is 100 the pair swaps, even when np1 is
      // 100 too. Otherwise the nearer donor goes first unless np1 is 100.
      if(contac[np2].hbtyp==100) {
       l=np1;
       np1=np2;
       np2=l;
      } 
      else if(contac[np2].dist < contac[np1].dist) {
       if(contac[np1].hbtyp != 100) {
        l=np1;
        np1=np2;
        np2=l;
       }
      }
       
      // Translate to origin and define location of the donor atom
      // in water coordinates
      for(i=1; i<=3; i++) {
       // Same frame set-up; lpgen then fills rows 4..6 from the current oxygen and hydrogens.
       watcrd[0][i]=atcrd[contac[np1].num][i-1];
       watcrd[1][i]=atcrd[j][i-1];
       watcrd[2][i]=atcrd[j+1][i-1];
       watcrd[3][i]=atcrd[j+2][i-1];
       watcrd[4][i]=0.0;
       watcrd[5][i]=0.0;
       watcrd[6][i]=0.0;
      }
            
      // Generate coordinates for the partial sp3 lone pairs.
      lpgen();
            
      // Rotate water to put the lone pair into the x-z plane.
      norig=1;
      ntarg=0;
      nmin=4;
      nmax=4;
      rotx=0.0;
      roty=0.0;
      rotz=0.0;
      // Row 4, the first lone pair, takes H1's role: it is turned into the x–z plane and then onto
      // the axis toward the donor.
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      x=watcrd[4][4]-watcrd[1][4];
      y=watcrd[4][5]-watcrd[1][5];
      rotz=-Math.atan(y/x)*tau;
      nmin=2;
      nmax=6;
      // Rows 2..6 turn together, so hydrogens and lone pairs keep their shape.
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty,rotz);
      for(i = 2; i<=6; i++) {
       for(m = 1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3]; 
       }
      }
      
      nmin=4;
      nmax=4;
      rotz=0.0;
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);

      // Angle between the lone pair and the donor at the oxygen.
      Hydpos.internCoord(3, watcrd[4][1], watcrd[4][2], watcrd[4][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     0.0, 0.0, 0.0);
      
      // Same side test as for H1, now applied to the row-4 lone pair.
      if(watcrd[4][4] > 0) sign=-1.0;
      else sign=1.0;

      // Rotate hydrogens and lone pairs by that angle about the y axis.
      nmin=2;
      nmax=6;
      roty=sign*Hydpos.bondAng1;
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      for(i=2; i<=6; i++){
       for(m=1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3];
       }
      }
      
      Hydpos.internCoord(3, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[4][1], watcrd[4][2], watcrd[4][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0);
      
      Hydpos.internCoord(2, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
      
      for(m=1; m<=3; m++) {
       atcrd[j+1][m-1]=watcrd[2][m];
       atcrd[j+2][m-1]=watcrd[3][m];
      }
      
      // Torsion of the row-5 lone pair about the bond from the row-4 lone pair to the oxygen,
      // measured against the second donor.
      Hydpos.internCoord(4, watcrd[5][1], watcrd[5][2], watcrd[5][3],
                     watcrd[4][1], watcrd[4][2], watcrd[4][3],
                     atcrd[j][0], atcrd[j][1], atcrd[j][2],
                     atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2]);
      
      // atcrd[0] holds no atom and is reused for the lone pair, because bondRot reads its axis
      // ends from atcrd.
      for(m = 1; m<=3; m++) {
       atcrd[0][m-1]=watcrd[4][m];
      }
            
            
      // Both hydrogens, j+1 and j+2, turn about the axis from that lone pair to the oxygen; the
      // lone pairs themselves are not stored in atcrd.
      bondRot(0, j, j+1, j+2, Hydpos.torsAng);
      Hydpos.internCoord(3, atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2],
                     atcrd[j][0], atcrd[j][1], atcrd[j][2],
                     atcrd[0][0], atcrd[0][1], atcrd[0][2],
                     0.0, 0.0, 0.0);
      
      Hydpos.internCoord(2, atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2],
                     atcrd[j][0], atcrd[j][1], atcrd[j][2],
                     0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
      
      // Oxygen code 0 takes this water out of every later contact test; the hydrogens become
      // donors 5.
      YetiX.arnum[j][11]=0;
      YetiX.arnum[j+1][11]=5;
      YetiX.arnum[j+2][11]=5;
      wat[n]=-wat[n];
      nproc++;
     }
     
     //Case 3: one acceptor and one donor, neither of type 100
     else if(contac[np1].hbtyp!=100 && contac[np2].hbtyp!=100) {
      // One acceptor and one donor, neither type 100: the acceptor becomes np1 so that H1 points
      // at it first.
      if(contac[np1].hbtyp>0) {
       l=np1;
       np1=np2;
       np2=l;
      }      
      // Translate to origin and define locations of acceptor atom in
      // water coordinates
      for(i=1; i<=3; i++) {
       watcrd[0][i]=atcrd[contac[np1].num][i-1];
       watcrd[1][i]=atcrd[j][i-1];
       watcrd[2][i]=atcrd[j+1][i-1];
       watcrd[3][i]=atcrd[j+2][i-1];
       watcrd[4][i]=0.0;
       watcrd[5][i]=0.0;
       watcrd[6][i]=0.0;
      }
      
      // Rotate water to put acceptor atom into the x-z plane
      norig=1;
      ntarg=0;
      nmin=2;
      nmax=2;
      rotx=0.0;
      roty=0.0;
      rotz=0.0;
      // Same alignment as the two-acceptor case, with H1 brought onto the axis toward the
      // acceptor.
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      x=watcrd[2][4]-watcrd[1][4];
      y=watcrd[2][5]-watcrd[1][5];
      rotz=-Math.atan(y/x)*tau;
      nmax=3;
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      for(i=2; i<=3; i++) {
       for(m=1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3];
       }
      }
      
      nmax=2;
      rotz=0.0;
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            
      // Angle between the hydrogen and the acceptor at the oxygen.
      Hydpos.internCoord(3, watcrd[2][1], watcrd[2][2], watcrd[2][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     0.0, 0.0, 0.0);
      
      if(watcrd[2][4]>0) sign=-1;
      else sign=1;
      
      // Rotate the hydrogen atoms by that angle about the y axis.
      nmax=3;
      roty=sign*Hydpos.bondAng1;
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      for(i=2; i<=3; i++) {
       for(m=1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3];
       }
      }
      Hydpos.internCoord(3, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[2][1], watcrd[2][2], watcrd[2][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0);
      
      Hydpos.internCoord(2, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
      
      for(m=1; m<=3; m++) {
       atcrd[j+1][m-1]=watcrd[2][m];
       atcrd[j+2][m-1]=watcrd[3][m];
      }
      
      // Lone pairs for turning towards the donor.
      lpgen();
      // lpgen read rows 1..3, which now hold the turned hydrogens. The row-4 lone pair's torsion
      // about H1–O, against the donor, sets how far H2 swings.
      Hydpos.internCoord(4, watcrd[4][1], watcrd[4][2], watcrd[4][3],
                     atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2],
                     atcrd[j][0], atcrd[j][1], atcrd[j][2],
                     atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2]);
      
      // Only H2 moves about the H1–O axis; the oxygen keeps its code.
      bondRot(j+1, j, j+2, j+2, Hydpos.torsAng);
      Hydpos.internCoord(3, atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2],
                     atcrd[j][0], atcrd[j][1], atcrd[j][2],
                     atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2],
                     0.0, 0.0, 0.0);
      
      YetiX.arnum[j+1][11]=5;
      YetiX.arnum[j+2][11]=5;
      wat[n]=-wat[n];
      nproc++;
     }    
     //Case 4: mixed pair that includes a type 100 donor
     else{
      // The remaining pairs are mixed and include a type 100 donor, which is made np1.
      if(contac[np2].hbtyp==100){      
       l=np1;
       np1=np2;
       np2=l;
      }
      // Translate to origin and define location of the donor atom in
      // water coordinates
      for(i=1; i<=3; i++) {
       watcrd[0][i]=atcrd[contac[np1].num][i-1];
       watcrd[1][i]=atcrd[j][i-1];
       watcrd[2][i]=atcrd[j+1][i-1];
       watcrd[3][i]=atcrd[j+2][i-1];
       watcrd[4][i]=0.0;
       watcrd[5][i]=0.0;
       watcrd[6][i]=0.0;
      }
      
      lpgen();
      
      //Rotate water to put the lone pair into the x-z plane
      norig=1;
      ntarg=0;
      // Here the third point lpgen builds, row 6, is aimed at the type 100 donor instead of row 4.
      nmin=6;
      nmax=6;
      rotx=0.0;
      roty=0.0;
      rotz=0.0;
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      
      x=watcrd[6][4]-watcrd[1][4];
      y=watcrd[6][5]-watcrd[1][5];
      rotz=-Math.atan(y/x)*tau;
      nmin=2;
      nmax=6;
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      for(i=2; i<=6; i++) {
       for(m=1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3];
       }
      }
      
      nmin=6;
      nmax=6;
      rotz=0.0;
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            
      //Angle between the lone pair and the donor at the oxygen.
      Hydpos.internCoord(3, watcrd[6][1], watcrd[6][2], watcrd[6][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     0.0, 0.0, 0.0);
      
      // Same side test, applied to the row-6 point.
      if(watcrd[6][4]>0) sign=-1;
      else sign=1;
      
      //Rotate hydrogens and lone pairs by that angle about the y axis.
      nmin=2;
      nmax=6;
      roty=sign*Hydpos.bondAng1;
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      for(i=2; i<=6; i++) {
       for(m=1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3];
       }
      }
                        
      Hydpos.internCoord(3, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[6][1], watcrd[6][2], watcrd[6][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0);
      
      Hydpos.internCoord(2, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
      
      for(m=1; m<=3; m++) {
       atcrd[j+1][m-1]=watcrd[2][m];
       atcrd[j+2][m-1]=watcrd[3][m];
      }
      
      // Torsion of H1 about the bond from the row-6 point to the oxygen, measured against the
      // acceptor np2.
      Hydpos.internCoord(4, atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2], 
                     watcrd[6][1], watcrd[6][2], watcrd[6][3], 
                     atcrd[j][0], atcrd[j][1], atcrd[j][2], 
                     atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2]);
      
      for(m=1; m<=3; m++) {
       atcrd[0][m-1]=watcrd[6][m];
      }
      
      // Both hydrogens turn about the axis from that point, held in atcrd[0], to the oxygen; the
      // oxygen keeps its code.
      bondRot(0, j, j+1, j+2, Hydpos.torsAng);
      Hydpos.internCoord(3, atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2], 
                     atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2], 
                     atcrd[j][0], atcrd[j][1], atcrd[j][2], 
                     0.0, 0.0, 0.0);
      
      Hydpos.internCoord(2, atcrd[contac[np2].num][0], atcrd[contac[np2].num][1], atcrd[contac[np2].num][2], 
                     atcrd[j][0], atcrd[j][1], atcrd[j][2], 
                     0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
      
      YetiX.arnum[j+1][11]=5;
      YetiX.arnum[j+2][11]=5;
      wat[n]=-wat[n];
      nproc++;
     }
    }
    // Single partner
    else if((ndp+nap)==1) {
     
     //1st Case: Single neighboring acceptor atom.
     if(nap==1) {
      
      //Translate to origin and define locations of acceptor atom in
      //water coordinates.
      for(i = 1; i<=3; i++) {
       // Single acceptor: na is the last acceptor tagged in the loop above.
       watcrd[0][i]=atcrd[na][i-1];
       watcrd[1][i]=atcrd[j][i-1];
       watcrd[2][i]=atcrd[j+1][i-1];
       watcrd[3][i]=atcrd[j+2][i-1];
       watcrd[4][i]=0.0;
       watcrd[5][i]=0.0;
       watcrd[6][i]=0.0;
      }
      
      //Rotate water to put acceptor atom into the x-z plane
      norig=1;
      ntarg=0;
      nmin=2;
      nmax=2;
      rotx=0.0;
      roty=0.0;
      rotz=0.0;
      // Same alignment as the pair cases: H1 ends on the axis toward the acceptor.
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      x=watcrd[2][4]-watcrd[1][4];
      y=watcrd[2][5]-watcrd[1][5];
      rotz=-Math.atan(y/x)*tau;
      nmax=3;
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      for(i=2; i<=3; i++) {
       for(m=1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3];
       }
      }
      
      nmax=2; 
      rotz=0.0;
      watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            
      //Angle between the hydrogen and the acceptor at the oxygen.
      Hydpos.internCoord(3, watcrd[2][1], watcrd[2][2], watcrd[2][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     0.0, 0.0, 0.0);
      
      if(watcrd[2][4]>0) sign=-1;
      else sign = 1;
      
      //Rotate the hydrogen atoms by that angle about the y axis.
      nmax=3;
      roty=sign*Hydpos.bondAng1;
      watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
      for(i=2; i<=3; i++) {
       for(m=1; m<=3; m++) {
        watcrd[i][m]=watcrd[i][m+3];
       }
      }
      Hydpos.internCoord(3, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[2][1], watcrd[2][2], watcrd[2][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0);
      
      Hydpos.internCoord(2, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                     watcrd[1][1], watcrd[1][2], watcrd[1][3],
                     0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
      
      for(m=1; m<=3; m++) {
       atcrd[j+1][m-1]=watcrd[2][m];
       atcrd[j+2][m-1]=watcrd[3][m];
      }
      
      /* Secondary partner: the other contact whose angle at the oxygen
       * is closest to 109.5 degrees. */
      nd=0;
      // With another contact present, H2 is placed from a secondary partner. Any contact other
      // than na may qualify, tagged or not, so codes the tagging skipped can serve here.
      if(nc>=2) {
        ang1=180.0;
        for(i=1; i<=nc; i++) {
         if(contac[i].num!=na) {
          Hydpos.internCoord(3, atcrd[na][0], atcrd[na][1], atcrd[na][2],
                         atcrd[j][0], atcrd[j][1], atcrd[j][2],
                         atcrd[contac[i].num][0], atcrd[contac[i].num][1], atcrd[contac[i].num][2],
                         0.0, 0.0, 0.0);
          
          // Angles below 30 are skipped and the rest are scored by distance from 109.5: an angle
          // of 95 scores 14.5 and beats 130, which scores 20.5.
          if(Hydpos.bondAng1<30.0){}
          else {
           Hydpos.bondAng1=Math.abs(Hydpos.bondAng1-109.5);
           if(Hydpos.bondAng1<ang1) {
            ang1=Hydpos.bondAng1;
            nd=contac[i].num;
           }
          }
         }
        }
        
        flag=false;
        
        // No secondary partner: only H1 is tagged as donor; H2 keeps its code and the position it
        // reached in the shared turn.
        if(nd==0) {
         //No secondary partner found.
         YetiX.arnum[j+1][11]=5;
         wat[n]=-wat[n];
         nproc++;
         flag=true;
        }
       
        if(!flag) {
         //Otherwise, we found a secondary neighbor.  
         lpgen();
         
         // Torsion of the row-4 lone pair about H1–O, against the secondary atom nd, sets how far
         // H2 swings.
         Hydpos.internCoord(4, watcrd[4][1], watcrd[4][2], watcrd[4][3], 
                        atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2], 
                        atcrd[j][0], atcrd[j][1], atcrd[j][2], 
                        atcrd[nd][0], atcrd[nd][1], atcrd[nd][2]);
         
         // Only H2 turns, about the H1 to oxygen axis.
         bondRot(j+1, j, j+2, j+2, Hydpos.torsAng);
         Hydpos.internCoord(3, atcrd[nd][0], atcrd[nd][1], atcrd[nd][2],
                        atcrd[j][0], atcrd[j][1], atcrd[j][2],
                        atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2],
                        0.0, 0.0, 0.0);
         
         YetiX.arnum[j+1][11]=5;
         YetiX.arnum[j+2][11]=5;
         wat[n]=-wat[n];
         nproc++;
        }
       
        }
       else {
        // No other potential H bond nbrs; assign internally.
        YetiX.arnum[j+1][11]=5;
        // Only one contact: H1 already points at the acceptor and is tagged; H2 keeps its code.
        wat[n]=-wat[n];
        nproc++;
       }
      }
      
      //2nd Case: Single neighboring donor atom.
      else if(ndp==1) {
       // Single donor nd: the row-4 lone pair is aimed at it as in the two-donor case.
       for(i=1; i<=3; i++) {
        watcrd[0][i]=atcrd[nd][i-1];
        watcrd[1][i]=atcrd[j][i-1];
        watcrd[2][i]=atcrd[j+1][i-1];
        watcrd[3][i]=atcrd[j+2][i-1];
        watcrd[4][i]=0.0;
        watcrd[5][i]=0.0;
        watcrd[6][i]=0.0;
       } 
      
       //Generate coordinates for the partial sp3 lone pairs.
       lpgen();
      
       // Rotate water to put the lone pair into the x-z plane
       norig=1;
       ntarg=0;
       nmin=4;
       nmax=4;
       rotx=0.0;
       roty=0.0;
       rotz=0.0;
       // Aligned frame first, so the lone pair can be turned into the x–z plane.
       watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
       x=watcrd[4][4]-watcrd[1][4];
       y=watcrd[4][5]-watcrd[1][5];
       rotz=-Math.atan(y/x)*tau;
       nmin=2;
       nmax=6;
       watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
       for(i=2; i<=6; i++){
        for(m=1; m<=3; m++) {
         watcrd[i][m]=watcrd[i][m+3];
        }
       }
            
       nmin=4;
       nmax=4;
       rotz=0.0;
       watRot(1, norig, ntarg, nmin, nmax, rotx, roty, rotz);
            
       //Angle between the lone pair and the donor at the oxygen.
       Hydpos.internCoord(3, watcrd[4][1], watcrd[4][2], watcrd[4][3],
                      watcrd[1][1], watcrd[1][2], watcrd[1][3],
                      watcrd[0][1], watcrd[0][2], watcrd[0][3],
                      0.0, 0.0, 0.0);
       
       if(watcrd[4][4]>0) sign=-1.0;
       else sign = 1.0;
           
       //Rotate hydrogens and lone pairs by that angle about the y axis.
       nmin=2;
       nmax=6;
       roty=sign*Hydpos.bondAng1;
       watRot(0, norig, ntarg, nmin, nmax, rotx, roty, rotz);
       for(i=2; i<=6; i++) {
        for(m=1; m<=3; m++) {
         watcrd[i][m]=watcrd[i][m+3];
        }
       }
            
       Hydpos.internCoord(3, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                      watcrd[4][1], watcrd[4][2], watcrd[4][3],
                      watcrd[1][1], watcrd[1][2], watcrd[1][3],
                      0.0, 0.0, 0.0);
       
       Hydpos.internCoord(2, watcrd[0][1], watcrd[0][2], watcrd[0][3],
                      watcrd[1][1], watcrd[1][2], watcrd[1][3],
                      0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
       
       for(m=1; m<=3; m++) {
        atcrd[j+1][m-1]=watcrd[2][m];
        atcrd[j+2][m-1]=watcrd[3][m];
       }
            
            
       // Secondary partner: the other contact whose angle at the oxygen
       // is closest to 109.5 degrees. Should it be missing,
       // skip the second H assignment.
       na=0;
       // Same secondary search as above, now measured from the donor nd.
       if(nc>=2) {
        ang1=180.0;
        for(i=1; i<=nc; i++) {
         if(contac[i].num!=nd) {
          Hydpos.internCoord(3, atcrd[nd][0], atcrd[nd][1], atcrd[nd][2],
                         atcrd[j][0], atcrd[j][1], atcrd[j][2],
                         atcrd[contac[i].num][0], atcrd[contac[i].num][1], atcrd[contac[i].num][2],
                         0.0, 0.0, 0.0);
       
          // A partner less than 30 degrees from the donor is skipped.
          if(Hydpos.bondAng1<30) continue;
          else {
           Hydpos.bondAng1=Math.abs(Hydpos.bondAng1-109.5);
           if(Hydpos.bondAng1<ang1) {
            ang1=Hydpos.bondAng1;
            na=contac[i].num;
           }
          }
         }
        }
        
        flag=false;
        
        // No secondary partner: the water counts as oriented, but neither hydrogen is retyped.
        if(na==0) {
         // No secondary partner found.
         wat[n]=-wat[n];
         nproc++;
         flag=true;
        }
           
        if(!flag) {
         // Otherwise we found a secondary nbr
         Hydpos.internCoord(4, atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2], 
                        watcrd[4][1], watcrd[4][2], watcrd[4][3],
                        atcrd[j][0], atcrd[j][1], atcrd[j][2],
                        atcrd[na][0], atcrd[na][1], atcrd[na][2]);
         
         // The lone pair goes into atcrd[0] so bondRot can use it as the axis start.
         for(m=1; m<=3; m++) {
          atcrd[0][m-1]=watcrd[4][m];
         }
                
         // Both hydrogens turn about the lone pair–oxygen axis by H1's torsion against na.
         bondRot(0, j, j+1, j+2, Hydpos.torsAng);
         Hydpos.internCoord(3, atcrd[na][0], atcrd[na][1], atcrd[na][2],
                        atcrd[j+1][0], atcrd[j+1][1], atcrd[j+1][2],
                        atcrd[j][0], atcrd[j][1], atcrd[j][2],
                        0.0, 0.0, 0.0);
         
         Hydpos.internCoord(2, atcrd[na][0], atcrd[na][1], atcrd[na][2],
         	        atcrd[j][0], atcrd[j][1], atcrd[j][2],
         	        0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
         
         YetiX.arnum[j+1][11]=5;
         YetiX.arnum[j+2][11]=5;
         wat[n]=-wat[n];
         nproc++;
        }    
       }
       else {
        // Single contact: the lone pair already faces the donor, and the hydrogens are not
        // retyped.
        wat[n]=-wat[n];
        nproc++;
       }
      }        
     }
    }
   }
    
    // Waters left with a total count below 1 stay unflagged and are retried in the next cycle
    // under its radius and partner rules.
    YetiX.logText.append(String.format(" Cycle %3d:%4d of %4d water molecules oriented ...\n",nwcyc,nproc,nwat));
    YetiX.wlog(String.format(" Cycle %3d:%4d of %4d water molecules oriented ...\n",nwcyc,nproc,nwat));
 }
 
 /**
  * Commits the run. Atoms whose working position moved more than 0.01 units (squared 1e-4) are
  * copied back to YetiX.coords and counted; smaller shifts are dropped, so those atoms keep their
  * input coordinates.
  */
 private static void bookKeeping() {
  int nori_atom[] = new int[YetiX.kAtom];
  int nact;
  double dx,dy,dz,dsq;
  
  //Bookkeeping: compare the coordinates before and after Orient. Atoms
  //moved by a squared distance above 1e-4 count as changed; water atoms
  //count half as much as others before the total is halved.
  
  for(int n=1;n<=YetiX.natom;n++) nori_atom[n]=0;
  nact=0;
  for(int n=1;n<=YetiX.natom;n++) {
   dx=atcrd[n][0]-YetiX.coords[n][0];
   dy=atcrd[n][1]-YetiX.coords[n][1];
   dz=atcrd[n][2]-YetiX.coords[n][2];
   dsq=dx*dx+dy*dy+dz*dz;
   if(dsq>1e-4) {
    nori_atom[n]=1;
    // Weights: a moved water atom adds 1, any other adds 2, and the sum is halved. A water with
    // both hydrogens moved and a Tyr with its hydrogen moved each count 1; three moved Ser
    // hydrogens (6) plus two full waters (4) give 5. An odd total rounds down, so 7 reports 3.
    if(YetiX.arnam[n][1].equals("WAT")) nact++;
    else nact+=2;
   }
  }
  
  nact/=2;
  
  // Only flagged atoms are copied, so an atom that moved less than the threshold keeps its input
  // position exactly.
  for(int n=1;n<=YetiX.natom;n++) {
   if(nori_atom[n]==1) { 
    for(int m=1;m<=3;m++) {
     YetiX.coords[n][m-1]=atcrd[n][m-1];
    }
   }
  }
  
  YetiX.logText.append(String.format(" %4d residue(s) have been reoriented ...\n",nact));
  YetiX.wlog(String.format(" %4d residue(s) have been reoriented ...\n",nact));
  
  
 }
 /**
  * Turns atoms nmin..nmax of atcrd by rz degrees about the line through norig and ntarg. It moves
  * norig to the origin, aligns the norig→ntarg direction with +z, turns about z and undoes both
  * steps. The matrices act on row vectors, point times matrix. A positive rz turns right-handedly
  * about the direction from norig to ntarg, and in every call here the axis atoms lie outside the
  * moved range.
  */
 private static void bondRot(int norig,int ntarg,int nmin,int nmax,double rz) {
  
  // Purpose: rotates the atoms nmin->nmax by rz degrees about the axis
  // running from atom norig to atom ntarg.
  
  double [][] mata=new double[5][5];
  double [][] matc=new double[5][5];
  double [][] matt=new double[5][5];
  double [][] matti=new double[5][5];
  double [][] matr1=new double[5][5];
  double [][] matr1i=new double[5][5];
  double [][] matr2=new double[5][5];
  double [][] matr2i=new double[5][5];      
  double [][] matz=new double[5][5];
  double [][] matf=new double[5][5];
  double [][] vec=new double[100][4];
  
  double tau,rotz;
  int m,nvar,n,i,j,k;
  double vl,a,b,c,v;
  
  tau=180.0/Math.PI;
  // Degrees to radians.
  rotz=rz/tau;

  //load coordinates of the axis and the selected atoms
  for(m=1;m<=3;m++) {
   // vec row 1 holds the axis origin, row 0 the axis end, and rows 2 on the atoms to move.
   vec[1][m]=atcrd[norig][m-1];
   vec[0][m]=atcrd[ntarg][m-1];
  }

  // Number of atoms moved; 1 when nmin equals nmax.
  nvar=nmax-nmin+1;
  if(nvar > 100){
   JOptionPane.showMessageDialog(null,"Too many variables","Error",JOptionPane.ERROR_MESSAGE);
   System.exit(0);
  }
  
  for(n=1; n<=nvar; n++) {
   for(m=1; m<=3; m++) {
    // Atom nmin goes into vec row 2, nmin+1 into row 3, and so on.
    vec[n+1][m]=atcrd[n+nmin-1][m-1];
   }
  }

  
  //Matrices: matt, matti to put orig atom at the origin, matr1, matr1i to rot
  //around the x axis, matr2, matr2i to rotate around the y, matz to rotate
  //around the z axis.
  matt[1][1]=1.0;
  matt[1][2]=0.0;
  matt[1][3]=0.0;
  matt[1][4]=0.0;
  matt[2][1]=0.0;
  matt[2][2]=1.0;
  matt[2][3]=0.0;
  matt[2][4]=0.0;
  matt[3][1]=0.0;
  matt[3][2]=0.0;
  matt[3][3]=1.0;
  matt[3][4]=0.0;
  // In the row-vector form the translation sits in the fourth row, so a point times matt subtracts
  // norig's position.
  matt[4][1]=-vec[1][1];
  matt[4][2]=-vec[1][2];
  matt[4][3]=-vec[1][3];
  matt[4][4]=1.0;
  
  matti[1][1]=1.0;
  matti[1][2]=0.0;
  matti[1][3]=0.0;
  matti[1][4]=0.0;
  matti[2][1]=0.0;
  matti[2][2]=1.0;
  matti[2][3]=0.0;
  matti[2][4]=0.0;
  matti[3][1]=0.0;
  matti[3][2]=0.0;
  matti[3][3]=1.0;
  matti[3][4]=0.0;
  matti[4][1]=vec[1][1];
  matti[4][2]=vec[1][2];
  matti[4][3]=vec[1][3];
  matti[4][4]=1.0;
                
  // a, b, c form the unit axis direction and v = sqrt(b²+c²); for example axis (0, 0.6, 0.8) gives
  // a = 0 and v = 1.
  vl=Math.sqrt(Math.pow(vec[0][1]-vec[1][1],2)+Math.pow(vec[0][2]-vec[1][2],2)+Math.pow(vec[0][3]-vec[1][3],2));
  a=(vec[0][1]-vec[1][1])/vl;
  b=(vec[0][2]-vec[1][2])/vl;
  c=(vec[0][3]-vec[1][3])/vl;
  v=Math.sqrt(b*b+c*c);
                 
  matr1[1][1]=1.0;
  matr1[1][2]=0.0;
  matr1[1][3]=0.0;
  matr1[1][4]=0.0;
  matr1[2][1]=0.0;
  // matr1 turns about x until the axis has no y part: (a, b, c) becomes (a, 0, v).
  matr1[2][2]=c/v;
  matr1[2][3]=b/v;
  matr1[2][4]=0.0;
  matr1[3][1]=0.0;
  matr1[3][2]=-b/v;
  matr1[3][3]=c/v;
  matr1[3][4]=0.0;
  matr1[4][1]=0.0;
  matr1[4][2]=0.0;
  matr1[4][3]=0.0;
  matr1[4][4]=1.0;
            
  // matr1i is the transpose of matr1, which undoes that turn.
  matr1i[1][1]=1.0;
  matr1i[1][2]=0.0;
  matr1i[1][3]=0.0;
  matr1i[1][4]=0.0;
  matr1i[2][1]=0.0;
  matr1i[2][2]=c/v;
  matr1i[2][3]=-b/v;
  matr1i[2][4]=0.0;
  matr1i[3][1]=0.0;
  matr1i[3][2]=b/v;
  matr1i[3][3]=c/v;
  matr1i[3][4]=0.0;
  matr1i[4][1]=0.0;
  matr1i[4][2]=0.0;
  matr1i[4][3]=0.0;
  matr1i[4][4]=1.0;
             
  // matr2 turns about y, so (a, 0, v) becomes (0, 0, 1), the +z axis.
  matr2[1][1]=v;
  matr2[1][2]=0.0;
  matr2[1][3]=a;
  matr2[1][4]=0.0;
  matr2[2][1]=0.0;
  matr2[2][2]=1.0;
  matr2[2][3]=0.0;
  matr2[2][4]=0.0;
  matr2[3][1]=-a;
  matr2[3][2]=0.0;
  matr2[3][3]=v;
  matr2[3][4]=0.0;
  matr2[4][1]=0.0;
  matr2[4][2]=0.0;
  matr2[4][3]=0.0;
  matr2[4][4]=1.0;
             
  // matr2i is the transpose of matr2, which undoes that turn.
  matr2i[1][1]=v;
  matr2i[1][2]=0.0;
  matr2i[1][3]=-a;
  matr2i[1][4]=0.0;
  matr2i[2][1]=0.0;
  matr2i[2][2]=1.0;
  matr2i[2][3]=0.0;
  matr2i[2][4]=0.0;
  matr2i[3][1]=a;
  matr2i[3][2]=0.0;
  matr2i[3][3]=v;
  matr2i[3][4]=0.0;
  matr2i[4][1]=0.0;
  matr2i[4][2]=0.0;
  matr2i[4][3]=0.0;
  matr2i[4][4]=1.0;
             
  // Turn about z, which is now the bond axis.
  matz[1][1]=Math.cos(rotz);
  matz[1][2]=Math.sin(rotz);
  matz[1][3]=0.0;
  matz[1][4]=0.0;
  matz[2][1]=-Math.sin(rotz);
  matz[2][2]=Math.cos(rotz);
  matz[2][3]=0.0;
  matz[2][4]=0.0;
  matz[3][1]=0.0;
  matz[3][2]=0.0;
  matz[3][3]=1.0;
  matz[3][4]=0.0;
  matz[4][1]=0.0;
  matz[4][2]=0.0;
  matz[4][3]=0.0;
  matz[4][4]=1.0;           
      

  // Multiplying left to right in the order matt, matr1, matr2, matz, matr2i, matr1i, matti gives
  // one matrix, matc, for the whole turn, since each inverse cancels its forward step.
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    mata[i][j]=matt[i][j];
   }
  }
  for(i=1;i<=4;i++) {
   for(j=1;j<=4;j++){
    matc[i][j]=0.0;
    for(k=1;k<=4;k++) {
     matc[i][j]=matc[i][j]+mata[i][k]*matr1[k][j];
    }
   }
  }
 
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++) {
    mata[i][j]=matc[i][j];
   }
  }
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){ 
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*matr2[k][j];
    }
   }
  }
 
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++) {
    mata[i][j]=matc[i][j];
   }
  }
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*matz[k][j];
    }
   }
  }
  
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++) {
    mata[i][j]=matc[i][j];
   }
  }
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*matr2i[k][j];
    }
   }
  }
 
    for(i=1;i<=4;i++){
     for(j=1;j<=4;j++){
      mata[i][j]=matc[i][j];
     }
    }
    for(i=1;i<=4;i++){
     for(j=1;j<=4;j++){
      matc[i][j]=0.0;
      for(k=1;k<=4;k++) {
       matc[i][j]=matc[i][j]+mata[i][k]*matr1i[k][j];
      }
     }
    }
 
      for(i=1;i<=4;i++){
       for(j=1;j<=4;j++) {
        mata[i][j]=matc[i][j];
       }
      }
      for(i=1;i<=4;i++){
        for(j=1;j<=4;j++){
         matc[i][j]=0.0;
         for(k=1;k<=4;k++){
          matc[i][j]=matc[i][j]+mata[i][k]*matti[k][j];
         }
        }
       }

       //Apply the combined transformation to each atom of the group.
      for(n=1;n<=nvar;n++){
       // Each atom becomes the first row of a 4×4 matrix with 1 in the homogeneous slot; only row
       // 1 of the product is read.
       mata[1][1]=vec[n+1][1];
       mata[1][2]=vec[n+1][2];
       mata[1][3]=vec[n+1][3];
       mata[1][4]=1.0;
       mata[2][1]=0.0;
       mata[2][2]=0.0;
       mata[2][3]=0.0;
       mata[2][4]=0.0;
       mata[3][1]=0.0;
       mata[3][2]=0.0;
       mata[3][3]=0.0;
       mata[3][4]=0.0;
       mata[4][1]=0.0;
       mata[4][2]=0.0;
       mata[4][3]=0.0;
       mata[4][4]=0.0;

       for(i=1;i<=4;i++){
        for(j=1;j<=4;j++) {
         matf[i][j]=0.0;
         for(k=1;k<=4;k++){
          matf[i][j]=matf[i][j]+mata[i][k]*matc[k][j];
         }
        }
       }
       vec[n+1][1]=matf[1][1];
       vec[n+1][2]=matf[1][2];
       vec[n+1][3]=matf[1][3];  
      }

      //Send the rotated coordinates back to the main coordinate set.
      for(n=1;n<=nvar;n++) {
       for(m=1;m<=3;m++) {
        // Written back over the same atom numbers in atcrd.
        atcrd[n+nmin-1][m-1]=vec[n+1][m];
       }
      }
 }
 
 
 /**
  * Transforms all seven watcrd points, rows 0..6 from input columns 1..3, into the frame with
  * point norig at the origin and the norig→ntarg direction along +z. It then turns them by rx, ry
  * and rz degrees about x, y and z in that order, and maps back unless nexit is 1. Results go to
  * columns 4..6; the caller decides which rows to copy back.
  */
 private static void watRot(int nexit, int norig, int ntarg, int nmin, int nmax, 
		                    double rx, double ry, double rz) {
  
  // Purpose: variant of bondRot working on all seven watcrd points. Moves
  // point norig to the origin, aligns the norig->ntarg axis, rotates by
  // rx, ry and rz degrees about the x, y and z axes and, unless nexit is 1,
  // transforms back. Results go to watcrd[n][4..6].

  double [][] mata=new double[5][5];
  double [][] matc=new double[5][5];
  double [][] matt=new double[5][5];
  double [][] matti=new double[5][5];
  double [][] matr1=new double[5][5];
  double [][] matr1i=new double[5][5];
  double [][] matr2=new double[5][5];
  double [][] matr2i=new double[5][5];      
  double [][] matx=new double[5][5];
  double [][] maty=new double[5][5];
  double [][] matz=new double[5][5];
  double [][] matf=new double[5][5];
  double [][] vec=new double[7][4];
  boolean flag;

  
  double tau,rotx,roty,rotz;
  int i,j,k,m,n;
  double vl,a,b,c,v;
  
  flag=false;
  tau=180.0/Math.PI;
  // Degrees to radians for all three turns.
  rotx=rx/tau;
  roty=ry/tau;
  rotz=rz/tau;
  
  //load coordinates of selected atoms 
  for(n=0;n<=6;n++){
   for(m=1;m<=3;m++){
    // The inputs are copied into local vec, so columns 1..3 of watcrd stay unchanged until the
    // caller writes them.
    vec[n][m]=watcrd[n][m];
   }
  }

  //Matrices: matt, matti to put orig atom at the origin, matr1, matr1i to rot
  //around the x axis, matr2, matr2i to rotate around the y, matx, maty and
  //matz for the requested rotations.
  matt[1][1]=1.0;
  matt[1][2]=0.0;
  matt[1][3]=0.0;
  matt[1][4]=0.0;
  matt[2][1]=0.0;
  matt[2][2]=1.0;
  matt[2][3]=0.0;
  matt[2][4]=0.0;
  matt[3][1]=0.0;
  matt[3][2]=0.0;
  matt[3][3]=1.0;
  matt[3][4]=0.0;
  // Row-vector translation moving point norig to the origin.
  matt[4][1]=-vec[norig][1];
  matt[4][2]=-vec[norig][2];
  matt[4][3]=-vec[norig][3];
  matt[4][4]=1.0;
  
  matti[1][1]=1.0;
  matti[1][2]=0.0;
  matti[1][3]=0.0;
  matti[1][4]=0.0;
  matti[2][1]=0.0;
  matti[2][2]=1.0;
  matti[2][3]=0.0;
  matti[2][4]=0.0;
  matti[3][1]=0.0;
  matti[3][2]=0.0;
  matti[3][3]=1.0;
  matti[3][4]=0.0;
  matti[4][1]=vec[norig][1];
  matti[4][2]=vec[norig][2];
  matti[4][3]=vec[norig][3];
  matti[4][4]=1.0;
                
  // Unit axis from norig to ntarg, used as in bondRot to align it with +z.
  vl=Math.sqrt(Math.pow(vec[ntarg][1]-vec[norig][1],2)+Math.pow(vec[ntarg][2]-vec[norig][2],2)+
               Math.pow(vec[ntarg][3]-vec[norig][3],2));
  a=(vec[ntarg][1]-vec[norig][1])/vl;
  b=(vec[ntarg][2]-vec[norig][2])/vl;
  c=(vec[ntarg][3]-vec[norig][3])/vl;
  v=Math.sqrt(b*b+c*c);
                 
  matr1[1][1]=1.0;
  matr1[1][2]=0.0;
  matr1[1][3]=0.0;
  matr1[1][4]=0.0;
  matr1[2][1]=0.0;
  matr1[2][2]=c/v;
  matr1[2][3]=b/v;
  matr1[2][4]=0.0;
  matr1[3][1]=0.0;
  matr1[3][2]=-b/v;
  matr1[3][3]=c/v;
  matr1[3][4]=0.0;
  matr1[4][1]=0.0;
  matr1[4][2]=0.0;
  matr1[4][3]=0.0;
  matr1[4][4]=1.0;
            
  matr1i[1][1]=1.0;
  matr1i[1][2]=0.0;
  matr1i[1][3]=0.0;
  matr1i[1][4]=0.0;
  matr1i[2][1]=0.0;
  matr1i[2][2]=c/v;
  matr1i[2][3]=-b/v;
  matr1i[2][4]=0.0;
  matr1i[3][1]=0.0;
  matr1i[3][2]=b/v;
  matr1i[3][3]=c/v;
  matr1i[3][4]=0.0;
  matr1i[4][1]=0.0;
  matr1i[4][2]=0.0;
  matr1i[4][3]=0.0;
  matr1i[4][4]=1.0;
             
  matr2[1][1]=v;
  matr2[1][2]=0.0;
  matr2[1][3]=a;
  matr2[1][4]=0.0;
  matr2[2][1]=0.0;
  matr2[2][2]=1.0;
  matr2[2][3]=0.0;
  matr2[2][4]=0.0;
  matr2[3][1]=-a;
  matr2[3][2]=0.0;
  matr2[3][3]=v;
  matr2[3][4]=0.0;
  matr2[4][1]=0.0;
  matr2[4][2]=0.0;
  matr2[4][3]=0.0;
  matr2[4][4]=1.0;
             
  matr2i[1][1]=v;
  matr2i[1][2]=0.0;
  matr2i[1][3]=-a;
  matr2i[1][4]=0.0;
  matr2i[2][1]=0.0;
  matr2i[2][2]=1.0;
  matr2i[2][3]=0.0;
  matr2i[2][4]=0.0;
  matr2i[3][1]=a;
  matr2i[3][2]=0.0;
  matr2i[3][3]=v;
  matr2i[3][4]=0.0;
  matr2i[4][1]=0.0;
  matr2i[4][2]=0.0;
  matr2i[4][3]=0.0;
  matr2i[4][4]=1.0;
  
  // Right-handed turn about x in the row-vector form.
  matx[1][1]=1.0;
  matx[1][2]=0.0;
  matx[1][3] =0.0;
  matx[1][4]=0.0;
  matx[2][1]=0.0;
  matx[2][2]=Math.cos(rotx);
  matx[2][3]=Math.sin(rotx);
  matx[2][4]=0.0;
  matx[3][1]=0.0;
  matx[3][2]=-Math.sin(rotx);
  matx[3][3]=Math.cos(rotx);
  matx[3][4]=0.0;
  matx[4][1]=0.0;
  matx[4][2]=0.0;
  matx[4][3]=0.0;
  matx[4][4]=1.0;
            
  // Right-handed turn about y: a point (x, 0, z) becomes (x cos + z sin, 0, -x sin + z cos).
  maty[1][1]=Math.cos(roty);
  maty[1][2]=0.0;
  maty[1][3]=-Math.sin(roty);
  maty[1][4]=0.0;
  maty[2][1]=0.0;
  maty[2][2]=1.0;
  maty[2][3]=0.0;
  maty[2][4]=0.0;
  maty[3][1]=Math.sin(roty);
  maty[3][2]=0.0;
  maty[3][3]=Math.cos(roty);
  maty[3][4]=0.0;
  maty[4][1]=0.0;
  maty[4][2]=0.0;
  maty[4][3]=0.0;
  maty[4][4]=1.0;
            
  // Right-handed turn about z, the aligned axis.
  matz[1][1]=Math.cos(rotz);
  matz[1][2]=Math.sin(rotz);
  matz[1][3]=0.0;
  matz[1][4]=0.0;
  matz[2][1]=-Math.sin(rotz);
  matz[2][2]=Math.cos(rotz);
  matz[2][3]=0.0;
  matz[2][4]=0.0;
  matz[3][1]=0.0;
  matz[3][2]=0.0;
  matz[3][3]=1.0;
  matz[3][4]=0.0;
  matz[4][1]=0.0;
  matz[4][2]=0.0;
  matz[4][3]=0.0;
  matz[4][4]=1.0;           
         
  // Forms the product matt·matr1·matr2·matx·maty·matz; with nexit 1 the chain stops there and the
  // results stay in the aligned frame.
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++) {
    mata[i][j]=matt[i][j];
   }
  }
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++) {
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*matr1[k][j];
    }
   }
  }
 
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++) {
    mata[i][j]=matc[i][j];
   }
  }
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*matr2[k][j];
    }
   }
  }
 
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    mata[i][j]=matc[i][j];
   }
  }
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*matx[k][j];
    }
   }
  }

  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++) {
    mata[i][j]=matc[i][j];
   }
  }
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*maty[k][j];
    }
   }
  }

  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++) {
    mata[i][j]=matc[i][j];
   }
  }
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*matz[k][j];
    }
   }
  }
    
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    mata[i][j]=matc[i][j];
   }
  }
  
  if(nexit==1){
   flag=true;
  }

// Otherwise matr2i, matr1i and matti are appended to return to the input frame.
if(!flag) {
  for(i=1;i<=4;i++) {
   for(j=1;j<=4;j++){
    matc[i][j]=0.0;
    for(k=1;k<=4;k++) {
     matc[i][j]=matc[i][j]+mata[i][k]*matr2i[k][j];
    }
   }
  }
  for(i=1;i<=4;i++) {
   for(j=1;j<=4;j++){
    mata[i][j]=matc[i][j];
   }
  }
  
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){  
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*matr1i[k][j];
    }
   }
  }
  
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    mata[i][j]=matc[i][j];
   }
  }
  
  for(i=1;i<=4;i++){
   for(j=1;j<=4;j++){
    matc[i][j]=0.0;
    for(k=1;k<=4;k++){
     matc[i][j]=matc[i][j]+mata[i][k]*matti[k][j];
    }
   }
  }


}
  
 
 // Each point, as a homogeneous row vector, times the combined matrix.
 for(n=0;n<=6;n++) {
      mata[1][1]=vec[n][1];
      mata[1][2]=vec[n][2];
      mata[1][3]=vec[n][3];
      mata[1][4]=1.0;
      mata[2][1]=0.0;
      mata[2][2]=0.0;
      mata[2][3]=0.0;
      mata[2][4]=0.0;
      mata[3][1]=0.0;
      mata[3][2]=0.0;
      mata[3][3]=0.0;
      mata[3][4]=0.0;
      mata[4][1]=0.0;
      mata[4][2]=0.0;
      mata[4][3]=0.0;
      mata[4][4]=0.0;

      for(i=1;i<=4;i++){
       for(j=1;j<=4;j++) {
        matf[i][j]=0.0;
        for(k=1;k<=4;k++){
         matf[i][j]=matf[i][j]+mata[i][k]*matc[k][j];
        }
       }
      }
      vec[n][1]=matf[1][1];
      vec[n][2]=matf[1][2];
      vec[n][3]=matf[1][3];   
 }
 
      for(n=0;n<=6;n++){
       for(m=1;m<=3;m++) {
        // Results go to columns 4..6 of the same rows.
        watcrd[n][m+3]=vec[n][m];
       }
      }

 }


 /**
  * Builds three extra points on the water oxygen held in watcrd rows 1..3 and stores them in rows
  * 4..6. A chain of nine points (origin, x-axis and x–y plane points, then H2, H1 and O, then the
  * three new points) is described by bond length, angle and torsion. Cartesian coordinates are
  * then rebuilt by chaining rotation matrices along it.
  */
 private static void lpgen() {
  
  // Purpose: generates three lone pair points for the water held in watcrd
  // and stores them in watcrd[4..6].
  // index 0: no point
  // index 1: origin
  // index 2: x-axis
  // index 3: x-y plane
  // index 4-6: water atoms
  // index 7-9: lone pairs
  
  int [][] conn    = new int[10][10];
  // lpin holds each point's length, angle and torsion in columns 1..3; lpex holds each point's x,
  // y, z in columns 1..3.
  double [][] lpin = new double[10][4];
  double [][] lpex = new double[10][4];
  double [][] mata = new double[4][4];
  double [][] matb = new double[4][4];
  double [][] matc = new double[4][4];
  
  double eps;
  int i,j,k,m,n,nna,nlp;
  double xx,yy,zz,x,y,z;
  
  int icon;

  //eps for angle to radian conversion
  eps=Math.acos(-1.0)/180.0;
  
  //Initialize local arrays of point connectivity
  for(i=0; i<10; i++) {
   for(j=0; j<10; j++) {
    conn[i][j] = 0;
   }
  }

  //Point connectivity of the fully defined system
  conn[1][1]=1;
  // conn[n][1] is the point itself, and conn[n][k] for k≥2 walks back along the chain toward point
  // 1; for point 5 the row reads 5, 4, 3, 2, 1.
  conn[2][1]=2;
  conn[3][1]=3;
  conn[4][1]=4;
  conn[5][1]=5;
  conn[6][1]=6;
  conn[7][1]=7;
  conn[8][1]=8;
  conn[9][1]=9;

  // Column 2 is the bonded point: each of points 2..6 is bonded to the one before it, and points
  // 7, 8 and 9 all to point 6, the oxygen.
  conn[2][2]=1;
  conn[3][2]=2;
  conn[4][2]=3;
  conn[5][2]=4;
  conn[6][2]=5;
  conn[7][2]=6;
  conn[8][2]=6;
  conn[9][2]=6;

  // Column 3 is the angle reference: point 5 (H1) for the three new points.
  conn[3][3]=1;
  conn[4][3]=2;
  conn[5][3]=3;
  conn[6][3]=4;
  conn[7][3]=5;
  conn[8][3]=5;
  conn[9][3]=5;

  // Column 4 is the torsion reference: point 4 (H2) for the three new points.
  conn[4][4]=1;
  conn[5][4]=2;
  conn[6][4]=3;
  conn[7][4]=4;
  conn[8][4]=4;
  conn[9][4]=4;

  conn[5][5]=1;
  conn[6][5]=2;
  conn[7][5]=3;
  conn[8][5]=3;
  conn[9][5]=3;

  conn[6][6]=1;
  conn[7][6]=2;
  conn[8][6]=2;
  conn[9][6]=2;

  conn[7][7]=1;
  // The new points share the oxygen's chain 6, 5, 4, 3, 2, 1.
  conn[8][7]=1;
  conn[9][7]=1;
        
  //Pass water atom coords into the local lpex
  //Pass origin    
  lpex[0][1]=0.0;
  lpex[0][2]=0.0;
  lpex[0][3]=0.0;
  //Pass base origin
  lpex[1][1]=0.0;
  // Points 1, 2 and 3 fix the reference frame: the origin, a point on the x axis and a point in
  // the x–y plane.
  lpex[1][2]=0.0;
  lpex[1][3]=0.0;
  //Pass x-axis
  lpex[2][1]=1.0;
  lpex[2][2]=0.0;
  lpex[2][3]=0.0;
  //Pass x-y-plane
  lpex[3][1]=1.0;
  lpex[3][2]=1.0;
  lpex[3][3]=0.0;
  //Pass other water atoms
  lpex[4][1]=watcrd[3][1];
  // Point 4 is H2 (watcrd row 3), point 5 is H1 (row 2), and point 6 is the oxygen (row 1).
  lpex[4][2]=watcrd[3][2];
  lpex[4][3]=watcrd[3][3];
  lpex[5][1]=watcrd[2][1];
  lpex[5][2]=watcrd[2][2];
  lpex[5][3]=watcrd[2][3];
  lpex[6][1]=watcrd[1][1];
  lpex[6][2]=watcrd[1][2];
  lpex[6][3]=watcrd[1][3];
  
  // Pass the given portion internal coordinate to the local lpin array.
  m=0;
  // Measures points 1..6 against their chain; the first argument rises with m, and point m's
  // length, angle and torsion are read from Hydpos.
  for(j=1;j<=6;j++) {
   m++;
   Hydpos.internCoord(m, lpex[m][1], lpex[m][2], lpex[m][3],
                  lpex[conn[m][2]][1], lpex[conn[m][2]][2], lpex[conn[m][2]][3],
                  lpex[conn[m][3]][1], lpex[conn[m][3]][2], lpex[conn[m][3]][3],
                  lpex[conn[m][4]][1], lpex[conn[m][4]][2], lpex[conn[m][4]][3]);
   
   lpin[m][1]=Hydpos.bondDist;
   lpin[m][2]=Hydpos.bondAng1;
   lpin[m][3]=Hydpos.torsAng;
  }

  // Make internal water lone pairs
  nlp = 3;
  // The three new points: two at length 1.0 with angle 109.4 to H1 and torsions ±116.8 from H2,
  // and one at angle 127.75 with torsion 180.
  lpin[7][1] = 1.0;
  lpin[7][2] = 109.4;
  lpin[7][3] = 116.8;
  lpin[8][1] = 1.0;
  lpin[8][2] = 109.4;
  lpin[8][3] = -116.8;
  lpin[9][1] = 1.0;
  lpin[9][2] = 127.75;
  lpin[9][3] = 180.0;
      
  // Build Cartesian coordinates from the internal coordinates by chaining
  // the rotation matrices along the connectivity.
   for(nna=1;nna<=(nlp+6);nna++) {
    // For each point 1..9 the build restarts from the identity matrix and the origin.
    mata[1][1]=1.0;
    mata[1][2]=0.0;
    mata[1][3]=0.0;
    mata[2][1]=0.0;
    mata[2][2]=1.0;
    mata[2][3]=0.0;
    mata[3][1]=0.0;
    mata[3][2]=0.0;
    mata[3][3]=1.0;
  
    xx=0.0;
    yy=0.0;
    zz=0.0;
  
    // The chain is walked from column 9 down to column 1. For point 9 this visits 0, 0, 1, 2, 3,
    // 4, 5, 6, 9; entries 0 and 1 are skipped, so bonds are added from point 2 outward to the
    // point itself.
    icon=9;
  
    for(m=1;m<=9;m++) {
     n=conn[nna][icon];
     
     if(n<2) {}
     else {
      // matb is a local frame built from the point's angle and torsion; multiplying it onto the
      // running matrix places each bond relative to the ones before it.
      matb[1][1]=-Math.cos(lpin[n][2]*eps);
      matb[1][2]=-Math.sin(lpin[n][2]*eps);
      matb[1][3]=0.0;
      matb[2][1]=Math.sin(lpin[n][2]*eps)*Math.cos(lpin[n][3]*eps);
      matb[2][2]=-(Math.cos(lpin[n][2]*eps)*Math.cos(lpin[n][3]*eps));
      matb[2][3]=-Math.sin(lpin[n][3]*eps);
      matb[3][1]=Math.sin(lpin[n][2]*eps)*Math.sin(lpin[n][3]*eps);
      matb[3][2]=-(Math.cos(lpin[n][2]*eps)*Math.sin(lpin[n][3]*eps));
      matb[3][3]=Math.cos(lpin[n][3]*eps);
      
      for(i=1;i<=3;i++) {
       for(j=1;j<=3;j++) {
        matc[i][j]=0.0;
        for(k=1;k<=3;k++) {
         matc[i][j]=matc[i][j]+mata[i][k]*matb[k][j];
        }
       }
      }
      // The bond vector is the first column of the running matrix times the bond length, added to
      // the previous end point.
      x=matc[1][1]*lpin[n][1]+xx;
      y=matc[2][1]*lpin[n][1]+yy;
      z=matc[3][1]*lpin[n][1]+zz;
     
      xx=x;
      yy=y;
      zz=z;
  
      // The product becomes the running frame for the next bond in the chain.
      mata[1][1]=matc[1][1];
      mata[1][2]=matc[1][2];
      mata[1][3]=matc[1][3];
      mata[2][1]=matc[2][1];
      mata[2][2]=matc[2][2];
      mata[2][3]=matc[2][3];
      mata[3][1]=matc[3][1];
      mata[3][2]=matc[3][2];
      mata[3][3]=matc[3][3];
     }
     icon=icon-1;
    }
    
    // Points 1..6 are rebuilt only to carry the frame; their lpex values stay as given, and only
    // points 7..9 are written.
    if(nna<7) {}
    else {
     // x and z are negated before the rebuilt point is stored.
     lpex[nna][1]=-xx;
     lpex[nna][2]=yy;
     lpex[nna][3]=-zz;  
    }
   }
   
   // Points 7, 8 and 9 go to watcrd rows 4, 5 and 6, the rows the water cases read as lone pairs.
   for(n=4;n<=6;n++){
    for(m=1;m<=3;m++) {
     watcrd[n][m]=lpex[n+3][m];
    }
   }
 }
}
