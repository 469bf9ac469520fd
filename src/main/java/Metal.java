/*
 * Lets the user give each metal center in the YetiX.rootmetl list a coordination geometry, picks
 * its ligand atoms, and writes the result into YetiX's per-metal tables. metalCenterDialog opens
 * one Swing dialog for the metal in the static currmetl. Each geometry button and the
 * alternate-set button first run metalLigands, which fills the metal's eq1–eq4, ax1, ax2 and aux
 * slots from the nearest named ligand atoms and orders them by angle. They then run
 * makeCoordination, which rebuilds the meset1, nae and nax tables for every metal in the list
 * whose slots are complete. The static nsel and ncall carry the alternate ligand set and the
 * apical or axial layout from click to click, and each metal keeps its own layout in its ncall
 * field. Close moves currmetl to the next metal and opens a new dialog; after the last metal it
 * writes a summary of all metals to the log.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Locale;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Implements FocusListener so the three numeric fields of each dialog can write their edits back
 * to currmetl when they lose focus. The same instance listens to the fields of every dialog it
 * opens.
 */
public class Metal implements FocusListener {

    /**
     * currmetl is the metal that the open dialog and all scan and parameter methods work on, and
     * the scans read and rewrite its ligand slots directly. pm is only the cursor of the summary
     * loop that runs after the last metal.
     */
    static MetalList currmetl, pm;
    /**
     * nsel picks the ligand set. A value of 1 means the nearest atoms; each higher value swaps the
     * extra, farther candidate into one slot until the scan wraps nsel back to 1. A value of 0
     * means no geometry was picked yet, so the alternate-set button does nothing. ncall is the
     * layout index that re-clicking steps through: 0–4 for the square pyramid and 0–9 for the
     * trigonal bipyramid.
     */
    static int nsel = 0, ncall = 0;
    /**
     * 3.25 squared. It is compared with the squared distances from distsq, so an atom 3.0 units
     * away (9.0) qualifies and one 3.3 units away (10.89) does not.
     */
    static double scanr = 10.5625; // squared scan radius for metal ligands
    static int numMetals = 0, actMetal = 0;

