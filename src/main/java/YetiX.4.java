import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import javax.media.opengl.GLEventListener;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Main window controller. It implements the OpenGL, keyboard, mouse and component listener
 * interfaces, so one object handles the drawing canvas events as well as the menu actions. Its UI
 * state and menu items are static and shared by all instances.
 */
public class YetiX extends WindowAdapter implements ActionListener,
		GLEventListener, KeyListener, MouseListener, MouseMotionListener,ComponentListener {

	static JFrame frame;
	static JTextArea logText;
	static int systemIndicator=1; // 1 = Mac, 2 = Linux, 3 = Windows
	static int modifier; // used for keyboard accelerators (Ctrl or Apple)
	static FileWriter log;
	static String logFileName = "none";
	static JMenuItem addFile;
	static JMenuItem pdbStandard;
	static JMenuItem pdbExtended;
	static JMenuItem singleResidue;
	static JMenuItem generatePolarH;
	static JMenuItem orientH;
	static JMenuItem solvate;
	static JMenuItem directmin;
	static JMenuItem interrupt;
	static JMenuItem increments;
	static JMenuItem stereo;
	static JMenuItem glassesStereo;
	static JMenuItem showResidueNames;
	static JMenuItem showHBonds;
	static JMenuItem showHydrophobicBonds;
	static JMenuItem findResidue;
	static JMenuItem deleteResidue;
	static JMenuItem centerAtom;
	static JMenuItem centerLigand;
	static JMenuItem partialCharges;
	static JMenuItem atomColoring;
	static JMenuItem clearLastNB;
	static JMenuItem clearAllNB;
	static JMenuItem lineDrawing;
	static JMenuItem stickDrawing;
	static JMenuItem spaceFillingDrawing;
	static JMenuItem spaceLigandDrawing;
	static JMenuItem neighbourDistance;
	static JMenuItem neighbourValue;
	static JMenuItem bumpCheck;
	static JMenuItem slicing;
	static JMenuItem defineWS;
	static JMenuItem displayWS;
	static JMenuItem clipping;
	static JMenuItem defineConstraint;
	static JMenuItem clearConstraint;
	static JMenuItem metalCenterSettings;

	/**
	 * Builds the menu bar of the main frame.
	 */
	private void initMenus() {
		// heavyweight popups so the menus are drawn above the OpenGL canvas
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		// The bar is attached to the frame before any menus are added. Menus appear in the order
		// they are added: the program menu (Linux and Windows only), then File, Tools, Display,
		// Parameters and Help.
		JMenuBar menu = new JMenuBar();
		frame.setJMenuBar(menu);

		// on Linux and Windows the program menu holds the log file and quit items
		if (systemIndicator==2 || systemIndicator==3) {
			JMenu yetiMenu = new JMenu("YetiX");
			menu.add(yetiMenu);
			JMenuItem logFile = new JMenuItem("write log file...");
			try {
				// FileWriter truncates any existing file with this name. If the open fails, the
				// menu is still built, and log keeps whatever value it had before.
				log = new FileWriter(logFileName);
				// The banner is written as soon as the menu is built, so every log starts with the
				// same header whether or not the user later saves it.
				log.write("YetiX (Java Version) 8.3 Example Laboratory Sampletown/Exampleland\n");
				log.write("--------------------------------------------------------------------\n\n");
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, "Could not open log file",
						"Warning", JOptionPane.WARNING_MESSAGE);
			}
			logFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					logFileAction(evt);
				}
			});
			yetiMenu.add(logFile);
			yetiMenu.addSeparator();
			JMenuItem quitProgram = new JMenuItem("Quit YetiX");
			// Key code 81 is 'Q' and modifier 2 is the Ctrl mask. The Ctrl key is fixed here
			// rather than taken from modifier, because this block runs only on Linux and Windows.
			quitProgram.setAccelerator(KeyStroke.getKeyStroke(81, 2));
			quitProgram.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						// The writer must be flushed and closed before the file is deleted. On
						// some platforms a file that is still open cannot be removed.
						log.flush();
						log.close();
						// the placeholder log file is not kept
						if (logFileName.equals("none")) {
							File f = new File(logFileName);
							f.delete();
						}
					} catch (IOException e) {
						JOptionPane.showMessageDialog(null, "Could not close log file",
								"Warning", JOptionPane.WARNING_MESSAGE);
					}
					// Preferences are saved before the frame is hidden and the JVM exits. Anything
					// written after System.exit would never run.
					savePreferences();
					frame.setVisible(false);
					// Exits the whole JVM, so any minimization still running stops with it.
					System.exit(0);
				}
			});
			yetiMenu.add(quitProgram);
		}

		// File menu
		JMenu fileMenu = new JMenu("File");
		menu.add(fileMenu);
		JMenuItem readFile = new JMenuItem("read file...");
		// Key code 79 is 'O'. modifier supplies the platform shortcut key: Ctrl, or Command on
		// Mac.
		readFile.setAccelerator(KeyStroke.getKeyStroke(79, modifier));
		readFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				readFileAction(evt);
				// Moves the caret to the end of the log text area so it scrolls to show the lines
				// the action just appended. Actions without this line do not scroll the log.
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		fileMenu.add(readFile);
		// Kept in a static field, unlike readFile, so other code can refer to this item later, for
		// example to enable or disable it.
		addFile = new JMenuItem("add file...");
		addFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				addFileAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		fileMenu.add(addFile);
		JMenu subMenu = new JMenu("write file");
		fileMenu.add(subMenu);
		pdbStandard = new JMenuItem("PDB format");
		pdbStandard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				writePDBFormatAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		subMenu.add(pdbStandard);
		pdbExtended = new JMenuItem("PDB extended format");
		pdbExtended.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				writePDBExtendedFormatAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		subMenu.add(pdbExtended);
		singleResidue = new JMenuItem("single residue (PDB extended)");
		singleResidue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				writeSingleResidueAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		subMenu.add(singleResidue);

		// on Mac the log file item goes into the File menu
		if (systemIndicator==1) {
			fileMenu.addSeparator();
			JMenuItem logFile = new JMenuItem("write log file...");
			try {
				// Same truncating open as the Linux and Windows branch. On Mac this is the only
				// place log is created.
				log = new FileWriter(logFileName);
				log.write("YetiX (Java Version) 8.3 Example Laboratory Sampletown/Exampleland\n");
				log.write("--------------------------------------------------------------------\n\n");
				if (systemIndicator==1) {
					log.write("Operating system: MacOS X\n");
				} else if (systemIndicator==2) {
					log.write("Operating system: Linux\n");
				} else if (systemIndicator==3) {
					log.write("Operating system: Windows\n");
				}
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, "Could not open log file",
						"Warning", JOptionPane.WARNING_MESSAGE);
			}
			logFile.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					logFileAction(evt);
					logText.setCaretPosition(logText.getDocument().getLength());
				}
			});
			fileMenu.add(logFile);
		}

		// Tools menu
		JMenu toolsMenu = new JMenu("Tools");
		menu.add(toolsMenu);
		generatePolarH = new JMenuItem("generate polar H atoms");
		generatePolarH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				generatePolarHAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		toolsMenu.add(generatePolarH);
		orientH = new JMenuItem("orient polar H atoms");
		orientH.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				orientHAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		toolsMenu.add(orientH);
		solvate = new JMenuItem("solvate");
		solvate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				solvateAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		toolsMenu.add(solvate);
		toolsMenu.addSeparator();
		directmin = new JMenuItem("minimize");
		// Key code 77 is 'M'.
		directmin.setAccelerator(KeyStroke.getKeyStroke(77, modifier));
		directmin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				minimizeAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		toolsMenu.add(directmin);
		interrupt = new JMenuItem("interrupt minimization");
		// Key code 73 is 'I'. This action does not move the log caret, because it only signals the
		// running minimization to stop.
		interrupt.setAccelerator(KeyStroke.getKeyStroke(73, modifier));
		interrupt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				interruptAction(evt);
			}
		});
		toolsMenu.add(interrupt);
		toolsMenu.addSeparator();
		increments = new JMenuItem("change rot and trans increments");
		increments.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				incrementAction(evt);
			}
		});
		toolsMenu.add(increments);

		// Display menu
		JMenu displayMenu = new JMenu("Display");
		menu.add(displayMenu);
		stereo = new JMenuItem("stereo side-by-side");
		// Key code 83 is 'S'.
		stereo.setAccelerator(KeyStroke.getKeyStroke(83, modifier));
		stereo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stereoAction(evt);
			}
		});
		displayMenu.add(stereo);
		glassesStereo = new JMenuItem("stereo with glasses");
		// Key code 80 is 'P'.
		glassesStereo.setAccelerator(KeyStroke.getKeyStroke(80, modifier));
		glassesStereo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				glassesStereoAction(evt);
			}
		});
		displayMenu.add(glassesStereo);
		JMenuItem glassesType = new JMenuItem("select glasses type");
		glassesType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				glassesTypeAction(evt);
			}
		});
		displayMenu.add(glassesType);
		displayMenu.addSeparator();
		showResidueNames = new JMenuItem("show residue names");
		// Key code 82 is 'R'.
		showResidueNames.setAccelerator(KeyStroke.getKeyStroke(82, modifier));
		showResidueNames.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showResidueNamesAction(evt);
			}
		});
		displayMenu.add(showResidueNames);
		showHBonds = new JMenuItem("show hydrogen bonds");
		// Key code 71 is 'G'.
		showHBonds.setAccelerator(KeyStroke.getKeyStroke(71, modifier));
		showHBonds.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showHBondsAction(evt);
			}
		});
		displayMenu.add(showHBonds);
		JMenuItem hbondParas = new JMenuItem("hydrogen bond parameters");
		hbondParas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				HBondParasAction(evt);
			}
		});
		displayMenu.add(hbondParas);
		showHydrophobicBonds = new JMenuItem("show hydrophobic contacts Ligand -> Protein");
		showHydrophobicBonds.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showHydrophobicAction(evt);
			}
		});
		displayMenu.add(showHydrophobicBonds);
		JMenuItem hydrophobicParas = new JMenuItem("hydrophobic contact parameters");
		hydrophobicParas.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				hydrophobicContactAction(evt);
			}
		});
		displayMenu.add(hydrophobicParas);
		displayMenu.addSeparator();
		findResidue = new JMenuItem("find/center residue");
		// Key code 70 is 'F'.
		findResidue.setAccelerator(KeyStroke.getKeyStroke(70, modifier));
		findResidue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				findResidueAction(evt);
			}
		});
		displayMenu.add(findResidue);
		deleteResidue = new JMenuItem("delete residue(s)");
		deleteResidue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteResidueAction(evt);
			}
		});
		displayMenu.add(deleteResidue);
		centerAtom = new JMenuItem("center on atom");
		// Key code 90 is 'Z'.
		centerAtom.setAccelerator(KeyStroke.getKeyStroke(90, modifier));
		centerAtom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				centerAction(evt);
			}
		});
		displayMenu.add(centerAtom);
		centerLigand = new JMenuItem("center on ligand");
		// Key code 78 is 'N'.
		centerLigand.setAccelerator(KeyStroke.getKeyStroke(78, modifier));
		centerLigand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				centerLigandAction(evt);
			}
		});
		displayMenu.add(centerLigand);
		partialCharges = new JMenuItem("show partial charges");
		// Key code 67 is 'C'.
		partialCharges.setAccelerator(KeyStroke.getKeyStroke(67, modifier));
		partialCharges.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				partialChargesAction(evt);
			}
		});
		displayMenu.add(partialCharges);
		atomColoring = new JMenuItem("atom coloring (3 options)");
		// Key code 65 is 'A'. Each use steps to the next of the three coloring options.
		atomColoring.setAccelerator(KeyStroke.getKeyStroke(65, modifier));
		atomColoring.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				atomColoringAction(evt);
			}
		});
		displayMenu.add(atomColoring);
		clearLastNB = new JMenuItem("clear last nonbonded contact");
		// Key code 76 is 'L'.
		clearLastNB.setAccelerator(KeyStroke.getKeyStroke(76, modifier));
		clearLastNB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearLastNBAction(evt);
			}
		});
		displayMenu.add(clearLastNB);
		clearAllNB = new JMenuItem("clear all nonbonded contacts");
		clearAllNB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearAllNBAction(evt);
			}
		});
		displayMenu.add(clearAllNB);
		displayMenu.addSeparator();
		lineDrawing = new JMenuItem("line model");
		// Key codes 49 to 52 are the digit keys '1' to '4'. They select the four drawing models in
		// the order they appear in the menu.
		lineDrawing.setAccelerator(KeyStroke.getKeyStroke(49, modifier));
		lineDrawing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				lineDrawingAction(evt);
			}
		});
		displayMenu.add(lineDrawing);
		stickDrawing = new JMenuItem("stick model");
		stickDrawing.setAccelerator(KeyStroke.getKeyStroke(50, modifier));
		stickDrawing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stickDrawingAction(evt);
			}
		});
		displayMenu.add(stickDrawing);
		spaceFillingDrawing = new JMenuItem("space filling model");
		spaceFillingDrawing.setAccelerator(KeyStroke.getKeyStroke(51, modifier));
		spaceFillingDrawing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				spaceFillingDrawingAction(evt);
			}
		});
		displayMenu.add(spaceFillingDrawing);
		spaceLigandDrawing = new JMenuItem("stick model (ligands only)");
		spaceLigandDrawing.setAccelerator(KeyStroke.getKeyStroke(52, modifier));
		spaceLigandDrawing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				spaceLigandDrawingAction(evt);
			}
		});
		displayMenu.add(spaceLigandDrawing);
		displayMenu.addSeparator();
		neighbourDistance = new JMenuItem("show neighbour atoms");
		neighbourDistance.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				neighbourDistanceAction(evt);
			}
		});
		displayMenu.add(neighbourDistance);
		neighbourValue = new JMenuItem("distance to neighbour atoms");
		neighbourValue.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				neighbourValueAction(evt);
			}
		});
		displayMenu.add(neighbourValue);
		displayMenu.addSeparator();
		bumpCheck = new JMenuItem("bump check");
		// Key code 66 is 'B'.
		bumpCheck.setAccelerator(KeyStroke.getKeyStroke(66, modifier));
		bumpCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bumpCheckAction(evt);
			}
		});
		displayMenu.add(bumpCheck);
		JMenuItem bumpCheckFactor = new JMenuItem("bump check factor");
		bumpCheckFactor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bumpCheckFactorAction(evt);
			}
		});
		displayMenu.add(bumpCheckFactor);
		displayMenu.addSeparator();
		slicing = new JMenuItem("slicing");
		slicing.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				slicingAction(evt);
			}
		});
		displayMenu.add(slicing);
		JMenuItem slicingThickness = new JMenuItem("slicing thickness");
		slicingThickness.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				slicingThicknessAction(evt);
			}
		});
		displayMenu.add(slicingThickness);
		displayMenu.addSeparator();
		defineWS = new JMenuItem("define working set");
		// Key code 85 is 'U'.
		defineWS.setAccelerator(KeyStroke.getKeyStroke(85, modifier));
		defineWS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				defineWorkingSetAction(evt);
			}
		});
		displayMenu.add(defineWS);
		displayWS = new JMenuItem("display working set");
		// Key code 87 is 'W'.
		displayWS.setAccelerator(KeyStroke.getKeyStroke(87, modifier));
		displayWS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				displayWorkingSetAction(evt);
			}
		});
		displayMenu.add(displayWS);
		JMenuItem workingSetRadius = new JMenuItem("working set radius");
		workingSetRadius.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				workingSetRadiusAction(evt);
			}
		});
		displayMenu.add(workingSetRadius);
		displayMenu.addSeparator();
		clipping = new JMenuItem("clipping");
		clipping.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clippingAction(evt);
			}
		});
		displayMenu.add(clipping);
		JMenuItem clippingRadius = new JMenuItem("clipping radius");
		clippingRadius.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clippingRadiusAction(evt);
			}
		});
		displayMenu.add(clippingRadius);
		defineConstraint = new JMenuItem("define nonbonded constraint");
		defineConstraint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				defineConstraintAction(evt);
			}
		});
		displayMenu.add(defineConstraint);
		clearConstraint = new JMenuItem("clear all constraints");
		clearConstraint.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				clearConstraintAction(evt);
			}
		});
		displayMenu.add(clearConstraint);
		displayMenu.addSeparator();
		JMenuItem dispsize = new JMenuItem("display size");
		dispsize.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				displaySizeAction(evt);
			}
		});
		displayMenu.add(dispsize);
		JMenuItem background = new JMenuItem("background color");
		background.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				backgroundAction(evt);
			}
		});
		displayMenu.add(background);

		// Parameters menu
		JMenu parameterMenu = new JMenu("Parameters");
		menu.add(parameterMenu);
		JMenuItem solvationSettings = new JMenuItem("Solvation settings");
		// Key code 89 is 'Y'. The settings actions write to the log, so the caret is moved to the
		// end afterwards.
		solvationSettings.setAccelerator(KeyStroke.getKeyStroke(89, modifier));
		solvationSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				solvationSettingsAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		parameterMenu.add(solvationSettings);
		JMenuItem minimizerSettings = new JMenuItem("Minimizer settings");
		// Key code 74 is 'J'.
		minimizerSettings.setAccelerator(KeyStroke.getKeyStroke(74, modifier));
		minimizerSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				minimizerSettingsAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		parameterMenu.add(minimizerSettings);
		metalCenterSettings = new JMenuItem("Metal center settings");
		// Key code 69 is 'E'.
		metalCenterSettings.setAccelerator(KeyStroke.getKeyStroke(69, modifier));
		metalCenterSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Called through the class name because the handler is static. It does not depend
				// on this listener instance.
				YetiX.metalCenterSettingsAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		parameterMenu.add(metalCenterSettings);
		JMenuItem chargeTransferSettings = new JMenuItem("charge-transfer settings");
		chargeTransferSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				YetiX.chargeTransferSettingsAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		parameterMenu.add(chargeTransferSettings);

		// Help menu
		JMenu helpMenu = new JMenu("Help");
		menu.add(helpMenu);
		JMenuItem help = new JMenuItem("Mouse and key functions");
		help.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				helpAction(evt);
			}
		});
		helpMenu.add(help);
	}

}
