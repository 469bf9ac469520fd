public class Minimize {

	/**
	 * Builds asctor from torsions, one parameter set per central bond. Each row holds four atom
	 * indices, barrier times 1000, periodicity and phase times 1000. Bonds found in the ntp table
	 * use those values; the rest get defaults by hybridization.
	 */
	public static void torsionList() {

		int n;

		YetiX.logText.append(" Generating torsion list ...\n");

		// The count restarts at zero, so each call rebuilds the list from scratch.
		YetiX.nator = 0;

		// Negated entries mark torsions whose central bond already has parameters
		for (int l = 1; l <= YetiX.ntors; l++) {
			for (int j = 0; j < 4; j++) {
				YetiX.torsions[l][j] = Math.abs(YetiX.torsions[l][j]);
			}
		}

		// Each torsion stays positive until it or a torsion on the same central bond is matched.
		for (n = 1; n <= YetiX.ntors; n++) {
			for (int m = 1; m <= YetiX.ntp; m++) {
				// A negative entry means another torsion on the same central bond already got
				// parameters. Only the first torsion seen for each bond is stored.
				if (YetiX.torsions[n][0] > 0) {

					if (YetiX.arnam[YetiX.torsions[n][0]][0].equals(YetiX.aaatm[m][0])
							&& YetiX.arnam[YetiX.torsions[n][1]][0].equals(YetiX.aaatm[m][1])
							&& YetiX.arnam[YetiX.torsions[n][2]][0].equals(YetiX.aaatm[m][2])
							&& YetiX.arnam[YetiX.torsions[n][3]][0].equals(YetiX.aaatm[m][3])) {
						YetiX.nator++;
						// The count is checked after the increment and before the write, so this
						// fires when the count reaches 12000.
						if (YetiX.nator >= 12000) {
							YetiX.overload("emin:Too many torsions");
						}
						YetiX.asctor[YetiX.nator][0] = YetiX.torsions[n][0];
						YetiX.asctor[YetiX.nator][1] = YetiX.torsions[n][1];
						YetiX.asctor[YetiX.nator][2] = YetiX.torsions[n][2];
						YetiX.asctor[YetiX.nator][3] = YetiX.torsions[n][3];
						// Casting to int truncates toward zero, so a barrier of 1.2345 becomes
						// 1234. The barrier is kept non-negative, and the periodicity drops any
						// fraction.
						YetiX.asctor[YetiX.nator][4] = Math.abs((int) (1000d * YetiX.ascpar[m][0]));
						YetiX.asctor[YetiX.nator][5] = (int) YetiX.ascpar[m][1];
						YetiX.asctor[YetiX.nator][6] = (int) (1000d * YetiX.ascpar[m][2]);
						// Negates every torsion on this central bond in either direction,
						// including torsion n itself. All of them flip together, so they stay
						// negative and both passes skip them.
						for (int l = 1; l <= YetiX.ntors; l++) {
							if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][1]
									&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][2]) {
								for (int j = 0; j < 4; j++) {
									YetiX.torsions[l][j] = -YetiX.torsions[l][j];
								}
							} else if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][2]
									&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][1]) {
								for (int j = 0; j < 4; j++) {
									YetiX.torsions[l][j] = -YetiX.torsions[l][j];
								}
							}
						}
						// The first matching row wins, and for each row the forward order is tried
						// before the reversed one.
						break;
					} else if (YetiX.arnam[YetiX.torsions[n][3]][0].equals(YetiX.aaatm[m][0])
							&& YetiX.arnam[YetiX.torsions[n][2]][0].equals(YetiX.aaatm[m][1])
							&& YetiX.arnam[YetiX.torsions[n][1]][0].equals(YetiX.aaatm[m][2])
							&& YetiX.arnam[YetiX.torsions[n][0]][0].equals(YetiX.aaatm[m][3])) {
						YetiX.nator++;
						if (YetiX.nator >= 12000) {
							YetiX.overload("emin:Too many torsions");
						}
						// In a reversed match the atoms are stored in reverse, so the stored order
						// lines up with the parameter row.
						YetiX.asctor[YetiX.nator][0] = YetiX.torsions[n][3];
						YetiX.asctor[YetiX.nator][1] = YetiX.torsions[n][2];
						YetiX.asctor[YetiX.nator][2] = YetiX.torsions[n][1];
						YetiX.asctor[YetiX.nator][3] = YetiX.torsions[n][0];
						YetiX.asctor[YetiX.nator][4] = Math.abs((int) (1000d * YetiX.ascpar[m][0]));
						YetiX.asctor[YetiX.nator][5] = (int) YetiX.ascpar[m][1];
						YetiX.asctor[YetiX.nator][6] = (int) (1000d * YetiX.ascpar[m][2]);
						for (int l = 1; l <= YetiX.ntors; l++) {
							if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][1]
									&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][2]) {
								for (int j = 0; j < 4; j++) {
									YetiX.torsions[l][j] = -YetiX.torsions[l][j];
								}
							} else if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][2]
									&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][1]) {
								for (int j = 0; j < 4; j++) {
									YetiX.torsions[l][j] = -YetiX.torsions[l][j];
								}
							}
						}
						break;
					}

				}
			}
		}

		YetiX.logText.append(String.format(" %d torsions defined in yeti.par\n", YetiX.nator));
		YetiX.wlog(String.format(" %d torsions defined in yeti.par\n", YetiX.nator));

		int naprx = 0;
		int hyb1;
		int hyb2;
		String at1;
		String at2;
		for (n = 1; n <= YetiX.ntors; n++) {
			// Torsions still positive here have no parameter row for their central bond.
			if (YetiX.torsions[n][0] > 0) {
				YetiX.wlog(String.format(
						" No torsional parameters for %5d %-15s: %-4s %-4s %-4s %-4s (%5d %5d %5d %5d)\n",
						YetiX.arnum[YetiX.torsions[n][0]][0], YetiX.arlab[YetiX.torsions[n][0]],
						YetiX.arnam[YetiX.torsions[n][0]][0], YetiX.arnam[YetiX.torsions[n][1]][0],
						YetiX.arnam[YetiX.torsions[n][2]][0], YetiX.arnam[YetiX.torsions[n][3]][0],
						YetiX.arnum[YetiX.torsions[n][0]][0], YetiX.arnum[YetiX.torsions[n][1]][0],
						YetiX.arnum[YetiX.torsions[n][2]][0], YetiX.arnum[YetiX.torsions[n][3]][0]));
				hyb2 = 0;
				hyb1 = 0;
				at1 = YetiX.arnam[YetiX.torsions[n][1]][0];
				at2 = YetiX.arnam[YetiX.torsions[n][2]][0];
				// Central atom classes: 1 for C1 and N1, 2 for the listed planar types, 3 for any
				// other name.
				if (at1.equals("C1") || at1.equals("N1")) {
					hyb1 = 1;
				} else if (at1.equals("C") || at1.equals("CA") || at1.equals("CB") 
						|| at1.equals("C*") || at1.equals("CC") || at1.equals("CM")
						|| at1.equals("CN") || at1.equals("CC") || at1.equals("CV") 
						|| at1.equals("CE") || at1.equals("CF") || at1.equals("CG")
						|| at1.equals("CI") || at1.equals("CJ") || at1.equals("CR")
						|| at1.equals("CW")) {
					hyb1 = 2;
				} else if (at1.equals("N") || at1.equals("NA") || at1.equals("NB")
						|| at1.equals("N2")|| at1.equals("NC") || at1.equals("N*")
						|| at1.equals("NE")) {
					hyb1 = 2;
				} else if (at1.equals("OB") || at1.equals("OC") || at1.equals("OX")) {
					hyb1 = 2;
				} else if (at1.equals("SR")) {
					hyb1 = 2;
				} else {
					hyb1 = 3;
				}
				// An OH central atom bonded to an atom named C counts as class 2.
				if (at1.equals("OH")) {
					for (int k = 1; k <= YetiX.nbond; k++) {
						if ((YetiX.bonds[k][0] == YetiX.torsions[n][1]
								&& YetiX.arnam[YetiX.bonds[k][1]][0].equals("C"))
								|| (YetiX.bonds[k][1] == YetiX.torsions[n][1]
								&& YetiX.arnam[YetiX.bonds[k][0]][0].equals("C"))) {
							hyb1 = 2;
							break;
						} else {
							if (at1.equals("OE")) {
								for (k = 1; k <= YetiX.nbond; k++) {
									if ((YetiX.bonds[k][0] == YetiX.torsions[n][1]
											&& YetiX.arnam[YetiX.bonds[k][1]][0].equals("CA"))
											|| (YetiX.bonds[k][1] == YetiX.torsions[n][1]
											&& YetiX.arnam[YetiX.bonds[k][0]][0].equals("CA"))) {
										hyb1 = 2;
										break;
									}
								}
							}
						}
					}
				}
				if (at2.equals("C1") || at2.equals("N1")) {
					hyb2 = 1;
				} else if (at2.equals("C") || at2.equals("CA") || at2.equals("CB") 
						|| at2.equals("C*") || at2.equals("CC") || at2.equals("CM")
						|| at2.equals("CN") || at2.equals("CC") || at2.equals("CV") 
						|| at2.equals("CE") || at2.equals("CF") || at2.equals("CG")
						|| at2.equals("CI") || at2.equals("CJ") || at2.equals("CR")
						|| at2.equals("CW")) {
					hyb2 = 2;
				} else if (at2.equals("N") || at2.equals("NA") || at2.equals("NB")
						|| at2.equals("N2")|| at2.equals("NC") || at2.equals("N*")
						|| at2.equals("NE")) {
					hyb2 = 2;
				} else if (at2.equals("OB") || at2.equals("OC") || at2.equals("OX")) {
					hyb2 = 2;
				} else if (at2.equals("SR")) {
					hyb2 = 2;
				} else {
					hyb2 = 3;
				}
				if (at2.equals("OH")) {
					for (int k = 1; k <= YetiX.nbond; k++) {
						if ((YetiX.bonds[k][0] == YetiX.torsions[n][2]
								&& YetiX.arnam[YetiX.bonds[k][1]][0].equals("C"))
								|| (YetiX.bonds[k][1] == YetiX.torsions[n][2]
								&& YetiX.arnam[YetiX.bonds[k][0]][0].equals("C"))) {
							hyb2 = 2;
							break;
						} else {
							if (at2.equals("OE")) {
								for (k = 1; k <= YetiX.nbond; k++) {
									if ((YetiX.bonds[k][0] == YetiX.torsions[n][2]
											&& YetiX.arnam[YetiX.bonds[k][1]][0].equals("CA"))
											|| (YetiX.bonds[k][1] == YetiX.torsions[n][2]
											&& YetiX.arnam[YetiX.bonds[k][0]][0].equals("CA"))) {
										hyb2 = 2;
										break;
									}
								}
							}
						}
					}
				}
				YetiX.nator++;
				if (YetiX.nator >= 12000) {
					YetiX.overload("emin:Too many torsions");
				}
				naprx++;
				YetiX.asctor[YetiX.nator][0] = YetiX.torsions[n][0];
				YetiX.asctor[YetiX.nator][1] = YetiX.torsions[n][1];
				YetiX.asctor[YetiX.nator][2] = YetiX.torsions[n][2];
				YetiX.asctor[YetiX.nator][3] = YetiX.torsions[n][3];
				// For 2–2: barrier 7.5 if an end atom name starts with H or a central atom is OE,
				// else 15; periodicity 2; phase 180. For 3–3: barrier 2 with an H end atom, else
				// 4; periodicity 3; phase 0. Any other pair gets a zero barrier.
				if (hyb1 == 2 && hyb2 == 2) {
					if (YetiX.arnam[YetiX.torsions[n][0]][0].charAt(0) == 'H'
							|| YetiX.arnam[YetiX.torsions[n][3]][0].charAt(0) == 'H') {
						YetiX.asctor[YetiX.nator][4] = 7500;
					} else {
						if (at1.equals("OE") || at2.equals("OE")) {
							YetiX.asctor[YetiX.nator][4] = 7500;
						} else {
							YetiX.asctor[YetiX.nator][4] = 15000;
						}
					}
					YetiX.asctor[YetiX.nator][5] = 2;
					YetiX.asctor[YetiX.nator][6] = 180000;
				} else if (hyb1 == 3 && hyb2 == 3) {
					if (YetiX.arnam[YetiX.torsions[n][0]][0].charAt(0) == 'H'
							|| YetiX.arnam[YetiX.torsions[n][3]][0].charAt(0) == 'H') {
						YetiX.asctor[YetiX.nator][4] = 2000;
					} else {
						YetiX.asctor[YetiX.nator][4] = 4000;
					}
					YetiX.asctor[YetiX.nator][5] = 3;
					YetiX.asctor[YetiX.nator][6] = 0;
				} else {
					YetiX.asctor[YetiX.nator][4] = 0;
					YetiX.asctor[YetiX.nator][5] = 3;
					YetiX.asctor[YetiX.nator][6] = 0;
				}
				// Marks the other torsions on this bond too, so the bond is approximated only
				// once.
				for (int l = 1; l <= YetiX.ntors; l++) {
					if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][1]
							&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][2]) {
						for (int j = 0; j < 4; j++) {
							YetiX.torsions[l][j] = -YetiX.torsions[l][j];
						}
					} else if (YetiX.asctor[YetiX.nator][1] == YetiX.torsions[l][2]
							&& YetiX.asctor[YetiX.nator][2] == YetiX.torsions[l][1]) {
						for (int j = 0; j < 4; j++) {
							YetiX.torsions[l][j] = -YetiX.torsions[l][j];
						}
					}
				}
				YetiX.wlog(String.format(" Torsion is of type sp%d - sp%d: barrier = %.3f, periodicity = %d, phase shift = %.3f\n",
						hyb1, hyb2, YetiX.asctor[YetiX.nator][4] / 1000d, YetiX.asctor[YetiX.nator][5],
						YetiX.asctor[YetiX.nator][6] / 1000d));
			}
		}
		YetiX.wlog(String.format(" %d torsions approximated from hybrydization type\n", naprx));
		YetiX.logText.append(String.format(" %d torsions approximated from hybrydization type\n", naprx));
		// Scrolls the log view to its end.
		YetiX.logText.setCaretPosition(YetiX.logText.getDocument().getLength());

	}

}
