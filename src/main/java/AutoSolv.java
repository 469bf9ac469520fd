
/*
 * Adds explicit water molecules to the structure held in YetiX's shared atom arrays. autoSolvate
 * types atoms, derives angles when none exist and builds virtual sites for polar hydrogens, listed
 * carbons and acceptors. It then retires sites already served by existing H-bonds or metal
 * contacts and creates a water wherever two sites sit close with suitable angles; unless
 * YetiX.svflg is 'n', it also adds one at each remaining single site that passes the clash test.
 * Helpers pass results through static fields rather than return values: setup fills dx, ax and tx
 * for externCoord1, which leaves xnew, ynew and znew; hbgeom3, megeom3 and vec_geom leave d1, a1
 * to a3, ilp and the midpoint xp, yp, zp; cavity_scan leaves status. Each water is built in a
 * fixed order: wat_trs appends O, H1 and H2, wat_lp appends three lone-pair points, wat_ori_1 or
 * wat_ori_2 turns them with bondrot_1 and bondrot_2, and the lone-pair points are then moved into
 * lpvcrd and dropped from the atom count.
 */
import javax.swing.JOptionPane;
import static java.lang.Math.*;/**
 * Places water molecules around a structure by pairing virtual hydrogen-bond positions. HEVs are
 * ahead of polar hydrogens, HPVs are off listed carbons and LPVs are along acceptor lone pairs.
 * All per-atom arrays are 1-based, and index 0 is left unused.
 */
public class AutoSolv  {

	/**
	 * hevcrd holds one site per atom as x, y, z in slots 0..2, and it serves both HEVs (for H
	 * atoms) and HPVs (for carbons), so an atom index has at most one of the two. The class-level
	 * mata and matc are the 5x5 homogeneous work matrices that bondrot_1 chains through mat_mul
	 * and savec; only indices 1..4 are used. externCoord1 declares its own local mata and matc,
	 * which hide these.
	 */
	static double[][] hevcrd = new double[YetiX.kAtom][3],mata = new double[5][5],matc=new double[5][5];
	/**
	 * lpvcrd[atom][lp][xyz] holds up to three lone-pair site positions per acceptor atom.
	 * wat_ori_1 and wat_ori_2 also write the three lone-pair points of each new water here, at the
	 * index of the water's oxygen.
	 */
	static double[][][] lpvcrd = new double[YetiX.kAtom][3][3];
	/**
	 * Scratch space for bondrot_1: row 0 receives the target atom, row 1 the origin atom, and row
	 * n+1 the coordinates of atom n before and after transformation. Callers read transformed
	 * positions back from vect[n+1], never from vect[n].
	 */
	static double[][] vect = new double[YetiX.kAtom][3];
	/**
	 * dx, ax and tx are the distance, angle and torsion read by externCoord1, and xnew, ynew, znew
	 * are its output. d1 and a1..a3 receive geometry from hbgeom3, megeom3 or vec_geom, and xp,
	 * yp, zp the site midpoint from vec_geom. autoSolvate also reuses dx as a distance cutoff
	 * between calls, so any value set for externCoord1 must be set right before the call.
	 */
	static double dx,ax,tx,xnew,ynew,znew,a1,a2,a3,d1,xp,yp,zp;
	static int[] nd_sav = new int[YetiX.kAtom];
	/**
	 * lpcon_2 leaves the acceptor's neighbours in naa, nab and nac and its type code in natype.
	 * hbgeom3 and megeom3 leave in ilp the 1-based number of the lone pair nearest the contact
	 * direction. nhev, nhpv and nlpv are running counts of open sites and nnw counts waters added
	 * in this run.
	 */
	static int naa,nab,nac,natype,ilp,nhev,nhpv,nlpv,nnw;
	/**
	 * cavity_scan writes "!zne" (outside the solvation zone) or "ster" (clash) here; callers
	 * preset "o.k." before calling and test for it afterwards. The H-bond and metal checks also
	 * set "dele" or "skip".
	 */
	static String status;

