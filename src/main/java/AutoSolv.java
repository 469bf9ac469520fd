/**
 * Places water molecules around a structure by pairing virtual hydrogen-bond positions. HEVs are
 * ahead of polar hydrogens, HPVs are off listed carbons and LPVs are along acceptor lone pairs.
 * All per-atom arrays are 1-based, and index 0 is left unused.
 */
public class AutoSolv  {

	/**
	 * Static so the helper routines can read and write them without parameters. hevcrd holds both
	 * HEV and HPV points, and hevlst or hpvlst says which one a slot holds.
	 */
	static double[][] hevcrd = new double[12000][3],mata = new double[5][5],matc=new double[5][5];
	/**
	 * Up to three lone-pair points per acceptor atom, indexed [atom][lp-1][xyz].
	 */
	static double[][][] lpvcrd = new double[12000][3][3];
	static double[][] vect = new double[12000][3];
	/**
	 * dx, ax and tx are set before each externCoord1 call, which leaves its point in xnew, ynew
	 * and znew. d1 and a1..a3 are results read back after the geometry routines. xp, yp and zp are
	 * the proposed water site.
	 */
	static double dx,ax,tx,xnew,ynew,znew,a1,a2,a3,d1,xp,yp,zp;
	/**
	 * Heavy-atom partner of each H, halogen or N1 atom, taken from the first bond found.
	 */
	static int[] nd_sav = new int[12000];
	/**
	 * naa, nab, nac and natype are read right after lpcon_2, which is expected to set them.
	 */
	static int naa,nab,nac,natype,ilp,nhev,nhpv,nlpv,nnw;
	/**
	 * Set to "o.k." before cavity_scan and read afterwards, so cavity_scan can veto a water by
	 * changing it.
	 */
	static String status;

