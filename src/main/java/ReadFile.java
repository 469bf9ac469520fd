/*
 * Reads a PDB-style coordinate file into linked lists of structures, residues and atoms held in
 * YetiX. It then derives bonds, bond types, hybridization and rotatable torsions, and flattens
 * everything into YetiX's 1-based arrays for energy minimization. structureInput drives the
 * sequence. readPDBFile parses and groups the atoms; per-structure passes assign elements and
 * bonds, covalent substrate links, hybrid states and rings; loadArrays and eminPrep then build the
 * bond, angle, torsion and pair lists. Static fields such as rtstr, root and allcyclic carry state
 * through the recursive ring search, and recAtom holds the receptor atom table read once from the
 * RecAtomTypes file. The write methods turn the arrays back into fixed-column text, and loadVarin
 * turns per-residue flags into the varin tables.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Locale;

import javax.swing.JOptionPane;

/**
 * All members are static, so one set of parsing state is shared by every caller; several methods
 * read lists that earlier ones fill, in the order structureInput calls them.
 */
public class ReadFile {
	// rings
	static final int AcyclicOne = 1;
	static final int Acyclic = 2;
	static final int Cyclic = 3;
	static final int BackBone = 4;
	// hybridization
	static final int sp = 1;
	static final int sp2 = 2;
	static final int sp3 = 3;
	/**
	 * setHybrid first resets every hyb to 0, the same value as NoHyb, and then writes sp (1), sp2
	 * (2) or sp3 (3).
	 */
	static final int NoHyb = 0;
	
	/**
	 * Structure whose atoms copyUnmarkBonds and markAllScannedBondsCyclic sweep; assignBondTypes
	 * sets it before any ring search starts.
	 */
	static StrucType rtstr;
	/**
	 * Start atom of the current ring search; scanNext declares a ring closed when a walk reaches a
	 * bond leading back to this atom.
	 */
	static AtomType root;
	
	/**
	 * Guards the one-time load of the RecAtomTypes table; after the first structureInput call the
	 * table in recAtom is reused.
	 */
	static boolean recIn = false;
	/**
	 * Head of the receptor atom table, kept in file order; assignOneRecAtomtype takes the first
	 * match and shufflePDB copies this order into the residues.
	 */
	static RecAtomType recAtom = null;
	/**
	 * Rows hold {pair index, interaction type} and are filled from row 1 by eminPrep, so row 0
	 * stays unused; eminPrep's nbi is the last filled row.
	 */
	static int [][]intpar = new int[60000][2];
	/**
	 * Set to 1 by markAllScannedBondsCyclic once a ring closes; scanNext stops its loops on it and
	 * assignBondTypes reads 0 to mean the bond is rotatable.
	 */
	static int allcyclic;
	static int foundring;
	
