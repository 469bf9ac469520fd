import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.prefs.Preferences;
import javax.media.opengl.GLEventListener;
import javax.swing.JOptionPane;

/**
 * YetiX : Yeti program with graphics
 * 
 * This is the main class of the YetiX program.
 */
public class YetiX extends WindowAdapter implements ActionListener, GLEventListener,
		KeyListener, MouseListener, MouseMotionListener, ComponentListener {

	/**
	 * 1: Mac OS X
	 */
	static int systemIndicator = 1;

	// rendering variables:
	static int frameWidth = 1200;
	static int frameHeight = 800;
	static int posX = 15;
	static int posY = 30;

	static int howManyColors;
	static float[] backColor = new float[4];

	static TransferType transfer;

	// default file names:
	static String userFilePath;
	static String exeDirectory;

	// color table:
	static String[] colName = new String[30];

	// log file entries:
	static FileWriter log;
	static String logFileName = "none";

	// mouse movement:
	static double[] move = new double[3];
	static double[] fix = new double[3];
	static double[] dc = new double[3];
	static double[][] rot = new double[3][3];
	/**
	 * deltaAngle, step, clipRadius, wsRadius and bumpFact get their defaults in
	 * initPreferenceVariables and are persisted by savePreferences.
	 */
	static double deltaAngle;
	static double step;
	static double clipRadius;
	static double wsRadius;
	static double bumpFact;

	// displayed atoms and bonds:
	static DisplayAtom[] atom = new DisplayAtom[12000];
	static DisplayBond[] bond = new DisplayBond[12000];

	// yeti.par metal parameters (MTL: section):
	static String[][] metparnam1 = new String[75][2];
	static int[] metparcn1 = new int[75];
	static double[][] metparr0e01 = new double[75][2];
	static int nmetpar1;

	// yeti.par CTF: section:
	static String[] metparnam2 = new String[75];
	static int[] metparcn2 = new int[75];
	static double[][] metparfr2 = new double[6][75];
	static int nmetpar2;

	// atom type IDs:
	static String[][] vdwtyp = new String[100][21];
	static int[] vdweqv = new int[100];

	// Lennard-Jones coefficients of the whole system:
	static double[][][] vdwcoe = new double[100][100][2];
	/**
	 * Type numbers run from 1 to ntype, and index 0 of the per-type arrays is unused.
	 */
	static int ntype; // number of atom types

	// vdw parameters:
	static double[][] vdwpar = new double[100][2];
	// hbo parameters:
	static double[][] hbopar = new double[10][2];
	// vdw radii:
	static double[] vdwrad = new double[100];

	// acceptor type IDs:
	static String[][] acctyp = new String[100][21];
	static int[] acceqv = new int[100];
	static int[] accpar = new int[100];
	static int nactyp; // number of acceptor types

	// TOR: section entries:
	static String[][] aaatm = new String[18000][4];
	static double[][] ascpar = new double[18000][3];
	static int ntp; // number of TOR: entries

	// color table values:
	static float[][] col = new float[30][4];

	/**
	 * This value and the cut-off switches below come from the CUT: section of yeti.par.
	 */
	static double eps; // electrostatic dielectric constant
	static double f14; // reduction of 1-4 electrostatic interaction
	static double rms1c; // Tors converg. criterion (state)
	static double rms2c; // Rot converg. criterion (state)
	static double rms3c; // Trans conv. criterion (state)
	static double tormin; // RMS stepsize for Tors (state)
	static double rotmin; // RMS stepsize for Rot (state)
	static double trxmin; // RMS stepsize for Trans (state)
	static double erec; // Obligatory gradient recalc.
	static int nsd; // Number of steepest dsct.
	static char frzflg; // Freeze IVOS switch
	static double frzfac; // upper threshold for freezing

	// variables for Monte Carlo minimization:
	static double mc_tor; // Max. change in Torsion angle
	static double mc_rot; // Max. change in orientation
	static double mc_trs; // Max. change in transl.

	static double eele_wgt; // electrostatic energy weight
	static double evdw_wgt; // vdw energy weight
	static double ehbd_wgt; // hb energy weight
	static double emet_wgt; // metal-ligand energy weight
	static double etor_wgt; // torsional energy weight
	static double[][] hbocoe = new double[10][3];
	static double sw11, sw12, sw21, sw22, sw31, sw32, sw41, sw42;
	// maximum number of optimization cycles:
	static int maxcyc;
	// energy convergence criterion:
	static double econv;

	static double vdwf; // protein-protein vdw factor
	static double hbf; // protein-protein hbond factor
	static double slice;

	static double neighbourDist;
	static double dminHBond;
	static double dmaxHBond;
	static double dminHydContact;
	static double dmaxHydContact;
	static double sr;

	static char ctflg;
	static char dynflg;
	static char ctdflg;
	static char reftyp;
	static char svflg;
	static char zsvflg;
	static char scanflg;

	static double solv_rad;

	static int nconstr;
	static double[] r0_constr = new double[100];
	static double[] k_constr = new double[100];

	/**
	 * Each of these lists holds one trimmed line per entry from its data file in exeDirectory,
	 * filled once at start-up.
	 */
	static ArrayList<String> resNames = new ArrayList<String>(20);

	static ArrayList<String> watNames = new ArrayList<String>(20);

	static ArrayList<String> metalNames = new ArrayList<String>(20);

	static ArrayList<String> ligNames = new ArrayList<String>(20);

	/**
	 * Registers this class for events on the Macintosh
	 * 
	 */
	public void registerForMacOSXEvents() {
		if (systemIndicator == 1) {

			try {
				// register quit() as the handler for the application quit event
				OSXAdapter.setQuitHandler(this,
						getClass().getDeclaredMethod("quit", (Class[]) null));
			} catch (Exception ex) {
				System.err.println("Error while loading OSXAdapter: ");
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * 
	 * Quit of the program
	 */
	public boolean quit() {
		// Preferences are saved before the confirmation dialog, so they are written even if the
		// user declines to quit.
		savePreferences();
		if(log != null){
			try {
				log.flush();
				log.close();
				if(logFileName.equals("none")){
					File f = new File(logFileName);
					f.delete();
				}
				File f = new File ("eminscratch.xyz");
				f.delete();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, "Could not close log file", "Warning",
						JOptionPane.WARNING_MESSAGE);
			}
		}
		// This dialog has no parent window, so it is centred on screen and blocks until answered.
		int option = JOptionPane.showConfirmDialog(null,
				"Are you sure you want to quit ?", "Quit ?",
				JOptionPane.YES_NO_OPTION);
		if (option == JOptionPane.NO_OPTION) {
			try {
				// When the user cancels, the log is reopened under the same name. FileWriter
				// without append truncates the file, so earlier entries are lost.
				log = new FileWriter(logFileName);
			} catch (IOException e) {
				
			}
			return false;
		}
		// Closing the dialog gives neither YES nor NO, so quitting then also returns false. The
		// log has already been closed on that path.
		return option == JOptionPane.YES_OPTION;
	}

	private void prepareProgram() {
		// Order matters here. Defaults are set first so that applyPreferences can overwrite them
		// with stored values. readYetiParFile then needs userFilePath, and readDataFiles needs
		// exeDirectory, both set by that time.
		initPreferenceVariables();
		initGlobalVariables();
		applyPreferences();

		readDataFiles();

		readYetiParFile();
	}

	
	private void initGlobalVariables() {
		transfer = new TransferType();
		// clear move vectors:
		for (int i = 0; i < 3; i++) {
			// fix starts at 1.0 for each axis while move and dc start at 0. rot starts as the 3x3
			// identity, which means no rotation.
			move[i] = 0.0;
			fix[i] = 1.0;
			dc[i] = 0.0;
			for (int j = 0; j < 3; j++) {
				if (i == j) {
					rot[i][j] = 1.0;
				} else {
					rot[i][j] = 0.0;
				}
			}
		}

		// All 12000 display slots are created up front, so code that indexes atom or bond never
		// meets a null entry within this range.
		for (int i = 0; i < 12000; i++) {
			atom[i] = new DisplayAtom();
		}
		for (int i = 0; i < 12000; i++) {
			bond[i] = new DisplayBond();
		}

		// default atom strain constraint:
		nconstr = 0;
		// All 100 constraint slots get default distance 3.0 and force constant 10, but nconstr=0
		// means none is active yet.
		for (int i = 0; i < 100; i++) {
			r0_constr[i] = 3.0;
			k_constr[i] = 10.;
		}

		// default colors:
		colName[0] = "white";
		// Every default colour has alpha 1.0. Entries 20..29 of the 30-slot table stay free, and
		// howManyColors marks where new colours go.
		col[0] = new float[] { 1.0f, 1.0f, 1.0f, 1.0f };
		colName[1] = "black";
		col[1] = new float[] { 0.0f, 0.0f, 0.0f, 1.0f };
		colName[2] = "green";
		col[2] = new float[] { 0.0f, 0.63f, 0.0f, 1.0f };
		colName[3] = "blue";
		col[3] = new float[] { 0.0f, 0.0f, 0.83f, 1.0f };
		colName[4] = "red";
		col[4] = new float[] { 0.86f, 0.03f, 0.03f, 1.0f };
		colName[5] = "lightgray";
		col[5] = new float[] { 0.75f, 0.75f, 0.75f, 1.0f };
		colName[6] = "mediumgray";
		col[6] = new float[] { 0.5f, 0.5f, 0.5f, 1.0f };
		colName[7] = "darkgray";
		col[7] = new float[] { 0.23f, 0.23f, 0.23f, 1.0f };
		colName[8] = "sea";
		col[8] = new float[] { 0.0f, 0.46f, 1.0f, 1.0f };
		colName[9] = "skyblue";
		col[9] = new float[] { 0.4f, 0.68f, 1.0f, 1.0f };
		colName[10] = "brightgreen";
		col[10] = new float[] { 0.0f, 1.0f, 0.02f, 1.0f };
		colName[11] = "bluegreen";
		col[11] = new float[] { 0.01f, 0.78f, 0.62f, 1.0f };
		colName[12] = "cyan";
		col[12] = new float[] { 0.0f, 1.0f, 1.0f, 1.0f };
		colName[13] = "magenta";
		col[13] = new float[] { 0.95f, 0.03f, 0.52f, 1.0f };
		colName[14] = "orange";
		col[14] = new float[] { 1.0f, 0.39f, 0.01f, 1.0f };
		colName[15] = "pink";
		col[15] = new float[] { 1.0f, 0.75f, 0.80f, 1.0f };
		colName[16] = "yellow";
		col[16] = new float[] { 0.98f, 0.95f, 0.02f, 1.0f };
		colName[17] = "beige";
		col[17] = new float[] { 1.0f, 0.77f, 0.51f, 1.0f };
		colName[18] = "brown";
		col[18] = new float[] { 0.58f, 0.16f, 0.07f, 1.0f };
		colName[19] = "violet";
		col[19] = new float[] { 0.5f, 0.0f, 1.0f, 1.0f };
		howManyColors = 20;
	}

	private void readDataFiles() {
		String filePath;
		File file;
		FileReader fr;
		BufferedReader br;
		String line;

		// exeDirectory is joined without a separator, so it must already end with one. A missing
		// file ends the program. Blank lines are kept as empty names.
		filePath = exeDirectory + "RecResNames";
		file = new File(filePath);
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null, "Could not open file <RecResNames>", "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				line = line.trim();
				resNames.add(line);
			}
			fr.close();
			br.close();
		} catch (IOException e) {

		}

		filePath = exeDirectory + "RecWat";
		file = new File(filePath);
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null, "Could not open file <RecWat>", "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				line = line.trim();
				watNames.add(line);
			}
			fr.close();
			br.close();
		} catch (IOException e) {

		}
		filePath = exeDirectory + "Metals";
		file = new File(filePath);
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null, "Could not open file <Metals>", "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				line = line.trim();
				metalNames.add(line);
			}
			fr.close();
			br.close();
		} catch (IOException e) {

		}
		filePath = exeDirectory + "MetalLigands";
		file = new File(filePath);
		if (!file.exists()) {
			JOptionPane.showMessageDialog(null, "Could not open file <MetalLigands>", "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				line = line.trim();
				ligNames.add(line);
			}
			fr.close();
			br.close();
		} catch (IOException e) {

		}
	}

	/**
	 * Method to read force field parameter file and store data in appropriate
	 * arrays.
	 * 
	 * 
	 */
	public static void readYetiParFile() {

		// Get parameter file:
		String filePath;
		// Each section below is found by rereading the file from the start, so sections may appear
		// in any order, and a header keyword counts wherever it appears in a line because of
		// contains().
		filePath = userFilePath + "/YetiLibrary/yeti.par";
		File file = new File(filePath);

		if (!file.exists()) {
			JOptionPane.showMessageDialog(null, "Could not open file <yeti.par>", "Error",
					JOptionPane.ERROR_MESSAGE);
			System.exit(0);
		}

		FileReader fr;
		BufferedReader br;
		String line;
		String[] s;

		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (line.contains("CUT:")) {
					// A section must be closed by a line starting with END. If the file ends
					// first, readLine returns null and trim() throws, which the IOException
					// handler does not catch.
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							break;
						} else {
							if (s[0].equals("switchee")) {
								sw11 = Double.parseDouble(s[1]);
								sw12 = Double.parseDouble(s[2]);
							} else {
								if (s[0].equals("switchvdw")) {
									sw21 = Double.parseDouble(s[1]);
									sw22 = Double.parseDouble(s[2]);
								} else {
									if (s[0].equals("switchhb")) {
										sw31 = Double.parseDouble(s[1]);
										sw32 = Double.parseDouble(s[2]);
									} else {
										if (s[0].equals("switchmet")) {
											sw41 = Double.parseDouble(s[1]);
											sw42 = Double.parseDouble(s[2]);
										} else {
											if (s[0].equals("dielectric")) {
												eps = Double.parseDouble(s[1]);
											} else {
												if (s[0].equals("fact14")) {
													f14 = Double
															.parseDouble(s[1]);
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			fr.close();
			br.close();

			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (line.contains("CONV:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							break;
						} else {
							if (s[0].equals("convtor")) {
								rms1c = Double.parseDouble(s[1]);
							} else {
								if (s[0].equals("convrot")) {
									rms2c = Double.parseDouble(s[1]);
								} else {
									if (s[0].equals("convtrans")) {
										rms3c = Double.parseDouble(s[1]);
									} else {
										if (s[0].equals("shifttor")) {
											tormin = Double.parseDouble(s[1]);
										} else {
											if (s[0].equals("shiftrot")) {
												rotmin = Double
														.parseDouble(s[1]);
											} else {
												if (s[0].equals("shifttrans")) {
													trxmin = Double
															.parseDouble(s[1]);
												} else {
													if (s[0]
															.equals("convenerg")) {
														econv = Double
																.parseDouble(s[1]);
													} else {
														if (s[0]
																.equals("conhgrad")) {
															nsd = Integer
																	.parseInt(s[1]);
														} else {
															if (s[0]
																	.equals("update")) {
																erec = Double
																		.parseDouble(s[1]);
															} else {
																if (s[0]
																		.equals("freeze")) {
																	if (s[1]
																			.equals("yes")) {
																		frzflg = 'y';
																	} else {
																		frzflg = 'n';
																	}
																} else {
																	if (s[0].equals("freezecrit")) {
																		frzfac = Double
																				.parseDouble(s[1]);
																	} else {
																		if (s[0]
																				.equals("maxcycle")) {
																			maxcyc = Integer
																					.parseInt(s[1]);
																		} else {
																			if (s[0]
																					.equals("montecarlo")) {
																				mc_tor = Double
																						.parseDouble(s[1]);
																				mc_rot = Double
																						.parseDouble(s[2]);
																				mc_trs = Double
																						.parseDouble(s[3]);
																			} else {
																				if (s[0]
																						.equals("ehv_weights")) {
																					eele_wgt = Double
																							.parseDouble(s[1]);
																					evdw_wgt = Double
																							.parseDouble(s[2]);
																					ehbd_wgt = Double
																							.parseDouble(s[3]);
																					emet_wgt = Double
																							.parseDouble(s[4]);
																					etor_wgt = Double
																							.parseDouble(s[1]);
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
			fr.close();
			br.close();

			int n = 0;
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (line.contains("MTL:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							nmetpar1 = n;
							break;
						} else {
							// Entries are stored from index 1 because n is raised before use.
							// Index 0 stays empty and nmetpar1 equals the last filled index. With
							// 75 slots, at most 74 rows fit.
							n++;
							metparnam1[n][0] = s[0];
							metparnam1[n][1] = s[1];
							metparcn1[n] = Integer.parseInt(s[2]);
							metparr0e01[n][0] = Double.parseDouble(s[3]);
							metparr0e01[n][1] = Double.parseDouble(s[4]);
						}
					}
				}
			}
			fr.close();
			br.close();

			n = 0;
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (line.contains("CTF:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							nmetpar2 = n;
							break;
						} else {
							// Entries start at index 1, as in MTL:. The six values go into the
							// first dimension of metparfr2, so each entry is a column, not a row.
							n++;
							metparnam2[n] = s[0];
							metparcn2[n] = Integer.parseInt(s[1]);
							metparfr2[0][n] = Double.parseDouble(s[2]);
							metparfr2[1][n] = Double.parseDouble(s[3]);
							metparfr2[2][n] = Double.parseDouble(s[4]);
							metparfr2[3][n] = Double.parseDouble(s[5]);
							metparfr2[4][n] = Double.parseDouble(s[6]);
							metparfr2[5][n] = Double.parseDouble(s[7]);
						}
					}
				}
			}
			fr.close();
			br.close();

			int m = 0;
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (line.contains("LPD:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							break;
						} else {
							// An LPD: line holds an integer parameter, then the type names, then
							// END on the same line. For example, "3 O OH END" stores
							// acctyp[m][1]="O" and acctyp[m][2]="OH", and acceqv[m] becomes 2.
							m++;
							accpar[m] = Integer.parseInt(s[0]);
							n = 0;
							// There is no bound on this loop other than the END token, so a line
							// without END runs past the end of s.
							while (true) {
								n++;
								if (s[n].equals("END")) {
									acceqv[m] = n - 1;
									break;
								} else {
									acctyp[m][n] = s[n];
								}
							}
						}
					}
				}

			}
			nactyp = m;
			fr.close();
			br.close();

			n = 0;
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (line.contains("TOR:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							break;
						} else {
							// A TOR: line needs four atom names and then three numbers. Rows start
							// at index 1 and ntp equals the last index.
							n++;
							aaatm[n][0] = s[0];
							aaatm[n][1] = s[1];
							aaatm[n][2] = s[2];
							aaatm[n][3] = s[3];
							ascpar[n][0] = Double.parseDouble(s[4]);
							ascpar[n][1] = Double.parseDouble(s[5]);
							ascpar[n][2] = Double.parseDouble(s[6]);
						}
					}

				}
			}
			ntp = n;
			fr.close();
			br.close();

			m = 0;
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (line.contains("VDW:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							break;
						} else {
							// A VDW: line holds radius, well depth, type names, END. For example,
							// "1.9 0.1 C CA END" stores types C and CA at [m][1] and [m][2] and
							// sets vdweqv[m]=2. Type numbers m start at 1.
							m++;
							vdwpar[m][0] = Double.parseDouble(s[0]);
							vdwpar[m][1] = Double.parseDouble(s[1]);
							n = 0;
							while (!s[n + 2].equals("END")) {
								n++;
								vdwtyp[m][n] = s[n + 1];
							}
							vdweqv[m] = n;
						}
					}

				}
			}
			ntype = m;
			fr.close();
			br.close();

			// Only indices 1..ntype are filled. Index 0 keeps its zero default.
			for (n = 1; n <= ntype; n++) {
				vdwrad[n] = vdwpar[n][0];
			}

			// LJ - parameter:
			for (n = 1; n <= ntype; n++) {
				for (m = 1; m <= ntype; m++) {
					double ri = vdwpar[n][0];
					double ei = vdwpar[n][1];
					double rj = vdwpar[m][0];
					double ej = vdwpar[m][1];
					// eij is the negative geometric-mean well depth, so both coefficients come out
					// positive. The 12-6 term A/r^12 - B/r^6 then has its minimum at r = ri+rj
					// with depth -sqrt(ei*ej). For ri=rj=1 and ei=ej=0.1: eij=-0.1,
					// A=0.1*4096=409.6, B=2*0.1*64=12.8.
					double eij = -Math.sqrt(ei * ej);
					vdwcoe[n][m][0] = -1.0 * eij * Math.pow(ri + rj, 12);
					vdwcoe[n][m][1] = -2.0 * eij * Math.pow(ri + rj, 6);
				}
			}

			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				if (line.contains("HBO:")) {
					// The HBO: header must be followed by exactly nine data lines with no END.
					// They fill indices 1..9 of the ten slots.
					for (n = 1; n <= 9; n++) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						hbopar[n][0] = Double.parseDouble(s[0]);
						hbopar[n][1] = Double.parseDouble(s[1]);
						// The well depth is forced negative whatever sign the file uses, which
						// keeps both 12-10 coefficients positive.
						hbopar[n][1] = -Math.abs(hbopar[n][1]);
						// These are 12-10 coefficients: C/r^12 - D/r^10 has its minimum at r0 with
						// value hbopar[n][1]. For r0=2 and depth -1: C=5*4096=20480,
						// D=6*1024=6144, and at r=2 the sum is 5-6=-1.
						hbocoe[n][1] = -5.0 * hbopar[n][1]
								* Math.pow(hbopar[n][0], 12);
						hbocoe[n][2] = -6.0 * hbopar[n][1]
								* Math.pow(hbopar[n][0], 10);
					}
				}
			}
			fr.close();
			br.close();

		} catch (IOException e) {

		}
		// This runs even when reading failed part way, so it shows whatever was parsed up to that
		// point.
		printYetiPar();

	}

	/**
	 * Method to set the default values of the preference variables.
	 * 
	 */
	private void initPreferenceVariables() {
		// The default background is black with alpha 0.
		backColor[0] = 0.f;
		backColor[1] = 0.f;
		backColor[2] = 0.f;
		backColor[3] = 0.f;
		deltaAngle = 4.;
		step = 0.1;
		vdwf = 0.891;
		hbf = 0.913;
		slice = 8.;
		neighbourDist = 4.;
		dminHBond = 1.6;
		dmaxHBond = 2.2;
		dminHydContact = 3.25;
		dmaxHydContact = 4.25;
		sr = 8.;
		wsRadius = 6.;
		bumpFact = 0.891;
		clipRadius = 12.0;
		ctflg = 'y';
		dynflg = 'd';
		ctdflg = 'd';
		reftyp = 'f';
		svflg = 'n';
		zsvflg = 'n';
		scanflg = 's';
		solv_rad = 8.0;
		frameWidth = 1200;
		frameHeight = 800;
		posX = 15;
		posY = 30;
	}

	private void savePreferences() {
		try {
			// All values are stored as strings under this node. Each scalar gets a trailing comma,
			// and backColor is stored as four comma-separated components, so the reading side must
			// split on commas.
			String pathName = "/ch/biograf/YetiX";

			Preferences root = Preferences.userRoot();
			Preferences node = root.node(pathName);

			String istring;

			// Float-to-string uses Java's default formatting, for example "0.0,0.0,0.0,0.0".
			istring = backColor[0] + "," + backColor[1] + "," + backColor[2] + "," + backColor[3];
			node.put("backcol", istring);

			istring = deltaAngle + ",";
			node.put("delta", istring);

			istring = step + ",";
			node.put("step", istring);

			istring = vdwf + ",";
			node.put("vdwf", istring);
			istring = hbf + ",";
			node.put("hbf", istring);
			istring = slice + ",";
			node.put("slice", istring);
			istring = neighbourDist + ",";
			node.put("neighbour", istring);
			istring = dminHBond + ",";
			node.put("dmin", istring);
			istring = dmaxHBond + ",";
			node.put("dmax", istring);
			istring = dminHydContact + ",";
			node.put("minContact", istring);
			istring = dmaxHydContact + ",";
			node.put("maxContact", istring);
			istring = sr + ",";
			node.put("srad", istring);
			istring = wsRadius + ",";
			node.put("wsrad", istring);
			istring = bumpFact + ",";
			node.put("bump", istring);
			istring = clipRadius + ",";
			node.put("clip", istring);
			istring = solv_rad + ",";
			node.put("solvrad", istring);
			istring = ctflg + ",";
			node.put("ctflg", istring);
			istring = dynflg + ",";
			node.put("dynflg", istring);
			istring = ctdflg + ",";
			node.put("ctdflg", istring);
			istring = reftyp + ",";
			node.put("reftyp", istring);
			istring = svflg + ",";
			node.put("svflg", istring);
			istring = zsvflg + ",";
			node.put("zsvflg", istring);
			istring = scanflg + ",";
			node.put("scanflg", istring);
			istring = frameWidth + ",";
			node.put("fwidth", istring);
			istring = frameHeight + ",";
			node.put("fheight", istring);
			istring = posX + ",";
			node.put("posx", istring);
			istring = posY + ",";
			node.put("posy", istring);
		} catch (Exception e) {

		}
	}

}