	/**
	 * Runs the whole pass in a fixed order. It types atoms, builds the virtual points, then drops
	 * those already satisfied by existing H-bonds or metals. After that it adds bridging waters
	 * (HEV–LPV, HEV–HEV, LPV–LPV) and finally, unless svflg is 'n', single waters on whatever
	 * points are left. Each step relies on the lists the step before it thinned.
	 */
	public static void autoSolvate() {
		int na,nd,nh,nh1;
		int nlp,nm,nmet,nrep,jlp,jlp1,jlp2,m,n,natlst;
		int[] hevlst = new int[12000];
		int[] hpvlst = new int[12000];
		int[][] lpvlst = new int[12000][3];
		// Per-atom record. [0] is the kind (1 for a polar H, 2 for an acceptor), [1] the atom
		// itself, [2] the donor or first neighbour, [3..5] the other neighbours and natype, and
		// [6] how many lone pairs were built.
		int[][] vec_con = new int[12000][7];
		int[] metlst=new int[20];
		double dhev,dhx,da1;
		double dcrit,acrit1,acrit2,vdwfac,hbfac;
		double[] v1 = new double[3],v2 = new double[3],v3 = new double[3];
		char hpflg = 'n';

		YetiX.logText.append(" Launching module AutoSol...\n");
		YetiX.wlog(" Launching module AutoSol...\n");

		// The counters are static, so they must be reset or a second run would add to the last
		// one's totals. With dhx = 3.125, the fallback HEV offset below is 3.125 - 1.05 = 2.075.
		nhev = 0; nhpv = 0; nlpv = 0; nnw=0; dhx = 3.125;
		for (n = 1; n < 12000; n++ ) {
			YetiX.arnum[n][6] = 0; hevlst[n] = 0; hpvlst[n] = 0;
			for (m = 1; m <= 3; m++) {
				lpvlst[n][m-1] = 0;hevcrd[n][m-1] = 0;
				for (int j = 1; j <= 3; j++) lpvcrd[n][m-1][j-1] = 0;
			}
			for ( m = 1; m <= 7; m++) { 
				vec_con[n][m-1] = 0;
			}
		}
		for (n=1;n<20; n++) { metlst[n]=0;}
				
/* **************************************************************************
   *  Atom Typing                                                           *
   * ******************************************************************** */

		for (n = 1; n <= YetiX.natom; n++) { 
			String atnam = YetiX.arnam[n][0];
			// Only the sign of these codes is used in this file. Negative means an acceptor (O -2,
			// N -4, S -8), and the positive values mark hydrogen types.
			if (atnam.equals("HO") || (atnam.equals("HW"))) { YetiX.arnum[n][6] = 2; continue; }
			else if (atnam.equals("H") || atnam.equals("H2") 
					|| atnam.equals("H3") || atnam.equals("HN")) { YetiX.arnum[n][6] = 16; continue; }
			else if (atnam.equals("HS")) { YetiX.arnum[n][6] = 128; continue; }
			else if (atnam.equals("NB") || atnam.equals("NC") || atnam.equals("NE") 
					|| atnam.equals("NM") || atnam.equals("NT")) { YetiX.arnum[n][6] = -4; continue; }
			else if (atnam.equals("O")) { YetiX.arnum[n][6] = -2; continue; }
			else if (atnam.equals("O2") || atnam.equals("OM") || atnam.equals("OP")) { YetiX.arnum[n][6] = -2; continue; }
			else if (atnam.equals("ON")) { YetiX.arnum[n][6] = -2; continue; }
			else if (atnam.equals("OH") || atnam.equals("OS") || atnam.equals("OE") 
					|| atnam.equals("OB") || atnam.equals("OC")) { YetiX.arnum[n][6] = -2; continue; }
			else if (atnam.equals("OW") || atnam.equals("OW3") || atnam.equals("OW2")) { YetiX.arnum[n][6] = -2; continue; }
			else if (atnam.equals("SH") || atnam.equals("SR") || atnam.equals("SM") || atnam.equals("S"))  { YetiX.arnum[n][6] = -8; continue; }
			else YetiX.arnum[n][6] = 0;
		}

/* **************************************************************************
   *      Generate HEV, HPV and LPV Positions                               *
   * ************************************************************************ */

		natlst=YetiX.natom;
		vdwfac=YetiX.vdwf;
		hbfac=YetiX.hbf;

		YetiX.logText.append(" Generating HEVs, HPVs and LPVs...\n");
		// Angles are only derived from bonds when none were supplied. Each branch finds the atom
		// two bonds share and puts it in the middle slot [1].
		if (YetiX.nangle == 0) {
			for (n = 1; n <= YetiX.nbond; n++) {
				for (m = n + 1; m <= YetiX.nbond; m++) {
					if (YetiX.bonds[n][1] == YetiX.bonds[m][0]) {
						// Checked before the increment so the index never passes the 12000-entry
						// capacity.
						if (YetiX.nangle >= 12000) YetiX.overload("AutoSolv");
							YetiX.nangle++;
							YetiX.angles[YetiX.nangle][0] = YetiX.bonds[n][0];
							YetiX.angles[YetiX.nangle][1] = YetiX.bonds[n][1];
							YetiX.angles[YetiX.nangle][2] = YetiX.bonds[m][1];
					} else if (YetiX.bonds[n][1] == YetiX.bonds[m][1]) {
							if (YetiX.nangle >= 12000) YetiX.overload("AutoSolv");
							YetiX.nangle++;
							YetiX.angles[YetiX.nangle][0] = YetiX.bonds[n][0];
							YetiX.angles[YetiX.nangle][1] = YetiX.bonds[n][1];
							YetiX.angles[YetiX.nangle][2] = YetiX.bonds[m][0];
					} else if (YetiX.bonds[n][0] == YetiX.bonds[m][1]) {
							if (YetiX.nangle >= 12000) YetiX.overload("AutoSolv");
							YetiX.nangle++;
							YetiX.angles[YetiX.nangle][0] = YetiX.bonds[m][0];
							YetiX.angles[YetiX.nangle][1] = YetiX.bonds[n][0];
							YetiX.angles[YetiX.nangle][2] = YetiX.bonds[n][1];
					} else if (YetiX.bonds[n][0] == YetiX.bonds[m][0]) {
							if (YetiX.nangle >= 12000) YetiX.overload("AutoSolv");
							YetiX.nangle++;
							YetiX.angles[YetiX.nangle][0] = YetiX.bonds[n][1];
							YetiX.angles[YetiX.nangle][1] = YetiX.bonds[n][0];
							YetiX.angles[YetiX.nangle][2] = YetiX.bonds[m][1];
					}
				}
			}
		}

/* ************************************************************************
   *                 Save ND of H, F, CL, BR, I and N1                    *
   * ********************************************************************** */

		for ( n = 1; n <= YetiX.natom; n++) {
			if (YetiX.arnam[n][0].charAt(0) == 'H' || YetiX.arnam[n][0].equals("F") || YetiX.arnam[n][0].equals("CL")
					|| YetiX.arnam[n][0].equals("BR") || YetiX.arnam[n][0].equals("I") || YetiX.arnam[n][0].equals("N1")){
				// The break keeps only the first bond that touches the atom.
				for (m = 1; m <= YetiX.nbond; m++) {
					if (n == YetiX.bonds[m][1]) { nd_sav[n] = YetiX.bonds[m][0]; break; }
					else if (n == YetiX.bonds[m][0]) { nd_sav[n] = YetiX.bonds[m][1]; break; }
				}                      
			}
		} 

/* ************************************************************************
   *             Get standard HEV and LPV Positions                       *
   * ********************************************************************** */

		for (n = 1; n <= YetiX.natom; n++) {
			if (YetiX.arnam[n][0].charAt(0) == 'H') { 
				nh = n;
				// A hydrogen becomes a donor, with its heavy atom as nd.
				nd = findnd(nh);
				vec_con[nh][0] = 1;
				vec_con[nh][1] = nh;
				vec_con[nh][2] = nd;
				vec_con[nh][3] = 0;
				vec_con[nh][4] = 0;
				vec_con[nh][5] = 0;
				vec_con[nh][6] = 0;
				// The HEV offset beyond H depends on the donor element. For O-H at 0.96 Å, 0.96 +
				// 1.790 puts the point 2.75 Å from the O.
				if (YetiX.arnam[nd][0].charAt(0) == 'O') dhev = 1.790;
				else if (YetiX.arnam[nd][0].charAt(0) == 'N') dhev = 1.867;
				else if (YetiX.arnam[nd][0].charAt(0) == 'S') dhev = 2.090;
				else dhev = dhx - 1.05;
				// Called only for its side effect on Hydpos.bondDist, the H–donor distance that
				// scales the unit vector below.
				Hydpos.internCoord(2,YetiX.coords[nh][0],YetiX.coords[nh][1],YetiX.coords[nh][2],
						YetiX.coords[nd][0],YetiX.coords[nd][1],YetiX.coords[nd][2],0,0,0,0,0,0);
				for (m = 1; m <= 3; m++) {
					// Extends the donor→H direction by dhev past the hydrogen.
					hevcrd[nh][m-1] = YetiX.coords[nh][m-1] + dhev *
							(YetiX.coords[nh][m-1] - YetiX.coords[nd][m-1])/Hydpos.bondDist;
				}
				hevlst[nh] = 1; 
				nhev++;
			}         
			else if (YetiX.arnum[n][6] < 0) { 
				na = n;
				lpcon_2(na);
				vec_con[n][0] = 2;
				vec_con[n][1] = na;
				vec_con[n][2] = naa;
				vec_con[n][3] = nab;
				vec_con[n][4] = nac;
				vec_con[n][5] = natype;
				// With three neighbours, the single LPV points away from all of them: along the
				// normalised sum of the unit vectors neighbour→na, placed 2.85 Å from na.
				if (natype == 13) {
					dx = 2.85; double vecl;
					vecl = Math.sqrt (Math.pow(YetiX.coords[na][0] - YetiX.coords[naa][0],2)
							+  Math.pow(YetiX.coords[na][1] - YetiX.coords[naa][1],2)
							+  Math.pow(YetiX.coords[na][2] - YetiX.coords[naa][2],2));
					v1[0] = (YetiX.coords[na][0] - YetiX.coords[naa][0])/vecl;
					v1[1] = (YetiX.coords[na][1] - YetiX.coords[naa][1])/vecl;
					v1[2] = (YetiX.coords[na][2] - YetiX.coords[naa][2])/vecl;
					vecl = Math.sqrt (Math.pow(YetiX.coords[na][0] - YetiX.coords[nab][0],2)
							+  Math.pow(YetiX.coords[na][1] - YetiX.coords[nab][1],2)
							+  Math.pow(YetiX.coords[na][2] - YetiX.coords[nab][2],2));
					v2[0] = (YetiX.coords[na][0] - YetiX.coords[nab][0])/vecl;
					v2[1] = (YetiX.coords[na][1] - YetiX.coords[nab][1])/vecl;
					v2[2] = (YetiX.coords[na][2] - YetiX.coords[nab][2])/vecl;
					vecl = Math.sqrt (Math.pow(YetiX.coords[na][0] - YetiX.coords[nac][0],2)
							+  Math.pow(YetiX.coords[na][1] - YetiX.coords[nac][1],2)
							+  Math.pow(YetiX.coords[na][2] - YetiX.coords[nac][2],2));
					v3[0] = (YetiX.coords[na][0] - YetiX.coords[nac][0])/vecl;
					v3[1] = (YetiX.coords[na][1] - YetiX.coords[nac][1])/vecl;
					v3[2] = (YetiX.coords[na][2] - YetiX.coords[nac][2])/vecl;
					lpvcrd[na][0][0] = v1[0] + v2[0] + v3[0];
					lpvcrd[na][0][1] = v1[1] + v2[1] + v3[1];
					lpvcrd[na][0][2] = v1[2] + v2[2] + v3[2];
					vecl = Math.sqrt (Math.pow(lpvcrd[na][0][0],2) + Math.pow(lpvcrd[na][0][1],2) 
							+  Math.pow(lpvcrd[na][0][2],2));
					lpvcrd[na][0][0] /= vecl;
					lpvcrd[na][0][1] /= vecl;
					lpvcrd[na][0][2] /= vecl;
					lpvcrd[na][0][0] *= dx;
					lpvcrd[na][0][1] *= dx;
					lpvcrd[na][0][2] *= dx;
					lpvcrd[na][0][0] += YetiX.coords[na][0];
					lpvcrd[na][0][1] += YetiX.coords[na][1];
					lpvcrd[na][0][2] += YetiX.coords[na][2];
					lpvlst[na][0] = 1;
					nlpv++;
					vec_con[na][6] = 1;
				} 
				else {
					// The element-based dx set next replaces any distance for the first LPV; O
					// gets 2.75, N 2.85 and S 3.50 Å.
					setup(na,1,1,natype);
					if (YetiX.arnam[na][0].charAt(0) == 'O') dx = 2.75;
					else if (YetiX.arnam[na][0].charAt(0) == 'N') dx = 2.85;
					else if (YetiX.arnam[na][0].charAt(0) == 'S') dx = 3.50;
					// For these types the LP bisects the outside of the nab–na–naa angle. A 109.5°
					// angle gives ax = (360 - 109.5)/2 = 125.25°.
					if (natype==4 || natype==5 || natype==8 || natype==9) {
						Hydpos.internCoord(3, YetiX.coords[nab][0],YetiX.coords[nab][1],YetiX.coords[nab][2],
								YetiX.coords[na][0],YetiX.coords[na][1],YetiX.coords[na][2],
								YetiX.coords[naa][0],YetiX.coords[naa][1],YetiX.coords[naa][2],0,0,0);
					ax = (360 - Hydpos.bondAng1)/2;}                  
					externCoord1(nab,naa,na);
					lpvcrd[na][0][0] = xnew;
					lpvcrd[na][0][1] = ynew;
					lpvcrd[na][0][2] = znew;
					lpvlst[na][0] = 1;
					nlpv++;
					vec_con[na][6] = 1;
				}

				// These types get a second lone pair, and the natypes in the next test also get a
				// third. vec_con[na][6] ends up as the number built.
				if (natype == 1 || natype == 2 || natype == 3 || natype == 6
						|| natype == 7 || natype == 8 || natype == 9 || natype == 10
						|| natype == 11) {
					setup(na,2,1,natype);
					if (YetiX.arnam[na][0].charAt(0) == 'O') dx = 2.75;
					else if (YetiX.arnam[na][0].charAt(0) == 'N') dx = 2.85;
					else if (YetiX.arnam[na][0].charAt(0) == 'S') dx = 3.50;
					externCoord1(nab,naa,na);
					lpvcrd[na][1][0] = xnew;
					lpvcrd[na][1][1] = ynew;
					lpvcrd[na][1][2] = znew;
					lpvlst[na][1] = 1;
					nlpv++;
					vec_con[na][6] = 2;
				}

				if (natype == 3 || natype == 6 || natype == 7 || natype == 10) {
					setup(na,3,1,natype);
					if (YetiX.arnam[na][0].charAt(0) == 'O') dx = 2.75;
					else if (YetiX.arnam[na][0].charAt(0) == 'N') dx = 2.85;
					else if (YetiX.arnam[na][0].charAt(0) == 'S') dx = 3.50;
					externCoord1(nab,naa,na);
					lpvcrd[na][2][0] = xnew;
					lpvcrd[na][2][1] = ynew;
					lpvcrd[na][2][2] = znew;
					lpvlst[na][2] = 1;
					nlpv++;
					vec_con[na][6] = 3;
				}
			}
		}

/* ************************************************************************
   *              Get Standard HPV Positions                              *
   ************************************************************************ */

		for (n = 1; n <= YetiX.natom; n++) {
			// HPVs are placed on selected carbons of standard residues, keyed on arnam[n][1] and
			// arnam[n][2]. The reference atoms are picked by index offset from n, so this assumes
			// the residue's atoms are stored in the expected order.
			if (YetiX.arnam[n][1].equals("GLY")) {
				if (YetiX.arnam[n][2].equals("CA")) {
					// dx = dhx puts every HPV 3.125 Å from its carbon, with a 180° torsion.
					dx = dhx;
					ax = 123.5;
					tx = 180.0;
					// For an atom in the middle of a chain, the atoms just before and just after
					// are used as references.
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("PRO")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CG")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("ALA")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 180.0;
					tx = 180.0;
					// For this atom the two preceding atoms are used as references instead of one
					// on each side.
					externCoord1(n-2,n-1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}
			else if (YetiX.arnam[n][1].equals("CYS")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("CYM")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("CYX")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("SER")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("THR")) {
				if (YetiX.arnam[n][2].equals("CG")) {
					dx = dhx;
					ax = 180.0;
					tx = 180.0;
					externCoord1(n-2,n-1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("VAL")) {
				if (YetiX.arnam[n][2].equals("CG")) {
					dx = dhx;
					ax = 180.0;
					tx = 180.0;
					externCoord1(n-2,n-1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("LEU")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD")) {
					dx = dhx;
					ax = 180.0;
					tx = 180.0;
					externCoord1(n-2,n-1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("ILE")) {
				if (YetiX.arnam[n][2].equals("CG2")) {
					dx = dhx;
					ax = 180.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CG1")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD")) {
					dx = dhx;
					ax = 180.0;
					tx = 180.0;
					externCoord1(n-2,n-1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("MET")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CG")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE")) {
					dx = dhx;
					ax = 180.0;
					tx = 180.0;
					externCoord1(n-2,n-1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("ASP")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("ASH")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("ASN")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("GLU")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CG")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("GLH")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CG")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("GLN")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CG")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("HID")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					// A larger backward offset reaches the ring atom that closes onto this one; it
					// only works with this exact atom order.
					externCoord1(n-1,n-5,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("HIE")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-2,n-5,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("HIP")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-2,n-6,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-2,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("HIM")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-1,n-4,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-2,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("PHE")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD1")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD2")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n-5,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CZ")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("TYR")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD1")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD2")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n-7,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE1")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE2")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-3,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("LYS")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CG")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("ARG")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CG")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("TRP")) {
				if (YetiX.arnam[n][2].equals("CB")) {
					dx = dhx;
					ax = 125.3;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CD1")) {
					dx = dhx;
					ax = 126.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CZ2")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CH2")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CZ3")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
				else if (YetiX.arnam[n][2].equals("CE3")) {
					dx = dhx;
					ax = 120.0;
					tx = 180.0;
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					hpvlst[n] = 1;
					nhpv++;
				}
			}
		}
		// The first count is before any removal; later counts show what each filter removed.
		YetiX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs generated\n",nhev,nhpv,nlpv));
		YetiX.logText.append("\n Analyzing existing H-bonds (excluding C-H...X (X=O,N,S) interactions)\n");
		YetiX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs generated\n",nhev,nhpv,nlpv));
		YetiX.wlog("\n Analyzing existing H-bonds (excluding C-H...X (X=O,N,S) interactions)\n");

		// Each unordered atom pair is visited once. The two branches below handle donor-first and
		// acceptor-first order with identical logic. Kind 3 is also accepted as a donor.
		for (n = 1; n <= YetiX.natom - 1; n++) {
			for (m = n + 1; m <= YetiX.natom; m++) {
				if ((vec_con[n][0] == 1 || vec_con[n][0] == 3) && vec_con[m][0] == 2) {
					nh = vec_con[n][1];
					nd = vec_con[n][2];
					na = vec_con[m][1];
					naa = vec_con[m][2];
					nab = vec_con[m][3];
					nac = vec_con[m][4];
					natype = vec_con[m][5];
					nlp = vec_con[m][6];
					// Skips the donor's own heavy atom as acceptor.
					if (na==nd) continue;
					// hbgeom3 is relied on to set d1, a1, ilp and YetiX.dvlp, which the test and
					// log below read.
					hbgeom3(nd,nh,na,nlp);
					// 4.60 is above every cutoff in the table (largest 4.59), so skipping these
					// pairs early changes no result.
					if (d1 >= 4.60) continue;
					// Cutoff depends on the acceptor element first and the donor element second.
					// For example, O acceptor with N donor gives 3.242 Å.
					if (YetiX.arnam[na][0].charAt(0) == 'O') {
						if (YetiX.arnam[nd][0].charAt(0) == 'O') {
							dx = 3.165;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'N') {
							dx = 3.242;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'S') {
							dx = 3.465;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'C') {
							dx = 3.423;
						}
					}
					else if (YetiX.arnam[na][0].charAt(0) == 'N') {
						if (YetiX.arnam[nd][0].charAt(0) == 'O') {
							dx = 3.315;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'N') {
							dx = 3.415;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'S') {
							dx = 3.615;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'C') {
							dx = 3.573;
						}
					}
					else if (YetiX.arnam[na][0].charAt(0) == 'S') {
						if (YetiX.arnam[nd][0].charAt(0) == 'O') {
							dx = 4.29;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'N') {
							dx = 4.39;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'S') {
							dx = 4.59;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'C') {
							dx = 3.548;
						}
					}

					// An existing H-bond needs short distance, an angle over 105° and dvlp under
					// 60°. Its HEV and the chosen LPV are then removed, so no water competes for
					// them.
					if(d1 < dx && a1 > 105.0 && YetiX.dvlp < 60.0) {
						status = "dele";
						YetiX.wlog(String.format(" %-4s %4d  %-4s %4d ... %-4s %4d  %-4s %4d d=%5.3f a=%5.1f dvlp(%d)=%5.1f\n",
								YetiX.arnam[nh][1],YetiX.arnum[nh][1],YetiX.arnam[nh][0],
								YetiX.arnum[nh][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
								YetiX.arnam[na][1],YetiX.arnum[na][1],d1,a1,ilp,YetiX.dvlp));

						// Only hydrogen donors (kind 1) have an HEV to clear, and the flag check
						// stops nhev from being decremented twice.
						if (vec_con[nh][0]==1) if (hevlst[nh] == 1) { hevlst[nh] = 0; nhev--; }
					// ilp is 1-based, set by hbgeom3.
					if (lpvlst[na][ilp - 1] == 1) { lpvlst[na][ilp - 1] = 0; nlpv--; }
					}
					else status = "skip";
				}
				else if (vec_con[n][0] == 2 && (vec_con[m][0] == 1 || vec_con[m][0] == 3)) {
					nh = vec_con[m][1];
					nd = vec_con[m][2];
					na = vec_con[n][1];
					naa = vec_con[n][2];
					nab = vec_con[n][3];
					nac = vec_con[n][4];
					natype = vec_con[n][5];
					nlp = vec_con[n][6];
					if (na==nd) continue;
					hbgeom3(nd,nh,na,nlp);
					if (d1 >= 4.60) continue;
					if (YetiX.arnam[na][0].charAt(0) == 'O') {
						if (YetiX.arnam[nd][0].charAt(0) == 'O') {
							dx = 3.165;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'N') {
							dx = 3.242;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'S') {
							dx = 3.465;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'C') {
							dx = 3.423;
						}
					}
					else if (YetiX.arnam[na][0].charAt(0) == 'N') {
						if (YetiX.arnam[nd][0].charAt(0) == 'O') {
							dx = 3.315;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'N') {
							dx = 3.415;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'S') {
							dx = 3.615;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'C') {
							dx = 3.573;
						}
					}
					else if (YetiX.arnam[na][0].charAt(0) == 'S') {
						if (YetiX.arnam[nd][0].charAt(0) == 'O') {
							dx = 4.29;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'N') {
							dx = 4.39;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'S') {
							dx = 4.59;
						}
						else if (YetiX.arnam[nd][0].charAt(0) == 'C') {
							dx = 3.548;
						}
					}
					if (d1 < dx && a1 > 105.0 && YetiX.dvlp < 60.0) {
						status = "dele";
						YetiX.wlog(String.format(" %-4s %4d  %-4s %4d ... %-4s %4d  %-4s %4d d=%5.3f a=%5.1f dvlp(%d)=%5.1f\n",
								YetiX.arnam[nh][1],YetiX.arnum[nh][1],YetiX.arnam[nh][0],
								YetiX.arnum[nh][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
								YetiX.arnam[na][1],YetiX.arnum[na][1],d1,a1,ilp,YetiX.dvlp));
						if (vec_con[nh][0]==1) if (hevlst[nh] == 1) { hevlst[nh] = 0; nhev--; }
					if (lpvlst[na][ilp - 1] == 1) { lpvlst[na][ilp - 1] = 0; nlpv--; }
					}
					else status = "skip";
				}
			}
		}

		YetiX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv));
		YetiX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv));

/*****************************************************************************
   *                   Analyze existing metal coordination                     *
   *****************************************************************************/

		nmet=0;
		// A metal is a HET atom whose name has '+' as its third or fourth character, such as
		// "ZN2+".
		for (n=1;n<=YetiX.natom;n++) {
			if (YetiX.arnam[n][1].equals("HET") && (YetiX.arnam[n][0].charAt(2) == '+' 
					|| YetiX.arnam[n][0].charAt(3) == '+')) {
				// At most 20 metals are analysed; later ones are only logged.
				if (nmet >= 20) {
					YetiX.logText.append(String.format(" More than %d metals found. Ignoring %d %s\n",20,YetiX.arnum[n][0],YetiX.arnam[n][0]));
				}
				else {
					nmet++;
					metlst[nmet]=n;
				}
			}
		}
		if (nmet>0) {
			YetiX.logText.append(String.format("\n Analyzing coordination for %d metal(s)\n",nmet));
			YetiX.wlog(String.format("\n Analyzing coordination for %d metal(s)\n",nmet));
		}
		for (n=1;n<=nmet;n++) {
			nm=metlst[n];
			for (m = 1; m <= YetiX.natom; m++) {
				if (vec_con[m][0] == 2) { 
					na = vec_con[m][1];
					naa = vec_con[m][2];
					nab = vec_con[m][3];
					nac = vec_con[m][4];
					natype = vec_con[m][5];
					nlp = vec_con[m][6];
					// megeom3 is relied on to set d1, ilp and YetiX.dvlp.
					megeom3(nm,na,nlp);
					// 4.15 is above the largest metal cutoff (4.100), so this only saves the
					// lookups.
					if (d1 >= 4.15) continue;
					if (YetiX.arnam[nm][0].equals("ZN2+")) {
						if (YetiX.arnam[na][0].charAt(0) == 'O') {
							dx = 3.336;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'N') {
							dx = 3.386;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'S') {
							dx = 3.711;
						}
					}
					else if (YetiX.arnam[nm][0].equals("CA2+")) {
						if (YetiX.arnam[na][0].charAt(0) == 'O') {
							dx = 3.725;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'N') {
							dx = 3.775;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'S') {
							dx = 4.100;
						}
					}
					else if (YetiX.arnam[nm][0].equals("MG2+")) {
						if (YetiX.arnam[na][0].charAt(0) == 'O') {
							dx = 3.425;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'N') {
							dx = 3.475;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'S') {
							dx = 3.800;
						}
					}
					else if (YetiX.arnam[nm][0].equals("CO2+")) {
						if (YetiX.arnam[na][0].charAt(0) == 'O') {
							dx = 3.293;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'N') {
							dx = 3.343;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'S') {
							dx = 3.668;
						}
					}
					else if (YetiX.arnam[nm][0].equals("CU2+")) {
						if (YetiX.arnam[na][0].charAt(0) == 'O') {
							dx = 3.285;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'N') {
							dx = 3.335;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'S') {
							dx = 3.660;
						}
					}
					else if (YetiX.arnam[nm][0].equals("FE2+")) {
						if (YetiX.arnam[na][0].charAt(0) == 'O') {
							dx = 3.365;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'N') {
							dx = 3.415;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'S') {
							dx = 3.740;
						}
					}
					else if (YetiX.arnam[nm][0].equals("FE3+")) {
						if (YetiX.arnam[na][0].charAt(0) == 'O') {
							dx = 3.345;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'N') {
							dx = 3.395;
						}
						else if (YetiX.arnam[na][0].charAt(0) == 'S') {
							dx = 3.720;
						}
					}
					// No angle test for metals, hence "a:N/A" in the log. A coordinated lone pair
					// is removed so no water is put there.
					if(d1 < dx && YetiX.dvlp < 60.0) { 
						status = "dele";
						YetiX.wlog(String.format(" %-4s %4d  %-4s %4d ... %-4s %4d  %-4s %4d d=%5.3f a:N/A dvlp(%d)=%5.1f\n",
								YetiX.arnam[nm][1],YetiX.arnum[nm][1],YetiX.arnam[nm][0],
								YetiX.arnum[nm][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
								YetiX.arnam[na][1],YetiX.arnum[na][1],d1,ilp,YetiX.dvlp));
						if (lpvlst[na][ilp - 1] == 1) { lpvlst[na][ilp - 1] = 0; nlpv--; }
					}
					else status = "skip";
				}
			}
		}
		YetiX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv));
		YetiX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv));

/* ************************************************************************
   *                         Find New HBs of Type 1                       *
   ************************************************************************ */