    /**
     * Builds and shows the dialog for currmetl, which must already point at a metal, because the
     * title label and the three fields read it at once. Opening the dialog centers the view on the
     * metal and reloads ncall from that metal.
     */
    public void metalCenterDialog() {
        final JRadioButton coord[] = new JRadioButton[6];
        Font font = new Font("Sans serif", Font.PLAIN, 10);
        Font font1 = new Font("Sans serif", Font.BOLD, 12);

        // This constructor makes a modeless dialog owned by YetiX.frame, so setVisible returns at
        // once and all later work comes back through the button handlers.
        final JDialog metc = new JDialog(YetiX.frame, "Metal Center");
        Display.centerMetal(); // center on metal
        ncall = currmetl.ncall; // the click counter goes on from this metal's own layout
        String str = String.format("Metal center: %d %s", currmetl.metl.atnum, currmetl.metl.atnam);
        final JLabel comment0 = new JLabel(str);
        comment0.setFont(font1);
        comment0.setBounds(20, 20, 200, 20);

        final JLabel comment1 = new JLabel("square pyramid, trigonal bipyramid:");
        comment1.setFont(font);
        comment1.setBounds(20, 40, 200, 20);

        final JLabel comment1a = new JLabel("   re-click for axial ligand selection");
        comment1a.setFont(font);
        comment1a.setBounds(20, 52, 200, 20);

        coord[0] = new JRadioButton("no symmetry (charge-transfer: optional)");
        coord[0].setFont(font);
        coord[0].setBounds(20, 80, 300, 20);
        coord[0].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Picking no symmetry runs no scan. The ligand slots from earlier scans stay on
                // the metal, but makeCoordination writes no tables for it, because only a nonzero
                // cortyp fills the metal data blocks.
                currmetl.cortyp = 0;
                makeCoordination(-1);
                // Every handler recomputes the tables first and then hands the data to the display
                // and redraws, so the chosen ligands show at once.
                YetiX.transferToDisplay();
                YetiX.canvas.display();
            }
        });

        coord[1] = new JRadioButton("tetrahedron");
        coord[1].setFont(font);
        coord[1].setBounds(20, 100, 160, 20);
        coord[1].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                currmetl.cortyp = 1;
                // Resetting nsel to 1 restarts from the nearest four atoms whenever the
                // tetrahedron is picked, instead of reusing an alternate set left over from an
                // earlier geometry.
                nsel = 1;
                metalLigands();
                makeCoordination(-1);
                YetiX.transferToDisplay();
                YetiX.canvas.display();
            }
        });

        coord[2] = new JRadioButton("square plane");
        coord[2].setFont(font);
        coord[2].setBounds(20, 120, 200, 20);
        coord[2].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                currmetl.cortyp = 2;
                // As with the tetrahedron, picking the square plane always starts from the nearest
                // ligand set.
                nsel = 1;
                metalLigands();
                makeCoordination(-1);
                YetiX.transferToDisplay();
                YetiX.canvas.display();
            }
        });

        coord[3] = new JRadioButton("square pyramid");
        coord[3].setFont(font);
        coord[3].setBounds(20, 140, 200, 20);
        coord[3].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Re-clicking the square pyramid steps ncall through 0, 1, 2, 3, 4 and then back
                // to 0, and each value makes a different ligand apical in makeCoordination.
                // Switching in from another geometry starts at 0. A value of 4 or more, such as 7
                // left by the trigonal bipyramid, also falls back to 0.
                if (ncall >= 4) {
                    ncall = 0;
                } else if (currmetl.cortyp == 3) {
                    ncall++;
                } else {
                    ncall = 0;
                }
                currmetl.cortyp = 3;
                // Unlike the other geometries, an nsel already above 0 is kept here. Re-clicking
                // to move the apical ligand therefore does not discard an alternate ligand set
                // chosen with the select button.
                if( nsel == 0) nsel = 1;
                metalLigands();
                makeCoordination(ncall);
                YetiX.transferToDisplay();
                YetiX.canvas.display();
            }
        });

        coord[4] = new JRadioButton("trigonal bipyramid");
        coord[4].setFont(font);
        coord[4].setBounds(20, 160, 200, 20);
        coord[4].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Re-clicking the trigonal bipyramid steps ncall through 0..9, the ten ways to
                // choose two axial ligands out of five, and then wraps to 0. Coming from another
                // geometry starts at 0.
                if (ncall >= 9) {
                    ncall = 0;
                } else if (currmetl.cortyp == 4) {
                    ncall++;
                } else {
                    ncall = 0;
                }
                currmetl.cortyp = 4;
                if( nsel == 0) nsel = 1;
                metalLigands();
                makeCoordination(ncall);
                YetiX.transferToDisplay();
                YetiX.canvas.display();
            }
        });

        coord[5] = new JRadioButton("octahedron");
        coord[5].setFont(font);
        coord[5].setBounds(20, 180, 200, 20);
        coord[5].addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                currmetl.cortyp = 5;
                nsel = 1;
                metalLigands();
                makeCoordination(-1);
                YetiX.transferToDisplay();
                YetiX.canvas.display();
            }
        });

        // The group makes the six choices mutually exclusive. Each click still fires the handler,
        // even on the button already selected, and the square-pyramid and bipyramid cycling
        // depends on that.
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < 6; i++) {
            group.add(coord[i]);
        }

        final JButton select = new JButton("select alternate ligand set");
        select.setFont(font);
        select.setBounds(40, 210, 160, 18);
        select.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A press moves to the next ligand set only after a geometry has set nsel; the
                // scan methods wrap nsel back to 1 once every candidate has been tried. The square
                // pyramid and bipyramid pass their current layout index so the apical or axial
                // choice survives the new set. The other geometries pass -1, which
                // makeCoordination stores as this metal's ncall.
                if (nsel > 0) {
                    nsel++;
                    metalLigands();
                    if (currmetl.cortyp == 3 || currmetl.cortyp == 4) {
                        makeCoordination(ncall);
                    } else {
                        makeCoordination(-1);
                    }
                }
                YetiX.transferToDisplay();
                YetiX.canvas.display();
            }
        });

        final JTextField lfse = new JTextField();
        // The fields show the current metal's values. Edits are written back in focusLost and
        // reach the minimizer when Close is pressed.
        str = String.format(Locale.ROOT, "%.2f", currmetl.LFSE);
        lfse.setText(str);
        lfse.setFont(font);
        lfse.setBounds(20, 240, 70, 20);
        // The component name is the key that focusLost uses to choose which currmetl value this
        // field writes. The names "lfse", "r0" and "rad" must match the strings tested there.
        lfse.setName("lfse");
        lfse.addFocusListener(this);

        final JLabel comment2 = new JLabel("ligand field stabilization energy");
        comment2.setFont(font);
        comment2.setBounds(100, 240, 200, 20);

        final JTextField r0 = new JTextField();
        // Locale.ROOT keeps a dot as the decimal separator in all three fields, matching what
        // Double.parseDouble accepts when focusLost reads them back.
        str = String.format(Locale.ROOT, "%.2f", currmetl.r0);
        r0.setText(str);
        r0.setFont(font);
        r0.setBounds(20, 265, 70, 20);
        r0.setName("r0");
        r0.addFocusListener(this);

        final JLabel comment3 = new JLabel("sqp: height above basal plane");
        comment3.setFont(font);
        comment3.setBounds(100, 265, 200, 20);

        final JTextField rad = new JTextField();
        str = String.format(Locale.ROOT, "%.2f", currmetl.RadTerm);
        rad.setText(str);
        rad.setFont(font);
        rad.setBounds(20, 290, 70, 20);
        rad.setName("rad");
        rad.addFocusListener(this);

        final JLabel comment4 = new JLabel("weight of radial term (0.0 ... 1.0)");
        comment4.setFont(font);
        comment4.setBounds(100, 290, 200, 20);

        final JButton closeButton = new JButton("Close");
        closeButton.setBounds(80, 320, 100, 30);
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Passes the typed LFSE, height and radial weight on to the minimizer's arrays.
                makeCoordination((currmetl.cortyp == 3 || currmetl.cortyp == 4) ? ncall : -1);
                // The dialog is hidden and disposed before the next metal's dialog is built, so
                // only one dialog is on screen at a time.
                metc.setVisible(false);
                metc.dispose();
                YetiX.logText.append(String.format(" Metal center treated: %d %s\n", currmetl.metl.atnum,
                        currmetl.metl.atnam));

                // Each Close moves currmetl one step along the list and opens a fresh dialog from
                // inside this handler, so the metals are shown one after another. The metal just
                // closed keeps its cortyp, slots and ncall, and makeCoordination reuses them each
                // time it rebuilds the tables.
                if (currmetl.next != null) {
                    currmetl = currmetl.next;     // another metal center
                    metalCenterDialog();
                } else {
                    metc.setVisible(false);
                    metc.dispose();
                    YetiX.wlog("\n Metal center settings:\n");
                    YetiX.wlog(" ----------------------\n");
                    // The summary walks the whole list from rootmetl and prints each metal's final
                    // settings. A metal that checkMetalPara switched off shows as no symmetry
                    // chosen, because its cortyp was set to 0.
                    pm = YetiX.rootmetl;
                    while (pm != null) {
                        String str = "";
                        YetiX.wlog(String.format(" Metal %-4s %4d:\n", pm.metl.atnam, pm.metl.atnum));
                        // A cortyp outside 0–5 matches no case, so str stays empty and the line
                        // prints no geometry name.
                        switch (pm.cortyp) {
                            case 0:
                                str = "no symmetry chosen";
                                break;
                            case 1:
                                str = "tetrahedron";
                                break;
                            case 2:
                                str = "square plane";
                                break;
                            case 3:
                                str = "square pyramid";
                                break;
                            case 4:
                                str = "trigonal bipyramid";
                                break;
                            case 5:
                                str = "octahedron";
                                break;
                        }
                        YetiX.wlog(String.format(" Coordination type: %s\n Ligand atoms:\n", str));
                        // Only filled slots print. A tetrahedron prints four labels because its
                        // scan clears ax1, and a trigonal bipyramid prints eq1–eq3 and both axial
                        // atoms because its scan empties eq4.
                        if (pm.eq1 != null) YetiX.wlog(String.format(" %s ", pm.eq1.atlabel));
                        if (pm.eq2 != null) YetiX.wlog(String.format(" %s ", pm.eq2.atlabel));
                        if (pm.eq3 != null) YetiX.wlog(String.format(" %s ", pm.eq3.atlabel));
                        if (pm.eq4 != null) YetiX.wlog(String.format(" %s ", pm.eq4.atlabel));
                        if (pm.ax1 != null) YetiX.wlog(String.format(" %s ", pm.ax1.atlabel));
                        if (pm.ax2 != null) YetiX.wlog(String.format(" %s ", pm.ax2.atlabel));
                        YetiX.wlog(String.format("\n Ligand field stabilization energy: %.3f\n", pm.LFSE));
                        // Only square pyramids print the height, although makeCoordination copies
                        // r0 into sqpht for every geometry it writes.
                        if (pm.cortyp == 3) YetiX.wlog(String.format(" Height above basal plane: %.3f\n", pm.r0));
                        YetiX.wlog(String.format(" Weight of radial term: %.3f\n", pm.RadTerm));
                        pm = pm.next;
                    }
                }
            }
        });

        // With a null layout, the setBounds calls above are the only placement, so moving or
        // resizing a widget means editing its bounds; the fixed 300×390 dialog size must still
        // hold them.
        JPanel contentPane = new JPanel();
        contentPane.setLayout(null);
        contentPane.add(comment0, null);
        contentPane.add(comment1, null);
        contentPane.add(comment1a, null);
        for (int i = 0; i < 6; i++) contentPane.add(coord[i], null);
        contentPane.add(select, null);
        contentPane.add(lfse, null);
        contentPane.add(comment2, null);
        contentPane.add(r0, null);
        contentPane.add(comment3, null);
        contentPane.add(rad, null);
        contentPane.add(comment4, null);
        contentPane.add(closeButton, null);

        metc.setContentPane(contentPane);
        metc.setSize(new Dimension(300, 390));
        // The dialog is 300 wide, so this x value lines its right edge up with frameWidth; the y
        // value places it roughly in the vertical middle of the frame.
        metc.setLocation(YetiX.frameWidth - 300, YetiX.frameHeight / 2 - 200);
        metc.setVisible(true);
    } // end of metalCenterDialog

    @Override
    public void focusGained(FocusEvent e) {
    }

    /**
     * Writes the field's text into the matching currmetl value when the field loses focus. No
     * other code reads the fields, so an edit takes effect only after focus leaves the field. Text
     * that is not a number makes Double.parseDouble throw NumberFormatException, and the stored
     * value stays as it was.
     */
    @Override
    public void focusLost(FocusEvent e) {
        String comp, s;
        // The cast holds because this listener is added only to the three JTextFields of the
        // dialog.
        JTextField source = (JTextField) e.getSource();
        comp = source.getName();
        s = source.getText();
        if (comp.equals("lfse")) {
            currmetl.LFSE = Double.parseDouble(s);
        } else if (comp.equals("r0")) {
            currmetl.r0 = Double.parseDouble(s);
        } else if (comp.equals("rad")) {
            currmetl.RadTerm = Double.parseDouble(s);
        }
    }

    /////////////////////////////////////////////////////////////////
    // select ligands for metal center
    /////////////////////////////////////////////////////////////////
    public static void metalLigands() {
        // Each scan first reruns the nearest-atom search, so the slots are rebuilt from
        // coordinates on every call, and only nsel carries over from the previous choice. cortyp 0
        // returns before any search and leaves the slots as they were.
        switch (currmetl.cortyp) {
            case 0: // no symmetry
                return;
            case 1: // th
                scanTetrahedron();
                break;
            case 2: // spl
                scanSquarePlane();
                break;
            case 3: // sqp
                scanSquarePyramid();
                calcMeanDist(); // average ML-distances stored in l0 !!
                break;
            case 4: // tbp
                scanTrigonalBipyramid();
                break;
            case 5: // oh
                scanOctahedron();
                break;
            default:
                break;
        }
    }

    /////////////////////////////////////////////////////////////////
    // tetrahedral coordination
    /////////////////////////////////////////////////////////////////
    private static void scanTetrahedron() {
        int nlig;

        // selectNearest_5 returns up to five atoms sorted by distance. eq1–eq4 get the four
        // nearest, ax1 gets a fifth candidate, and ax2 is always null. With fewer than four atoms
        // the method returns early; the partial slots then make makeCoordination count fewer than
        // four ligands and leave this metal out.
        nlig = selectNearest_5(); // number of ligand atoms found
        if (nlig < 4) return;
        // ax2 is always null here, so this branch is the case of exactly four candidates. There is
        // no alternate set, so any nsel above 1 is pulled back to 1.
        if (currmetl.ax2 == null && currmetl.ax1 == null) {
            currmetl.ax1 = null;
            currmetl.ax2 = null;
            if (nsel > 1) {
                nsel = 1;
                YetiX.logText.append(" Only 4 potential ligands . single selection\n");
            }
        } else if (currmetl.ax2 == null) {
            currmetl.ax2 = null;
            currmetl.ax2str = null;
            if (nsel > 5) {
                YetiX.logText.append(" All combinations scanned - starting over ...\n");
                nsel = 1;
            } else {
                if( nsel == 5) {
                    currmetl.eq1 = currmetl.ax1;
                    currmetl.eq1str = currmetl.ax1str;
                } else if( nsel == 4) {
                    currmetl.eq2 = currmetl.ax1;
                    currmetl.eq2str = currmetl.ax1str;
                } else if( nsel == 3) {
                    currmetl.eq3 = currmetl.ax1;
                    currmetl.eq3str = currmetl.ax1str;
                } else if( nsel == 2) {
                    currmetl.eq4 = currmetl.ax1;
                    currmetl.eq4str = currmetl.ax1str;
                }
            }
            // ax1 is cleared in both sub-cases so that makeCoordination counts exactly four filled
            // slots, the number a tetrahedron needs.
            currmetl.ax1 = null;
            currmetl.ax1str = null;
        }

        // Labels come from YetiX.arlab indexed by atom number. eq1–eq4 are all set at this point,
        // because at least four atoms were found and the sort keeps empty slots last.
        YetiX.logText.append(String.format(" Choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s\n",
                nsel, YetiX.arlab[currmetl.metl.atnum], YetiX.arlab[currmetl.eq1.atnum],
                YetiX.arlab[currmetl.eq2.atnum], YetiX.arlab[currmetl.eq3.atnum],
                YetiX.arlab[currmetl.eq4.atnum]));
        YetiX.wlog(String.format(" Symm=th, choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s\n",
                nsel, YetiX.arlab[currmetl.metl.atnum], YetiX.arlab[currmetl.eq1.atnum],
                YetiX.arlab[currmetl.eq2.atnum], YetiX.arlab[currmetl.eq3.atnum],
                YetiX.arlab[currmetl.eq4.atnum]));
    }

    /////////////////////////////////////////////////////////////////
    // square plane coordination
    /////////////////////////////////////////////////////////////////
    private static void scanSquarePlane() {
        double ca12, ca13, ca14, dd;
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];
        double[] v4 = new double[3];
        int nlig, j;

        // Selection and the nsel cycle are the same as for the tetrahedron. Up to five nearest
        // atoms are found and four are kept; nsel 2–5 swaps the fifth into one slot, and nsel
        // above 5 wraps to 1.
        nlig = selectNearest_5(); // number of ligand atoms found
        if (nlig < 4) return;
        if (currmetl.ax2 == null && currmetl.ax1 == null) {
            currmetl.ax1str = null;
            currmetl.ax2str = null;
            if (nsel > 1) {
                nsel = 1;
                YetiX.logText.append(" Only 4 potential ligands . single selection\n");
            }
        } else if (currmetl.ax2 == null) {
            currmetl.ax2 = null;
            currmetl.ax2str = null;
            if (nsel > 5) {
                YetiX.logText.append(" All combinations scanned - starting over ...\n");
                nsel = 1;
            } else {
                if( nsel == 5) {
                    currmetl.eq1 = currmetl.ax1;
                    currmetl.eq1str = currmetl.ax1str;
                } else if( nsel == 4) {
                    currmetl.eq2 = currmetl.ax1;
                    currmetl.eq2str = currmetl.ax1str;
                } else if( nsel == 3) {
                    currmetl.eq3 = currmetl.ax1;
                    currmetl.eq3str = currmetl.ax1str;
                } else if( nsel == 2) {
                    currmetl.eq4 = currmetl.ax1;
                    currmetl.eq4str = currmetl.ax1str;
                }
            }
            currmetl.ax1 = null;
            currmetl.ax1str = null;
        }

        YetiX.logText.append(String.format(" Choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s\n",
                nsel, currmetl.metl.atlabel, currmetl.eq1.atlabel,
                currmetl.eq2.atlabel, currmetl.eq3.atlabel, currmetl.eq4.atlabel));
        YetiX.wlog(String.format(" Symm=spl, choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s\n",
                nsel, currmetl.metl.atlabel, currmetl.eq1.atlabel,
                currmetl.eq2.atlabel, currmetl.eq3.atlabel, currmetl.eq4.atlabel));

        // Each vector is the unit direction from a ligand to the metal, so the dot product of two
        // of them is the cosine of their L–M–L angle. The ligand with the most negative cosine to
        // eq1, the angle closest to 180°, is moved into eq2, making eq1/eq2 the most nearly
        // opposite pair. Example: cosines 0.02, -0.99 and 0.05 for eq2, eq3 and eq4 give j 2, so
        // eq2 and eq3 trade places.
        makeVec(currmetl.metl.xf, currmetl.eq1.xf, v1);
        makeVec(currmetl.metl.xf, currmetl.eq2.xf, v2);
        makeVec(currmetl.metl.xf, currmetl.eq3.xf, v3);
        makeVec(currmetl.metl.xf, currmetl.eq4.xf, v4);
        ca12 = VdotV(v1, v2);
        ca13 = VdotV(v1, v3);
        ca14 = VdotV(v1, v4);
        j = 1;
        dd = ca12;
        if (ca13 < dd) {
            j = 2;
            dd = ca13;
        }
        // Ties keep the earlier slot, because only a strictly smaller cosine replaces the current
        // choice.
        if (ca14 < dd) j = 3;

        // The atom and its structure entry are swapped together, so each eqNstr keeps naming the
        // structure of the atom now in eqN.
        if (j == 2) { // exchange eq2 against eq3
            AtomType at;
            StrucType pstr;
            at = currmetl.eq2;;
            currmetl.eq2 = currmetl.eq3;
            currmetl.eq3= at;
            pstr = currmetl.eq2str;
            currmetl.eq2str = currmetl.eq3str;
            currmetl.eq3str = pstr;
        } else if (j == 3) { // exchange eq2 against eq4
            AtomType at;
            StrucType pstr;
            at = currmetl.eq2;;
            currmetl.eq2 = currmetl.eq4;
            currmetl.eq4= at;
            pstr = currmetl.eq2str;
            currmetl.eq2str = currmetl.eq4str;
            currmetl.eq4str = pstr;
        }
     }

    /////////////////////////////////////////////////////////////////
    // square pyramidal coordination
    // eq1 - eq4 (basal), ax1 (apical)
    /////////////////////////////////////////////////////////////////
    private static void scanSquarePyramid() {
        double ca12, ca13, ca14, ca15, dd;
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];
        double[] v4 = new double[3];
        double[] v5 = new double[3];
        int nlig, j;

        // Up to six candidates: eq1–eq4 and ax1 hold the five nearest, and ax2 holds a sixth. At
        // least five are needed; with exactly five there is no alternate set and nsel falls back
        // to 1.
        nlig = selectNearest_6(); // number of ligand atoms found
        if (nlig < 5) return;
        if (currmetl.ax2 == null) {
            currmetl.ax2str = null;
            if (nsel > 1) {
                nsel = 1;
                YetiX.logText.append(" Only 5 potential ligands . single selection\n");
            }
        } else {
            // Six candidates: nsel 6, 5, 4, 3 or 2 puts the sixth atom into ax1, eq1, eq2, eq3 or
            // eq4, and nsel 7 wraps to 1, so six sets cycle. ax2 is cleared afterwards, so
            // makeCoordination counts five ligands.
            if (nsel > 6) {
                YetiX.logText.append(" All combinations scanned - starting over ...\n");
                nsel = 1;
            } else {
                if( nsel == 6) {
                    currmetl.ax1 = currmetl.ax2;
                    currmetl.ax1str = currmetl.ax2str;
                } else if( nsel == 5) {
                    currmetl.eq1 = currmetl.ax2;
                    currmetl.eq1str = currmetl.ax2str;
                } else if( nsel == 4) {
                    currmetl.eq2 = currmetl.ax2;
                    currmetl.eq2str = currmetl.ax2str;
                } else if( nsel == 3) {
                    currmetl.eq3 = currmetl.ax2;
                    currmetl.eq3str = currmetl.ax2str;
                } else if( nsel == 2) {
                    currmetl.eq4 = currmetl.ax2;
                    currmetl.eq4str = currmetl.ax2str;
                }
            }
            currmetl.ax2 = null;
            currmetl.ax2str = null;
        }

        YetiX.logText.append(String.format(" Choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s - %-15s\n",
                nsel, currmetl.metl.atlabel, currmetl.eq1.atlabel, currmetl.eq2.atlabel,
                currmetl.eq3.atlabel, currmetl.eq4.atlabel, currmetl.ax1.atlabel));
        YetiX.wlog(String.format(" Symm=sqp, choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s - %-15s\n",
                nsel, currmetl.metl.atlabel, currmetl.eq1.atlabel, currmetl.eq2.atlabel,
                currmetl.eq3.atlabel, currmetl.eq4.atlabel, currmetl.ax1.atlabel));

        // First pass: of eq2, eq3, eq4 and ax1, the atom most nearly opposite eq1 (the most
        // negative cosine) is moved into eq2.
        makeVec(currmetl.metl.xf, currmetl.eq1.xf, v1);
        makeVec(currmetl.metl.xf, currmetl.eq2.xf, v2);
        makeVec(currmetl.metl.xf, currmetl.eq3.xf, v3);
        makeVec(currmetl.metl.xf, currmetl.eq4.xf, v4);
        makeVec(currmetl.metl.xf, currmetl.ax1.xf, v5);
        ca12 = VdotV(v1, v2);
        ca13 = VdotV(v1, v3);
        ca14 = VdotV(v1, v4);
        ca15 = VdotV(v1, v5);
        j = 1;
        dd = ca12;
        if (ca13 < dd) {
            j = 2;
            dd = ca13;
        }
        if (ca14 < dd) {
            dd = ca14;
            j = 3;
        }
        if (ca15 < dd) j = 4;
        // Every swap moves the chosen atom into eq2 and the old eq2 into the vacated slot, so the
        // same five atoms stay in the slot set, only rearranged.
        if (j == 2) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq2;;
            currmetl.eq2 = currmetl.eq3;
            currmetl.eq3= at;
            pstr = currmetl.eq2str;
            currmetl.eq2str = currmetl.eq3str;
            currmetl.eq3str = pstr;
        } else if (j == 3) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq2;;
            currmetl.eq2 = currmetl.eq4;
            currmetl.eq4= at;
            pstr = currmetl.eq2str;
            currmetl.eq2str = currmetl.eq4str;
            currmetl.eq4str = pstr;
        } else if (j == 4) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq2;;
            currmetl.eq2 = currmetl.ax1;
            currmetl.ax1= at;
            pstr = currmetl.eq2str;
            currmetl.eq2str = currmetl.ax1str;
            currmetl.ax1str = pstr;
        }

        // Second pass: the first pass may have exchanged slots, so the vectors for eq3, eq4 and
        // ax1 are rebuilt; v1 still holds because eq1 never moves. If ax1 is more nearly opposite
        // eq3 than eq4 is, ax1 trades with eq4, and the remaining atom in ax1 is the apical one.
        // Example: cosines -0.2 for eq4 and -0.95 for ax1 give j 4 and a swap.
        makeVec(currmetl.metl.xf, currmetl.eq3.xf, v3);
        makeVec(currmetl.metl.xf, currmetl.eq4.xf, v4);
        makeVec(currmetl.metl.xf, currmetl.ax1.xf, v5);
        ca14 = VdotV(v3, v4);
        ca15 = VdotV(v3, v5);
        j = 3;
        dd= ca14;
        if (ca15 < dd) j = 4;
        if (j == 4) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq4;;
            currmetl.eq4 = currmetl.ax1;
            currmetl.ax1= at;
            pstr = currmetl.eq4str;
            currmetl.eq4str = currmetl.ax1str;
            currmetl.ax1str = pstr;
        }
    }

    /////////////////////////////////////////////////////////////////
    // trigonal bipyramidal coordination
    // eq1 - eq3, ax1, ax2 (apical)
    /////////////////////////////////////////////////////////////////
    private static void scanTrigonalBipyramid() {
        double ca51, ca52, ca53, ca54, dd;
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];
        double[] v4 = new double[3];
        double[] v5 = new double[3];
        int nlig, j;

        // The same six-candidate search as the square pyramid; at least five atoms are needed.
        nlig = selectNearest_6(); // number of ligand atoms found
        if (nlig < 5) return;
        if (currmetl.ax2 == null) {
            currmetl.ax2str = null;
            if (nsel > 1) {
                nsel = 1;
                YetiX.logText.append(" Only 5 potential ligands . single selection\n");
            }
            // The slots shift so that eq1–eq3 hold the three nearest atoms, ax1 the fourth and ax2
            // the fifth. eq4 is left empty, because this geometry has three equatorial ligands.
            currmetl.ax2 = currmetl.ax1;
            currmetl.ax1 = currmetl.eq4;
            currmetl.eq4 = null;

            currmetl.ax2str = currmetl.ax1str;
            currmetl.ax1str = currmetl.eq4str;
            currmetl.eq4str = null;

        } else {
            // Substitution works as in the square pyramid, with the sixth atom in ax2 as the
            // candidate. The shift below then drops whatever is still in ax2, so the sixth atom
            // survives only when nsel copied it into a slot; nsel 6 copies it into ax1, and the
            // shift then moves it on into ax2.
            if (nsel > 6) {
                YetiX.logText.append(" All combinations scanned - starting over ...\n");
                nsel = 1;
            } else {
                if( nsel == 6) {
                    currmetl.ax1 = currmetl.ax2;
                    currmetl.ax1str = currmetl.ax2str;
                } else if( nsel == 5) {
                    currmetl.eq1 = currmetl.ax2;
                    currmetl.eq1str = currmetl.ax2str;
                } else if( nsel == 4) {
                    currmetl.eq2 = currmetl.ax2;
                    currmetl.eq2str = currmetl.ax2str;
                } else if( nsel == 3) {
                    currmetl.eq3 = currmetl.ax2;
                    currmetl.eq3str = currmetl.ax2str;
                } else if( nsel == 2) {
                    currmetl.eq4 = currmetl.ax2;
                    currmetl.eq4str = currmetl.ax2str;
                }
            }
            currmetl.ax2 = currmetl.ax1;
            currmetl.ax1 = currmetl.eq4;
            currmetl.eq4 = null;

            currmetl.ax2str = currmetl.ax1str;
            currmetl.ax1str = currmetl.eq4str;
            currmetl.eq4str = null;
        }

        YetiX.logText.append(String.format(" Choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s - %-15s\n",
                nsel, currmetl.metl.atlabel, currmetl.eq1.atlabel, currmetl.eq2.atlabel,
                currmetl.eq3.atlabel, currmetl.ax1.atlabel, currmetl.ax2.atlabel));
        YetiX.wlog(String.format(" Symm=tbp, choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s - %-15s\n",
                nsel, currmetl.metl.atlabel, currmetl.eq1.atlabel, currmetl.eq2.atlabel,
                currmetl.eq3.atlabel, currmetl.ax1.atlabel, currmetl.ax2.atlabel));

        // v4 and v5 are the directions of ax1 and ax2. The search below finds which of eq1–eq3 and
        // ax1 is most nearly opposite ax2 and swaps it into ax1, so ax1 and ax2 end up as the
        // axial pair. Starting with j 4 means ax1 stays where it is when no cosine beats its own.
        // Example: -0.40 for ax1 and -0.97 for eq2 give j 2, exchanging ax1 and eq2.
        makeVec(currmetl.metl.xf, currmetl.eq1.xf, v1);
        makeVec(currmetl.metl.xf, currmetl.eq2.xf, v2);
        makeVec(currmetl.metl.xf, currmetl.eq3.xf, v3);
        makeVec(currmetl.metl.xf, currmetl.ax1.xf, v4);
        makeVec(currmetl.metl.xf, currmetl.ax2.xf, v5);
        ca51 = VdotV(v5, v1);
        ca52 = VdotV(v5, v2);
        ca53 = VdotV(v5, v3);
        ca54 = VdotV(v5, v4);
        // identify the ligand trans to ax2
        j = 4;
        dd = ca54;
        if (ca51 < dd) {
            j = 1;
            dd = ca51;
        }
        if (ca52 < dd) {
            j = 2;
            dd = ca52;
        }
        if (ca53 < dd) j = 3;

        if (j == 1) {
            AtomType at;
            StrucType pstr;
            at = currmetl.ax1;;
            currmetl.ax1 = currmetl.eq1;
            currmetl.eq1 = at;
            pstr = currmetl.ax1str;
            currmetl.ax1str = currmetl.eq1str;
            currmetl.eq1str = pstr;
        } else if (j == 2) {
            AtomType at;
            StrucType pstr;
            at = currmetl.ax1;;
            currmetl.ax1 = currmetl.eq2;
            currmetl.eq2 = at;
            pstr = currmetl.ax1str;
            currmetl.ax1str = currmetl.eq2str;
            currmetl.eq2str = pstr;
        } else if (j == 3) {
            AtomType at;
            StrucType pstr;
            at = currmetl.ax1;;
            currmetl.ax1 = currmetl.eq3;
            currmetl.eq3 = at;
            pstr = currmetl.ax1str;
            currmetl.ax1str = currmetl.eq3str;
            currmetl.eq3str = pstr;
        }
     }

    /////////////////////////////////////////////////////////////////
    // octahedral coordination
    /////////////////////////////////////////////////////////////////
    private static void scanOctahedron() {
        double ca12, ca13, ca14, ca15, ca16, dd;
        double[] v1 = new double[3];
        double[] v2 = new double[3];
        double[] v3 = new double[3];
        double[] v4 = new double[3];
        double[] v5 = new double[3];
        double[] v6 = new double[3];
        int nlig, j;

        // Up to seven candidates: eq1–eq4, ax1 and ax2 hold the six nearest, and aux holds a
        // seventh. At least six are needed.
        nlig = selectNearest_7(); // number of ligand atoms found
        if (nlig < 6) return;
        if (currmetl.aux == null) {
            currmetl.auxstr = null;
            if (nsel > 1) {
                nsel = 1;
                YetiX.logText.append(" Only 6 potential ligands . single selection\n");
            }
        } else {
            // Seven candidates: nsel 7 down to 2 puts aux into ax2, ax1, eq1, eq2, eq3 or eq4 in
            // turn, and nsel 8 wraps to 1, so seven sets cycle. aux is then cleared and never
            // reaches the tables.
            if (nsel > 7) {
                YetiX.logText.append(" All combinations scanned - starting over ...\n");
                nsel = 1;
            } else {
                if( nsel == 7) {
                    currmetl.ax2 = currmetl.aux;
                    currmetl.ax2str = currmetl.auxstr;
                } else if( nsel == 6) {
                    currmetl.ax1 = currmetl.aux;
                    currmetl.ax1str = currmetl.auxstr;
                } else if( nsel == 5) {
                    currmetl.eq1 = currmetl.aux;
                    currmetl.eq1str = currmetl.auxstr;
                } else if( nsel == 4) {
                    currmetl.eq2 = currmetl.aux;
                    currmetl.eq2str = currmetl.auxstr;
                } else if( nsel == 3) {
                    currmetl.eq3 = currmetl.aux;
                    currmetl.eq3str = currmetl.auxstr;
                } else if( nsel == 2) {
                    currmetl.eq4 = currmetl.aux;
                    currmetl.eq4str = currmetl.auxstr;
                }
            }
            currmetl.aux = null;
            currmetl.auxstr = null;
        }
        YetiX.logText.append(String.format(" Choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s - %-15s - %-15s\n",
                nsel, currmetl.metl.atlabel, currmetl.eq1.atlabel, currmetl.eq2.atlabel,
                currmetl.eq3.atlabel, currmetl.eq4.atlabel, currmetl.ax1.atlabel, currmetl.ax2.atlabel));
        YetiX.wlog(String.format(" Symm=oh, choice #%d: %-15s is coordinated by %-15s - %-15s - %-15s - %-15s - %-15s - %-15s\n",
                nsel, currmetl.metl.atlabel, currmetl.eq1.atlabel, currmetl.eq2.atlabel,
                currmetl.eq3.atlabel, currmetl.eq4.atlabel, currmetl.ax1.atlabel, currmetl.ax2.atlabel));

        // First pass: the ligand most nearly opposite eq1 among the other five is moved into eq2,
        // using the same cosine test as the other scans.
        makeVec(currmetl.metl.xf, currmetl.eq1.xf, v1);
        makeVec(currmetl.metl.xf, currmetl.eq2.xf, v2);
        makeVec(currmetl.metl.xf, currmetl.eq3.xf, v3);
        makeVec(currmetl.metl.xf, currmetl.eq4.xf, v4);
        makeVec(currmetl.metl.xf, currmetl.ax1.xf, v5);
        makeVec(currmetl.metl.xf, currmetl.ax2.xf, v6);
        ca12 = VdotV(v1, v2);
        ca13 = VdotV(v1, v3);
        ca14 = VdotV(v1, v4);
        ca15 = VdotV(v1, v5);
        ca16 = VdotV(v1, v6);
        // identify the ligand trans to eq1 and move it to eq2
        j = 1;
        dd = ca12;
        if (ca13 < dd) {
            j = 2;
            dd = ca13;
        }
        if (ca14 < dd) {
            j = 3;
            dd = ca14;
        }
        if (ca15 < dd) {
            j = 4;
            dd = ca15;
        }
        if (ca16 < dd) j = 5;
        if (j == 2) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq2;;
            currmetl.eq2 = currmetl.eq3;
            currmetl.eq3= at;
            pstr = currmetl.eq2str;
            currmetl.eq2str = currmetl.eq3str;
            currmetl.eq3str = pstr;
        } else if (j == 3) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq2;;
            currmetl.eq2 = currmetl.eq4;
            currmetl.eq4= at;
            pstr = currmetl.eq2str;
            currmetl.eq2str = currmetl.eq4str;
            currmetl.eq4str = pstr;
        } else if (j == 4) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq2;;
            currmetl.eq2 = currmetl.ax1;
            currmetl.ax1= at;
            pstr = currmetl.eq2str;
            currmetl.eq2str = currmetl.ax1str;
            currmetl.ax1str = pstr;
        } else if (j == 5) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq2;;
            currmetl.eq2 = currmetl.ax2;
            currmetl.ax2= at;
            pstr = currmetl.eq2str;
            currmetl.eq2str = currmetl.ax2str;
            currmetl.ax2str = pstr;
        }


        // Second pass over the slots as now arranged: the ligand most nearly opposite eq3 among
        // eq4, ax1 and ax2 is moved into eq4. The two atoms left in ax1 and ax2 form the third
        // pair, so the slots hold three most-nearly-opposite pairs: eq1/eq2, eq3/eq4 and ax1/ax2.
        makeVec(currmetl.metl.xf, currmetl.eq3.xf, v3);
        makeVec(currmetl.metl.xf, currmetl.eq4.xf, v4);
        makeVec(currmetl.metl.xf, currmetl.ax1.xf, v5);
        makeVec(currmetl.metl.xf, currmetl.ax2.xf, v6);
        ca14 = VdotV(v3, v4);
        ca15 = VdotV(v3, v5);
        ca16 = VdotV(v3, v6);
        j = 3;
        dd = ca14;
        if (ca15 < dd) {
            j = 4;
            dd = ca15;
        }
        if (ca16 < dd) j = 5;
        if (j == 4) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq4;;
            currmetl.eq4 = currmetl.ax1;
            currmetl.ax1= at;
            pstr = currmetl.eq4str;
            currmetl.eq4str = currmetl.ax1str;
            currmetl.ax1str = pstr;
        } else if (j == 5) {
            AtomType at;
            StrucType pstr;
            at = currmetl.eq4;;
            currmetl.eq4 = currmetl.ax2;
            currmetl.ax2= at;
            pstr = currmetl.eq4str;
            currmetl.eq4str = currmetl.ax2str;
            currmetl.ax2str = pstr;
        }
    }


    /////////////////////////////////////////////////////////////////
    // select 5 nearest-neighbor "ligand" atoms for metal
    /////////////////////////////////////////////////////////////////
    private static int selectNearest_5() {
        AtomType[] at5 = new AtomType[5];
        StrucType[] at5str = new StrucType[5];
        double[] d = new double[5];
        double dd;
        StrucType pstr;
        ResidueType pr;
        AtomType at;
        int n, j;

        // All slots, including aux, which only the octahedron uses, are cleared first. No atom
        // from an earlier scan or geometry can then remain when fewer atoms are found this time.
        currmetl.ax1 = null;
        currmetl.ax2 = null;
        currmetl.eq1 = null;
        currmetl.eq2 = null;
        currmetl.eq3 = null;
        currmetl.eq4 = null;
        currmetl.ax1str = null;
        currmetl.ax2str = null;
        currmetl.eq1str = null;
        currmetl.eq2str = null;
        currmetl.eq3str = null;
        currmetl.eq4str = null;
        currmetl.aux = null;
        currmetl.auxstr = null;

        if (currmetl == null) return 0;
        // 10000.0 is far above scanr, so slots that stay empty sort after every real candidate,
        // and the filled slots are always the leading ones.
        for (int i = 0; i < 5; i++) {
            d[i] = 10000.0;
            at5[i] = null;
        }
        // Walks every atom of every residue of every structure from YetiX.rootstr and skips the
        // metal itself. An atom is a candidate when its name exactly equals an entry of
        // YetiX.ligNames and its squared distance to the metal is below scanr.
        pstr = YetiX.rootstr;
        while (pstr != null) {
            pr = pstr.firstRes;
            while (pr != null) {
                at = pr.firstAt;
                while (at != null) {
                    if (at != currmetl.metl) {
                        for (int i = 0; i < YetiX.ligNames.size(); i++) {
                            String la = YetiX.ligNames.get(i);
                            if (la.equals(at.atnam)) {
                                dd = distsq(at.xf, currmetl.metl.xf);
                                if (dd < scanr) {
                                    // Free slots fill in the order the atoms are visited, so until
                                    // the sort below, slot order says nothing about distance.
                                    if (at5[0] == null) {
                                        at5[0] = at;
                                        at5str[0] = pstr;
                                        d[0] = dd;
                                    } else if (at5[1] == null) {
                                        at5[1] = at;
                                        at5str[1] = pstr;
                                        d[1] = dd;
                                    } else if (at5[2] == null) {
                                        at5[2] = at;
                                        at5str[2] = pstr;
                                        d[2] = dd;
                                    } else if (at5[3] == null) {
                                        at5[3] = at;
                                        at5str[3] = pstr;
                                        d[3] = dd;
                                    } else if (at5[4] == null) {
                                        at5[4] = at;
                                        at5str[4] = pstr;
                                        d[4] = dd;
                                    } else {
                                        int jmax = 0;
                                        for (j = 1; j < 5; j++) {
                                            // Once all slots are filled, a new atom replaces the
                                            // farthest slot if it is nearer than that one. The
                                            // sort below only orders what was kept.
                                            if (d[j] > d[jmax]) jmax = j;
                                        }
                                        // Example: kept squared distances 4.0, 4.4, 5.1, 4.2 and
                                        // 6.0 plus a new atom at 5.0 replace the 6.0 slot; a new
                                        // atom at 7.0 is dropped. A tie with the farthest slot is
                                        // also dropped, because the test is strict.
                                        if (dd < d[jmax]) {
                                            d[jmax] = dd;
                                            at5[jmax] = at;
                                            at5str[jmax] = pstr;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    at = at.next;
                }
                pr = pr.next;
            }
            pstr = pstr.next;
        }

        // sort atoms in row by distance
        for (int i = 0; i < 4; i++) {
            for (j = i + 1; j < 5; j++) {
                // Pairwise exchange sort into ascending distance. Whenever a later slot is nearer
                // than slot i, the two swap distance, atom and structure together, so the three
                // arrays stay aligned.
                if (d[j] < d[i]) {
                    dd = d[i];
                    d[i] = d[j];
                    d[j] = dd;
                    at = at5[i];
                    at5[i] = at5[j];
                    at5[j] = at;
                    pstr = at5str[i];
                    at5str[i] = at5str[j];
                    at5str[j] = pstr;
                }
            }
        }
        // Slots map by rank: ranks 1–4 go to eq1–eq4 and rank 5 goes to ax1. ax2 stays empty,
        // which lets the tetrahedron and square-plane scans tell four candidates from five.
        at = at5[0];
        pstr = at5str[0];
        currmetl.eq1 = at;
        currmetl.eq1str = pstr;
        at = at5[1];
        pstr = at5str[1];
        currmetl.eq2 = at;
        currmetl.eq2str = pstr;
        at = at5[2];
        pstr = at5str[2];
        currmetl.eq3 = at;
        currmetl.eq3str = pstr;
        at = at5[3];
        pstr = at5str[3];
        currmetl.eq4 = at;
        currmetl.eq4str = pstr;
        at = at5[4];
        pstr = at5str[4];
        currmetl.ax1 = at;
        currmetl.ax1str = pstr;
        currmetl.ax2 = null;
        currmetl.ax2str = null;

        // The count of filled slots, 0 to 5. Callers compare it with the ligand number of their
        // geometry.
        n = 0;
        for (int i = 0; i < 5; i++) {
            if (at5[i] != null) n++;
        }
        return n;
    }

    /////////////////////////////////////////////////////////////////
    // select 6 nearest-neighbor "ligand" atoms for metal
    /////////////////////////////////////////////////////////////////
    private static int selectNearest_6() {
        AtomType[] at6 = new AtomType[6];
        StrucType[] at6str = new StrucType[6];
        double[] d = new double[6];
        double dd;
        StrucType pstr;
        ResidueType pr;
        AtomType at;
        int n, j;

        // The same search as selectNearest_5, with six slots, for the square pyramid and the
        // trigonal bipyramid.
        currmetl.ax1 = null;
        currmetl.ax2 = null;
        currmetl.eq1 = null;
        currmetl.eq2 = null;
        currmetl.eq3 = null;
        currmetl.eq4 = null;
        currmetl.ax1str = null;
        currmetl.ax2str = null;
        currmetl.eq1str = null;
        currmetl.eq2str = null;
        currmetl.eq3str = null;
        currmetl.eq4str = null;
        currmetl.aux = null;
        currmetl.auxstr = null;

        if (currmetl == null) return 0;
        for (int i = 0; i < 6; i++) {
            d[i] = 10000.0;
            at6[i] = null;
        }
        pstr = YetiX.rootstr;
        while (pstr != null) {
            pr = pstr.firstRes;
            while (pr != null) {
                at = pr.firstAt;
                while (at != null) {
                    if (at != currmetl.metl) {
                        for (int i = 0; i < YetiX.ligNames.size(); i++) {
                            String la = YetiX.ligNames.get(i);
                            if (la.equals(at.atnam)) {
                                dd = distsq(at.xf, currmetl.metl.xf);
                                if (dd < scanr) {
                                    if (at6[0] == null) {
                                        at6[0] = at;
                                        at6str[0] = pstr;
                                        d[0] = dd;
                                    } else if (at6[1] == null) {
                                        at6[1] = at;
                                        at6str[1] = pstr;
                                        d[1] = dd;
                                    } else if (at6[2] == null) {
                                        at6[2] = at;
                                        at6str[2] = pstr;
                                        d[2] = dd;
                                    } else if (at6[3] == null) {
                                        at6[3] = at;
                                        at6str[3] = pstr;
                                        d[3] = dd;
                                    } else if (at6[4] == null) {
                                        at6[4] = at;
                                        at6str[4] = pstr;
                                        d[4] = dd;
                                    } else if (at6[5] == null) {
                                        at6[5] = at;
                                        at6str[5] = pstr;
                                        d[5] = dd;
                                    } else {
                                        int jmax = 0;
                                        for (j = 1; j < 6; j++) {
                                            // Once all six slots are filled, a new atom replaces
                                            // the farthest slot if it is nearer than that one.
                                            if (d[j] > d[jmax]) jmax = j;
                                        }
                                        // Example: kept squared distances 4.1, 4.3, 4.6, 5.0, 5.2
                                        // and 9.8 plus a new atom at 6.0 replace the 9.8 slot, so
                                        // after the sort the sixth rank holds 6.0.
                                        if (dd < d[jmax]) {
                                            d[jmax] = dd;
                                            at6[jmax] = at;
                                            at6str[jmax] = pstr;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    at = at.next;
                }
                pr = pr.next;
            }
            pstr = pstr.next;
        }

        // sort atoms in row by distance
        for (int i = 0; i < 5; i++) {
            for (j = i + 1; j < 6; j++) {
                if (d[j] < d[i]) {
                    dd = d[i];
                    d[i] = d[j];
                    d[j] = dd;
                    at = at6[i];
                    at6[i] = at6[j];
                    at6[j] = at;
                    pstr = at6str[i];
                    at6str[i] = at6str[j];
                    at6str[j] = pstr;
                }
            }
        }
        // Ranks 1–4 go to eq1–eq4, rank 5 to ax1 and rank 6 to ax2. A null ax2 therefore means at
        // most five candidates, which the square-pyramid and bipyramid scans test for.
        at = at6[0];
        pstr = at6str[0];
        currmetl.eq1 = at;
        currmetl.eq1str = pstr;
        at = at6[1];
        pstr = at6str[1];
        currmetl.eq2 = at;
        currmetl.eq2str = pstr;
        at = at6[2];
        pstr = at6str[2];
        currmetl.eq3 = at;
        currmetl.eq3str = pstr;
        at = at6[3];
        pstr = at6str[3];
        currmetl.eq4 = at;
        currmetl.eq4str = pstr;
        at = at6[4];
        pstr = at6str[4];
        currmetl.ax1 = at;
        currmetl.ax1str = pstr;
        at = at6[5];
        pstr = at6str[5];
        currmetl.ax2 = at;
        currmetl.ax2str = pstr;

        n = 0;
        for (int i = 0; i < 6; i++) {
            if (at6[i] != null) n++;
        }
        // The count of filled slots, 0 to 6.
        return n;
    }

    /////////////////////////////////////////////////////////////////
    // select 7 nearest-neighbor "ligand" atoms for metal
    /////////////////////////////////////////////////////////////////
    private static int selectNearest_7() {
        AtomType[] at7 = new AtomType[7];
        StrucType[] at7str = new StrucType[7];
        double[] d = new double[7];
        double dd;
        StrucType pstr;
        ResidueType pr;
        AtomType at;
        int n, j;

        // The seven-slot form of the same search, for the octahedron. aux is cleared here because
        // this search is the one that refills it.
        currmetl.ax1 = null;
        currmetl.ax2 = null;
        currmetl.eq1 = null;
        currmetl.eq2 = null;
        currmetl.eq3 = null;
        currmetl.eq4 = null;
        currmetl.aux = null;
        currmetl.ax1str = null;
        currmetl.ax2str = null;
        currmetl.eq1str = null;
        currmetl.eq2str = null;
        currmetl.eq3str = null;
        currmetl.eq4str = null;
        currmetl.auxstr = null;

        if (currmetl == null) return 0;
        for (int i = 0; i < 7; i++) {
            d[i] = 10000.0;
            at7[i] = null;
        }
        pstr = YetiX.rootstr;
        while (pstr != null) {
            pr = pstr.firstRes;
            while (pr != null) {
                at = pr.firstAt;
                while (at != null) {
                    if (at != currmetl.metl) {
                        for (int i = 0; i < YetiX.ligNames.size(); i++) {
                            String la = YetiX.ligNames.get(i);
                            if (la.equals(at.atnam)) {
                                dd = distsq(at.xf, currmetl.metl.xf);
                                if (dd < scanr) {
                                    if (at7[0] == null) {
                                        at7[0] = at;
                                        at7str[0] = pstr;
                                        d[0] = dd;
                                    } else if (at7[1] == null) {
                                        at7[1] = at;
                                        at7str[1] = pstr;
                                        d[1] = dd;
                                    } else if (at7[2] == null) {
                                        at7[2] = at;
                                        at7str[2] = pstr;
                                        d[2] = dd;
                                    } else if (at7[3] == null) {
                                        at7[3] = at;
                                        at7str[3] = pstr;
                                        d[3] = dd;
                                    } else if (at7[4] == null) {
                                        at7[4] = at;
                                        at7str[4] = pstr;
                                        d[4] = dd;
                                    } else if (at7[5] == null) {
                                        at7[5] = at;
                                        at7str[5] = pstr;
                                        d[5] = dd;
                                    } else if (at7[6] == null) {
                                        at7[6] = at;
                                        at7str[6] = pstr;
                                        d[6] = dd;
                                    } else {
                                        int jmax = 0;
                                        for (j = 1; j < 7; j++) {
                                            // Once all seven slots are filled, a new atom replaces
                                            // the farthest slot if it is nearer than that one.
                                            if (d[j] > d[jmax]) jmax = j;
                                        }
                                        if (dd < d[jmax]) {
                                            d[jmax] = dd;
                                            at7[jmax] = at;
                                            at7str[jmax] = pstr;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    at = at.next;
                }
                pr = pr.next;
            }
            pstr = pstr.next;
        }

        // sort atoms in row by distance
        for (int i = 0; i < 6; i++) {
            for (j = i + 1; j < 7; j++) {
                if (d[j] < d[i]) {
                    dd = d[i];
                    d[i] = d[j];
                    d[j] = dd;
                    at = at7[i];
                    at7[i] = at7[j];
                    at7[j] = at;
                    pstr = at7str[i];
                    at7str[i] = at7str[j];
                    at7str[j] = pstr;
                }
            }
        }
        // Rank 7 goes to aux, the extra candidate that the octahedron scan substitutes according
        // to nsel. A null aux means at most six atoms were found.
        at = at7[0];
        pstr = at7str[0];
        currmetl.eq1 = at;
        currmetl.eq1str = pstr;
        at = at7[1];
        pstr = at7str[1];
        currmetl.eq2 = at;
        currmetl.eq2str = pstr;
        at = at7[2];
        pstr = at7str[2];
        currmetl.eq3 = at;
        currmetl.eq3str = pstr;
        at = at7[3];
        pstr = at7str[3];
        currmetl.eq4 = at;
        currmetl.eq4str = pstr;
        at = at7[4];
        pstr = at7str[4];
        currmetl.ax1 = at;
        currmetl.ax1str = pstr;
        at = at7[5];
        pstr = at7str[5];
        currmetl.ax2 = at;
        currmetl.ax2str = pstr;
        at = at7[6];
        pstr = at7str[6];
        currmetl.aux = at;
        currmetl.auxstr = pstr;

        n = 0;
        for (int i = 0; i < 7; i++) {
            if (at7[i] != null) n++;
        }
        return n;
    }

    /////////////////////////////////////////////////////////////////
    // calculate average distance from the basal ligands,
    // stored in l0 for square pyramids
    /////////////////////////////////////////////////////////////////
    private static void calcMeanDist() {
        String atn, mnam;
        double d, dd;
        int n;
        // Averages the table distances that getLigDist returns for the atoms in eq1–eq4, skipping
        // empty slots and lookups that return 0.0. Example: 2.0, 2.1 and 2.2 with one lookup
        // missing give l0 = 6.3 / 3 = 2.1. When no lookup succeeds, the division is skipped and l0
        // becomes 0.0.
        if (currmetl == null) return;
        n = 0;
        dd = 0.0;
        if (currmetl.eq1 != null) {
            atn = currmetl.eq1.atnam;
            mnam = currmetl.metl.atnam;
            d = getLigDist(mnam, atn);
            if (d != 0.0) {
                dd += d;
                n++;
            }
        }
        if (currmetl.eq2 != null) {
            atn = currmetl.eq2.atnam;
            mnam = currmetl.metl.atnam;
            d = getLigDist(mnam, atn);
            if (d != 0.0) {
                dd += d;
                n++;
            }
        }
        if (currmetl.eq3 != null) {
            atn = currmetl.eq3.atnam;
            mnam = currmetl.metl.atnam;
            d = getLigDist(mnam, atn);
            if (d != 0.0) {
                dd += d;
                n++;
            }
        }
        if (currmetl.eq4 != null) {
            atn = currmetl.eq4.atnam;
            mnam = currmetl.metl.atnam;
            d = getLigDist(mnam, atn);
            if (d != 0.0) {
                dd += d;
                n++;
            }
        }
        if (n != 0) {
            dd /= (double) n;
        }
        // makeCoordination later copies l0 into YetiX.sqpr0 for square pyramids.
        currmetl.l0 = dd;
    }

    /////////////////////////////////////////////////////////////////
    // get ML distance for average l0 calculation
    // from CN 5 parameters for the 4 basal ligands
    /////////////////////////////////////////////////////////////////
    private static double getLigDist(String mnam, String atnam) {
        // Scans the 1-based parameter rows 1..nmetpar1 for the first row that matches: the metal
        // name equals mnam, the ligand name starts with the same character as atnam, and the
        // coordination number is 5. It returns column 0 of metparr0e01 for that row. A ligand is
        // matched by its first letter only, so an atom named "OD1" uses a row whose ligand name
        // starts with "O". No match returns 0.0, which calcMeanDist treats as missing.
        double d = 0.0;
        for (int i = 1; i <= YetiX.nmetpar1; i++) {
            if (mnam.equals(YetiX.metparnam1[i][0]) &&
                    (YetiX.metparnam1[i][1].charAt(0) == atnam.charAt(0))
                    && (YetiX.metparcn1[i] == 5)) {
                d = YetiX.metparr0e01[i][0];
                return d;
            }
            if (mnam.equals(YetiX.metparnam1[i][0]) &&
                    (YetiX.metparnam1[i][1].charAt(0) == atnam.charAt(0))
                    && (YetiX.metparcn1[i] == 5)) {
                d = YetiX.metparr0e01[i][0];
                return d;
            }
            if (mnam.equals(YetiX.metparnam1[i][0]) &&
                    (YetiX.metparnam1[i][1].charAt(0) == atnam.charAt(0))
                    && (YetiX.metparcn1[i] == 5)) {
                d = YetiX.metparr0e01[i][0];
                return d;
            }
        }
        return d;
    }

    /////////////////////////////////////////////////////////////////
    // set up coordination data of the user-selected metals
    /////////////////////////////////////////////////////////////////
    private void makeCoordination(int ncall) {
        MetalList pm;
        int i, j, k, nmet = 0, usemf;
        double a12, a13, a14, a23, a24, a34, angmax;

        // checkMetalPara runs first and may set a metal's cortyp to 0. A metal without parameters
        // for its geometry is then skipped below, and it stays switched off in later calls and in
        // the summary.
        checkMetalPara(); // test for missing parameters
        nmet = 0;
        YetiX.mmet = 0; // initialize number of "metals" for chg. transfer
        // The counters and nlig are rebuilt from the whole metal list on every call, so the tables
        // reflect the current choice for every metal, not only currmetl. nlig is cleared for
        // indexes 1–19, the range nmet can reach.
        for (i = 1; i < 20; i++) YetiX.nlig[i] = 0;
        currmetl.ncall = ncall; // each metal keeps its own apical or axial layout
        pm = YetiX.rootmetl;
        while (pm != null) {
            i = pm.metl.atnum;
            // The parameter ncall is stored only into currmetl above. Inside the loop it is reused
            // for each metal's own saved layout, so every metal keeps its own apical or axial
            // choice.
            ncall = pm.ncall;
            // Set for every metal in the list, whatever its geometry and whether or not its tables
            // are written.
            YetiX.arnum[i][6] = 1024;

            // With charge transfer on, every metal, even one with cortyp 0, gets a 1-based entry
            // in mtctr; mmet reaching 20 calls overload.
            if (YetiX.ctflg == 'y') {
                YetiX.mmet++;
                if (YetiX.mmet >= 20) YetiX.overload("Too many metals");
                YetiX.mtctr[YetiX.mmet][0] = pm.metl.atnum;
            }
            // Counts the filled ligand slots. A metal is used only when the count equals its
            // geometry's ligand number (4 for th and spl, 5 for sqp and tbp, 6 for oh), so an
            // incomplete search leaves it out of the tables without an error.
            if (pm.cortyp != 0) { // fill metal data blocks
                k = 0;
                if (pm.eq1 != null) k++;
                if (pm.eq2 != null) k++;
                if (pm.eq3 != null) k++;
                if (pm.eq4 != null) k++;
                if (pm.ax1 != null) k++;
                if (pm.ax2 != null) k++;
                usemf = 0;
                switch (pm.cortyp) {
                    case 1: // use if all ligands found
                        if (k == 4) usemf = 1;
                        break;
                    case 2: // use if all ligands found
                        if (k == 4) usemf = 1;
                        break;
                    case 3: // use if all ligands found
                        if (k == 5) usemf = 1;
                        break;
                    case 4: // use if all ligands found
                        if (k == 5) usemf = 1;
                        break;
                    case 5: // use if all ligands found
                        if (k == 6) usemf = 1;
                        break;
                    default:
                        break;
                }
                if (usemf != 0) {
                    // nmet is 1-based and pre-incremented, so the metal tables use indexes 1–19
                    // and the twentieth usable metal calls overload.
                    if (++nmet >= 20) YetiX.overload("Too many metals");
                    YetiX.mecord[nmet] = 'n';
                    if (pm.cortyp != 0) {
                        YetiX.mecord[nmet] = 'y';
                    }
                    YetiX.cotype[nmet] = "";
                    if (pm.cortyp == 1) {
                        YetiX.cotype[nmet] = "th";
                    } else if (pm.cortyp == 2) {
                        YetiX.cotype[nmet] = "spl";
                    } else if (pm.cortyp == 3) {
                        YetiX.cotype[nmet] = "sqp";
                    } else if (pm.cortyp == 4) {
                        YetiX.cotype[nmet] = "tbp";
                    } else if (pm.cortyp == 5) {
                        YetiX.cotype[nmet] = "oh";
                    }
                    if (pm.cortyp == 1 || pm.cortyp == 2) YetiX.nlig[nmet] = 4;
                    else if (pm.cortyp == 3 || pm.cortyp == 4) YetiX.nlig[nmet] = 5;
                    else if (pm.cortyp == 5) YetiX.nlig[nmet] = 6;
                    // The dialog values are copied here: RadTerm becomes mepfac and r0 becomes
                    // sqpht for every geometry. LFSE is copied to elsf with its sign flipped, so
                    // an LFSE of 12.5 becomes -12.5.
                    YetiX.mepfac[nmet] = pm.RadTerm;
                    YetiX.elsf[nmet] = -pm.LFSE;
                    YetiX.sqpht[nmet] = pm.r0;

                    // Each ligand slot of meset1 holds a pair: metal atom number, then ligand atom
                    // number. nae1–nae4 and nax1–nax2 repeat the ligand numbers, and slots the
                    // geometry does not use are set to 0.
                    switch (pm.cortyp) {
                        case 1: // tetrahedral
                            YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][0][1] = pm.eq1.atnum;
                            YetiX.nae1[nmet] = pm.eq1.atnum;
                            YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][1][1] = pm.eq2.atnum;
                            YetiX.nae2[nmet] = pm.eq2.atnum;
                            YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][2][1] = pm.eq3.atnum;
                            YetiX.nae3[nmet] = pm.eq3.atnum;
                            YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][3][1] = pm.eq4.atnum;
                            YetiX.nae4[nmet] = pm.eq4.atnum;
                            YetiX.meset1[nmet][4][0] = 0;
                            YetiX.meset1[nmet][4][1] = 0;
                            YetiX.nax1[nmet] = 0;
                            YetiX.meset1[nmet][5][0] = 0;
                            YetiX.meset1[nmet][5][1] = 0;
                            YetiX.nax2[nmet] = 0;
                            break;
                        case 2: // square-planar
                            YetiX.meset1[nmet][4][0] = 0;
                            YetiX.meset1[nmet][4][1] = 0;
                            YetiX.nax1[nmet] = 0;
                            YetiX.meset1[nmet][5][0] = 0;
                            YetiX.meset1[nmet][5][1] = 0;
                            YetiX.nax2[nmet] = 0;
                            // The square-plane order from scanSquarePlane is checked again using
                            // true angles from YetiX.coords. Each of the six L–M–L angles that
                            // beats the best so far rewrites all four slots. In every branch, the
                            // pair forming that angle goes into one half (slots 0–1 or 2–3) and
                            // the other two ligands into the other half. Example: angles 90, 175,
                            // 92, 88, 178 and 91 for 12, 13, 14, 23, 24 and 34 end on the 24
                            // branch, giving eq1, eq3, eq2, eq4.
                            angmax = 0.0; // the largest L-M-L angle decides the ligand order
                            a12 = calcAngle(pm.eq1.atnum, pm.metl.atnum, pm.eq2.atnum);
                            if (a12 > angmax) {
                                angmax = a12; // don't swap
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq1.atnum;
                                YetiX.nae1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq2.atnum;
                                YetiX.nae2[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq3.atnum;
                                YetiX.nae3[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq4.atnum;
                                YetiX.nae4[nmet] = pm.eq4.atnum;
                            }
                            a13 = calcAngle(pm.eq1.atnum, pm.metl.atnum, pm.eq3.atnum);
                            if (a13 > angmax) {
                                angmax = a13; // swap eq2 and eq3
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq1.atnum;
                                YetiX.nae1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq3.atnum;
                                YetiX.nae2[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq2.atnum;
                                YetiX.nae3[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq4.atnum;
                                YetiX.nae4[nmet] = pm.eq4.atnum;
                            }
                            a14 = calcAngle(pm.eq1.atnum, pm.metl.atnum, pm.eq4.atnum);
                            if (a14 > angmax) {
                                angmax = a14; // swap eq2 and eq4
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq1.atnum;
                                YetiX.nae1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq4.atnum;
                                YetiX.nae2[nmet] = pm.eq4.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq3.atnum;
                                YetiX.nae3[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq2.atnum;
                                YetiX.nae4[nmet] = pm.eq2.atnum;
                            }
                            a23 = calcAngle(pm.eq2.atnum, pm.metl.atnum, pm.eq3.atnum);
                            if (a23 > angmax) {
                                angmax = a23; // swap eq2 and eq4
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq1.atnum;
                                YetiX.nae1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq4.atnum;
                                YetiX.nae2[nmet] = pm.eq4.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq3.atnum;
                                YetiX.nae3[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq2.atnum;
                                YetiX.nae4[nmet] = pm.eq2.atnum;
                            }
                            a24 = calcAngle(pm.eq2.atnum, pm.metl.atnum, pm.eq4.atnum);
                            if (a24 > angmax) {
                                angmax = a24; // swap eq2 and eq3
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq1.atnum;
                                YetiX.nae1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq3.atnum;
                                YetiX.nae2[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq2.atnum;
                                YetiX.nae3[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq4.atnum;
                                YetiX.nae4[nmet] = pm.eq4.atnum;
                            }
                            a34 = calcAngle(pm.eq3.atnum, pm.metl.atnum, pm.eq4.atnum);
                            if (a34 > angmax) {
                                angmax = a34; // don't swap
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq1.atnum;
                                YetiX.nae1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq2.atnum;
                                YetiX.nae2[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq3.atnum;
                                YetiX.nae3[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq4.atnum;
                                YetiX.nae4[nmet] = pm.eq4.atnum;
                            }
                            break;
                        case 3: // square-pyramidal coordination
                            YetiX.sqpht[nmet] = pm.r0;
                            YetiX.sqpr0[nmet] = pm.l0;    // copy mean ML distance

                            // ncall picks the apical ligand, written to slot 4 and nax1: 0 takes
                            // ax1, 1 eq1, 2 eq2, 3 eq3, 4 eq4. The four basal ligands follow in
                            // the cyclic order eq1, eq2, eq3, eq4, ax1, starting after the apical
                            // one, so ncall 2 gives basal eq3, eq4, ax1, eq1. Values outside 0–4
                            // match no branch.
                            if (ncall == 0) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq1.atnum;
                                YetiX.nae1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq2.atnum;
                                YetiX.nae2[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq3.atnum;
                                YetiX.nae3[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq4.atnum;
                                YetiX.nae4[nmet] = pm.eq4.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.ax1.atnum;
                                YetiX.nax1[nmet] = pm.ax1.atnum;
                            } else if (ncall == 1) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq2.atnum;
                                YetiX.nae1[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq3.atnum;
                                YetiX.nae2[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq4.atnum;
                                YetiX.nae3[nmet] = pm.eq4.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.ax1.atnum;
                                YetiX.nae4[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq1.atnum;
                                YetiX.nax1[nmet] = pm.eq1.atnum;
                            } else if (ncall == 2) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq3.atnum;
                                YetiX.nae1[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq4.atnum;
                                YetiX.nae2[nmet] = pm.eq4.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.ax1.atnum;
                                YetiX.nae3[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq1.atnum;
                                YetiX.nae4[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq2.atnum;
                                YetiX.nax1[nmet] = pm.eq2.atnum;
                            } else if (ncall == 3) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq4.atnum;
                                YetiX.nae1[nmet] = pm.eq4.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.ax1.atnum;
                                YetiX.nae2[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq1.atnum;
                                YetiX.nae3[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq2.atnum;
                                YetiX.nae4[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq3.atnum;
                                YetiX.nax1[nmet] = pm.eq3.atnum;
                            } else if (ncall == 4) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.ax1.atnum;
                                YetiX.nae1[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq1.atnum;
                                YetiX.nae2[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq2.atnum;
                                YetiX.nae3[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq3.atnum;
                                YetiX.nae4[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq4.atnum;
                                YetiX.nax1[nmet] = pm.eq4.atnum;
                            }
                            // The basal order is then corrected from the angles at the metal,
                            // using meset1 slot 0's metal number as the apex. Whichever of nae2,
                            // nae3 and nae4 makes the strictly largest angle with nae1 is moved
                            // into the second slot, so the first two basal ligands are the most
                            // nearly opposite pair. Only a12, a13 and a14 take part, and a tie
                            // means no swap. Example: a12 88, a13 165, a14 91 swap slots 2 and 3.
                            a12 = calcAngle(YetiX.nae1[nmet], YetiX.meset1[nmet][0][0], YetiX.nae2[nmet]);
                            a13 = calcAngle(YetiX.nae1[nmet], YetiX.meset1[nmet][0][0], YetiX.nae3[nmet]);
                            a14 = calcAngle(YetiX.nae1[nmet], YetiX.meset1[nmet][0][0], YetiX.nae4[nmet]);
                            a23 = calcAngle(YetiX.nae2[nmet], YetiX.meset1[nmet][0][0], YetiX.nae3[nmet]);
                            a24 = calcAngle(YetiX.nae2[nmet], YetiX.meset1[nmet][0][0], YetiX.nae4[nmet]);
                            a34 = calcAngle(YetiX.nae3[nmet], YetiX.meset1[nmet][0][0], YetiX.nae4[nmet]);

                            if (a14 > a12 && a14 > a13) { // swap eq2 and eq4
                                j = YetiX.nae2[nmet];
                                // The chained assignments update nae and the meset1 ligand column
                                // in one statement, so both keep the same order.
                                YetiX.nae2[nmet] = YetiX.meset1[nmet][1][1] = YetiX.nae4[nmet];
                                YetiX.meset1[nmet][3][1] = YetiX.nae4[nmet] = j;
                            } else if (a13 > a12 && a13 > a14) { // swap eq2 and eq3
                                j = YetiX.nae2[nmet];
                                YetiX.nae2[nmet] = YetiX.meset1[nmet][1][1] = YetiX.nae3[nmet];
                                YetiX.meset1[nmet][2][1] = YetiX.nae3[nmet] = j;
                            }
                            YetiX.meset1[nmet][5][0] = 0;
                            YetiX.meset1[nmet][5][1] = 0;
                            YetiX.nax2[nmet] = 0;
                            break;
                        case 4: // Trigonal-bipyramidal
                            // ncall picks which two of the five ligands are axial; they go to
                            // slots 3 and 4 and to nax1 and nax2, and the other three are
                            // equatorial in slots 0–2. The ten values cover each possible pair
                            // exactly once: 0 ax1/ax2, 1 ax2/eq1, 2 eq1/eq2, 3 eq2/eq3, 4 eq1/eq3,
                            // 5 ax2/eq3, 6 eq2/ax2, 7 ax1/eq2, 8 eq1/ax1, 9 eq3/ax1. ncall 0 keeps
                            // the pair that scanTrigonalBipyramid made opposite.
                            if (ncall == 0) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq1.atnum;
                                YetiX.nae1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq2.atnum;
                                YetiX.nae2[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq3.atnum;
                                YetiX.nae3[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.ax1.atnum;
                                YetiX.nax1[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.ax2.atnum;
                                YetiX.nax2[nmet] = pm.ax2.atnum;
                            } else if (ncall == 1) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq2.atnum;
                                YetiX.nae1[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq3.atnum;
                                YetiX.nae2[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.ax1.atnum;
                                YetiX.nae3[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.ax2.atnum;
                                YetiX.nax1[nmet] = pm.ax2.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq1.atnum;
                                YetiX.nax2[nmet] = pm.eq1.atnum;
                            } else if (ncall == 2) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq3.atnum;
                                YetiX.nae1[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.ax1.atnum;
                                YetiX.nae2[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.ax2.atnum;
                                YetiX.nae3[nmet] = pm.ax2.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq1.atnum;
                                YetiX.nax1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq2.atnum;
                                YetiX.nax2[nmet] = pm.eq2.atnum;
                            } else if (ncall == 3) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.ax1.atnum;
                                YetiX.nae1[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.ax2.atnum;
                                YetiX.nae2[nmet] = pm.ax2.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq1.atnum;
                                YetiX.nae3[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq2.atnum;
                                YetiX.nax1[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq3.atnum;
                                YetiX.nax2[nmet] = pm.eq3.atnum;
                            } else if (ncall == 4) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.ax1.atnum;
                                YetiX.nae1[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq2.atnum;
                                YetiX.nae2[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.ax2.atnum;
                                YetiX.nae3[nmet] = pm.ax2.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq1.atnum;
                                YetiX.nax1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq3.atnum;
                                YetiX.nax2[nmet] = pm.eq3.atnum;
                            } else if (ncall == 5) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.ax1.atnum;
                                YetiX.nae1[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq2.atnum;
                                YetiX.nae2[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq1.atnum;
                                YetiX.nae3[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.ax2.atnum;
                                YetiX.nax1[nmet] = pm.ax2.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq3.atnum;
                                YetiX.nax2[nmet] = pm.eq3.atnum;
                            } else if (ncall == 6) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.ax1.atnum;
                                YetiX.nae1[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq3.atnum;
                                YetiX.nae2[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq1.atnum;
                                YetiX.nae3[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq2.atnum;
                                YetiX.nax1[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.ax2.atnum;
                                YetiX.nax2[nmet] = pm.ax2.atnum;
                            } else if (ncall == 7) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq3.atnum;
                                YetiX.nae1[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.ax2.atnum;
                                YetiX.nae2[nmet] = pm.ax2.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.eq1.atnum;
                                YetiX.nae3[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.ax1.atnum;
                                YetiX.nax1[nmet] = pm.ax1.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.eq2.atnum;
                                YetiX.nax2[nmet] = pm.eq2.atnum;
                            } else if (ncall == 8) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq3.atnum;
                                YetiX.nae1[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq2.atnum;
                                YetiX.nae2[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.ax2.atnum;
                                YetiX.nae3[nmet] = pm.ax2.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq1.atnum;
                                YetiX.nax1[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.ax1.atnum;
                                YetiX.nax2[nmet] = pm.ax1.atnum;
                            } else if (ncall == 9) {
                                YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][0][1] = pm.eq2.atnum;
                                YetiX.nae1[nmet] = pm.eq2.atnum;
                                YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][1][1] = pm.eq1.atnum;
                                YetiX.nae2[nmet] = pm.eq1.atnum;
                                YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][2][1] = pm.ax2.atnum;
                                YetiX.nae3[nmet] = pm.ax2.atnum;
                                YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][3][1] = pm.eq3.atnum;
                                YetiX.nax1[nmet] = pm.eq3.atnum;
                                YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                                YetiX.meset1[nmet][4][1] = pm.ax1.atnum;
                                YetiX.nax2[nmet] = pm.ax1.atnum;
                            }
                            // Slot 5 and nae4 are unused with three equatorial ligands. Unlike the
                            // square pyramid, the axial ligands here sit in slots 3 and 4.
                            YetiX.meset1[nmet][5][0] = 0;
                            YetiX.meset1[nmet][5][1] = 0;
                            YetiX.nae4[nmet] = 0;
                            break;
                        case 5: // octahedral
                            // The octahedron writes ax1, ax2, eq1 and eq2 to slots 0–3 as
                            // nae1–nae4, and eq3 and eq4 to slots 4–5 as nax1 and nax2. Each
                            // most-nearly-opposite pair from scanOctahedron therefore stays in
                            // adjacent slots.
                            YetiX.meset1[nmet][0][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][0][1] = pm.ax1.atnum;
                            YetiX.nae1[nmet] = pm.ax1.atnum;
                            YetiX.meset1[nmet][1][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][1][1] = pm.ax2.atnum;
                            YetiX.nae2[nmet] = pm.ax2.atnum;
                            YetiX.meset1[nmet][2][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][2][1] = pm.eq1.atnum;
                            YetiX.nae3[nmet] = pm.eq1.atnum;
                            YetiX.meset1[nmet][3][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][3][1] = pm.eq2.atnum;
                            YetiX.nae4[nmet] = pm.eq2.atnum;
                            YetiX.meset1[nmet][4][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][4][1] = pm.eq3.atnum;
                            YetiX.nax1[nmet] = pm.eq3.atnum;
                            YetiX.meset1[nmet][5][0] = pm.metl.atnum;
                            YetiX.meset1[nmet][5][1] = pm.eq4.atnum;
                            YetiX.nax2[nmet] = pm.eq4.atnum;
                            break;
                    } // end switch coord. type
                }
            } // end of "if(pm.cortyp != 0)"
            pm = pm.next;
        } // end of "while(pm != null)"
        // The number of metals whose tables were written, which can be lower than the length of
        // the list.
        YetiX.jmet = nmet; // metal count
        // Charge transfer stays on only if checkCTF finds parameters for every metal in the list.
        // Otherwise mmet is set to 0, which turns it off for all metals at once.
        if (YetiX.ctflg == 'y') { // check for missing parameters
            i = 0;
            if (checkCTF() == true) {
                i = YetiX.mmet;
            }
            YetiX.mmet = i;
        }
    } // end of makeCoordination, metal centers

    private static boolean checkCTF() {
        // log and return false if charge-transfer parameters are missing for any metal
        MetalList pm;
        // Each metal's name is matched exactly against metparnam2[1..nmetpar2], for every metal in
        // the list, including those with cortyp 0. The first metal without a match ends the loop.
        pm = YetiX.rootmetl;
        while (pm != null) {
            int found = 0;
            for (int i = 1; i <= YetiX.nmetpar2; i++) {
                if (YetiX.metparnam2[i].equals(pm.metl.atnam)) found = 1;
            }
            if (found == 0) {
                YetiX.logText.append(String.format(" Note: turning-off charge transfer for all metals due to missing parameters for: %d %s\n",
                            pm.metl.atnum, pm.metl.atlabel));
                return false;
            }
            pm = pm.next;
        }
        return true;
    }

    /////////////////////////////////////////////////////////////////
    // check for missing metal parameters
    /////////////////////////////////////////////////////////////////
    private static void checkMetalPara() {
        MetalList pm;
        int cn;
        pm = YetiX.rootmetl;
        while (pm != null) {
            cn = 0;
            // cn is the geometry's ligand number: 4 for th and spl, 5 for sqp and tbp, 6 for oh.
            // cortyp 0, or any other value, leaves cn at 0, and such a metal is not checked.
            switch (pm.cortyp) { // convert coord.-code to # ligands
                case 1:
                    cn = 4;
                    break;
                case 2:
                    cn = 4;
                    break;
                case 3:
                    cn = 5;
                    break;
                case 4:
                    cn = 5;
                    break;
                case 5:
                    cn = 6;
                    break;
                default:
                    break;
            }
            if (pm.cortyp != 0) { // check for missing parameters
                int found = 0;
                found = doCheckMetal(pm.metl.atnam, cn);
                if (found == 0) {
                    YetiX.logText.append(String.format(" Note: turning-off metal function for %d %s\n",
                            pm.metl.atnum, pm.metl.atlabel));
                    YetiX.logText.append(String.format("     due to missing parameters for coordination # %d\n", cn));
                    // The reset to 0 is stored on the metal itself. makeCoordination therefore
                    // skips the metal, and the summary lists it as no symmetry chosen until the
                    // user picks a geometry again, which reruns this check.
                    pm.cortyp = 0;
                }
            }
            pm = pm.next;
        }
    } // end of checkMetalPara

    /**
     * Returns 1 only when the table has rows for this metal with ligand names exactly "O", "N" and
     * "S" at coordination number cn; if any of the three is missing it returns 0. Example: rows
     * for O and N at cn 4 but for S only at cn 6 make a cn 4 request return 0. Rows are read
     * 1-based, through nmetpar1 inclusive.
     */
    private static int doCheckMetal(String mnam, int cn) {
        int foundO = 0, foundN = 0, foundS = 0;
        // e.g. mnam "ZN", cn 4
        for (int i = 1; i <= YetiX.nmetpar1; i++) {
            if (mnam.equals(YetiX.metparnam1[i][0]) && YetiX.metparnam1[i][1].equals("O")
                    && cn == YetiX.metparcn1[i]) foundO = 1;
            else if (mnam.equals(YetiX.metparnam1[i][0]) && YetiX.metparnam1[i][1].equals("N")
                    && cn == YetiX.metparcn1[i]) foundN = 1;
            else if (mnam.equals(YetiX.metparnam1[i][0]) && YetiX.metparnam1[i][1].equals("S")
                    && cn == YetiX.metparcn1[i]) foundS = 1;
        }
        if( foundO == 1 && foundN == 1 && foundS == 1) return 1;
        return 0;
    }

    /////////////////////////////////////////////////////////////////
    // calculate squared atomic distance
    /////////////////////////////////////////////////////////////////
    private static double distsq(double[] v1, double[] v2) {
        double dx, dy, dz, dd;

        // The squared distance avoids a square root. Callers compare it only with scanr, which is
        // also squared.
        dx = v1[0] - v2[0];
        dy = v1[1] - v2[1];
        dz = v1[2] - v2[2];

        dd = dx * dx + dy * dy + dz * dz;
        return dd;
    }

    /////////////////////////////////////////////////////////////////
    // make normalized vector
    /////////////////////////////////////////////////////////////////
    private static void makeVec(double[] v1, double[] v2, double[] v3) {
        int k;
        double norm = 0;

        // v3 receives the unit vector along v1 − v2. The scans pass the metal as v1, so the vector
        // points from the ligand toward the metal. v3 is overwritten in place and must have at
        // least three elements.
        for (k = 0; k < 3; k++) {
            v3[k] = v1[k] - v2[k];
            norm += v3[k] * v3[k];
        }
        norm = Math.sqrt(norm);
        for (k = 0; k < 3; k++) v3[k] /= norm;
    }

    /////////////////////////////////////////////////////////////////
    // vector dot product
    /////////////////////////////////////////////////////////////////
     private static double VdotV(double[] v1, double[] v2) {
        int i;
        double cosphi = 0;
        // A plain dot product. It equals a cosine only because makeVec supplies unit vectors.
        for(i=0; i<3; i++) cosphi += v1[i]*v2[i];
        return cosphi;
     }

    /////////////////////////////////////////////////////////////////
    // calculate angle between three atoms; n2 at apex
    /////////////////////////////////////////////////////////////////
     private static double calcAngle(int n1, int n2, int n3) {
         double dx, dy, dz, ang123, cos123, d12, d23, dsq13, tau;
         // tau is 180/π, since acos(-1) is π, and it turns radians into degrees.
         tau = 180.0/Math.acos(-1.0);

         // Atoms are looked up by atom number in YetiX.coords, not through the xf arrays that the
         // scans use.
         dx = YetiX.coords[n1][0] - YetiX.coords[n2][0];
         dy = YetiX.coords[n1][1] - YetiX.coords[n2][1];
         dz = YetiX.coords[n1][2] - YetiX.coords[n2][2];
         d12 = Math.sqrt (dx*dx+dy*dy+dz*dz);

         dx = YetiX.coords[n2][0] - YetiX.coords[n3][0];
         dy = YetiX.coords[n2][1] - YetiX.coords[n3][1];
         dz = YetiX.coords[n2][2] - YetiX.coords[n3][2];
         d23 = Math.sqrt (dx*dx+dy*dy+dz*dz);

         dx = YetiX.coords[n1][0] - YetiX.coords[n3][0];
         dy = YetiX.coords[n1][1] - YetiX.coords[n3][1];
         dz = YetiX.coords[n1][2] - YetiX.coords[n3][2];
         dsq13 =dx*dx+dy*dy+dz*dz;

         // Law of cosines with n2 at the apex: cos = (d12² + d23² − d13²) / (2·d12·d23). Example:
         // d12 = d23 = 2 and d13² = 8 give cos 0, which is 90°.
         cos123 = (dsq13-d12*d12-d23*d23)/(-2.0*d12*d23);
         // Rounding can push the value just past ±1 for straight or zero angles, and clamping it
         // keeps Math.acos from returning NaN.
         if(cos123 > 1.0) cos123 = 1.0;
         else if (cos123 < -1.0) cos123 = -1.0;
         ang123 = tau*Math.acos(cos123);
         return ang123;
    }

}
