import java.awt.Cursor;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.File;
import java.util.ArrayList;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * Main window controller: one instance handles mouse, key, GL and window events, while all model
 * state lives in static fields shared across the program. Atom and bond arrays are 1-based, so
 * index 0 is never used and capacity is 11999 entries.
 */
public class YetiX extends WindowAdapter implements ActionListener,
        GLEventListener, KeyListener, MouseListener, MouseMotionListener, ComponentListener {

    static JFrame frame;
    static GLJPanel canvas;
    static JTextArea logText;
    static Cursor transCursor;
    static Cursor rotxyCursor;
    static Cursor zoomCursor;
    static Cursor rotzCursor;
    static Cursor squareCursor;
    static Cursor diamondCursor;
    static String filename;
    /**
     * Per-atom integer table read by column; column 1 holds the residue number used to group atoms
     * for zone selection and residue deletion. Indexed by atom number up to natom.
     */
    static int[][] arnum = new int[12000][14];
    static String[] arlab = new String[12000];
    static double[][] coords = new double[12000][3];
    static double[][] zone = new double[12000][3];
    static int natom;
    /**
     * Residues chosen for deletion, filled from index 0 up to nscoop. Writes past 2000 entries
     * would throw ArrayIndexOutOfBoundsException.
     */
    static int[] reslist = new int[2000];
    static int nscoop;
    static double modelScale = 2.0;
    static double scaleInc = 0.98;
    static double stereoSep = 0.5;
    static TorsionList actBond;
    static double wsRadius;
    static boolean clickAtomFlag = false;
    static boolean clickBondFlag = false;
    static boolean torsionClick = false;
    static boolean torsionFlag = false;
    static boolean labelAtomFlag = false;
    static boolean geometryFlag = false;
    static boolean nonbondFlag = false;
    static boolean defineMolFlag = false;
    static boolean singleResidueFlag = false;
    static boolean deleteResidueFlag = false;
    static boolean selectAtomFlag = false;
    static boolean neighbourFlag = false;
    static boolean defineWorkingSetFlag = false;
    static boolean clipAtomFlag = false;
    static boolean selectFlag = false;
    static boolean constraintFlag = false;
    static boolean peptListFlag;
    static double tors;
    static int geometryInd;
    static int nonbondInd;
    static int rotCenter = 0;
    static int constrainedInd = 0;
    static int nconstr;
    /**
     * Constraint pairs stored in parallel arrays indexed by nconstr; iconstr is written on the
     * first click and jconstr, r0_constr and k_constr on the second, so all four stay aligned only
     * when a pair is completed.
     */
    static int[] iconstr = new int[100];
    static int[] jconstr = new int[100];
    static double[] r0_constr = new double[100];
    static double[] k_constr = new double[100];
    static int prevMouseX;
    static int prevMouseY;
    static boolean moveAll = true;
    static int clickAtom;
    static DisplayAtom torsAtom1;
    static DisplayAtom torsAtom2;
    static DisplayAtom torsAtom3;
    static DisplayAtom torsAtom4;
    static int workSel = 0;
    static boolean setDefinedFlag = false;
    static boolean workingSetFlag = false;
    static int wsetAtom = 0;
    static DisplayAtom[] atom = new DisplayAtom[12000];
    static int numat;
    static DisplayBond[] bond = new DisplayBond[12000];
    static int numbo;
    static int atom1;
    static int atom2;
    static int atom3;
    static int atom4;
    static boolean ringFlag;
    static int moveDir;
    static ArrayList<PairList> nonbondList = new ArrayList<>(10);
    static ArrayList<PairList> constrainedList = new ArrayList<>(10);
    static ArrayList<TorsionList> bondList = new ArrayList<>(100);
    static ArrayList<TorsionList> peptList = new ArrayList<>(100);

    /**
     * Dispatches a canvas click by mode: clickAtomFlag picks an atom and one sub-mode flag chooses
     * what to do with it; otherwise clickBondFlag picks a bond. Only the first matching sub-mode
     * in the chain runs.
     */
    public void mouseClicked(MouseEvent e) {
        DisplayAtom at1, at2, at3, at;

        int x, y;
        int h;
        PairList bl;
        TorsionList pb = null, pl = null;

        Rectangle r;

        double ax, ay, bx, by;
        double d1, d2, dist;

        boolean flag = false;

        clickAtom = 0;
        if (clickAtomFlag) {
            x = e.getX();
            y = e.getY();
            h = canvas.getSize().height;
            // AWT measures y downward from the top, while projected atom positions xp/yp use an
            // upward y axis, so the click is flipped before hit testing.
            y = h - y;

            // Scans from the highest atom number down so that, of overlapping atoms, the later one
            // wins; clickAtom stays 0 when nothing lies within the 8x8 pixel box around the
            // pointer.
            for (int n = numat; n >= 1; n--) {
                r = new Rectangle(x - 4, y - 4, 8, 8);
                if (r.contains(atom[n].xp, atom[n].yp)) {
                    clickAtom = n;
                    break;
                }
            }

            if (clickAtom != 0) {
                if (geometryFlag) {
                    // collect up to four atoms for distance, angle or torsion
                    if (geometryInd < 4) {
                        geometryInd++;
                        switch (geometryInd) {
                            case 1:
                                flag = false;
                                break;
                            case 2:
                                // already defined ?
                                flag = clickAtom == atom1;
                                break;
                            case 3:
                                // already defined ?
                                flag = clickAtom == atom1
                                        || clickAtom == atom2;
                                break;
                            case 4:
                                // already defined ?
                                flag = clickAtom == atom1
                                        || clickAtom == atom2
                                        || clickAtom == atom3;
                                break;
                        }

                        if (flag) {
                            JOptionPane.showMessageDialog(null,
                                    "Same atom clicked twice !", "Warning",
                                    JOptionPane.WARNING_MESSAGE);
                            // Undoes the increment so the rejected click does not use up a slot
                            // and the next click fills the same position again.
                            geometryInd--;
                        } else {
                            switch (geometryInd) {
                                case 1:
                                    atom1 = clickAtom;
                                    break;
                                case 2:
                                    atom2 = clickAtom;
                                    // A result becomes available from the second atom on: two
                                    // atoms give a distance, three an angle, four a torsion.
                                    Geometry.geometryCalculate();
                                    break;
                                case 3:
                                    atom3 = clickAtom;
                                    Geometry.geometryCalculate();
                                    break;
                                case 4:
                                    atom4 = clickAtom;
                                    Geometry.geometryCalculate();
                                    break;
                            }
                            atom[clickAtom].nameFlag = true;
                        }
                    }

                } else if (nonbondFlag) {
                    // select two atoms for non-bonding distance display
                    switch (nonbondInd) {
                        case 0:
                            atom1 = clickAtom;
                            nonbondInd = 1;
                            atom[atom1].nameFlag = true;
                            break;
                        case 1:
                            if (clickAtom != atom1) {
                                atom2 = clickAtom;
                                nonbondInd = 0;
                                atom[atom2].nameFlag = true;

                                // Bonded pairs get no nonbond entry; the early return also skips
                                // the redraw at the end of the method.
                                for (int i = 1; i <= numbo; i++) {
                                    if ((atom1 == bond[i].b1 && atom2 == bond[i].b2)
                                            || (atom1 == bond[i].b2 && atom2 == bond[i].b1)) {
                                        return;
                                    }
                                }

                                flag = false;
                                // Clicking a pair that is already listed toggles it off. The index
                                // is not stepped back after remove, so of two adjacent duplicates
                                // the second would be skipped.
                                for (int k = 0; k < nonbondList.size(); k++) {
                                    bl = nonbondList.get(k);
                                    if ((atom1 == bl.nat1 && atom2 == bl.nat2)
                                            || (atom1 == bl.nat2 && atom2 == bl.nat1)) {
                                        nonbondList.remove(k);
                                        flag = true;
                                    }
                                }

                                if (!flag) {
                                    bl = new PairList();
                                    bl.nat1 = atom1;
                                    bl.nat2 = atom2;
                                    nonbondList.add(bl);
                                }
                            }
                            break;
                        // State 2 behaves like state 0, restarting the pair with the clicked atom
                        // as the first member.
                        case 2:
                            atom1 = clickAtom;
                            nonbondInd = 1;
                            atom[atom1].nameFlag = true;
                            break;
                    }

                } else if (labelAtomFlag) {
                    //  Display label
                    atom[clickAtom].nameFlag = true;

                } else if (defineMolFlag) {
                    // define rotation center (molecule or cluster of atoms)
                    selectMolecule(clickAtom);

                    rotCenter = clickAtom;
                    clickAtomFlag = false;
                    frame.setTitle("YetiX");

                } else if (singleResidueFlag) {
                    clickAtomFlag = false;
                    singleResidueFlag = false;
                    // Captured before the file dialog opens, because the dialog blocks and the
                    // flags were already cleared so later clicks do not reselect.
                    int selectedResidue = atom[clickAtom].origno;
                    logText.append(String.format(" selected residue: %-4s %4d\n",
                                                 atom[clickAtom].res, atom[clickAtom].origno));
                    // output file for the selected residue
                    FileDialog file = new FileDialog(frame,
                                                     "Define output file for selected residue", FileDialog.SAVE);
                    file.setVisible(true);

                    String filename = file.getFile();
                    // A cancelled dialog returns null; the method then returns without writing,
                    // leaving the title unchanged and skipping the redraw.
                    if (filename == null) {
                        return;
                    }
                    String directory = file.getDirectory();
                    file.dispose();

                    File f = new File(directory, filename);

                    // write selected residue to file
                    ReadFile.writeSingleResidue(f, selectedResidue);
                    frame.setTitle("YetiX");
                } else if (deleteResidueFlag) {
                    // select to delete residues in model
                    int whichRes = arnum[clickAtom][1];
                    int nres = -1;

                    for (int n = 1; n <= natom; n++) {
                        if (arnum[n][1] == whichRes) {
                            if (whichRes != nres) {
                                nres = whichRes;
                                for (int i = 0; i < nscoop; i++) {
                                    if (arnum[n][1] == reslist[i]) {
                                        JOptionPane.showMessageDialog(null,
                                                "Residue already selected",
                                                "Warning",
                                                JOptionPane.WARNING_MESSAGE);
                                        // A residue already in reslist is not added twice; this
                                        // return also skips the redraw.
                                        return;

                                    }
                                }
                                logText.append(String.format(
                                        " Residue selected for deletion: %-15s\n",
                                        arlab[clickAtom]));

                                reslist[nscoop] = arnum[n][1];
                                nscoop++;
                            }
                        }
                    }

                } else if (neighbourFlag) {
                    // display neighbouring atoms and interatomic distances
                    Geometry.showNeighbourAtoms(clickAtom);
                    clickAtomFlag = false;
                    frame.setTitle("YetiX");

                } else if (defineWorkingSetFlag) {
                    // define working set of atoms around the clicked residue
                    defineWorkingSet(clickAtom);
                    wsetAtom = clickAtom;
                    clickAtomFlag = false;
                    defineWorkingSetFlag = false;
                    setDefinedFlag = true;
                    centerWorkingSet();
                    frame.setTitle("YetiX");

                } else if (clipAtomFlag) {
                    Display.getClipAtoms(clickAtom);
                    clickAtomFlag = false;
                    clipAtomFlag = false;
                    frame.setTitle("YetiX");

                } else if (selectAtomFlag) {
                    // define rotation center
                    Display.centerAtom(clickAtom);

                    clickAtomFlag = false;
                    selectAtomFlag = false;
                    frame.setTitle("YetiX");

                } else if (constraintFlag) {
                    // mouse click selection of constrained atom
                    switch (constrainedInd) {
                        case 0:
                            atom1 = clickAtom;
                            atom[clickAtom].nameFlag = true;
                            constrainedInd = 1;
                            logText.append(String.format(
                                    " constrained atom #1: %d %s\n", clickAtom,
                                    atom[clickAtom].at));
                            iconstr[nconstr] = clickAtom;
                            break;
                        case 1: // second atom of constrained pair
                            if (clickAtom != atom1) {
                                atom[clickAtom].nameFlag = true;
                                constrainedInd = 0;
                                logText.append(String.format(
                                        " constrained atom #2: %d %s\n",
                                        clickAtom, atom[clickAtom].at));
                                jconstr[nconstr] = clickAtom;
                                // Default target distance and force constant, stored before the
                                // dialog opens so that ConstraintParameterDialog can show or
                                // change them.
                                r0_constr[nconstr] = 3.000;
                                k_constr[nconstr] = 10.000;
                                clickAtomFlag = false;
                                ConstraintParameterDialog.showDialog(frame,
                                        frame);
                                // The pair is recorded and nconstr advanced only after the dialog
                                // returns; clicking the same atom twice leaves the pair open and
                                // the mode active.
                                PairList cl = new PairList();
                                cl.nat1 = atom1;
                                cl.nat2 = clickAtom;
                                constrainedList.add(cl);
                                frame.setTitle("YetiX");
                                nconstr++;
                            }
                            break;
                        case 2:
                            atom1 = clickAtom;
                            atom[clickAtom].nameFlag = true;
                            constrainedInd = 1;
                            logText.append(String.format(
                                    " constrained atom #1: %d %s\n", clickAtom,
                                    atom[clickAtom].at));
                            iconstr[nconstr] = clickAtom;
                            break;
                    }
                    // Constraint mode ends as soon as a pair is complete, so each pair needs the
                    // menu action again.
                    if (constrainedInd == 0) {
                        constraintFlag = false;
                    }

                } else if (selectFlag) {
                    selectResidue(clickAtom);
                }
            }
        } else if (clickBondFlag) {
            x = e.getX();
            y = e.getY();
            h = canvas.getSize().height;
            y = h - y;

            // A bond is hit when the pointer lies near the segment: d1 + d2 equals the bond length
            // exactly on the line and grows with distance from it. A 2 pixel slack gives an
            // elliptical hit area; for a 30 pixel bond, a point 8 pixels from the midpoint on the
            // normal gives 2*sqrt(15^2+8^2)=34 > 32, so it misses.
            for (int n = numbo; n >= 1; n--) {
                at1 = atom[bond[n].b1];
                at2 = atom[bond[n].b2];
                ax = at1.xp;
                ay = at1.yp;
                bx = at2.xp;
                by = at2.yp;
                dist = Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));

                d1 = Math.sqrt((x - ax) * (x - ax) + (y - ay) * (y - ay));
                d2 = Math.sqrt((x - bx) * (x - bx) + (y - by) * (y - by));

                if (d1 + d2 <= dist + 2.000) {
                    if (torsionClick) {
                        at2 = atom[bond[n].b1];
                        at3 = atom[bond[n].b2];
                        // order the two bond atoms by atom number

                        if (at2.atno > at3.atno) {
                            at = at2;
                            at2 = at3;
                            at3 = at;
                        }

                        // Both atoms belong to the receptor: the search is limited to torsions of
                        // the same residue, matched by name and original number.
                        if (at2.isRec && at3.isRec) {
                            peptListFlag = true;

                            String resName = at2.res;
                            int resNum = at2.origno;

                            // collect the torsions belonging to this residue
                            peptList.clear();

                            for (int m = 0; m < bondList.size(); m++) {
                                pb = bondList.get(m);
                                if (pb.at1.res.equals(resName) && pb.at1.origno == resNum) {
                                    pl = new TorsionList();
                                    pl.at1 = pb.at1;
                                    pl.at2 = pb.at2;
                                    pl.at3 = pb.at3;
                                    pl.at4 = pb.at4;

                                    peptList.add(pl);
                                }
                            }

                            flag = false;
                            for (int m = 0; m < peptList.size(); m++) {
                                pb = peptList.get(m);
                                // If the entry runs the other way, its four atoms are reversed so
                                // torsAtom2-torsAtom3 always follows the clicked order.
                                if (pb.at2 == at2 && pb.at3 == at3) {
                                    torsAtom1 = pb.at1;
                                    torsAtom2 = pb.at2;
                                    torsAtom3 = pb.at3;
                                    torsAtom4 = pb.at4;
                                    flag = true;
                                    break;
                                } else if (pb.at2 == at3 && pb.at3 == at2) {
                                    torsAtom1 = pb.at4;
                                    torsAtom2 = pb.at3;
                                    torsAtom3 = pb.at2;
                                    torsAtom4 = pb.at1;
                                    flag = true;
                                    break;
                                }

                            }

                            if (flag) {
                                // Clears the connectivity marks before connected() walks outward
                                // from torsAtom3; the two axis atoms are marked first so the walk
                                // cannot cross back over the bond, giving the set of atoms that
                                // move when the torsion changes.
                                for (int m = 1; m <= numat; m++) {
                                    atom[m].atConn = false;
                                }
                                torsAtom2.atConn = true;
                                torsAtom3.atConn = true;
                                ringFlag = false;

                                connected(torsAtom3);

                                torsionFlag = true;
                                torsionClick = false;
                                clickBondFlag = false;
                                tors = Geometry.torsionAngle(torsAtom1.atno,
                                        torsAtom2.atno, torsAtom3.atno,
                                        torsAtom4.atno);

                                logText.append(String.format(
                                        " Residue %-4s: torsion %4d %-4s - %4d %-4s - %4d %-4s - %4d %-4s selected\n",
                                        torsAtom1.res, torsAtom1.atno, torsAtom1.at,
                                        torsAtom2.atno, torsAtom2.at,
                                        torsAtom3.atno, torsAtom3.at,
                                        torsAtom4.atno, torsAtom4.at));
                                frame.setTitle("YetiX");
                                transferToDisplay();
                                canvas.display();
                                return;
                            }

                        } else { // (!at2.isRec || !at3.isRec)
                            peptListFlag = false;

                            // For ligand bonds the end farther from the click becomes at2, so the
                            // side nearer the pointer is the one that rotates.
                            if (d1 > d2) {
                                at2 = atom[bond[n].b1];
                                at3 = atom[bond[n].b2];
                            } else {
                                at3 = atom[bond[n].b1];
                                at2 = atom[bond[n].b2];
                            }

                            // Rebuilds bondList for the ligand before searching it. moveDir
                            // records whether the stored entry matched forwards (1) or reversed
                            // (-1).
                            Geometry.torsionListLigand();
                            flag = false;
                            for (int m = 0; m < bondList.size(); m++) {
                                pb = bondList.get(m);
                                if (pb.at2 == at2 && pb.at3 == at3) {
                                    moveDir = 1;
                                    torsAtom1 = pb.at1;
                                    torsAtom2 = pb.at2;
                                    torsAtom3 = pb.at3;
                                    torsAtom4 = pb.at4;
                                    flag = true;
                                    break;
                                } else if (pb.at2 == at3 && pb.at3 == at2) {
                                    moveDir = -1;
                                    torsAtom1 = pb.at4;
                                    torsAtom2 = pb.at3;
                                    torsAtom3 = pb.at2;
                                    torsAtom4 = pb.at1;
                                    flag = true;
                                    break;
                                }

                            }

                            if (flag) {
                                actBond = pb;
                                for (int m = 1; m <= numat; m++) {
                                    atom[m].atConn = false;
                                }
                                torsAtom2.atConn = true;
                                torsAtom3.atConn = true;
                                ringFlag = false;
                                connected(torsAtom3);

                                torsionFlag = true;
                                torsionClick = false;
                                clickBondFlag = false;
                                tors = Geometry.torsionAngle(torsAtom1.atno,
                                        torsAtom2.atno, torsAtom3.atno,
                                        torsAtom4.atno);

                                logText.append(String.format(
                                        " Residue %-4s: torsion %4d %-4s - %4d %-4s - %4d %-4s - %4d %-4s selected\n",
                                        torsAtom1.res, torsAtom1.atno, torsAtom1.at,
                                        torsAtom2.atno, torsAtom2.at,
                                        torsAtom3.atno, torsAtom3.at,
                                        torsAtom4.atno, torsAtom4.at));
                                frame.setTitle("YetiX");
                                transferToDisplay();
                                canvas.display();
                                return;
                            }
                        }
                        // Reached when the first bond under the pointer has no matching torsion;
                        // the search ends here rather than trying other bonds underneath.
                        JOptionPane.showMessageDialog(null,
                                "No torsion possible for this bond", "Warning",
                                JOptionPane.WARNING_MESSAGE);
                        clickBondFlag = false;
                        torsionClick = false;
                        frame.setTitle("YetiX");
                        return;
                    }
                }
            }
        }
        transferToDisplay();
        canvas.display();
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    /**
     * Stores the press point as the starting reference for the deltas computed in mouseDragged.
     */
    public void mousePressed(MouseEvent e) {
        prevMouseX = e.getX();
        prevMouseY = e.getY();
    }

    public void mouseReleased(MouseEvent e) {
        moveAll = true;
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }

    /**
     * The modifier keys choose the drag action, checked in order: Alt translates; Shift with Meta
     * or Ctrl changes the active torsion; Shift alone zooms; Meta or Ctrl alone rotates about z;
     * no modifier rotates about x and y. stereoFlag is never set here, so that branch does not
     * run.
     */
    public void mouseDragged(MouseEvent e) {
        float tx, ty, tz;
        boolean moveFlag = false, sizeFlag = false;
        boolean zrotFlag = false, stereoFlag = false;
        boolean torsFlag = false;

        if (e.isAltDown()) {
            moveFlag = true;
            canvas.setCursor(transCursor);
        } else if (e.isShiftDown() && e.isMetaDown()) {
            torsFlag = true;
        } else if (e.isShiftDown() && e.isControlDown()) {
            torsFlag = true;
        } else if (e.isShiftDown()) {
            sizeFlag = true;
            canvas.setCursor(zoomCursor);
        } else if (e.isMetaDown()) {
            zrotFlag = true;
            canvas.setCursor(rotzCursor);
        } else if (e.isControlDown()) {
            zrotFlag = true;
            canvas.setCursor(rotzCursor);
        } else {
            canvas.setCursor(rotxyCursor);
        }

        if (moveFlag) {
            // Translation uses 0.05 units per pixel; x is negated and y is not, matching the
            // flipped screen y axis.
            tx = (e.getX() - prevMouseX) * .05f;
            ty = (e.getY() - prevMouseY) * .05f;
            if (tx != 0.0) {
                Display.moveX(-tx);
            }
            if (ty != 0.0) {
                Display.moveY(ty);
            }
        }
        else if (sizeFlag) {
            tx = (e.getX() - prevMouseX) * 0.15f;
            if (tx > 0.0) {
                // Only the drag direction counts, not its size: each event scales by 0.98 to the
                // right or by 1.02 to the left, so one step each way gives 0.98*1.02 = 0.9996, not
                // exactly 1.
                modelScale *= scaleInc;
            } else if (tx < 0.0) {
                modelScale *= (2.00 - scaleInc);
            }
        } else if (torsFlag) {
            if (torsionFlag) {
                tx = (e.getX() - prevMouseX) * 0.15f;
                // A drag with no horizontal motion still turns the torsion by -1 step, because
                // zero falls into the else branch.
                if (tx > 0.0) {
                    changeTorsion(1);
                } else {
                    changeTorsion(-1);
                }
            }
        } else if (stereoFlag) {
            tx = e.getX() - prevMouseX;
            if (tx > 0.0) {
                stereoSep *= 1.02;
            } else if (tx < 0.0) {
                stereoSep *= 0.98;
            }
        } 
        else if (zrotFlag) {
            tz = -(e.getX() - prevMouseX) * 1.0f;
            if (tz != 0.0) {
                Display.rotateAroundZ(tz);
            }
        } 
        else { 
            // Vertical motion rotates about x and horizontal motion about y, at one unit per
            // pixel.
            tx = -(e.getY() - prevMouseY) * 1.0f;
            ty = -(e.getX() - prevMouseX) * 1.0f;

            if (tx != 0.0) {
                Display.rotateAroundX(tx);
            }
            if (ty != 0.0) {
                Display.rotateAroundY(ty);
            }
        }

        // Updating the reference point after every event makes each step incremental instead of
        // measured from the press point.
        prevMouseX = e.getX();
        prevMouseY = e.getY();

        transferToDisplay();
        canvas.display();
    }

    public void mouseMoved(MouseEvent e) {
        int x, y, h;
        Rectangle r;

        // Hover feedback only: uses the same hit tests as mouseClicked so the cursor changes
        // exactly where a click would select an atom or bond.
        if (clickAtomFlag) {
            x = e.getX();
            y = e.getY();
            h = canvas.getSize().height;
            y = h - y;

            for (int n = 1; n <= numat; n++) {
                r = new Rectangle(x - 4, y - 4, 8, 8);
                if (r.contains(atom[n].xp, atom[n].yp)) {
                    canvas.setCursor(squareCursor);
                    return;
                } else {
                    canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }

        } else if (clickBondFlag) {
            double dx, dy, ax, ay, bx, by;
            int at1, at2;
            double dist, d1, d2;

            dx = e.getX();
            dy = e.getY();
            h = canvas.getSize().height;
            dy = h - dy;

            for (int n = 1; n <= numbo; n++) {
                at1 = bond[n].b1;
                at2 = bond[n].b2;
                ax = atom[at1].xp;
                ay = atom[at1].yp;
                bx = atom[at2].xp;
                by = atom[at2].yp;
                dist = Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));

                d1 = Math.sqrt((dx - ax) * (dx - ax) + (dy - ay) * (dy - ay));
                d2 = Math.sqrt((dx - bx) * (dx - bx) + (dy - by) * (dy - by));

                if (d1 + d2 <= dist + 2.000) {
                    canvas.setCursor(diamondCursor);
                    return;
                } else {
                    canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }

            }
        }
    }

    /**
     * Marks the atoms of the clicked atom's residue, plus every other atom within wsRadius of any
     * of them, as the working set; all atoms are also made visible again.
     */
    public static void defineWorkingSet(int centAt) {
        // select working set

        double d2max, d2, dx, dy, dz;
        int selResidue = atom[centAt].origno;

        for (int n = 1; n <= numat; n++) {
            atom[n].workingSet = false;
            atom[n].showIt = true;
        }

        workSel = 0;
        // startAt and endAt bound the residue by the first and last atom holding its number,
        // assuming its atoms are contiguous; any other atom in that range also acts as a centre.
        int endAt = -1, startAt = -1;
        for (int n = 1; n <= numat; n++) {
            if (atom[n].origno == selResidue) {
                atom[n].workingSet = true;
                workSel++;

                if (startAt == -1) {
                    startAt = n;
                }
                endAt = n;
            }
        }

        // Compares squared distances so no square root is taken; wsRadius 5 gives d2max 25.
        d2max = wsRadius * wsRadius;
        for (int n = 1; n <= numat; n++) {
            if (n < startAt || n > endAt) {
                continue;
            }

            for (int m = 1; m <= numat; m++) {
                // Skipping atoms already in the set keeps workSel from counting an atom twice when
                // it lies near several centre atoms.
                if (m == n || atom[m].workingSet) {
                    continue;
                }

                dx = atom[m].xf[0] - atom[n].xf[0];
                dy = atom[m].xf[1] - atom[n].xf[1];
                dz = atom[m].xf[2] - atom[n].xf[2];
                d2 = dx * dx + dy * dy + dz * dz;

                if (d2 > d2max) {
                    continue;
                }

                atom[m].workingSet = true;
                workSel++;
            }
        }
        workingSetFlag = true;
        setDefinedFlag = true;
    }

    /**
     * Adds the coordinates of every atom in the clicked atom's residue to zone. nscoop is raised
     * before each write, so zone fills from index 1 while reslist uses the same counter starting
     * at 0.
     */
    private void selectResidue(int which) {

        int whichRes = arnum[which][1];
        logText.append(String.format(" Selected zone atom/residue: %-15s\n", arlab[which]));

        for (int n = 1; n <= natom; n++) {
            if (arnum[n][1] == whichRes) {
                nscoop++;
                for (int i = 0; i < 3; i++) {
                    zone[nscoop][i] = coords[n][i];
                }
            }
        }
    }

    // ComponentListener
    public void componentMoved(ComponentEvent e) {
    }

    public void componentHidden(ComponentEvent e) {
    }
}