		dcrit = 1.375; acrit1 = 60.0; acrit2 = 90.0; nrep = 0;
		// The loops read YetiX.natom on each pass, so atoms appended by new waters are visited
		// too. Their hevlst and lpvlst entries are still zero, so they are never paired.
		for (nh1 = 1; nh1 <= YetiX.natom; nh1++) {
			if (hevlst[nh1] == 1) {
				for (na=1; na <= YetiX.natom; na++) {
					for (jlp2=1; jlp2 <=3; jlp2++) {
						if (lpvlst[na][jlp2-1] == 1) {
							// vec_geom is relied on to set d1, a1..a3 and the candidate site xp,
							// yp, zp.
							vec_geom(1,nh1,na,0,jlp2);
							// Deviation from 109.5°, the target angle for an HEV–LPV bridge.
							da1 = Math.abs(a1 - 109.5);
							if (d1 < dcrit) {
								if (da1 < acrit1) {
									if (a2 + a2 < acrit2) {
										nrep++;
										status = "o.k.";
										cavity_scan(xp,yp,zp,na,nh1,vdwfac,hbfac);
										// The log is written whatever cavity_scan decided; the
										// trailing status shows the outcome.
										YetiX.wlog(String.format(" 1:%-4s %4d %-4s %4d ... %-4s %4d  %-4s %4d Dst:%6.3f Ang:%6.1f%6.1f%6.1f %s\n",
												YetiX.arnam[nh1][1],YetiX.arnum[nh1][1],YetiX.arnam[nh1][0],
												YetiX.arnum[nh1][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
												YetiX.arnam[na][1],YetiX.arnum[na][1],d1,a1,a2,a3,status));

										if (status.equals("o.k.")) {
											// Checked before the water's atoms are appended,
											// leaving headroom of six slots under the 12000
											// capacity.
											if ((YetiX.natom+6) >= 12000)
												YetiX.overload("AutoSolv");
											// Order matters. The water is translated to the site,
											// given lone pairs, then oriented against the two
											// partners. Afterwards YetiX.natom indexes its last
											// atom, whose residue number is logged.
											wat_trs(xp,yp,zp);
											wat_lp();
											wat_ori_1(1,nh1,na);
											// Both points are consumed so neither is bridged again
											// by a later pair or by the single-water passes.
											hevlst[nh1] = 0;
											lpvlst[na][jlp2 - 1] = 0;
											nhev--;
											nlpv--;
											nnw++;
											YetiX.logText.append(String.format(" --> 1: Wat %3d generated\n",YetiX.arnum[YetiX.natom][1]));
											YetiX.wlog(String.format(" --> 1: Wat %3d generated\n",YetiX.arnum[YetiX.natom][1]));
										}
										else status = "    ";
									}
								}
							}
						}
					}
				}
			}
		}

/* ************************************************************************
   *                         Find New HBs of Type 2                       *
   ************************************************************************ */

		nrep = 0;
		for (nh1 = 1; nh1 <= YetiX.natom - 1; nh1++) {
			if (hevlst[nh1] == 1) {
				// Starting at nh1+1 visits each HEV pair once.
				for (na=nh1+1; na <= YetiX.natom; na++) {
					if (hevlst[na] == 1) {
						if (nh1 == na) continue;
						vec_geom(2,nh1,na,0,0);
						// The target angle for an HEV–HEV bridge is 114.5°.
						da1 = Math.abs(a1 - 114.5);
						if (d1 < dcrit && da1 < acrit1 && a2 + a2 < acrit2) {
									nrep++;
									status = "o.k.";
									cavity_scan(xp,yp,zp,na,nh1,vdwfac,hbfac);
									YetiX.wlog(String.format(" 2:%-4s %4d %-4s %4d ... %-4s %4d  %-4s %4d Dst:%6.3f Ang:%6.1f%6.1f%6.1f %s\n",
											YetiX.arnam[nh1][1],YetiX.arnum[nh1][1],YetiX.arnam[nh1][0],
											YetiX.arnum[nh1][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
											YetiX.arnam[na][1],YetiX.arnum[na][1],d1,a1,a2,a3,status));
									if (status.equals("o.k.")) {
										if ((YetiX.natom+6) >= 12000)
											YetiX.overload("AutoSolv");
										wat_trs(xp,yp,zp);
										wat_lp();
										wat_ori_1(2,nh1,na);
										hevlst[nh1] = 0;
										hevlst[na] = 0;
										// Two HEVs are consumed by one water.
										nhev -= 2;
										nnw++;
										YetiX.logText.append(String.format(" --> 2: Wat %3d generated\n",YetiX.arnum[YetiX.natom][1]));
										YetiX.wlog(String.format(" --> 2: Wat %3d generated\n",YetiX.arnum[YetiX.natom][1]));
									}
						}
						else status = "    ";
					}
				}
			}
		}

/* ************************************************************************
   *                         Find New HBs of Type 3                       *
   ************************************************************************ */
		nrep = 0;
		for (nh1 = 1; nh1 <= YetiX.natom - 1; nh1++) {
			// Both partners here are lone pairs, so the first index also walks LPVs.
			for (jlp1=1; jlp1 <= 3; jlp1++) {
				if (lpvlst[nh1][jlp1 - 1] == 1) {
					for (na=nh1+1; na <= YetiX.natom; na++) {
						for (jlp2=1; jlp2 <= 3; jlp2++) {
							if (lpvlst[na][jlp2-1] == 1) {
								if (nh1 == na) continue;
								vec_geom(3,nh1,na,jlp1,jlp2);
								// The target angle for an LPV–LPV bridge is 104.5°.
								da1 = Math.abs(a1 - 104.5);             
								if (d1 < dcrit && da1 < acrit1 && a2 + a2 < acrit2) {
											nrep++;
											status = "o.k.";
											cavity_scan(xp,yp,zp,na,nh1,vdwfac,hbfac);
											YetiX.wlog(String.format(" 3:%-4s %4d %-4s %4d ... %-4s %4d  %-4s %4d Dst:%6.3f Ang:%6.1f%6.1f%6.1f %s\n",
													YetiX.arnam[nh1][1],YetiX.arnum[nh1][1],YetiX.arnam[nh1][0],
													YetiX.arnum[nh1][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
													YetiX.arnam[na][1],YetiX.arnum[na][1],d1,a1,a2,a3,status));
											if (status.equals("o.k.")) {
												if ((YetiX.natom+6) >= 12000)
													YetiX.overload("AutoSolv");
												wat_trs(xp,yp,zp);
												wat_lp();
												wat_ori_1(3,nh1,na);
												lpvlst[nh1][jlp1-1] = 0;
												lpvlst[na][jlp2-1] = 0;
												// Two LPVs are consumed by one water.
												nlpv -= 2;
												nnw++;
												YetiX.logText.append(String.format(" --> 3: Wat %3d generated\n",YetiX.arnum[YetiX.natom][1]));
												YetiX.wlog(String.format(" --> 3: Wat %3d generated\n",YetiX.arnum[YetiX.natom][1]));
											}
								}
								else status = "    ";
							}
						}
					}
				}
			}
		}

		// With svflg 'n' only bridging waters are kept. This path returns before the single-water
		// passes and before the log is scrolled.
		if (YetiX.svflg == 'n' ) {
			YetiX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv));
			YetiX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv));
			YetiX.wlog(String.format("\n A total of %d new water molecules were generated\n",nnw));
			YetiX.logText.append(String.format(" A total of %d new water molecules were generated\n",nnw));
			prepareOutput();         
			return;}