	/**
	 * Input pipeline: parse the file, then per new structure mark residues, set elements, compute
	 * bonds and var flags, and for substrates type bonds and list torsions. Covalent links,
	 * hybridization and rings follow, then a receptor CA scan, a metal report, connectivity parts
	 * and the array and interaction builds.
	 */
	public static void structureInput(File f, int choice) {
	    // choice 0 indicates new file read in, choice 3 indicates structure added
		if(recIn == false) {
			// The table is read on the first call only; each later call keeps the recAtom list
			// already built.
			recIn = true;
			readRecAtomTypes();
		}
		
		// Choice 0 drops every earlier structure and metal; any other choice keeps them, and the
		// new structures and metals are appended behind them.
		if(choice == 0) {
			YetiX.rootstr = null;
			YetiX.rootmetl = null;
		}
	    
		// first, read structure, then
		// set element, bond radius for each atom, get bonds, mark variable atoms, assign bond types,
		//       detect bonds to N or to the preceding C in COVALENT setup
		// then assign hybridization and rings
		readPDBFile(f, choice);
		StrucType pstr;
		// transfer.pstr points to the first structure made by this read, so structures from
		// earlier reads are not processed again.
		for (pstr = YetiX.transfer.pstr; pstr != null; pstr=pstr.next) {
			YetiX.logText.append(String.format(" Marking receptor atoms for %s\n", pstr.name));
			markReceptorResidues(pstr);
			YetiX.logText.append(String.format(" Assign elements for %s\n", pstr.name));
			assignElements(pstr);
			YetiX.logText.append(String.format(" Calculate bonds for %s\n", pstr.name));
			calculateBonds(pstr);
			markVarOneStruc(pstr);
			// Receptor structures (isRec 1) stop after bonds and var flags; only substrates get
			// bond types, the zero-charge warning and torsion lists.
			if (pstr.isRec == 0) {
				YetiX.logText.append(String.format(" Assigning bond types for %s\n", pstr.name));
				assignBondTypes(pstr);
				if (testCharges(pstr)) {
					YetiX.logText.append(String.format(" Warning: all partial charges of %s are exactly 0 !\n", pstr.name));
				}
				setVarLigAll(pstr);
			}
		}
		// detect bonds between a COVALENT substrate and the receptor
		//        after all other data for the substrates was entered
		for (pstr = YetiX.transfer.pstr; pstr != null; pstr=pstr.next) {
			// This runs as a separate pass because findCovBonds appends at index nb of receptor
			// atoms, so calculateBonds must first have set bonds and nb for every structure of
			// this read.
			if (pstr.isCov == 1)
				findCovBonds(pstr);
		}
		// Hybridization comes after the covalent bonds because setHybrid chooses states from nb,
		// which now includes those extra bonds.
		for (pstr = YetiX.transfer.pstr; pstr != null; pstr=pstr.next) {
			if (pstr.isRec == 0) {
				YetiX.logText.append(String.format(" Assigning hybridization and aromatic rings for %s\n", pstr.name));
				setHybrid(pstr);
				AssignRings.assignRings(pstr);
			}
		}
		
	// check all receptor CA atoms for other CA atoms closer than 4.00 Ang
		YetiX.calphaList.clear();
		// Placeholder only; a new PairList is made for every CA pair found, so the list entries
		// stay distinct objects.
		PairList ca = new PairList();
		for (pstr = YetiX.rootstr; pstr != null; pstr = pstr.next) {
			for (ResidueType pr = pstr.firstRes; pr != null; pr = pr.next) {
				for (AtomType at = pr.firstAt; at != null; at = at.next) {
					at.alphaC = false;
					// Label characters 1 to 4 hold the atom name. A CA in PDB column 13 is
					// rewritten to "Ca", so calcium is not taken for an alpha carbon.
					String lab = at.atlabel.substring(1, 5);
					lab = lab.trim();
					// For each receptor CA, every receptor CA of every structure is tested, so the
					// work grows with the square of the atom count. A pair within range is
					// recorded twice, once from each end, and alphaBond keeps the last partner
					// found.
					if ((at.isRec == 1) && (lab.equals("CA"))) {
						for (StrucType pstr1 = YetiX.rootstr; pstr1 != null; pstr1 = pstr1.next) {
							for (ResidueType pr1 = pstr1.firstRes; pr1 != null; pr1 = pr1.next) {
								for (AtomType at1 = pr1.firstAt; at1 != null; at1 = at1.next) {
									String lab1 = at1.atlabel.substring(1, 5);
									lab1 = lab1.trim();
									if ((at1.isRec == 1) && (lab1.equals("CA"))) {
										double dx = at.xf[0] - at1.xf[0];
										double dy = at.xf[1] - at1.xf[1];
										double dz = at.xf[2] - at1.xf[2];
										double d2 = dx*dx + dy*dy + dz*dz;
										// d2 is a squared distance: 16.0 means 4.00 Å and 1.85
										// means about 1.36 Å. The lower bound also drops the atom
										// paired with itself, whose d2 is 0.
										if ((d2 < 16.0) && (d2 > 1.85)) {
											at.alphaC = true;
											at.alphaBond = at1;
											ca = new PairList();
											ca.nat1 = at.atnum;
											ca.nat2 = at1.atnum;
											YetiX.calphaList.add(ca);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	
	// report all metals
		for (MetalList pm = YetiX.rootmetl; pm != null; pm = pm.next) {
			// The metal list spans all structures, including those kept from earlier reads with
			// choice 3.
			YetiX.logText.append(String.format(" Metal: %-4s %4d\n", pm.metl.atnam, pm.metl.atnum));
			YetiX.wlog(String.format(" Metal: %-4s %4d\n", pm.metl.atnam, pm.metl.atnum));
		}		    
		// generateMolParts must run before unconnectedAtoms, which overwrites atPart of atoms
		// without bonds. loadArrays copies atPart and atNoBond and fills YetiX.bonds, which
		// eminPrep needs.
		generateMolParts();
		unconnectedAtoms();
		loadArrays();
	    eminPrep();
	}
	
	/**
	 * Parses ATOM/HETATM records into a ReadInType chain, rebuilds it as AtomType and ResidueType
	 * lists, and splits the residues into structures. The receptor residues form one structure and
	 * each other residue forms its own. The new structures are appended behind those already in
	 * YetiX.rootstr, and all atoms are renumbered.
	 */
	private static void readPDBFile(File f, int choice) {
		int n;
		double x=0, y=0, z=0, q;
		int atnum, natom;
		int nres, found;
		String str, line, rnam, rnum, currnum, atnam, currnam;
		char[] ar;
		char lc, site;
		StrucType pstr, prevstr, plaststr;
		AtomType at, prevat, rootat;
		ReadInType rootin, previn, atin;
		ResidueType rootres, prevr, pr;
	    int curres;
	    String sub;
		String [] s;
		
		// Choice 0 starts a fresh structure list; other choices keep rootstr so the new structures
		// are linked behind its tail.
		if(choice == 0) {
			YetiX.rootstr = null;
			YetiX.transfer.pstr = null;
			YetiX.transfer.inputFile = YetiX.filename;
		} else if(choice == 3) {
			YetiX.transfer.inputFile = YetiX.filename;
		}
		YetiX.drawingType = 1;
		
		natom =0;
		nres = 0;
		currnum = "";
		currnam = "";
		rnam = "";
		rnum = "";
		YetiX.polarHFlag = false;
		rootin = null;
		previn = null;
		rootat = null;
		prevat = null;
		rootres = null;
		prevr = null;
		prevstr = null;
		// find the last structure in order to add the next file
		plaststr = null;
		// plaststr ends as the tail of the existing list, or null when it is empty; it is used
		// only when rootstr is non-null.
		for (pstr = YetiX.rootstr; pstr != null; pstr = pstr.next) {
			plaststr = pstr;
		}
		
		// read in coordinates
		try {
			FileReader fr = new FileReader(f);
			BufferedReader br = new BufferedReader(fr);
			// Records other than ATOM and HETATM, and lines shorter than six characters, are
			// passed over without effect.
			while ((line = br.readLine()) != null) {
				// short records such as END cannot be ATOM or HETATM lines
				if (line.length() < 6)
					continue;
				sub = line.substring(0, 6);
				sub = sub.trim();
				if ((sub.equals("ATOM")) || (sub.equals("HETATM"))) {
					ar = line.toCharArray();
					// Index 16 is PDB column 17. A blank, '+', '-', '1' or '2' is kept as is, 'A'
					// is kept but blanked, and any other character logs a skip and drops the atom.
					if ((ar[16] == ' ') || (ar[16] == '+') || (ar[16] == '-') || (ar[16] == '1') || (ar[16] == '2'))
						;
					else if (ar[16] == 'A')
						ar[16] = ' ';
					else {
						str = String.format(" -> skipping <site %c> of %c%c%c %c%c%c%c%c%c%c%c%c\n",
								ar[16], ar[13], ar[14], ar[15], ar[17], ar[18], ar[19], ar[20], ar[21], ar[22], 
								ar[23], ar[24], ar[25]);
						YetiX.logText.append(str);
						continue;
					}
					atin = new ReadInType();
					int extPDB = 0;
					// Index 35 holding '.' marks the layout that writePDBFileExtended produces:
					// its "%14.5f" x field spans indices 27 to 40, so the decimal point falls at
					// 35. Standard PDB x puts it at 34.
					lc = ar[35];
					if (lc == '.')
						extPDB = 1;
					// The character read from index 22 (extended) or 21 (standard) is kept as the
					// label's site character and then blanked, so whitespace splitting yields the
					// same token positions with or without it.
					if (extPDB == 1) {
						site = ar[22];
						ar[22] = ' ';
					} else {
						site = ar[21];
						ar[21] = ' ';
					}
					line = String.valueOf(ar);
					line = line.trim();
				    // After splitting, s[0] is the record name, s[1] the serial, s[2] the atom
				    // name, then residue name, residue number, x, y, z and optional charge.
				    s = line.split("\\s+");
				    q = 0.0;
				    atnum = Integer.parseInt(s[1]);
					n = s[2].length();
					// A token longer than four characters is an atom name run into the residue
					// name, e.g. "HD21ASN" splits into "HD21" and "ASN". Every later field then
					// shifts one place left, and no charge is read.
					if (n > 4) {
						atnam = s[2].substring(0, 4);
						rnam = s[2].substring(4, s[2].length());
						rnum = s[3];
						x = Double.parseDouble(s[4]);
						y = Double.parseDouble(s[5]);
						z = Double.parseDouble(s[6]);
					} else {
						atnum = Integer.parseInt(s[1]);
						atnam = s[2];
						rnam = s[3];
						rnum = s[4];
						x = Double.parseDouble(s[5]);
						y = Double.parseDouble(s[6]);
						z = Double.parseDouble(s[7]);
						if (s.length > 8)
							q = Double.parseDouble(s[8]);
					}
					// Only the extended layout carries a charge in the ninth token, so a ninth
					// token from a standard line is discarded here.
					if (extPDB == 0)
						q = 0.0;
					// HOH and DOD become WAT, so later checks for "WAT" and watNames cover all
					// three names.
					if (rnam.equals("HOH") || (rnam.equals("DOD")))
						rnam = "WAT";
					// nres is a read-order residue counter that advances whenever the number
					// string or name changes. Numbers differing only in an insertion letter, such
					// as 52 and 52A, count as separate residues.
					if ((!currnum.equals(rnum)) || (!currnam.equals(rnam))) {
						currnum = rnum;
						currnam = rnam;
						++nres;
					} 
					atin.atnam = atnam;
					atin.rnam = rnam;
					atin.origr = rnum;
					atin.rnum = nres;
					atin.q = q;
					atin.bb = 1;
					atin.c[0] = x;
					atin.c[1] = y;
					atin.c[2] = z;
					atin.isRec = 0;
					// An atom counts as receptor when its residue name is in YetiX.resNames; that
					// decides whether the table lookup below applies.
					for (int i=0; i < (YetiX.resNames).size(); i++) {
						str = (YetiX.resNames).get(i);
						if (atin.rnam.equals(str)) {
							atin.isRec = 1; 
							break;
						}
					}
					// For receptor atoms assignOneRecAtomtype replaces atnam with the table type.
					// The label built below still uses the local atnam holding the file's atom
					// name, which later code reads from label characters 1 to 4.
					if (assignOneRecAtomtype(atin) == false) {
						YetiX.logText.append(String.format(" Atom rejected: %-4s %-4s %4d\n",  atin.atnam, atin.rnam, atin.rnum));
						continue;
					}
					if (previn != null) {
						previn.next = atin;
					}
					if (rootin == null) {
						rootin = atin;
					}
					atin.next = null;
					previn = atin;
					++natom;
					atin.atnum = natom;
					// A trailing insertion letter is split off into lc for the label and the rest
					// is parsed, e.g. "52A" gives 52 and 'A'; without a letter lc is a blank.
					n = rnum.length();
					lc = rnum.charAt(n - 1);
					if (Character.isLetter(lc)) {
						rnum = rnum.substring(0, n - 1);
					} else {
						lc = ' ';
					}
					n = Integer.parseInt(rnum);
					atin.resnum = n;
					// highestResNum is only raised here, never reset, so it holds the largest
					// original residue number seen over all reads.
					if (atin.resnum > YetiX.highestResNum)
						YetiX.highestResNum = atin.resnum;
					// The label starts with a space, so in both layouts and whether or not the name
					// starts in column 13, the atom name sits at characters 1 to 4 of the label.
					if (line.charAt(12) == ' ')
						atin.atlabel = String.format(" %-4s%-4s%1s %3d%1c", atnam, atin.rnam, site, n, lc);
					else {
						if (atnam.equals("CA"))
							atnam = "Ca";
						// E.g. atom "CA", residue "ALA", site 'A', number 52 and no insertion give
						// " CA  ALA A  52 ", 15 characters with the name at indices 1 to 4.
						atin.atlabel = String.format(" %-4s%-4s%1s %3d%1c", atnam, atin.rnam, site, n, lc);
					}
					str = atin.atlabel.substring(1, 5).trim();
					// polarHFlag becomes true if any accepted atom's file name is exactly "H".
					if (str.equals("H"))
						YetiX.polarHFlag = true;
					atin.origName = str;
				}
			}
			br.close();
			YetiX.logText.append(String.format(" %d residues and %d atoms read\n", nres, natom));
			YetiX.wlog(String.format(" %d residues and %d atoms read\n", nres, natom));
		} catch (IOException e) {}
		
		// Assign atoms and residues to linked lists
		rootres = new ResidueType();
		// Input exceptions from the read above are caught silently. At least one atom must have
		// been accepted, since rootin is dereferenced here; an empty result throws
		// NullPointerException.
		rootat = new AtomType();
		updateAtomReadin(rootat, rootin);
		rootres.name = rootin.rnam;
		rootres.num = rootin.rnum;
		rootres.next = null;
		prevr = rootres;
		rootres.firstAt = rootat;
		prevat = rootat;
		rootat.next = null;
		pr = rootres;
		curres = rootres.num;
		atin = rootin;
		rootres.isRec = 0;
		for (int i=0; i < (YetiX.resNames).size(); i++) {
			str = (YetiX.resNames).get(i);
			if (rootres.name.equals(str)) {
				rootres.isRec = 1;
				break;
			}
		}
		for (atin = rootin.next; atin != null; atin = atin.next) {
			AtomType pat = new AtomType();
			pat.next = null;
			updateAtomReadin(pat, atin);
			prevat.next = pat;
			// Atoms are grouped by the read-order counter rnum. At a change, prevat.next is cut so
			// each residue's atom chain ends at its own last atom, and a new ResidueType opens
			// with pat.
			if (curres != atin.rnum) {
				ResidueType newpr = new ResidueType();
				prevat.next = null;
				prevr.next = newpr;
				prevr = newpr;
				pr = newpr;
				pr.name = atin.rnam;
				pr.next = null;
				pr.firstAt = pat;
				pr.num = pat.rnum;
				curres = pr.num;
				pr.isRec = 0;
				for (int i=0; i < (YetiX.resNames).size(); i++) {
					str = (YetiX.resNames).get(i);
					if (pr.name.equals(str)) {
						pr.isRec = 1;
						break;
					}
				}
			}
			prevat = pat;
		}
		// curres starts at 0 and rnum values start at 1, so the first residue is always examined.
		// Only the first receptor residue opens a structure (found stops later ones), while each
		// non-receptor residue opens its own.
		curres = 0;
		found = 0;
		prevstr = null;
		for (pr = rootres; pr != null; pr=pr.next) {
			if (curres != pr.firstAt.rnum) {
				if ((pr.isRec == 1) && ( found == 0)) {
					pstr = new StrucType();
					pstr.lig = new LigType();
					pstr.lig.fsttor = null;
					pstr.name = YetiX.fileName;
					found = 1;
					pstr.isRec = 1;
					curres = pr.firstAt.rnum;
					if (prevstr == null) {
						// The first new structure becomes rootstr or is linked behind the old
						// tail, and transfer.pstr marks it as the start of this read's structures.
						if (YetiX.rootstr == null)
							YetiX.rootstr = pstr;
						else
							plaststr.next = pstr;
						YetiX.transfer.pstr = pstr;
					} else
						prevstr.next = pstr;
					prevstr = pstr;
					pstr.next = null;
					pstr.pstr_cov = null;
					pstr.rings = null;
					pstr.isCov = 0;
					pstr.firstRes = pr;
				} else if (pr.isRec == 0) {
					pstr = new StrucType();
					pstr.lig = new LigType();
					pstr.lig.fsttor = null;
					pstr.isRec = 0;
					curres = pr.firstAt.rnum;
					if (prevstr == null) {
						if (YetiX.rootstr == null)
							YetiX.rootstr = pstr;
						else
							plaststr.next = pstr;
						YetiX.transfer.pstr = pstr;
					} else
						prevstr.next = pstr;
					prevstr = pstr;
					pstr.next = null;
					pstr.pstr_cov = null;
					pstr.rings = null;
					pstr.isCov = 0;
					pstr.firstRes = pr;
					pstr.name = pstr.firstRes.name;
					str = pstr.firstRes.firstAt.rnam;
					// A substrate whose residue name has four characters ending in 'C', such as
					// "LIGC", is flagged covalent; findCovBonds and setVarLigAll treat it
					// specially.
					if ((str.length() == 4) && (str.charAt(3) == 'C'))
						pstr.isCov = 1;
				}
			}
		}
		// chain all receptor residues behind the first residue of the receptor structure
		StrucType precstr = null;
		// Residues are still chained in file order. Here every receptor residue is relinked into
		// one chain behind the receptor structure's first residue, skipping the substrate residues
		// in between.
		for (pstr = YetiX.transfer.pstr; pstr != null; pstr=pstr.next) {
			if (pstr.isRec == 1)
				precstr = pstr;
		}
		if (precstr != null) {
			prevr = precstr.firstRes;
			for (pr = rootres; pr != null; pr=pr.next) {
				if (pr != precstr.firstRes) {
					if (pr.isRec == 1) {
						prevr.next = pr;
						prevr = pr;
					}
				}
			}
			// After relinking, the last receptor residue may still point to a following substrate
			// residue; this walk stops before any non-receptor residue, and the chain is ended
			// there.
			for (pr = precstr.firstRes; pr != null && (pr.isRec == 1); pr=pr.next) {
				prevr = pr;
			}
			prevr.next = null;
		}
		
		// each non-receptor structure consists of a single residue
		for (pstr = YetiX.transfer.pstr; pstr != null; pstr = pstr.next) {
			// Cutting next makes each substrate structure hold exactly its one residue.
			if (pstr.isRec == 0)
				pstr.firstRes.next = null;
		}
		
		// Residues are renumbered 1..nres within each structure, and natom and qtot are summed.
		// E.g. a substrate of 20 atoms with charges adding to -1.0 gets natom 20 and qtot -1.0.
		for (pstr = YetiX.transfer.pstr; pstr != null; pstr=pstr.next) {
			nres = 0;
			natom = 0;
			double qtot = 0;
			for (pr = pstr.firstRes; pr != null; pr=pr.next) {
				++nres;
				pr.num = nres;
				for (at = pr.firstAt; (at != null); at=at.next) {
					++natom;
					qtot += at.q;
				}
			}
			pstr.nres = nres;
			pstr.natom = natom;
			pstr.qtot = qtot;
			// Atom reordering is applied to the first receptor read after YetiX.readFile sets
			// startFlag; reloads of the current model clear the flag first.
			if ((pstr.isRec == 1) && (YetiX.startFlag == true)) {
				shufflePDB(pstr);
				YetiX.startFlag = false;
			}
		}

		// Assign new atomic and residue numbers
		renumber();
		// renumber, just above, gave every atom across all structures a global atnum and rnum.
		// This dump is one-shot: writePDBReadin is cleared after printing.
		if (YetiX.writePDBReadin == true) {
			YetiX.wlog(" Coordinates after ReadFile:\n");
			for (pstr = YetiX.rootstr; pstr != null; pstr=pstr.next) {
				for (pr = pstr.firstRes; pr != null; pr=pr.next) {
					for (at = pr.firstAt; (at != null); at=at.next) {
						YetiX.wlog(String.format(" %4d: *%16s* %-4s %-4s seq %4d orig %5s %8.3f %8.3f %8.3f\n",
								at.atnum, at.atlabel, at.atnam, at.rnam, at.rnum, at.origr, at.coords[0], at.coords[1], at.coords[2]));
					}
				}
			}
			YetiX.writePDBReadin = false;
		}
	}
	
	/**
	 * Atoms with no bonds get atNoBond, set noConnFlag and have atPart forced to 1. This overrides
	 * the component numbers generateMolParts assigned, so these atoms share part 1.
	 */
	public static void unconnectedAtoms() {
		AtomType at;
		YetiX.noConnFlag = false;
		for (StrucType pstr = YetiX.rootstr; pstr != null; pstr = pstr.next) {
			for (ResidueType pr = pstr.firstRes; pr != null; pr = pr.next) {
				for (at = pr.firstAt; at != null; at = at.next) {
					if (at.nb == 0) {
						at.atNoBond = true;
						YetiX.noConnFlag = true;
						at.atPart = 1;
					}
				}
			}
		}
	}
	
	// MODULE - READ ATOM TYPES
	// -------------------------------------------------------------------
	
	private static void readRecAtomTypes() {
	  // Read receptor atom types, charges and bond partners from file
	  String filePath;
	  int n, m;
	  RecAtomType ptr, prev;
	  BondPartner prevbp, bp;
	  String [] s;
	  
	  // The table file sits in the program directory. Blank and '#' lines are skipped; a line with
	  // one token opens a block for that residue name, and each following line up to "END" is an
	  // entry of name, type, charge, optional backbone flag and up to four bond partner names.
	  filePath = YetiX.exeDirectory;
	  filePath += "RecAtomTypes";
	  File file = new File(filePath);
	  // Without the table no receptor atom can be typed, so the program shows an error dialog and
	  // exits.
	  if (!file.exists()) {
          JOptionPane.showMessageDialog(null, "Could not open file <RecAtomTypes>", "Error",  JOptionPane.ERROR_MESSAGE);
          System.exit(0);
	  } 
	  n = 0;
	  m = 0;
	  recAtom = null;
	  prev = null;
	  prevbp = null;
	  String rnam;
	  String line;

	  try {
		  FileReader fr = new FileReader(file);
		  BufferedReader br = new BufferedReader(fr);
		  while ((line = br.readLine()) != null) {
			  line = line.trim();
			  if (line.length() == 0)
				  continue;
			  if (line.charAt(0) == '#')
			      continue;
			  s = line.split("\\s+");
			  if (s[0].equals(""))
				  continue;
			  // m counts blocks. Entries are appended in file order across blocks, so each
			  // residue's entries stay contiguous, which shufflePDB relies on.
			  if (s.length == 1) {
				  ++m;
				  rnam = s[0];
				  for (;;) {
					  // Every block must end with an "END" line; if the file ends first, readLine
					  // returns null and trim throws.
					  line = br.readLine();
				      line = line.trim();
					  s = line.split("\\s+");
					  if ( s[0].equals("END"))
						  break;
					  ptr = new RecAtomType();
					  if (recAtom == null) {
					      recAtom = ptr;
					  }
					  else {
					      prev.next = ptr;
					  }
					  prev = ptr;
					  ptr.next = null;
					  ptr.bp = null;
					  ptr.rnam = rnam;
					  ptr.name = s[0];
					  ptr.type = s[1];
				      ptr.q =  Double.parseDouble(s[2]);
					  // With fewer than four tokens, bb keeps the value the new RecAtomType holds.
					  // Partner names in tokens 5 to 8 are chained in the order given.
					  if (s.length >= 4) {
					      ptr.bb = Integer.parseInt(s[3]);
					  }
					  if (s.length >= 5) {
					      bp = new BondPartner();
					      ptr.bp = bp;
					      bp.next = null;
					      prevbp = bp;
					      bp.name = s[4];
					  }
					  if (s.length >= 6) {
					      bp = new BondPartner();
					      bp.next = null;
					      prevbp.next = bp;
					      prevbp = bp;
					      bp.name = s[5];
					  }
					  if (s.length >= 7) {
					      bp = new BondPartner();
					      bp.next = null;
					      prevbp.next = bp;
					      prevbp = bp;
					      bp.name = s[6];
					  }
					  if (s.length >= 8) {
					      bp = new BondPartner();
					      bp.next = null;
					      prevbp.next = bp;
					      prevbp = bp;
					      bp.name = s[7];
					  }
				  }
			  } 
		  }
		  br.close();
	  } catch(IOException e) {}
	}
	
	 // MODULE - GET REC ATOM TYPE
	    // Set type, charge and backbone flag of a receptor atom from the table
	    // returns false if a receptor atom has no entry in the table
	private static boolean assignOneRecAtomtype(ReadInType at) {
		RecAtomType ptr;
		
		if (at.isRec == 1) {
			for (ptr = recAtom; ptr != null; ptr=ptr.next) {
				// The table name is matched against the file atom name; on success atnam becomes
				// the type, which later code reads for elements, metals and peptide N/C tests.
				if (at.rnam.equals(ptr.rnam) && at.atnam.equals(ptr.name)) {
					at.atnam = ptr.type;
					at.q = ptr.q;
					at.bb = ptr.bb;
					return true;
				} else if ((ptr.rnam.equals("XXX")) && (at.atnam.equals(ptr.name))) {
					at.atnam = ptr.type;
					at.rnam = "HET";
					at.q = ptr.q;
					at.bb = ptr.bb;
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Copies one parsed record into a fresh AtomType with xf and coords both set from the read
	 * coordinates, no bonds and display flags on. atnum and rnum are read-order numbers here;
	 * renumber replaces them later.
	 */
	private static void updateAtomReadin(AtomType at, ReadInType p) {
	    at.atlabel = p.atlabel;
	    at.atnam = p.atnam;
	    at.rnam = p.rnam;
	    at.origr = p.origr;
	    at.rnum = p.rnum;
	    at.br = 0;
	    at.atnum = p.atnum;
	    at.nb = 0;
	    at.q = p.q;
	    at.bb = p.bb;
	    at.isRec = p.isRec;
	    for (int i=0; i < 3; i++) { 
	        at.xf[i] = p.c[i];
	        at.coords[i] = p.c[i];
	    }
	    for (int i=0; i < 4; i++) {
	    	at.bond[i] = null;
	    }
	    at.atConn = false;
	    at.atNoBond = false;
	    at.atClip = true;
	    at.showIt = true;
	    // Element and bond radius set here from atnam are later overwritten by assignElements,
	    // which uses its own name rules.
	    assignAtomParameters(at);
	}
	
	/**
	 * Reorders each receptor residue's atoms into table order. E.g. atoms N, CA, O, C with table
	 * order N, CA, C, O: N and CA match in place; C is not next after CA, so it is found, unlinked
	 * and inserted after CA, giving N, CA, C, O, and O then matches in place.
	 */
	private static void shufflePDB(StrucType pstr) {
		// reorder receptor atoms according to the order of the recAtom table
		RecAtomType ptr, so;
		AtomType prevat, aat, nat, atom;
		int found;
		String atnam;
		
		for (ResidueType pr = pstr.firstRes; pr != null; pr=pr.next) {
			found = 0;
			ptr = null;
			// start search at begin of RecAtoms
			for (so = recAtom; found == 0 && (so != null); so=so.next){
				if (pr.name.equals(so.rnam)) {
					ptr = so;
					found = 1;
				}
			}
			// scan residue from the last placed atom forward
			prevat = null;
			// Entries of one residue are contiguous in the table, so the walk stops at the first
			// entry of another residue.
			for (so = ptr; so != null && (pr.name.equals(so.rnam)); so=so.next) {
				found = 0;
				// scan residue for the atom name of this RecAtoms entry
				aat = pr.firstAt;
				// The search starts right after the last placed atom, or at the residue head when
				// nothing has been placed.
				if (prevat != null) {
					while (aat != prevat)
						aat = aat.next;
					aat = aat.next;
				}
				for (atom = aat; (found == 0) && (atom != null); atom=atom.next) {
					atnam = atom.atlabel.substring(1, 5);
					atnam = atnam.trim();
					if ((atnam.equals(so.name)) &&  (pr.name.equals(so.rnam))) {
						prevat = atom;
						found = 1;
					} else if ((!atnam.equals(so.name)) && (pr.name.equals(so.rnam))) {
						// if not in sequence, search whole residue
						for (aat = pr.firstAt; aat != null; aat=aat.next) {
							atnam = aat.atlabel.substring(1, 5);
							atnam = atnam.trim();
							if ((atnam.equals(so.name)) && (pr.name.equals(so.rnam))) {
								found = 1;
								// repair linked list while residue atom is moved
								AtomType nold;
								// nold is taken before unlinking and is the atom that will follow
								// the moved one; it is not used when the atom goes to the head.
								if (prevat == null)
									nold = pr.firstAt.next;
								else
									nold = prevat.next;
								// Unlinking looks for the moved atom's predecessor within the
								// residue and bridges over it.
								for (nat = pr.firstAt; nat != null; nat=nat.next) {
									if (nat.next == aat)
										nat.next = aat.next;
								}
								// put residue atom in correct position
								if (prevat == null) {
									aat.next = pr.firstAt;
									pr.firstAt = aat;
								} else {
									aat.next = nold;
									prevat.next = aat;
								}
								prevat = aat;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Atoms get consecutive global numbers from 1 across all structures in list order, and
	 * residues get consecutive global numbers too. pr.num and each atom's rnum end up equal.
	 */
	private static void renumber() {
		int natom, rnum, currnum;
		AtomType at;
		
		natom = 0;
		rnum = 0;
		for (StrucType pstr = YetiX.rootstr; pstr != null; pstr=pstr.next) {
			for (ResidueType pr = pstr.firstRes; pr != null; pr=pr.next) {
				currnum = 0;
				for (at = pr.firstAt; at != null; at=at.next) {
					++natom;
					at.atnum = natom;
					// currnum is reset per residue and read-order rnum values are at least 1, so a
					// residue's first atom opens a new number. Later atoms share it as long as
					// their rnum matches.
					if (currnum != at.rnum) {
						currnum = at.rnum;
						++rnum;
						pr.num = rnum;
					}
					at.rnum = rnum;
					at.workingSet = true;
				}
			}
		}
	}

	    // MODULE - MARK RECEPTOR RESIDUES
	    // Collect metals and flag the protein and water residues as their names suggest
		private static void markReceptorResidues(StrucType pstr) {
			AtomType at;
			MetalList ppm;
			MetalList prevm;
			String ma, aa, wa;
			
			prevm = null;
			// Walks to the current tail so metals from earlier reads stay in the list and new ones
			// follow them.
			for (ppm = YetiX.rootmetl; ppm != null; ppm=ppm.next) {
				prevm = ppm;
			}
			for (ResidueType pr = pstr.firstRes; pr != null; pr=pr.next) {
				for (at = pr.firstAt; at != null; at=at.next) {
					// One entry is made per matching name, so a name listed twice in metalNames
					// gives two entries for the same atom.
					for (int i=0; i < (YetiX.metalNames).size(); i++) {
						ma = (YetiX.metalNames).get(i);
						if (at.atnam.equals(ma)) {
							ppm = new MetalList();
							ppm.metlstr = pstr;
							ppm.metl = at;
							ppm.ax1 = null;
							ppm.ax2 = null;
							ppm.eq1 = null;
							ppm.eq2 = null;
							ppm.eq3 = null;
							ppm.eq4 = null;
							ppm.RadTerm = 0.5;
							ppm.LFSE = 0;
							ppm.r0 = 0;
							ppm.l0 = 0;
							ppm.cortyp = 0;
							ppm.next = null;
							if (YetiX.rootmetl == null)
								YetiX.rootmetl = ppm;
							else
								prevm.next = ppm;
							prevm = ppm;
						}
					}
					// A water residue gets 3 only when its name is in both resNames and watNames;
					// a name only in watNames ends as 0.
					at.isRec = 0;
					for (int i=0; i < (YetiX.resNames).size(); i++) {
						aa = (YetiX.resNames).get(i);
				        if (at.rnam.equals(aa)) {
				        	at.isRec = 1;
				        	for (int j=0; j < (YetiX.watNames).size(); j++) {
				        		wa = (YetiX.watNames).get(j);
						        if (at.rnam.equals(wa)) {
						        	at.isRec = 3;
						        }
						    }
				        }
				    }
				}
			}
			for (ppm = YetiX.rootmetl; ppm != null; ppm=ppm.next) {
				YetiX.logText.append(String.format(" Metal %4d %-4s\n", ppm.metl.atnum, ppm.metl.atnam));
			}
		}
		
	 // MODULE - Set elements and bond radii
	    // Set the element identifications and bond radii of all atoms 
	    // based on their name
		
	private static void assignElements(StrucType pstr) {
		
		for (ResidueType pr = pstr.firstRes; pr != null; pr=pr.next) {
			for (AtomType q = pr.firstAt; q != null; q=q.next) {
				q.element = 0;
				q.br = 1.85;
				if (q.atnam.contains("Cl") || q.atnam.contains("CL")) {
					q.element = 17;
					q.br = 1.95;
				} else if (q.atnam.contains("CA2+")) {
					q.element = 0;
					q.br = 1.85;
				} else if (q.atnam.contains("CO2+")) {
					q.element = 0;
					q.br = 1.85;
				} else if (q.atnam.contains("CU2+")) {
					q.element = 0;
					q.br = 1.85;
				} else if (q.atnam.contains("NA1+")) {
					q.element = 0;
					q.br = 1.85;
				} else if (q.atnam.contains("FE") || q.atnam.contains("Fe")) {
					q.element = 0;
					q.br = 1.85;
				} else if (q.atnam.contains("Br") || q.atnam.contains("BR")) {
					q.element = 35;
					q.br = 2.15;
				} else if (q.atnam.charAt(0) == 'H') {
					q.element = 1;
					q.br = 1.0;
				} else if (q.atnam.charAt(0) == 'C') {
					q.element = 6;
					q.br = 1.85;
				} else if (q.atnam.charAt(0) == 'N') {
					q.element = 7;
					q.br = 1.85;
				} else if (q.atnam.charAt(0) == 'O') {
					q.element = 8;
					q.br = 1.65;
				} else if (q.atnam.equals("F")) {
					q.element = 9;
					q.br = 1.55;
				} else if (q.atnam.charAt(0) == 'P') {
					q.element = 15;
					q.br = 2.1;
				} else if (q.atnam.charAt(0) == 'S') {
					q.element = 16;
					q.br = 2.43;
				} else if (q.atnam.equals("I")) {
					q.element = 53;
					q.br = 2.35;	
				}
			}
	    }
	}
		
	    // MODULE - Calculate bonds
	    // Calculate all-atom-bonds of receptor and substrates (only valid within res)
	private static void calculateBonds(StrucType pstr) {
		double d, d0;
		int j, k, nbi, nbj, found;
		RecAtomType ptr;
		AtomType aat, at, nat;
	    BondPartner bp;
	    String atn, atnam, aatnam, str;

		for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
			for (at=pr.firstAt; at != null; at=at.next) {
				at.nb = 0;
				// All six slots are cleared even though at most four get filled; the bond-counting
				// loops below stop at the first null slot.
				for (j = 0; j < 6; j++) {
					at.bond[j] = null;
				}
			}
		}
		// Each atom adds only the partners listed in its own table entry, matched by file atom
		// name in the same residue, so a bond appears on both atoms only if both entries list each
		// other.
		if (pstr.isRec == 1) {
			for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
				for (at=pr.firstAt; at != null; at=at.next) {
	                // find number of bonds
	                for (nbi=0; at.bond[nbi] != null; nbi++)
	                    ;
                    atn = at.atlabel.substring(1, 5);
                    atnam = atn.trim();
	                for (ptr = recAtom; ptr != null; ptr = ptr.next) {
	            		if ((ptr.rnam.equals(pr.name)) && (ptr.name.equals(atnam))) {
	            			for (bp = ptr.bp; bp != null; bp=bp.next) {
	            				for (aat = pr.firstAt; aat != null; aat=aat.next) {
	            	                atn = aat.atlabel.substring(1, 5);
	            	                aatnam = atn.trim();
	            	                if (aatnam.equals(bp.name)) {
	            	                	// nbi above 3 means a fifth bond would be needed, so the
	            	                	// program reports the atom in a dialog and exits.
	            	                	if (nbi > 3) {
	            	                		str = String.format("Inconsistent PDB file (Atom %d %s)", at.atnum, at.atlabel);
	            	                        JOptionPane.showMessageDialog(null, str, "Error",  JOptionPane.ERROR_MESSAGE);
	            	                		System.exit(0);
	            	                	} else {
	            	                		at.bond[nbi] = aat;
	            	                		++nbi;
	            	                	}
	            	                }
	            				}
	            			}
	            		}
					}
				}
	        }
	    } else {	// substrates: bonds from distances within a residue
			// Each substrate pair is tested once (nat starts after at) and the bond is set on both
			// atoms.
			for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
				for (at=pr.firstAt; at != null; at=at.next) {
					// find number of bonds
					for (nbi=0; at.bond[nbi] != null; nbi++)
						;
					for (nat= at.next; nat != null; nat=nat.next) {
						if (at.rnum == nat.rnum) {
							for (nbj=0; nat.bond[nbj] != null; nbj++)
								;
							d0 = (at.br + nat.br) * 0.518;
							d0 *= d0;
							d = distanceSquare(at.coords, nat.coords);
							if (d < d0) {
								if (nbi > 3) {
	            	                		str = String.format("Inconsistent PDB file (Atom %d %s)", at.atnum, at.atlabel);
	            	                        JOptionPane.showMessageDialog(null, str, "Error",  JOptionPane.ERROR_MESSAGE);
	            	                		System.exit(0);
								} else if (nbj > 3) {
	            	                		str = String.format("Inconsistent PDB file (Atom %d %s)", at.atnum, at.atlabel);
	            	                       JOptionPane.showMessageDialog(null, str, "Error",  JOptionPane.ERROR_MESSAGE);
	            	                		System.exit(0);
	            	                      } else {
									at.bond[nbi] = nat;
									nat.bond[nbj] = at;
									++nbi;
									++nbj;
								}
							}
						}
					}
				}
			}
		}
	    // find all peptide bonds N-C between residues (not in the recAtom table)
		for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
			for (at=pr.firstAt; at != null; at=at.next) {
				// Only atoms typed "N" look for "C" atoms of other residues, so each peptide pair
				// is visited from one side and added once.
				if (at.atnam.equals("N")) {
					// find number of bonds
					for (nbi=0; at.bond[nbi] != null; nbi++)
						;
					// check all C atoms of other residues
					for (ResidueType ppr = pstr.firstRes; (ppr != null); ppr=ppr.next) {
						for (nat=ppr.firstAt; nat != null; nat=nat.next) {
							if ((at.rnum != nat.rnum) && (nat.atnam.equals("C"))) {
								for (nbj=0; nat.bond[nbj] != null; nbj++)
									;
								// The cutoff is the radius sum times 0.518, compared squared. For
								// N and C, both 1.85, that is 3.70 × 0.518 = 1.9166 Å, squared
								// about 3.67.
								d0 = (at.br + nat.br) * 0.518;
								d0 *= d0;
								d = distanceSquare(at.coords, nat.coords);
								if (d < d0) {
									if (nbi > 3) {
	            		                		str = String.format("Inconsistent PDB file (Atom %d %s)", at.atnum, at.atlabel);
	            		                        JOptionPane.showMessageDialog(null, str, "Error",  JOptionPane.ERROR_MESSAGE);
	            		                		System.exit(0);
									} else if (nbj > 3) {
	            		                		str = String.format("Inconsistent PDB file (Atom %d %s)", nat.atnum, nat.atlabel);
	            		                        JOptionPane.showMessageDialog(null, str, "Error",  JOptionPane.ERROR_MESSAGE);
	            		                		System.exit(0);
		            	                    } else {
										at.bond[nbi] = nat;
										nat.bond[nbj] = at;
										++nbi;
										++nbj;
									}
								}
							}
						}
					}
				}
			}
		}
	    // find all disulfides (not in the recAtom table)
		for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
			for (at=pr.firstAt; at != null; at=at.next) {
				// Both sulfur atoms of a pair visit each other, so the check below skips a partner
				// that is already bonded.
				if (at.element == 16) {
					// find number of bonds
					for (nbi=0; at.bond[nbi] != null; nbi++)
						;
					// check all S atoms of other residues
					for (ResidueType ppr = pstr.firstRes; (ppr != null); ppr=ppr.next) {
						for (nat=ppr.firstAt; nat != null; nat=nat.next) {
							if ((at.rnum != nat.rnum) && (nat.element == 16)) {
								// avoid double bond counting
								found = 0;
								for (k=0; k < nbi; k++) {
									if (at.bond[k] == nat) {
										found = 1;
									}
								}
								if (found == 0) {
	                                for (nbj = 0; nat.bond[nbj] != null; nbj++)
	                                    ;
	                                // With both radii 2.43 the cutoff is 4.86 × 0.518 = 2.5175 Å,
	                                // about 6.34 squared.
	                                d0 = (at.br + nat.br) * 0.518;
	                                d0 *= d0;
	                                d = distanceSquare(at.coords, nat.coords);
	                                if (d < d0) {
		                                if (nbi > 3) {
	            		                		str = String.format("Inconsistent PDB file (Atom %d %s)", at.atnum, at.atlabel);
	            		                        JOptionPane.showMessageDialog(null, str, "Error",  JOptionPane.ERROR_MESSAGE);
	            		                		System.exit(0);
		                                } else if (nbj > 3) {
	            		                		str = String.format("Inconsistent PDB file (Atom %d %s)", nat.atnum, nat.atlabel);
	            		                        JOptionPane.showMessageDialog(null, str, "Error",  JOptionPane.ERROR_MESSAGE);
	            		                		System.exit(0);
		                                } else {
		                                	at.bond[nbi] = nat;
		                                    nat.bond[nbj] = at;
		                                    ++nbi;
		                                    ++nbj;
	                                    }
	                                }
								}
							}
						}
					}
	            }
	        }
	    }
	    // correct all-atom-bond-counters
		for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
			for (at=pr.firstAt; at != null; at=at.next) {
				// nb is recounted from slots 0 to 3 after all passes, so it includes the
				// inter-residue bonds added above.
				nbi = 0;
				for (j=0; j < 4; j++) { 
					if (at.bond[j] != null)
						++nbi;
				}
				at.nb = nbi;
			}
		}
	}
	    // MODULE - Mark variable atoms (variable = 1)
	private static void markVarOneStruc(StrucType pstr) {
		
		// Every residue is marked variable, while each atom's var follows its backbone flag, 1
		// only when bb is 1.
		for (ResidueType pr = pstr.firstRes; pr != null; pr=pr.next) {
			pr.var = 1;
			for (AtomType q = pr.firstAt; q != null; q=q.next) {
	            q.var = 0;
				if (q.bb == 1)
	                q.var = 1;
			}
	    }
	}
	
	  // MODULE - Assign bond types
	  // After the marking of var atoms recursively find all bonds belonging to rings
	private static void assignBondTypes(StrucType pstr) {
		AtomType at;
		int j, k, nb;
		int mark;
		
		for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
			for (at = pr.firstAt; at != null; at=at.next) {
				for (j = 0; j < 6; j++) {
					at.btype[j] = 0;
					at.bt[j] = 0;
				}
			}
		}
		
		rtstr = pstr;
		// 1= single, 2= rotatable, 3= cyclic

		// first assign single bonds
		for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
			for (at = pr.firstAt; at != null; at=at.next) {
				// The partner's matching slot is found by scanning its bonds for this atom, so the
				// type is set on both ends.
				if (at.nb == 1) {
					// atom has only 1 bond => simple single bond
					at.btype[0] = 1;
					for (k = 0; k < at.bond[0].nb; k++) {
						if (at.bond[0].bond[k] == at)
							at.bond[0].btype[k] = 1;
					}
				}
	        }
	    }
		
		// then assign rotatable bonds
		for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
			for (at = pr.firstAt; at != null; at=at.next) {
				nb = -1;
				for (j=0; j < at.nb; j++) {
					if (at.btype[j] > 0)
						++nb;
				}
				if (nb == at.nb - 1) {
					for (j=0; j < at.nb; j++) {
						if (at.btype[j] == 0) {
							at.btype[j] = 2;
							for (k=0; k < at.bond[j].nb; k++) {
								if (at.bond[j].bond[k] == at)
									at.bond[j].btype[k] = 2;
							}
						}
					}
				}
			}
		}

		// now assign 3 to bonds in rings, and 2 to others
		// root holds the start atom of the recursion
		for (ResidueType pr = pstr.firstRes; (pr != null); pr=pr.next) {
			// Each still untyped bond starts a ring search from its own atom; the search fans out
			// only through the partner atom.
			for (at = pr.firstAt; at != null; at=at.next) {
				for (j = 0; j < at.nb; j++) {
					if (at.btype[j] == 0) {
						root = at;
						mark = -1;
						// Marks left by the previous search (values at or below -1) are restored
						// from btype before the start bond is marked -1.
						copyUnmarkBonds(mark);
						at.bt[j] = mark;
						allcyclic = 0;
						scanNext(at, at.bond[j], mark);
						// No walk returned to root, so the bond lies in no ring and is typed 2 on
						// both ends.
						if (allcyclic == 0) {
							at.btype[j] = 2;
							for (k=0; k < at.bond[j].nb; k++) {
								if (at.bond[j].bond[k] == at)
									at.bond[j].btype[k] = 2;
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Restores every bond mark at or below mark to its btype, undoing the marks of a search branch
	 * at that depth or deeper.
	 */
	private static void copyUnmarkBonds(int mark) {
		StrucType pstr;
		AtomType at;
		int j;
		
		pstr = rtstr;
		for (ResidueType pr=pstr.firstRes; (pr != null); pr=pr.next) {
			for (at=pr.firstAt; at != null; at=at.next) {
				for (j=0; j < at.nb; j++) {
					if (at.bt[j] <= mark) 
						at.bt[j] = at.btype[j];
				}
			}
		}
	}
	
	/**
	 * Depth-first walk. Each call marks the bond back to the previous atom, then follows the other
	 * bonds of nat with a mark one lower, so deeper bonds carry more negative marks.
	 */
	private static void scanNext(AtomType at, AtomType nat, int mark) {
		int k;
		
	    // in: at  = ptr to a bonded atom      (the prev. atom)
	    //   : nat = ptr to another bonded atom   (the next atom)
	    // recursively follow unvisited bonds, marking them; reaching root closes a ring
		for (k=0; k < nat.nb; k++) {
	      // Marking the arriving bond from nat's side stops the walk from going straight back the
	      // way it came.
	      if (nat.bond[k] == at)
	        nat.bt[k] = mark;
	    }
		// mark is a local copy, so the decrement here does not change the caller's value.
		--mark;
		for (k=0; k < nat.nb; k++) {
			if (allcyclic == 1)
				break;
		    // A bond is followed only if its mark is 0 or 3: negative marks mean it is already on
		    // the current path, and 1, 2 and 4 mean a bond that cannot be part of a ring.
		    if ((nat.bt[k] > -1)  && (nat.bt[k] != 1) && (nat.bt[k] != 2) && (nat.bt[k] != 4)) {
		        // Reaching root closes a ring: the closing bond is marked on both ends, and every
		        // bond still carrying a negative mark becomes type 3.
		        if (nat.bond[k] == root) {
		          nat.bt[k] = mark;
		          for (int j = 0; j < nat.bond[k].nb; j++) {
		            if (nat.bond[k].bond[j] == nat)
		              nat.bond[k].bt[j] = mark;
		          }
		          markAllScannedBondsCyclic();
		        } else {   // Do RECURSION
		          nat.bt[k] = mark;
		          scanNext(nat, nat.bond[k], mark);
		          if (allcyclic == 0) {   // no ring closure found: reset marks
		            // A branch that found no closure has its marks undone so that other branches
		            // may pass through those bonds.
		            copyUnmarkBonds(mark);
		          }     // allcyclic == 1 means found !
		        }
		    }
		}
		++mark;
	}
	
	/**
	 * Every bond currently marked negative lies on the path that closed the ring, so it becomes
	 * type 3.
	 */
	private static void markAllScannedBondsCyclic() {
		int j;
		StrucType pstr;
		AtomType at;
		
		pstr = rtstr;
		for (ResidueType pr=pstr.firstRes; (pr != null); pr=pr.next) {
			for (at=pr.firstAt; at != null; at=at.next) {
				for (j=0; j < at.nb; j++) {
					if (at.bt[j] <= -1)
						at.btype[j] = 3;
				}
			}
		}
		allcyclic = 1;
    }

	/**
	 * Returns true when every atom's charge is exactly 0, which includes a structure with no
	 * atoms.
	 */
	private static boolean testCharges(StrucType pstr) {
		
		for (ResidueType pr=pstr.firstRes; (pr != null); pr=pr.next) {
			for (AtomType at=pr.firstAt; at != null; at=at.next) {
				if (at.q != 0)
					return false;
			}
		}
		return true;
	}
	
	/**
	 * Sets up one substrate for docking: a covalent one gets its anchoring bonds fixed and no
	 * translation or rotation, others get a center of rotation. Then each rotatable bond goes into
	 * the torsion list with its moving atoms recorded in YetiX.strlst.
	 */
	private static void setVarLigAll(StrucType ppstr) {
		double cut, d;
		double [] c = new double[3];
		AtomType at, aat, at3, cat = null;
		StrucType pstr;
		TorListType prev, p;
		ResidueType ppr, pr;
		int n, n1, n1false, n2, n2false, ntor;
		int i, j, k, l, m, fd1, nr, nsub;
		
		nsub = 0;
		// nsub is the 1-based position of this structure among the substrates in rootstr order;
		// loadArrays counts substrates the same way.
		for (pstr = YetiX.rootstr; pstr != ppstr; pstr = pstr.next) {
			if (pstr.isRec == 0)
				++nsub;
		}
		++nsub;
		
		pstr = ppstr;
		// Covalent substrates have their first atom and second-to-last atom anchored by
		// findCovBonds. The bonds from each of these to the third atom get btype 0, so they are
		// never listed as torsions.
		if (pstr.isCov == 1) {
			// first set fixed torsion (COVALENT bond) and no rot /trs
			at3 = pstr.firstRes.firstAt.next.next;
			k = pstr.natom - 1;	// second to last atom in sequence
			n = 0;
			for (pr = pstr.firstRes; pr != null; pr=pr.next) {
				for (at = pr.firstAt; at != null; at=at.next) {
					++n;
					if (n == k) {
						cat = at;
					}
				}
			}
			at = pstr.firstRes.firstAt;
			for (j=0; j < at.nb; j++) {
				if (at.bond[j] == at3) 
					at.btype[j] = 0;
			}
			at = at3;
			for (j=0; j < at.nb; j++) {
				if (at.bond[j] == pstr.firstRes.firstAt)
					at.btype[j] = 0;
			}
			at = cat;
			for (j=0; j < at.nb; j++) {
				if (at.bond[j] == at3) 
					at.btype[j] = 0;
			}
			at = at3;
			for (j=0; j < at.nb; j++) {
				if (at.bond[j] == cat)
					at.btype[j] = 0;
			}
			pstr.lig.trs = 0;
			pstr.lig.rot = 0;
			pstr.lig.cor = null;
			// At most 11 substrates fit; from the twelfth on, YetiX.overload is called.
			if (nsub >= 12)
				YetiX.overload("Too many substrates in setVarLigAll");
			// pstr.firstRes.num is the global residue number from renumber, the same index
			// putVarin uses for cov_sub and var_in.
			YetiX.cov_sub[pstr.firstRes.num] = 1;
		} else {
			// center = geom center all atoms,
			// CoR = atom closest to geom center
			// Note 100000.0 is just a high number
			c[0] = 0.0;
			c[1] = 0.0;
			c[2] = 0.0;
			// The center is the plain mean of xf over all atoms. E.g. atoms at x = 0, 2 and 4 give
			// 2; the atom nearest that point becomes the center of rotation.
			for (pr = pstr.firstRes; pr != null; pr=pr.next) {
				for (at = pr.firstAt; at != null; at=at.next) {
					for (int axis=0; axis < 3; axis++)
						c[axis] += at.xf[axis];
				}
			}
			c[0] /= (double) pstr.natom;
			c[1] /= (double) pstr.natom;
			c[2] /= (double) pstr.natom;
			// The starting cut only needs to exceed any real squared distance; the first atom
			// always replaces it.
			cut = 100000.0;
			for (pr = pstr.firstRes; pr != null; pr=pr.next) {
				for (at = pr.firstAt; at != null; at=at.next) {
					d = distanceSquare(at.xf, c);
					if (d < cut) {
						cut = d;
						pstr.lig.cor = at;
					}
				}
			}
			pstr.lig.trs = 1;
			pstr.lig.rot = 1;
			if (nsub >= 12)
				YetiX.overload("Too many substrates in setVarLigAll");
			// icents records the center atom's global number for this substrate.
			YetiX.icents[nsub] = pstr.lig.cor.atnum;
			YetiX.cov_sub[pstr.firstRes.num] = 0;
		}
		YetiX.iatoms[nsub] = pstr.natom;
		// Find all rotatable bonds and the atom # belonging to them
		pstr.lig.fsttor = null;
		prev = null;
		ntor = 0;
		for (pr = pstr.firstRes; pr != null; pr=pr.next) {
			for (at = pr.firstAt; at != null; at=at.next) {
				for (i=0; i < at.nb; i++) {
					// Taking only the bond toward the higher atom number lists each rotatable bond
					// once, although both ends carry type 2.
					if ((at.bond[i].atnum > at.atnum) && (at.btype[i] == 2)) {
						p = new TorListType();
						if (pstr.lig.fsttor == null)
							pstr.lig.fsttor = p;
						else
							prev.next = p;
						prev = p;
						p.next = null;
						p.at1 = at;
						p.at2 = at.bond[i];
						++ntor;    // i-th bond is rotatable
						// count the atoms on the at1 side of the bond
						for (ppr = pstr.firstRes; ppr != null; ppr=ppr.next) {
							for (aat = ppr.firstAt; aat != null; aat=aat.next) {
								aat.movetor = 0;
								for (j=0; j < 4; j++)
									aat.bt[j] = 0;
							}
						}
						// Flood fill from at1 away from at2 marks the atoms on at1's side; the
						// same is then done from at2, giving the side sizes n1 and n2.
						p.at1.movetor = 1;
						for (j=0; j < p.at1.nb; j++) {
							if (p.at1.bond[j] != p.at2) {
								p.at1.bt[j] = 1;
								markNextTor(p.at1, p.at1.bond[j], p.at1);
							}
						}
						n1 = 0;
						n1false = 0;
						for (ppr = pstr.firstRes; ppr != null; ppr=ppr.next) {
							for (aat = ppr.firstAt; aat != null; aat=aat.next) {
								if (aat.movetor == 1) {
									++n1;
									// n1false and n2false record whether the first atom, the
									// covalent anchor, lies on that side.
									if ((pstr.isCov == 1) && (aat == pstr.firstRes.firstAt))
										n1false = 1;
								}
							}
						}
						// count the atoms on the at2 side of the bond
						for (ppr = pstr.firstRes; ppr != null; ppr=ppr.next) {
							for (aat = ppr.firstAt; aat != null; aat=aat.next) {
								aat.movetor = 0;
								for (j=0; j < 4; j++)
									aat.bt[j] = 0;
							}
						}
						p.at2.movetor = 1;
						for (j=0; j < p.at2.nb; j++) {
							if (p.at2.bond[j] != p.at1) {
								p.at2.bt[j] = 1;
								markNextTor(p.at2, p.at2.bond[j], p.at2);
							}
						}
						n2 = 0;
						n2false = 0;
						for (ppr = pstr.firstRes; ppr != null; ppr=ppr.next) {
							for (aat = ppr.firstAt; aat != null; aat=aat.next) {
								if (aat.movetor == 1) {
									++n2;
									if ((pstr.isCov == 1) && (aat == pstr.firstRes.firstAt))
										n2false = 1;
								}
							}
						}
						// For covalent substrates the side holding the anchor usually becomes at1,
						// which keeps it fixed; the size comparison decides the remaining cases.
						if (pstr.isCov == 1) {
							if ((n2 >= n1) && (n1false == 0)) {
								// change order
								aat = p.at1;
								p.at1 = p.at2;
								p.at2 = aat;
							} else if ((n2 < n1) && (n1false == 1)) {
								// leave order unchanged
							} else if ((n1 >= n2) && (n2false == 0)) {
								// leave order unchanged
							} else if ((n1 < n2) && (n2false == 1)){
								// leave order unchanged
							} else if ((n1 >= n2) && (n2false == 1)) {
								// change order
								aat = p.at1;
								p.at1 = p.at2;
								p.at2 = aat;
							}
						} else if (n2 > n1) {
							// change order
							aat = p.at1;
							// For other substrates at2 ends on the smaller side, so fewer atoms
							// move. E.g. a bond splitting 15 and 5 atoms has at1 on the 15 side
							// and at2 on the 5 side.
							p.at1 = p.at2;
							p.at2 = aat;
						}
						// After any swap the moving side is marked again from at2, since the
						// earlier marks came from the unswapped order.
						p.fix = 0;
						// list identifies at1 (fixed) and at2 (moving) atoms
						// the recursion below only marks those belonging to moving part
						for (ppr = pstr.firstRes; ppr != null; ppr=ppr.next) {
							for (aat = ppr.firstAt; aat != null; aat=aat.next) {
								aat.movetor = 0;
								for (j=0; j < 4; j++)
									aat.bt[j] = 0;
							}
						}
						p.at2.movetor = 1;
						for (j=0; j < p.at2.nb; j++) {
							if (p.at2.bond[j] != p.at1) {
								p.at2.bt[j] = 1;
								markNextTor(p.at2, p.at2.bond[j], p.at2);
							}
						}
						for (ppr = pstr.firstRes; (ppr != null); ppr=ppr.next) {
							// Torsion numbers must stay below 60; reaching it calls
							// YetiX.overload.
							if (ntor >= 60)
								YetiX.overload("Too many torsions in setVarLigAll");
						    m = nsub;
						    j = ntor;
						    k = -1;
						    l = p.at1.atnum;
						    // strlst[nsub][ntor] slot 0 holds at1, slot 1 holds at2, and slot nr+1
						    // holds atom nr of the residue: its global number if it moves, else 0.
						    YetiX.strlst[m][j][k + 1] = l;
							m = nsub;
							j = ntor;
							k = 0;
							l = p.at2.atnum;
							YetiX.strlst[m][j][k + 1] = l;
							// put atom numbers in moving part of molecule in list
							nr = 0;
							// nr restarts per residue; a substrate has one residue, so nr runs
							// over all its atoms, and 300 or more calls YetiX.overload.
							for (aat = ppr.firstAt; aat != null; aat=aat.next) {
							    ++nr;
							    if (nr >= 300)
							      YetiX.overload("Too many atoms in setVarLigAll");
							    if (aat.movetor == 1)
							      l = aat.atnum;
							    else  // make non-moving zeros
							      l = 0;
						    	m = nsub;
						    	j = ntor;
						    	k = nr;
						    	YetiX.strlst[m][j][k + 1] = l;
							}
						}
						// reset movetor flags
						for (ppr = pstr.firstRes; ppr != null; ppr=ppr.next) {
							for (aat = ppr.firstAt; aat != null; aat=aat.next) {
								aat.movetor = 0;
								for (j=0; j < 4; j++)
									aat.bt[j] = 0;
							}
						}
					}
				}
			}
		}
		m = nsub;
		j = ntor;
		// itors1 keeps each substrate's torsion count; putVarin reads it through the substrate
		// number in arnum column 10.
		YetiX.itors1[m] = j;
		m = pstr.firstRes.num;
		j = ntor;
		// Slots 0 to ntor+2 are set to 1. putVarin reads slot 0 as translation, slot 1 as rotation
		// and slot k+2 as torsion k, so all start free.
		for (i = -2; i <= j; i++) {
			fd1 = 1;
			YetiX.var_in[m][i + 2] =  fd1;
		   }
	}

	   // Recursively mark all atoms reachable from nat without passing rt as moving
	private static void markNextTor(AtomType at, AtomType nat,  AtomType rt) {
		int k;

		// Flood fill for one side of a bond: bt marks bonds already crossed, movetor marks reached
		// atoms, and rt is never entered, so the walk stays on the far side.
		for (k=0; k < nat.nb; k++) {
			if (nat.bond[k] == at)
				nat.bt[k] = 1;
		}
		nat.movetor = 1;
		for (k=0; k < nat.nb; k++) {
			// A rotatable bond lies in no ring, so the only way back to rt is the bond itself,
			// which is excluded here.
			if ((nat.bt[k] != 1) && (nat.bond[k] != rt)) {
				nat.bt[k] = 1;
				markNextTor(nat, nat.bond[k], rt);
			}
		}
	}
	
	/**
	 * The second-to-last atom is the one placed near a receptor "N" and the first atom the one
	 * near a receptor "C". The first four atoms, cat and the atom after it are taken off the
	 * backbone and variable sets.
	 */
	private static void findCovBonds(StrucType pstr) {
		// the second to last atom of a COVALENT substrate bonds to a receptor N,
		// the first atom bonds to a receptor C
		int n, j;
		double d, dd;
		StrucType ppstr;
		AtomType at, nat, cat = null;
		ResidueType pr, ppr;
		
		// Position counting runs over all residues, so cat is the atom at position natom - 1; e.g.
		// with 12 atoms it is the eleventh.
		n = pstr.natom - 1;
		j = 0;
		for (pr = pstr.firstRes; pr != null; pr=pr.next) {
			for (at = pr.firstAt; at != null; at=at.next) {
				++j;
				if (j == n)
					cat = at;
			}
		}
		nat = pstr.firstRes.firstAt;
		// These bb and var changes override what markVarOneStruc set earlier in structureInput.
		for (at = pstr.firstRes.firstAt, n = 0; at != null && (n < 4); at=at.next, ++n) {
			at.bb = 0;
			at.var = 0;
		}
		cat.bb = 0;
		cat.var = 0;
		if (cat.next != null) {
			cat.next.bb = 0;
			cat.next.var = 0;
		}
		// Only receptor structures of this read are searched, so a substrate added to a kept
		// receptor with choice 3 finds no partner here.
		for (ppstr = YetiX.transfer.pstr; ppstr != null; ppstr=ppstr.next) {
			if ((ppstr != pstr) && (ppstr.isRec == 1)) {
				for (ppr = ppstr.firstRes; ppr != null; ppr=ppr.next) {
					for (at = ppr.firstAt; at != null; at=at.next) {
						if (at.atnam.equals("N")) {
							dd = (at.br + cat.br) * 0.518;
							dd *= dd;
							d = distanceSquare(at.xf, cat.xf);
							// A match sets pstr_cov even when a bond-count limit blocks the new
							// bond and only a warning is logged.
							if (d <=  dd) {
								pstr.pstr_cov = ppstr;
								if (cat.nb > 2) {
									YetiX.logText.append(String.format(" Warning ! More than 4 bonds to atom %d %s %s %d \n", 
											cat.atnum, cat.atnam, cat.rnam, cat.rnum)); 
								} else if (at.nb > 2) {
									YetiX.logText.append(String.format(" Warning ! More than 4 bonds to atom %d %s %s %d \n", 
											at.atnum, at.atnam, at.rnam, at.rnum)); 
								} else {
									// Bonds are appended at index nb on both atoms, and nb is
									// raised so later passes count them.
									cat.bond[cat.nb] = at;
									++cat.nb;
									at.bond[at.nb] = cat;
									++at.nb;
								}
							}
	            		} else if (at.atnam.equals("C")) {
							// With the first atom a carbon (1.85) and a receptor C, the cutoff is
							// 1.9166 Å, the same as for the N side.
							dd = (at.br + nat.br) * 0.518;
							dd *= dd;
							d = distanceSquare(at.xf, nat.xf);
							if (d <=  dd) {
								pstr.pstr_cov = ppstr;
								if (nat.nb > 3) {
									YetiX.logText.append(String.format(" Warning ! More than 4 bonds to atom %d %s %s %d \n", 
											nat.atnum, nat.atnam, nat.rnam, nat.rnum)); 
									} 
	                       		else if (at.nb > 3) {
									YetiX.logText.append(String.format(" Warning ! More than 4 bonds to atom %d %s %s %d \n", 
											at.atnum, at.atnam, at.rnam, at.rnum));
								} else {
									nat.bond[nat.nb] = at;
									++nat.nb;
									at.bond[at.nb] = nat;
									++at.nb;
								}
							}
	                    }
					}
				}
	        }
		}
	}
	    // MODULE - SET HYBRID STATES
	    // Hybridization states of all substrate atoms are set
	private static void setHybrid(StrucType pstr) {
		int n, j, SetToSp2, SetToSp;
		AtomType at, nat, cat = null;
		ResidueType pr, ppr;
		
		// All substrate hybrid states are cleared first, so only the rules below set them; isRec
		// was reset by markReceptorResidues.
		for (ppr=pstr.firstRes; (ppr != null); ppr=ppr.next) {
	        for (at=ppr.firstAt; (at != null); at=at.next)
	        	at.hyb = 0;
	    }
		for (ppr = pstr.firstRes; (ppr != null); ppr=ppr.next) {
			for (at = ppr.firstAt; (at != null); at=at.next) {
				// Carbon depends only on its bond count: 1 or 2 bonds give sp, 3 give sp2, 4 give
				// sp3, and any other count leaves 0.
				if ((at.isRec == 0) && (at.element == 6)) {
					// carbons by number of bonds
					switch (at.nb) {
					case 1:
						at.hyb = sp;
						break;
					case 2:
						at.hyb = sp;
						break;
					case 3:
						at.hyb = sp2;
						break;
					case 4:
						at.hyb = sp3;
						break;
					}
				}
			}
		}
		for (pr=pstr.firstRes; (pr != null); pr=pr.next) {
			for (at=pr.firstAt; (at != null); at=at.next) {
		        // adapt acc. to valence shell
		        if ((at.isRec == 0) && (at.element == 16)) {
		            // Sulfur runs after carbon, so it sees carbon states, while N and O partners
		            // are still 0 at this point.
		            SetToSp2 = 0;
		            SetToSp = 0;
		            for (j = 0; j < at.nb; j++) {
		              // check state of bond-partners
		              if (at.bond[j].hyb == sp2)
		                  SetToSp2 = 1;
		              else if (at.bond[j].hyb == sp)
		                  SetToSp = 1;
		            }
		            switch (at.nb) {    // case at -H is not considered
		              case 1:
		                if (SetToSp == 1)
		                  at.hyb = sp;
		                else {
		                  if (SetToSp2 == 1)
		                    at.hyb = sp2;
		                  else
		                    at.hyb = sp3;
		                }
		                break;
		              case 2:
		              case 3:
		                if (SetToSp2 == 1)
		                  at.hyb = sp2;
		                else
		                  at.hyb = sp3;
		                break;
		              case 4:
		                at.hyb = sp3;
		                break;
		            }
		          }
			}
		}
	    // adapt acc. to valence shell
		for (ppr = pstr.firstRes; (ppr != null); ppr=ppr.next) {
			for (at = ppr.firstAt; (at != null); at=at.next) {
				// Nitrogen runs after carbon and sulfur and reads their states; e.g. two bonds
				// with one sp2 partner give sp2.
				if ((at.isRec == 0) && (at.element == 7)) {
		            SetToSp2 = 0;
		            SetToSp = 0;
		            for (j=0; j < at.nb; j++) {             // check state of bond-partners
		                if (at.bond[j].hyb == sp2)
		                    SetToSp2 = 1;
		                else if (at.bond[j].hyb == sp)
		                    SetToSp = 1;
		            }
		            switch (at.nb) {    // case at -H is not considered
		                case 1:
		                  at.hyb = sp;
		                  break;
		                case 2:
		                  if (SetToSp == 1)
		                    at.hyb = sp;
		                  else {
		                    if (SetToSp2 == 1) // e. g. R-N=R
		                      at.hyb = sp2;
		                    else
		                      at.hyb = sp3;    // e. g. R-N(-H)-R
		                  }
		                  break;
		                case 3:
		                  if (SetToSp2 == 1)
		                    at.hyb = sp2;
		                  else
		                    at.hyb = sp3;    // e. g. amine
		                  break;
		                case 4:
		                  at.hyb = sp3;  // e. g. quart.ammonium
		                  break;
		            }
		        }
			}
	    }
	    // adapt acc. to valence shell
		for (ppr = pstr.firstRes; (ppr != null); ppr=ppr.next) {
			for (at = ppr.firstAt; (at != null); at=at.next) {
				// Oxygen runs last and sees C, S and N states; e.g. one bond to an sp2 carbon
				// gives sp2. Counts other than 1 or 2 leave 0.
				if ((at.isRec == 0) && (at.element == 8)) {
		            SetToSp2 = 0;
		            SetToSp = 0;
		            for (j=0; j < at.nb; j++) {
		                if (at.bond[j].hyb == sp2)
		                    SetToSp2 = 1;
		                else if (at.bond[j].hyb == sp)
		                    SetToSp = 1;
		            }
		            switch (at.nb) {    // case at -H is not considered
		                case 1:
		                  if (SetToSp == 1) {
		                    at.hyb = sp;
		                  } else {
		                    if (SetToSp2 == 1)
		                      at.hyb = sp2;    // carbonyl C=O
		                    else
		                      at.hyb = sp3;    // e. g. alkoxy
		                  }
		                  break;
		                case 2:
		                  if (SetToSp2 == 1) {
		                    at.hyb = sp2;
		                  } else {
		                    at.hyb = sp3; // e. g. ethers
		                  }
		                  break;
		            }
		        }
			}
	    }
		// Every substrate, covalent or not, has its first and second-to-last atoms forced to sp2
		// (2). With only one atom cat stays null and only the first atom is set.
		n = pstr.natom - 1;
		j = 0;
		for (pr = pstr.firstRes; pr != null; pr=pr.next) {
			for (at = pr.firstAt; at != null; at=at.next) {
				++j;
				if (j == n)
					cat = at;
			}
		}
		nat = pstr.firstRes.firstAt;
		nat.hyb = 2;
		if (cat != null)
			cat.hyb = 2;
	}

	    // MODULE LOAD ARRAYS
		private static void loadArrays() {
		  // Copies the structure lists into YetiX's 1-based arrays in list order, so atom n of the
		  // arrays is the atom with atnum n from renumber.
		  AtomType at;
		  String atn;
		  int j, k, nr, len, natom;

		  // initialize
		  for (int i=0; i < YetiX.kAtom; i++) {
		      // Entries are cleared from index 0 to kAtom-1 so slots past the new natom keep no
		      // data from an earlier load.
		      YetiX.charge[i] = 0;
		      YetiX.charge0[i] = 0;
		      YetiX.arlab[i] = "";
		      for (k=0; k < 3; k++) {
		          YetiX.arnam[i][k] = "";
		          YetiX.coords[i][k] = 0;
		      }
		      for (j=0; j < 14; j++) {
		          YetiX.arnum[i][j] = 0;
		      }
		  }

		  natom = 0;
		  nr = 0;
		  for (StrucType pstr = YetiX.rootstr; pstr != null; pstr=pstr.next) {
			  if (pstr.isRec == 0)
				  ++nr;
			  for (ResidueType pr = pstr.firstRes; pr != null; pr=pr.next) {
				  for (at = pr.firstAt; at != null; at=at.next) {
					  ++natom;
				      // Atom numbers must stay below kAtom; reaching it calls YetiX.overload.
				      if (natom >= YetiX.kAtom)
				          YetiX.overload("ReadFile");
				      // A trailing insertion letter is dropped from origr itself before parsing,
				      // e.g. "52A" becomes "52".
				      len = at.origr.length();
				      if (Character.isLetter(at.origr.charAt(len - 1)))
				          at.origr = at.origr.substring(0, len - 1);

				      YetiX.arnum[natom][13] = Integer.parseInt(at.origr); // original residue number

				      YetiX.coords[natom][0] = at.xf[0];
				      YetiX.coords[natom][1] = at.xf[1];
				      YetiX.coords[natom][2] = at.xf[2];
				      YetiX.charge[natom] = at.q;
				      YetiX.charge0[natom] = at.q;
				      YetiX.arrad[natom] = at.br;
				      // arnum columns used here: 0 atom number, 1 global residue number, 10
				      // substrate number and 13 original residue number.
				      YetiX.arnum[natom][0] = natom;
				      YetiX.arnum[natom][1] = at.rnum;
				      YetiX.arnam[natom][0] = at.atnam;
				      YetiX.arnam[natom][1] = at.rnam;
				      YetiX.arlab[natom] = at.atlabel;
				      // arnam[n][0] holds the type, [1] the residue name and [2] the file atom
				      // name from label characters 1 to 4.
				      atn = YetiX.arlab[natom].substring(1, 5);
				      YetiX.arnam[natom][2] = atn.trim();
			          j = 0;
			          // nr counts substrate structures in list order, the same numbering as nsub
			          // in setVarLigAll.
			          if (pstr.isRec == 0)
			              j = nr;	// substrate number, 0 for receptor
			          YetiX.arnum[natom][10] = j;

			          YetiX.noconn[natom] = at.atNoBond;
			          YetiX.atpart[natom] = at.atPart;
				  }
			  }
		  }
		  YetiX.natom = natom;
	      // Bonds are numbered after the arrays because each entry stores global atom numbers.
	      updateBonds();
		} 
		
		/**
		 * Fills YetiX.bonds from 1 with each bond stored once, as {higher atnum, lower atnum};
		 * E.g. atom 5 bonded to 9 gives {9, 5}.
		 */
		private static void updateBonds() {
			int nbonds, nb1, nb2, j;
			AtomType at;
			
			nbonds = 0;
			for (StrucType pstr = YetiX.rootstr; pstr != null; pstr=pstr.next) {
				for (ResidueType pr = pstr.firstRes; pr != null; pr=pr.next) {
					for (at = pr.firstAt; at != null; at=at.next) {
						for (j=0; j < at.nb; j++) {
		                    // Each bond is seen from both atoms, so only the look from the
		                    // lower-numbered atom records it.
		                    if (at.bond[j].atnum > at.atnum) {
		                        if (nbonds >= YetiX.kBond)
		                            YetiX.overload("updateBonds");
		                        ++nbonds;
		                        nb1 = at.bond[j].atnum;
		                        nb2 = at.atnum;
		                        YetiX.bonds[nbonds][0] = nb1;
		                        YetiX.bonds[nbonds][1] = nb2;
		                    }
		                }
					}
				}
			}
			YetiX.nbond = nbonds;
		}
		
		/**
		 * Sets element, bond radius, covalent and van der Waals radii and a color index from the
		 * type name.
		 */
		private static void assignAtomParameters(AtomType at) {		
			char ch;
			
			ch = at.atnam.charAt(0);
	        // Exact names are tested before first letters, so "Cl", "Co" and "Cu" are not taken as
	        // carbon, "Na" and "Ni" not as nitrogen, and "Br" and "Ba" not as boron.
	        if (at.atnam.equals("Na")) {
	           at.element = 0;  // sodium
	           at.br = 1.85;
	           at.atCovRad = 0.97;
	           at.atVdWRad = 1.93;
	           at.color = 13;
	        } else if (at.atnam.equals("Mg")) {
		           at.element = 0;  // magnesium
		           at.br = 1.85;
		           at.atCovRad = 1.10;
		           at.atVdWRad = 1.47;
		           at.color = 10;
	        } else if ((at.atnam.equals("Si")) || (at.atnam.equals("SI"))) {
		           at.element = 0;  
		           at.br = 1.85;
		           at.atCovRad = 1.2;
		           at.atVdWRad = 1.79;
		           at.color = 18;
	        } else if (at.atnam.equals("Cl")) {
	           at.element = 17;
	           at.br = 1.95;
	           at.atCovRad = 0.99;
	           at.atVdWRad = 1.49;
	           at.color = 10;
	        } else if (at.atnam.equals("CA2+")) {
	           at.element = 0;  // calcium
	           at.br = 1.85;
	           at.atCovRad = 0.99;
	           at.atVdWRad = 1.7;
	           at.color = 10;
	        } else if (at.atnam.equals("Fe")) {
		           at.element = 0;  // iron
		           at.br = 1.85;
		           at.atCovRad = 1.34;
		           at.atVdWRad = 1.7;
		           at.color = 18;
	        } else if (at.atnam.equals("Co")) {
		           at.element = 0;  // cobalt
		           at.br = 1.85;
		           at.atCovRad = 1.33;
		           at.atVdWRad = 1.7;
		           at.color = 18;
	        } else if (at.atnam.equals("Ni")) {
		           at.element = 0;  // nickel
		           at.br = 1.85;
		           at.atCovRad = 1.50;
		           at.atVdWRad = 1.39;
		           at.color = 18;
	        } else if (at.atnam.equals("Cu")) {
		           at.element = 0;  // copper
		           at.br = 1.85;
		           at.atCovRad = 1.52;
		           at.atVdWRad = 1.19;
		           at.color = 18;
	        } else if (at.atnam.equals("Zn")) {
		           at.element = 0;  // zinc
		           at.br = 1.85;
		           at.atCovRad = 1.45;
		           at.atVdWRad = 1.18;
		           at.color = 18;
	        } else if (at.atnam.equals("Br")) {
 		           at.element = 35;
		           at.br = 2.15;
		           at.atCovRad = 1.21;
		           at.atVdWRad = 1.57;
		           at.color = 18;
	         } else if (at.atnam.equals("Ba")) {
 		           at.element = 0;
		           at.br = 1.85;
		           at.atCovRad = 1.34;
		           at.atVdWRad = 1.70;
		           at.color = 13;
	        } else if (ch == 'H') {
	           at.element = 1;
	           at.br = 1.00;
	           at.atCovRad = 0.23;
	           at.atVdWRad = 1.02;
	           at.color = 5;
	        } else if (ch == 'C') {
	           at.element = 6;
	           at.br = 1.85;
	           at.atCovRad = 0.68;
	           at.atVdWRad = 1.45;
	           at.color = 6;
	        } else if (ch == 'N') {
	           at.element = 7;
	           at.br = 1.85;
	           at.atCovRad = 0.68;
	           at.atVdWRad = 1.32;
	           at.color = 3;
			} else if (ch == 'O') {
	           at.element = 8;
	           at.br = 1.65;
	           at.atCovRad = 0.68;
	           at.atVdWRad = 1.29;
	           at.color = 4;
	        } else if (ch == 'P') {
	           at.element = 15;
	           at.br = 2.1;
	           at.atCovRad = 1.05;
	           at.atVdWRad = 1.53;
	           at.color = 14;
	        } else if (ch == 'S') {
	           at.element = 16;
	           at.br = 2.43;
	           at.atCovRad = 1.02;
	           at.atVdWRad = 1.53;
	           at.color = 16;
	        } else if (ch == 'B') {
	           at.element = 0;  // boron
	           at.br = 1.85;
	           at.atCovRad = 0.83;
	           at.atVdWRad = 1.7;
	           at.color = 17;
	        } else if (ch == 'F') {
		           at.element = 9;  
		           at.br = 1.55;
		           at.atCovRad = 0.64;
		           at.atVdWRad = 1.25;
		           at.color = 16;
	         } else if (ch == 'K') {
			           at.element = 0;  
			           at.br = 1.85;
			           at.atCovRad = 1.33;
			           at.atVdWRad = 2.34;
			           at.color = 13;
	         } else if (ch == 'I') {
			           at.element = 53;  
			           at.br = 2.35;
			           at.atCovRad = 1.40;
			           at.atVdWRad = 1.68;
			           at.color = 19; 
	         } else {
            // Names matching no rule get element 0 with carbon-like radii.
            at.element = 0;	// not identified
            at.br = 1.85;
            at.atCovRad = 0.68;
            at.atVdWRad = 1.45;  // of some standard atom, e.g, carbon
            at.color = 6;
	    	}
		}
	
	/**
	 * Writes atoms 1..natom with file atom name, residue name and original residue number. The x
	 * field "%12.3f" spans indices 26 to 37, so its decimal point is at 34, and readPDBFile reads
	 * the result as the standard layout.
	 */
	public static void writePDBFile(File f) {
			int n;
			PrintWriter pw = null;
			
			// write out coordinate file
			try {
				Writer fw = new FileWriter(f);
				Writer bw = new BufferedWriter(fw);
				pw = new PrintWriter(bw);

				for (n=1; n <= YetiX.natom; n++) {
					// Locale.ROOT keeps '.' as the decimal separator whatever the default locale,
					// so readPDBFile can parse the numbers back.
					String str = String.format(Locale.ROOT, "ATOM%7d  %-4s%-4s%5d%12.3f%8.3f%8.3f", n, YetiX.arnam[n][2], YetiX.arnam[n][1], 
							YetiX.arnum[n][13], YetiX.coords[n][0], YetiX.coords[n][1], YetiX.coords[n][2]);
					pw.println(str);
				}
				pw.flush();
			} catch(IOException e) {
		          JOptionPane.showMessageDialog(null, "Error writing PDB file", "Error",  JOptionPane.ERROR_MESSAGE);
		          return;	
			} finally {
	      		if (pw != null)
	      			pw.close();
			}
	}	  
	
	/**
	 * Writes the layout readPDBFile takes as extended: charges from charge0 in a fifth numeric
	 * column.
	 */
	public static void writePDBFileExtended(File f) {
		int n;
		PrintWriter pw = null;
		
		// write out coordinate file with charges
		try {
			Writer fw = new FileWriter(f);
			Writer bw = new BufferedWriter(fw);
			pw = new PrintWriter(bw);

			for (n=1; n <= YetiX.natom; n++) {
				// The x field "%14.5f" spans indices 27 to 40, so its decimal point is at index
				// 35, the mark readPDBFile tests.
				String str = String.format(Locale.ROOT, "ATOM%7d  %-4s %-4s%5d%14.5f%10.5f%10.5f%10.5f", n, 
						YetiX.arnam[n][2], YetiX.arnam[n][1], YetiX.arnum[n][13], YetiX.coords[n][0], YetiX.coords[n][1], YetiX.coords[n][2], YetiX.charge0[n]);
				pw.println(str);
			}
			pw.flush();
		} catch(IOException e) {
	          JOptionPane.showMessageDialog(null, "Error writing PDB file", "Error",  JOptionPane.ERROR_MESSAGE);
	          return;	
		} finally {
      		if (pw != null)
      			pw.close();
		}
	}

	/**
	 * Writes every atom whose global residue number is not among the first nscoop entries of
	 * YetiX.reslist. The serial keeps the array index, so skipped atoms leave gaps.
	 */
	public static void writeScratchFile(File f) {
		int n, i;
		PrintWriter pw = null;
		
		// write out coordinate file
		try {
			Writer fw = new FileWriter(f);
			Writer bw = new BufferedWriter(fw);
			pw = new PrintWriter(bw);
			n = 1;
			while (n <= YetiX.natom) {
				for (i = 0; i < YetiX.nscoop; i++) {
					// i reaching nscoop means no entry matched, so the atom is written.
					if (YetiX.arnum[n][1] == YetiX.reslist[i]) 
						break;
				}
				if (i < YetiX.nscoop) {	// residue is in reslist
				    ++n;
				    continue;
				}
				String str = String.format(Locale.ROOT, "ATOM%7d  %-4s %-4s%5d%14.5f%10.5f%10.5f%10.5f", n, 
						YetiX.arnam[n][2], YetiX.arnam[n][1], YetiX.arnum[n][1], YetiX.coords[n][0], YetiX.coords[n][1], YetiX.coords[n][2], YetiX.charge0[n]);
				pw.println(str);
				++n;
			}
			pw.flush();
		} catch(IOException e) {
	          JOptionPane.showMessageDialog(null, "Error writing scratch file", "Error",  JOptionPane.ERROR_MESSAGE);
	          return;	
		} finally {
      		if (pw != null)
      			pw.close();
		}
	}
	
	/**
	 * Writes the atoms whose original residue number equals which. Insertion letters were stripped
	 * in loadArrays, so 52 and 52A both match 52, as do same-numbered residues from different
	 * chains.
	 */
	public static void writeSingleResidue(File f, int which) {
		int n, orig;
		PrintWriter pw = null;
		
		// write out coordinates of one residue
		try {
			Writer fw = new FileWriter(f);
			Writer bw = new BufferedWriter(fw);
			pw = new PrintWriter(bw);
			for (n=1; n <= YetiX.natom; n++) {
				orig = YetiX.arnum[n][13];
				if (orig == which) {
					String str = String.format(Locale.ROOT, "ATOM%7d  %-4s %-4s%5d%14.5f%10.5f%10.5f%10.5f", n, 
							YetiX.arnam[n][2], YetiX.arnam[n][1], YetiX.arnum[n][13], YetiX.coords[n][0], YetiX.coords[n][1], YetiX.coords[n][2], YetiX.charge0[n]);
					pw.println(str);
				}
			}
			pw.flush();
		} catch(IOException e) {
	          JOptionPane.showMessageDialog(null, "Error writing PDB file", "Error",  JOptionPane.ERROR_MESSAGE);
	          return;	
		} finally {
      		if (pw != null)
      			pw.close();
		}
	}
	
	/**
	 * Labels connected components: atPart is cleared, then each still unlabeled atom starts a new
	 * part number and bondedAtoms spreads it. Covalent bonds link a substrate into its receptor's
	 * part.
	 */
	public static void generateMolParts() {
		AtomType at;
		StrucType pstr;
		ResidueType pr;
		int part;
		
		for (pstr = YetiX.rootstr; pstr != null; pstr = pstr.next) {
			for (pr = pstr.firstRes; pr != null; pr = pr.next) {
				for (at = pr.firstAt; at != null; at = at.next) {
					at.atPart = 0;
				}
			}
		}
		part = 1;
		for (pstr = YetiX.rootstr; pstr != null; pstr = pstr.next) {
			for (pr = pstr.firstRes; pr != null; pr = pr.next) {
				for (at = pr.firstAt; at != null; at = at.next) {
					if (at.atPart == 0) {
						at.atPart = part;
						bondedAtoms(at, part);
						++part;
					}
				}
			}
		}
	}
	
	/**
	 * Recursively gives part to every unlabeled bonded neighbour. For each visited atom it scans
	 * all bonds of all structures, and recursion depth can reach the component size.
	 */
	private static void bondedAtoms(AtomType at, int part) {
		AtomType nat, at2, aat;
		StrucType pstr;
		ResidueType pr;
		int i;
		
		aat = null;
		for (pstr = YetiX.rootstr; pstr != null; pstr = pstr.next) {
			for (pr = pstr.firstRes; pr != null; pr = pr.next) {
				for (nat = pr.firstAt; nat != null; nat = nat.next) {
					for (i=0; i < nat.nb; i++) {
						at2 = nat.bond[i];
						// A bond is found from either end, so the neighbour is whichever atom of
						// the pair is not at.
						if ((at == nat) || (at == at2)) {
							if (at == nat) {
								aat = at2;
							} else if (at == at2) {
								aat = nat;
							}
							if (aat.atPart == 0) {
								aat.atPart = part;
								bondedAtoms(aat, part);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * The rotation center is the mean xf over atoms that are both clipped in and shown. With no
	 * such atom, num is 0 and the divisions give NaN.
	 */
	public static void rotationCenters() {
		int n, num;
		
		YetiX.xCent = 0;
		YetiX.yCent = 0;
		YetiX.zCent = 0;
		num = 0;
		for (n=1; n <= YetiX.numat; n++) {
			if (YetiX.atom[n].clip && YetiX.atom[n].showIt) {
				YetiX.xCent += YetiX.atom[n].xf[0];
				YetiX.yCent += YetiX.atom[n].xf[1];
				YetiX.zCent += YetiX.atom[n].xf[2];
				++num;
			}
		}
		YetiX.xCent /= (double) num;
		YetiX.yCent /= (double) num;
		YetiX.zCent /= (double) num;
	}
	
	    // MODULE - SETVARRES
	    //   load array var_res per residue, then fill varin
		public static void loadVarin() {
		  // The first pass copies pr.var per residue, counting residues from 1 in list order. The
		  // second pass counts residues through arnum column 1 in the same order, which matches
		  // because renumber gave consecutive global numbers.
		  int n, nres, numres;

		  nres = 0;
		  for (StrucType pstr = YetiX.rootstr; pstr != null; pstr=pstr.next) {
			  for (ResidueType pr = pstr.firstRes; pr != null; pr=pr.next) {
				  ++nres;
				  // At 2000 residues the method reports through YetiX.overload and returns before
				  // putVarin runs.
				  if (nres >= 2000) {
					  YetiX.overload("loadVarin: too many residues -> abort minimization !"); 
					  return;
				  }
	              YetiX.var_res[nres] = pr.var;
			  }
		  }
		  nres = 0;
		  numres = -1;
		  // Whatever pr.var held, water residues end as variable.
		  for (n=1; n <= YetiX.natom; n++) {
		      if (numres != YetiX.arnum[n][1]) {
		          numres = YetiX.arnum[n][1];
		          ++nres;
		          if (nres >= 2000) {
		        	  YetiX.overload("loadVarin: too many residues -> abort minimization !");  
		        	  return; 
		          }
		      }
		      if (YetiX.arnam[n][1].equals("WAT"))
		           YetiX.var_res[nres] = 1;       // water is always variable
		  }
		  putVarin();
		}
		  
		/**
		 * Builds per-atom matrix flags (arnum column 3), side-chain codes (column 4) and the varin
		 * table: column 0 translation, 1 rotation, 2 the residue's first atom when torsions are
		 * free, and k+2 torsion k.
		 */
		private static void putVarin() {
		  String resnam;
		  int jside, n, m, nres, numres, nomega, nfree;
		  int k;

		  jside = 0;
		  for (n=1; n <= YetiX.natom; n++) {
		      // Every atom starts at 1; side-chain, substrate, water and HET atoms are set to 0
		      // below, and residues with no variable parts are reset to 1 at the end.
		      YetiX.arnum[n][3] = 1;           // presetting for matrix
		      if (YetiX.arnam[n][1].equals("VWL"))
		        YetiX.arnam[n][1] = "HET";   // treat VWL and LJL
		      if (YetiX.arnam[n][1].equals("LJL"))
		        YetiX.arnam[n][1] = "HET";   // atoms as HET type
		  }
		  // Residue-level work runs at the first atom of each residue, found by a change in global
		  // residue number.
		  numres = -1;
		  for (n=1; n <= YetiX.natom; n++) {
		      nres = YetiX.arnum[n][1];
		      if (numres != nres) {
		          numres = nres;
		          resnam = YetiX.arnam[n][1];
		          if (resnam.equals("ALA"))
		              jside = 1;
		          else if (resnam.equals("CYX")) // disulphide-bonded Cys residue
		              jside = 2;
		          else if (resnam.equals("CYM")) // deprotonated Cys
		              jside = 2;
		          else if (resnam.equals("SER"))
		              jside = 3;
		          else if (resnam.equals("CYS"))
		              jside = 3;
		          else if (resnam.equals("VAL"))
		              jside = 3;
		          else if (resnam.equals("THR"))
		              jside = 4;
		          else if (resnam.equals("LEU"))
		              jside = 4;
		          else if (resnam.equals("ILE"))
		              jside = 4;
		          else if (resnam.equals("MET"))
		              jside = 4;
		          else if (resnam.equals("ASP"))
		              jside = 4;
		          else if (resnam.equals("GLU"))
		              jside = 5;
		          else if (resnam.equals("ASH"))   // protonated Asp
		              jside = 5;
		          else if (resnam.equals("ASN"))
		              jside = 6;
		          else if (resnam.equals("GLH")) // protonated Glu
		              jside = 6;
		          else if (resnam.equals("HIM"))   // His without proton
		              jside = 6;
		          else if (resnam.equals("PHE"))
		              jside = 7;
		          else if (resnam.equals("HID"))   // protonated His
		              jside = 7;
		          else if (resnam.equals("HIE"))   // protonated His
		              jside = 7;
		          else if (resnam.equals("GLN"))
		              jside = 7;
		          else if (resnam.equals("LYS"))
		              jside = 8;
		          else if (resnam.equals("HIP"))  // doubly protonated His
		              jside = 8;
		          else if (resnam.equals("TYR"))
		              jside = 9;
		          else if (resnam.equals("TRP"))
		              jside = 11;
		          else if (resnam.equals("ARG"))
		              jside = 12;
		          else                            // no amino acid
		              jside = 0;
	
		          // mark side chain atoms of the residue with 0
		          if (resnam.equals("HID") || resnam.equals("HIE")) {
		              // Offsets count from the residue's first atom, assuming table order from
		              // shufflePDB; only offsets that pass the range test are set. E.g. a HID
		              // starting at atom 100 sets atoms 104 to 109 to 0.
		              for (k=1; k <= 12; k++) {
		                  if ((k < 5) || (k > 10))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("HIP")) {
		              for (k=1; k <= 13; k++) {
		                  if ((k < 5) || (k > 11))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("HIM")) {
		              for (k=1; k <= 11; k++) {
		                  if ((k < 5) || (k > 9))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("ASN")) {
		              for (k=1; k <= 11; k++) {
		                  if ((k < 5) || (k > 9))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("VAL")) {
		              for (k=1; k <= 8; k++) {
		                  if ((k < 5) || (k > 6))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("ILE")) {
		              for (k=1; k <= 9; k++) {
		                  if ((k < 5) || (k > 7))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("GLN")) {
		              for (k=1; k <= 12; k++) {
		                  if ((k < 5) || (k > 10))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("PHE")) {
		              for (k=1; k <= 12; k++) {
		                  if ((k < 5) || (k > 10))       // ring
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("GLU")) {
		              for (k=1; k <= 10; k++) {
		                  if ((k < 5) || (k > 8))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("GLH")) {
		              for (k=1; k <= 11; k++) {
		                  if ((k < 5) || (k > 9))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("LEU")) {
		              for (k=1; k <= 9; k++) {
		                  if ((k < 5) || (k > 7))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("TRP")) {
		              for (k=1; k <= 16; k++) {
		                  if ((k < 5) || (k > 14))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("ASP")) {
		              for (k=1; k <= 9; k++) {
		                  if ((k < 5) || (k > 7))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("ASH")) {
		              for (k=1; k <= 10; k++) {
		                  if ((k < 5) || (k > 8))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("SER")) {
		              for (k=1; k <= 8; k++) {
		                  if ((k < 5) || (k > 6))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("THR")) {
		              for (k=1; k <= 9; k++) {
		                  if ((k < 5) || (k > 7))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("ARG")) {
		              for (k=1; k <= 17; k++) {
		                  if ((k < 5) || (k > 15))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("LYS")) {
		              for (k=1; k <= 13; k++) {
		                  if ((k < 5) || (k > 11))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("TYR")) {
		              for (k=1; k <= 14; k++) {
		                  if ((k < 5) || (k > 12))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("CYS")) {
		              for (k=1; k <= 8; k++) {
		                  if ((k < 5) || (k > 6))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("CYM")) {
		              for (k=1; k <= 7; k++) {
		                  if ((k < 5) || (k > 5))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("MET")) {
		              for (k=1; k <= 9; k++) {
		                  if ((k < 5) || (k > 7))
		                      continue;
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (YetiX.arnum[n][10] != 0) {
		              // Substrate number in column 10 picks the atom count. A covalent substrate
		              // of 20 atoms marks offsets 5 to 18; others mark all their atoms.
		              if (YetiX.cov_sub[nres] == 1) {
			              for (k=1; k <= YetiX.iatoms[YetiX.arnum[n][10]]; k++) {
			            	  if ((k < 5) || (k > YetiX.iatoms[YetiX.arnum[n][10]] - 2))
			            		  continue;
			                  YetiX.arnum[k + n - 1][3] = 0; 
			              }
		              } else {
			              for (k=1; k <= YetiX.iatoms[YetiX.arnum[n][10]]; k++) {
			            	  YetiX.arnum[k + n - 1][3] = 0;
			              }
		              }
		          } else if (resnam.equals("HET")) {
		              // Only the first atom of a HET residue is marked.
		              YetiX.arnum[n][3] = 0;
		          } else if (resnam.equals("WAT")) {
		              for (k = 1; k <= 3; k++) {
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          } else if (resnam.equals("OHM")) {
		              for (k = 1; k <= 2; k++) {
		                  YetiX.arnum[k + n - 1][3] = 0;
		              }
		          }
		      }                    // end residue changes
	
		      // Each atom gets its residue's code; residues not listed get 0.
		      YetiX.arnum[n][4] = jside;
		  }

		  // reset varres and varin
		  for (n = 1; n < 2000; n++) {
		      // varres and varin are cleared for residues 1 to 1999 and columns 0 to 61, covering
		      // torsion indices -2 to 59 shifted by 2.
		      YetiX.varres[n] = 0;
		      for (m = -2; m < 60; m++) {
		          YetiX.varin[n][m + 2] = 0;
		      }
		  }
		  nres = -1;
		  // The names listed first get no torsion entries; translation and rotation below still
		  // apply to HET, WAT and OHM.
		  for (n = 1; n <= YetiX.natom; n++) {
		      if (YetiX.arnum[n][1] != nres) {
		          resnam = YetiX.arnam[n][1];
		          nres = YetiX.arnum[n][1];

		          // exclude residues without variable torsions
		          if (resnam.equals("GLY") || resnam.equals("ALA")) ;
		          else if (resnam.equals("PRO")) ;
		          else if (resnam.equals("CYX")) ;
		          else if (resnam.equals("HET")) ;
		          else if (resnam.equals("OHM")) ;
		          else if (resnam.equals("WAT")) ;
		          else  {
		              // amino acid side chains
		          	  if (YetiX.arnum[n][10] == 0) {
		              // For receptor residues var_res 1 frees all torsions (m 1), var_res 2 frees
		              // one chosen torsion in the listed residues, and anything else leaves all at
		              // 0.
		              YetiX.varin[nres][2] = 0;
		              YetiX.varres[nres] = 0;
			          m = 0;
			          nfree = 0;
		              if (YetiX.var_res[nres] == 1) {
		                  YetiX.varin[nres][2] = n;
		                  YetiX.varres[nres] = nres;
		                  m = 1;                        // all torsions variable
		                  nfree = 0;
		              } else if (YetiX.var_res[nres] == 2) {   // only one torsion variable
		                  // nfree is the torsion number that stays free, e.g. 2 for SER, 3 for
		                  // TYR, 5 for LYS; other residues get none.
		                  if ((resnam.equals("SER")) || (resnam.equals("THR")) || (resnam.equals("CYS"))) {
		                      nfree = 2;
		                  } else if (resnam.equals("TYR")) {
		                      nfree = 3;
		                  } else if (resnam.equals("LYS")) {
		                      nfree = 5;
		                  }
		                  if (nfree != 0) {
		                      YetiX.varin[nres][2] = n;
		                      YetiX.varres[nres] = nres;
		                      m = 1;
		                  }
		              }
		              // nomega is the number of side-chain torsion columns filled for the residue,
		              // 2 for names not listed.
		              if ((resnam.equals("VAL")) || (resnam.equals("CYM"))) {
		                  nomega = 1;
		              } else if (resnam.equals("ASN")
		                         || resnam.equals("GLU")
		                         || resnam.equals("ASH")
		                         || resnam.equals("TYR")
		                         || resnam.equals("MET")) {
		                  nomega = 3;
		              } else if (resnam.equals("GLN") || resnam.equals("GLH")) {
		                  nomega = 4;
		              } else if ((resnam.equals("LYS"))) {
		                  nomega = 5;
		              } else if ((resnam.equals("ARG"))) {
		                  nomega = 7;
		              } else {
		                  nomega = 2;
		              }
		              // E.g. LYS with var_res 2: nomega 5 and nfree 5, so columns 3 to 6 get 0 and
		              // column 7 gets 1.
		              for (k = 1; k <= nomega; k++) {
		                  if (nfree != 0) {
		                      YetiX.varin[nres][k + 2] = 0; // not free by default
		                      if (k == nfree)
		                          YetiX.varin[nres][k + 2] = 1;
		                  } else {
		                      YetiX.varin[nres][k + 2] = m;
		                  }
		              }
		          } else if (YetiX.arnum[n][10] != 0) {
		              // substrates
		              YetiX.varres[nres] = nres;
		              // Substrate torsions copy the flags setVarLigAll put in var_in; column 2
		              // gets the first atom only if check_var_in finds any free torsion.
		              if (YetiX.var_res[nres] == 1) {
		                  if (check_var_in(nres) != 0) {
		                    YetiX.varin[nres][2] = n;      // one or more variable torsions
		                  } else {
		                    YetiX.varin[nres][2] = 0;
		                  }
		              } else {
		                  YetiX.varin[nres][2] = 0;
		              }
		              nomega = YetiX.itors1[YetiX.arnum[n][10]];
		              for (k = 1; k <= nomega; k++) {
		                  if (YetiX.var_res[nres] == 1) {
		                      if (YetiX.var_in[nres][k + 2] == 1)
		                          YetiX.varin[nres][k + 2] = 1;
		                  } else {
		                      YetiX.varin[nres][k + 2] = 0;
		                  }
		              }
		          }
		          }
		          // translation
		          if(resnam.equals("HET") || resnam.equals("WAT") || resnam.equals("OHM")) {
		              // HET, WAT and OHM translate when var_res is exactly 1, and their varres is
		              // set or cleared to match.
		              if (YetiX.var_res[nres] == 1) {
		                  YetiX.varin[nres][0] = n;
		                  YetiX.varres[nres] = nres;
		              } else {
		                  YetiX.varin[nres][0] = 0;
		                  YetiX.varres[nres] = 0;
		              }
		          } else {
		              // Covalent substrates get no translation entry, since their anchoring bonds
		              // fix their position.
		              if (YetiX.arnum[n][10] != 0) {         // substrate
		                  if (YetiX.cov_sub[nres] != 1) {
		                      YetiX.varres[nres] = nres;  // not for COVALENT substrates
		                      if (YetiX.var_res[nres] == 1) {
		                          if (YetiX.var_in[nres][0] == 1)
		                              YetiX.varin[nres][0] = n;
		                          else
		                              YetiX.varin[nres][0] = 0;
		                      }
		                  }
		              }
		          }
		          // rotation
		          if (YetiX.arnam[n][1].equals("WAT") || YetiX.arnam[n][1].equals("OHM")) {
		              // Water and OHM rotate for any var_res of 1 or more; substrates follow
		              // var_in slot 1, and covalent ones are skipped.
		              if (YetiX.var_res[nres] >= 1) {
		                  YetiX.varin[nres][1] = n;
		                  YetiX.varres[nres] = nres;
		              } else {
		                  YetiX.varin[nres][1] = 0;
		                  YetiX.varres[nres] = 0;
		              }
		          } else {
		              if (YetiX.arnum[n][10] != 0) {       // substrate
		                  if (YetiX.cov_sub[nres] != 1)   // not for COVALENT substrates
		                  {
		                      YetiX.varres[nres] = nres;
		                      if (YetiX.var_res[nres] == 1)
		                      {
		                          if (YetiX.var_in[nres][1] == 1)
		                              YetiX.varin[nres][1] = n;
		                          else
		                              YetiX.varin[nres][1] = 0;
		                      }
		                  }
		              }
		          }
		      }                           // (end if new nres case)
		  }

		  // Residues left with varres 0 get all atoms back to 1, undoing the side-chain zeros set
		  // above.
		  nres = -1;
		  for (n = 1; n <= YetiX.natom; n++) {
		      if (YetiX.arnum[n][1] != nres)
		          nres = YetiX.arnum[n][1];

		      if (YetiX.arnum[n][1] == nres) {
		          if (YetiX.varres[nres] == 0) {        // residue without variable parts
		              YetiX.arnum[n][3] = 1;
		          }
		      }
		  }
		}
		
	
	    // Check if any torsion of residue nres is variable
	
	private static int check_var_in(int nres) {
		// Returns 1 when any torsion slot 3..61 of var_in for this residue is nonzero; slots 0 to
		// 2 are not checked.
		int tf;
		int  m;

		tf = 0;
		for (m = 1; m < 60; m++) {
		  if (YetiX.var_in[nres][m + 2] != 0)
			  tf = 1;
		}
		return tf;
	}
	    
	/**
	 * Derives angles from bond pairs and torsions from angle pairs, then builds a sorted list of
	 * 1-2, 1-3, 1-4 and aromatic 1-4 atom pairs. The list goes to eminscratch.xyz with a summary
	 * in both logs.
	 */
	public static void eminPrep() {
		// index has kAtom entries; loadArrays keeps natom below kAtom, so index[natom-1] is in
		// range.
		int [] index = new int[YetiX.kAtom];
		int [][] ring14 = new int[10000][3];
		boolean flag = false;
		String resnam;
		int npos, i, k, l, m, n, nnb, nsum, t, nbi, nbx, nax, ntx, n14, nres;

		YetiX.logText.append(" Starting module <eminPrep>...\n");
		nres = -1;
		YetiX.logText.append(String.format(" %8d Bonds ...\n", YetiX.nbond));
		// find all bond angles
		YetiX.nangle = 0;
		// Two bonds sharing an atom form an angle with the shared atom in the middle. E.g. bonds
		// {9,5} and {12,9} share atom 9 and give angle (12, 9, 5); every pair of bonds is tested,
		// so the cost grows with the square of nbond.
		for (k=1; k <= YetiX.nbond; k++) {
			for (l=k+1; l <= YetiX.nbond; l++) {
				if (YetiX.bonds[k][1] == YetiX.bonds[l][0]) {
					++YetiX.nangle;
					YetiX.angles[YetiX.nangle][0] = YetiX.bonds[k][0];
					YetiX.angles[YetiX.nangle][1] = YetiX.bonds[k][1];
					YetiX.angles[YetiX.nangle][2] = YetiX.bonds[l][1];
				} else if (YetiX.bonds[k][1] == YetiX.bonds[l][1]) {
					++YetiX.nangle;
					YetiX.angles[YetiX.nangle][0] = YetiX.bonds[k][0];
					YetiX.angles[YetiX.nangle][1] = YetiX.bonds[k][1];
					YetiX.angles[YetiX.nangle][2] = YetiX.bonds[l][0];
				} else if (YetiX.bonds[k][0] == YetiX.bonds[l][1]) {
					++YetiX.nangle;
					YetiX.angles[YetiX.nangle][0] = YetiX.bonds[l][0];
					YetiX.angles[YetiX.nangle][1] = YetiX.bonds[k][0];
					YetiX.angles[YetiX.nangle][2] = YetiX.bonds[k][1];
				} else if (YetiX.bonds[k][0] == YetiX.bonds[l][0]) {
					++YetiX.nangle;
					YetiX.angles[YetiX.nangle][0] = YetiX.bonds[k][1];
							YetiX.angles[YetiX.nangle][1] = YetiX.bonds[k][0];
							YetiX.angles[YetiX.nangle][2] = YetiX.bonds[l][1];
				}
			}
		}
		YetiX.logText.append(String.format(" %8d Bond angles ...\n", YetiX.nangle));
		// find all torsional interactions
		YetiX.ntors = 0;
		// Two angles whose shared atoms are two adjacent atoms form a torsion; the four cases
		// cover the orientations of the overlap.
		for (k=1; k <= YetiX.nangle; k++) {
		    for (l=k+1; l <= YetiX.nangle; l++) {
		        if ((YetiX.angles[k][1] == YetiX.angles[l][0]) && (YetiX.angles[k][2] == YetiX.angles[l][1])) {
		            ++YetiX.ntors;
		            YetiX.torsions[YetiX.ntors][0] = YetiX.angles[k][0];
		            YetiX.torsions[YetiX.ntors][1] = YetiX.angles[k][1];
		            YetiX.torsions[YetiX.ntors][2] = YetiX.angles[l][1];
		            YetiX.torsions[YetiX.ntors][3] = YetiX.angles[l][2];
		        } else if ((YetiX.angles[k][0] == YetiX.angles[l][1]) && (YetiX.angles[k][1] == YetiX.angles[l][2])) {
		            ++YetiX.ntors;
		            YetiX.torsions[YetiX.ntors][0] = YetiX.angles[l][0];
		            YetiX.torsions[YetiX.ntors][1] = YetiX.angles[l][1];
		            YetiX.torsions[YetiX.ntors][2] = YetiX.angles[k][1];
		            YetiX.torsions[YetiX.ntors][3] = YetiX.angles[k][2];
		        } else if ((YetiX.angles[k][1] == YetiX.angles[l][2]) && (YetiX.angles[k][2] == YetiX.angles[l][1])) {
		            ++YetiX.ntors;
		            YetiX.torsions[YetiX.ntors][0] = YetiX.angles[k][0];
		            YetiX.torsions[YetiX.ntors][1] = YetiX.angles[k][1];
		            YetiX.torsions[YetiX.ntors][2] = YetiX.angles[l][1];
		            YetiX.torsions[YetiX.ntors][3] = YetiX.angles[l][0];
		        } else if ((YetiX.angles[k][0] == YetiX.angles[l][1]) && (YetiX.angles[k][1] == YetiX.angles[l][0])) {
		            ++YetiX.ntors;
		            YetiX.torsions[YetiX.ntors][0] = YetiX.angles[k][2];
		            YetiX.torsions[YetiX.ntors][1] = YetiX.angles[k][1];
		            YetiX.torsions[YetiX.ntors][2] = YetiX.angles[l][1];
		            YetiX.torsions[YetiX.ntors][3] = YetiX.angles[l][2];
		        }
		    }
		}
		YetiX.logText.append(String.format(" %8d Torsion angles have been identified\n", YetiX.ntors));
		nres = -1;
	
		// Identify 1-4 pairs in aromatic rings of amino acids
		n14 = 0;
		// Aromatic 1-4 pairs are taken from fixed atom offsets in PHE, TYR and TRP, assuming table
		// atom order; e.g. a PHE starting at atom 100 gives pairs (107, 104), (108, 105) and (109,
		// 106).
		for (n=1; n <= YetiX.natom; n++) {
		    if (YetiX.arnum[n][1] != nres) {
		        nres = YetiX.arnum[n][1];
			    resnam = YetiX.arnam[n][1];
		        if (resnam.equals("PHE")) {
		            ++n14;
		            ring14[n14][1] = n + 7;
		            ring14[n14][2] = n + 4;
		            ++n14;
		            ring14[n14][1] = n + 8;
		            ring14[n14][2] = n + 5;
		            ++n14;
		            ring14[n14][1] = n + 9;
		            ring14[n14][2] = n + 6;
		        } else if (resnam.equals("TYR")) {
		            ++n14;
		            ring14[n14][1] = n + 7;
		            ring14[n14][2] = n + 4;
		            ++n14;
		            ring14[n14][1] = n + 10;
		            ring14[n14][2] = n + 5;
		            ++n14;
		            ring14[n14][1] = n + 11;
		            ring14[n14][2] = n + 6;
		        } else if (resnam.equals("TRP")) {
		            ++n14;
		            ring14[n14][1] = n + 9;
		            ring14[n14][2] = n + 7;
		            ++n14;
		            ring14[n14][1] = n + 11;
		            ring14[n14][2] = n + 8;
		            ++n14;
		            ring14[n14][1] = n + 12;
		            ring14[n14][2] = n + 9;
		            ++n14;
		            ring14[n14][1] = n + 13;
		            ring14[n14][2] = n + 10;
		            ++n14;
		            ring14[n14][1] = n + 12;
		            ring14[n14][2] = n + 3;
		        } else if (resnam.equals("PRO")) ;
		    }
		}
	
		// SUMMARY
		nnb = (YetiX.natom*(YetiX.natom - 1))/2 - YetiX.nbond - YetiX.nangle - YetiX.ntors - n14;
	    // nnb is all pairs natom(natom-1)/2 minus bonds, angles, torsions and aromatic pairs;
	    // pairs counted twice are added back in the summary.
	    YetiX.logText.append(String.format(" %8d Interactions are of non-bonded type\n", nnb));
	
		// Enter the 1-2, 1-3, 1-4 and aromatic 1-4 pairs into intpar:
		//   [0] = index of the atom pair, [1] = type
		//   type 2 = 1-2, 3 = 1-3, 4 = 1-4, 1 = aromatic ring 1-4

		nsum = 0;
		// index[i] + (j - i) maps a pair i < j to its 1-based rank in the upper triangle. With 4
		// atoms, index[1] = 0, index[2] = 3 and index[3] = 5, so (1,2) is 1, (1,4) is 3, (2,3) is
		// 4 and (3,4) is 6.
		index[1] = 0;
		for (n=1; n <= YetiX.natom-2; n++) {
		    nsum = nsum + YetiX.natom - n;
		    index[n + 1] = nsum;
		}
	
		nbi = 0;  // number of entries in intpar
		nbx = 0;  // #bonds twice in list = 0
		nax = 0;  // #angles twice in list = 0
		ntx = 0;  // #torsions twice in list = 0
	
		//  Insert 1-2 interactions into a list
		for (n=1; n <= YetiX.nbond; n++) {
		    // Each bond enters once as type 2, since updateBonds listed each bond once.
		    if (YetiX.bonds[n][0] > YetiX.bonds[n][1]) {
		        npos = index[YetiX.bonds[n][1]] + YetiX.bonds[n][0] - YetiX.bonds[n][1];
		    } else {
		        npos = index[YetiX.bonds[n][0]] + YetiX.bonds[n][1] - YetiX.bonds[n][0];
		    }
		    ++nbi;
		    intpar[nbi][0] = npos;
		    intpar[nbi][1] = 2;
		}
		//  Insert 1-3 interactions into the list
		for (n=1; n <= YetiX.nangle; n++) {
		    // A 1-3 pair already in the list, e.g. in a three-membered ring where it is also
		    // bonded, is not added again and is counted in nax.
		    flag = false;        //has not yet been found
		    if (YetiX.angles[n][0] > YetiX.angles[n][2]) {
		        npos = index[YetiX.angles[n][2]] + YetiX.angles[n][0] - YetiX.angles[n][2];
		    } else {
		        npos = index[YetiX.angles[n][0]] + YetiX.angles[n][2] - YetiX.angles[n][0];
		    }
		    for (i=1; i <= nbi; i++) {
		        if (intpar[i][0] == npos) {
		            ++nax;
		            flag = true;
		            break;
		        }
		    }
		    if (!flag){
		        ++nbi;
		        intpar[nbi][0] = npos;
		        intpar[nbi][1] = 3;
		    }
		}
		//  Insert 1-4 interactions into the list
		for (n=1; n <= YetiX.ntors; n++) {
		    // A 1-4 pair already present as 1-2 or 1-3, e.g. across a five-membered ring, keeps
		    // its earlier type and is counted in ntx.
		    flag = false;        //has not yet been found
		    if (YetiX.torsions[n][0] > YetiX.torsions[n][3]) {
		        npos = index[YetiX.torsions[n][3]] + YetiX.torsions[n][0] - YetiX.torsions[n][3];
		    } else{
		        npos = index[YetiX.torsions[n][0]] + YetiX.torsions[n][3] - YetiX.torsions[n][0];
		    }
		    for (i=1; i <= nbi; i++) {
		        if (intpar[i][0] == npos) {
		            ++ntx;
		            flag = true;
		            break;
		        }
		    }
		    if (!flag) {
		        ++nbi;
		        intpar[nbi][0] = npos;
		        intpar[nbi][1] = 4;
		    }
		}
	
		// Insert aromatic 1-4 interactions into this list
		for (n=1; n <= n14; n++) {
		    flag = false;        // has not yet been found
		    if (ring14[n][1] > ring14[n][2]) {
		        npos = index[ring14[n][2]] + ring14[n][1] - ring14[n][2];
		    } else {
		        npos = index[ring14[n][1]] + ring14[n][2] - ring14[n][1];
		    }
		    i = 1;
		    
		    // An aromatic pair already in the list is retyped to 1, and the counter of the type it
		    // replaced is raised so the summary stays consistent.
		    while (i <= nbi){
		        if (intpar[i][0] != npos) {
		        	++i;
		        	continue;
		        }
		        if (intpar[i][1] == 2) {
		            ++nbx;
		        } else if (intpar[i][1] == 3) {
		            ++nax;
		        } else if (intpar[i][1] == 4) {
		            ++ntx;
		        }
		        intpar[i][1] = 1;
		        flag = true;
		        break;
		    }
		    if (!flag) {
		        ++nbi;
		        intpar[nbi][0] = npos;
		        intpar[nbi][1] = 1;
		    }
		}
	
		YetiX.wlog("\n");
		YetiX.wlog(" -----------------------------\n");
		YetiX.wlog(" ** Summary of interactions **\n");
		YetiX.wlog(" -----------------------------\n");
		YetiX.wlog(String.format(" Number of atoms     :%8d\n", YetiX.natom));
		// Reported counts subtract the duplicates, and the non-bonded line adds them back, so the
		// lines sum to the total pair count.
		YetiX.wlog(String.format(" 1-2 type            :%8d\n", YetiX.nbond - nbx));
		YetiX.wlog(String.format(" 1-3 type            :%8d\n", YetiX.nangle - nax));
		YetiX.wlog(String.format(" 1-4 std.type        :%8d\n", YetiX.ntors - ntx));
		YetiX.wlog(String.format(" 1-4 aromatic ring   :%8d\n", n14));
		YetiX.wlog(String.format(" Non-bonded          :%8d\n", nnb + nbx + nax + ntx));
		YetiX.wlog(" -----------------------------\n");
		YetiX.wlog(String.format("T o t a l           :%8d\n", YetiX.natom*(YetiX.natom-1)/2));
		YetiX.wlog(" -----------------------------\n\n");
		YetiX.logText.append(" -----------------------------\n");
		YetiX.logText.append(" ** Summary of interactions **\n");
		YetiX.logText.append(" -----------------------------\n");
		YetiX.logText.append(String.format(" Number of atoms     :%8d\n", YetiX.natom));
		YetiX.logText.append(String.format(" 1-2 type            :%8d\n", YetiX.nbond - nbx));
		YetiX.logText.append(String.format(" 1-3 type            :%8d\n", YetiX.nangle - nax));
		YetiX.logText.append(String.format(" 1-4 std.type        :%8d\n", YetiX.ntors - ntx));
		YetiX.logText.append(String.format(" 1-4 aromatic ring   :%8d\n", n14));
		YetiX.logText.append(String.format(" Non-bonded          :%8d\n", nnb + nbx + nax + ntx));
		YetiX.logText.append(" -----------------------------\n");
		YetiX.logText.append(String.format(" T o t a l           :%8d\n", YetiX.natom*(YetiX.natom - 1)/2));
		YetiX.logText.append(" -----------------------------\n");
		YetiX.logText.append(" Sorting bonded interactions ...\n");
	
		//  Sort by pair index
		for (n=1; n < nbi; n++) {
	        // Exchange sort on the pair index with the type moved along, giving ascending pair
	        // indices at a cost quadratic in nbi.
	        for (m=n+1; m <= nbi; m++) {
	            if (intpar[n][0] > intpar[m][0]) {
	            	t = intpar[n][0];
	            	intpar[n][0] = intpar[m][0];
	            	intpar[m][0] = t;
	            	t = intpar[n][1];
	            	intpar[n][1] = intpar[m][1];
	            	intpar[m][1] = t;
	            }
	        }
		}

		// The scratch file name is relative, so it is written into the process working directory.
		File f = new File("eminscratch.xyz");
		// write out scratch file
		PrintWriter pw = null;
		try {
			Writer fw = new FileWriter(f);
			Writer bw = new BufferedWriter(fw);
			pw = new PrintWriter(bw);
			// Layout: bond, angle and torsion counts, the torsion quadruples, then the pair count
			// and each pair index with its type.
			pw.println(String.format("%8d", YetiX.nbond));
			pw.println(String.format("%8d", YetiX.nangle));
			pw.println(String.format("%8d", YetiX.ntors));
			for (n=1; n <= YetiX.ntors; n++) {
				pw.println(String.format("%6d %6d %6d %6d", 
						YetiX.torsions[n][0], YetiX.torsions[n][1], YetiX.torsions[n][2], YetiX.torsions[n][3]));
			}
			pw.println(String.format("%8d", nbi));
			for (n=1; n <= nbi; n++) {
				pw.println(String.format("%8d %8d", 
						intpar[n][0], intpar[n][1]));
			}
			pw.flush();
		} catch (IOException e) {
	          JOptionPane.showMessageDialog(null, "Error writing scratch file", "Error",  JOptionPane.ERROR_MESSAGE);
	          return;	
		} finally {
      		if (pw != null)
      			pw.close();
		}
	}
	// vector methods
	public static double distanceSquare(double [] v1, double [] v2) {
		// Returns the squared distance; callers compare it with squared cutoffs, so no square root
		// is needed.
		double dd = 0;
		for (int i=0; i < 3; i++) {
			double d = v1[i] - v2[i];
			dd += d*d;
		}
		return dd;
	}

}
