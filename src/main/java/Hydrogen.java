/**
 * Finds atom pairs to draw as hydrogen bonds and as hydrophobic contacts, and fills the shared
 * YetiX lists with them. Atoms are classified by type name. Positive codes (2, 16, 128) mark donor
 * hydrogens; negative codes (-2 O, -4 N, -8 S) mark acceptors found in the acctyp table; 0 means
 * neither. A pair qualifies when one side is a donor below 256 and the other is an acceptor.
 * getHydrogenBonds keeps its codes in atind and uses the user's distance window. generateHbondList
 * stores its codes in column 6 of arnum and uses fixed per-acceptor cutoffs. Atoms are numbered
 * from 1.
 */
public class Hydrogen {
	/**
	 * Sized once, when the class loads, from YetiX.kAtom. Indices run from 1 to numat, so numat
	 * must stay below kAtom.
	 */
	static int[] atind = new int[YetiX.kAtom];

	public static void getHydrogenBonds() {
		YetiX.hbondList.clear();
		for(int n = 1; n<= YetiX.numat; n++) {
			// Resets every code, so atoms that match no rule below end as 0.
			atind[n] = 0;
		}
		for(int n = 1; n<=YetiX.numat;n++) {
			String astr = YetiX.atom[n].at;
			char ch0 = astr.charAt(0);
			if(astr.equals("HO") || astr.equals("HW")) {
				atind[n] = 2;
			} else if(astr.equals("H") || astr.equals("H2") || astr.equals("H3") || astr.equals("HN")) {
				atind[n] = 16;
			} else if(astr.equals("HS")) {
				atind[n] = 128;
			} else if (ch0=='O' || ch0 == 'N' || ch0 == 'S') {
				handleAcceptors(n,ch0);
			}
		}
	
		for(int n = 1; n < YetiX.numat;n++) {
			DisplayAtom at1 = YetiX.atom[n];
			for(int m = n+1; m <= YetiX.numat; m++) {
				DisplayAtom at2 = YetiX.atom[m];
				
				// Donor–acceptor test in either order; two donors or two acceptors never pair.
				if((atind[n]>0 && atind[n] < 256 && atind[m] < 0) || (atind[n] < 0 && atind[m] > 0 && atind[m] < 256)) {
					// distance range of the H bond parameters dialog
					double dx = at1.xf[0]-at2.xf[0];
					double dy = at1.xf[1]-at2.xf[1];
					double dz = at1.xf[2]-at2.xf[2];
					double d = Math.sqrt(dx*dx+dy*dy+dz*dz);
					// The lower bound is exclusive and the upper inclusive. With bounds of 1.50
					// and 2.50, a pair 2.50 apart is kept and one 1.50 apart is not.
					if(d > YetiX.dminHBond && d <= YetiX.dmaxHBond) {
						PairList bl = new PairList();
						bl.nat1 = n;
						bl.nat2 = m;
						YetiX.hbondList.add(bl);
					}
				}
			}
		}
	}
		
	public static void getHydrophobicContacts() {
		YetiX.hydrophobicList.clear();
		for(int n=1; n <= YetiX.numat; n++) {
			DisplayAtom at1 = YetiX.atom[n];
			for(int m = n+1; m <= YetiX.numat; m++) {
				DisplayAtom at2 = YetiX.atom[m];
				// Exactly one atom must belong to the receptor and both must be element 6. Unlike
				// the hydrogen bond list, the distance is stored with the pair.
				if((at1.isRec && !at2.isRec) || (!at1.isRec && at2.isRec)) {   // Rec-Lig or Lig-Rec contact
					if(at1.element == 6 && at2.element == 6) {
						double dx = at1.xf[0]-at2.xf[0];
						double dy = at1.xf[1]-at2.xf[1];
						double dz = at1.xf[2]-at2.xf[2];
						double d = Math.sqrt(dx*dx+dy*dy+dz*dz);
						if(d > YetiX.dminHydContact && d <= YetiX.dmaxHydContact) {
							PairList bl = new PairList();
							bl.nat1 = n; bl.nat2 = m;
							bl.dist = d;
							YetiX.hydrophobicList.add(bl);
						}
					}
				}
			}
		}
	}
	