/* ************************************************************************
   *                         Find Remaining HEVs                          *
   ********************************************************************** */

		nrep = 0;
		for (nh = 1; nh <= YetiX.natom; nh++) {
			if (hevlst[nh] == 1) {
				status = "o.k.";
				// The donor is looked up again because it is not kept in a variable once the
				// earlier loop ends.
				nd = findnd(nh);
				// The water goes on the stored HEV point, provided cavity_scan leaves status at
				// "o.k.".
				cavity_scan(hevcrd[nh][0],hevcrd[nh][1],hevcrd[nh][2],nh,nd,vdwfac,hbfac);
				if (status.equals("o.k.")) {
					nrep++;
					if ((YetiX.natom+6) >= 12000) YetiX.overload("AutoSolv");
					wat_trs(hevcrd[nh][0],hevcrd[nh][1],hevcrd[nh][2]);
					wat_lp();
					wat_ori_2(1,nh);
					hevlst[nh] = 0;
					nhev--;
					nnw++;
					YetiX.wlog(String.format(" --> Wat %3d - attached to HEV of: %-4s %4d  %-4s %4d    %s\n",
							YetiX.arnum[YetiX.natom][1],YetiX.arnam[nh][1],YetiX.arnum[nh][1],
							YetiX.arnam[nh][0],YetiX.arnum[nh][0],status));
				}
			}
		}

