import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class YetiX extends WindowAdapter implements ActionListener, GLEventListener,
    KeyListener, MouseListener, MouseMotionListener, ComponentListener {

  static JFrame frame;
  static GLJPanel canvas;
  static JTextArea logText;
  static FileWriter log;

  static int[][] arnum = new int[12000][14];
  static String[] arlab = new String[12000];
  static int natom;
  static int[] reslist = new int[2000];
  static int nscoop;
  static double sliceMax = 100.;
  static double sliceMin = -100.;
  static double stereoSep = 0.5;

  static int selAtomStart = 0;
  static int selAtomEnd = 0;

  static TorsionList actBond;
  static double step;

  static boolean clickAtomFlag = false;
  static boolean clickBondFlag = false;
  static boolean torsionClick = false;
  static boolean torsionFlag = false;
  static boolean labelAtomFlag = false;
  static boolean geometryFlag = false;
  static boolean nonbondFlag = false;
  static boolean defineMolFlag = false;
  static boolean showResidueNameFlag = false;
  static boolean hydBondFlag = false;
  static boolean findResFlag = false;
  static boolean deleteResidueFlag = false;
  static boolean partialChargesFlag = false;
  static boolean neighbourFlag = false;
  static boolean bumpFlag = false;
  static boolean constraintFlag = false;
  static boolean sliceFlag = false;
  static boolean peptListFlag;
  static boolean keyAdown = false;
  static double tors;
  static int geometryInd;
  static int nonbondInd;
  static int rotCenter = 0;
  static boolean moveAll = true;
  static boolean startFlag = true;
  static DisplayAtom torsAtom1;
  static DisplayAtom torsAtom2;
  static DisplayAtom torsAtom3;
  static DisplayAtom torsAtom4;
  static DisplayAtom atom[] = new DisplayAtom[12000]; // An array of 12000 DisplayAtom objects
  static int numat; // Number of atoms in the model
  static boolean ringFlag;
  static int moveDir;

  static ArrayList<TorsionList> bondList = new ArrayList<>(100);
  static ArrayList<TorsionList> peptList = new ArrayList<>(100);

  /** Handles key presses: I and A (while defining a molecule) restrict movement,
  * S and D change the stereo separation, C and V shift the slab,
  * 7, 8, 9 and 0 move the model, the left and right arrows step through the
  * torsion list, the down arrow reverses the torsion direction and Escape
  * leaves the current mode (deleting the selected residues after confirmation).
  */
  @Override
  public void keyPressed(KeyEvent key) {

    // Scratch label table for the residue deletion below; slot 0 stays unused because atoms are
    // numbered from 1, matching arlab.
    String[] trflab = new String[12000];

    int keyCode = key.getKeyCode();
    if (keyCode == KeyEvent.VK_I) moveAll = false;
    else if (keyCode == KeyEvent.VK_A && defineMolFlag) {
      keyAdown = true;
      moveAll = false;
    } else if (keyCode == KeyEvent.VK_S) stereoSep *= 1.02;
    else if (keyCode == KeyEvent.VK_D) stereoSep *= 0.98;
    else if (keyCode == KeyEvent.VK_C) {
      sliceMin += .1;
      sliceMax += .1;
    } else if (keyCode == KeyEvent.VK_V) {
      sliceMin -= .1;
      sliceMax -= .1;
    } else if (keyCode == KeyEvent.VK_8) {
      // While A is held in molecule-definition mode, movement applies only to the defined part;
      // otherwise these keys move the whole model.
      if (keyAdown) moveAll = false;
      else moveAll = true;
      Display.moveX(step);
    } else if (keyCode == KeyEvent.VK_7) {
      if (keyAdown) moveAll = false;
      else moveAll = true;
      Display.moveX(-step);
    } else if (keyCode == KeyEvent.VK_9) {
      if (keyAdown) moveAll = false;
      else moveAll = true;
      Display.moveY(-step);
    } else if (keyCode == KeyEvent.VK_0) {
      if (keyAdown) moveAll = false;
      else moveAll = true;
      Display.moveY(step);
    } else if (torsionFlag && keyCode == KeyEvent.VK_RIGHT) {
      // Connectivity marks are cleared first so that connected() starts from only the two central
      // atoms marked below and flags just the fragment on the torsAtom3 side.
      for (int n = 1; n <= numat; n++) atom[n].atConn = false;
      if (peptListFlag) {
        int which = peptList.indexOf(actBond);
        // Steps forward through the peptide torsions, wrapping from the last entry back to the
        // first; if actBond is not in the list, indexOf gives -1 and the first entry (index 0) is
        // chosen.
        if (which == peptList.size() - 1) {
          actBond = peptList.get(0);
        } else {
          actBond = peptList.get(which + 1);
        }
        torsAtom1 = actBond.at1;
        torsAtom2 = actBond.at2;
        torsAtom3 = actBond.at3;
        torsAtom4 = actBond.at4;
        // Marking both central atoms before connected() stops the search from crossing the
        // rotating bond into the fixed half.
        torsAtom2.atConn = true;
        torsAtom3.atConn = true;
        ringFlag = false;
        connected(torsAtom3);
        tors = Geometry.torsionAngle(torsAtom1.atno, torsAtom2.atno,
                                     torsAtom3.atno, torsAtom4.atno);
        logText.append(String.format(
                               " Residue %-4s: torsion %4d %-4s - %4d %-4s - %4d %-4s - %4d %-4s selected\n",
                               torsAtom1.res, torsAtom1.atno, torsAtom1.at, torsAtom2.atno,
                               torsAtom2.at, torsAtom3.atno, torsAtom3.at, torsAtom4.atno, torsAtom4.at));
        transferToDisplay();
        canvas.display();
      } else {
        int which = bondList.indexOf(actBond);
        if (which == bondList.size() - 1) {
          actBond = bondList.get(0);
        } else {
          actBond = bondList.get(which + 1);
        }
        // moveDir selects which end of the bond moves: 1 keeps the stored order at1..at4, any
        // other value reverses it so the opposite side of the central bond is rotated.
        if (moveDir == 1) {
          torsAtom1 = actBond.at1;
          torsAtom2 = actBond.at2;
          torsAtom3 = actBond.at3;
          torsAtom4 = actBond.at4;
        } else {
          torsAtom1 = actBond.at4;
          torsAtom2 = actBond.at3;
          torsAtom3 = actBond.at2;
          torsAtom4 = actBond.at1;
        }
        torsAtom2.atConn = true;
        torsAtom3.atConn = true;
        ringFlag = false;
        tors = Geometry.torsionAngle(torsAtom1.atno, torsAtom2.atno,
                                     torsAtom3.atno, torsAtom4.atno);
        logText.append(String.format(
                               " Residue %-4s: torsion %4d %-4s - %4d %-4s - %4d %-4s - %4d %-4s selected\n",
                               torsAtom1.res, torsAtom1.atno, torsAtom1.at, torsAtom2.atno,
                               torsAtom2.at, torsAtom3.atno, torsAtom3.at, torsAtom4.atno, torsAtom4.at));
        connected(torsAtom3);
        transferToDisplay();
        canvas.display();
      }
    } else if (torsionFlag && keyCode == KeyEvent.VK_LEFT) {
      for (int n = 1; n <= numat; n++) atom[n].atConn = false;
      if (peptListFlag) {
        int which = peptList.indexOf(actBond);
        // Steps backward with wrap-around; when actBond is absent, indexOf gives -1 and get(-2)
        // would throw, so actBond must already be an entry of the active list.
        if (which == 0) {
          actBond = peptList.get(peptList.size() - 1);
        } else {
          actBond = peptList.get(which - 1);
        }
        torsAtom1 = actBond.at1;
        torsAtom2 = actBond.at2;
        torsAtom3 = actBond.at3;
        torsAtom4 = actBond.at4;
        torsAtom2.atConn = true;
        torsAtom3.atConn = true;
        ringFlag = false;
        connected(torsAtom3);
        tors = Geometry.torsionAngle(torsAtom1.atno, torsAtom2.atno,
                                     torsAtom3.atno, torsAtom4.atno);
        logText.append(String.format(
                               " Residue %-4s: torsion %4d %-4s - %4d %-4s - %4d %-4s - %4d %-4s selected\n",
                               torsAtom1.res, torsAtom1.atno, torsAtom1.at, torsAtom2.atno,
                               torsAtom2.at, torsAtom3.atno, torsAtom3.at, torsAtom4.atno, torsAtom4.at));
        transferToDisplay();
        canvas.display();
      } else {
        int which = bondList.indexOf(actBond);
        if (which == 0) {
          actBond = bondList.get(bondList.size() - 1);
        } else {
          actBond = bondList.get(which - 1);
        }
        if (moveDir == 1) {
          torsAtom1 = actBond.at1;
          torsAtom2 = actBond.at2;
          torsAtom3 = actBond.at3;
          torsAtom4 = actBond.at4;
        } else {
          torsAtom1 = actBond.at4;
          torsAtom2 = actBond.at3;
          torsAtom3 = actBond.at2;
          torsAtom4 = actBond.at1;
        }
        torsAtom2.atConn = true;
        torsAtom3.atConn = true;
        ringFlag = false;
        connected(torsAtom3);
        tors = Geometry.torsionAngle(torsAtom1.atno, torsAtom2.atno,
                                     torsAtom3.atno, torsAtom4.atno);
        logText.append(String.format(
                               " Residue %-4s: torsion %4d %-4s - %4d %-4s - %4d %-4s - %4d %-4s selected\n",
                               torsAtom1.res, torsAtom1.atno, torsAtom1.at, torsAtom2.atno,
                               torsAtom2.at, torsAtom3.atno, torsAtom3.at, torsAtom4.atno, torsAtom4.at));
        transferToDisplay();
        canvas.display();
      }
    } else if (torsionFlag && !peptListFlag && keyCode == KeyEvent.VK_DOWN) {
      if (moveDir == 1) moveDir = -1;
      else moveDir = 1;
      for (int n = 1; n <= numat; n++) atom[n].atConn = false;
      if (moveDir == 1) {
        torsAtom1 = actBond.at1;
        torsAtom2 = actBond.at2;
        torsAtom3 = actBond.at3;
        torsAtom4 = actBond.at4;
      } else {
        torsAtom1 = actBond.at4;
        torsAtom2 = actBond.at3;
        torsAtom3 = actBond.at2;
        torsAtom4 = actBond.at1;
      }
      torsAtom2.atConn = true;
      torsAtom3.atConn = true;
      ringFlag = false;
      connected(torsAtom3);
      tors = Geometry.torsionAngle(torsAtom1.atno, torsAtom2.atno,
                                   torsAtom3.atno, torsAtom4.atno);
      logText.append(String.format(
                             " Residue %-4s: torsion %4d %-4s - %4d %-4s - %4d %-4s - %4d %-4s selected\n", torsAtom1.res,
                             torsAtom1.atno, torsAtom1.at, torsAtom2.atno, torsAtom2.at, torsAtom3.atno, torsAtom3.at,
                             torsAtom4.atno, torsAtom4.at));
      transferToDisplay();
      canvas.display();
    } else if (keyCode == KeyEvent.VK_ESCAPE) {
      frame.setTitle("YetiX");
      for (int n = 1; n <= numat; n++) {
        atom[n].nameFlag = false;
        atom[n].chargeFlag = false;
      }
      findResFlag = false;
      showResidueNameFlag = false;
      partialChargesFlag = false;
      hydBondFlag = false;
      bumpFlag = false;
      sliceFlag = false;
      clickAtomFlag = false;
      constraintFlag = false;
      // Only the first active mode in this chain is left; the flags reset above apply to every
      // Escape.
      if (geometryFlag) {
        geometryFlag = false;
        clickAtomFlag = false;
        geometryInd = 0;
      } else if (nonbondFlag) {
        clickAtomFlag = false;
        nonbondFlag = false;
        nonbondInd = 0;
      } else if (labelAtomFlag) {
        clickAtomFlag = false;
        labelAtomFlag = false;
      } else if (torsionFlag) {
        clickBondFlag = false;
        torsionFlag = false;
        torsionClick = false;
        torsAtom1 = null;
        torsAtom2 = null;
        torsAtom3 = null;
        torsAtom4 = null;
      } else if (deleteResidueFlag) {
        deleteResidueFlag = false;
        clickAtomFlag = false;
        logText.append(" A total of " + nscoop + " residues will be deleted\n");
        int option = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete ?",
                     "Delete ?", JOptionPane.YES_NO_OPTION);
        // Only an explicit No cancels; closing the dialog returns a value other than NO_OPTION and
        // the deletion goes ahead.
        if (option == JOptionPane.NO_OPTION) {
          nscoop = 0;
          return;
        }
        int ntrf = 0;
        // Keeps the label of every atom whose residue number (arnum[n][1]) is not in
        // reslist[0..nscoop-1]; the inner loop reaching nscoop means no match was found, so
        // survivors are packed into trflab from index 1 in their original order.
        for (int n = 1; n <= natom; n++) {
          int i;
          for (i = 0; i < nscoop; i++) {
            if (arnum[n][1] == reslist[i]) break;
          }
          if (i == nscoop) {
            ntrf++;
            trflab[ntrf] = arlab[n];
          }
        }
        File f = new File("deleteresiduescratch.xyz");
        ReadFile.writeScratchFile(f);
        // Cleared before rereading the scratch file so structureInput treats this as a reload of
        // the current model rather than a fresh start.
        startFlag = false;
        ReadFile.structureInput(f, 0);
        f.delete();
        // Labels are copied back only after structureInput has rebuilt the structure, so natom
        // here is the count after deletion and lines up with the packed trflab entries.
        for (int n = 1; n <= natom; n++) arlab[n] = trflab[n];
        // The display variables, bonds, special torsions and centering are rebuilt in this order
        // because each step works on the atom set just reloaded; the old bond and torsion lists
        // refer to atoms that may no longer exist.
        setDisplayVar();
        loadBonds();
        Geometry.specialTorsionList();
        transferToDisplay();
        noBondsAtoms();
        centerModel();
        selAtomStart = 0;
        selAtomEnd = 0;
      } else if (neighbourFlag) {
        neighbourFlag = false;
      } else if (defineMolFlag) {
        rotCenter = 0;
        clickAtomFlag = false;
        defineMolFlag = false;
      }
    }
    canvas.display();
  }

  @Override
  public void keyReleased(KeyEvent key) {
    int keyCode = key.getKeyCode();
    if (keyCode == KeyEvent.VK_A) keyAdown = false;
    // moveAll is reset on release of any key, not just A, undoing the restriction set by I.
    moveAll = true;
  }

  @Override
  public void keyTyped(KeyEvent key) {
  }

  /**
   * Shows an error and ends the program with exit status 0; used when a fixed-size table is
   * overrun.
   */
  public static void overload(String message) {
    String str = "Array size exceeded in <" + message + "> \n"
                 + " Inform Acme Research Group";
    JOptionPane.showMessageDialog(null, str, "Error", JOptionPane.ERROR_MESSAGE);
    System.exit(0);
  }

  /**
   * Write failures are ignored so that logging never interrupts the caller; log must already be
   * open.
   */
  public static void wlog(String str) {
    try {
      log.write(str);
    } catch (IOException e) {
    }
  }

  public static void main(String args[]) {
    new YetiX();
  }
}