	private static void handleAcceptors(int n, char ch0) {
		atind[n] = 0;
		String astr = YetiX.atom[n].at;
		for(int k=1;k<=YetiX.nactyp;k++) {
			for(int l = 1; l <= YetiX.acceqv[k]; l++) {
				if(astr.equals(YetiX.acctyp[k][l])) {
					if(ch0 == 'O') {
						atind[n] = -2;
						return;
					} else if(ch0 == 'N') {
						atind[n] = -4;
						return;
					} else if(ch0 == 'S') {
						// Sulfur in a CYX residue is not an acceptor and keeps the code 0.
						if(YetiX.atom[n].res.equals("CYX")) {
							atind[n] = 0;
						} else { 
							atind[n] = -8;
						}
						return;
					}
				}
			}
		}
	}
	
	public static void generateHbondList(int option) {
		// generate acceptor and donor lists
		int n,m,k,l;
		double dx,dy,dz,dmax,d2,d2max;
		// Any other option reuses the codes already in arnum from an earlier call.
		if(option == 1) {
			for(n=1;n<=YetiX.natom;n++) {
				if (YetiX.arnam[n][0].equals("HO") || YetiX.arnam[n][0].equals("HW")) {
					YetiX.arnum[n][6] = 2;
				} else if(YetiX.arnam[n][0].equals("H") || YetiX.arnam[n][0].equals("H2") ||
						YetiX.arnam[n][0].equals("H3") || YetiX.arnam[n][0].equals("HN")) {
					YetiX.arnum[n][6] = 16;
				} else if (YetiX.arnam[n][0].equals("HS")) {
					YetiX.arnum[n][6] = 128;
				} else if(YetiX.arnam[n][0].charAt(0) =='O' || YetiX.arnam[n][0].charAt(0) == 'N' ||
						YetiX.arnam[n][0].charAt(0) == 'S') {
					YetiX.arnum[n][6] = 0;
					search : for(k=1;k<=YetiX.nactyp;k++) {		
						for(l = 1;l<=YetiX.acceqv[k];l++) {
							if(YetiX.arnam[n][0].equals(YetiX.acctyp[k][l])) {
								if (YetiX.arnam[n][0].charAt(0) == 'O') {
									YetiX.arnum[n][6] = -2;
									break search; 
								} else if (YetiX.arnam[n][0].charAt(0) == 'N')  {
									YetiX.arnum[n][6] = -4;
									break search; 
								} else if (YetiX.arnam[n][0].charAt(0) == 'S')  {
									if(YetiX.arnam[n][1].equals("CYX")) {
										YetiX.arnum[n][6] = 0;
										break search;
									} else {
										YetiX.arnum[n][6] = -8;
										break search;
									}
								}
							} else {
								YetiX.arnum[n][6] = 0;
							}
						}
					}
				}
			}
		}	
	
		YetiX.Hbonds = 0;
		for(n=1;n<YetiX.numat;n++) {
			for(m=n+1;m<=YetiX.numat;m++) {
				if((YetiX.arnum[n][6] > 0 && YetiX.arnum[n][6] < 256 && YetiX.arnum[m][6] < 0) 
						|| (YetiX.arnum[n][6] < 0 && YetiX.arnum[m][6] > 0 && YetiX.arnum[m][6] < 256)) {
					if(YetiX.arnum[n][6] == -2 || YetiX.arnum[m][6] == -2) {
						// The cutoff depends on the acceptor: 2.14 for O, 2.24 for N, and
						// otherwise 2.89 (the S case).
						dmax = 2.14;
					} else if (YetiX.arnum[n][6] == -4 || YetiX.arnum[m][6] == -4) {
						dmax = 2.24;
					} else {
						dmax = 2.89;
					}
					// distance Cutoff
					dx = YetiX.coords[n][0]-YetiX.coords[m][0];
					// These tests use signed differences, so they only skip pairs where atom n
					// lies more than dmax above m on an axis. The squared test below decides the
					// rest.
					if(dx < dmax) {
						dy = YetiX.coords[n][1]-YetiX.coords[m][1];
						if(dy<dmax) {
							dz = YetiX.coords[n][2]-YetiX.coords[m][2];
							if(dz < dmax) {
								d2 = dx*dx+dy*dy+dz*dz;
								d2max = dmax*dmax;
								// 2.25 is 1.5 squared. For example, an O pair 2.0 apart gives d2 =
								// 4.0, which lies between 2.25 and 4.58, so it is recorded.
								if(d2 > 2.25 && d2 < d2max) {
									// Rows fill from 0 while atom indices start at 1. Hbonds ends
									// as the pair count.
									YetiX.HBondList[YetiX.Hbonds][0] = n;
									YetiX.HBondList[YetiX.Hbonds][1] = m;
									YetiX.Hbonds++;
								}
							}
						}
					}
				}
			}
		}
	}
	
}