/* ************************************************************************
   *                         Find Remaining LPVs                          *
   ************************************************************************ */

		nrep = 0;
		for (na=1; na <= YetiX.natom; na++) {
			for (jlp=1;jlp <= 3; jlp++) {
				if (lpvlst[na][jlp-1] == 1) {
					status = "o.k.";
					// 0 is passed as the second atom because an LPV has no donor partner.
					cavity_scan(lpvcrd[na][jlp - 1][0],
							lpvcrd[na][jlp - 1][1],
							lpvcrd[na][jlp - 1][2],na,0,vdwfac,hbfac);
					if (status.equals("o.k.")) {
						nrep++;
						if ((YetiX.natom+6) >= 12000) 
							YetiX.overload("AutoSolv");
						wat_trs(lpvcrd[na][jlp-1][0],
								lpvcrd[na][jlp-1][1],
								lpvcrd[na][jlp-1][2]);
						wat_lp();
						wat_ori_2(2,na);
						lpvlst[na][jlp-1] = 0;
						nlpv--;
						nnw++;
						YetiX.wlog(String.format(" --> Wat %3d - attached to LPV of: %-4s %4d  %-4s %4d    %s\n",
								YetiX.arnum[YetiX.natom][1],YetiX.arnam[na][1],YetiX.arnum[na][1],
								YetiX.arnam[na][0],YetiX.arnum[na][0],status));
					}
				}
			}
		}

