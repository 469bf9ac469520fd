import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;

public class YetiX extends WindowAdapter implements ActionListener, GLEventListener, KeyListener,
  MouseListener, MouseMotionListener, ComponentListener {

  // frame and OpenGL canvas:
  static JFrame frame;
  static GLJPanel canvas;
  // area for log messages:
  static JTextArea logText;

  // size (width, height), frame margins and position (x, y) on the screen:
  static int frameWidth = 1200;
  static int frameHeight = 800;
  static int frameX = 15;
  static int frameY = 55;
  static int posX = 15;
  static int posY = 30;

  // background color (R, G, B, alpha):
  static float[] backColor = new float[4];

  // start address of the protein structure list:
  static StrucType rootstr;
  // address of the metal list:
  static MetalList rootmetl;

  // metal center handler:
  static Metal metal = new Metal();

  // menu items:
  static JMenuItem addFile;
  static JMenuItem pdbStandard;
  static JMenuItem pdbExtended;
  static JMenuItem singleResidue;
  static JMenuItem generatePolarH;
  static JMenuItem orientH;
  static JMenuItem solvate;
  static JMenuItem directmin;
  static JMenuItem interrupt;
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
  static JMenuItem neighbourDistance;
  static JMenuItem bumpCheck;
  static JMenuItem slicing;
  static JMenuItem defineWS;
  static JMenuItem displayWS;
  static JMenuItem clipping;
  static JMenuItem defineConstraint;
  static JMenuItem clearConstraint;
  static JMenuItem metalCenterSettings;

  // molecular connectivity table for all atoms:
  static int[][] arnum = new int[12000][14];
  // list of atom labels
  static String[] arlab = new String[12000];

  // number of all atoms:
  static int natom;

  // minimizer settings:
  static double eps;              // dielectric factor
  static double f14;              // scaling coefficient of 1-4 nb
  static double rms1c;            // convergence gradient for tors
  static double rms2c;            // convergence gradient for rotm
  static double rms3c;            // convergence gradient for trxm
  static double tormin;           // convergence shift for torsions
  static double rotmin;           // convergence shift for rotations
  static double trxmin;           // convergence shift for traslations
  static double erec;             // energy for nb list update
  static int nsd;                 // number of initial SD cycles
  static char frzflg;             // variable freezing flag
  static double frzfac;           // variable freezing threshold
  static int nscoop;               // number of picked zone residues

  // selected residue
  static int selAtomStart = 0;    // first atom of selected residue
  static int selAtomEnd = 0;      // last atom of selected residue
  static int selAtomCtr = 0;      // selected atom

  // cutoffs:
  static double sw11, sw12;       // electrostatic cutoffs
  static double sw21, sw22;       // van der Waals cutoffs
  static double sw31, sw32;       // H bonding cutoffs
  static double sw41, sw42;       // metal cutoffs

  // local search defaults:
  static double econv;            // convergence energy difference
  static int maxcyc;              // maximum number of local minimization cycles
  static double sr;               // ZONE radius
  static char ctflg;              // charge transfer status
  static char dynflg;             // charge transfer mode: dynamic or static
  static char ctdflg;             // directional/radial charge transfer
  /**
   * Also 'i', which the minimizer-settings handler treats like 'z' for residue picking.
   */
  static char reftyp;             // refinement mode: 's': single; 'z': zone; 'w': water; 'h': hydrogens; otherwise full

  // boolean to tag click-on-atom for selection
  static boolean clickAtomFlag = false;

  // active user interface element:
  static boolean selectFlag = false;     // select mode flag
  static boolean constraintFlag = false; // user-defined constraint flag
  static int constrainedInd = 0;         // constraint atom counter

  /**
   * Valid constraints occupy indices 0..nconstr-1 of the four arrays below. Their capacity is 100.
   */
  static int nconstr;              // number of user defined constraints
  static int[] iconstr = new int[100];      // constraint atom 1
  static int[] jconstr = new int[100];      // constraint atom 2
  static double[] r0_constr = new double[100];  // equilibrium constraint distance
  static double[] k_constr = new double[100];   // constraint force constant

  // boolean for availability of polar hydrogen atoms:
  static boolean hydposDone = false;

  // node arrays:
  static DisplayAtom[] atom = new DisplayAtom[12000];

  // number of nodes in 3D view:
  static int numat;

  // non-bonded and constraint pair lists
  static ArrayList<PairList> nonbondList = new ArrayList<PairList>(10);
  static ArrayList<PairList> constrainedList = new ArrayList<PairList>(10);


  /**
   * Shows the minimizer dialog and then echoes the resulting settings to both the log panel and
   * the log file. It may then enter zone-residue picking mode.
   */
  private void minimizerSettingsAction(ActionEvent evt) {
    MinimizerDialog.showDialog(frame, frame);
    logText.append("\n Minimizer Settings\n");
    YetiX.wlog("\n Minimzer Settings\n");
    if (reftyp == 's') {
      logText.append(" refinement mode: single-energy evaluation\n");
      YetiX.wlog(" refinement mode: single-energy evaluation\n");
    } else if (reftyp == 'z') {
      logText.append(String.format(" refinement mode: zone, radius = %.3f\n", sr));
      YetiX.wlog(String.format(" refinement mode: zone, radius = %.3f\n", sr));
    } else if (reftyp == 'w') {
      logText.append(" refinement mode: water molecules only\n");
      YetiX.wlog(" refinement mode: water molecules only\n");
    } else if (reftyp == 'h') {
      logText.append(" refinement mode: rotable, polar H atoms only\n");
      YetiX.wlog(" refinement mode: rotable, polar H atoms only\n");
    } else { // full
      logText.append(" refinement mode: full\n");
      YetiX.wlog(" refinement mode: full\n");
    }
    logText.append(String.format(" electrostatic cutoffs: %.3f %.3f\n", sw11, sw12));
    YetiX.wlog(String.format(" electrostatic cutoffs: %.3f %.3f\n", sw11, sw12));
    logText.append(String.format(" van der Waals cutoffs: %.3f %.3f\n", sw21, sw22));
    YetiX.wlog(String.format(" van der Waals cutoffs: %.3f %.3f\n", sw21, sw22));
    logText.append(String.format(" H-bond cutoffs: %.3f %.3f\n", sw31, sw32));
    YetiX.wlog(String.format(" H-bond cutoffs: %.3f %.3f\n", sw31, sw32));
    logText.append(String.format(" Metal cutoffs: %.3f %.3f\n", sw41, sw42));
    YetiX.wlog(String.format(" Metal cutoffs: %.3f %.3f\n", sw41, sw42));
    logText.append(String.format(" dielectric factor: %.3f\n", eps));
    YetiX.wlog(String.format(" dielectric factor: %.3f\n", eps));
    logText.append(String.format(" weight of 1-4 nb: %.3f\n", f14));
    YetiX.wlog(String.format(" weight of 1-4 nb: %.3f\n", f14));
    // Cycle, convergence and freezing settings matter only when minimizing. They are not logged
    // for single-energy evaluation ('s').
    if (reftyp != 's') {
      logText.append(String.format(" number of cycles: %d\n", maxcyc));
      YetiX.wlog(String.format(" number of cycles: %d\n", maxcyc));
      logText.append(String.format(" convergence energy: %.3f\n", econv));
      YetiX.wlog(String.format(" convergence energy: %.3f\n", econv));
      logText.append(String.format(" convergence derivatives for tor/rot/trs: %.3f %.3f %.3f\n", rms1c, rms2c, rms3c));
      YetiX.wlog(String.format(" convergence derivatives for tor/rot/trs: %.3f %.3f %.3f\n", rms1c, rms2c, rms3c));
      logText.append(String.format(" convergence shifts for tor/rot/trs: %.3f %.3f %.3f\n", tormin, rotmin, trxmin));
      YetiX.wlog(String.format(" convergence shifts for tor/rot/trs: %.3f %.3f %.3f\n", tormin, rotmin, trxmin));
      logText.append(String.format(" initial SD cycles: %d; nb list update: %.3f\n", nsd, erec));
      YetiX.wlog(String.format(" initial SD cycles: %d; nb list update: %.3f\n", nsd, erec));
      logText.append(String.format(" variable freezing: %c; treshold: %.3f\n", frzflg, frzfac));
      YetiX.wlog(String.format(" variable freezing: %c; treshold: %.3f\n", frzflg, frzfac));
    }
    // Zone mode ('z') and 'i' both switch to picking mode. The pick count is reset and clicks
    // select residues until Esc, with the title telling the user so.
    if ((reftyp == 'z') || (reftyp == 'i')) {
      nscoop = 0;
      selectFlag = true;
      clickAtomFlag = true;
      frame.setTitle("Pick zone residue(s), <Esc> to end");
    }
  }


  private void defineConstraintAction(ActionEvent evt) {
    // Clear any other pending pick mode before entering constraint picking. Then count the clicked
    // atoms from zero so the next two clicks form the pair.
    resetFlags();
    clickAtomFlag = true;
    constraintFlag = true;
    constrainedInd = 0;
    frame.setTitle("Click atom pair to define non-bonded constraint");
  }


  /**
   * Removes all user-defined constraints and their display markers. The canvas is then redrawn.
   */
  private void clearConstraintAction(ActionEvent evt) {

    // Only the first nconstr slots are in use, so only those are zeroed. The arrays hold at most
    // 100 constraints.
    for (int n = 0; n < nconstr; n++) {
      iconstr[n] = 0;
      jconstr[n] = 0;
      r0_constr[n] = 0.0;
      k_constr[n] = 0.0;
    }
    nconstr = 0;
    // Display atoms are 1-based up to numat. Every name flag is cleared, not only those of
    // constrained atoms.
    for (int n = 1; n <= numat; n++) {
      atom[n].nameFlag = false;
    }

    // The drawn constraint pairs are dropped along with the constraint arrays. This keeps the view
    // consistent with nconstr = 0.
    constrainedList.clear();

    // Push the cleared state to the display nodes before repainting, or the old markers would
    // still be drawn.
    transferToDisplay();

    canvas.display();
  }


  private void displaySizeAction(ActionEvent evt) {
    DisplaySizeDialog.showDialog(frame, frame);
    // The dialog sets frameWidth/frameHeight for the drawing area. The frame margins frameX/frameY
    // are added on top, e.g. 1200+15 by 800+55 for the defaults.
    frame.setSize(frameWidth + frameX, frameHeight + frameY);
    frame.setLocation(posX, posY);
  }


  private void backgroundAction(ActionEvent evt) {
    final Component comp = (Component) evt.getSource();
    Color newColor = JColorChooser.showDialog(null, "Choose new background color", comp.getBackground());
    // dialog cancelled: keep the current background
    if (newColor != null) {
      // getRGBComponents fills and returns the given 4-element array as R, G, B, alpha in the
      // range 0..1.
      backColor = newColor.getRGBComponents(backColor);
    }
    canvas.display();
  }


  private static void metalCenterSettingsAction(ActionEvent evt) {
    // Point the metal handler at the head of the metal list before opening its dialog.
    Metal.currmetl = rootmetl;
    metal.metalCenterDialog();
    canvas.display();
  }


  /**
   * Charge-transfer flags: ctflg 'y' enables it; dynflg 'd' is dynamic and 's' static; ctdflg 'd'
   * is directional and 'r' radial. Any combination not matched earlier is logged as static radial.
   */
  private static void chargeTransferSettingsAction(ActionEvent evt) {
    CTSettingsDialog.showDialog(frame, frame);
    if (ctflg == 'y') {
      logText.append(" Metal-ligand charge transfer enabled: ");
      if ((ctdflg == 'd') && (dynflg == 'd')) {
        logText.append(" mode = dynamic, type = directional\n");
      } else if ((ctdflg == 'r') && (dynflg == 'd')) {
        logText.append(" mode = dynamic, type = radial\n");
      } else if ((ctdflg == 'd') && (dynflg == 's')) {
        logText.append(" mode = static, type = directional\n");
      } else {
        logText.append(" mode = static, type = radial\n");
      }
    } else {
      logText.append(" Metal-ligand charge transfer disabled...\n");
    }
  }


  private void helpAction(ActionEvent evt) {
    HelpDialog.showDialog(frame, frame);
  }


  /**
   * Enables menu items according to the current state. Nearly all need a loaded structure (rootstr
   * non-null). Call it again after loading, deleting or changing lists so the menu stays in step.
   */
  public static void validateMenuItems() {

    boolean flag = false;
    if (rootstr != null) {
      flag = true;
    } else {
      flag = false;
    }

    if (flag) {
      addFile.setEnabled(true);
    } else {
      addFile.setEnabled(false);
    }

    if (flag) {
      pdbStandard.setEnabled(true);
    } else {
      pdbStandard.setEnabled(false);
    }

    if (flag) {
      pdbExtended.setEnabled(true);
    } else {
      pdbExtended.setEnabled(false);
    }

    if (flag) {
      singleResidue.setEnabled(true);
    } else {
      singleResidue.setEnabled(false);
    }

    // Polar H generation is offered only until it has been done once.
    if (flag && !hydposDone) {
      generatePolarH.setEnabled(true);
    } else {
      generatePolarH.setEnabled(false);
    }

    if (flag) {
      orientH.setEnabled(true);
    } else {
      orientH.setEnabled(false);
    }

    if (flag) {
      solvate.setEnabled(true);
    } else {
      solvate.setEnabled(false);
    }

    if (flag) {
      directmin.setEnabled(true);
    } else {
      directmin.setEnabled(false);
    }

    if (flag) {
      interrupt.setEnabled(true);
    } else {
      interrupt.setEnabled(false);
    }

    if (flag) {
      stereo.setEnabled(true);
    } else {
      stereo.setEnabled(false);
    }

    if (flag) {
      glassesStereo.setEnabled(true);
    } else {
      glassesStereo.setEnabled(false);
    }

    if (flag) {
      showResidueNames.setEnabled(true);
    } else {
      showResidueNames.setEnabled(false);
    }

    if (flag) {
      showHBonds.setEnabled(true);
    } else {
      showHBonds.setEnabled(false);
    }

    if (flag) {
      showHydrophobicBonds.setEnabled(true);
    } else {
      showHydrophobicBonds.setEnabled(false);
    }

    if (flag) {
      findResidue.setEnabled(true);
    } else {
      findResidue.setEnabled(false);
    }

    if (flag) {
      deleteResidue.setEnabled(true);
    } else {
      deleteResidue.setEnabled(false);
    }

    if (flag) {
      centerAtom.setEnabled(true);
    } else {
      centerAtom.setEnabled(false);
    }

    if (flag) {
      centerLigand.setEnabled(true);
    } else {
      centerLigand.setEnabled(false);
    }

    if (flag) {
      partialCharges.setEnabled(true);
    } else {
      partialCharges.setEnabled(false);
    }

    if (flag) {
      atomColoring.setEnabled(true);
    } else {
      atomColoring.setEnabled(false);
    }

    // Clearing non-bonded displays needs at least one entry in nonbondList.
    if (flag && (nonbondList.size() > 0)) {
      clearLastNB.setEnabled(true);
    } else {
      clearLastNB.setEnabled(false);
    }

    if (flag && (nonbondList.size() > 0)) {
      clearAllNB.setEnabled(true);
    } else {
      clearAllNB.setEnabled(false);
    }

    if (flag) {
      lineDrawing.setEnabled(true);
    } else {
      lineDrawing.setEnabled(false);
    }

    if (flag) {
      stickDrawing.setEnabled(true);
    } else {
      stickDrawing.setEnabled(false);
    }

    if (flag) {
      spaceFillingDrawing.setEnabled(true);
    } else {
      spaceFillingDrawing.setEnabled(false);
    }

    if (flag) {
      neighbourDistance.setEnabled(true);
    } else {
      neighbourDistance.setEnabled(false);
    }

    if (flag) {
      bumpCheck.setEnabled(true);
    } else {
      bumpCheck.setEnabled(false);
    }

    if (flag) {
      slicing.setEnabled(true);
    } else {
      slicing.setEnabled(false);
    }

    if (flag) {
      defineWS.setEnabled(true);
    } else {
      defineWS.setEnabled(false);
    }

    if (flag) {
      displayWS.setEnabled(true);
    } else {
      displayWS.setEnabled(false);
    }

    if (flag) {
      clipping.setEnabled(true);
    } else {
      clipping.setEnabled(false);
    }

    if (flag) {
      defineConstraint.setEnabled(true);
    } else {
      defineConstraint.setEnabled(false);
    }

    // Clearing constraints needs at least one defined constraint.
    if (flag && (nconstr > 0)) {
      clearConstraint.setEnabled(true);
    } else {
      clearConstraint.setEnabled(false);
    }

    // Metal settings need a metal list as well as a structure.
    if (flag && (rootmetl != null)) {
      metalCenterSettings.setEnabled(true);
    } else {
      metalCenterSettings.setEnabled(false);
    }
  }


  // select the residue of the given atom and log its label:
  public static void selectMolecule(int which) {

    // Column 1 of the connectivity row holds the residue key compared below. Column 0 holds the
    // atom number stored as the selection bounds.
    int whichRes = arnum[which][1];

    // Logging uses the label of the clicked atom, not the first atom of its residue.
    logText.append(String.format(" Selected atom/residue: %s\n", arlab[which]));

    selAtomCtr = which;

    // Start at -1 so the first atom found for the residue sets the start. Later matches only move
    // the end forward, so atoms of one residue are taken as a run in ascending order. If no atom
    // of 1..natom matches, the start stays -1 and selAtomEnd keeps its old value.
    selAtomStart = -1;
    // Atom indices are 1-based here, running 1..natom. Row 0 of arnum is never scanned.
    for (int n = 1; n <= natom; n++) {
      if (arnum[n][1] == whichRes) {
        if (selAtomStart == -1) {
          selAtomStart = arnum[n][0];
        }
        selAtomEnd = arnum[n][0];
      }
    }
  }


  @Override
  public void actionPerformed(ActionEvent e) {
  }


}