	/**
	 * Runs the whole solvation pass on YetiX's current atoms; coords, arnam and the bond list must
	 * be filled and indexed from 1 to natom. The stages depend on their order: typing feeds site
	 * generation, sites must exist before the H-bond and metal checks retire some, and paired
	 * waters come before single-site waters so that a site used by a pair is not reused alone. New
	 * water atoms raise YetiX.natom while later loops run, but their site flags stay 0 from the
	 * reset below, so they never act as sites themselves.
	 */
	public static void autoSolvate() {
		int na,nd,nh,nh1;
		int nlp,nm,nmet,nrep,jlp,jlp1,jlp2,m,n,natlst;
		// Per-atom site flags: 1 while the HEV, the HPV or a given lone pair is still open, 0 once
		// an existing contact satisfies it or a new water consumes it. The counters nhev, nhpv and
		// nlpv are changed together with these flags.
		int[] hevlst = new int[YetiX.kAtom];
		int[] hpvlst = new int[YetiX.kAtom];
		int[][] lpvlst = new int[YetiX.kAtom][3];
		// One row per atom. Slot 0 is 1 for a hydrogen donor and 2 for an acceptor; slot 1 is the
		// atom itself; slot 2 is the donor's bonded atom or the acceptor's naa; slots 3 and 4 are
		// nab and nac; slot 5 is natype; slot 6 is the number of lone-pair sites built.
		int[][] vec_con = new int[YetiX.kAtom][7];
		// Atom indices of metal ions found below, stored from index 1 in the order they appear.
		int[] metlst=new int[20];
		// dhev is the distance added beyond the hydrogen along the D->H direction to place an HEV.
		// dhx is the carbon-to-HPV distance. da1 is the deviation of the pairing angle a1 from its
		// ideal value.
		double dhev,dhx,da1;
		// dcrit, acrit1 and acrit2 gate the three pairing passes. vdwfac and hbfac scale every
		// contact distance in cavity_scan, so raising either makes clash rejections more frequent.
		double dcrit,acrit1,acrit2,vdwfac,hbfac;
		double[] v1 = new double[3],v2 = new double[3],v3 = new double[3];
		char hpflg = 'n';

		YetiX.logText.append(" Launching module AutoSol...\n");
		YetiX.wlog(" Launching module AutoSol...\n");

		// dhx = 3.125 serves directly as the HPV distance from a carbon. For a hydrogen on an atom
		// other than O, N or S it also gives the HEV offset dhx - 1.05 = 2.075 beyond the H.
		nhev = 0; nhpv = 0; nlpv = 0; nnw=0; dhx = 3.125;
		// Clears per-atom state up to kAtom - 1, not just up to natom. Waters appended later
		// therefore start with all flags at 0, and a repeated call does not inherit sites from an
		// earlier run.
		for (n = 1; n < YetiX.kAtom; n++ ) {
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
			// Writes a type code into arnum[n][6]. Positive codes mark polar hydrogens (2 for
			// HO/HW, 16 for amide and amine H, 128 for HS). Negative codes mark acceptors by
			// element (-2 oxygen, -4 nitrogen, -8 sulfur), and 0 marks everything else. Site
			// generation picks acceptors by code < 0, and cavity_scan picks its contact distance
			// from the sign and value.
			String atnam = YetiX.arnam[n][0];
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
		// The two scale factors are read once and then passed unchanged to every cavity_scan call
		// of this run.
		vdwfac=YetiX.vdwf;
		hbfac=YetiX.hbf;

		YetiX.logText.append(" Generating HEVs, HPVs and LPVs...\n");
		// When no angle table exists, one is built from pairs of bonds sharing an atom, and the
		// shared atom always goes in the middle slot [1]. lpcon_2 needs this table to find nab and
		// nac. Each bond pair n < m is tested once, and the four branches cover which ends
		// coincide; only the first matching case is used.
		if (YetiX.nangle == 0) {
			for (n = 1; n <= YetiX.nbond; n++) {
				for (m = n + 1; m <= YetiX.nbond; m++) {
					// Example: bonds (5,6) and (6,9) share atom 6 as bonds[n][1] == bonds[m][0],
					// giving the angle (5, 6, 9).
					if (YetiX.bonds[n][1] == YetiX.bonds[m][0]) {
						// Capacity is checked before the count is raised, so kAngle bounds the
						// table.
						if (YetiX.nangle >= YetiX.kAngle) YetiX.overload("AutoSolv");
							YetiX.nangle++;
							YetiX.angles[YetiX.nangle][0] = YetiX.bonds[n][0];
							YetiX.angles[YetiX.nangle][1] = YetiX.bonds[n][1];
							YetiX.angles[YetiX.nangle][2] = YetiX.bonds[m][1];
					} else if (YetiX.bonds[n][1] == YetiX.bonds[m][1]) {
							if (YetiX.nangle >= YetiX.kAngle) YetiX.overload("AutoSolv");
							YetiX.nangle++;
							YetiX.angles[YetiX.nangle][0] = YetiX.bonds[n][0];
							YetiX.angles[YetiX.nangle][1] = YetiX.bonds[n][1];
							YetiX.angles[YetiX.nangle][2] = YetiX.bonds[m][0];
					} else if (YetiX.bonds[n][0] == YetiX.bonds[m][1]) {
							if (YetiX.nangle >= YetiX.kAngle) YetiX.overload("AutoSolv");
							YetiX.nangle++;
							YetiX.angles[YetiX.nangle][0] = YetiX.bonds[m][0];
							YetiX.angles[YetiX.nangle][1] = YetiX.bonds[n][0];
							YetiX.angles[YetiX.nangle][2] = YetiX.bonds[n][1];
					} else if (YetiX.bonds[n][0] == YetiX.bonds[m][0]) {
							if (YetiX.nangle >= YetiX.kAngle) YetiX.overload("AutoSolv");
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
			// Only the first character is tested for hydrogens, so HW, HO, HS and any other
			// H-prefixed name qualify. Halogens and N1 are matched by exact name.
			if (YetiX.arnam[n][0].charAt(0) == 'H' || YetiX.arnam[n][0].equals("F") || YetiX.arnam[n][0].equals("CL")
					|| YetiX.arnam[n][0].equals("BR") || YetiX.arnam[n][0].equals("I") || YetiX.arnam[n][0].equals("N1")){
				for (m = 1; m <= YetiX.nbond; m++) {
					// The scan stops at the first bond that contains n, so an atom with several
					// bonds keeps only the partner listed first.
					if (n == YetiX.bonds[m][1]) { nd_sav[n] = YetiX.bonds[m][0]; break; }
					else if (n == YetiX.bonds[m][0]) { nd_sav[n] = YetiX.bonds[m][1]; break; }
				}                      
			}
		} 

/* ************************************************************************
   *             Get standard HEV and LPV Positions                       *
   * ********************************************************************** */

		for (n = 1; n <= YetiX.natom; n++) {
			// Every atom whose name starts with 'H' gets one HEV, whatever its donor; acceptors
			// with a negative type code get one to three lone-pair sites in the else branch.
			if (YetiX.arnam[n][0].charAt(0) == 'H') { 
				nh = n;
				// findnd returns the first bonded partner, or 0 when the hydrogen appears in no
				// bond.
				nd = findnd(nh);
				// Marks the hydrogen as a donor in vec_con. Slots 3 to 6 are zeroed because a
				// donor has no acceptor neighbours, type or lone pairs.
				vec_con[nh][0] = 1;
				vec_con[nh][1] = nh;
				vec_con[nh][2] = nd;
				vec_con[nh][3] = 0;
				vec_con[nh][4] = 0;
				vec_con[nh][5] = 0;
				vec_con[nh][6] = 0;
				// The offset depends on the donor element's first letter: O 1.790, N 1.867, S
				// 2.090, otherwise 2.075 from dhx - 1.05.
				if (YetiX.arnam[nd][0].charAt(0) == 'O') dhev = 1.790;
				else if (YetiX.arnam[nd][0].charAt(0) == 'N') dhev = 1.867;
				else if (YetiX.arnam[nd][0].charAt(0) == 'S') dhev = 2.090;
				else dhev = dhx - 1.05;
				// Mode 2 is used here only so that Hydpos.bondDist holds the H-D length, which the
				// next loop uses to turn H - D into a unit vector.
				Hydpos.internCoord(2,YetiX.coords[nh][0],YetiX.coords[nh][1],YetiX.coords[nh][2],
						YetiX.coords[nd][0],YetiX.coords[nd][1],YetiX.coords[nd][2],0,0,0,0,0,0);
				for (m = 1; m <= 3; m++) {
					// HEV = H + dhev * (H - D) / |H - D|. Example: an O donor at the origin and H
					// at (0.96, 0, 0) give dhev 1.790 and an HEV at (2.75, 0, 0), straight ahead
					// of the O-H bond.
					hevcrd[nh][m-1] = YetiX.coords[nh][m-1] + dhev *
							(YetiX.coords[nh][m-1] - YetiX.coords[nd][m-1])/Hydpos.bondDist;
				}
				hevlst[nh] = 1; 
				nhev++;
			}         
			else if (YetiX.arnum[n][6] < 0) { 
				// Acceptor atoms only; the HEV branch above has already handled hydrogens.
				na = n;
				// lpcon_2 returns nothing and leaves naa, nab, nac and natype in static fields.
				// They are copied into vec_con at once, because the next acceptor overwrites them.
				lpcon_2(na);
				vec_con[n][0] = 2;
				vec_con[n][1] = na;
				vec_con[n][2] = naa;
				vec_con[n][3] = nab;
				vec_con[n][4] = nac;
				vec_con[n][5] = natype;
				// Type 13 gets one site along the sum of the three unit vectors pointing from the
				// neighbours naa, nab and nac to na, which is the direction opposite the three
				// bonds, placed 2.85 from na. setup is not used for this type here.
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
					// Adds the three unit bond vectors. Example: with the three neighbours below
					// na in a tetrahedral arrangement, the sum points straight up, away from all
					// of them.
					lpvcrd[na][0][0] = v1[0] + v2[0] + v3[0];
					lpvcrd[na][0][1] = v1[1] + v2[1] + v3[1];
					lpvcrd[na][0][2] = v1[2] + v2[2] + v3[2];
					vecl = Math.sqrt (Math.pow(lpvcrd[na][0][0],2) + Math.pow(lpvcrd[na][0][1],2) 
							+  Math.pow(lpvcrd[na][0][2],2));
					// Normalises the summed vector, scales it to dx and adds it to na's position,
					// in that order, giving a point exactly dx from na.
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
					// setup is used here only for its angle and torsion. dx is replaced just below
					// by the acceptor-element distance (O 2.75, N 2.85, S 3.50); an atom whose
					// name starts with another letter keeps setup's dx.
					setup(na,1,1,natype);
					if (YetiX.arnam[na][0].charAt(0) == 'O') dx = 2.75;
					else if (YetiX.arnam[na][0].charAt(0) == 'N') dx = 2.85;
					else if (YetiX.arnam[na][0].charAt(0) == 'S') dx = 3.50;
					// For types 4, 5, 8 and 9 the angle from setup is replaced by half the reflex
					// of the measured nab-na-naa angle, which puts the first site on the bisector
					// outside the two bonds. Example: a measured 108 degrees gives ax = (360 -
					// 108) / 2 = 126.
					if (natype==4 || natype==5 || natype==8 || natype==9) {
						Hydpos.internCoord(3, YetiX.coords[nab][0],YetiX.coords[nab][1],YetiX.coords[nab][2],
								YetiX.coords[na][0],YetiX.coords[na][1],YetiX.coords[na][2],
								YetiX.coords[naa][0],YetiX.coords[naa][1],YetiX.coords[naa][2],0,0,0);
					ax = (360 - Hydpos.bondAng1)/2;}                  
					// The site is placed dx from na at angle ax to naa and with torsion tx about
					// the na-naa bond relative to nab.
					externCoord1(nab,naa,na);
					lpvcrd[na][0][0] = xnew;
					lpvcrd[na][0][1] = ynew;
					lpvcrd[na][0][2] = znew;
					lpvlst[na][0] = 1;
					nlpv++;
					vec_con[na][6] = 1;
				}

				// A second site for these types. Types 4, 5, 12 and 13 keep a single site, types
				// 1, 2, 8, 9 and 11 end with two, and types 3, 6, 7 and 10 continue to a third
				// below. setup runs again with nlp 2, which is what changes the torsion, or for
				// type 3 the angle.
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

				// The third site, built with nlp 3, for types 3, 6, 7 and 10 only. vec_con[na][6]
				// is overwritten at each step, so it ends as the number of sites built.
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
			// HPVs are placed only for these residue names (arnam[n][1]) and atom labels
			// (arnam[n][2]), at dhx from the carbon. In externCoord1(nab, naa, na) the site lands
			// dx from na at angle site-na-naa = ax with torsion site-na-naa-nab = tx. The
			// reference atoms come from index offsets such as n-1 and n+1, so each residue's atoms
			// must be stored in their usual order.
			if (YetiX.arnam[n][1].equals("GLY")) {
				if (YetiX.arnam[n][2].equals("CA")) {
					// Every HPV uses the same 3.125 distance; residues differ only in angle,
					// torsion and reference atoms.
					dx = dhx;
					// Angles used in this loop: 123.5 for GLY CA, 126.0 for PRO and for the
					// histidine CD and CE and TRP CD1 positions, 120.0 for PHE, TYR and the listed
					// TRP ring carbons, 180.0 for end positions, and 125.3 for the other chain
					// carbons.
					ax = 123.5;
					tx = 180.0;
					// n-1 is the torsion reference and n+1 the angle reference; a torsion of 180
					// keeps the site anti to atom n-1 about the n to n+1 bond.
					externCoord1(n-1,n+1,n);
					hevcrd[n][0] = xnew;
					hevcrd[n][1] = ynew;
					hevcrd[n][2] = znew;
					// The HPV's position goes into hevcrd, shared with the HEVs, while hpvlst
					// keeps it apart from them in the pairing passes.
					hpvlst[n] = 1;
					nhpv++;
				}
			}        
			else if (YetiX.arnam[n][1].equals("PRO")) {
				// PRO has HPVs on CB, CG and CD, all with the same geometry and the neighbouring
				// atoms n-1 and n+1 as references.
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
					// With ax = 180 the torsion has no effect: the site lies on the line from n-1
					// through n, dhx past n. Example: n-1 at the origin and n at (1.5, 0, 0) give
					// a site at (4.625, 0, 0).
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
					// CG2 uses n+1 as the angle reference, so with ax = 180 its site lies on the
					// line from n+1 through CG2, beyond CG2.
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
					// HID CD takes n-5 as the angle reference instead of n+1; this offset ties the
					// site to the residue's stored atom order.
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
					// HIE CD uses n-2 for the torsion and n-5 for the angle.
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
					// HIP CD uses n-2 and n-6, HIP CE (below) n-2 and n+1, one more offset than
					// the other histidine forms for CD.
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
					// HIM CD uses n-1 and n-4 as references.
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
					// The PHE ring carbons use 120 degrees; CD1, CE and CZ take the neighbouring
					// atoms n-1 and n+1 as references.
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
					// PHE CD2 takes n-5 as its angle reference.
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
					// TYR CD2 takes n-7 as its angle reference, TYR CE2 (below) n-3 for the
					// torsion with n+1 for the angle.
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
					// TRP CD1 uses 126 degrees; the other listed TRP carbons use 120.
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
		// Counts after generation; the pruning below only lowers nhev and nlpv, and nhpv is not
		// touched until the single-site pass.
		YetiX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs generated\n",nhev,nhpv,nlpv));
		YetiX.logText.append("\n Analyzing existing H-bonds (excluding C-H...X (X=O,N,S) interactions)\n");
		YetiX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs generated\n",nhev,nhpv,nlpv));
		YetiX.wlog("\n Analyzing existing H-bonds (excluding C-H...X (X=O,N,S) interactions)\n");

		// Tests every unordered atom pair once. The two branches cover donor-before-acceptor and
		// acceptor-before-donor, so each donor-acceptor pair is judged exactly once whatever the
		// index order.
		for (n = 1; n <= YetiX.natom - 1; n++) {
			for (m = n + 1; m <= YetiX.natom; m++) {
				if ((vec_con[n][0] == 1 || vec_con[n][0] == 3) && vec_con[m][0] == 2) {
					// Unpacks the donor (H and its bonded atom) from row n and the acceptor's data
					// from row m.
					nh = vec_con[n][1];
					nd = vec_con[n][2];
					na = vec_con[m][1];
					naa = vec_con[m][2];
					nab = vec_con[m][3];
					nac = vec_con[m][4];
					natype = vec_con[m][5];
					nlp = vec_con[m][6];
					// Skips the acceptor that is the hydrogen's own bonded atom.
					if (na==nd) continue;
					// Leaves the H...A distance in d1, the D-H...A angle in a1, and in YetiX.dvlp
					// and ilp the lone pair of na that points closest to the hydrogen.
					hbgeom3(nd,nh,na,nlp);
					// Pairs 4.60 or farther apart are dropped before the cutoff lookup.
					if (d1 >= 4.60) continue;
					// The distance cutoff depends on the acceptor's element (first letter) and
					// then on the donor's element. Sulfur acceptors get the largest values, up to
					// 4.59 for an S-H...S contact.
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

					// An existing contact counts as an H-bond when the H...A distance is under the
					// cutoff, the D-H...A angle exceeds 105 and the nearest lone pair is within 60
					// degrees. Example: O-H...O with d1 = 1.9 < 3.165, a1 = 160 and dvlp = 20 is
					// logged as "dele", and both sites are retired.
					if(d1 < dx && a1 > 105.0 && YetiX.dvlp < 60.0) {
						status = "dele";
						YetiX.wlog(String.format(" %-4s %4d  %-4s %4d ... %-4s %4d  %-4s %4d d=%5.3f a=%5.1f dvlp(%d)=%5.1f\n",
								YetiX.arnam[nh][1],YetiX.arnum[nh][1],YetiX.arnam[nh][0],
								YetiX.arnum[nh][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
								YetiX.arnam[na][1],YetiX.arnum[na][1],d1,a1,ilp,YetiX.dvlp));

						// The hydrogen's HEV and the acceptor's matched lone pair ilp are closed.
						// The flag test keeps the counters from dropping twice when a site
						// satisfies more than one contact.
						if (vec_con[nh][0]==1) if (hevlst[nh] == 1) { hevlst[nh] = 0; nhev--; }
					if (lpvlst[na][ilp - 1] == 1) { lpvlst[na][ilp - 1] = 0; nlpv--; }
					}
					else status = "skip";
				}
				else if (vec_con[n][0] == 2 && (vec_con[m][0] == 1 || vec_con[m][0] == 3)) {
					// Mirror of the branch above with roles swapped: row m is the donor and row n
					// the acceptor. The cutoffs and the retirement test are the same.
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
		// A metal is any atom in residue HET whose name has '+' as its third or fourth character,
		// e.g. "ZN2+" ('+' at index 3) or "NA+" ('+' at index 2). The length checks stop charAt
		// from reading past short names.
		for (n=1;n<=YetiX.natom;n++) {
			if (YetiX.arnam[n][1].equals("HET") && ((YetiX.arnam[n][0].length() > 2 && YetiX.arnam[n][0].charAt(2) == '+')
					|| (YetiX.arnam[n][0].length() > 3 && YetiX.arnam[n][0].charAt(3) == '+'))) {
				if (nmet >= 20) {
					YetiX.logText.append(String.format(" More than %d metals found. Ignoring %d %s\n",20,YetiX.arnum[n][0],YetiX.arnam[n][0]));
				}
				else {
					nmet++;
					metlst[nmet]=n;
				}
			}
		}
		// The header is logged only when at least one metal was found.
		if (nmet>0) {
			YetiX.logText.append(String.format("\n Analyzing coordination for %d metal(s)\n",nmet));
			YetiX.wlog(String.format("\n Analyzing coordination for %d metal(s)\n",nmet));
		}
		for (n=1;n<=nmet;n++) {
			nm=metlst[n];
			for (m = 1; m <= YetiX.natom; m++) {
				// Every acceptor is compared with every metal, using the neighbour data stored in
				// vec_con during site generation.
				if (vec_con[m][0] == 2) { 
					na = vec_con[m][1];
					naa = vec_con[m][2];
					nab = vec_con[m][3];
					nac = vec_con[m][4];
					natype = vec_con[m][5];
					nlp = vec_con[m][6];
					// Leaves the M...A distance in d1 and, in YetiX.dvlp and ilp, the lone pair of
					// na that points closest to the metal.
					megeom3(nm,na,nlp);
					// Acceptors 4.15 or farther from the metal are dropped before the cutoff
					// lookup.
					if (d1 >= 4.15) continue;
					// The cutoff depends on the metal's exact name (seven names are listed) and
					// then on the acceptor's element. Example: ZN2+ with an oxygen acceptor uses
					// 3.336.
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
					// Metal contacts have no angle criterion; a distance under the cutoff with a
					// lone pair within 60 degrees closes that lone pair.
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
		// Type 1 pairs an open HEV with an open lone pair on any atom, and the water goes at their
		// midpoint. The ideal pairing angle is 109.5 degrees.
		for (nh1 = 1; nh1 <= YetiX.natom; nh1++) {
			if (hevlst[nh1] == 1) {
				for (na=1; na <= YetiX.natom; na++) {
					for (jlp2=1; jlp2 <=3; jlp2++) {
						if (lpvlst[na][jlp2-1] == 1) {
							// Class 1 compares hevcrd of nh1 with lone pair jlp2 of na. It leaves
							// their separation in d1, the midpoint in xp, yp, zp, the
							// nh1-midpoint-na angle in a1, and the site tilts in a2 and a3.
							vec_geom(1,nh1,na,0,jlp2);
							// Example: sites 1.0 apart (d1 < 1.375), a1 = 112 (da1 = 2.5 < 60) and
							// a2 + a3 = 10 + 15 = 25 < 90 pass all three nested tests.
							da1 = Math.abs(a1 - 109.5);
							if (d1 < dcrit) {
								if (da1 < acrit1) {
									if (a2 + a3 < acrit2) {
										nrep++;
										status = "o.k.";
										// The clash test at the midpoint ignores the two atoms
										// being bridged, since the water must sit within H-bond
										// distance of both.
										cavity_scan(xp,yp,zp,na,nh1,vdwfac,hbfac);
										YetiX.wlog(String.format(" 1:%-4s %4d %-4s %4d ... %-4s %4d  %-4s %4d Dst:%6.3f Ang:%6.1f%6.1f%6.1f %s\n",
												YetiX.arnam[nh1][1],YetiX.arnum[nh1][1],YetiX.arnam[nh1][0],
												YetiX.arnum[nh1][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
												YetiX.arnam[na][1],YetiX.arnum[na][1],d1,a1,a2,a3,status));

										// A water takes six atom slots while it is being oriented
										// (O, two H and three lone-pair points), hence natom + 6
										// in the capacity check.
										if (status.equals("o.k.")) {
											if ((YetiX.natom+6) >= YetiX.kAtom)
												YetiX.overload("AutoSolv");
											// Call order matters: wat_trs appends O, H1 and H2 at
											// the midpoint, wat_lp appends lone-pair points after
											// them, and wat_ori_1 reads them at fixed offsets from
											// natom before removing the three lone-pair points.
											wat_trs(xp,yp,zp);
											wat_lp();
											// Class 1 turns H1 of the new water toward acceptor na
											// and uses the donor hydrogen nh1 for the torsion.
											wat_ori_1(1,nh1,na);
											// Both sites are closed here, so neither can be paired
											// again or used in the single-site passes.
											hevlst[nh1] = 0;
											lpvlst[na][jlp2 - 1] = 0;
											nhev--;
											nlpv--;
											nnw++;
											// After wat_ori_1 natom is the new water's H2 again,
											// so arnum[natom][1] is the water's residue number.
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
		// Type 2 pairs two open HEVs; starting na at nh1 + 1 tests each pair once. The ideal
		// pairing angle is 114.5 degrees.
		for (nh1 = 1; nh1 <= YetiX.natom - 1; nh1++) {
			if (hevlst[nh1] == 1) {
				for (na=nh1+1; na <= YetiX.natom; na++) {
					if (hevlst[na] == 1) {
						if (nh1 == na) continue;
						// Class 2 compares the two HEV positions of nh1 and na.
						vec_geom(2,nh1,na,0,0);
						da1 = Math.abs(a1 - 114.5);
						if (d1 < dcrit && da1 < acrit1 && a2 + a3 < acrit2) {
									nrep++;
									status = "o.k.";
									// Both hydrogens are left out of the clash test because the
									// water sits between their HEVs.
									cavity_scan(xp,yp,zp,na,nh1,vdwfac,hbfac);
									YetiX.wlog(String.format(" 2:%-4s %4d %-4s %4d ... %-4s %4d  %-4s %4d Dst:%6.3f Ang:%6.1f%6.1f%6.1f %s\n",
											YetiX.arnam[nh1][1],YetiX.arnum[nh1][1],YetiX.arnam[nh1][0],
											YetiX.arnum[nh1][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
											YetiX.arnam[na][1],YetiX.arnum[na][1],d1,a1,a2,a3,status));
									if (status.equals("o.k.")) {
										if ((YetiX.natom+6) >= YetiX.kAtom)
											YetiX.overload("AutoSolv");
										wat_trs(xp,yp,zp);
										wat_lp();
										// Class 2 turns a lone-pair point of the water toward
										// hydrogen na, and the torsion step uses nh1.
										wat_ori_1(2,nh1,na);
										hevlst[nh1] = 0;
										hevlst[na] = 0;
										// Two HEVs are consumed for one water.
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
		// Type 3 pairs lone pairs on two different atoms, each pair of atoms once (na > nh1). All
		// combinations of lone-pair numbers are tried, and the ideal pairing angle is 104.5
		// degrees.
		for (nh1 = 1; nh1 <= YetiX.natom - 1; nh1++) {
			for (jlp1=1; jlp1 <= 3; jlp1++) {
				if (lpvlst[nh1][jlp1 - 1] == 1) {
					for (na=nh1+1; na <= YetiX.natom; na++) {
						for (jlp2=1; jlp2 <= 3; jlp2++) {
							if (lpvlst[na][jlp2-1] == 1) {
								if (nh1 == na) continue;
								// Class 3 compares lone pair jlp1 of nh1 with lone pair jlp2 of
								// na.
								vec_geom(3,nh1,na,jlp1,jlp2);
								da1 = Math.abs(a1 - 104.5);             
								if (d1 < dcrit && da1 < acrit1 && a2 + a3 < acrit2) {
											nrep++;
											status = "o.k.";
											cavity_scan(xp,yp,zp,na,nh1,vdwfac,hbfac);
											YetiX.wlog(String.format(" 3:%-4s %4d %-4s %4d ... %-4s %4d  %-4s %4d Dst:%6.3f Ang:%6.1f%6.1f%6.1f %s\n",
													YetiX.arnam[nh1][1],YetiX.arnum[nh1][1],YetiX.arnam[nh1][0],
													YetiX.arnum[nh1][0],YetiX.arnam[na][0],YetiX.arnum[na][0],
													YetiX.arnam[na][1],YetiX.arnum[na][1],d1,a1,a2,a3,status));
											if (status.equals("o.k.")) {
												if ((YetiX.natom+6) >= YetiX.kAtom)
													YetiX.overload("AutoSolv");
												wat_trs(xp,yp,zp);
												wat_lp();
												// Class 3 turns H1 of the water toward acceptor na,
												// and the torsion step uses nh1.
												wat_ori_1(3,nh1,na);
												lpvlst[nh1][jlp1-1] = 0;
												lpvlst[na][jlp2-1] = 0;
												// Two lone-pair sites are consumed for one water.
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

		// With svflg 'n' the run stops after the paired waters; otherwise it goes on to add single
		// waters at the remaining HEVs, lone pairs and HPVs, in that order.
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
		// Each remaining HEV becomes a water oxygen placed exactly at the HEV position if the spot
		// passes cavity_scan.
		for (nh = 1; nh <= YetiX.natom; nh++) {
			if (hevlst[nh] == 1) {
				status = "o.k.";
				// The hydrogen and its bonded atom are both left out of the clash test, since the
				// water sits straight ahead of that bond.
				nd = findnd(nh);
				cavity_scan(hevcrd[nh][0],hevcrd[nh][1],hevcrd[nh][2],nh,nd,vdwfac,hbfac);
				if (status.equals("o.k.")) {
					nrep++;
					if ((YetiX.natom+6) >= YetiX.kAtom) YetiX.overload("AutoSolv");
					// The oxygen goes exactly on the site rather than at a midpoint.
					wat_trs(hevcrd[nh][0],hevcrd[nh][1],hevcrd[nh][2]);
					wat_lp();
					// wat_ori_2 class 1 points a lone-pair point of the new water back at hydrogen
					// nh.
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
		// Each remaining lone-pair site of any atom is tried in turn.
		for (na=1; na <= YetiX.natom; na++) {
			for (jlp=1;jlp <= 3; jlp++) {
				if (lpvlst[na][jlp-1] == 1) {
					status = "o.k.";
					// Only the acceptor itself is excluded: 0 is passed as the second excluded
					// index, and cavity_scan's atom loop starts at 1.
					cavity_scan(lpvcrd[na][jlp - 1][0],
							lpvcrd[na][jlp - 1][1],
							lpvcrd[na][jlp - 1][2],na,0,vdwfac,hbfac);
					if (status.equals("o.k.")) {
						nrep++;
						if ((YetiX.natom+6) >= YetiX.kAtom) 
							YetiX.overload("AutoSolv");
						wat_trs(lpvcrd[na][jlp-1][0],
								lpvcrd[na][jlp-1][1],
								lpvcrd[na][jlp-1][2]);
						wat_lp();
						// wat_ori_2 class 2 points H1 of the new water at acceptor na.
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
				// nd equals nh, so only the carbon carrying the HPV is excluded from the clash
				// test.
				nd = nh;
				cavity_scan(hevcrd[nh][0],hevcrd[nh][1],hevcrd[nh][2],nh,nd,vdwfac,hbfac);
				if (status.equals("o.k.")) {
					nrep++;
					if ((YetiX.natom+6) >= YetiX.kAtom)
						YetiX.overload("AutoSolv");
					wat_trs(hevcrd[nh][0],hevcrd[nh][1],hevcrd[nh][2]);
					wat_lp();
					// Class 1 is used for HPVs as well, pointing the water's lone-pair point at
					// the carbon.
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
		// Keeps the log view scrolled to its newest text.
		YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
	}



  private static void lpcon_2(int na) {
    /*
      Determines which atoms are bonded (naa,nab) to an atom being examined.  
      The selected atoms will be used to define lone-pair positions around atom A.
    */
    int nside = 0;
    // Two paths. For the listed standard residue names, neighbours come from fixed index offsets,
    // which requires the usual atom order. Any other residue name uses the bond and angle tables.
    String resnam = YetiX.arnam[na][1];
    //  Standard Amino Acids with NCO (amide) NH and OH
    if (resnam.equals("GLY") || resnam.equals("PRO") || resnam.equals("ALA") ||
        resnam.equals("CYX") || resnam.equals("CYM") || resnam.equals("SER") ||
        resnam.equals("CYS") || resnam.equals("VAL") || resnam.equals("THR") || 
        resnam.equals("LEU") || resnam.equals("ILE") || resnam.equals("MET") ||
        resnam.equals("ASP") || resnam.equals("GLU") || resnam.equals("ASH") || 
        resnam.equals("ASN") || resnam.equals("GLH") || resnam.equals("HIM") ||
        resnam.equals("PHE") || resnam.equals("HID") || resnam.equals("HIE") || 
        resnam.equals("GLN") || resnam.equals("LYS") || resnam.equals("HIP") ||
        resnam.equals("TYR") || resnam.equals("TRP") || resnam.equals("ARG") ||
        resnam.equals("WAT") || resnam.equals("OHM")) {

      // naa defaults to the atom stored just before na. Example: an O at index 10 gives naa 9.
      naa = na - 1;
      if (YetiX.arnam[naa][0].equals("O2")) naa = na - 2;          // Takes care of two carbonyls in a row first select the second most, O=C-O=C next selects first Oxygen
      if (YetiX.arnam[na][0].equals("OH") && resnam.equals("THR")) naa = na - 2;  // takes care of threonines first OH selects CB, second OH CA
      // For WAT and OHM the neighbour is the next atom instead.
      if (resnam.equals("WAT") || resnam.equals("OHM")) naa = na + 1; 
      // An atom named O gets type 1, two lone pairs in the plane, and nab is found by a
      // per-residue offset unless the side-chain test below applies.
      if (YetiX.arnam[na][0].equals("O")) {
       // na: O 
       natype = 1;
       // In ASN, GLN, ASH and GLH, when the atom before naa is named C2, that atom becomes nab
       // directly.
       if (YetiX.arnam[naa-1][0].equals("C2") && (resnam.equals("ASN")||resnam.equals("GLN"))) nab = naa - 1;
       else if (YetiX.arnam[naa-1][0].equals("C2") && (resnam.equals("ASH")||resnam.equals("GLH"))) nab = naa - 1;
       else {
        // Peptide backbone atoms
        if (resnam.equals("GLY")||resnam.equals("PRO")) nside = 0;
        else if (resnam.equals("ALA"))                  nside = 1;
        else if (resnam.equals("CYX")||resnam.equals("CYM")) nside = 2;
        else if (resnam.equals("SER"))                  nside = 3;
        else if (resnam.equals("CYS"))                  nside = 3;
        else if (resnam.equals("VAL"))                  nside = 3;
        else if (resnam.equals("THR"))                  nside = 4;
        else if (resnam.equals("LEU"))                  nside = 4;
        else if (resnam.equals("ILE"))                  nside = 4;
        else if (resnam.equals("MET"))                  nside = 4;
        else if (resnam.equals("ASP"))                  nside = 4;
        else if (resnam.equals("GLU")||resnam.equals("ASH")) nside = 5;
        else if (resnam.equals("ASN")||resnam.equals("GLH")) nside = 6;
        else if (resnam.equals("HIM"))                  nside = 6;
        else if (resnam.equals("PHE"))                  nside = 7;
        else if (resnam.equals("HID")||resnam.equals("HIE")) nside = 7;
        else if (resnam.equals("GLN"))                  nside = 7;
        else if (resnam.equals("LYS")||resnam.equals("HIP")) nside = 8;
        else if (resnam.equals("TYR"))                  nside = 9;
        else if (resnam.equals("TRP"))                  nside = 11;
        else if (resnam.equals("ARG"))                  nside = 12;
        // nab = naa - nside - 1. Example: ALA (nside 1) with O at 10 gives naa 9 and nab 7; GLY
        // (nside 0) would give nab 8.
        nab = naa - nside - 1;
       }
      } else if (YetiX.arnam[na][0].equals("O2")) {
       //  na: O2;
       nab = naa - 1;
       natype = 2;
      } else if (YetiX.arnam[na][0].equals("ON")) {
       //  na: O N;
       nab = naa - 1;
       natype = 2;
      } else if (YetiX.arnam[na][0].equals("OH")) {
       //  na: O H;
       if (YetiX.arnam[na][1].equals("WAT") || YetiX.arnam[na][1].equals("WTX")) {
        //Water oxygen H H
        nab = na + 2;
        // Type 7, up to three lone pairs, with the atom two places on as the torsion reference.
        natype = 7;
       } else {
        //Protein OH O
        nab = na + 1;
        // A hydroxyl O in a protein residue is type 3, up to three lone pairs, with the next atom
        // as nab.
        natype = 3;
       }
      } else if (YetiX.arnam[na][0].equals("OW")) {
       //Water oxygen H H
       nab = na + 2;
       natype = 7;
      } else if (YetiX.arnam[na][0].equals("OW3")) {
       //Ionic water O of OH- diffuse H H
       nab = na + 2;
       natype = 11;
      } else if (YetiX.arnam[na][0].equals("OW2")) {
       //Ionic water O of H2O+ diffuse H H
       nab = na + 2;
       natype = 12;
      } else if (YetiX.arnam[na][0].equals("NB")) {
       //  na: N B;
       nab = na + 1;
       // NB is type 4: a single lone pair, whose angle autoSolvate takes from the measured bond
       // angle.
       natype = 4;
      } else if (YetiX.arnam[na][0].equals("SH") ||  YetiX.arnam[na][0].equals("S")) {
       //  na: S H ;
       nab = na + 1;
       // S and SH are type 9 with two lone pairs.
       natype = 9;
      } else if (YetiX.arnam[na][0].equals("SM")) {
       //  na: S M ;
       nab = na + 1;
       natype = 10;
      } else {
       //***ERROR does not match any residue or water
       String err = String.format("Unknown H-Bond acceptor type: %-4s Lone-pair directions undefined",YetiX.arnam[na][0]);
       // Shows a modal warning for an unrecognised acceptor name in a standard residue; this
       // branch assigns no type.
       JOptionPane.showMessageDialog(null, err,"Warning", JOptionPane.WARNING_MESSAGE);
      }

    } else {
      //  Non amino acid Residues
      //  Find any atoms bonded to na
      int n = 0;
      // naa is the partner in the first bond that contains na.
      for (n = 1; n <= YetiX.nbond; n++) {
       if (na == YetiX.bonds[n][1]) { naa = YetiX.bonds[n][0]; break; }
       if (na == YetiX.bonds[n][0]) { naa = YetiX.bonds[n][1]; break; } }
       // A carbonyl-like O bonded to carbon is type 1; bonded to anything else it is type 6 with
       // three lone-pair torsions.
       if (YetiX.arnam[na][0].equals("O"))  {
        //  na: O C;
        if (YetiX.arnam[naa][0].charAt(0) == 'C') natype=1;
        else natype = 6;
       } else if (YetiX.arnam[na][0].equals("O2")) {
        //  na: O2;
        natype=2;
       } else if (YetiX.arnam[na][0].equals("ON")) {
        //  na: O N;
        natype=2;
       } else if ((YetiX.arnam[na][0].equals("OH") || YetiX.arnam[na][0].equals("OS"))) {
        //  na: O H;
        natype = 3;
       } else if (YetiX.arnam[na][0].equals("OW")) {
        //Water oxygen H H
        natype = 7;
       } else if (YetiX.arnam[na][0].equals("NM"))  {
        //C na: N H;
        natype = 3;
       } else if (YetiX.arnam[na][0].equals("NB") || YetiX.arnam[na][0].equals("OB"))  {
        //C na: N H;
        natype = 4;
       } else if (YetiX.arnam[na][0].equals("NC") || YetiX.arnam[na][0].equals("NE") || YetiX.arnam[na][0].equals("OC"))  {
        //C na: N;
        natype=5;
       } else if (YetiX.arnam[na][0].equals("OP")) {
        //  na: O P;
        natype=6;
       } else if (YetiX.arnam[na][0].equals("OE")) {
        //  na: O E;
        natype=8;
       } else if (YetiX.arnam[na][0].equals("SH") || YetiX.arnam[na][0].equals("SR") || YetiX.arnam[na][0].equals("S"))  {
        //C na: S;
        natype=9;
       } else if (YetiX.arnam[na][0].equals("SM")) {
        //C na: M;
        natype=10;
       } else if (YetiX.arnam[na][0].equals("OM")) {
        //C na: M;
        natype=10;
       } else if (YetiX.arnam[na][0].equals("OW3")) {
        //Ionic water O of OH- diffuse H H
        natype = 11;
       } else if (YetiX.arnam[na][0].equals("OW2")) {
        //Ionic water O of H2O+ diffuse H H
        natype = 12;
       } else if (YetiX.arnam[na][0].equals("NT")) {
        // NT, type 13, is the only type that also needs the third neighbour nac.
        natype = 13;
       }
      // Select appropriate nab atom based on natype
      if (natype!=1&&natype!=2&&natype!=6) {
       // For types other than 1, 2 and 6, nab is another neighbour of na, taken from the first
       // angle centred on na: its third atom if naa is first, otherwise its first atom.
       for (n = 1; n <= YetiX.nangle; n++) {
        if (na==YetiX.angles[n][1]) {
         if (naa==YetiX.angles[n][0]) { nab = YetiX.angles[n][2]; break; }
         // When naa is not the angle's first atom, the first atom is taken without checking that
         // it differs from naa.
         nab = YetiX.angles[n][0]; break;
        } } } else {
         // For types 1, 2 and 6 the atom is singly bonded, so nab is taken one bond further out: a
         // neighbour of naa from the first angle centred on naa that contains na. Example: for
         // O(4)=C(3)-C(2) the angle (2, 3, 4) gives nab 2.
         for (n = 1; n <= YetiX.nangle; n++) {
          if (naa==YetiX.angles[n][1]) {
           if (na==YetiX.angles[n][0]) { nab = YetiX.angles[n][2]; break; }
           if (na==YetiX.angles[n][2]) { nab = YetiX.angles[n][0]; break; }
          } } } }
      // Third atom (nac) bonded to na, distinct from naa and nab
      if (natype==13) {
       // Scans angles centred on na for a third neighbour different from both naa and nab; an
       // angle that would return one of them is skipped with continue.
       for (int n = 1; n <= YetiX.nangle; n++) {
        if (na==YetiX.angles[n][1]) {
         if (naa==YetiX.angles[n][0]) {
          if (YetiX.angles[n][2] == nab) continue;
          nac = YetiX.angles[n][2]; break;
         } else if (naa==YetiX.angles[n][2]) {
          if (YetiX.angles[n][0] == nab) continue;
          nac = YetiX.angles[n][0]; break;
         } else if (nab==YetiX.angles[n][0]) {
          if (YetiX.angles[n][2] == naa) continue;
          nac = YetiX.angles[n][2]; break;
         } else if (nab==YetiX.angles[n][2]) {
          if (YetiX.angles[n][0] == naa) continue;
          nac = YetiX.angles[n][0]; break;
         }
        }
       }
      }
    }

  /**
   * Logs final counts and every atom's coordinates, then has YetiX recalculate bonds, update
   * display variables, reload bonds and handle atoms without bonds, so the new waters appear
   * connected.
   */
  private static void prepareOutput() {
    YetiX.wlog(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv) );
    YetiX.logText.append(String.format(" %d HEVs, %d HPVs and %d LPVs remaining\n",nhev,nhpv,nlpv));
    YetiX.wlog(String.format("\nA total of %d new water molecules were generated\n",nnw));
    YetiX.logText.append(String.format("\nA total of %d new water molecules were generated\n",nnw));

    //Update all bonds for visualization
    YetiX.wlog("\n Coordinates after AutoSol\n");
    // Lists all atoms up to the final natom, including the new waters but not the dropped
    // lone-pair points.
    for (int n = 1; n <= YetiX.natom; n++) {
      YetiX.wlog(String.format(" %4d: %-4s %-4s %4d %8.3f %8.3f %8.3f\n",YetiX.arnum[n][0],YetiX.arnam[n][0],YetiX.arnam[n][1],YetiX.arnum[n][1], 
      YetiX.coords[n][0], YetiX.coords[n][1], YetiX.coords[n][2]));

 }
    // Run after all waters are added, so the bond recalculation covers them.
    YetiX.recalcBonds();
    YetiX.setDisplayVar();
    YetiX.loadBonds();
    YetiX.noBondsAtoms();

    YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());
  }
//end of prepareOutput

// Static setup routine of AutoSolv, which fills in three geometry values (dx, ax, tx) chosen by
// two type codes and a position code.


    static void setup(int na, int nlp, int ndtype, int natype) {
        // ndtype picks a distance family, natype the acceptor geometry and nlp which lone pair
        // (1..3). A type or nlp that no branch matches leaves dx, ax or tx as the previous call
        // set them. Every call in this class passes ndtype 1.
        if (ndtype == 1) {
            // Type 1 has two lone pairs at 135 degrees, anti (tx 180) and syn (tx 0) to nab.
            if (natype == 1) {
                dx = 1.79;
                ax = 135.0;
                // Any nlp other than 1 gives torsion 0, so nlp 3 repeats the second site for this
                // type.
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.79;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                // An NM nitrogen gets 1.89 instead of 1.79; na = 0 skips the name lookup.
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.89;
                    } else {
                        dx = 1.79;
                    }
                } else {
                    dx = 1.79;
                }
                // Type 3: two sites at the tetrahedral 109.5 degrees with torsions +120 and -120,
                // and a third at 125.26 degrees anti to nab.
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    // Any nlp other than 1 or 2 takes this case.
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.89;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.89;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                // Type 6 places three sites at 135 degrees with torsions 180, 60 and -60, spaced
                // 120 degrees apart about the bond.
                dx = 1.79;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                // Types 7, 11 and 12 share one geometry: two sites at 109.4 degrees with torsions
                // +116.8 and -116.8, and a third at 127.75 degrees anti to nab. wat_lp uses the
                // same numbers.
                dx = 1.79;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                // Type 8 defines only two sites, at 109.4 degrees with torsions +156.8 and -156.8.
                dx = 1.79;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                // Type 9 uses a longer 2.54 distance and narrower 99.9 degree angles, with
                // torsions +101.3 and -101.3.
                dx = 2.54;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                // Type 10 uses 2.54 for an atom named SM and 1.79 otherwise, with torsions 180, 60
                // and -60 at 109.5 degrees.
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 2.54;
                    } else {
                        dx = 1.79;
                    }
                } else {
                    dx = 1.79;
                }
                ax = 109.5;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            }
            else if (natype == 13) {
                dx = 1.89;
                ax = 109.5;
                // arnum slots 7, 8 and 10 of na are read as atom indices for the torsion
                // measurement.
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                // Mode 4 leaves in Hydpos.torsAng the torsion of the four points given.
                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                // The site torsion is half the complement of the measured torsion, with the
                // opposite sign. Example: torsAng -120 gives tx = (360 - 120) / 2 = 120; torsAng
                // 100 gives tx = -130.
                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            } else if (natype == 20) {
                // Type 20 is a single linear site: angle 180, so the torsion has no effect.
                dx = 2.359;
                ax = 180.0;
                tx = 180.0;
            }
        }
        else if (ndtype == 2 || ndtype == 3) {
            // ndtype 2 and 3 repeat the type-1 table with longer distances, e.g. 1.867 instead of
            // 1.79 and 1.99 instead of 1.89.
            if (natype == 1) {
                dx = 1.867;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.867;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.99;
                    } else {
                        dx = 1.867;
                    }
                } else {
                    dx = 1.867;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.99;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.99;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 1.867;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.867;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 1.867;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 2.64;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 2.64;
                    } else {
                        dx = 1.867;
                    }
                } else {
                    dx = 1.867;
                }

                // Here type 10 gives torsion 180 for every nlp, unlike the ndtype 1 table.
                ax = 109.5;
                tx = 180.0;
            }
            else if (natype == 13) {
                dx = 1.89;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            } else if (natype == 20) {
                dx = 2.459;
                ax = 180.0;
                tx = 180.0;
            }
        }
        else if (ndtype == 4) {
            // ndtype 4 uses 2.09 as the base distance, 2.19 for nitrogen-like cases and 2.84 for
            // type 9.
            if (natype == 1) {
                dx = 2.09;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 2.09;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 2.19;
                    } else {
                        dx = 2.09;
                    }
                } else {
                    dx = 2.09;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 2.19;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 2.19;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 2.09;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 2.09;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 2.09;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 2.84;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 2.84;
                    } else {
                        dx = 2.09;
                    }
                } else {
                    dx = 2.09;
                }

                ax = 109.5;
                tx = 180.0;
            } else if (natype == 13) {
                dx = 1.89;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            } else if (natype == 20) {
                dx = 3.109;
                ax = 180.0;
                tx = 180.0;
            }
        } // End of ndtype == 4
        else if (ndtype == 10) {
            // ndtype 10 uses long distances (3.143 base, 3.243 for nitrogen-like cases, 3.893 for
            // sulfur). Types 1, 3, 7 and 8 become single sites with torsion 180.
            if (natype == 1) {
                dx = 3.143;
                ax = 180.0;
                tx = 180.0;
            } else if (natype == 2) {
                dx = 3.143;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 3.243;
                    } else {
                        dx = 3.143;
                    }
                } else {
                    dx = 3.143;
                }
                // Type 3 here has one site at 125.26 degrees, whatever nlp is.
                ax = 125.26;
                tx = 180.0;
            } else if (natype == 4) {
                dx = 3.243;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 3.243;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 3.143;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 3.143;
                ax = 127.75;
                tx = 180.0;
            } else if (natype == 8) {
                dx = 3.143;
                ax = 127.75;
                tx = 180.0;
            } else if (natype == 9) {
                dx = 3.893;
                ax = 130.5;
                tx = 180.0;
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 3.893;
                    } else {
                        dx = 3.143;
                    }
                } else {
                    dx = 3.143;
                }
                ax = 180.0;
                tx = 180.0;
            } else if (natype == 13) {
                dx = 3.243;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        }
        else if (ndtype == 11) {
            // ndtype 11 mirrors ndtype 10 with distances of 2.41, 2.51 and 3.16.
            if (natype == 1) {
                dx = 2.41;
                ax = 180.0;
                tx = 180.0;
            } else if (natype == 2) {
                dx = 2.41;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 2.51;
                    } else {
                        dx = 2.41;
                    }
                } else {
                    dx = 2.41;
                }
                ax = 125.26;
                tx = 180.0;
            } else if (natype == 4) {
                dx = 2.51;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 2.51;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 2.41;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 2.41;
                ax = 127.75;
                tx = 180.0;
            } else if (natype == 8) {
                dx = 2.41;
                ax = 127.75;
                tx = 180.0;
            } else if (natype == 9) {
                dx = 3.16;
                ax = 130.5;
                tx = 180.0;
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 3.16;
                    } else {
                        dx = 2.41;
                    }
                } else {
                    dx = 2.41;
                }
                ax = 180.0;
                tx = 180.0;
            } else if (natype == 13) {
                dx = 2.51;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        }
        else if (ndtype == 100) {
            // ndtype 100 uses short distances, 1.361 base. NM gets 1.325, shorter than the base,
            // whereas the other families give NM a longer distance.
            if (natype == 1) {
                dx = 1.361;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.361;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.325;
                    } else {
                        dx = 1.361;
                    }
                } else {
                    dx = 1.361;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.441;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.441;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 1.361;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.361;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 1.361;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 1.717;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 1.717;
                    } else {
                        dx = 1.361;
                    }
                } else {
                    dx = 1.361;
                }

                ax = 109.5;
                tx = 180.0;
            }
            else if (natype == 13) {
                dx = 1.89;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        } else if (ndtype == 101) {
            // ndtype 101 uses 1.75 base, 1.83 for nitrogen-like cases and 2.11 for sulfur.
            if (natype == 1) {
                dx = 1.75;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.75;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.83;
                    } else {
                        dx = 1.75;
                    }
                } else {
                    dx = 1.75;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.83;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.83;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 1.75;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.75;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 1.75;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 2.11;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 2.11;
                    } else {
                        dx = 1.75;
                    }
                } else {
                    dx = 1.75;
                }

                ax = 109.5;
                tx = 180.0;
            }
            else if (natype == 13) {
                dx = 1.89;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        } else if (ndtype == 103) {
            // ndtype 103 uses 1.45 base, 1.53 for nitrogen-like cases, 1.81 for sulfur and 1.59
            // for type 13.
            if (natype == 1) {
                dx = 1.45;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 2) {
                dx = 1.45;
                ax = 120.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else {
                    tx = 0.0;
                }
            } else if (natype == 3) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("NM")) {
                        dx = 1.53;
                    } else {
                        dx = 1.45;
                    }
                } else {
                    dx = 1.45;
                }
                if (nlp == 1) {
                    ax = 109.5;
                    tx = 120.0;
                } else if (nlp == 2) {
                    ax = 109.5;
                    tx = -120.0;
                } else {
                    ax = 125.26;
                    tx = 180.0;
                }
            } else if (natype == 4) {
                dx = 1.53;
                ax = 126.0;
                tx = 180.0;
            } else if (natype == 5) {
                dx = 1.53;
                ax = 120.0;
                tx = 180.0;
            } else if (natype == 6) {
                dx = 1.45;
                ax = 135.0;
                if (nlp == 1) {
                    tx = 180.0;
                } else if (nlp == 2) {
                    tx = 60.0;
                } else if (nlp == 3) {
                    tx = -60.0;
                }
            } else if (natype == 7 || natype == 11 || natype == 12) {
                dx = 1.45;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 116.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -116.8;
                } else {
                    ax = 127.75;
                    tx = 180.0;
                }
            } else if (natype == 8) {
                dx = 1.45;
                if (nlp == 1) {
                    ax = 109.4;
                    tx = 156.8;
                } else if (nlp == 2) {
                    ax = 109.4;
                    tx = -156.8;
                }
            } else if (natype == 9) {
                dx = 1.81;
                if (nlp == 1) {
                    ax = 99.9;
                    tx = 101.3;
                } else if (nlp == 2) {
                    ax = 99.9;
                    tx = -101.3;
                }
            } else if (natype == 10) {
                if (na != 0) {
                    if (YetiX.arnam[na][0].equals("SM")) {
                        dx = 1.81;
                    } else {
                        dx = 1.45;
                    }
                } else {
                    dx = 1.45;
                }

                ax = 109.5;
                tx = 180.0;
            }
            else if (natype == 13) {
                dx = 1.59;
                ax = 109.5;
                final int n7 = YetiX.arnum[na][7];
                final int n8 = YetiX.arnum[na][8];
                final int n10 = YetiX.arnum[na][10];

                Hydpos.internCoord(
                        4,
                        YetiX.coords[n8][0],
                        YetiX.coords[n8][1],
                        YetiX.coords[n8][2],
                        YetiX.coords[n7][0],
                        YetiX.coords[n7][1],
                        YetiX.coords[n7][2],
                        YetiX.coords[na][0],
                        YetiX.coords[na][1],
                        YetiX.coords[na][2],
                        YetiX.coords[n10][0],
                        YetiX.coords[n10][1],
                        YetiX.coords[n10][2]);

                if (Hydpos.torsAng < 0.0) {
                    tx = (360.0 - Math.abs(Hydpos.torsAng)) / 2.0;
                } else {
                    tx = -((360.0 - Math.abs(Hydpos.torsAng)) / 2.0);
                }
            }
        }
    }



    // ************************************************************************************************************
    // ****                      Routine to DEFINE EXTERN COORDINATES                                          ****
    // ************************************************************************************************************

    private static void externCoord1(int nab, int naa, int na) {


        // Places one new point from the internal coordinates dx, ax and tx relative to na, naa and
        // nab, leaving it in xnew, ynew, znew. It converts a seven-point chain to internal
        // coordinates and rebuilds the last point by chaining rotation matrices.
        int i, j, k, m, n, nna;

        // conn[i][k] lists, for point i, the point itself (k = 1) and then the points before it,
        // down to 1. Entries past that stay 0 and point at the all-zero row 0 of vecex.
        int[][] conn = new int[8][8];
        double[][] vecin = new double[8][4];
        double[][] vecex = new double[8][4];
        double[][] mata = new double[4][4];
        double[][] matb = new double[4][4];
        double[][] matc = new double[4][4];

        double x, y, z, xx, yy, zz;
        double tau, eps;  // factors to convert Degree <-> Radial and inverse

        tau = 180.0 / Math.acos(-1.0);  // 57.2957795;
        // eps converts degrees to radians for the trigonometry in the rebuild.
        eps = Math.acos(-1.0) / 180.;

        for (i = 0; i <= 7; i++)
            for (j = 0; j <= 7; j++)
                conn[i][j] = 0;

        // Connection table: conn[i][k] = i - k + 1, the atom itself followed by the atoms preceding it
        conn[1][1] = 1;
        conn[2][1] = 2;
        conn[3][1] = 3;
        conn[4][1] = 4;
        conn[5][1] = 5;
        conn[6][1] = 6;
        conn[7][1] = 7;
        conn[2][2] = 1;
        conn[3][2] = 2;
        conn[4][2] = 3;
        conn[5][2] = 4;
        conn[6][2] = 5;
        conn[7][2] = 6;
        conn[3][3] = 1;
        conn[4][3] = 2;
        conn[5][3] = 3;
        conn[6][3] = 4;
        conn[7][3] = 5;
        conn[4][4] = 1;
        conn[5][4] = 2;
        conn[6][4] = 3;
        conn[7][4] = 4;
        conn[5][5] = 1;
        conn[6][5] = 2;
        conn[7][5] = 3;
        conn[6][6] = 1;
        conn[7][6] = 2;
        conn[7][7] = 1;


        // Rows 1..7 of both point tables are zeroed, so row 7, the new point, starts blank in
        // vecex.
        for (n = 1; n <= 7; n++) {
            vecin[n][1] = 0.0;
            vecin[n][2] = 0.0;
            vecin[n][3] = 0.0;
            vecex[n][1] = 0.0;
            vecex[n][2] = 0.0;
            vecex[n][3] = 0.0;
        }

        // Points 1 to 3 sit at the origin, on the x axis and in the xy plane. They anchor the
        // chain to the absolute frame, so the point rebuilt from internal coordinates lands in the
        // same Cartesian frame as the three reference atoms.
        vecex[0][1] = 0.0;
        vecex[0][2] = 0.0;
        vecex[0][3] = 0.0;

        vecex[1][1] = 0.0;
        vecex[1][2] = 0.0;
        vecex[1][3] = 0.0;

        // The X coordinate axes unit reference point
        vecex[2][1] = 1.0;
        vecex[2][2] = 0.0;
        vecex[2][3] = 0.0;

        // The XY plane unit reference point
        vecex[3][1] = 1.0;
        vecex[3][2] = 1.0;
        vecex[3][3] = 0.0;

        // Coordinates of the 3 reference atoms
        vecex[4][1] = YetiX.coords[nab][0];
        vecex[4][2] = YetiX.coords[nab][1];
        vecex[4][3] = YetiX.coords[nab][2];

        vecex[5][1] = YetiX.coords[naa][0];
        vecex[5][2] = YetiX.coords[naa][1];
        vecex[5][3] = YetiX.coords[naa][2];

        vecex[6][1] = YetiX.coords[na ][0];
        vecex[6][2] = YetiX.coords[na ][1];
        vecex[6][3] = YetiX.coords[na ][2];

             // m runs from 1 to 6 and also serves as the mode argument, so each point is measured
             // against as many predecessors as the chain has before it.
             m = 0; // Atom index
        for(j = 1; j <= 6; j++) {   // Convert cartesian coordinate to internal bond, angle and torsion

             m++;

            // Point m is measured against conn[m][2], [3] and [4], the three points before it in
            // the chain; missing ones fall on row 0.
            Hydpos.internCoord(m,  vecex[m][1],        vecex[m][2],        vecex[m][3],
                              vecex[conn[m][2]][1],  vecex[conn[m][2]][2], vecex[conn[m][2]][3],
                              vecex[conn[m][3]][1],  vecex[conn[m][3]][2], vecex[conn[m][3]][3],
                              vecex[conn[m][4]][1],  vecex[conn[m][4]][2], vecex[conn[m][4]][3]);

            // vecin[m] keeps the distance, angle and torsion of point m relative to its
            // predecessors.
            vecin[m][1] = Hydpos.bondDist;  // Distance
            vecin[m][2] = Hydpos.bondAng1;  // Bond angle
            vecin[m][3] = Hydpos.torsAng;   // Dihedral angle
        }

        // Internal coordinates of the new atom
        vecin[7][1] = dx;
        vecin[7][2] = ax;
        vecin[7][3] = tx;
        //  Convert to external coordinates
       for (nna = 1; nna <= 7; nna++) {
           // Each pass starts from the identity frame at the origin and walks the chain from its
           // first point to point nna.
           mata[1][1] = 1.0;
           mata[1][2] = 0.0;
           mata[1][3] = 0.0;
           mata[2][1] = 0.0;
           mata[2][2] = 1.0;
           mata[2][3] = 0.0;
           mata[3][1] = 0.0;
           mata[3][2] = 0.0;
           mata[3][3] = 1.0;
           xx = 0.0;
           yy = 0.0;
           zz = 0.0;

           // icon counts down from 7, so conn[nna][icon] yields the chain from its earliest point
           // to nna. Indices below 2 (row 0 and the origin point) add nothing and are skipped.
           int icon = 7;
           for (m = 1; m <= 7; m++) {
               n = conn[nna][icon];

               if (n < 2)
                   icon--;
               else {

                   // matb turns the running frame by the point's bond angle and torsion; mata
                   // times matb is the frame for this step.
                   matb[1][1] = -cos(vecin[n][2] * eps);
                   matb[1][2] = -sin(vecin[n][2] * eps);
                   matb[1][3] = 0.0;
                   matb[2][1] =  sin(vecin[n][2] * eps) * cos(vecin[n][3] * eps);
                   matb[2][2] = -(cos(vecin[n][2] * eps) * cos(vecin[n][3] * eps));
                   matb[2][3] = -sin(vecin[n][3] * eps);
                   matb[3][1] =  sin(vecin[n][2] * eps) * sin(vecin[n][3] * eps);
                   matb[3][2] = -(cos(vecin[n][2] * eps) * sin(vecin[n][3] * eps));
                   matb[3][3] = cos(vecin[n][3] * eps);
                   for (i = 1; i <= 3; i++) {
                       for (j = 1; j <= 3; j++) {
                           matc[i][j] = 0.0;
                           for (k = 1; k <= 3; k++) {
                               matc[i][j] += mata[i][k] * matb[k][j];
                           }
                       }
                   }
                   // The point advances by its bond length along the first column of the new
                   // frame, adding to the running position.
                   x = matc[1][1] * vecin[n][1] + xx;
                   y = matc[2][1] * vecin[n][1] + yy;
                   z = matc[3][1] * vecin[n][1] + zz;
                   xx = x;
                   yy = y;
                   zz = z;
                   // The updated frame is copied back so the next point builds on it.
                   mata[1][1] = matc[1][1];
                   mata[1][2] = matc[1][2];
                   mata[1][3] = matc[1][3];
                   mata[2][1] = matc[2][1];
                   mata[2][2] = matc[2][2];
                   mata[2][3] = matc[2][3];
                   mata[3][1] = matc[3][1];
                   mata[3][2] = matc[3][2];
                   mata[3][3] = matc[3][3];
                   icon--;
               }


           }
           // Only the pass for point 7 is output; passes 1 to 6 rebuild the reference points and
           // leave no result. Output x and z are taken negated from the accumulated sum.
           if (nna == 7) {  // output the new atom position
               xnew = -xx;
               ynew =  yy;
               znew = -zz;
            }
        } // nna
    }


    // ************************************************************************************************************
    // ****   H-bond geometry: H...A distance, D-H...A angle and smallest angle of H-A vector to a Lone Pair   ****
    // ************************************************************************************************************

    private static void hbgeom3(int nd, int nh, int na, int nlp) {

        // Measures one possible H-bond, donor nd with hydrogen nh and acceptor na with nlp
        // lone-pair sites, and leaves d1, a1, YetiX.dvlp and ilp in the shared fields for
        // autoSolvate.
        int k;

        double[] vhd = new double[4], vha = new double[4], val = new double[4];
        double cos, dv, tau, a2;

        tau = 180.0 / Math.acos(-1.0);

        // Default values
         d1 = 0.0;
         a1 = 0.0;

         YetiX.dvlp = 0.0;
         ilp = 0;

        // Coordinates
        double xd, yd, zd, xh, yh, zh, xa, ya, za;
        xd = YetiX.coords[nd][0];
        yd = YetiX.coords[nd][1];
        zd = YetiX.coords[nd][2];

        xh = YetiX.coords[nh][0];
        yh = YetiX.coords[nh][1];
        zh = YetiX.coords[nh][2];

        xa = YetiX.coords[na][0];
        ya = YetiX.coords[na][1];
        za = YetiX.coords[na][2];

        // vhd is the D->H direction, turned into a unit vector below.
        vhd[1] = xh - xd;
        vhd[2] = yh - yd;
        vhd[3] = zh - zd;
        dv = sqrt(vhd[1] * vhd[1] + vhd[2] * vhd[2] + vhd[3] * vhd[3]);

        for (k = 1; k <= 3; k++) {
            vhd[k] = vhd[k] / dv;
        }

        // vha is the A->H direction; its length, taken before normalising, is the H...A distance
        // d1.
        vha[1] = xh - xa;
        vha[2] = yh - ya;
        vha[3] = zh - za;
        dv = sqrt(vha[1] * vha[1] + vha[2] * vha[2] + vha[3] * vha[3]);

        d1 = dv;

        for (k = 1; k <= 3; k++) {
            vha[k] = vha[k] / dv;
        }

        // The dot product of the two unit vectors gives the cosine of the angle at H between H->D
        // and H->A. Example: D at 0, H at 1 and A at 3 on a line give cos = -1 and a1 = 180.
        cos = 0.0;
        for (k = 1; k <= 3; k++) {
            cos = cos + vhd[k] * vha[k];
        }

        // Rounding can push a dot product of unit vectors just past plus or minus 1, where acos
        // returns NaN; clamping keeps the angle finite.
        if (cos > 1.0)
            cos = 1.0;
        else if (cos < -1.0)
            cos = -1.0;

        a1 = acos(cos) * tau;

        // The angle between A->H and A->lone pair 1 shows how well that lone pair points at the
        // hydrogen; 0 degrees means straight at it.
        val[1] = lpvcrd[na][0][0] - xa;
        val[2] = lpvcrd[na][0][1] - ya;
        val[3] = lpvcrd[na][0][2] - za;
        dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);
        for (k = 1; k <= 3; k++) {
            val[k] = val[k] / dv;
        }

        cos = 0.0;
        for (k = 1; k <= 3; k++) {
            cos = cos + vha[k] * val[k];
        }

        if (cos > 1.0)
            cos = 1.0;
        else if (cos < -1.0)
            cos = -1.0;

        YetiX.dvlp = acos(cos) * tau;  // # 1st LP of A to H-A vector
        ilp = 1;
        // Further lone pairs replace the result only when strictly closer, so on a tie the
        // lower-numbered lone pair keeps ilp.
        if (nlp > 1) {
            val[1] = lpvcrd[na][1][0] - xa;
            val[2] = lpvcrd[na][1][1] - ya;
            val[3] = lpvcrd[na][1][2] - za;
            dv = sqrt( val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);
            for ( k = 1; k <= 3; k++ ) {
                val[k] = val[k] / dv;
            }
            cos = 0.0;
            for (k = 1; k <= 3; k++) {
                cos = cos + vha[k] * val[k];
            }
            if (cos > 1.0)
                cos = 1.0;
            else if (cos < -1.0)
                cos = -1.0;
            a2 = acos(cos) * tau;
            if ( a2 < YetiX.dvlp ) {
                YetiX.dvlp = a2;  // # 2nd LP of A to H-A vector
                ilp = 2;
            }
        }
        if ( nlp > 2 ) {
            val[1] = lpvcrd[na][2][0] - xa;
            val[2] = lpvcrd[na][2][1] - ya;
            val[3] = lpvcrd[na][2][2] - za;
            dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);
            for (k = 1; k <= 3; k++) {
                val[k] = val[k] / dv;
            }
            cos = 0.0;
            for (k = 1; k <= 3; k++) {
                cos = cos + vha[k] * val[k];
            }
            if (cos > 1.0)
                cos = 1.0;
            else if (cos < -1.0)
                cos = -1.0;
            a2 = acos(cos) * tau;
            if (a2 < YetiX.dvlp) {
                YetiX.dvlp = a2; // # 3rd LP of A to H-A vector
                ilp = 3;
            }
        }
    }

    // ************************************************************************************************************
    // ****   Metal bond geometry: M...A distance and smallest angle of M-A vector to a Lone Pair of A         ****
    // ************************************************************************************************************

    private static void megeom3(int nm, int na, int nlp) {

        // Like hbgeom3 for a metal nm and acceptor na, but with no angle at the metal. It leaves
        // the M...A distance in d1 and the lone pair nearest the A->M direction in YetiX.dvlp and
        // ilp.
        int k;

        double[] vma = new double[4], val = new double[4];
        double cos, dv, tau, a2;

        tau = 180.0 / Math.acos(-1.0);

        // Default values
        d1 = 0.0;
        YetiX.dvlp = 0.0;
        ilp = 0;

        // Coordinates
        double xd, yd, zd, xa, ya, za;
        xd = YetiX.coords[nm][0];
        yd = YetiX.coords[nm][1];
        zd = YetiX.coords[nm][2];

        xa = YetiX.coords[na][0];
        ya = YetiX.coords[na][1];
        za = YetiX.coords[na][2];

        // vma points from the acceptor to the metal; its length is d1.
        vma[1] = xd - xa;
        vma[2] = yd - ya;
        vma[3] = zd - za;
        dv = sqrt(vma[1] * vma[1] + vma[2] * vma[2] + vma[3] * vma[3]);

        d1 = dv;

        for (k = 1; k <= 3; k++) {
            vma[k] = vma[k] / dv;
        }

        // The angle between A->metal and A->lone pair 1 starts the search for the best-aimed lone
        // pair.
        val[1] = lpvcrd[na][0][0] - xa;
        val[2] = lpvcrd[na][0][1] - ya;
        val[3] = lpvcrd[na][0][2] - za;
        dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);

        for (k = 1; k <= 3; k++)
            val[k] = val[k] / dv;

        cos = 0.0;
        for (k = 1; k <= 3; k++)
            cos = cos + vma[k] * val[k];

        if ( cos > 1.0 )
            cos = 1.0;
        else if ( cos < -1.0 )
            cos = -1.0;

        YetiX.dvlp = acos(cos) * tau;  // # 1st LP of A to M-A vector
        ilp = 1;

        if ( nlp > 1 ) {
            val[1] = lpvcrd[na][1][0] - xa;
            val[2] = lpvcrd[na][1][1] - ya;
            val[3] = lpvcrd[na][1][2] - za;
            dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);

            for (k = 1; k <= 3; k++)
                val[k] = val[k] / dv;

            cos = 0.0;
            for (k = 1; k <= 3; k++)
                cos = cos + vma[k] * val[k];

            if (cos > 1.0)
                cos = 1.0;
            else if (cos < -1.0)
                cos = -1.0;

            a2 = acos(cos) * tau;
            // A lone pair replaces the current one only when strictly closer, as in hbgeom3.
            if (a2 < YetiX.dvlp) {
                YetiX.dvlp = a2;  // # 2nd LP of A to M-A vector
                ilp = 2;
            }
        }

        if (nlp > 2) {
            val[1] = lpvcrd[na][2][0] - xa;
            val[2] = lpvcrd[na][2][1] - ya;
            val[3] = lpvcrd[na][2][2] - za;
            dv = sqrt(val[1] * val[1] + val[2] * val[2] + val[3] * val[3]);

            for (k = 1; k <= 3; k++) {
                val[k] = val[k] / dv;
            }

            cos = 0.0;
            for (k = 1; k <= 3; k++) {
                cos = cos + vma[k] * val[k];
            }

            if (cos > 1.0)
                cos = 1.0;
            else if (cos < -1.0)
                cos = -1.0;
            a2 = acos(cos) * tau;
            if (a2 < YetiX.dvlp) {
                YetiX.dvlp = a2;  // # 3rd LP of A to M-A vector
                ilp = 3;
            }
        }
    }

    // **************************************************************
    // ****                  Subroutine VEC_GEOM                 ****
    // ****                                                      ****
    // ****   nclass = 1; H vector of nh  - LP jlp2 of na        ****
    // ****   nclass = 2; H vector of nh  - H vector of na       ****
    // ****   nclass = 3; LP jlp1 of nh   - LP jlp2 of na        ****
    // **************************************************************

    private static void vec_geom(int nclass, int nh, int na, int jlp1, int jlp2) {
        // Scores two sites as a place for one water. The class picks which sites (HEV or lone
        // pair) belong to atoms nh and na, as the header describes. Outputs are the site
        // separation d1, the midpoint xp, yp, zp, the angle a1 at the midpoint between the two
        // atoms, and the tilts a2 and a3 of each site from the midpoint as seen from its own atom.
        int k;


        // d1, a1,a2,a3 > module varibles

        double cos1, cos2, cos3, tau, dv;

        double[] v1 = new double[4], v2 = new double[4], v12 = new double[4], vp1 = new double[4], vp2 = new double[4];
        double x1, x2, y1, y2, z1, z2;

        x1 = x2 = y1 = y2 = z1 = z2 = 0.0;
        dv = 0.0;

        tau = 180. / Math.acos(-1.0);

        // The shared outputs are reset before use.
        d1 = 0.0;
        a1 = 0.0;
        a2 = 0.0;
        a3 = 0.0;

        if (nclass == 1) {
            x1 = hevcrd[nh][0];
            y1 = hevcrd[nh][1];
            z1 = hevcrd[nh][2];
            x2 = lpvcrd[na][jlp2 - 1][0];
            y2 = lpvcrd[na][jlp2 - 1][1];
            z2 = lpvcrd[na][jlp2 - 1][2];

        } else if(nclass == 2) {
            x1 = hevcrd[nh ][0];
            y1 = hevcrd[nh ][1];
            z1 = hevcrd[nh ][2];

            x2  = hevcrd[na][0];
            y2  = hevcrd[na][1];
            z2  = hevcrd[na][2];

        } else if(nclass == 3) {
            x1 = lpvcrd[nh][jlp1 - 1][0];
            y1 = lpvcrd[nh][jlp1 - 1][1];
            z1 = lpvcrd[nh][jlp1 - 1][2];
            x2 = lpvcrd[na][jlp2 - 1][0];
            y2 = lpvcrd[na][jlp2 - 1][1];
            z2 = lpvcrd[na][jlp2 - 1][2];
        }

        // d1 is the straight distance between the two sites; the pairing passes need it under
        // 1.375.
        v12[1] = x1 - x2;
        v12[2] = y1 - y2;
        v12[3] = z1 - z2;
        d1 = sqrt(v12[1] * v12[1] + v12[2] * v12[2] + v12[3] * v12[3]);

        // The midpoint of the sites is where the water oxygen will go.
        xp = 0.5 * (x1 + x2);
        yp = 0.5 * (y1 + y2);
        zp = 0.5 * (z1 + z2);

        // vp1 runs from atom nh to the midpoint and vp2 from atom na to the midpoint, both
        // normalised.
        vp1[1] = xp - YetiX.coords[nh][0];
        vp1[2] = yp - YetiX.coords[nh][1];
        vp1[3] = zp - YetiX.coords[nh][2];

        dv = sqrt(vp1[1] * vp1[1] + vp1[2] * vp1[2] + vp1[3] * vp1[3]);

        for (k = 1; k <= 3; k++)
            vp1[k] = vp1[k] / dv;

        vp2[1] = xp - YetiX.coords[na][0];
        vp2[2] = yp - YetiX.coords[na][1];
        vp2[3] = zp - YetiX.coords[na][2];

        dv = sqrt(vp2[1] * vp2[1] + vp2[2] * vp2[2] + vp2[3] * vp2[3]);
        for (k = 1; k <= 3; k++)
             vp2[k] = vp2[k] / dv;

        // The angle between the two vectors equals the nh-midpoint-na angle. Example: with the
        // midpoint on the straight line between the atoms it is 180, far from the ideals of 104.5
        // to 114.5.
        cos1 = 0.0;

        for (k = 1; k <= 3; k++)
            cos1 = cos1 + vp1[k] * vp2[k];

        if (cos1 > 1.0)
            cos1 = 1.0;
        else if (cos1 < -1.0)
            cos1 = -1.0;

        a1 = acos(cos1) * tau;

        // v1 is the direction from nh to its own site; a2 is its angle to nh->midpoint, 0 when the
        // midpoint lies straight along the site direction.
        v1[1] = x1 - YetiX.coords[nh][0];
        v1[2] = y1 - YetiX.coords[nh][1];
        v1[3] = z1 - YetiX.coords[nh][2];
        dv = sqrt(v1[1] * v1[1] + v1[2] * v1[2] + v1[3] * v1[3]);

        for (k = 1; k <= 3; k++)
            v1[k] = v1[k] / dv;

        cos2 = 0.0;

        for (k = 1; k <= 3; k++)
            cos2 = cos2 + v1[k] * vp1[k];

        if (cos2 > 1.0)
            cos2 = 1.0;
        else if (cos2 < -1.0)
            cos2 = -1.0;

        a2 = acos(cos2) * tau;

        // a3 measures the same tilt for na and its site; the passes require a2 + a3 < 90.
        v2[1] = x2 - YetiX.coords[na][0];
        v2[2] = y2 - YetiX.coords[na][1];
        v2[3] = z2 - YetiX.coords[na][2];

        dv = sqrt(v2[1] * v2[1] + v2[2] * v2[2] + v2[3] * v2[3]);

        for (k = 1; k <= 3; k++)
            v2[k] = v2[k] / dv;

        cos3 = 0.0;

        for (k = 1; k <= 3; k++)
            cos3 = cos3 + v2[k] * vp2[k];

        if (cos3 > 1.0)
            cos3 = 1.0;
        else if (cos3 < -1.0)
            cos3 = -1.0;

        a3 = acos(cos3) * tau;
    }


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
        // Judges a candidate water position. With zone solvation on, the point must lie within
        // solv_rad of at least one zone point, else "!zne". It must then be no closer to any atom
        // than a type-dependent contact distance, else "ster". The parameters xp, yp, zp hide the
        // static fields of those names, and the local dx hides the shared dx.
        int n, nd;
        double dx,dy,dz,d2,d2min = 0.0;
        boolean flag;
        // The zone test runs only when zsvflg is 'y'.
        if(YetiX.zsvflg=='y'){
            flag=false;
            for(n=1;n<=YetiX.nscoop;n++) {
                dx=xp-YetiX.zone[n][0];
                dy=yp-YetiX.zone[n][1];
                dz=zp-YetiX.zone[n][2];
                d2=dx*dx + dy*dy + dz*dz;
                // Squared distances are compared, which avoids a square root per zone point.
                if(d2<=Math.pow(YetiX.solv_rad,2.0)) flag=true;
            }
            // A point outside every zone sphere is rejected before any atom is checked.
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
                d2min=3.361*3.361;
            } else if( YetiX.arnam[n][0].equals("CA2+") ) {
                d2min=3.75*3.75;
            } else if( YetiX.arnam[n][0].equals("MG2+") ){
                d2min=3.45*3.45;
            }else if(YetiX.arnum[n][6]>0){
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
                // Acceptors typed earlier use hbfac times 2.75 (O), 2.85 (N) or 3.5 (S).
                d2min=Math.pow((hbfac*2.75),2.0);
            } else if(YetiX.arnum[n][6]==-4) {
                d2min=Math.pow((hbfac*2.85),2.0);
            } else if(YetiX.arnum[n][6]==-8) {
                d2min=Math.pow((hbfac*3.5),2.0);

                //---- polar atom pair (only non-mobile atoms here)
            } else if(YetiX.arnam[n][0].charAt(0)=='O'){
                // Atoms typed 0 whose names start with O, N or S still get polar distances: 2.75,
                // 2.877 or 3.424 times hbfac.
                d2min=Math.pow((hbfac*2.75),2.0);
            } else if(YetiX.arnam[n][0].charAt(0)=='N') {
                d2min=Math.pow((hbfac*2.877),2.0);
            } else if(YetiX.arnam[n][0].charAt(0)=='S') {
                d2min=Math.pow((hbfac*3.424),2.0);
            } else if(YetiX.arnum[n][6]==0) {
                // All other atoms typed 0, such as carbons, use 3.593 times vdwfac.
                d2min=Math.pow((vdwfac*3.593),2.0);
            } else {
                YetiX.logText.append(" Unknown error in <cavity_scan>");
            }
            // The first clash ends the scan. Example: with hbfac 1.0 a point 2.5 from an oxygen
            // acceptor has d2 = 6.25 < 2.75^2 = 7.5625 and is rejected.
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
        // Appends one water, O then H1 then H2, with the oxygen at (xp, yp, zp), as three new
        // atoms after the current last atom. The hydrogens come from a fixed template and are
        // reoriented later by wat_ori_1 or wat_ori_2.
        double watcrd[][]=new double[4][4];
        double watori[][]=new double[4][4];
        double tx,ty,tz;
        int n,nreslst;

        // ---- water template
        watori[1][1]=   0.0;
        watori[1][2]=   0.0;
        watori[1][3]=   0.0;
        // Both template hydrogens lie 0.96 from the origin (0.86018^2 + 0.1724^2 + 0.38985^2 =
        // 0.9216), and their dot product of -0.2307 gives an H-O-H angle of about 104.5 degrees.
        watori[2][1]=  -0.86018;
        watori[2][2]=  -0.1724;
        watori[2][3]=   0.38985;
        watori[3][1]=   0.01842;
        watori[3][2]=   0.95088;
        watori[3][3]=  -0.13074;

        //  ---- get residue entry of 'old' last atoms, increase NATOM:
        nreslst= YetiX.arnum[YetiX.natom][1];
        // The translation shifts the template so that its oxygen lands on the requested point.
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
        // Slot 0 ends as the atom's own index: natom - 1 is stored and 1 is then added.
        YetiX.arnum[YetiX.natom][0] =  YetiX.natom-1;
        YetiX.arnam[YetiX.natom][0]="OW";
        YetiX.arnam[YetiX.natom][1]="WAT";
        YetiX.arnam[YetiX.natom][2]="O";
        YetiX.arnum[YetiX.natom][0]= YetiX.arnum[YetiX.natom][0]+1;
        YetiX.arnum[YetiX.natom][1]= nreslst+1;
        YetiX.arnum[YetiX.natom][13]= YetiX.highestResNum;
        // Charges -0.6, +0.3 and +0.3 sum to zero, so each water is neutral.
        YetiX.charge[YetiX.natom]=-0.600;
        YetiX.charge0[YetiX.natom]= YetiX.charge[YetiX.natom];
        YetiX.arrad[YetiX.natom]=1.65;

        // The label is fixed-width, with the residue number padded to four places.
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
        // Appends three lone-pair points with externCoord1, each taking the three latest atoms as
        // references. Because natom grows after each placement, the references shift by one each
        // time: the first call uses (H2, H1, O) and puts the point 2.75 from O, the second (LP1,
        // H2, H1), the third (LP2, LP1, H2).
        externCoord1(YetiX.natom,YetiX.natom-1,YetiX.natom-2);
        // The points are stored as extra atoms so the rotation helpers can move them with the
        // water; wat_ori_1 and wat_ori_2 later remove them.
        YetiX.natom++;
        YetiX.coords[YetiX.natom][0]=xnew;
        YetiX.coords[YetiX.natom][1]=ynew;
        YetiX.coords[YetiX.natom][2]=znew;
        //------------- add second lp (near H2)
        dx=2.75; ax=109.4;tx=-116.8;
        // Second point: same distance and angle, with the torsion sign flipped.
        externCoord1(YetiX.natom,YetiX.natom-1,YetiX.natom-2);
        YetiX.natom++;
        YetiX.coords[YetiX.natom][0]=xnew;
        YetiX.coords[YetiX.natom][1]=ynew;
        YetiX.coords[YetiX.natom][2]=znew;
        //------------- add sp3 (small!, tetrahedral approx.)
        dx=2.75; ax=127.75;tx=180.0;
        // Third point: a wider 127.75 degree angle with torsion 180.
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
        // Orients a water freshly built by wat_trs and wat_lp, which occupies O at natom-5, H1 at
        // natom-4, H2 at natom-3 and lone-pair points at natom-2..natom. One chosen atom nlx is
        // swung onto the line from the oxygen to atom n2, then the rest is spun about that line
        // using atom n1. The lone-pair points are saved into lpvcrd and removed from the atom
        // list.
        double rotx,roty,rotz,sign1,sign2;
        int nlx=0;
        int norig,ntarg,nmin,nmax;
        int n,m;

        // --- convert rad to deg
        double tau = 180.0 / Math.acos (-1.0);
        // Class 1 aims H1 at acceptor n2 and uses lone-pair point 1 and n1 for the final spin.
        if(nclass==1){ // Hydroxy oxygen:
            // Initial orientation:

            // --- z-axis of arnam1 gets aligned to arnam2
            norig= YetiX.natom-5;  // = arnum1
            ntarg= n2;         // = arnum2
            // nmin = nmax = nlx, so the first call transforms only H1 into the aligned frame,
            // where the oxygen is at the origin and O->target lies along +z.
            nmin=nmax=nlx=YetiX.natom-4;
            rotx=roty=rotz=0.0;
            // nstack 1 leaves the result in the aligned frame so that its x and y can be read.
            bondrot_1( 1,norig,ntarg,nmin,nmax,rotx,roty,rotz);

            // ---- determination of signs for -rot about z:
            // --- y>0  -> no sign change, else -1 for rot z
            //   - x>0

            if ( vect[nlx+1][0]>0.0 ) {
                // The quadrant of H1's x and y in the aligned frame sets sign1 for the spin about
                // the O-target line and sign2 for the later tilt. Example: x > 0 and y > 0 gives
                // sign1 = -1 and sign2 = -1.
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
            // rotz is H1's azimuth magnitude about the O-target line, |atan(y/x)| in degrees, with
            // the sign chosen above. bondrot_2 applies it to all five water atoms after the oxygen
            // in the lab frame.
            rotz=sign1*Math.abs(Math.atan(vect[nlx+1][1]/vect[nlx+1][0]) *  tau);
            bondrot_2(norig,ntarg,nmin,nmax,rotz);

            // Now for 2nd rotation: calculate the angle to turn away along y-axis:
            Hydpos.internCoord(3,            YetiX.coords[nlx][0],YetiX.coords[nlx][1],        YetiX.coords[nlx][2],
                    YetiX.coords[norig][0],YetiX.coords[norig][1],     YetiX.coords[norig][2],
                    YetiX.coords[ntarg][0],YetiX.coords[ntarg][1],YetiX.coords[ntarg][2],
                    0.0,0.0,0.0);

            // roty is the measured H1-O-target angle from bondAng1 with sign2. Turning by it about
            // the frame's y axis with nstack 0 tilts the atoms and returns them to the lab frame.
            rotx=0.0; roty=sign2*Hydpos.bondAng1;rotz=0.0;
            bondrot_1( 0,norig,ntarg,nmin,nmax,rotx,roty,rotz);

            // ---- copy the x,y,z of the z-oriented lps into main coord array
            for (n=nmin;n<=nmax;n++){
                for( m=1;m<=3;m++) { // lp index now incremented after atom
                    // bondrot_1 leaves results in vect[n+1], so they are copied back into coords
                    // here.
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

            // Spins H2 and the three lone-pair points about the O->H1 axis by the measured torsion
            // of lone-pair point 1, O, H1 and n1. H1 itself stays on the axis toward the target.
            norig= YetiX.natom-5; ntarg= nlx; nmin= YetiX.natom-3; nmax= YetiX.natom;
            bondrot_2(norig,ntarg,nmin,nmax, Hydpos.torsAng);
        } else if((nclass==2) ){ // carboxylate function
            // Class 2 aims lone-pair point 1 (natom-2) at hydrogen n2 instead of a hydrogen at an
            // acceptor.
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

            // The spin uses lone-pair point 2 for the torsion and moves natom-4..natom; nlx lies
            // on the axis and is not moved by the spin.
            norig= YetiX.natom-5; ntarg= nlx; nmin= YetiX.natom-4; nmax= YetiX.natom;
            bondrot_2(norig,ntarg,nmin,nmax, Hydpos.torsAng);

        } else if((nclass==3)){ // methoxy
            //Initial orientation:

            // ---- do first rot => z-axis of arnam1 gets aligned to arnam2
            norig= YetiX.natom-5;  // = arnum1
            ntarg= n2; // = arnum2
            // Class 3 aims H1 at acceptor n2 as class 1 does, but the final spin below measures
            // the torsion on H2.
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

            // Spins H2 and the three lone-pair points about the O->H1 axis by the torsion measured
            // for H2, O, H1 and n1.
            norig= YetiX.natom-5; ntarg= nlx; nmin= YetiX.natom-3; nmax= YetiX.natom;
            bondrot_2(norig,ntarg,nmin,nmax, Hydpos.torsAng);
        }

        // The three lone-pair points are stored at the oxygen's index in lpvcrd. natom then drops
        // by 3, so those slots fall outside the atom list and the next water overwrites them.
        for (m=1;m<=3;m++){
            lpvcrd[YetiX.natom-5][0][m-1]=YetiX.coords[YetiX.natom-2][m-1];
            lpvcrd[YetiX.natom-5][1][m-1]=YetiX.coords[YetiX.natom-1][m-1];
            lpvcrd[YetiX.natom-5][2][m-1]=YetiX.coords[YetiX.natom  ][m-1];
        }

        //---- cut off the three lone pairs (kept in lpvcrd)
        YetiX.natom-=3;

    }
//wat_ori_1


    /************************************************Add lonepairs on water*************************************************/

    private static void wat_ori_2 (int nclass,int targ) {
        // Orients a water placed on a single site. Only the first two steps of wat_ori_1 are used:
        // an azimuth spin about the O-target line and a tilt that brings atom nlx onto that line.
        // There is no final spin about it.
        double tau = 180 /Math.acos(-1.);
        double rotx,roty,rotz,sign1,sign2;
        int norig,ntarg,nlx,nmin,nmax,n,m;


        //-------------------------- Water Type 1: One LP and two OW-H bonds -----------------------------------//

        if (nclass == 1) {
            // The atom layout matches wat_ori_1: oxygen at natom-5, then H1, H2 and the three
            // lone-pair points.
            norig=YetiX.natom- 5;         // neighbour atom of OW
            ntarg = targ;                 // target atom
            // Class 1 aims lone-pair point 1 at the target atom.
            nlx = YetiX.natom  - 2;       // index of LP 
            nmin = nlx; nmax = nlx; rotx = 0; roty = 0; rotz = 0;
            // Only nlx is moved into the aligned frame, so that its quadrant can be read.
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

            // rotz is nlx's azimuth magnitude with its quadrant sign, applied to all five atoms
            // after the oxygen.
            nmin = YetiX.natom  - 4; nmax = YetiX.natom ; rotx = 0; roty = 0;
            rotz = sign1*Math.abs(Math.atan(vect[nlx+1][1]/vect[nlx+1][0])*tau);
            bondrot_2 (norig,ntarg,nmin,nmax,rotz);
            Hydpos.internCoord(3,
                        YetiX.coords[nlx][0],YetiX.coords[nlx][1],YetiX.coords[nlx][2],
                        YetiX.coords[norig][0], YetiX.coords[norig][1],YetiX.coords[norig][2],YetiX.coords[ntarg][0], YetiX.coords[ntarg][1],YetiX.coords[ntarg][2],
                        0., 0., 0.);
            // Tilting by the measured nlx-O-target angle with nstack 0 brings nlx onto the
            // O-target line and returns the atoms to the lab frame.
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

                // Class 2 aims H1 at the target atom instead.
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

        // Saves the three lone-pair points at the oxygen's index, as wat_ori_1 does.
        for (m=1;m<=3;m++) {    // save coordinates of the last three atoms
            lpvcrd[YetiX.natom  - 5][0][m-1] = YetiX.coords[YetiX.natom  - 2][m-1];
            lpvcrd[YetiX.natom  - 5][1][m-1] = YetiX.coords[YetiX.natom  - 1][m-1];
            lpvcrd[YetiX.natom  - 5][2][m-1] = YetiX.coords[YetiX.natom][m-1];
        }
        // Removing three from natom drops the lone-pair points, leaving O, H1 and H2 as the last
        // three atoms.
        YetiX.natom -= 3;                                       // delete LPs on water
    }

    /**
     * Transforms atoms nmin..nmax into a frame with norig at the origin and the norig->ntarg
     * direction along +z, then applies optional rotations about that frame's axes by rx, ry and rz
     * degrees. With nstack 0 the inverse transforms return the points to the lab frame; with any
     * other value they stay in the aligned frame. Results go to vect[n+1], and YetiX.coords is not
     * changed.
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
        // Degrees to radians.
        rotx = rx/tau; roty = ry/tau; rotz = rz/tau;

        int n,m;
        // vect[1] holds the origin atom and vect[0] the target; atom n's copy sits at vect[n+1].
        for (m=1;m<=3;m++) {
            vect[1][m-1] = YetiX.coords[norig][m-1];
        }
        for (m=1;m<=3;m++) {
            vect[0][m-1] = YetiX.coords[ntarg][m-1];
        }
        // The atoms to move are copied into vect, one row past their index.
        for (n=nmin;n<=nmax;n++) {
            for (m=1;m<=3;m++) {
                vect[n+1][m-1] = YetiX.coords[n][m-1];
            }
        }

        // Row-vector homogeneous matrices: a point [x y z 1] times matt subtracts norig, because
        // the translation sits in row 4.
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

        // (a, b, c) is the unit vector from origin to target, and v = sqrt(b^2 + c^2) is its
        // length projected on the yz plane.
        vl =  Math.sqrt (
        Math.pow(vect[0][0]-vect[1][0],2.0) +
        Math.pow(vect[0][1]-vect[1][1],2.0) +
        Math.pow(vect[0][2]-vect[1][2],2.0) );
        a = (vect[0][0]-vect[1][0])/vl;
        b = (vect[0][1]-vect[1][1])/vl;
        c = (vect[0][2]-vect[1][2])/vl;
        v = Math.sqrt (b*b+c*c);

        // matr1 turns about x and sends (a, b, c) to (a, 0, v); matr2 then turns about y and sends
        // it to (0, 0, 1). Together they line the origin-target direction up with +z.
        matr1[1][1]=1.; matr1[1][2]=0.; matr1[1][3]=0.;  matr1[1][4]=0.;
        matr1[2][1]=0.; matr1[2][2]=c/v;  matr1[2][3]=b/v; matr1[2][4]=0.;
        matr1[3][1]=0.; matr1[3][2]=-b/v;  matr1[3][3]=c/v; matr1[3][4]=0.;
        matr1[4][1]=0.; matr1[4][2]=0.; matr1[4][3]=0.; matr1[4][4]=1.;

        matr1i[1][1]=1.; matr1i[1][2]=0.; matr1i[1][3]=0.;    matr1i[1][4]=0.;
        matr1i[2][1]=0.; matr1i[2][2]=c/v;  matr1i[2][3]=-b/v; matr1i[2][4]=0.;
        matr1i[3][1]=0.; matr1i[3][2]=b/v;  matr1i[3][3]=c/v;   matr1i[3][4]=0.;
        matr1i[4][1]=0.; matr1i[4][2]=0.; matr1i[4][3]=0.;   matr1i[4][4]=1.;

        matr2[1][1]=v; matr2[1][2]=0.;   matr2[1][3]=a;   matr2[1][4]=0.;
        matr2[2][1]=0.;  matr2[2][2]=1.; matr2[2][3]=0.;   matr2[2][4]=0.;
        matr2[3][1]=-a;  matr2[3][2]=0.; matr2[3][3]=v; matr2[3][4]=0.;
        matr2[4][1]=0.; matr2[4][2]=0.; matr2[4][3]=0.; matr2[4][4]=1.;

        matr2i[1][1]=v; matr2i[1][2]=0.;   matr2i[1][3]=-a;   matr2i[1][4]=0.;
        matr2i[2][1]=0.;  matr2i[2][2]=1.; matr2i[2][3]=0.;   matr2i[2][4]=0.;
        matr2i[3][1]=a;  matr2i[3][2]=0.; matr2i[3][3]=v; matr2i[3][4]=0.;
        matr2i[4][1]=0.; matr2i[4][2]=0.; matr2i[4][3]=0.; matr2i[4][4]=1.;

        // Optional rotations about the aligned frame's x, y and z axes; callers use roty and leave
        // the others 0.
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
            // The point is row 1 of the shared mata as [x y z 1]; the other rows are zero, so only
            // row 1 of each product matters.
            mata[1][1]=vect[n+1][0]; mata[1][2]=vect[n+1][1]; mata[1][3]=vect[n+1][2]; mata[1][4]=1.;
            mata[2][1]=0.;     mata[2][2]=0.;     mata[2][3]=0.;     mata[2][4]=0.;
            mata[3][1]=0.;     mata[3][2]=0.;     mata[3][3]=0.;     mata[3][4]=0.;
            mata[4][1]=0.;     mata[4][2]=0.;     mata[4][3]=0.;     mata[4][4]=0.;

            // Each step multiplies into matc and savec copies it back into mata, chaining the
            // transforms in order.
            mat_mul (matt);
            savec();
            mat_mul (matr1);
            savec();
            mat_mul (matr2);
            savec();
            // Rotations of exactly zero are skipped; the product from the previous step is kept.
            if (rotx != 0) { mat_mul (matx);   savec();  }
            if (roty != 0) { mat_mul (maty);  savec();  }
            if (rotz != 0) { mat_mul (matz);   savec();  }
            // The inverse steps run in reverse order to undo the alignment.
            if (nstack == 0) {
                mat_mul (matr2i);
                savec();
                mat_mul (matr1i);
                savec();
                mat_mul (matti);
            }
            // matc row 1 holds the last product whether or not the inverse steps ran, because
            // savec copies without clearing.
            vect[n+1][0]=matc[1][1];
            vect[n+1][1]=matc[1][2];
            vect[n+1][2]=matc[1][3];
        }
        return;
    }
    /**
     * Rotates atoms nmin..nmax in YetiX.coords, in place, by rotz degrees about the axis through
     * norig toward ntarg, using one homogeneous matrix.
     */
    private static void bondrot_2 (int norig,int ntarg,int nmin,int nmax,double rotz) {
        double[] vec = new double[5];
        double[] rvec = new double[5]; 
        double[][] m = new double[5][5];
        double tau,t,x,y,z,a,b,c,vl,v2,ab,ac,bc,bb2,cc2,cost,sint,ccost,u,w;

        tau = 180 /Math.acos(-1.);
        t = rotz/tau;

        // The axis passes through norig; (a, b, c) is its unit direction.
        x = YetiX.coords[norig][0];
        y = YetiX.coords[norig][1];
        z = YetiX.coords[norig][2];
        a = YetiX.coords[ntarg][0]-x;
        b = YetiX.coords[ntarg][1]-y;
        c = YetiX.coords[ntarg][2]-z;
        vl = Math.sqrt(a*a+b*b+c*c);
        a = a/vl; b = b/vl; c = c/vl;

        // v2 = b^2 + c^2 = 1 - a^2, and bb2 and cc2 are the matching terms for the y and z axes,
        // used on the diagonal.
        v2 = b*b+c*c; ab = a*b; ac = a*c; bc = b*c; bb2 = 1.-b*b; cc2 = 1.-c*c;
        cost = Math.cos(t); sint = Math.sin(t); ccost = 1-cost;

        // The diagonal of a rotation about a unit axis has the form component^2 + (1 -
        // component^2) * cos t; the paired off-diagonal terms below add and subtract the sin t
        // cross terms.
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

        // Row 4 is the translation that keeps points on the axis fixed, so the rotation turns
        // about the line through norig and not about the origin.
        m[4][1]=ccost*(x*v2-y*ab-z*ac)-sint*(z*b-y*c);
        m[4][2]=ccost*(-x*ab + y*bb2-z*bc)-sint*(x*c-z*a);
        m[4][3]=ccost*(-x*ac-y*bc+z*cc2)-sint*(y*a-x*b);

        int i,j,k,nvar;
        // nvar atoms are taken in index order starting at nmin.
        nvar=nmax-nmin+1;
        for (int n=1;n<=nvar;n++) {
            for (i=1;i<=3;i++) { vec[i]=YetiX.coords[n+nmin-1][i-1]; }
            vec[4]=1.;
            for (k=1;k<=4;k++) {
                rvec[k]=0;
                for (j=1;j<=4;j++) { rvec[k]=rvec[k]+vec[j]*m[j][k]; }
            }
            // Each point becomes [x y z 1] times m, written straight back into the shared
            // coordinates.
            for (i=1;i<=3;i++) { YetiX.coords[n+nmin-1][i-1]=rvec[i]; }
        }
        return;
    }
    /**
     * Multiplies the shared mata by matv into the shared matc over indices 1..4; mata is left
     * unchanged until savec runs.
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
        // Copies the last product back into mata so the next mat_mul continues the chain.
        for (int n=1;n<=4;n++)
            { for (int m=1;m<=4;m++) { mata[n][m]=matc[n][m]; } }
        return;
    }
    /**
     * Returns the partner in the first bond that contains nh, or 0 when nh appears in no bond.
     */
    private static int findnd(int nh) {
        for (int i=1; i<=YetiX.nbond; i++) {
            if (YetiX.bonds[i][0] == nh) return YetiX.bonds[i][1];
            if (YetiX.bonds[i][1] == nh) return YetiX.bonds[i][0];
        }
        return 0;
    }
}