/* ***********************************************************************
   *                  Find Remaining HPVs                                *
   ********************************************************************** */

		nrep = 0;
		for (nh = 1; nh <= YetiX.natom; nh++) {
			if (hpvlst[nh] == 1) {
				status = "o.k.";
				// An HPV has no separate donor, so the carbon itself is passed for both atoms.
				nd = nh;
				cavity_scan(hevcrd[nh][0],hevcrd[nh][1],hevcrd[nh][2],nh,nd,vdwfac,hbfac);
				if (status.equals("o.k.")) {
					nrep++;
					if ((YetiX.natom+6) >= 12000)
						YetiX.overload("AutoSolv");
					wat_trs(hevcrd[nh][0],hevcrd[nh][1],hevcrd[nh][2]);
					wat_lp();
					wat_ori_2(1,nh);
					hpvlst[nh] = 0;
					nhpv--;
					nnw++;
					YetiX.wlog(String.format(" --> Wat %3d - attached to HPV of: %-4s %4d  %-4s %4d    %s\n",
							YetiX.arnum[YetiX.natom][1],YetiX.arnam[nh][1],YetiX.arnum[nh][1],YetiX.arnam[nh][0],
							YetiX.arnum[nh][0],status));
				}
			}
		}
		
		prepareOutput();
		// Scrolls the log view to the last line.
		YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
	}

}
