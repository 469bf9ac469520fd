/**
 * Minimizes the energy of a molecular system on its own thread by adjusting torsions and the
 * rigid-body rotation and translation of residues, working entirely through static state in YetiX
 * and routines in Minimize. run first picks which residues may move from the refinement type in
 * reftyp by clearing varres and varin slots, marks the atoms of frozen residues, counts the free
 * variables and builds the torsion and nonbonded lists. It then computes, logs and partitions the
 * starting energy. Each loop cycle computes gradients, forms a search direction, lets
 * Minimize.autoStepL and autoStepG set the step lengths, and accepts the cycle only if the energy
 * dropped. Every exit calls setStop(true) and clears eminFlag, and all but the single-point exit
 * also push the coordinates to the display.
 */
public class MinimizeThread extends StopThread {

   /**
    * Holds no state of its own between calls; every result and every edit to varin, varres and
    * arnum[n][3] stays in the static YetiX and Minimize fields after the method returns.
    */
   @Override
   public void run() {
      int n,m,i;
      int n1 = 0, nrot = 0, nstart, nlatom = 0;
      // Both arrays are indexed from 1 to YetiX.jmet, so index 0 is unused and at most 19 metal
      // sites fit.
      double emet1[] = new double[20];
      double dmet[] = new double[20];
      // These 4-element vectors use only indices 1 to 3 for x, y and z, matching the 1-based loops
      // below; coordinate arrays are read with i-1 to reach their 0-based columns.
      double v1o[] = new double[4];
      double v1n[] = new double[4];
      double v2o[] = new double[4];
      double v2n[] = new double[4];
      double no[] = new double[4];
      double nn[] = new double[4];
      double pi,tau;
      double dx,dy,dz,ds2, sr2;
      int numtor,numrot,numtrx;
      int nres,n2res,nfetch,nzone, resnum;
      double dtmax,dxmax,drmax;
      int dtt,dxx,dra, dtr,dxr,drr;
      double torsum,rotsum,trxsum, tormax,rotmax,trxmax, 
         torave,rotave,trxave;
      double tormin,rotmin,trxmin, deltae,dmin,etest,eres,del,del4,dvdw,dvdw4,dhb2;
      double etot1,eel1,eel41,evdw1,evdw41,ehb1;
      int numtor0,numrot0,numtrx0,kvar0;
      int ntres, nrres, nxres, ntor;
      String torres, rotres, trxres, resnam;
      double da,db,dg, sumx,sumrx,sumrd;
      double d1o,d1n, angle;
      int lskip, nomega;
      double vecl,betak;
      double eold,eeold,emod;
      double ostep;
      int ncb, nfail, nsample;
      double sum_etot, sum_eprotsub, sum_esubwat, sum_esub, sum_eprot, sum_protwat, sum_wat, sum_suball;
      
      // pi comes from acos(-1), and tau converts radians to degrees (about 57.3), so a cosine of 0
      // later becomes acos(0)*tau = 90 degrees.
      pi = Math.acos(-1.0);
      tau = 180.0/pi;
      // The shift convergence test near the end of the loop compares these thresholds with the
      // largest torsion, rotation and translation change of a cycle.
      tormin = YetiX.tormin;    // Minimum shifts (yeti.par shifttor, shiftrot, shifttrans)
      rotmin = YetiX.rotmin;
      trxmin = YetiX.trxmin;
      
      YetiX.logText.append(" Starting energy minimization...\n");
      // Clearing stopFlag means a stop request left from an earlier run cannot abort this one;
      // eminFlag stays false until the starting energy is about to be computed.
      YetiX.stopFlag = false;
      YetiX.eminFlag = false;
      
      Minimize.hbgeom(0);
      ncb = 0;
      YetiX.enb_constr = 0.0;
      nfail = 0;
      nsample = 0;
      sum_etot = 0.0;
      sum_eprotsub = 0.0;
      sum_esubwat = 0.0;
      sum_esub = 0.0;
      sum_eprot = 0.0;
      sum_protwat = 0.0;
      sum_wat = 0.0;
      sum_suball = 0.0;
      
      // Counts residues by watching the residue id in arnum[n][1] change between consecutive
      // atoms, so each residue's atoms must be contiguous: ids 5,5,6,6,5 give three residues, not
      // two. The same counting rule is reused below to map atoms onto varin and varres rows.
      YetiX.inpres = 0;
      nxres = -1;
      
      // Set YetiX.inpres = total number of residues in system
      
      for (n=1; n<=YetiX.natom; n++) {
         if( nxres != YetiX.arnum[n][1] ) {
            nxres = YetiX.arnum[n][1];
            YetiX.inpres = YetiX.inpres + 1;
         }
      }
      
      YetiX.kvar = 0;
      numtor = 0;
      numtrx = 0;
      numrot = 0;
      
      // VARIN codes for rotatables: 1st = translation,  2nd = rotation, from 3rd on = torsions
      // VARIN(n,m)=0  Freeze an input degree of freedom
      // VARRES(n) = 0 (freeze all input DOFs of residue), VARRES(n) = 1 (free residue)

      if( YetiX.reftyp == 's' ) {
         // No refinement
         for (n=1; n<=YetiX.inpres; n++) {
            // In mode 's' every residue loses its varres flag and all 62 varin slots, so kvar ends
            // at zero and the run stops after reporting a single-point energy.
            YetiX.varres[n] = 0;
            for(m=0; m<62; m++) YetiX.varin[n][m] = 0;
         }
      }
      
      if( YetiX.reftyp == 'z' || YetiX.reftyp == 'i' ) {
         // Zone refinement mode. Locate any residues having at least one
         // atom within radius sr of any zone point.
         sr2 = Math.pow(YetiX.sr,2.0);
         // Squared distances are compared with sr2, which avoids a square root for each atom and
         // zone point; with sr = 6, an atom within 36 squared units of any zone point qualifies.
         nzone = 0;
         // nfetch holds the residue most recently added to zlist. Once one atom of a residue lies
         // inside the zone, its remaining atoms and zone points are skipped, so the residue is
         // listed only once as long as its atoms are contiguous.
         nfetch = -1;
         for (n=1; n<=YetiX.natom; n++) {
            for (m=1; m<=YetiX.nscoop; m++) {
               if( YetiX.arnum[n][1] != nfetch ) {
                  dx = YetiX.coords[n][0] - YetiX.zone[m][0];
                  dy = YetiX.coords[n][1] - YetiX.zone[m][1];
                  dz = YetiX.coords[n][2] - YetiX.zone[m][2];
                  ds2 = dx*dx + dy*dy + dz*dz;
                  if( ds2 <= sr2 ) {
                     nfetch = YetiX.arnum[n][1];
                     nzone = nzone + 1;
                     YetiX.zlist[nzone] = YetiX.arnum[n][1];
                     // In mode 'i', the first ligand residue found in the zone (arnum[n][10]
                     // nonzero) is taken back out of zlist and the mode drops to 'z'. Because
                     // nfetch already points at that residue, its other atoms stay skipped. A
                     // later ligand residue is added normally, because the mode test now fails.
                     if( YetiX.arnum[n][10] != 0 && YetiX.reftyp == 'i' ) {
                        // A ligand lies within the zone: freeze it and switch to plain zone mode
                        nzone = nzone-1;
                        YetiX.reftyp = 'z';
                        YetiX.logText.append(String.format("Freezing ligand %-15s\n",
                              YetiX.arlab[YetiX.arnum[n][0]]));
                        YetiX.wlog(String.format(" Freezing ligand %-15s\n",
                              YetiX.arlab[YetiX.arnum[n][0]]));
                     }
                  }
               }
            }
         }
         YetiX.logText.append(String.format(" Zone refinement includes %d residues\n",nzone));
         YetiX.wlog(String.format(" Zone refinement includes %d residues\n",nzone));
       
         // Freeze all residues outside the zone
         for (n=1; n<=YetiX.inpres; n++) {
            // Linear search of zlist; when residue n is absent the loop runs out with m = nzone+1.
            // With zlist = {3, 7}, residue 5 leaves m = 3 > 2, so it is frozen.
            for (m=1; m<=nzone; m++) {
               if( n == YetiX.zlist[m] ) break;
            }
            if( m > nzone ) {
               YetiX.varres[n] = 0;
               for(m=0; m<62; m++) YetiX.varin[n][m] = 0;
            }
         }
      }
      
      // Only residues named WAT or OHM keep their degrees of freedom, and every other residue is
      // frozen. nres recounts residues in atom order so that it matches the row numbering of varin
      // and varres.
      if( YetiX.reftyp == 'w' ) {
         // Only waters (WAT, OHM) remain free
         n2res = -1;
         nres = 0;
         for (n=1; n<=YetiX.natom; n++) {
            if( n2res != YetiX.arnum[n][1] ) {
               n2res = YetiX.arnum[n][1];
               nres = nres + 1;
               if( YetiX.arnam[n][1].equals("WAT") || 
                     YetiX.arnam[n][1].equals("OHM") ) {
                        // Purposely left blank
               } else {
                  YetiX.varres[nres] = 0;
                  for(m=0; m<62; m++) YetiX.varin[nres][m] = 0;
               }
            }
         }
      }
      
      // Slot 0 is translation, slot 1 rotation and slot m+2 torsion m; slot 2 is left untouched.
      // TYR keeps only torsion 3 (slot 5); THR, SER and CYS keep only torsion 2 (slot 4); LYS
      // keeps only torsion 5 (slot 7). Waters lose translation but keep rotation, and every other
      // residue is frozen outright.
      if( YetiX.reftyp == 'h' ) {
         // Hinge refinement; all side chains locked except for key movers
         n2res = -1;
         nres = 0;
         for (n=1; n<=YetiX.natom; n++) {
            if( n2res != YetiX.arnum[n][1] ) {
               n2res = YetiX.arnum[n][1];
               nres = nres + 1;
               resnam = YetiX.arnam[n][1];
               if( resnam.equals("TYR") ) {
                  YetiX.varin[nres][0] = 0;
                  YetiX.varin[nres][1] = 0;
                  for(m=3; m<62; m++) YetiX.varin[nres][m] = 0;
                  // The free slot is set after the clearing loop so that it survives. varres is
                  // not touched, so the residue's atoms stay mobile for the energy routines.
                  YetiX.varin[nres][5] = 1;
               } else if( resnam.equals("THR") || resnam.equals("SER") ||
                     resnam.equals("CYS") ) {
                        YetiX.varin[nres][0] = 0;
                        YetiX.varin[nres][1] = 0;
                        for(m=3; m<62; m++) YetiX.varin[nres][m] = 0;
                        YetiX.varin[nres][4] = 1;
               } else if( resnam.equals("LYS") ) {
                           YetiX.varin[nres][0] = 0;
                           YetiX.varin[nres][1] = 0;
                           for(m=3; m<62; m++) YetiX.varin[nres][m] = 0;
                           YetiX.varin[nres][7] = 1;
               } else if( YetiX.arnam[n][1].equals("WAT") || YetiX.arnam[n][1].equals("OHM") ) {
                  // Waters: no translation
                  YetiX.varin[nres][0] = 0;
               } else {
                  YetiX.varres[nres] = 0;
                  for(m=0; m<62; m++) YetiX.varin[nres][m] = 0;
               }
            }
         }
      }
      
      // Single residue: no global translation or rotation
      if( YetiX.inpres == 1 ) {
         // Slots 0 and 1 are cleared for the one residue, leaving it torsions only. The assignment
         // repeats once per atom, but every atom shares the same residue id, so it always hits the
         // same row.
         for (n=1; n<=YetiX.natom; n++) {
            YetiX.varin[YetiX.arnum[n][1]][0] = 0;
            YetiX.varin[YetiX.arnum[n][1]][1] = 0;
         }
      }
      
      /* Mark atoms of frozen residues as fixed, then count the degrees of freedom */
      n2res = -1;
      nres = 0;
      for (n=1; n<=YetiX.natom; n++) {
         if( n2res != YetiX.arnum[n][1] ) {
            n2res = YetiX.arnum[n][1];
            nres = nres + 1;
         }
         // Set array of fixed atoms used in energetics routines
         if( YetiX.varres[nres] == 0 ) YetiX.arnum[n][3] = 1;
      }
      
      // Each torsion slot 3 to 61 that equals 1 adds one variable. Rotation and translation add
      // three each (x, y, z) when their slot is positive, because those slots hold a first-atom id
      // rather than a plain flag.
      for (n=1; n<=YetiX.inpres; n++) {
         for (m=1; m<60; m++) {
            if( YetiX.varin[n][m+2] == 1 ) {
               numtor = numtor + 1;
            }
         }
         if( YetiX.varin[n][1] > 0 ) numrot = numrot + 3;
         if( YetiX.varin[n][0] > 0 ) numtrx = numtrx + 3;
      }
      
      // These starting counts stay fixed as the RMS denominators, even after the freezing protocol
      // lowers numtor, numrot and numtrx.
      numtor0 = numtor;
      numrot0 = numrot;
      numtrx0 = numtrx;
      
      // Example: 10 free torsions, two rotating residues and one translating residue give kvar =
      // 10 + 6 + 3 = 19. kvar0 keeps this value for the freezing report.
      YetiX.kvar = numtor + numrot + numtrx;
      kvar0 = YetiX.kvar;
      
      YetiX.logText.append(String.format(" %5d Torsional degrees of freedom\n",numtor));
      YetiX.logText.append(String.format(" %5d Rotational degrees of freedom\n",numrot));
      YetiX.logText.append(String.format(" %5d Translational degrees of freedom\n",numtrx));
      YetiX.logText.append(String.format(" %5d Degrees of freedom\n\n",YetiX.kvar));
      YetiX.wlog(" Summary of assigned variables :\n");
      YetiX.wlog(String.format(" %5d Torsional degrees of freedom\n",numtor));
      YetiX.wlog(String.format(" %5d Rotational degrees of freedom\n",numrot));
      YetiX.wlog(String.format(" %5d Translational degrees of freedom\n",numtrx));
      YetiX.wlog(" -------------------------------------\n");
      YetiX.wlog(String.format(" %5d Degrees of freedom\n\n",YetiX.kvar));
      
      // Both lists must exist before the first energy evaluation. The nonbonded list receives the
      // current ncycle before the counter is reset to zero.
      Minimize.torsionList();
      Minimize.nonbondedList(Minimize.ncycle); // Builds a list of nb's
      
      // Cycle 0 stores the starting energy in esave[0], so the first pass of the loop compares its
      // energy against it.
      Minimize.ncycle = 0;
      // ostep only feeds the step-length log and stays 0 until the second cycle.
      ostep = 0.0;
      YetiX.gstep = 1.0;   // Set initial length
      
      /* Calculate initial energy and save results for printout */
      
      YetiX.eminFlag = true;
      // ncycle was just reset, so the energ0(1) branch is the one taken here.
      if( Minimize.ncycle == 0 ) {
         Minimize.energ0(1);
      } else {
         Minimize.energ0(0);
      }
      Minimize.esave[Minimize.ncycle] = YetiX.etot;
      // etest is the reference for deciding when to rebuild the nonbonded list, and it moves
      // forward each time the list is refreshed.
      etest = YetiX.etot;

      // With no free variables the energy is reported as the system's energy rather than as a
      // starting point.
      if( YetiX.kvar == 0 ) {
         YetiX.logText.append(String.format(" Energy of system : %.6e kcal/mol\n",Minimize.esave[Minimize.ncycle]));
      } else {
         YetiX.logText.append(String.format(" Starting energy : %.6e kcal/mol\n",Minimize.esave[Minimize.ncycle]));
      }
      if( Minimize.ncycle == 0 ) {
         YetiX.logText.append(" ----------------------------------------\n");
         YetiX.logText.append(String.format(" 1-4 El :  %16.6e | 1-4 vdW:  %16.6e | Torsion:  %16.6e\n",YetiX.eel4,YetiX.evdw4,YetiX.etor));
         YetiX.logText.append(String.format(" nb El  :  %16.6e | nb vdW :  %16.6e | H-Bond :  %16.6e\n",
               YetiX.eel,YetiX.evdw,YetiX.ehb));
         if( YetiX.nconstr > 0 || YetiX.grid_constr > 0.0) 
            YetiX.logText.append(String.format(" E[cstr/grid]:  %16.6e\n",YetiX.enb_constr));
         if( YetiX.hb_act > 0 )
            YetiX.logText.append(String.format(" E[amp/Hbond]:  %16.6e\n",YetiX.ehb_amplif));
      }
      
      if( YetiX.kvar == 0 ) {
         YetiX.wlog(String.format("\n Energy of system : %.6e kcal/mol\n",Minimize.esave[Minimize.ncycle]));
      } else {
         YetiX.wlog(String.format("\n Starting energy : %.6e kcal/mol\n",Minimize.esave[Minimize.ncycle]));
      }
      YetiX.wlog(" ----------------------------------------\n");
      YetiX.wlog(String.format(" 1-4 El :  %16.6e | 1-4 vdW:  %16.6e | Torsion:  %16.6e\n",YetiX.eel4,YetiX.evdw4,YetiX.etor));
      YetiX.wlog(String.format(" nb El  :  %16.6e | nb vdW :  %16.6e | H-Bond :  %16.6e\n",
            YetiX.eel,YetiX.evdw,YetiX.ehb));
      if( YetiX.nconstr > 0 || YetiX.grid_constr > 0.0) 
         YetiX.wlog(String.format(" E[cstr/grid]:  %16.6e\n",YetiX.enb_constr));
      if( YetiX.hb_act > 0 )
         YetiX.wlog(String.format(" E[amp/Hbond]:  %16.6e\n",YetiX.ehb_amplif));
      
      // Print metal ion terms
      for (n=1; n<=YetiX.jmet; n++) {
         // meset1[n][0][0] gives an atom of metal site n, whose name and number label the line;
         // mcdata columns 28 to 30 are printed as stored.
         n1 = YetiX.meset1[n][0][0];
         if( Minimize.ncycle == 0 )
            YetiX.logText.append(String.format(" %-4s %d: E[rad]:%8.3f, E[dir]:%8.3f, Symm=%-3s:%6.3f - Dirc:%6.3f\n", 
                  YetiX.arnam[n1][0], YetiX.arnum[n1][0], 
                  YetiX.emet[n], YetiX.mcdata[n][30],
                  YetiX.cotype[n], YetiX.mcdata[n][28], YetiX.mcdata[n][29]) );
         YetiX.wlog(String.format(" %-4s %d: E[rad]:%8.3f, E[dir]:%8.3f, Symm=%-3s:%6.3f - Dirc:%6.3f\n", 
               YetiX.arnam[n1][0], YetiX.arnum[n1][0],
               YetiX.emet[n], YetiX.mcdata[n][30],
               YetiX.cotype[n], YetiX.mcdata[n][28], YetiX.mcdata[n][29]) );
      }

      // Collect terms
      YetiX.eprot = YetiX.energyPartition[0] + YetiX.energyPartition[1] + YetiX.energyPartition[2] + 
            YetiX.energyPartition[3] + YetiX.energyPartition[4];
      YetiX.eprotsub = YetiX.energyPartition[5] + YetiX.energyPartition[6] + 
            YetiX.energyPartition[7] + YetiX.energyPartition[8] + YetiX.energyPartition[23];
      YetiX.esub = YetiX.energyPartition[9] + YetiX.energyPartition[10] + 
            YetiX.energyPartition[11] + YetiX.energyPartition[12];
      YetiX.eprotwat = YetiX.energyPartition[13] + YetiX.energyPartition[14] +
            YetiX.energyPartition[15] + YetiX.energyPartition[22];
      YetiX.ewat = YetiX.energyPartition[16] + YetiX.energyPartition[17] + YetiX.energyPartition[18];
      YetiX.esubwat = YetiX.energyPartition[19] + YetiX.energyPartition[20] + YetiX.energyPartition[21];

      String str = String.format("Starting energy: %.3f kcal/mol; E[Pro-Lig] = %.3f (Ele = %.3f, vdW = %.3f, Hbd = %.3f, Mtl = %.3f); E[Lig-Slv] = %.3f",
            Minimize.esave[Minimize.ncycle],YetiX.eprotsub,YetiX.energyPartition[5],YetiX.energyPartition[6],YetiX.energyPartition[7],
            YetiX.energyPartition[8],YetiX.esubwat);
      // The window title shows the starting total with its protein-ligand breakdown; each accepted
      // cycle replaces it with a shorter progress line.
      YetiX.frame.setTitle(str);

      // Print partitioning
      YetiX.wlog("\n Energy Partitioning\n");
      YetiX.wlog("-------------------\n");
      YetiX.wlog(String.format(" Protein-Protein:    %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Mtl = %.3f, Tor = %.3f)\n",
         YetiX.eprot,YetiX.energyPartition[0],YetiX.energyPartition[1],YetiX.energyPartition[2],
         YetiX.energyPartition[3],YetiX.energyPartition[4]));
      YetiX.wlog(String.format(" Protein-Ligand(s):  %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Mtl = %.3f, Tor = %.3f)\n",
         YetiX.eprotsub,YetiX.energyPartition[5],YetiX.energyPartition[6],YetiX.energyPartition[7],
         YetiX.energyPartition[8],YetiX.energyPartition[23]));
      YetiX.wlog(String.format(" Ligand(s)-internal: %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Tor = %.3f)\n",
         YetiX.esub,YetiX.energyPartition[9],YetiX.energyPartition[10],YetiX.energyPartition[11],
         YetiX.energyPartition[12]));
      YetiX.wlog(String.format(" Protein-Solvent:    %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f, Mtl = %.3f)\n",
         YetiX.eprotwat,YetiX.energyPartition[13],YetiX.energyPartition[14],YetiX.energyPartition[15],
         YetiX.energyPartition[22]));
      YetiX.wlog(String.format(" Solvent-Solvent:    %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f)\n",
         YetiX.ewat,YetiX.energyPartition[16],YetiX.energyPartition[17],YetiX.energyPartition[18]));      
      YetiX.wlog(String.format(" Ligand(s)-Solvent:  %16.6e (Ele = %.3f, VdW = %.3f, Hbd = %.3f)\n",
          YetiX.esubwat,YetiX.energyPartition[19],YetiX.energyPartition[20],YetiX.energyPartition[21]));
      YetiX.wlog("\n");

      // Above code executed, check for single-point energy evaluation
      if( YetiX.kvar == 0 ) {
         // Single-point path: after the energy report the thread stops without entering the loop,
         // and coordinates are neither moved nor sent to the display.
         setStop(true);
         YetiX.logText.append(" Single point energy...\n");
          YetiX.eminFlag = false;
         return;
      }
      
      // extflg stays 's' through the first cycle's step-length calls and becomes 't' once a
      // cycle's energy is accepted.
      Minimize.extflg = 's';
      
      /* Save initial energy terms for later reference */
      Minimize.etot0 = YetiX.etot;
      // The totals from the full energ0 evaluation are kept as the baseline for the offsets
      // computed after energ2.
      Minimize.eel0  = YetiX.eel;
      Minimize.eel40 = YetiX.eel4;
      Minimize.evdw0 = YetiX.evdw;
      Minimize.evdw40= YetiX.evdw4;
      Minimize.ehb0  = YetiX.ehb;
      Minimize.etor0 = YetiX.etor;
      for (n=1; n<=YetiX.jmet; n++) {
         Minimize.emet0[n] = YetiX.emet[n];
         Minimize.emc0[n]  = YetiX.emc[n];
      }
      
      // The constraint baseline is saved only when explicit constraints exist; a grid constraint
      // alone does not set ecst0.
      if( YetiX.nconstr > 0 ) Minimize.ecst0 = YetiX.enb_constr;
      
      // energ2 re-evaluates the energy with its own set of terms. eres carries the gap to the full
      // total and is added to every cycle's etot, which keeps esave comparable with esave[0].
      // Example: etot0 = -500 and energ2 giving -480 yield eres = -20, so a later etot of -490 is
      // saved as -510.
      Minimize.energ2();
      eres = Minimize.etot0 - YetiX.etot;   /* Residual energy change due to excluded terms */
      
      /* Save delta energy terms */
      
      del = Minimize.eel0 - YetiX.eel;
      // The per-term offsets del, del4, dvdw, dvdw4, dhb2 and dmet are the same kind of gap as
      // eres; they are added back only when the per-cycle terms are printed.
      del4 = Minimize.eel40 - YetiX.eel4;
      dvdw = Minimize.evdw0 - YetiX.evdw;
      dvdw4 = Minimize.evdw40 - YetiX.evdw4;
      dhb2 = Minimize.ehb0 - YetiX.ehb;
      for (n=1; n<=YetiX.jmet; n++) dmet[n] = Minimize.emet0[n] - YetiX.emet[n];

      YetiX.logText.append(" Loading variable non-bonded arrays...\n");
      // setupv loads the variable nonbonded arrays from the list built above, and it is called
      // again whenever the list is rebuilt.
      Minimize.setupv();
      
      // Each pass takes one step. Every stop condition returns from inside the loop, and the
      // maxcyc check returns as soon as ncycle reaches maxcyc.
      while( Minimize.ncycle < YetiX.maxcyc ) {
         
         // Set coordinates to display
         YetiX.transferToDisplay();
         // Sending coordinates to the display at the top of each cycle shows the geometry accepted
         // in the previous cycle.
         YetiX.canvas.display();
         
         Minimize.ncycle = Minimize.ncycle + 1;
         sumx=0.0;
         sumrx=0.0;
         sumrd=0.0;
         
         // grad[n][k][1] is the current gradient and grad[n][k][0] the previous one, which
         // Fletcher-Reeves needs. With k = m+6, slots 0-2 are translation, 3-5 rotation and 7
         // onward torsion m. The copy covers rows 1 to 1999 whatever inpres is, and it must run
         // before deriv overwrites the current column.
         for (n=1; n<2000; n++) {
            for (m=-6; m<60; m++) {
               YetiX.grad[n][m+6][0] = YetiX.grad[n][m+6][1];    // Keep previous gradient
            }
         }
         
         /*  Calculate derivatives w.r.t. each dof.for current coords */
         Minimize.deriv();
         
         /*
        ================================================
        Calculate maximum gradient of each variable class
        ================================================
        */
         
         dtmax = 0.0;
         // Each maximum keeps the signed gradient with the largest magnitude. dtt, dra and dxx
         // record the component, and dtr, drr and dxr the atom id used to name it in the log; all
         // stay 0 when no variable of that class is free.
         drmax = 0.0;
         dxmax = 0.0;
         dtt = 0;
         dra = 0;
         dxx = 0;
         dtr = 0;
         drr = 0;
         dxr = 0;
         
         // Residues with a nonzero slot 2 add every nonzero torsion slot to the sum of squares,
         // including slots frozen to -1, while only positive slots compete for the maximum. dtr
         // takes slot 2, an atom id that later labels the log line.
         for (n=1; n<=YetiX.inpres; n++) {
            if( YetiX.varin[n][2] != 0 ) {
               for (m=1; m<60; m++) {
                  if( YetiX.varin[n][m+2] != 0 ) {
                     sumx = sumx + Math.pow(YetiX.grad[n][m+6][1],2.0);
                     if( YetiX.varin[n][m+2] > 0 ) {
                        if( Math.abs(YetiX.grad[n][m+6][1]) > Math.abs(dtmax) ) {
                           dtmax = YetiX.grad[n][m+6][1];
                           dtt = m;
                           dtr = YetiX.varin[n][2];
                        }
                     }
                  }
               }
            }
         }
         
         // Translation uses gradient slots 0-2; dxx = m+7 turns m = -6..-4 into axes 1 to 3 for
         // the log.
         for (n=1; n<=YetiX.inpres; n++) {
            if( YetiX.varin[n][0] != 0 ) {
               sumrd = sumrd + Math.pow(YetiX.grad[n][0][1],2.0) + 
                     Math.pow(YetiX.grad[n][1][1],2.0) + 
                     Math.pow(YetiX.grad[n][2][1],2.0);
               for (m=-6; m<=-4; m++) {
                  if( YetiX.varin[n][0] > 0 ) {
                     if( Math.abs(YetiX.grad[n][m+6][1]) > Math.abs(dxmax) ) {
                        dxmax = YetiX.grad[n][m+6][1];
                        dxx = m+7;
                        dxr = YetiX.varin[n][0];
                     }
                  }
               }
            }
         }
         
         // Rotation uses gradient slots 3-5; dra = m+4 maps m = -3..-1 to axes 1 to 3.
         for (n=1; n<=YetiX.inpres; n++) {
            if( YetiX.varin[n][1] != 0 ) {
               sumrx = sumrx + Math.pow(YetiX.grad[n][3][1],2.0) + 
                     Math.pow(YetiX.grad[n][4][1],2.0) +
                     Math.pow(YetiX.grad[n][5][1],2.0);
               for (m=-3; m<=-1; m++) {
                  if( YetiX.varin[n][1] > 0 ) {
                     if( Math.abs(YetiX.grad[n][m+6][1]) > Math.abs(drmax) ) {
                        drmax = YetiX.grad[n][m+6][1];
                        dra = m+4;
                        drr = YetiX.varin[n][1];
                     }
                  }
               }
            }
         }  
         
         if( numtor > 0 ) { 
            // The RMS uses the starting torsion count: squares summing to 0.04 over numtor0 = 4
            // give rms1 = 0.1. A class with no free variables gets RMS 0, so it passes the
            // gradient test.
            Minimize.rms1 = Math.sqrt(sumx/numtor0);
            YetiX.wlog(String.format(" Max. torsion gradient:    %-15s; w %2d; dtor = %10.3e\n",
                  YetiX.arlab[dtr],dtt,dtmax));
         }else{
            Minimize.rms1 = 0.0;
         }
         
         if( numrot > 0 ) { 
            Minimize.rms2 = Math.sqrt(sumrx/numrot0);
            YetiX.wlog(String.format(" Max. rotation gradient:   %-15s; r %2d; drot = %10.3e\n",
                  YetiX.arlab[drr],dra,drmax));
         }else{
            Minimize.rms2 = 0.0;
         }
         
         if( numtrx > 0 ) {
            Minimize.rms3 = Math.sqrt(sumrd/numtrx0);
            YetiX.wlog(String.format(" Max. translation gradient:%-15s; t %2d; dtrs = %10.3e\n",
                  YetiX.arlab[dxr],dxx,dxmax));
         }else{
            Minimize.rms3 = 0.0;
         }
         YetiX.wlog(String.format(" RMS part.deriv :  Tors =%10.3e  Rot =%10.3e  Trans =%10.3e\n",
               Minimize.rms1,Minimize.rms2,Minimize.rms3));
         
         /*
        ================================================
        Search direction: steepest descent for torsions; for rotations
        and translations steepest descent during the first nsd cycles,
        Fletcher-Reeves conjugate gradient afterwards.
        ================================================ */
            
         for (n=1; n<=YetiX.inpres; n++) {
            // Torsions always take the plain negative gradient as their direction.
            if( YetiX.varin[n][2] > 0 ) {
               for (m=1; m<60; m++) {
                  if( YetiX.varin[n][m+2] > 0 ) YetiX.dirvec[n][m+6] = -YetiX.grad[n][m+6][1];
               }
            }
            // Rotations use plain steepest descent for the first nsd cycles. After that, betak is
            // the ratio of this cycle's squared rotation gradient to last cycle's for the residue,
            // and it blends in the old direction still held in dirvec. Example: squares summing to
            // 0.25 now and 1.0 before give betak = 0.25, so the direction becomes -g + 0.25 times
            // the previous one.
            if( YetiX.varin[n][1] > 0 )  {
               for (m=-3; m<=-1; m++) {
                  if (Minimize.ncycle<=YetiX.nsd) {
                     YetiX.dirvec[n][m+6] = -YetiX.grad[n][m+6][1];
                  }else{
                     // Fletcher-Reeves method
                     betak=(Math.pow(YetiX.grad[n][3][1],2.0)+
                           Math.pow(YetiX.grad[n][4][1],2.0)+
                           Math.pow(YetiX.grad[n][5][1],2.0))/
                           (Math.pow(YetiX.grad[n][3][0],2.0)+
                                 Math.pow(YetiX.grad[n][4][0],2.0)+
                                 Math.pow(YetiX.grad[n][5][0],2.0));
                     YetiX.dirvec[n][m+6] = -YetiX.grad[n][m+6][1]+betak*YetiX.dirvec[n][m+6];  
                  }
               }
            }
            // Translations follow the same rule on gradient slots 0-2, with their own betak for
            // each residue.
            if( YetiX.varin[n][0] > 0 ) {
               for (m=-6; m<=-4; m++) {
                  if( Minimize.ncycle <= YetiX.nsd ) {
                     YetiX.dirvec[n][m+6] = -YetiX.grad[n][m+6][1];
                  } else {
                     // Fletcher-Reeves method
                     betak = (Math.pow(YetiX.grad[n][0][1],2.0)+
                           Math.pow(YetiX.grad[n][1][1],2.0)+
                           Math.pow(YetiX.grad[n][2][1],2.0))/
                           (Math.pow(YetiX.grad[n][0][0],2.0)+
                                 Math.pow(YetiX.grad[n][1][0],2.0)+
                                 Math.pow(YetiX.grad[n][2][0],2.0));
                     YetiX.dirvec[n][m+6] = -YetiX.grad[n][m+6][1] + betak*YetiX.dirvec[n][m+6];   
                  }
               }
            }
         }
         
         // The step-length routines run only after every direction is set. ostep captures the
         // previous global step before autoStepG replaces gstep, so the log can show both; on
         // cycle 1 only the current value is printed.
         Minimize.autoStepL(Minimize.ncycle);
         if( Minimize.ncycle > 1 ) ostep = YetiX.gstep;
         Minimize.autoStepG();      // Global step length
         if( Minimize.ncycle == 1 ) { 
            YetiX.wlog(String.format(" Global step length: %10.3e\n",YetiX.gstep));
         } else {
            YetiX.wlog(String.format(" Global step length (current/last): %10.3e %10.3e\n",YetiX.gstep,ostep));
         }
         
         // eres is added so the saved energy stays on the scale of esave[0], which was computed
         // with the full set of terms.
         Minimize.esave[Minimize.ncycle] = YetiX.etot + eres;  // Save total energy
         YetiX.logText.append(String.format(" Energy (cycle %d): %.3f kcal/mol\n", Minimize.ncycle, Minimize.esave[Minimize.ncycle]));
         YetiX.wlog(String.format("\n Energy (cycle %3d) : %16.6e kcal/mol\n",Minimize.ncycle, Minimize.esave[Minimize.ncycle]));
         YetiX.wlog(" ----------------------------------------------\n");
         // The printed terms add back the offsets saved after energ2, putting them on the same
         // scale as the starting printout; the torsion term is printed without an offset.
         YetiX.wlog(String.format(" 1-4 El :  %16.6e | 1-4 vdW:  %16.6e | Torsion:  %16.6e\n",
               YetiX.eel4+del4,YetiX.evdw4+dvdw4,YetiX.etor));
         YetiX.wlog(String.format(" nb El  :  %16.6e | nb vdW :  %16.6e | H-Bond :  %16.6e\n",
               YetiX.eel+del,YetiX.evdw+dvdw,YetiX.ehb+dhb2));
         if( YetiX.nconstr > 0 || YetiX.grid_constr > 0.0) 
            YetiX.wlog(String.format(" E[cstr/grid]:  %16.6e\n",YetiX.enb_constr));
         if( YetiX.hb_act > 0 )
            YetiX.wlog(String.format(" E[amp/Hbond]:  %16.6e\n",YetiX.ehb_amplif));
         for (n=1; n<=YetiX.jmet; n++) {
            n1 = YetiX.meset1[n][0][0];
            YetiX.wlog(String.format(" %-4s %d: E[rad]:%8.3f, E[dir]:%8.3f, Symm=%-3s:%6.3f - Dirc:%6.3f\n", 
                  YetiX.arnam[n1][0], YetiX.arnum[n1][0],
                  YetiX.emet[n], YetiX.mcdata[n][30],
                  YetiX.cotype[n], YetiX.mcdata[n][28], YetiX.mcdata[n][29]) );
         }
         
         /*
          ================================================
		  Compare energies - stop if the energy did not decrease
          ================================================
          */
         
         deltae = Minimize.esave[Minimize.ncycle] - Minimize.esave[Minimize.ncycle-1];
         // Any rise, or a drop smaller than 0.0001, ends the run: a change of -0.00005 is greater
         // than dmin and stops, while -0.001 continues. noSuccess and doEnd are called before the
         // thread signals its stop.
         dmin = -0.0001;
         if( deltae > dmin ){
            Minimize.noSuccess();
            Minimize.doEnd();
            
            setStop(true);
            YetiX.logText.append(" The minimizer thread stopped, system relaxed\n");
            YetiX.eminFlag = false;
            
            // Set minimized coordinates
            YetiX.transferToDisplay();
            YetiX.canvas.display();
            
            return;
         }

         /*
          =================================================
       	  Energy has decreased , accept this geometry and
       		continue to the next line-optimization.
          =================================================
          */

         Minimize.extflg = 't';
         // The sums and maxima reset here summarize the step just taken, both for the log and for
         // the shift convergence test.
         torsum = 0.0;
         tormax = 0.0;
         rotsum = 0.0;
         rotmax = 0.0;
         trxsum = 0.0;
         trxmax = 0.0;
         ntres = 0;
         nrres = 0;
         nxres = 0;
         ntor = 0;
         
         /*
          Calculate torsional changes, max rigid-body rotation,
          and maximum translation as measured from the saved position
          */
        
         if( numtor > 0 ) {
            // Torsion changes come straight from torstep. tormax keeps its sign, and ntres records
            // the slot-2 atom id that names the residue.
            for (n=1; n<=YetiX.inpres; n++) {
               if( YetiX.varin[n][2] > 0 ) {
                  for (m=1; m<60; m++) {
                     if( YetiX.varin[n][m+2] > 0 ) {
                        torsum = torsum + Math.abs( YetiX.torstep[n][m] );
                        if( Math.abs( YetiX.torstep[n][m] ) > Math.abs(tormax) ) {
                           tormax = YetiX.torstep[n][m];
                           torres = YetiX.arnam[YetiX.varin[n][2]][1];  
                           ntres = YetiX.varin[n][2];
                           ntor = m;
                        }
                     }
                  }
               }
            }
            // The average divides by the current numtor, which shrinks as torsions are frozen.
            torave = torsum/numtor;
         } else {
            torave = 0.0;
            torres = "";
            ntres = 0;
            ntor = 0;
         }
         
         if( numrot > 0 ) {
            for (n=1; n<=YetiX.inpres; n++) {
               if( YetiX.varin[n][1] > 0 ) {
                  nstart = YetiX.varin[n][1];            // ID of first atom of current residue
                  resnam = YetiX.arnam[nstart][1];
                  // The rotation vector runs from the centre atom nrot to a neighbour n1. WAT uses
                  // its first atom and the next one. Ligand groups take their atom count and
                  // centre from iatoms and icents, and step back to nrot-1 when nrot+1 would leave
                  // the group; for example, group atoms 100-104 with centre 104 use atom 103. OHM
                  // uses its two atoms.
                  if( resnam.equals("WAT") ) {
                     nlatom = 3;
                     nrot = nstart;
                     n1 = nrot+1;                        // Vector will be nrot to n1 ;
                  } else if( YetiX.arnum[nstart][10] != 0 ) {
                     nlatom = YetiX.iatoms[YetiX.arnum[nstart][10]];   // Atoms in group
                     nrot = YetiX.icents[YetiX.arnum[nstart][10]];           // Center of rotation
                     n1 = nrot+1;
                     if( nrot+1 > (nstart+nlatom-1) ) n1 = nrot-1;
                  } else if( resnam.equals("OHM") ) {
                     nlatom = 2;
                     nrot = nstart;
                     n1 = nrot+1;
                  }
                  
                  /*
                  ================================================
                  Estimate the rotation angle from the old and new
                  orientation vectors
                  ================================================
                  */
                  d1o = 0.0;
                  // The vectors compare savcrd, the geometry saved at the last accepted cycle,
                  // with the current coordinates.
                  d1n = 0.0;
                  angle = 0.0;
                  for (i=1; i<=3; i++) {
                     v1o[i] = YetiX.savcrd[n1][i-1]-YetiX.savcrd[nrot][i-1]; 
                     v1n[i] = YetiX.coords[n1][i-1]-YetiX.coords[nrot][i-1];  
                  }
                  // A two-atom group has only one direction, so the angle is the one between the
                  // old and new bond vectors. The cosine is clamped to [-1, 1] so rounding cannot
                  // push acos out of its domain, and a zero-length vector gives 0. Example:
                  // perpendicular vectors give cosine 0, which is 90 degrees.
                  if( nlatom == 2 ) {
                     for (i=1; i<=3; i++) {
                        d1o = d1o + v1o[i]*v1o[i];
                        d1n = d1n + v1n[i]*v1n[i];
                     }
                     d1o = Math.sqrt(d1o);
                     d1n = Math.sqrt(d1n);
                     for (i=1; i<=3; i++) {
                        angle = angle + v1o[i]*v1n[i];
                     }
                     if( !( d1o==0.0 || d1n==0.0 ) ) {
                        angle = angle/(d1o*d1n);
                        if( angle > 1.0 ) {
                           angle = 1.0;
                        } else if( angle < -1.0 ) {
                           angle = -1.0;
                        }
                        angle = Math.acos(angle)*tau;
                     } else {
                        angle = 0.0;
                     }
                     
                  } else if( nlatom >= 3 ) {
                     // Compare the normals of the planes spanned by two vectors
                     if( resnam.equals("WAT") ) {
                        // The second water vector runs from its first atom to the atom two places
                        // later, so the comparison covers the plane spanned by both bonds.
                        for (i=1; i<=3; i++) {
                           v2o[i] = YetiX.savcrd[nrot+2][i-1]-YetiX.savcrd[nrot][i-1];
                           v2n[i] = YetiX.coords[nrot+2][i-1]-YetiX.coords[nrot][i-1];
                        }
                     } else {
                        // Reference vector near +Y, rotated by the current rotation step
                        v2o[1] = 0.1;
                        // For ligand groups the old reference vector is built from the saved
                        // coordinates. The new one comes from turning it through glorot_2 by gstep
                        // times the residue's rotation step, so the angle reflects the applied
                        // rotation rather than a third atom.
                        v2o[2] = YetiX.savcrd[n1][1] + 0.1 - YetiX.savcrd[nrot][1];
                        v2o[3] = 0.0;
                        da = YetiX.gstep * YetiX.rotstep[n][0];
                        db = YetiX.gstep * YetiX.rotstep[n][1];
                        dg = YetiX.gstep * YetiX.rotstep[n][2];
                        Minimize.glorot_2(v2o, v2n, da, db, dg);
                     }
                     // no and nn are the cross products v1 x v2 before and after the step, the
                     // normals of the two planes. The angle between them measures the turn,
                     // including spin about v1 that a single vector would miss.
                     no[1] = v1o[2]*v2o[3] - v1o[3]*v2o[2];
                     no[2] = v1o[3]*v2o[1] - v1o[1]*v2o[3];
                     no[3] = v1o[1]*v2o[2] - v1o[2]*v2o[1];
                     nn[1] = v1n[2]*v2n[3] - v1n[3]*v2n[2];
                     nn[2] = v1n[3]*v2n[1] - v1n[1]*v2n[3];
                     nn[3] = v1n[1]*v2n[2] - v1n[2]*v2n[1];
                    
                     // d1o and d1n are still 0 here because the two-atom branch was not taken, so
                     // they accumulate only the lengths of the normals.
                     for (i=1; i<=3; i++) {
                        d1o = d1o + no[i]*no[i];
                        d1n = d1n + nn[i]*nn[i];
                     }
                     d1o = Math.sqrt(d1o);
                     d1n = Math.sqrt(d1n);
                     for (i=1; i<=3; i++) {
                        angle = angle + no[i]*nn[i];
                     }
                     if( !( d1o==0.0 || d1n==0.0 ) ) {
                        angle= angle/(d1o*d1n);
                        if( angle > 1.0 ) {
                           angle = 1.0;
                        } else if( angle < -1.0 ) {
                           angle = -1.0;
                        }
                        angle = Math.acos(angle)*tau;
                     } else {
                        angle = 0.0;
                     }
                     
                  }
                  rotsum = rotsum + angle; 
                  // Angles from acos are never negative, so rotmax needs no absolute value; nrres
                  // keeps the residue's first-atom id for the log.
                  if( angle > rotmax ) {
                     rotmax = angle;
                     rotres = YetiX.arnam[YetiX.varin[n][1]][1];
                     nrres = YetiX.varin[n][1];
                  }
               }
            }
            // numrot counts three per residue, so 3*rotsum/numrot is the mean angle per rotating
            // residue: turns of 2 and 4 degrees give 3*6/6 = 3.
            rotave = (3.0*rotsum)/numrot;       // Consider 3 dimensions
         } else {
            rotave = 0.0;
            rotres = "";
            nrres = 0;
         }
         // The translation change of each residue is the length of its trxstep vector. As with
         // rotation, the factor 3 averages per residue rather than per component.
         if( numtrx > 0 ) {
            for (n=1; n<=YetiX.inpres; n++) {
               if( YetiX.varin[n][0] > 0 ) {
                  dx = YetiX.trxstep[n][0];
                  dy = YetiX.trxstep[n][1];
                  dz = YetiX.trxstep[n][2];
                  double dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
                  trxsum = trxsum + dist;
                  if( dist > trxmax ) {
                     trxmax = dist;
                     trxres = YetiX.arnam[YetiX.varin[n][0]][1];
                     nxres = YetiX.varin[n][0];
                  }
               }
            }
            trxave = (3.0*trxsum)/numtrx;       // Consider 3 dimensions
         } else {
            trxave = 0.0;
            trxres = "";
            nxres = 0;
         }
          
          /*
           * Scale the torsion and translation changes by gstep and save
           * the current coordinates of the mobile atoms.
           */
          tormax = tormax * YetiX.gstep;
          // Like tormax, the torsion average and the translation figures are scaled by gstep
          // because they come from per-variable steps. Rotation angles were measured from
          // coordinates and stay unscaled.
          torave = torave * YetiX.gstep;
          trxmax = trxmax * YetiX.gstep;
          trxave = trxave * YetiX.gstep;
          // savcrd is refreshed only for mobile atoms (arnum[n][3] == 0). The refresh comes after
          // the rotation angles were measured against savcrd, so the next cycle measures from this
          // accepted geometry.
          for (n=1; n<=YetiX.natom; n++) {
             if( YetiX.arnum[n][3] == 0 ) {
                YetiX.savcrd[n][0] = YetiX.coords[n][0];
                YetiX.savcrd[n][1] = YetiX.coords[n][1];
                YetiX.savcrd[n][2] = YetiX.coords[n][2];
             }
          }
          
          YetiX.logText.append(String.format(" Change in energy: %.3f kcal/mol\n",deltae));
          YetiX.wlog(String.format(" Change in energy: %.3f kcal/mol\n",deltae));
          YetiX.wlog(String.format(" Ave. Tor/Rot/Trs changes : %10.3e  %10.3e  %10.3e\n",
                torave,rotave,trxave));
          YetiX.wlog(String.format(" Max. Tor/Rot/Trs changes : %10.3e  %10.3e  %10.3e\n",
                tormax,rotmax,trxmax));
          
          // The window title now tracks cycle, energy and change.
          str = String.format("Energy [cycle %d]: %.3f kcal/mol (change = %.3f)",
                Minimize.ncycle, Minimize.esave[Minimize.ncycle], deltae);
          YetiX.frame.setTitle(str);
          
          /*
       ================================================
       Write out residue-variable changes 
          */
          
          if( ntres > 0 ) 
             YetiX.wlog(String.format(" Max. Tor: %-15s w = %2d\n",YetiX.arlab[ntres],ntor));
          if( nrres > 0 )
             YetiX.wlog(String.format(" Max. Rot: %-15s\n",YetiX.arlab[nrres]));
          if( nxres > 0 )
             YetiX.wlog(String.format(" Max. Trs: %-15s\n",YetiX.arlab[nxres]));
          
          /*
           * Abort job if called by user
           */
          
          if( YetiX.stopFlag ) {
             // A user stop takes effect only here, after a cycle's geometry was accepted and
             // savcrd updated, so the thread ends on the last accepted step.
             YetiX.logText.append(" Job aborted by user ...\n");
             YetiX.wlog("\n Job aborted by user ...\n");
             Minimize.doEnd();
             
             setStop(true);
             YetiX.eminFlag = false;
             
             // Set minimized coordinates
             YetiX.transferToDisplay();
             YetiX.canvas.display();
             
             return;
          }
          
          /* Update and analyze donor-acceptor pair distances */
          Hydrogen.generateHbondList(0);
          
          /*
         ================================================
         Check if derivatives are below criterion 
         ================================================
         */
          
          if( (Minimize.rms1 < YetiX.rms1c) && (Minimize.rms2 < YetiX.rms2c) && (Minimize.rms3 < YetiX.rms3c) ) {
             // All three RMS values must be under their criteria at the same time. A class with no
             // free variables has RMS 0 and always passes.
             YetiX.logText.append(String.format(" Derivatives relaxed below criteria:%10.3e %10.3e %10.3e\n",YetiX.rms1c,YetiX.rms2c,YetiX.rms3c));
             YetiX.wlog(String.format("\n Derivatives relaxed below criteria:%10.3e %10.3e %10.3e\n",YetiX.rms1c,YetiX.rms2c,YetiX.rms3c));
             Minimize.doEnd();
             
             setStop(true);
             YetiX.eminFlag = false;
             
             YetiX.logText.append(" The minimizer thread ended, derivatives relaxed\n");
             
             // Set minimized coordinates
             YetiX.transferToDisplay();
             YetiX.canvas.display();
             
             return;
          }      
          
          
          /*  Check if energy change is below criterion */
          
          if( Math.abs(deltae) < YetiX.econv ) {
             // Reached only when the energy fell by at least 0.0001 this cycle; a drop smaller
             // than econv counts as converged.
             YetiX.logText.append(String.format(" Energy relaxed below criteria:%10.3e\n",YetiX.econv));
             YetiX.wlog(String.format("\n Energy relaxed below criteria:%10.3e\n",YetiX.econv));
             Minimize.doEnd();
             
             setStop(true);
             YetiX.eminFlag = false;
             
             YetiX.logText.append(" The minimizer thread ended, energy relaxed\n");
             
             // Set minimized coordinates
             YetiX.transferToDisplay();            
             YetiX.canvas.display();
             
             return;
          }
          
          /*  Check if changes are below criterion */
          
          if( Math.abs(tormax)<tormin   && rotmax<rotmin     && trxmax<trxmin ) {
             // tormax is signed, so its magnitude is tested; rotmax and trxmax are never negative.
             // All three must fall below tormin, rotmin and trxmin.
             YetiX.logText.append(String.format(" Shifts relaxed below criteria:%10.3e %10.3e %10.3e\n",tormin,rotmin,trxmin));
             YetiX.wlog(String.format("\n Shifts relaxed below criteria:%10.3e %10.3e %10.3e\n",tormin,rotmin,trxmin));
             Minimize.doEnd();
             
             setStop(true);
             YetiX.eminFlag = false;
             
             YetiX.logText.append(" The minimizer thread ended, shifts relaxed\n");
             
             // Set minimized coordinates
             YetiX.transferToDisplay();            
             YetiX.canvas.display();
             
             return;
          }
          
          /*  Check if maximum number of cycles has been reached */
          
          if( Minimize.ncycle == YetiX.maxcyc ) {
             // When ncycle equals maxcyc the run ends here, before any freezing, and the final
             // cycle's geometry is kept.
             YetiX.logText.append(String.format("\n Maximum number of cycles reached:%5d\n",YetiX.maxcyc));
             YetiX.wlog(String.format("\n Maximum number of cycles reached:%5d\n",YetiX.maxcyc));
             Minimize.doEnd();
             
             setStop(true);
             YetiX.eminFlag = false;
             
             YetiX.logText.append(" The minimizer thread ended, maximum number of cycles\n");
             
             // Set minimized coordinates
             YetiX.transferToDisplay();            
             YetiX.canvas.display();
             
             return;
          }   
         
          /*
       ================================================
       Are individual variables near the endpoint ?
          */
          
          if( YetiX.frzflg == 'y' ) {
             // A variable whose current gradient is under frzfac times the matching RMS criterion
             // is switched off: its slot is set to -1, its step is zeroed, and the counters and
             // kvar drop with it. Example: frzfac = 0.1 and rms1c = 0.01 freeze torsions whose
             // gradient is below 0.001 in magnitude.
             YetiX.wlog(" Variable freezing protocol:\n");
             if( numtor > 0 ) {
                for (n=1; n<=YetiX.inpres; n++) {
                   if( YetiX.varin[n][2] > 0 ) {
                      lskip = 0;
                      resnam = YetiX.arnam[YetiX.varin[n][2]][1];
                      resnum = YetiX.arnum[YetiX.varin[n][2]][0];
                      
                      if( YetiX.arnum[YetiX.varin[n][2]][10] != 0 ) {
                         // nomega is how many torsion slots are examined for the residue. Ligand
                         // groups take it from itors1, other residues get it by name, and any name
                         // not listed gets 2.
                         nomega = YetiX.itors1[YetiX.arnum[YetiX.varin[n][2]][10]];  // Total variable torsions of HET group
                      } else if( resnam.equals("VAL") || resnam.equals("CYM") ) {
                         nomega = 1;
                      } else if( resnam.equals("ASN") || resnam.equals("GLU") ||
                            resnam.equals("ASH") || resnam.equals("TYR") ||
                            resnam.equals("MET") ) {
                               nomega = 3;
                      } else if( resnam.equals("GLN") || resnam.equals("GLH") ) {
                         nomega = 4;
                      } else if( resnam.equals("LYS") ) {
                         nomega = 5;
                      } else if( resnam.equals("ARG") ) {
                         nomega = 7;
                      } else {
                         nomega = 2;
                      }
                      
                      // lskip becomes 1 if any checked slot is not active or is not frozen now, so the whole
                      // residue is marked frozen only when every checked torsion became frozen in this pass.
                      for (m=1; m<=nomega; m++) {
                         if( YetiX.varin[n][m+2] > 0 ) {
                            if( Math.abs(YetiX.grad[n][m+6][1]) < YetiX.frzfac*YetiX.rms1c ) {
                               resnum = YetiX.arnum[YetiX.varin[n][2]][0];
                               YetiX.varin[n][m+2] = -1;
                               YetiX.torstep[n][m] = 0.0;
                               numtor = numtor - 1;
                               YetiX.kvar = YetiX.kvar - 1;
                               YetiX.wlog(String.format(" %-15s: Torsion #%d frozen\n",YetiX.arlab[resnum],m));
                            } else {
                               lskip = 1;
                            }
                         } else {
                            lskip = 1;
                         }
                      }
                      // A LYS with five free torsions, four of them below the limit, freezes those
                      // four but keeps slot 2 positive, because lskip became 1.
                      if( lskip == 0 ) {
                         YetiX.wlog(String.format(" %-15s: *** All torsions frozen ***\n",YetiX.arlab[resnum]));
                         // Setting slot 2 to -1 removes the residue from the later direction,
                         // step-change and freezing loops, which test for a positive slot; the
                         // gradient sums still include it.
                         YetiX.varin[n][2] = -1;
                      }
                   }
                }
             }
             if( numrot > 0 ) {
                for (n=1; n<=YetiX.inpres; n++) {
                   if( YetiX.varin[n][1] > 0 ) {
                      // Rotation freezes as a unit: the length of the residue's three rotation
                      // gradients is compared with frzfac*rms2c, and three degrees of freedom are
                      // removed together.
                      vecl=Math.sqrt(Math.pow(YetiX.grad[n][3][1],2.0)+
                            Math.pow(YetiX.grad[n][4][1],2.0)+
                            Math.pow(YetiX.grad[n][5][1],2.0));
                      if( vecl < YetiX.frzfac*YetiX.rms2c ) {
                         resnam = YetiX.arnam[YetiX.varin[n][1]][1];
                         resnum = YetiX.arnum[YetiX.varin[n][1]][0];
                         YetiX.varin[n][1] = -1;
                         YetiX.rotstep[n][0] = 0.0;
                         YetiX.rotstep[n][1] = 0.0;
                         YetiX.rotstep[n][2] = 0.0;
                         numrot = numrot - 3;
                         YetiX.kvar = YetiX.kvar - 3;
                         YetiX.wlog(String.format(" %-15s: Global rotation frozen\n",YetiX.arlab[resnum]));
                      }
                   }
                }
             }
             if( numtrx > 0 ) {
                for (n=1; n<=YetiX.inpres; n++) {
                   if( YetiX.varin[n][0] > 0 ) {
                      // Translation follows the same rule, measured against frzfac*rms3c.
                      vecl=Math.sqrt(Math.pow(YetiX.grad[n][0][1],2.0)+
                            Math.pow(YetiX.grad[n][1][1],2.0)+
                            Math.pow(YetiX.grad[n][2][1],2.0));
                      if( vecl < YetiX.frzfac*YetiX.rms3c ) {
                         resnam = YetiX.arnam[YetiX.varin[n][0]][1];
                         resnum = YetiX.arnum[YetiX.varin[n][0]][0];
                         YetiX.varin[n][0] = -1;
                         YetiX.trxstep[n][0] = 0.0;
                         YetiX.trxstep[n][1] = 0.0;
                         YetiX.trxstep[n][2] = 0.0;
                         numtrx = numtrx - 3;
                         YetiX.kvar = YetiX.kvar - 3;
                         YetiX.wlog(String.format(" %-15s: Global translation frozen\n",YetiX.arlab[resnum]));
                      }
                   }
                }
             }
             YetiX.wlog(String.format(" Remaining degrees of freedom: %d (of %d)\n",YetiX.kvar,kvar0));
             // With nothing left free, the run ends as converged.
             if( YetiX.kvar==0 ) {
                YetiX.wlog(" All degrees of freedom frozen ...\n");
                Minimize.doEnd();
                
                setStop(true);
                YetiX.eminFlag = false;
                YetiX.logText.append(" The minimizer thread ended, all freedom frozen\n");
                
                // Set minimized coordinates
                YetiX.transferToDisplay();            
                YetiX.canvas.display();
                
                return;
             }
          }
          
          /*
       ================================================
       Update the non-bonded lists when the energy has dropped
       by more than erec since the last update
       ================================================
       */          
          if( (etest-Minimize.esave[Minimize.ncycle])>YetiX.erec) {
             // The list is rebuilt once the energy has fallen more than erec below etest: with
             // etest = -100, a saved energy of -106 and erec = 5, the drop of 6 triggers it. After
             // the rebuild, energ1 gives a fresh total that is stored without eres, and etest
             // moves to that total.
             Minimize.nonbondedList(Minimize.ncycle);
             Minimize.setupv();
             
             eold = Minimize.esave[Minimize.ncycle];
             Minimize.energ1();
             Minimize.esave[Minimize.ncycle] = YetiX.etot;
             emod = Minimize.esave[Minimize.ncycle] - eold;
             
             YetiX.wlog(String.format(" Energy shift after updating nb list : %10.3f\n",emod));
             
             // Rewrite the testing data, also partitioning
             etest = YetiX.etot;
             // The full-term values after the rebuild become the new baseline. energ2 then runs
             // again so that eres and the per-term offsets are recomputed for the new list, as
             // before the loop.
             etot1 = YetiX.etot;
             eel1 = YetiX.eel;
             eel41 = YetiX.eel4;
             evdw1 = YetiX.evdw;
             evdw41 = YetiX.evdw4;
             ehb1  = YetiX.ehb;
             for (n=1; n<=YetiX.jmet; n++) {
                emet1[n] = YetiX.emet[n];
             }
             
             // Save energy terms and updated partitioning array
             Minimize.energ2();
             eres = etot1 - YetiX.etot;   /* Residual energy change due to excluded terms */
             del = eel1 - YetiX.eel;
             del4 = eel41 - YetiX.eel4;
             dvdw = evdw1 - YetiX.evdw;
             dvdw4 = evdw41 - YetiX.evdw4;
             dhb2 = ehb1 - YetiX.ehb;
             for (n=1; n<=YetiX.jmet; n++) dmet[n] = emet1[n] - YetiX.emet[n];
          } else {
				// Update charge transfer and adjust energy terms involved
             if( YetiX.mmet > 0 && YetiX.ctflg=='y' && YetiX.dynflg=='d' ) {
                // Without a list rebuild, charge transfer is updated only when metals are present,
                // ctflg is 'y' and dynflg is 'd'. Each metal gets chargeTransferL. When cuflg is
                // 'n', chargeTransferG follows for several metals and chargeTransferS for a single
                // one.
                YetiX.wlog(" Updating metal-ligand charge transfer ...\n");
                for (n=1; n<=YetiX.mmet; n++) {
                   Minimize.chargeTransferL(1,YetiX.ctdflg,YetiX.mtctr[n][0],n,YetiX.mtctr[n][1]);
                }
                if( YetiX.cuflg=='n' ) {
                   if( YetiX.mmet > 1 ) {
                      Minimize.chargeTransferG(1,YetiX.mmet,YetiX.mtctr);
                   } else {
                      Minimize.chargeTransferS(1,YetiX.mtctr[1][0]);
                   }
						}
               // Only the electrostatic part changes: the old full-scale electrostatics (eel+del
               // plus eel4+del4) are swapped for the values from energ1e. Example: eold = -200,
               // old electrostatics -50 and new -52 give -202, a shift emod of -2.
               eold = Minimize.esave[Minimize.ncycle];
               eeold = YetiX.eel + del + YetiX.eel4 + del4;
               Minimize.energ1e();
               Minimize.esave[Minimize.ncycle] = eold - eeold + YetiX.eel + YetiX.eel4;
               emod = Minimize.esave[Minimize.ncycle] - eold;
             
               YetiX.wlog(String.format(" ... Adjusted energy (Cycle %3d) : %16.3f (Shift: %10.3f)\n",
                     Minimize.ncycle, Minimize.esave[Minimize.ncycle], emod));
               if( Minimize.ncycle > 1 ) 
                  YetiX.wlog(String.format(" After CT update: %.3f kcal/mol\n",deltae+emod));

               // Save profile
               eel1 = YetiX.eel;
               eel41 = YetiX.eel4;
                
               // energ2e refreshes the reduced electrostatic terms, and eres swaps the old offsets
               // for the new ones, so later cycles keep esave on the scale of esave[0].
               Minimize.energ2e();
               eres = eres - del - del4 + (eel1 - YetiX.eel) + (eel41 - YetiX.eel4);
               del = eel1 - YetiX.eel;
               del4 = eel41 - YetiX.eel4;

               // A positive sum means the charge-transfer update cancelled this cycle's energy
               // drop; only a warning is logged, and the loop continues.
               if( deltae + emod > 0.0 ) 
                  YetiX.wlog(" * Warning *  Apparent increase in energy due "+
                     "to modified charge transfer ...\n");
            }
         }
      }

      // Loop ended without a stop condition; restore saved coordinates
      for (n=1; n<=YetiX.natom; n++) {
         // Reached only if the loop condition fails with no stop condition having returned, as
         // when maxcyc is not above zero; every atom's coordinates are set back to savcrd before
         // the display update.
         YetiX.coords[n][0] = YetiX.savcrd[n][0];
         YetiX.coords[n][1] = YetiX.savcrd[n][1];
         YetiX.coords[n][2] = YetiX.savcrd[n][2];
      }

      // The thread then signals its stop and clears eminFlag, like every other exit.
      setStop(true);
      YetiX.eminFlag = false;
      YetiX.logText.append(" The minimizer thread ended...\n");

      // Set minimized coordinates
      YetiX.transferToDisplay();
      YetiX.canvas.display();
   }

}
