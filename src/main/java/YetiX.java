/*
 * Builds the main window of a molecular viewer and editor: an OpenGL canvas, a log text area, a
 * toolbar and a menu bar, all placed by pixel bounds in a container with no layout manager. The
 * model itself lives in static arrays indexed from 1 (coords, arnam, arnum, bonds) that other
 * classes fill and read. setDisplayVar and loadBonds copy those arrays into DisplayAtom objects,
 * transferToDisplay applies the view rotation and offsets to produce atom[].xf, and display()
 * draws them and projects them to screen points (xp, yp). Mouse and key handlers switch mode flags
 * that mouseClicked then acts on, and resetFlags clears those flags between tools.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Properties;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.GLProfile;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.prefs.Preferences;
import javax.swing.JOptionPane;
import java.awt.FileDialog;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.util.StringTokenizer;
import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import java.awt.event.WindowEvent;
import java.awt.Component;
import javax.swing.JColorChooser;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import static javax.media.opengl.GL2.*;
import com.jogamp.opengl.util.gl2.GLUT;
import javax.media.opengl.GLAutoDrawable;
import java.awt.event.KeyEvent;
/*
 * Main class of YetiX: constants and global state of the modelling program, and the
 * constructor, which builds the main window, the OpenGL canvas, the log area,
 * the cursors and the toolbar, then finishes setup.
 */
public class YetiX extends WindowAdapter implements ActionListener, GLEventListener, KeyListener, MouseListener, MouseMotionListener, ComponentListener {

    // operating systems
    static final int MAC = 1;
    /**
     * The os.name tests in the constructor store one of these three values in systemIndicator;
     * they choose the menu modifier key and where the log file menu item goes.
     */
    static final int LINUX = 2;
    static final int WINDOWS = 3;

    // max atoms, bonds, residues, metals, constraints, types
    static final int kAtom = 12000;          
    /**
     * These bounds size the fixed arrays below. Atoms, bonds, angles and residues are stored from
     * index 1 with slot 0 left empty, so at most kAtom - 1 atoms and kBond - 1 bonds fit.
     */
    static final int kBond = 12000;
    static final int kAngle = 12000;           //max angles
    static final int kRes = 2000;              //max residues
    static final int kMetal = 20;              //max metal centers
    static final int kMetPar = 75;             //max no subsites
    static final int kConstr = 100;            //max constraints
    static final int kType = 100;              //max atom types
    static final int kSml = 12;
    static final int jAtom = 300;              // number of atoms in central/side-chain sites
    static final int jTor = 60;
    static final int kBi = 60000;              // binding subsites
    static final int kTor = 18000;             // torsions
    static final int kLP = 13;
    static final int kHBO = 45000;             // hydrogen bonds
    static final int kInt = 1000000;           // internal pairlist for electrostatics
    static final int kCycle = 200;
    /**
     * kVint sizes the second dimension of varel.
     */
    static final int kVint = 1800000;          // 1.8 times kInt

    /**
     * Indices into col and colName. initGlobalVariables fills slots 0 to 19 and sets howManyColors
     * to 20; the remaining slots up to kNumColors stay zero in col and null in colName.
     */
    static final int kWhite = 0;      // GL-standard colors
    static final int kBlack = 1;
    static final int kGreen = 2;
    static final int kBlue = 3;
    static final int kRed = 4;
    static final int kLightgray = 5;
    static final int kMediumgray = 6;
    static final int kDarkgray = 7;
    static final int kSea = 8;
    static final int kSkyblue = 9;
    static final int kBrightgreen = 10;
    static final int kBluegreen = 11;
    static final int kCyan = 12;
    static final int kMagenta = 13;
    static final int kOrange = 14;
    static final int kPink = 15;
    static final int kYellow = 16;
    static final int kBeige = 17;
    static final int kBrown = 18;
    static final int kViolet = 19;
    static final int kNumColors = 30;

    // atom element symbols 
    static final int eH = 1;
    /**
     * Atomic numbers. setDisplayVar writes these values into DisplayAtom.element, using 0 for
     * metal ions and for any atom name it does not recognize.
     */
    static final int eB = 5;
    static final int eC = 6;
    static final int eN = 7;
    static final int eO = 8;
    static final int eF = 9;
    static final int eP = 15;
    static final int eS = 16;
    static final int eCL = 17;
    static final int eBR = 35;
    static final int eI = 53;
    static final int eDefault = 0;

    // DRAWING MODES
    static final int kNormal = 1;
    /**
     * display() stores 1 in whichStereo for mono and anaglyph drawing, 2 for the left half of
     * side-by-side stereo and 3 for the right half.
     */
    static final int kStereoLeft = 2;
    static final int kStereoRight = 3;

    // DISPLAY TYPE
    static final int kLineDrawing = 1;
    /**
     * drawingType takes these values from the four model menu items, and the switch in display()
     * picks the matching Display drawing routine.
     */
    static final int kStickDrawing = 2;
    static final int kSpaceFillingDrawing = 3;
    static final int kLigandSpaceFilling = 4;

    // additional constants
    static final int bondHit = 2;

    // access to graphic environment
    static JFrame frame;
    /**
     * The content pane has a null layout, so every child needs explicit bounds; componentResized
     * recomputes those bounds when the frame changes size.
     */
    static Container container;
    static JPanel oglPanel;
    /**
     * canvas.display() is how every handler asks for a repaint. It calls back into
     * display(GLAutoDrawable) on this object, which is registered below as the GL event listener.
     */
    static GLJPanel canvas;
    static JTextArea logText;
    static JScrollPane scroll;
    // the toolbar
    static JToolBar toolbar;

    // cursors
    static Cursor transCursor;
    static Cursor rotxyCursor;
    static Cursor zoomCursor;
    static Cursor rotzCursor;
    static Cursor squareCursor;
    static Cursor diamondCursor;

    /**
     * Stays MAC when os.name matches none of the three tests in the constructor.
     */
    static int systemIndicator = MAC;
    static Dimension oldSize = null;
    
    // screen parameters
    static float screenWidth, screenHeight;
    /**
     * screenWidth and screenHeight hold the GL panel size in pixels. They set the projection
     * aspect ratio, the stereo viewports and the screenshot rectangle. Both the constructor and
     * componentResized derive them from frameWidth and frameHeight.
     */
    static float halfWidth;

    // window parameters
    static int frameWidth = 1200, frameHeight = 800;
    static int frameX = 15, frameY = 55;
    /**
     * gapX and gapY are pixel margins around the GL panel and the log area.
     */
    static int gapX = 8, gapY = 5;
    static int posX = 15, posY = 30;
    static int logTextHeight = 140;
    /**
     * Both are derived in the constructor and in componentResized. With the defaults,
     * oglPanelWidth = 1200 - 2*8 = 1184 and oglPanelHeight = 800 - 140 - 3*5 = 645.
     */
    static int oglPanelWidth, oglPanelHeight;

    // used to determine CMD or CTRL keys in Mac OS X and other OS's
    static int modifier;

    // color parameters
    static int howManyColors;
    /**
     * Color indices into col. Atom labels use atomColorIndex, the torsion label uses
     * torsionColorIndex, and the distance labels use nonbondLabelColor. The defaults 0, 19, 9, 16
     * and 18 are white, violet, skyblue, yellow and brown.
     */
    static int atomColorIndex = 0;
    static int torsionColorIndex = 0;
    static int nonbondColorIndex = 19;
    static int constrainedColorIndex = 9;
    static int hbondColorIndex = 16;
    static int hydColorIndex = 18;
    static int nonbondLabelColor = 0;
    /**
     * RGBA clear color with components in 0..1. It is saved to the preferences as four
     * comma-separated values and replaced by the background color chooser.
     */
    static float[] backColor = new float[4];


    /* ***** Start: Structure Variables *****/
    static StrucType rootstr;
    static TransferType transfer;
    static MetalList rootmetl; // metallic list for associated temporal binding site residue, metal atom and receptor atom
    /**
     * Shared instance whose metalCenterDialog is opened by the metal center settings item.
     */
    static Metal metal = new Metal();
    /* *****  End: Structure Variables  *****/
    static String userFilePath, exeDirectory, setupFilePath;
    static String fileName;
    // color table
    static String[] colName = new String[kNumColors];

    // other filenames
    static String filename;

    // log file
    static FileWriter log;
    /**
     * The log is first created under this placeholder name in the working directory. logFileAction
     * renames that file and changes this name; while the name is still "none", quit and the close
     * handlers delete the file.
     */
    static String logFileName = "none";
    static Process proc;
    static float labelSize = 9.0f;
    static float nonbondLineWidth = 2.0f;
    static float hbondLineWidth = 2.0f;
    static float hydLineWidth = 2.0f;
    static float metalLineWidth = 2.0f;

    /**
     * View transformation state. rot is the accumulated 3x3 rotation, and fix and dc are the
     * offsets that transferToDisplay combines with it. initGlobalVariables and readFile reset rot
     * to the identity, fix to ones, and move and dc to zero.
     */
    static double[] move = new double[3];
    static double[] fix = new double[3];
    static double[] dc = new double[3];
    static double[][] rot = new double[3][3];

    // menu items
    static JMenuItem addFile;
    /**
     * Kept as fields so that validateMenuItems can enable and disable them as the model state
     * changes.
     */
    static JMenuItem pdbStandard;
    static JMenuItem pdbExtended;
    static JMenuItem singleResidue;
    static JMenuItem generatePolarH;
    static JMenuItem orientH;
    static JMenuItem solvate;
    static JMenuItem directmin;
    static JMenuItem interrupt;
    static JMenuItem background;
    static JMenuItem minimizer;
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
     * Model tables, one row per atom from index 1 to natom. arnam holds the atom name, residue
     * name and original atom name, which setDisplayVar copies into at, res and orig.
     */
    static String[][] arnam = new String[kAtom][3];   // name of atom, residue, molecule
    /**
     * Columns used in this class: 0 holds an atom serial (read by selectMolecule), 1 the residue
     * number that groups atoms into residues, 10 is tested as nonzero for ligand atoms, and 13
     * holds the original residue number, copied to origno.
     */
    static int[][] arnum = new int[kAtom][14];   // numbers associated with atoms
    static String[] arlab = new String[kAtom];   // element label of atom
    /**
     * Working coordinates that torsion rotation changes in place. transferToDisplay reads them but
     * never writes them; the view copy lives in atom[].xf.
     */
    static double[][] coords = new double[kAtom][3]; // all atomic coordinates
    /**
     * chargeTransferSettingsAction restores charge from charge0 when charge transfer is switched
     * off.
     */
    static double[] charge = new double[kAtom];   // charge of atoms WORKING set
    static double[] charge0 = new double[kAtom];  // charge of atoms WHOLE set
    static double[] arrad = new double[kAtom];   // atomic displayed radii for display
    static double[][] zone = new double[kAtom][3];
    static boolean[] noconn = new boolean[kAtom];  // flag indicating detached atoms
    /**
     * Copied to DisplayAtom.atPart by setDisplayVar.
     */
    static int[] atpart = new int[kAtom];   // part marker assigned to individual atoms
    /**
     * Number of atoms in the model tables. setDisplayVar copies it to numat, the count of display
     * atoms.
     */
    static int natom;
    /**
     * Bond pairs stored at rows 1 to nbond; loadBonds and noBondsAtoms both read them.
     */
    static int[][] bonds = new int[kBond][2]; // bonds between atoms
    static int nbond;
    static int[][] angles = new int[kAngle][3]; // atom triples for angles
    static int nangle;
    static int ntors;
    static int[][] torsions = new int[kTor][4]; // atom quadruples for torsional angles
    static int[] zlist = new int[kRes];         // list of residue IDs in file
    static int[] reslist = new int[kRes];
    /**
     * Rows 1 to nmetpar1 are filled from the MTL section of yeti.par: two names, a subsite count,
     * and two reals per row.
     */
    static String[][] metparnam1 = new String[kMetPar][2]; // bonding site names
    static int[] metparcn1 = new int[kMetPar];              // bonding site subsite count
    static double[][] metparr0e01 = new double[kMetPar][2];  // subsite-metal bond length & radius
    static int nmetpar1;
    /**
     * Rows 1 to nmetpar2 are filled from the CTF section.
     */
    static String[] metparnam2 = new String[kMetPar];    // bonding site names for geometries
    static int[] metparcn2 = new int[kMetPar];           // number of bonding locations
    /**
     * Indexed [column][row]: the six numbers of CTF row n go to metparfr2[0..5][n].
     */
    static double[][] metparfr2 = new double[6][kMetPar];
    static int nmetpar2;
    static int mmet;  // number of different metals

    static double[][][] meccoe = new double[kMetal][3][2];
    static double[] emcw0 = new double[kMetal];
    static int[] nlig = new int[kMetal];
    static int[][] mtctr = new int[kMetal][2];
    static char[] mecord = new char[kMetal];
    static String[] cotype = new String[kMetal];
    static double[] mepfac = new double[kMetal];
    static double[] elsf = new double[kMetal];
    static double[] sqpht = new double[kMetal];
    static double[] sqpr0 = new double[kMetal];
    /**
     * readFile zeroes meset1 for all 20 metal slots before reading a new model.
     */
    static int[][][] meset1 = new int[kMetal][6][2];
    static int[][][] meset2 = new int[kMetal][250][6];
    static int[] nae1 = new int[kMetal];
    static int[] nae2 = new int[kMetal];
    static int[] nae3 = new int[kMetal];
    static int[] nae4 = new int[kMetal];
    static int[] nax1 = new int[kMetal];
    static int[] nax2 = new int[kMetal];

    /**
     * VDW rows from yeti.par: row m keeps its radius and well depth in vdwpar[m] and its type
     * names in vdwtyp[m][1..vdweqv[m]], so one row can hold at most 20 names.
     */
    static String[][] vdwtyp = new String[kType][21];
    static int[] vdweqv = new int[kType];
    /**
     * vdwcoe[i][j] holds the repulsive and attractive pair coefficients that readYetiParFile
     * derives from vdwpar for every pair of types.
     */
    static double[][][] vdwcoe = new double[kType][kType][2];
    static int ntype;
    static double[][] vdwpar = new double[kType][2];
    /**
     * Rows 1 to 9 come from the nine lines after the HBO marker; row 0 is left unused.
     */
    static double[][] hbopar = new double[10][2];
    static double[] vdwrad = new double[kType];
    /**
     * LPD rows: accpar[m] is the leading integer and acctyp[m][1..acceqv[m]] the names that follow
     * it; nactyp counts the rows.
     */
    static String[][] acctyp = new String[kType][21];
    static int[] acceqv = new int[kType];
    static int[] accpar = new int[kType];
    static int nactyp;

    /**
     * TOR rows 1 to ntp: four atom names in aaatm and three reals in ascpar.
     */
    static String[][] aaatm = new String[kTor][4];
    static double[][] ascpar = new double[kTor][3];
    static int ntp;
    static int[][] asctor = new int[kAtom][7];
    static int nator;

    /* ***** Start: openGL stuff ***** */
    static float[] ambient = { 0.1f, 0.1f, 0.1f, 1.0f }; /* ambient */
    static float[] diffuse = { 1.0f, 1.0f, 1.0f, 1.0f }; /* diffuse */
    static float[] position0 = { 10.0f, 20.0f, 50.0f, 1.0f };
    static float[] position1 = { 10.0f, 20.0f, -50.0f, 1.0f };

    /**
     * Front and back material sets. init turns on two-sided lighting, so back faces use the back
     * set.
     */
    static float[] front_mat_shininess = { 60.0f };
    static float[] front_mat_specular = { 0.8f, 0.8f, 0.8f, 1.0f };
    static float[] front_mat_diffuse = { 0.5f, 0.5f, 0.5f, 1.0f };
    static float[] back_mat_shininess = { 60.0f };
    static float[] back_mat_specular = { 0.6f, 0.6f, 0.6f, 1.0f };
    static float[] back_mat_diffuse = { 0.3f, 0.3f, 0.3f, 1.0f };
    /**
     * RGBA per color index, filled by initGlobalVariables.
     */
    static float[][] col = new float[kNumColors][4];
    /* ***** End: openGL stuff ***** */

    static double eps, f14, rms1c, rms2c, rms3c;

    /**
     * These come from the CONV section of yeti.par under the keys shifttor, shiftrot, shifttrans
     * and update; rms1c to rms3c and eps/f14 come from CONV and CUT in the same way.
     */
    static double tormin;                     // minimum torsional angle
    static double rotmin;                     // minimum rotational angle
    static double trxmin;                     // minimum translational angle
    static double erec;                       // receptor atoms repulsion
    static double[][] dirvec = new double[kRes][jTor + 6];
    static double[][] torstep = new double[kRes][jTor];
    static double[][] rotstep = new double[kRes][3];
    static double[][] trxstep = new double[kRes][3];
    /**
     * Printed by printYetiPar together with gstep and ntrial.
     */
    static double minstep = 0.05;
    static double maxstep = 4.0;
    static int nsd;
    /**
     * Set to 'y' only when the freeze key in yeti.par reads "yes"; any other value gives 'n'.
     */
    static char frzflg;
    static double frzfac;
    static double mc_tor;
    static double mc_rot;
    static double mc_trs;
    static double eele_wgt;
    static double evdw_wgt;
    static double ehbd_wgt;
    static double emet_wgt;
    static double etor_wgt;
    static int nscoop;
    static double dvlp;
    static int ntrial=5;

    /**
     * Scales the half-extent of the orthographic projection, so a larger value draws the model
     * smaller. Shift-drag multiplies it by 0.98 or 1.02, and readFileAction sets it back to 2.0.
     */
    static double modelScale = 2.00;
    static double scaleInc = 0.98;
    /**
     * The C and V keys shift both limits by 0.1 together, which moves the slab without changing
     * its thickness.
     */
    static double sliceMax = 100;
    static double sliceMin = -100.0;
    /**
     * stereoSep scales the horizontal viewport shift in side-by-side stereo, and the S and D keys
     * multiply it by 1.02 and 0.98. stereoRot is the angle passed to Display.stereoRotation for
     * each eye.
     */
    static double stereoSep = 0.5;
    static double stereoRot = 3.0;
    /**
     * selectMolecule sets selAtomStart and selAtomEnd to the arnum[...][0] values of the first and
     * last atom of the picked residue; readFile resets them to 0.
     */
    static int selAtomStart = 0;
    static int selAtomEnd = 0;
    static int selAtomCtr = 0;

    /**
     * Entries of the rotation used for torsion changes, computed by torsRotMat. The pm and mm
     * names share the diagonal pm11, pm22 and pm33, and rotate combines them into either the
     * +deltaAngle or the -deltaAngle matrix.
     */
    static double mm12, mm13, mm23, mm41, mm42, mm43;
    static double pm11, pm12, pm13, pm22, pm23, pm33, pm41, pm42, pm43;
    static int jmet;

    static int[] cov_sub = new int[kRes];

    static int[] icents = new int[kSml];
    static int[] iatoms = new int[kSml];
    static int[][][] strlst = new int[kSml][jTor][jAtom + 1];

    static int[][] var_in = new int[kRes][jTor + 2];
    static int[][] varin = new int[kRes][jTor + 2];
    static int[] itors1 = new int[kSml];
    static int[] var_res = new int[kRes];
    static int[] varres = new int[kRes];

    static int[][] intpar = new int[3][kInt];
    static int keff;
    static double[][][] grad = new double[kRes][jTor + 6][2];
    static double[][] savcrd = new double[kAtom][3];
    static double gstep = 1.0;
    static double etot = 0.0;
    static double eel = 0.0;
    static double eel4 = 0.0;
    static double evdw = 0.0;
    static double evdw4 = 0.0;
    static double ehb = 0.0;
    static double etor = 0.0;
    static int nhbl = 0;
    static double[] energyPartition = new double[24];
    static double[] emet = new double[kMetal];

    static double[] emc = new double[kMetal];
    static double[][] mtlct = new double[kMetal][6];
    static char cuflg;

    static double dirfac;
    static double[][] intchg = new double[kMetal][kAtom];
    static double[] metchg = new double[kMetal];
    static double[][] hbocoe = new double[10][3];
    static double[][] hbolst = new double[kHBO][5];
    static double[][] ascdat = new double[kAtom][2];
    static double[][] mcdata = new double[kMetal][31];
    static double[] dirsfc = new double[kMetal];
    static int[] hb_atm = new int[6];
    static int hb_act;
    static double ehb_amplif;
    static double hb_amp;

    static int nstart;
    static int nend;

    static double grid_constr;

    static double eprot;
    static double eprotsub;
    static double esub;
    static double eprotwat;
    static double ewat;
    static double esubwat;

    static int sdc;
    static int xel;
    static int x14;
    static int xvdw;
    static int xhb;
    static int[] xmet = new int[kMetal];

    static int[][] varreg = new int[kRes][36];
    static int[][] varel = new int[2][kVint];
    static int[][] var14 = new int[2][kAtom];
    static int[][] varvdw = new int[2][900000];
    static int[][] varmet = new int[kMetal][2500];
    static int[] varhb = new int[90000];

    /**
     * The current torsion entry. The arrow keys find it with indexOf, so it must be the very
     * object held in peptList or bondList, not an equal copy.
     */
    static TorsionList actBond;
    static int ncent;
    /**
     * Switching cutoff pairs from the CUT section: switchee fills sw11/sw12, switchvdw fills
     * sw21/sw22, switchhb fills sw31/sw32 and switchmet fills sw41/sw42.
     */
    static double sw11;
    static double sw12;
    static double sw21;
    static double sw22;
    static double sw31;
    static double sw32;
    static double sw41;
    static double sw42;
    /**
     * econv comes from the convenerg key and maxcyc from the maxcycle key of CONV.
     */
    static double econv;
    static int maxcyc;
    /**
     * deltaAngle is the torsion step in degrees (torsRotMat converts it with Math.toRadians). step
     * is the model shift per press of 7, 8, 9 or 0.
     */
    static double deltaAngle;
    static double step;
    /**
     * These preference values have defaults in initPreferenceVariables and are saved by
     * savePreferences under short keys.
     */
    static double vdwf;
    static double hbf;
    static double slice;
    static double neighbourDist;
    static double dminHBond;
    static double dmaxHBond;
    static double dminHydContact;
    static double dmaxHydContact;
    static double sr;
    static double wsRadius;
    static double bumpFact;
    static double clipRadius;
    /**
     * One-character flags. chargeTransferSettingsAction reads ctflg 'y', dynflg 'd'/'s' and ctdflg
     * 'd'/'r'. minimizerSettingsAction reads reftyp 's', 'z', 'w' and 'h', and treats any other
     * value as full refinement.
     */
    static char ctflg;
    static char dynflg;
    static char ctdflg;
    static char reftyp;
    static char svflg;
    static char zsvflg;
    static char scanflg;
    static double solv_rad;

    // interaction state flags
    static boolean clickAtomFlag = false;
    static boolean clickBondFlag = false;
    static boolean torsionClick = false;
    static boolean torsionFlag = false;
    static boolean labelAtomFlag = false;
    static boolean geometryFlag = false;
    static boolean nonbondFlag = false;
    static boolean defineMolFlag = false;
    static boolean singleResidueFlag = false;
    static boolean zoneFlag = false;
    static boolean stereoFlag = false;
    static boolean anaglyphFlag = false;
    static boolean showResidueNameFlag = false;
    static boolean hydBondFlag = false;
    static boolean findResFlag = false;
    static boolean deleteResidueFlag = false;
    static boolean selectAtomFlag = false;
    static boolean partialChargesFlag = false;
    static boolean neighbourFlag = false;
    static boolean bumpFlag = false;
    static boolean defineWorkingSetFlag = false;
    static boolean clipFlag = false;
    static boolean clipAtomFlag = false;
    static boolean selectFlag = false;
    static boolean constraintFlag = false;
    static boolean sliceFlag = false;
    static boolean polarHFlag = false;
    /**
     * True while A is held in define-molecule mode; it keeps moveAll false while the number keys
     * move the model.
     */
    static boolean keyAdown = false;
    static boolean showHBondDistanceFlag = false;
    static boolean showHydrophobicContactFlag = false;
    static boolean showContactDistanceFlag = false;
    /**
     * Current torsion angle in degrees. changeTorsion wraps it into -180..180 and then replaces it
     * with the angle measured after the rotation.
     */
    static double tors;
    /**
     * Number of atoms picked so far in geometry mode, from 0 to 4.
     */
    static int geometryInd;
    static int nonbondInd;
    static int rotCenter = 0;
    static int findResNumber = 0;
    static int constrainedInd = 0;

    // distance constraints
    static int nconstr;
    /**
     * Constraint k uses slot k of these four arrays, counting from 0. A pair fills
     * iconstr[nconstr] on its first click and jconstr, r0_constr and k_constr on its second, and
     * only then is nconstr incremented.
     */
    static int[] iconstr = new int[kConstr];
    static int[] jconstr = new int[kConstr];
    static double[] r0_constr = new double[kConstr];
    static double[] k_constr = new double[kConstr];

    static int drawingType = 1;
    /**
     * Coloring mode cycled by atomColoringAction: 0 by atom, 1 by type, 2 by alpha carbon.
     */
    static int displayType = 0;
    /**
     * Last mouse position, used for drag deltas. mousePressed sets it and each mouseDragged
     * updates it.
     */
    static int prevMouseX;
    static int prevMouseY;
    static boolean moveAll = true;
    /**
     * Index of the atom picked by the last click, or 0 when the click hit no atom.
     */
    static int clickAtom;
    static DisplayAtom clickBond1;
    static DisplayAtom clickBond2;
    static boolean noConnFlag;
    /**
     * Centroid subtracted by centerModel or centerWorkingSet. Both routines also subtract it from
     * dc so that later transferToDisplay calls keep the model centered.
     */
    static double[] xsum = new double[3];
    static double xCent;
    static double yCent;
    static double zCent;
    /**
     * Largest coordinate magnitude found by the centering routines. display() multiplies it by
     * modelScale to get the projection half-extent.
     */
    static double maxSize;
    /**
     * Records which pass display() is drawing, using the kNormal, kStereoLeft and kStereoRight
     * values.
     */
    static int whichStereo;
    static int glassesType;
    /**
     * readFile sets this to true, and the residue-deletion reload in keyPressed sets it to false
     * before calling structureInput.
     */
    static boolean startFlag = true;
    static boolean writePDBReadin = true;
    /**
     * The four atoms of the selected torsion. The axis runs from torsAtom2 to torsAtom3, and the
     * atoms marked atConn on the torsAtom3 side are the ones rotate moves.
     */
    static DisplayAtom torsAtom1;
    static DisplayAtom torsAtom2;
    static DisplayAtom torsAtom3;
    static DisplayAtom torsAtom4;
    /**
     * Count of atoms in the working set. defineWorkingSet increments it per atom added.
     */
    static int workSel = 0;
    /**
     * setDefinedFlag records that a working set exists; workingSetFlag says whether only that set
     * is shown and labelled.
     */
    static boolean setDefinedFlag = false;
    static boolean workingSetFlag = false;
    /**
     * Center atom of the last working set; workingSetRadiusAction rebuilds the set around it when
     * the radius changes.
     */
    static int wsetAtom = 0;
    /**
     * readFile clears this. validateMenuItems offers polar H generation only while it is false.
     */
    static boolean hydposDone = false;
    static double[][] csa = new double[3][14];
    static int[][] hboset = new int[kHBO][8];
    static double hbdist;
    static double ang1;
    static double ang2;
    static double corfac;
    static double enb_constr;

    // displayed atoms and bonds
    static DisplayAtom[] atom = new DisplayAtom[kAtom];
    /**
     * atom holds DisplayAtom objects created once for every slot in initGlobalVariables and reused
     * for each model; numat is how many are in use.
     */
    static int numat;
    /**
     * The display copy of bonds; noBondsAtoms fills b1 and b2 for slots 1 to numbo.
     */
    static DisplayBond[] bond = new DisplayBond[kBond];
    static int numbo;
    /**
     * Atoms picked in geometry, distance and constraint modes.
     */
    static int atom1;
    static int atom2;
    static int atom3;
    static int atom4;
    static double[] trf = new double[10];
    static int inpres;
    static int kvar;

    static boolean HBondTypesFlag;
    static int Hbonds;
    static int[][] HBondList = new int[kHBO][2];

    static boolean stopFlag; // set to interrupt a running calculation
    static boolean eminFlag = false;

    /**
     * True when the current torsion came from a receptor residue (peptList) and false for a ligand
     * (bondList). It decides which list the arrow keys step through, and the down arrow works only
     * when it is false.
     */
    static boolean peptListFlag;
    static boolean ringFlag;
    /**
     * +1 when the ligand torsion was taken in its stored atom order and -1 when reversed; the
     * arrow keys keep this orientation for the next entry.
     */
    static int moveDir;

    /* ************************************************************************* */
    /*                 dynamically expanding data structures                     */
    /* ************************************************************************* */
    static int highestResNum = 0;
    /**
     * Each list gets one trimmed line per line of its library file, blank lines included.
     */
    static ArrayList<String> resNames = new ArrayList<>(20);
    static ArrayList<String> watNames = new ArrayList<>(20);
    static ArrayList<String> metalNames = new ArrayList<>(20);
    static ArrayList<String> ligNames = new ArrayList<>(20);
    static ArrayList<PairList> nonbondList = new ArrayList<>(10); // clicked (unconstrained)
    static ArrayList<PairList> constrainedList = new ArrayList<>(10); // clicked and constrained
    static ArrayList<PairList> hbondList = new ArrayList<>(10);
    static ArrayList<PairList> calphaList = new ArrayList<>(10);
    static ArrayList<PairList> neighbourList = new ArrayList<>(50);
    /**
     * Torsion entries rebuilt by Geometry.specialTorsionList or Geometry.torsionListLigand before
     * a bond pick is matched against them.
     */
    static ArrayList<TorsionList> bondList = new ArrayList<>(100);
    static ArrayList<TorsionList> peptList = new ArrayList<>(100);
    static ArrayList<PairList> hydrophobicList = new ArrayList<>(20);
    static ArrayList<RingList> ringList = new ArrayList<>();

    /**
     * GUI starts here
     */

    public YetiX() {

        // The window size adds the decoration allowance frameX/frameY to the content size.
        frame = new JFrame("YetiX");
        frame.setSize(frameWidth + frameX, frameHeight + frameY);
        // With DO_NOTHING_ON_CLOSE the close box only fires windowClosing, which does the cleanup
        // itself and exits.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setLocation(posX, posY);
        // Resize events reach componentResized, which lays out the panels again.
        frame.addComponentListener(this);
        frame.addWindowListener(this);

        // Paths come from the working directory, and the cursor images below also use relative
        // paths.
        userFilePath = System.getProperty("user.dir");
        exeDirectory = userFilePath + "/YetiLibrary/";
        setupFilePath = System.getProperty("user.dir");

        GLProfile glp = GLProfile.getDefault();
        GLCapabilities caps = new GLCapabilities(glp);

        // Mouse and key events go to this object. The canvas must be focusable to receive key
        // events, and display() requests focus back after each repaint.
        canvas = new GLJPanel(caps);
        canvas.addGLEventListener(this);
        canvas.addKeyListener(this);
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        canvas.setFocusable(true);

        container = frame.getContentPane();
        container.setSize(frameWidth, frameHeight);
        // With no layout manager, the bounds set below decide where each component goes and how
        // large it is.
        container.setLayout(null);

        oglPanel = new JPanel();
        oglPanel.setLayout(new BorderLayout());
        oglPanel.setPreferredSize(new Dimension(800, 500));
        oglPanel.setOpaque(false);

        // The panel size is the content size minus the margins and the log area height, e.g. 1184
        // x 645 for the default 1200 x 800.
        oglPanelWidth = frameWidth - 2 * gapX;
        oglPanelHeight = frameHeight - logTextHeight - 3 * gapY;

        screenWidth = oglPanelWidth;
        halfWidth = screenWidth / 2.0f;
        screenHeight = oglPanelHeight;
        // The panel starts 50 px below gapY and is 50 px shorter, which leaves a strip for the 22
        // px toolbar. screenHeight keeps the full 645, and renderButtonAction subtracts the 50
        // again.
        oglPanel.setBounds(gapX, gapY + 50, oglPanelWidth, oglPanelHeight - 50);
        oglPanel.add(canvas, BorderLayout.CENTER);
        container.add(oglPanel, null);

        logText = new JTextArea();
        logText.setEditable(false);
        logText.setFont(new Font("monospaced", Font.PLAIN, 11));

        scroll = new JScrollPane(logText);
        scroll.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        // The log area sits below the panel at y = 2*gapY + oglPanelHeight, e.g. 10 + 645 = 655,
        // and is logTextHeight tall.
        scroll.setBounds(gapX, 2 * gapY + oglPanelHeight, oglPanelWidth, logTextHeight);
        scroll.addComponentListener(this);
        container.add(scroll, null);

        // Custom cursors: hot spot (10,10) for the move, rotate and zoom cursors, and (4,4) for
        // the square and diamond cursors shown over pickable atoms and bonds.
        transCursor = frame.getToolkit().createCustomCursor(
                (new ImageIcon("YetiLibrary/Cursors/translateCursor.gif")).getImage(),
                new Point(10, 10), "trans");
        rotxyCursor = frame.getToolkit().createCustomCursor(
                (new ImageIcon("YetiLibrary/Cursors/rotateXYCursor.gif")).getImage(),
                new Point(10, 10), "rotxy");
        rotzCursor = frame.getToolkit().createCustomCursor(
                (new ImageIcon("YetiLibrary/Cursors/rotateZCursor.gif")).getImage(),
                new Point(10, 10), "rotz");
        zoomCursor = frame.getToolkit().createCustomCursor(
                (new ImageIcon("YetiLibrary/Cursors/zoomCursor.gif")).getImage(),
                new Point(10, 10), "zoom");
        squareCursor = frame.getToolkit().createCustomCursor(
                (new ImageIcon("YetiLibrary/Cursors/squareCursor.gif")).getImage(),
                new Point(4, 4), "square");
        diamondCursor = frame.getToolkit().createCustomCursor(
                (new ImageIcon("YetiLibrary/Cursors/diamondCursor.gif")).getImage(),
                new Point(4, 4), "diamond");

        // get system properties
        Properties env = System.getProperties();
        // Mac is recognized only when os.name contains both "Mac" and "X".
        String os = env.getProperty("os.name");

        if (os.contains("Mac") && os.contains("X")) {
            systemIndicator = MAC;
        } else if (os.contains("Linux")) {
            systemIndicator = LINUX;
        } else if (os.contains("Windows")) {
            systemIndicator = WINDOWS;
        }

        // The accelerator modifier is Command on Mac and Control elsewhere.
        if (systemIndicator == MAC) {
            modifier = ActionEvent.META_MASK;
        } else {
            modifier = ActionEvent.CTRL_MASK;
        }
	
	// English default	

	Locale.setDefault(new Locale("en", "US"));
		
        // The default locale is US English from here on, so String.format writes decimal points in
        // the log area and the log file.
        logText.append(" YetiX Version 8.3 \u00a9 2013 Sample Modelling Group\n");
        if (systemIndicator == MAC) {
            logText.append(" Operating system: Mac OS X\n");
        } else if (systemIndicator == LINUX) {
            logText.append(" Operating system: Linux\n");
        } else if (systemIndicator == WINDOWS) {
            logText.append(" Operating system: Windows\n");
        }
        logText.append(" userFilePath: " + userFilePath + "\n");
        logText.append(" exeDirectory: " + exeDirectory + "\n");

        // initToolbar creates the toolbar object, so it must run before setBounds is called on it.
        initToolbar();

        toolbar.setBounds(gapX, gapY, oglPanelWidth, 22);
        container.add(toolbar, null);

        // The order matters. initMenus creates the menu item fields that validateMenuItems
        // dereferences, and it also opens the log file that printYetiPar writes to during
        // prepareProgram. prepareProgram then applies the stored window size before the frame is
        // shown.
        initMenus();
        validateMenuItems();
        registerForMacOSXEvents();
        prepareProgram();
        frame.setVisible(true);
    }

/**
 * YetiX : Yeti program with graphics
 * 
 * This is the main class of the YetiX program.
 */


	/**
	 * Registers this class for events on the Macintosh
	 * 
	 */
	public void registerForMacOSXEvents() {
		// Mac only: OSXAdapter is handed the no-argument quit method found by reflection. A
		// failure is printed and the program goes on without the handler.
		if (systemIndicator == MAC) {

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
		// Preferences are saved before the user is asked, so they are stored even when the quit is
		// cancelled.
		savePreferences();
		int option = JOptionPane.showConfirmDialog(null,
				"Are you sure you want to quit ?", "Quit ?",
				JOptionPane.YES_NO_OPTION);
		// Closing the dialog gives neither YES nor NO, so quitting then also returns false, and the
		// log stays open in both cases.
		if (option != JOptionPane.YES_OPTION) {
			return false;
		}
		// Closing and deleting happen only when a log was opened.
		if(log != null){
			try {
				log.flush();
				log.close();
				// A log still under the placeholder name is not kept.
				if(logFileName.equals("none")){
					File f = new File(logFileName);
					f.delete();
				}
				// Removes the minimization scratch file from the working directory.
				File f = new File ("eminscratch.xyz");
				f.delete();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, "Could not close log file", "Warning",
						JOptionPane.WARNING_MESSAGE);
			}
		}
		// Returning true lets the application quit.
		return true;
	}

	/**
	 * Defaults first, then globals, then stored preferences over the defaults, and finally the
	 * data files; readDataFiles and readYetiParFile exit the program when a required file is
	 * missing.
	 */
	private void prepareProgram() {
		initPreferenceVariables();
		initGlobalVariables();
		applyPreferences();

		readDataFiles();

		readYetiParFile();
	}

	
	private void initGlobalVariables() {
		// A new TransferType replaces any earlier one.
		transfer = new TransferType();
		// clear move vectors:
		for (int i = 0; i < 3; i++) {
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

		// Creates every display atom and bond object once, slot 0 included, so later code can
		// write fields without null checks.
		for (int i = 0; i < kAtom; i++) {
			atom[i] = new DisplayAtom();
		}
		for (int i = 0; i < kBond; i++) {
			bond[i] = new DisplayBond();
		}

		// default atom strain constraint:
		nconstr = 0;
		// Default length 3.0 and force constant 10 for all 100 constraint slots (kConstr).
		for (int i = 0; i < 100; i++) {
			r0_constr[i] = 3.0;
			k_constr[i] = 10.;
		}

		// default colors:
		colName[0] = "white";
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
		// Number of named colors filled above.
		howManyColors = 20;
	}

	/**
	 * Reads four name lists from exeDirectory, one entry per line. A missing file shows an error
	 * and ends the program. An IOException while reading is not reported, and the list keeps the
	 * lines read so far.
	 */
	private void readDataFiles() {
		String filePath;
		File file;
		FileReader fr;
		BufferedReader br;
		String line;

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
			// Each of the four blocks repeats the same open, read, trim, add and close pattern for
			// its own file and list.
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
		// Same folder as exeDirectory, since exeDirectory is userFilePath plus "/YetiLibrary/".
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

		// The file is opened anew for each section. Each pass looks for a line containing the
		// section marker and then reads the following lines, trimmed and split on whitespace,
		// until one whose first token is END. All sections are optional; a missing one leaves its
		// values unchanged.
		try {
			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				// CUT holds key/value lines, e.g. "switchvdw 6.0 8.0" sets sw21 = 6.0 and sw22 =
				// 8.0. Unknown keys are skipped.
				if (line.contains("CUT:")) {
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
				// CONV works like CUT: the first token is the key and the remaining tokens are
				// numbers, except freeze, which takes a yes/no word.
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
																	// Only the exact word "yes" turns freezing on.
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
																							.parseDouble(s[5]);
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
				// MTL rows are stored from index 1 because n is incremented before use; two rows
				// land in slots 1 and 2 and give nmetpar1 = 2.
				if (line.contains("MTL:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							nmetpar1 = n;
							break;
						} else {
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
				// Each CTF row is a name, a count and six reals, stored column-wise in metparfr2.
				if (line.contains("CTF:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							nmetpar2 = n;
							break;
						} else {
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
				// An LPD row is an integer followed by names and an END token on the same line.
				// For "3 OA OB END", accpar[m] = 3, acctyp[m][1] = "OA", acctyp[m][2] = "OB" and
				// acceqv[m] = 2.
				if (line.contains("LPD:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							break;
						} else {
							m++;
							accpar[m] = Integer.parseInt(s[0]);
							n = 0;
							while (true) {
								n++;
								if (s[n].equals("END")) {
									// n is one past the last name when END is found, hence n - 1.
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
				// A TOR row is four atom names and three reals; ntp ends up as the row count.
				if (line.contains("TOR:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							break;
						} else {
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
				// A VDW row is a radius, a well depth, type names, then END. For "1.9 0.1 C CA
				// END" the loop stores vdwtyp[m][1] = "C" and vdwtyp[m][2] = "CA" and stops at
				// s[4], so vdweqv[m] = 2.
				if (line.contains("VDW:")) {
					while (true) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						if (s[0].equals("END")) {
							break;
						} else {
							m++;
							vdwpar[m][0] = Double.parseDouble(s[0]);
							vdwpar[m][1] = Double.parseDouble(s[1]);
							n = 0;
							// The loop tests s[n + 2] before storing s[n + 1], so it stops exactly
							// when the next token would be END.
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

			// The per-type radius is kept separately in vdwrad.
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
					// eij is negative, so the minus signs below make both coefficients positive.
					double eij = -Math.sqrt(ei * ej);
					vdwcoe[n][m][0] = -1.0 * eij * Math.pow(ri + rj, 12);
					vdwcoe[n][m][1] = -2.0 * eij * Math.pow(ri + rj, 6);
				}
			}

			fr = new FileReader(file);
			br = new BufferedReader(fr);
			while ((line = br.readLine()) != null) {
				// HBO has no END line: exactly nine lines after the marker are read, as rows 1 to
				// 9 of an equilibrium distance and a well depth.
				if (line.contains("HBO:")) {
					for (n = 1; n <= 9; n++) {
						line = br.readLine();
						line = line.trim();
						s = line.split("\\s+");
						hbopar[n][0] = Double.parseDouble(s[0]);
						hbopar[n][1] = Double.parseDouble(s[1]);
						// The well depth is stored as negative whatever sign the file gives.
						hbopar[n][1] = -Math.abs(hbopar[n][1]);
						// A = 5|e|r0^12 and B = 6|e|r0^10 put the minimum of A/r^12 - B/r^10 at r0
						// with depth |e|. For r0 = 2 and e = -0.5, A = 10240 and B = 3072.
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
		// printYetiPar writes through wlog, so this summary goes only to the log file, not to the
		// log area.
		printYetiPar();

	}

	/**
	 * Method to set the default values of the preference variables.
	 * 
	 */
	private void initPreferenceVariables() {
		// Defaults, used when no preferences are stored; a black background with zero alpha.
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

	/**
	 * Every value is stored as its text followed by a comma, e.g. 4.0 as "4.0,", and
	 * applyPreferences reads the first comma-separated field back. Any exception is ignored, so a
	 * failing store is not reported.
	 */
	private void savePreferences() {
		try {
			String pathName = "/ch/biograf/YetiX";

			Preferences root = Preferences.userRoot();
			Preferences node = root.node(pathName);

			String istring;

			// The background is the only entry with more than one field: four RGBA components.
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

/**
 * Visualization of 3D molecular structures.
 *
 * Program for visualization and (interactive) optimization of 3D molecular structures. The GUI is OpenGL-based.
 */

   
    // Read user preferences and apply frame size and position
    private void applyPreferences(){
		// Every key is optional. Because one try block covers them all, a value that fails to
		// parse skips all the keys after it, while the earlier ones stay applied.
		try{
			String pathName="/ch/biograf/YetiX";
			String istring="", parts[];
			Preferences root=Preferences.userRoot();
			// Without a stored node, the defaults from initPreferenceVariables stay in force.
			if(root.nodeExists(pathName)){
				Preferences node=root.node(pathName);
				// Background color
				istring=node.get("backcol",null);
				if(istring!=null){
					// explode drops empty fields, so "4.0," yields just ["4.0"].
					parts=explode(istring,",");
					backColor[0]=Float.parseFloat(parts[0]);
					backColor[1]=Float.parseFloat(parts[1]);
					backColor[2]=Float.parseFloat(parts[2]);
					backColor[3]=Float.parseFloat(parts[3]);
				}
				// Torsion angle change
				istring=node.get("delta",null);
				if(istring!=null){
					parts=explode(istring,",");
					deltaAngle=Double.parseDouble(parts[0]);
				}
				// Step width
				istring=node.get("step",null);
				if(istring!=null){
					parts=explode(istring,",");
					step=Double.parseDouble(parts[0]);
				}
				istring=node.get("vdwf",null);
				if(istring!=null){
					parts=explode(istring,",");
					vdwf=Double.parseDouble(parts[0]);
				}
				istring=node.get("hbf",null);
				if(istring!=null){
					parts=explode(istring,",");
					hbf=Double.parseDouble(parts[0]);
				}
				istring=node.get("slice",null);
				if(istring!=null){
					parts=explode(istring,",");
					slice=Double.parseDouble(parts[0]);
				}
				// Neighbour distance
				istring=node.get("neighbour",null);
				if(istring!=null){
					parts=explode(istring,",");
					neighbourDist=Double.parseDouble(parts[0]);
				}
				// Min and max distances for h-bonds
				istring=node.get("dmin",null);
				if(istring!=null){
					parts=explode(istring,",");
					dminHBond=Double.parseDouble(parts[0]);
				}
				istring=node.get("dmax",null);
				if(istring!=null){
					parts=explode(istring,",");
					dmaxHBond=Double.parseDouble(parts[0]);
				}
				// Min and max distances for hydrophobic contact
				istring=node.get("minContact",null);
				if(istring!=null){
					parts=explode(istring,",");
					dminHydContact=Double.parseDouble(parts[0]);
				}
				istring=node.get("maxContact",null);
				if(istring!=null){
					parts=explode(istring,",");
					dmaxHydContact=Double.parseDouble(parts[0]);
				}
				istring=node.get("srad",null);
				if(istring!=null){
					parts=explode(istring,",");
					sr=Double.parseDouble(parts[0]);
				}
				istring=node.get("wsrad",null);
				if(istring!=null){
					parts=explode(istring,",");
					wsRadius=Double.parseDouble(parts[0]);
				}
				// Bump factor
				istring=node.get("bump",null);
				if(istring!=null){
					parts=explode(istring,",");
					bumpFact=Double.parseDouble(parts[0]);
				}
				// Clipping
				istring=node.get("clip",null);
				if(istring!=null){
					parts=explode(istring,",");
					clipRadius=Double.parseDouble(parts[0]);
				}
				istring=node.get("solvrad",null);
				if(istring!=null){
					parts=explode(istring,",");
					solv_rad=Double.parseDouble(parts[0]);
				}
				istring=node.get("ctflg",null);
				if(istring!=null){
					parts=explode(istring,",");
					// Character flags are stored as "c," and only their first character is used.
					ctflg=parts[0].charAt(0);
				}
				istring=node.get("dynflg",null);
				if(istring!=null){
					parts=explode(istring,",");
					dynflg=parts[0].charAt(0);
				}
				istring=node.get("ctdflg",null);
				if(istring!=null){
					parts=explode(istring,",");
					ctdflg=parts[0].charAt(0);
				}
				istring=node.get("reftyp",null);
				if(istring!=null){
					parts=explode(istring,",");
					reftyp=parts[0].charAt(0);
				}
				istring=node.get("svflg",null);
				if(istring!=null){
					parts=explode(istring,",");
					svflg=parts[0].charAt(0);
				}
				istring=node.get("zsvflg",null);
				if(istring!=null){
					parts=explode(istring,",");
					zsvflg=parts[0].charAt(0);
				}
				istring=node.get("scanflg",null);
				if(istring!=null){
					parts=explode(istring,",");
					scanflg=parts[0].charAt(0);
				}
				// 3D frame size
				istring=node.get("fwidth",null);
				if(istring!=null){
					parts=explode(istring,",");
					frameWidth=Integer.parseInt(parts[0]);
				}
				istring=node.get("fheight",null);
				if(istring!=null){
					parts=explode(istring,",");
					frameHeight=Integer.parseInt(parts[0]);
				}
				// Frame position
				istring=node.get("posx",null);
				if(istring!=null){
					parts=explode(istring,",");
					posX=Integer.parseInt(parts[0]);
				}
				istring=node.get("posy",null);
				if(istring!=null){
					parts=explode(istring,",");
					posY=Integer.parseInt(parts[0]);
				}
			}
        }catch(Exception e){}
        // Runs even without stored preferences, so the frame always takes the current frameWidth,
        // frameHeight, posX and posY.
        frame.setSize(frameWidth+frameX,frameHeight+frameY);
		frame.setLocation(posX,posY);
    }
    
    // Exploding a string into fields
    private static String[] explode(String text, String sep){
    	// StringTokenizer merges adjacent separators and drops empty fields: "1,,2" gives ["1",
    	// "2"] and "," gives an empty array.
    	StringTokenizer tokenizer=new StringTokenizer(text,sep);
    	int ct=tokenizer.countTokens();
    	String[] tokens = new String[ct];
    	for(int i=0;i<ct;i++){
    		tokens[i]=tokenizer.nextToken();
    	}
    	return tokens;
    }
    
   	private static void printYetiPar(){
   		// Summarizes the values read from yeti.par and the minimizer step settings.
   		YetiX.wlog("\n Cutoff parameters:\n");
   		YetiX.wlog(String.format(" Electrostatic     %8.3f %8.3f\n",sw11,sw12));
   		YetiX.wlog(String.format(" van der Waals     %8.3f %8.3f\n",sw21,sw22));
   		YetiX.wlog(String.format(" H bonds           %8.3f %8.3f\n",sw31,sw32));
   		YetiX.wlog(String.format(" Metals            %8.3f %8.3f\n",sw41,sw42));
   		YetiX.wlog(String.format(" Dielectric factor %8.3f\n",eps));
   		YetiX.wlog(String.format(" Factor for 1-4 nb %8.3f\n",f14));
   		YetiX.wlog("\n Parameters read from yeti.par:\n");
   		YetiX.wlog(String.format(" Tor/Rot/Trx:        %8.3f %8.3f %8.3f\n",rms1c,rms2c,rms3c));
   		YetiX.wlog(String.format(" Shifts Tor/Rot/Trx: %8.3f %8.3f %8.3f\n",tormin,rotmin,trxmin));
   		YetiX.wlog(String.format(" Energy: %8.3f; steepest desc: %4d; update: %10.2f\n",econv,nsd,erec));
   		YetiX.wlog(String.format(" Freeze: %c; factor: %8.3f\n",frzflg,frzfac));
   		YetiX.wlog(String.format(" Maximum cycles: %5d\n",maxcyc));
   		YetiX.wlog("\n Minimizer:\n");
   		YetiX.wlog(String.format(" Step: %8.3f; Min: %8.3f; Max: %8.3f; Trials: %4d\n\n",gstep,minstep,maxstep,ntrial));
   	}
    
   	private void initToolbar(){
   		// Nine buttons whose icons are read from YetiLibrary/Buttons under userFilePath; each
   		// forwards its event to one private handler.
   		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		// Render button
		String s=userFilePath+"/YetiLibrary/Buttons/RenderButton.gif";
		Icon icon = new ImageIcon(s);
		JButton button = new JButton(icon);
		button.setBorderPainted(false);
		// Tool tips stand in for text labels, since the buttons show only icons.
		button.setToolTipText("write image file");
		button.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					renderButtonAction(evt);
				}
			}
		);
		toolbar.add(button);
		// Torsion angle button
		s=userFilePath+"/YetiLibrary/Buttons/TorsionButton.gif";
		icon = new ImageIcon(s);
		button = new JButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText("change torsion angle");
		button.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					torsionButtonAction(evt);
				}
			}
		);
		toolbar.add(button);
		// Torsion+ button
		s=userFilePath+"/YetiLibrary/Buttons/TorsionPlusButton.gif";
		icon = new ImageIcon(s);
		button = new JButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText("change torsion positive");
		button.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					torsionPlusButtonAction(evt);
				}
			}
		);
		toolbar.add(button);
		// Torsion- button
		s=userFilePath+"/YetiLibrary/Buttons/TorsionMinusButton.gif";
		icon = new ImageIcon(s);
		button = new JButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText("change torsion negative");
		button.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					torsionMinusButtonAction(evt);
				}
			}
		);
		toolbar.add(button);
		// Calculate geometrical parameters
		s=userFilePath+"/YetiLibrary/Buttons/GeometryButton.gif";
		icon = new ImageIcon(s);
		button = new JButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText("calculate geometry");
		button.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					geometryButtonAction(evt);
					// Moves the log area caret to the end so the newest output stays visible.
					logText.setCaretPosition(logText.getDocument().getLength());
				}
			}
		);
		toolbar.add(button);
		// Define inter-atomic distances
		s=userFilePath+"/YetiLibrary/Buttons/InterDistButton.gif";
		icon = new ImageIcon(s);
		button = new JButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText("make interatomic distances");
		button.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					interDistButtonAction(evt);
				}
			}
		);
		toolbar.add(button);
		// Select rotation center
		s=userFilePath+"/YetiLibrary/Buttons/RotCenterButton.gif";
		icon = new ImageIcon(s);
		button = new JButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText("select new rotation center");
		button.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					rotCenterButtonAction(evt);
				}
			}
		);
		toolbar.add(button);
		// label one atom button
		s=userFilePath+"/YetiLibrary/Buttons/LabelOneButton.gif";
		icon = new ImageIcon(s);
		button = new JButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText("label atoms one by one");
		button.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					labelOneButtonAction(evt);
				}
			}
		);
		toolbar.add(button);
		// Center model
		s=userFilePath+"/YetiLibrary/Buttons/CenterButton.gif";
		icon = new ImageIcon(s);
		button = new JButton(icon);
		button.setBorderPainted(false);
		button.setToolTipText("center model");
		button.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent evt){
					centerButtonAction(evt);
				}
			}
		);
		toolbar.add(button);
   	}
   	
   	private void renderButtonAction(ActionEvent evt){
   		// Takes a screenshot of the screen region where the GL panel is shown, not a readback from
   		// OpenGL, so anything overlapping that region is captured too.
   		Point pt = container.getLocationOnScreen();
   		BufferedImage img;
   		Rectangle captureRect;
   		// Get suggested name of jpg-file
		String fileDirectory=System.getProperty("user.dir");
		// Choose a jpg-file
		FileDialog file=new FileDialog(frame,"Define output file for screen shot",FileDialog.SAVE);
		file.setDirectory(fileDirectory);
		file.setVisible(true);
		String outName=file.getFile();
		if(outName!=null){
			// ".jpg" is appended to whatever name was typed, even one that already ends in an
			// extension.
			outName+=".jpg";
			fileDirectory=file.getDirectory();
			file.dispose();
			File f = new File(fileDirectory,outName);
			try{
				// The rectangle starts at the panel's origin (gapX across and gapY + 50 = 55 down
				// from the content pane) and uses the panel's width and height.
				captureRect = new Rectangle(pt.x+gapX,pt.y+55,(int)screenWidth,(int)screenHeight-50);
				img = new Robot().createScreenCapture(captureRect);
				ImageIO.write(img,"jpg",f);
			}catch(Exception ex){
				JOptionPane.showMessageDialog(null,"Could not open output file","Warning",JOptionPane.WARNING_MESSAGE);
			}
		}

   	}
   	
   	private void torsionButtonAction(ActionEvent evt){
   		// tors restarts at zero until a bond is chosen.
   		resetFlags();
   		// The next click near a bond is handled by the bond branch of mouseClicked, which selects
   		// a torsion.
   		clickBondFlag=true;
   		torsionClick=true;
		tors=0;
		frame.setTitle("Click a bond");
   	}
   	
   	private void torsionPlusButtonAction(ActionEvent evt){
		// Does nothing until a torsion has been selected.
		if(torsionFlag){
			changeTorsion(+1);
			transferToDisplay();
		    canvas.display();
		}
	}

   	
    private void torsionMinusButtonAction(ActionEvent evt){
    if(torsionFlag){
    		changeTorsion(-1);
			transferToDisplay();
			canvas.display();
    	}
   	}
    	
    private void geometryButtonAction(ActionEvent evt){
    	// Needs a model to pick from.
    	if (numat==0) return;
    	resetFlags();
		clickAtomFlag=true;
		geometryFlag=true;
		geometryInd=0;
		atom1=0;
		atom2=0;
		atom3=0;
		atom4=0;
		frame.setTitle("Click 2, 3 or 4 atoms, click <Esc> to end");
    }
 
    private void interDistButtonAction(ActionEvent evt){
		if (numat==0) return;
    	resetFlags();
		clickAtomFlag=true;
		nonbondFlag=true;
		// nonbondInd 0 means the next click gives the first atom of a pair.
		nonbondInd=0;
		frame.setTitle("Click atom pairs to mark or to delete nonbonded distances, <Esc> to end");
    }
    
    private void rotCenterButtonAction(ActionEvent evt){
    	resetFlags();
		clickAtomFlag=true;
    	defineMolFlag=true;
		// mouseClicked passes the picked atom to selectMolecule and records it as rotCenter.
		frame.setTitle("Click an atom to select a molecule and its center of rotation");		
    }
    
    private void labelOneButtonAction(ActionEvent evt){
    	resetFlags();
		// Each click labels one more atom until Escape.
		clickAtomFlag=true;
    	labelAtomFlag=true;
		frame.setTitle("Click atoms to label, <Esc> to end");
    } 
  
    private void centerButtonAction(ActionEvent evt){
    	resetFlags();
    	// Centering changes only xf and dc; resetFlags first ends any picking mode.
    	centerModel();
    	canvas.display();
    } 
    
    public static void resetFlags(){
        // Clears picking modes and their counters only. Display toggles such as stereo, slicing or
        // working-set display are untouched.
        clickAtomFlag=false;
        clickBondFlag=false;
        torsionClick=false;
        torsionFlag=false;
        labelAtomFlag=false;
		geometryFlag=false;
		geometryInd=0;
		nonbondFlag=false;
		nonbondInd=0;
		defineMolFlag=false;
		neighbourFlag=false;
		deleteResidueFlag=false;
        singleResidueFlag=false;
        zoneFlag=false;
        findResFlag=false;
        selectAtomFlag=false;
	    defineWorkingSetFlag=false;
		clipAtomFlag=false;
		selectFlag=false;
		constraintFlag=false;
    }
    
   	// Torsion rotation
    public static void changeTorsion(int tsign){
    	// Calculate rotation matrix
		torsRotMat();
		// Adjust torsion angle
		tors+=tsign*deltaAngle;
        // Keeps the running value in -180..180, e.g. 178 + 4 = 182 becomes -178.
        if(tors>180.) tors-=360.;
        if(tors<-180.) tors+=360.;
        // Rotate 
        rotate(tsign);
        // New torsion
        transferToDisplay();
		// Measured from the rotated coordinates, so tors follows the real geometry rather than the
		// sum of steps.
		tors=Geometry.torsionAngle(torsAtom1.atno,torsAtom2.atno,torsAtom3.atno,torsAtom4.atno);
		canvas.display();
    }
    
	/**
	 * Moves every atom marked atConn by the rotation from torsRotMat. The tsign == 1 branch
	 * applies the matrix for +deltaAngle; the other branch uses its transpose, the -deltaAngle
	 * rotation, with the matching translation.
	 */
	private static void rotate(int tsign){
        int i;
        double xt,yt,zt;
        for(i=1;i<=natom;i++){
        	// Only the side marked by connected() moves; all other atoms keep their coordinates.
        	if(atom[i].atConn){
        		xt=coords[i][0];
        		yt=coords[i][1];
        		zt=coords[i][2];
        		// Each new coordinate is a row of the 3x3 matrix times the old point, plus an
        		// offset that keeps points on the axis through torsAtom2 in place.
        		if(tsign==1){
        			coords[i][0]=xt*pm11+yt*mm12+zt*mm13+pm41;
        			coords[i][1]=xt*pm12+yt*pm22+zt*mm23+pm42;
        			coords[i][2]=xt*pm13+yt*pm23+zt*pm33+pm43;
        		}else{
        			coords[i][0]=xt*pm11+yt*pm12+zt*pm13+mm41;
        			coords[i][1]=xt*mm12+yt*pm22+zt*pm23+mm42;
        			coords[i][2]=xt*mm13+yt*mm23+zt*pm33+mm43;				
        		}
        	}
        }
	}
	
	/**
	 * Builds, by the axis-angle (Rodrigues) formula, the rotation by deltaAngle about the axis
	 * through torsAtom2 pointing to torsAtom3, in the right-hand sense, plus the offsets of p' =
	 * R(p - x0) + x0 with x0 at torsAtom2. For the z axis and 90 degrees, the + matrix maps
	 * (1,0,0) to (0,1,0).
	 */
	private static void torsRotMat(){
		double cosInc=Math.cos(Math.toRadians(deltaAngle));
		double sinInc=Math.sin(Math.toRadians(deltaAngle));
		double x,y,z,ax,ay,az,len,bb,c2,v2,cs,abc,acc,bcc,asi,bsi,csi,t1,t2;
		double bk,ck;
		// The axis is read from the current coordinates on every call, so it follows earlier
		// rotations and minimization.
		int at2=torsAtom2.atno,at3=torsAtom3.atno;
		// Unit vector along rotation axis 23
		x=coords[at2][0];
		y=coords[at2][1];
		z=coords[at2][2];
		ax=coords[at3][0]-x;
		ay=coords[at3][1]-y;
		az=coords[at3][2]-z;
		// Normalizing the axis keeps the matrix a pure rotation.
		len=Math.sqrt(ax*ax+ay*ay+az*az);
		ax/=len;
		ay/=len;
		az/=len;
		bb=ay*ay;
		c2=az*az;
		v2=bb+c2;
		cs=1-cosInc;
		abc=ax*ay*cs;
		acc=ax*az*cs;
		bcc=ay*az*cs;
		asi=ax*sinInc;
		bsi=ay*sinInc;
		csi=az*sinInc;
		bk=1-bb;
		ck=1-c2;
		// pm11 uses ay^2 + az^2 = 1 - ax^2, i.e. the diagonal entry cos + ax^2(1 - cos). The
		// off-diagonal pairs differ only in the sign of the axis*sin term, which is why pm and mm
		// form transposes.
		pm11=v2*cosInc+ax*ax;
		pm12=abc+csi;
		mm12=abc-csi;
		pm13=acc-bsi;
		mm13=acc+bsi;
		pm22=bk*cosInc+bb;
		pm23=bcc+asi;
		mm23=bcc-asi;
		pm33=ck*cosInc+c2;
		// t1 and t2 are the parts of (I - R)x0 without and with the sine factor; adding or
		// subtracting t2 gives the + and - offsets.
		t1=cs*(x*v2-y*ax*ay-z*ax*az);
		t2=sinInc*(y*az-z*ay);
		pm41=t1+t2;
		mm41=t1-t2;
		t1=cs*(y*bk-x*ax*ay-z*ay*az);
		t2=sinInc*(x*az-z*ax);
		pm42=t1-t2;
		mm42=t1+t2;
		t1=cs*(z*ck-x*ax*az-y*ay*az);
		t2=sinInc*(x*ay-y*ax);
		pm43=t1+t2;
		mm43=t1-t2;
	}



	/**
	 * Builds the menu bar of the main frame.
	 */
	private void initMenus() {
		// heavyweight popups so the menus are drawn above the OpenGL canvas
		JPopupMenu.setDefaultLightWeightPopupEnabled(false);
		// The menu bar is installed on the frame before any menus are added to it.
		JMenuBar menu = new JMenuBar();
		frame.setJMenuBar(menu);

		// on Linux and Windows the program menu holds the log file and quit items
		if (systemIndicator==LINUX || systemIndicator==WINDOWS) {
			JMenu yetiMenu = new JMenu("YetiX");
			menu.add(yetiMenu);
			JMenuItem logFile = new JMenuItem("write log file...");
			try {
				// The log is opened under logFileName (the placeholder "none") in the working
				// directory. This happens here, during menu construction, so it exists before
				// prepareProgram writes the parameter summary.
				log = new FileWriter(logFileName);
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
			// Key code 81 is KeyEvent.VK_Q and modifier 2 is Control. The fixed modifier matches
			// modifier, since this menu exists only on Linux and Windows.
			quitProgram.setAccelerator(KeyStroke.getKeyStroke(81, 2));
			quitProgram.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					try {
						if (log != null) {
							log.flush();
							log.close();
						}
						// the placeholder log file is not kept
						if (logFileName.equals("none")) {
							File f = new File(logFileName);
							f.delete();
						}
					} catch (IOException e) {
						JOptionPane.showMessageDialog(null, "Could not close log file",
								"Warning", JOptionPane.WARNING_MESSAGE);
					}
					// Unlike quit(), this path exits without asking for confirmation.
					savePreferences();
					frame.setVisible(false);
					System.exit(0);
				}
			});
			yetiMenu.add(quitProgram);
		}

		// File menu
		JMenu fileMenu = new JMenu("File");
		menu.add(fileMenu);
		JMenuItem readFile = new JMenuItem("read file...");
		// Command/Control-O opens a structure file.
		readFile.setAccelerator(KeyStroke.getKeyStroke(79, modifier));
		readFile.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				readFileAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		fileMenu.add(readFile);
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
		if (systemIndicator==MAC) {
			fileMenu.addSeparator();
			JMenuItem logFile = new JMenuItem("write log file...");
			try {
				log = new FileWriter(logFileName);
				log.write("YetiX (Java Version) 8.3 Example Laboratory Sampletown/Exampleland\n");
				log.write("--------------------------------------------------------------------\n\n");
				if (systemIndicator==MAC) {
					log.write("Operating system: MacOS X\n");
				} else if (systemIndicator==LINUX) {
					log.write("Operating system: Linux\n");
				} else if (systemIndicator==WINDOWS) {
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
		// Minimization runs on its own thread, so this item and the interrupt item stay usable
		// while it works.
		directmin.setAccelerator(KeyStroke.getKeyStroke(77, modifier));
		directmin.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				minimizeAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		toolsMenu.add(directmin);
		// The interrupt item only sets stopFlag.
		interrupt = new JMenuItem("interrupt minimization");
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
		// Most display toggles have accelerators built from the platform modifier.
		stereo.setAccelerator(KeyStroke.getKeyStroke(83, modifier));
		stereo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				stereoAction(evt);
			}
		});
		displayMenu.add(stereo);
		glassesStereo = new JMenuItem("stereo with glasses");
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
		showResidueNames.setAccelerator(KeyStroke.getKeyStroke(82, modifier));
		showResidueNames.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				showResidueNamesAction(evt);
			}
		});
		displayMenu.add(showResidueNames);
		showHBonds = new JMenuItem("show hydrogen bonds");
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
		centerAtom.setAccelerator(KeyStroke.getKeyStroke(90, modifier));
		centerAtom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				centerAction(evt);
			}
		});
		displayMenu.add(centerAtom);
		centerLigand = new JMenuItem("center on ligand");
		centerLigand.setAccelerator(KeyStroke.getKeyStroke(78, modifier));
		centerLigand.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				centerLigandAction(evt);
			}
		});
		displayMenu.add(centerLigand);
		partialCharges = new JMenuItem("show partial charges");
		partialCharges.setAccelerator(KeyStroke.getKeyStroke(67, modifier));
		partialCharges.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				partialChargesAction(evt);
			}
		});
		displayMenu.add(partialCharges);
		atomColoring = new JMenuItem("atom coloring (3 options)");
		atomColoring.setAccelerator(KeyStroke.getKeyStroke(65, modifier));
		atomColoring.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				atomColoringAction(evt);
			}
		});
		displayMenu.add(atomColoring);
		clearLastNB = new JMenuItem("clear last nonbonded contact");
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
		// The four model types use the digit keys 1 to 4 with the platform modifier.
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
		// This item sets drawingType 4, which display() draws with Display.drawLigandAsStick.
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
		defineWS.setAccelerator(KeyStroke.getKeyStroke(85, modifier));
		defineWS.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				defineWorkingSetAction(evt);
			}
		});
		displayMenu.add(defineWS);
		displayWS = new JMenuItem("display working set");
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
		solvationSettings.setAccelerator(KeyStroke.getKeyStroke(89, modifier));
		solvationSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				solvationSettingsAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		parameterMenu.add(solvationSettings);
		JMenuItem minimizerSettings = new JMenuItem("Minimizer settings");
		minimizerSettings.setAccelerator(KeyStroke.getKeyStroke(74, modifier));
		minimizerSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				minimizerSettingsAction(evt);
				logText.setCaretPosition(logText.getDocument().getLength());
			}
		});
		parameterMenu.add(minimizerSettings);
		metalCenterSettings = new JMenuItem("Metal center settings");
		metalCenterSettings.setAccelerator(KeyStroke.getKeyStroke(69, modifier));
		metalCenterSettings.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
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


	/** define the log file */
	private void logFileAction(ActionEvent evt) 
	{
		// start in the user's home directory
		String fileDirectory = System.getProperty("user.home");
        FileDialog file = new FileDialog(frame, "Define log file", FileDialog.SAVE);
		file.setDirectory(fileDirectory);
        file.setVisible(true);
        // A cancelled dialog returns null and leaves the log where it is.
        String outName = file.getFile();
        if (outName == null) return;

        fileDirectory = file.getDirectory();
        file.dispose();
		File f = new File(fileDirectory, outName);
			if(f != null){
				logFileName = outName;
				// Renames the placeholder file in the working directory to the chosen path.
				// logFileName no longer reads "none", so shutdown keeps the file.
				File ff = new File("none");	
				ff.renameTo(new File(fileDirectory, logFileName));
				// getDirectory is concatenated directly with the name for this message.
				logText.append(" Log file: " + fileDirectory + logFileName + "\n");
			}
	}

	@Override
	public void windowClosing(WindowEvent evt) 
	{
		// Flushes and closes the log, deletes a placeholder log, saves preferences and ends the
		// program, with no confirmation.
		JFrame frame = (JFrame) evt.getComponent();
		try 
		{
			if (log != null) {
				log.flush();
				log.close();
			}
			if (logFileName.equals("none"))
			{
				File f = new File (logFileName);
				f.delete();
			}
		} 
		catch (IOException e)
		{    
			JOptionPane.showMessageDialog(null, "Could not close log file", "Warning", JOptionPane.WARNING_MESSAGE);
		}
		// Preferences are saved after the log cleanup whether or not that cleanup succeeded.
		savePreferences();
		frame.setVisible(false);
        System.exit(0);
	}

	@Override
	public void windowClosed(WindowEvent evt)
	{
		// Does the same cleanup and exit as windowClosing.
		JFrame frame = (JFrame) evt.getComponent();
		try 
		{
			if (log != null) {
				log.flush();
				log.close();
			}
			if (logFileName.equals("none"))
			{
				File f = new File (logFileName);
				f.delete();
			}
		}
		catch (IOException e) 
		{    
			JOptionPane.showMessageDialog(null, "Could not close log file", "Warning", JOptionPane.WARNING_MESSAGE);
		}
		savePreferences();
		frame.setVisible(false);
        System.exit(0);
	}


	/** read the structure file in PDB format */
	private void readFileAction(ActionEvent evt) 
	{
		// Flags, lists and zoom are reset before the dialog appears, so they are reset even if the
		// user cancels.
		resetFlags();
		frame.setTitle("YetiX");
		nonbondList.clear();
                hbondList.clear();
                calphaList.clear();
		hydBondFlag = false;
		polarHFlag = false;
		modelScale = 2.0;

        FileDialog dia = new FileDialog(frame, "Select PDB input file", FileDialog.LOAD);
		dia.setVisible(true);
		// setupFilePath is taken from the dialog before the null check, so a cancel can leave it
		// null.
		fileName = dia.getFile();
        setupFilePath = dia.getDirectory();
		// Nothing is read when the dialog is cancelled.
		if (fileName == null) return;
		logText.append(String.format(" setupFilePath, fileName: %s\n", setupFilePath+fileName));
		dia.dispose();
		readFile(new File(setupFilePath, fileName));
	}

	/**
	 * The part of readFileAction after the file dialog: reads, types and shows the chosen file.
	 */
	void readFile(File file)
	{
		// Constraints are atom numbers of the previous model: end them as clear all constraints does.
		clearConstraintAction(null);
        // reset the view transformation
		for ( int i = 0; i < 3; i++) {
			// Same view reset as initGlobalVariables: identity rotation, fix of ones, zero move
			// and dc.
			move[i] = 0.0;
			fix[i] = 1.0;
			dc[i] = 0.0;
			for ( int j = 0; j < 3; j++) {
				if (i == j) rot[i][j] = 1.0;
				else rot[i][j] = 0.0;
			}
		}
		// Clears the subsite table of all 20 metal slots (kMetal).
		for ( int n = 0; n < 20; n++) {
			for ( int m = 0; m < 6; m++) {
				for ( int i = 0; i < 2; i++)
					meset1[n][m][i] = 0;
			}
		}
		
		// Uses the numat of the model being replaced, before structureInput changes the tables.
		for (int n = 1; n <= numat; n++) atom[n].workingSet = true;
		mmet = 0;
		jmet = 0;
		// A new model is put into table order and may have polar H generated.
		startFlag = true;
		hydposDone = false;
		// Mode 0 replaces the model; addFile uses mode 3 to append.
		ReadFile.structureInput(file, 0);
        // The order is fixed. setDisplayVar sets numat and atno, which loadBonds needs. The
        // torsion list needs the neighbour lists. centerModel averages the xf that
        // transferToDisplay has just written, and noBondsAtoms fills the display bonds used for
        // drawing and picking.
        setDisplayVar();
        loadBonds();
        Geometry.specialTorsionList();
        transferToDisplay();
        noBondsAtoms();
		// Centering also resets move and shifts dc so that later redraws stay centered.
		centerModel();
		selAtomStart = 0;
		selAtomEnd = 0;
		canvas.display();
	}

	/** add a further PDB-format file to the model */
	private void addFileAction(ActionEvent evt) 
	{
        resetFlags();
        nonbondList.clear();
		
        FileDialog dia = new FileDialog(frame, "Select a PDB file", FileDialog.LOAD);		
		dia.setVisible(true);
		String filename = dia.getFile();
		if (filename == null) return;
		logText.append(String.format(" PDB coordinate file read: %s\n", filename));
		String directory = dia.getDirectory();
		dia.dispose();
		addFile(new File(directory, filename));
	}

	/**
	 * The part of addFileAction after the file dialog: appends the chosen file to the model.
	 */
	void addFile(File file)
	{
		// Scratch copy of the existing labels, indexed like arlab from 1.
		String[] trflab = new String[kAtom];
		// load work file
		writePDBReadin = true;

		// keep the labels of the atoms already loaded
		int norig = natom;
		for (int n = 1; n <= norig; n++) trflab[n] = arlab[n];

		// transfer data structure
		ReadFile.structureInput(file, 3);

		// restore the labels of the original atoms
		for (int n = 1; n <= norig; n++)arlab[n] = trflab[n];
		
        // Rebuilds the display data for the combined model in the same order as readFile.
        setDisplayVar();
        loadBonds();
        Geometry.specialTorsionList();
		transferToDisplay();
		noBondsAtoms();
        centerModel();
        canvas.display();
	}

	/** write a PDB file */
	private void writePDBFormatAction(ActionEvent evt) 
	{
		FileDialog file = new FileDialog(frame, "Define output file (PDB format", FileDialog.SAVE);
		file.setVisible(true);
		String filename = file.getFile();
		if (filename == null) return;

		String directory = file.getDirectory();
		file.dispose();
		File f = new File(directory, filename);
		// Writing is delegated to ReadFile.writePDBFile.
		if(f != null) ReadFile.writePDBFile(f);
	}

	/** write a PDB file in extended format */
	private void writePDBExtendedFormatAction(ActionEvent evt) 
	{	
		FileDialog file = new FileDialog(frame, "Define output file (PDB extended format", FileDialog.SAVE);
		file.setVisible(true);
		String filename = file.getFile();
		if (filename == null) return;
		
		String directory = file.getDirectory();
		file.dispose();
		File f = new File(directory, filename);
		if(f != null) ReadFile.writePDBFileExtended(f);
	}

	/** write a single residue */
	private void writeSingleResidueAction(ActionEvent evt) 
	{
		resetFlags();
		// The file is written in mouseClicked when an atom is picked, using that atom's origno as
		// the residue.
		clickAtomFlag = true;
		singleResidueFlag = true;
		frame.setTitle("Select a residue by clicking one of its atoms");
	}

	/** generate polar hydrogen positions */
	private void generatePolarHAction(ActionEvent evt) 
	{
		Hydpos.generatePolarHAtoms();
		// The redraw refresh and menu re-check run only while polarHFlag is false; readFileAction
		// clears that flag for each new model.
		if (!polarHFlag) {
			transferToDisplay();
			validateMenuItems();
		}
		canvas.display();
	}

	/** orient hydrogen atoms */
	private void orientHAction(ActionEvent evt) 
	{
		Orient.orientHAtoms();
		transferToDisplay();
		canvas.display();
	}

	/** generate a water shell round a molecule */
	private void solvateAction(ActionEvent evt) {
		
		AutoSolv.autoSolvate();
		transferToDisplay();
		canvas.display();
	}

	/** energy minimization of a model */
	private void minimizeAction(ActionEvent evt) 
    {
		// Both preparation steps run on the event thread before the worker starts.
		ReadFile.loadVarin();
		ReadFile.eminPrep();
        // The minimization itself runs in MinimizeThread, apart from the Swing event thread.
        MinimizeThread mini = new MinimizeThread();
        mini.start();
	}

	private void interruptAction(ActionEvent evt)
	{
		// Only sets the flag; the running calculation has to notice it.
		stopFlag = true;
	}

	/** open the increment settings dialog */
	private void incrementAction(ActionEvent evt) 
	{
		IncrementDialog.showDialog(frame, frame);
		canvas.display();
	}

	/** allow stereoscopic display of model */
	private void stereoAction(ActionEvent evt) 
	{
        // change flag
		stereoFlag = !stereoFlag;
		// display() checks stereoFlag before anaglyphFlag, so side-by-side wins when both are on.
		validateMenuItems();
		canvas.display();
	}

	private void glassesStereoAction(ActionEvent evt)
	{
		// Turning on glasses stereo always turns off side-by-side stereo.
		anaglyphFlag = !anaglyphFlag;
		stereoFlag = false;
		canvas.display();
	}
	
	private void glassesTypeAction(ActionEvent evt)
	{
		GlassesDialog.showDialog(frame, frame);
		canvas.display();
	}

	/** toggle residue names in the display */
	private void showResidueNamesAction(ActionEvent evt) 
	{
		// Toggles. When on, the loops below choose which atoms carry labels, and display() prints
		// residue name and number instead of the full atom label.
		showResidueNameFlag = !showResidueNameFlag;
		if (showResidueNameFlag) 
		{
			// label the first non-hydrogen ligand atom
			for (int n = 1; n <= numat; n++) 
			{
				// Only the first ligand atom (a substrate number, which metals and waters lack)
				// that is not element 1 gets a label, and the break ends the search there.
				if (arnum[n][10] != 0 && atom[n].element != 1)
				{
					atom[n].nameFlag = true;
					break;
				}
			}

			// label receptor residues at their alpha carbon
			for (int n = 1; n <= numat; n++) 
			{
				// Among receptor atoms only the alpha carbons keep a label; non-receptor atoms
				// keep whatever label they had.
				if (atom[n].isRec) 
				{
					if (atom[n].orig.equals("CA")) atom[n].nameFlag = true;
					else atom[n].nameFlag = false;
				}
			}
		}
		else
		{
			// Turning the names off clears every atom label, including labels set by other tools.
			for (int n = 1; n <= numat; n++) atom[n].nameFlag = false;
		}
		canvas.display();
	}

	/** toggle display of hydrogen bonds */
	private void showHBondsAction(ActionEvent evt) 
	{
		// Turning the display on recomputes hbondList. Turning it off keeps the list but also
		// hides the distance labels.
		hydBondFlag = !hydBondFlag;
		if (hydBondFlag) 
		{
			hbondList.clear();
			Hydrogen.getHydrogenBonds();
		} 
		else 
			showHBondDistanceFlag = false;

		transferToDisplay();
		canvas.display();
	}

	/** change criteria for hydrogen bonds */
	private void HBondParasAction(ActionEvent evt) 
	{
		HBondDialog.showDialog(frame, frame);
		// The new range is reported, and the bonds are recomputed only while they are shown.
		logText.append(String.format(" H bonds from %.2f to %.2f A\n", dminHBond, dmaxHBond));
		if (hydBondFlag) 
		{
			hbondList.clear();
			Hydrogen.getHydrogenBonds();
		}
		transferToDisplay();
		canvas.display();
	}

	/** show hydrophobic contacts */
	private void showHydrophobicAction(ActionEvent evt) 
	{
                // Same pattern as showHBondsAction, for hydrophobicList and its distance labels.
                showHydrophobicContactFlag = !showHydrophobicContactFlag;
                if (showHydrophobicContactFlag)
                {
                    hydrophobicList.clear();
                    Hydrogen.getHydrophobicContacts();
                } 
                else
                {
                    showContactDistanceFlag = false;
                }
                transferToDisplay();
                canvas.display();
	}
	
	/** set criteria for hydrophobic contacts */
	private void hydrophobicContactAction(ActionEvent evt) 
	{
		HydContactDialog.showDialog(frame, frame);
		logText.append(String.format(" Hydrophobic contacts from %.2f to %.2f A\n", dminHydContact, dmaxHydContact));
		if (showHydrophobicContactFlag) {
			hydrophobicList.clear();
			Hydrogen.getHydrophobicContacts();
		}
		transferToDisplay();
		canvas.display();
	}
	
	/** identify a residue by its number */
	private void findResidueAction(ActionEvent evt) 
	{
		// Only a dialog result of 1 marks the search and redraws; centering also needs
		// findResNumber above 0.
		int which = FindResidueDialog.showDialog(frame, frame);
		if (which == 1) 
		{
			findResFlag = true;
			if (findResNumber > 0) 
			{
				logText.append(String.format(" find/center residue no. %d\n", findResNumber));
				Display.centerResidue();
			}
			transferToDisplay();
			canvas.display();
		}
	}

	/** delete a residue from the model */
	private void deleteResidueAction(ActionEvent evt) 
	{
		resetFlags();
		clickAtomFlag = true;
		deleteResidueFlag = true;
		// nscoop counts the residues picked for deletion; pressing Escape in keyPressed asks for
		// confirmation and deletes them.
		nscoop = 0;
		frame.setTitle("Pick residues to be deleted, <Esc> to end");
	}

	/** center the model by atom */
	private void centerAction(ActionEvent evt) 
	{
		resetFlags();
		clickAtomFlag = true;
		// The next click is passed to Display.centerAtom.
		selectAtomFlag = true;
		frame.setTitle("select center atom");
	}

	/** center the model on a ligand */
	private void centerLigandAction(ActionEvent evt) 
	{
		// The working set is built around ncent only when Display.centerLigand returns true.
		boolean flag = Display.centerLigand();
		if (flag) 
		{
			defineWorkingSet(ncent);
			transferToDisplay();
			canvas.display();
		}
	}

	/** show partial charges */
	private void partialChargesAction(ActionEvent evt) 
	{
		// Sets or clears chargeFlag on every atom to match the toggled flag.
		partialChargesFlag = !partialChargesFlag;
		for (int n = 1; n <= numat; n++) 
		{
			if (partialChargesFlag) 
				atom[n].chargeFlag = true;
			else 
				atom[n].chargeFlag = false;
		}
		canvas.display();
	}

	/** cycle the coloring: by atom / by type / by alpha C */ 
	private void atomColoringAction(ActionEvent evt) 
	{
		// Cycles 0, 1, 2, 0; the text only reports the new mode, the drawing code reads
		// displayType.
		if (displayType == 2) 
                {
                    displayType = 0;
                }
		else 
                {
                    displayType++;
                }
                
                switch (displayType) {
                    case 0:
                        logText.append(" color by atom\n");
                        break;
                    case 1:
                        logText.append(" color by type\n");
                        break;
                    case 2:
                        logText.append(" color by alpha C\n");
                        break;
                    default:
                        break;
                }

		canvas.display();
	}

	/** clear the last non-bonding interaction */
	private void clearLastNBAction(ActionEvent evt) 
    {
		// Removes the pair added most recently.
		if (nonbondList.size() > 0) 
		{
			nonbondList.remove(nonbondList.size()-1);
            transferToDisplay();
			canvas.display();
		}
	}

	/** clear all non-bonding interactions */
	private void clearAllNBAction(ActionEvent evt) 
	{
		nonbondList.clear();
        transferToDisplay();
		canvas.display();
	}

	/** show the molecule as a line drawing */
	private void lineDrawingAction(ActionEvent evt) 
	{
		// Each drawing mode item sets drawingType and redraws.
		drawingType = 1;
        transferToDisplay();
		canvas.display();
	}

	/** show the molecule as a stick drawing */
	private void stickDrawingAction(ActionEvent evt) 
	{
		drawingType = 2;
		transferToDisplay();
		canvas.display();
	}

	/** show the molecule as space filling */
	private void spaceFillingDrawingAction(ActionEvent evt) 
	{
		drawingType = 3;
		transferToDisplay();
		canvas.display();
	}

	/** show the ligand in space filling mode only */
	private void spaceLigandDrawingAction(ActionEvent evt) 
	{
		// Value 4 makes display() call Display.drawLigandAsStick.
		drawingType = 4;
		transferToDisplay();
		canvas.display();
	}

	/** define the center atom for neighbour distance display */
	private void neighbourDistanceAction(ActionEvent evt) 
	{
		resetFlags();
		clickAtomFlag = true;
		neighbourFlag = true;
		frame.setTitle("Click atom as neighbour center");
	}

	/** input the neighbour distance */
	private void neighbourValueAction(ActionEvent evt) 
	{
		NeighbourDialog.showDialog(frame, frame);
		transferToDisplay();
		canvas.display();
	}

	/** check internal atom to atom bump distances */
	private void bumpCheckAction(ActionEvent evt) 
	{
		// Only toggles; what is drawn for bumps is decided by the drawing code.
		bumpFlag = !bumpFlag;
		transferToDisplay();
		canvas.display();
	}

	/** set factor for bump distance checking */
	private void bumpCheckFactorAction(ActionEvent evt) 
	{
		BumpCheckDialog.showDialog(frame, frame);
        logText.append(String.format(" bump check factor: %.3f\n", bumpFact));
		transferToDisplay();
		canvas.display();
	}

	/** enable/disable atom/model slicing */
	private void slicingAction(ActionEvent evt) 
	{
		// Switching slicing on recomputes the slab through Display.getSlice.
		sliceFlag = !sliceFlag;
		if (sliceFlag)
			Display.getSlice();
		transferToDisplay();
		canvas.display();
	}

	/** define the thickness of the slicing slab */
	private void slicingThicknessAction(ActionEvent evt) 
	{
		SliceDialog.showDialog(frame, frame);
		// A zero thickness is replaced by 3.0 while slicing is on, so the slab never collapses to
		// nothing.
		if (sliceFlag && slice == 0.0)
			slice = 3.0;
		Display.getSlice();
		logText.append(String.format(" slice thickness: %.2f A\n", slice));
		transferToDisplay();
		canvas.display();
	}

	/** define atoms for a working set */
	private void defineWorkingSetAction(ActionEvent evt) 
	{
		resetFlags();
		clickAtomFlag = true;
		defineWorkingSetFlag = true;
		frame.setTitle("Click atom as center of working set");
	}

	/** display the working set */
	private void displayWorkingSetAction(ActionEvent evt) 
	{
		// Without a defined set the toggle is refused, though the display still refreshes.
		if (!setDefinedFlag) 
			JOptionPane.showMessageDialog(null, "No working set defined yet", "Warning", JOptionPane.WARNING_MESSAGE);
		else 
			workingSetFlag = !workingSetFlag;
		transferToDisplay();
		canvas.display();
	}

	/** set radius of the working set */
	private void workingSetRadiusAction(ActionEvent evt) 
	{
		WorkingSetRadiusDialog.showDialog(frame, frame);
		logText.append(String.format(" working set radius: %.3f\n", wsRadius));
		// Rebuilds the set around the last center atom with the new radius.
		if (wsetAtom != 0) 
			defineWorkingSet(wsetAtom);
		transferToDisplay();
		canvas.display();
	}

	/** display the clipped model */
	private void clippingAction(ActionEvent evt) 
	{
		// resetFlags runs first, so a clipping pick that was still pending is cancelled.
		resetFlags();
		// Turning clipping off shows all atoms again and recenters; turning it on waits for a
		// center atom click.
		clipFlag = !clipFlag;
		if (!clipFlag) 
		{
			// reset the clipping data
			for (int n = 1; n <= numat; n++)
				atom[n].clip = true;
			centerModel();
		} 
		else 
		{
			clickAtomFlag = true;
			clipAtomFlag = true;
			frame.setTitle("Click atom as center of clipping region");
		}

		transferToDisplay();
		canvas.display();
	}

	/** set the radius of the clipping region */
	private void clippingRadiusAction(ActionEvent evt) 
	{
		ClipDialog.showDialog(frame, frame);
		canvas.display();
	}

	/** set the solvation parameters */
	private void solvationSettingsAction(ActionEvent evt) 
	{
		SolvationParaDialog.showDialog(frame, frame);
		// Zone solvation collects residue picks through selectFlag, and each click adds that
		// residue's coordinates to zone by way of selectResidue.
		if (zsvflg == 'y')
		{
			logText.append(String.format(" Zone solvation, radius = %.3f\n", solv_rad));
			nscoop = 0;
			selectFlag = true;
			clickAtomFlag = true;
			frame.setTitle("Pick zone residues, <Esc> to end");
		} 
		else
			logText.append(" Full structure solvation...\n");
	}



  private void minimizerSettingsAction(ActionEvent evt) {
    // Every report line goes both to the log area and, through wlog, to the log file.
    MinimizerDialog.showDialog(frame, frame);
    logText.append("\n Minimizer Settings\n");
    YetiX.wlog("\n Minimzer Settings\n");
    // reftyp 'i' falls into the final branch and is reported as full.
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
    // Zone ('z') and 'i' modes both start residue picking, resetting the zone count first.
    if ((reftyp == 'z') || (reftyp == 'i')) {
      nscoop = 0;
      selectFlag = true;
      clickAtomFlag = true;
      frame.setTitle("Pick zone residue(s), <Esc> to end");
    }
  }


  private void defineConstraintAction(ActionEvent evt) {
    resetFlags();
    clickAtomFlag = true;
    constraintFlag = true;
    // constrainedInd 0 means the next click gives the first atom of the pair.
    constrainedInd = 0;
    frame.setTitle("Click atom pair to define non-bonded constraint");
  }


  private void clearConstraintAction(ActionEvent evt) {

    // Zeroes only the slots in use. Length and force constant become 0 rather than the 3.0 and 10
    // defaults, which mouseClicked writes again for each new pair.
    for (int n = 0; n < nconstr; n++) {
      iconstr[n] = 0;
      jconstr[n] = 0;
      r0_constr[n] = 0.0;
      k_constr[n] = 0.0;
    }
    nconstr = 0;
    // Also clears every atom label, including ones set by other tools.
    for (int n = 1; n <= numat; n++) {
      atom[n].nameFlag = false;
    }

    // The constraint distance labels go with the constraints.
    constrainedList.clear();

    transferToDisplay();

    canvas.display();
  }


  private void displaySizeAction(ActionEvent evt) {
    DisplaySizeDialog.showDialog(frame, frame);
    // The dialog's values are applied to the frame here; the resize then triggers
    // componentResized.
    frame.setSize(frameWidth + frameX, frameHeight + frameY);
    frame.setLocation(posX, posY);
  }


  private void backgroundAction(ActionEvent evt) {
    // The event source is the menu item; its background is only used as the chooser's starting
    // color.
    final Component comp = (Component) evt.getSource();
    Color newColor = JColorChooser.showDialog(null, "Choose new background color", comp.getBackground());
    // dialog cancelled: keep the current background
    if (newColor != null) {
      // getRGBComponents writes red, green, blue and alpha in 0..1 into the existing array and
      // returns it.
      backColor = newColor.getRGBComponents(backColor);
    }
    canvas.display();
  }


  private static void metalCenterSettingsAction(ActionEvent evt) {
    // The dialog starts at the head of the metal list.
    Metal.currmetl = rootmetl;
    metal.metalCenterDialog();
    canvas.display();
  }


  private static void chargeTransferSettingsAction(ActionEvent evt) {
    CTSettingsDialog.showDialog(frame, frame);
    // ctflg 'y' reports the mode from ctdflg and dynflg; any combination other than the three
    // named ones is reported as static radial.
    if (ctflg == 'y') {
      logText.append(" Metal-ligand charge transfer enabled: ");
      // Example: ctdflg 'r' with dynflg 's' reaches the final else and is reported as static
      // radial.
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
      // The atoms get back their own charges, which the minimizer only changes while it is on.
      for (int n = 1; n <= natom; n++) charge[n] = charge0[n];
      canvas.display();
    }
  }


  private void helpAction(ActionEvent evt) {
    HelpDialog.showDialog(frame, frame);
  }


  public static void validateMenuItems() {

    // Called from display() on every repaint as well, so menu states follow rootstr, nonbondList,
    // nconstr, rootmetl and hydposDone without separate bookkeeping.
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

    // Polar H generation is offered only until it has been done once for the model read.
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

    // The clear items need both a model and at least one marked distance.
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

    // Clearing is offered only while a constraint exists.
    if (flag && (nconstr > 0)) {
      clearConstraint.setEnabled(true);
    } else {
      clearConstraint.setEnabled(false);
    }

    // Metal settings need a metal list as well as a model.
    if (flag && (rootmetl != null)) {
      metalCenterSettings.setEnabled(true);
    } else {
      metalCenterSettings.setEnabled(false);
    }
  }


  // select the residue of the given atom and log its label:
  public static void selectMolecule(int which) {

    // Scans all atoms with the picked atom's residue number. With atoms 10 to 24 in residue 3,
    // start becomes arnum[10][0] and end arnum[24][0]; the picked atom itself always matches.
    int whichRes = arnum[which][1];

    logText.append(String.format(" Selected atom/residue: %s\n", arlab[which]));

    selAtomCtr = which;

    // -1 marks that no atom of the residue has been met yet.
    selAtomStart = -1;
    for (int n = 1; n <= natom; n++) {
      if (arnum[n][1] == whichRes) {
        if (selAtomStart == -1) {
          selAtomStart = arnum[n][0];
        }
        selAtomEnd = arnum[n][0];
      }
    }
  }


  /**
   * Menu and toolbar items use their own listeners, so this one has nothing to do.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
  }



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

        // 0 stands for no atom hit.
        clickAtom = 0;
        // Atom picking compares the click with the projected screen points xp and yp that
        // transformCoords stores after each draw.
        if (clickAtomFlag) {
            x = e.getX();
            y = e.getY();
            h = canvas.getSize().height;
            // AWT counts y from the top and OpenGL window coordinates from the bottom, so y is
            // flipped to match yp.
            y = h - y;

            // Tests an 8 x 8 pixel box around the click (x - 4 <= xp < x + 4, likewise for y) from
            // the highest atom number down, so overlapping atoms resolve to the highest number.
            for (int n = numat; n >= 1; n--) {
                r = new Rectangle(x - 4, y - 4, 8, 8);
                if (r.contains(atom[n].xp, atom[n].yp)) {
                    clickAtom = n;
                    break;
                }
            }

            if (clickAtom != 0) {
                // Geometry mode collects up to four distinct atoms; from the second atom on each
                // pick calls Geometry.geometryCalculate. Clicks after the fourth are ignored until
                // the mode restarts.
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
                            // Undoes the increment so the repeated atom is not counted.
                            geometryInd--;
                        } else {
                            switch (geometryInd) {
                                case 1:
                                    atom1 = clickAtom;
                                    break;
                                case 2:
                                    atom2 = clickAtom;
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
                            // Labels each accepted geometry atom.
                            atom[clickAtom].nameFlag = true;
                        }
                    }

                } else if (nonbondFlag) {
                    // select two atoms for non-bonding distance display
                    switch (nonbondInd) {
                        // Case 0 takes the first atom of a pair and case 1 the second; a second
                        // click on the same atom is ignored.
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

                                // A pair that is already bonded returns at once, without adding a
                                // distance or redrawing.
                                for (int i = 1; i <= numbo; i++) {
                                    if ((atom1 == bond[i].b1 && atom2 == bond[i].b2)
                                            || (atom1 == bond[i].b2 && atom2 == bond[i].b1)) {
                                        return;
                                    }
                                }

                                // Clicking a pair that is already marked removes it, so each pair
                                // toggles.
                                flag = false;
                                for (int k = 0; k < nonbondList.size(); k++) {
                                    bl = nonbondList.get(k);
                                    if ((atom1 == bl.nat1 && atom2 == bl.nat2)
                                            || (atom1 == bl.nat2 && atom2 == bl.nat1)) {
                                        nonbondList.remove(k);
                                        flag = true;
                                    }
                                }

                                // Only a new pair is added.
                                if (!flag) {
                                    bl = new PairList();
                                    bl.nat1 = atom1;
                                    bl.nat2 = atom2;
                                    nonbondList.add(bl);
                                }
                            }
                            break;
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

                    // The rotation center stays set until Escape in define-molecule mode sets it
                    // back to 0.
                    rotCenter = clickAtom;
                    clickAtomFlag = false;
                    frame.setTitle("YetiX");

                } else if (singleResidueFlag) {
                    clickAtomFlag = false;
                    singleResidueFlag = false;
                    // Residue selection and output use origno, the original residue number.
                    int selectedResidue = atom[clickAtom].origno;
                    logText.append(String.format(" selected residue: %-4s %4d\n",
                                                 atom[clickAtom].res, atom[clickAtom].origno));
                    // output file for the selected residue
                    FileDialog file = new FileDialog(frame,
                                                     "Define output file for selected residue", FileDialog.SAVE);
                    file.setVisible(true);

                    String filename = file.getFile();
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
                    // nres makes the block below run once, at the first atom of the clicked
                    // residue. A residue already in reslist is refused with a warning; otherwise
                    // its number is appended. With reslist [5, 9], a click on residue 12 gives
                    // reslist[2] = 12 and nscoop = 3.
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
                                        return;

                                    }
                                }
                                logText.append(String.format(
                                        " Residue selected for deletion: %-15s\n",
                                        arlab[clickAtom]));

                                // reslist is filled from index 0; keyPressed reads entries 0 to
                                // nscoop - 1.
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
                    // Recorded so the set can be rebuilt when the radius changes.
                    wsetAtom = clickAtom;
                    clickAtomFlag = false;
                    defineWorkingSetFlag = false;
                    setDefinedFlag = true;
                    centerWorkingSet();
                    frame.setTitle("YetiX");

                } else if (clipAtomFlag) {
                    // Clipping runs once per mode start; the flags are cleared right after.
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
                        // Case 0 takes the first atom and stores it in the free slot nconstr; the
                        // slot becomes in use only after the second atom.
                        case 0:
                            atom1 = clickAtom;
                            atom[clickAtom].nameFlag = true;
                            constrainedInd = 1;
                            logText.append(String.format(
                                    " constrained atom #1: %d %s\n", clickAtom,
                                    atom[clickAtom].at));
                            // Written before nconstr is incremented, so it goes into the next free
                            // slot.
                            iconstr[nconstr] = clickAtom;
                            break;
                        case 1: // second atom of constrained pair
                            // The same atom twice is ignored and picking waits for another atom.
                            if (clickAtom != atom1) {
                                atom[clickAtom].nameFlag = true;
                                constrainedInd = 0;
                                logText.append(String.format(
                                        " constrained atom #2: %d %s\n",
                                        clickAtom, atom[clickAtom].at));
                                jconstr[nconstr] = clickAtom;
                                r0_constr[nconstr] = 3.000;
                                k_constr[nconstr] = 10.000;
                                clickAtomFlag = false;
                                // The dialog opens with the defaults just written into the slot.
                                ConstraintParameterDialog.showDialog(frame,
                                        frame);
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
                    // After a complete pair the mode ends, so each constraint needs its own menu
                    // start.
                    if (constrainedInd == 0) {
                        constraintFlag = false;
                    }

                } else if (selectFlag) {
                    // Zone picking appends the clicked residue's coordinates through
                    // selectResidue.
                    selectResidue(clickAtom);
                }
            }
        } else if (clickBondFlag) {
            // Bond picking also works in flipped GL window coordinates.
            x = e.getX();
            y = e.getY();
            h = canvas.getSize().height;
            y = h - y;

            // Bonds are scanned from the highest number down, and the first hit is used.
            for (int n = numbo; n >= 1; n--) {
                at1 = atom[bond[n].b1];
                at2 = atom[bond[n].b2];
                ax = at1.xp;
                ay = at1.yp;
                bx = at2.xp;
                by = at2.yp;
                // A bond is hit when the click lies within an ellipse around the segment: the
                // distances to both ends may sum to at most the bond length plus 2 px. For ends
                // (0,0) and (10,0), (5,2) gives 10.77 and is a hit, (5,5) gives 14.14 and is not.
                dist = Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));

                d1 = Math.sqrt((x - ax) * (x - ax) + (y - ay) * (y - ay));
                d2 = Math.sqrt((x - bx) * (x - bx) + (y - by) * (y - by));

                if (d1 + d2 <= dist + 2.000) {
                    if (torsionClick) {
                        at2 = atom[bond[n].b1];
                        at3 = atom[bond[n].b2];
                        // order the two bond atoms by atom number

                        if (at2.atno > at3.atno) {
                            // Ordering by atom number puts the lower-numbered atom in at2.
                            at = at2;
                            at2 = at3;
                            at3 = at;
                        }

                        // Both atoms in receptor residues: the torsion is looked up among that
                        // residue's entries in peptList.
                        if (at2.isRec && at3.isRec) {
                            peptListFlag = true;

                            // Residue name and original number together identify the residue.
                            String resName = at2.res;
                            int resNum = at2.origno;

                            // collect the torsions belonging to this residue
                            Geometry.specialTorsionList();
                            // peptList gets new entries that share atoms with bondList entries,
                            // and arrow-key stepping later works on these entries.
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

                            // An entry matches in stored order, or reversed, in which case its
                            // atoms are swapped so that torsAtom2 and torsAtom3 follow the ordered
                            // bond.
                            flag = false;
                            for (int m = 0; m < peptList.size(); m++) {
                                pb = peptList.get(m);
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
                                // actBond is the peptList object itself, which lets the arrow keys
                                // find it with indexOf.
                                actBond = pb;
                                // Marks the moving side: all atoms are cleared, the two axis atoms
                                // are set, and connected() spreads the mark from torsAtom3.
                                for (int m = 1; m <= numat; m++) {
                                    atom[m].atConn = false;
                                }
                                torsAtom2.atConn = true;
                                torsAtom3.atConn = true;
                                ringFlag = false;

                                // ringFlag is cleared just before so that connected starts
                                // spreading.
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

                            // d1 is the distance from the click to b1, so the end nearer the click
                            // becomes at3, and that side is the one that rotates.
                            if (d1 > d2) {
                                at2 = atom[bond[n].b1];
                                at3 = atom[bond[n].b2];
                            } else {
                                at3 = atom[bond[n].b1];
                                at2 = atom[bond[n].b2];
                            }

                            // Rebuilds bondList with the ligand torsions before matching.
                            Geometry.torsionListLigand();
                            flag = false;
                            for (int m = 0; m < bondList.size(); m++) {
                                pb = bondList.get(m);
                                if (pb.at2 == at2 && pb.at3 == at3) {
                                    // moveDir records whether the entry matched in stored order or
                                    // reversed, and the arrow keys keep that orientation.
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
                        // Reached when the hit bond matches no torsion entry; the bond mode ends.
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
        // Redraws after atom picks and after clicks that hit nothing.
        transferToDisplay();
        canvas.display();
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        // Starting point for the first drag delta.
        prevMouseX = e.getX();
        prevMouseY = e.getY();
    }

    public void mouseReleased(MouseEvent e) {
        // Releasing the mouse restores whole-model movement and the default cursor.
        moveAll = true;
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

    }

    public void mouseDragged(MouseEvent e) {
        float tx, ty, tz;
        boolean moveFlag = false, sizeFlag = false;
        boolean zrotFlag = false, stereoFlag = false;
        boolean torsFlag = false;

        // Modifier priority: Alt translates; Shift with Meta or with Control turns the torsion;
        // Shift alone zooms; Meta or Control alone rotates about z; no modifier rotates about x
        // and y.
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
            // 0.05 model units per pixel, e.g. a 20 px drag moves 1.0. x is negated before
            // Display.moveX.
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
            // Only the direction counts: each drag event to the right multiplies modelScale by
            // 0.98 (the model grows on screen), each one to the left by 1.02.
            tx = (e.getX() - prevMouseX) * 0.15f;
            if (tx > 0.0) {
                modelScale *= scaleInc;
            } else if (tx < 0.0) {
                modelScale *= (2.00 - scaleInc);
            }
        } else if (torsFlag) {
            // One deltaAngle step per drag event, and only while a torsion is selected; no
            // horizontal motion counts as a negative step.
            if (torsionFlag) {
                tx = (e.getX() - prevMouseX) * 0.15f;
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
            // One unit of z rotation per pixel of horizontal motion.
            tz = -(e.getX() - prevMouseX) * 1.0f;
            if (tz != 0.0) {
                Display.rotateAroundZ(tz);
            }
        } 
        else { 
            // Vertical motion turns the model about x and horizontal motion about y, one unit per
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

        // Deltas are measured event to event, so speed follows mouse speed.
        prevMouseX = e.getX();
        prevMouseY = e.getY();

        transferToDisplay();
        canvas.display();
    }

    public void mouseMoved(MouseEvent e) {
        int x, y, h;
        Rectangle r;

        // Cursor feedback only, using the same 8 x 8 box test as mouseClicked but scanning upward
        // from atom 1.
        if (clickAtomFlag) {
            x = e.getX();
            y = e.getY();
            h = canvas.getSize().height;
            y = h - y;

            // The default cursor is set for each miss until an atom is hit.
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

            // The bond test matches mouseClicked: distances to both ends summed, within the bond
            // length plus 2 px.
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

    public static void defineWorkingSet(int centAt) {
        // select working set

        double d2max, d2, dx, dy, dz;
        // The working set is the clicked atom's residue (by origno) plus every atom within
        // wsRadius of an atom in that residue's index range.
        int selResidue = atom[centAt].origno;

        // Clears all membership first and makes every atom visible.
        for (int n = 1; n <= numat; n++) {
            atom[n].workingSet = false;
            atom[n].showIt = true;
        }

        workSel = 0;
        // -1 marks that no residue atom has been found yet.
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

        // Compares squared distances: with wsRadius 6, d2max = 36, so an atom 5.9 apart (34.81) is
        // included.
        d2max = wsRadius * wsRadius;
        for (int n = 1; n <= numat; n++) {
            // Only atoms between the first and last atom of the residue act as centers.
            if (n < startAt || n > endAt) {
                continue;
            }

            for (int m = 1; m <= numat; m++) {
                // Atoms already in the set are skipped, so each is counted only once in workSel.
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

    private void selectResidue(int which) {

        // Appends the coordinates of every atom of the clicked residue to zone, from index nscoop
        // + 1 on. Repeated picks append the same residue again.
        int whichRes = arnum[which][1];
        logText.append(String.format(" Selected zone atom/residue: %-15s\n", arlab[which]));

        // nscoop is incremented before each store, so zone rows start at 1.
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


	@Override
	public void componentResized(ComponentEvent ce) {
	// Only frame resizes recompute the layout; events from the log scroll pane just lead to a
	// redraw.
	Component c = ce.getComponent();
	// Same arithmetic as the constructor, e.g. a 1415 px wide frame gives frameWidth 1400 and
	// oglPanelWidth 1384.
	if (c instanceof JFrame) {
	    frameWidth = c.getSize().width-frameX;
	    frameHeight = c.getSize().height-frameY;
	    oglPanelWidth = frameWidth-2*gapX;
	    oglPanelHeight = frameHeight-logTextHeight-3*gapY;
	    screenWidth=oglPanelWidth;
	    halfWidth=screenWidth/2;
	    screenHeight=oglPanelHeight;
	    oglPanel.setBounds(gapX,50+gapY,oglPanelWidth,oglPanelHeight-50);
	    oglPanel.revalidate();
	    scroll.setBounds(gapX,gapY+gapY+oglPanelHeight,oglPanelWidth,logTextHeight);
	    scroll.revalidate();
	}
	// Redraws with the new screenWidth and screenHeight, which display() uses for its viewport.
	canvas.display();
	}
 
	@Override   public void componentShown(ComponentEvent ce) {   }
    
	/**
	 * Spreads the atConn mark depth-first over bonds from nat. Each call scans all atoms and looks
	 * at every bond touching nat, seen from its lower-numbered atom, and follows bonds to atoms
	 * not yet marked.
	 */
	public static void connected(DisplayAtom nat){
    DisplayAtom aat, at;
    // Once ringFlag is set, every later call returns at once.
    if(!ringFlag) {
    	for(int n=1; n<=numat; n++){
    		at = atom[n];
    		for(int i=0; i<at.nb; i++){
    			// Each bond is seen from its lower-numbered atom, so it is examined once per scan.
    			if(at.bond[i].atno>at.atno && (at==nat || at.bond[i] == nat)){
    				// Reaching torsAtom2 through any bond other than the axis means the moving
    				// side loops back to the fixed side. ringFlag is set and spreading stops.
    				if(at==torsAtom2 || at.bond[i] == torsAtom2) {
    					boolean flag = (at == torsAtom2 && at.bond[i] == torsAtom3) ||
    						(at == torsAtom3 && at.bond[i] == torsAtom2);
    					if(!flag) {ringFlag = true; return;}
    				}
    				// Recursion continues only into atoms not yet marked, which ends the walk on
    				// cyclic structures.
    				if(!at.atConn || !at.bond[i].atConn){
    					if(nat == at) aat = at.bond[i];
    					else aat = at;
    					aat.atConn = true;
    					connected(aat);
    				}
    			}
    		}
    	}
    }
	}
	
	/**
	 * Rebuilds the view coordinates from coords as xf = rot·(coords - fix) + dc, and leaves dc
	 * with the value it had on entry. With rot the identity, fix (1,1,1) and dc (-2,0,0), coords
	 * (3,1,1) become (0,0,0).
	 */
	public static void transferToDisplay(){
	int i, k, m, n;
	double xold[] = new double[3], xrot[] = new double[3], xtrans[] = new double[3];
	// xrot = rot·fix and xtrans = xrot - dc combine the offsets, so each atom needs just one
	// matrix product and one subtraction.
	for(m=0; m<3; m++){
		xrot[m] = 0;
		for(k=0; k<3; k++){
			xrot[m] += rot[m][k]*fix[k];
		}
	}
	for(m=0; m<3; m++) xtrans[m] = xrot[m] - dc[m];
	// xf starts as a copy of the model coordinates; coords is only read here.
	for(n=1; n<=natom; n++)
		for(i=0; i<3; i++) atom[n].xf[i] = coords[n][i];
	// dc is set to fix only as a temporary; the loop at the end turns it back into its entry
	// value.
	for(m=0; m<3; m++) dc[m] = fix[m];
	for(n=1; n<=numat; n++){
		for(m=0; m<3; m++) xold[m] = atom[n].xf[m];
		for(m=0; m<3; m++){
			atom[n].xf[m] = 0.;
			for(k=0; k<3; k++){
				atom[n].xf[m] += rot[m][k]*xold[k];
			}
			atom[n].xf[m] -= xtrans[m];
		}
	}
	// rot·fix - xtrans = dc on entry, so dc comes out unchanged.
	for(m=0; m<3; m++) xold[m] = dc[m];
	for(m=0; m<3; m++){
		dc[m] = 0;
		for(k=0; k<3; k++){
			dc[m] += rot[m][k]*xold[k];
		}
		dc[m] -= xtrans[m];
	}
	}								// end transferToDisplay()

	/**
	 * Copies names and numbers from the model tables into the display atoms, marks receptor
	 * residues, and assigns element, color index and radii from the atom name. It ends by setting
	 * numat = natom.
	 */
	public static void setDisplayVar() {
	int n;
	char br[] = {' '};
	for(n = 1; n<=natom; n++){
		atom[n].at = arnam[n][0];
		atom[n].res = arnam[n][1];
		atom[n].orig = arnam[n][2];
		// Standard amino acid names and their protonation variants mark an atom as receptor.
		if(atom[n].res.equals("ALA") || atom[n].res.equals("ARG") || atom[n].res.equals("ASH") ||
			atom[n].res.equals("ASH1") || atom[n].res.equals("ASH2") ||	atom[n].res.equals("ASN") ||
			atom[n].res.equals("ASP") || atom[n].res.equals("CYS") || atom[n].res.equals("CYX") ||
			atom[n].res.equals("CYM") || atom[n].res.equals("GLH") || atom[n].res.equals("GLH1") ||
			atom[n].res.equals("GLH2") || atom[n].res.equals("GLN") || atom[n].res.equals("GLU") ||
			atom[n].res.equals("GLY") || atom[n].res.equals("HID") ||	atom[n].res.equals("HIE") ||
			atom[n].res.equals("HIP") ||	atom[n].res.equals("HIS") || atom[n].res.equals("HIM") ||
			atom[n].res.equals("ILE") ||	atom[n].res.equals("LEU") || atom[n].res.equals("LYS") ||
			atom[n].res.equals("MET") || atom[n].res.equals("PHE") || atom[n].res.equals("PRO") ||
			atom[n].res.equals("SER") || atom[n].res.equals("THR") || atom[n].res.equals("TRP") ||
			atom[n].res.equals("TYR") || atom[n].res.equals("VAL")) atom[n].isRec = true;
		else atom[n].isRec = false;
		// Display and selection state is reset for every atom of a new model.
		atom[n].noConn = noconn[n];
		atom[n].workingSet = true;
		atom[n].clip = true;
		atom[n].atPart = atpart[n];
		atom[n].atno = n;
		String atnam = arnam[n][0];
		atom[n].resno = arnum[n][1];
		atom[n].origno = arnum[n][13];
		// Element follows the first letter of the name, with exact names for the rest. The branch
		// order matters: "CL" and "CA2+" are kept out of the carbon branch, so "CA" is carbon
		// while "CA2+" reaches its own branch below.
		if(atnam.charAt(0) == 'H'){
			atom[n].element = 1;
			atom[n].color = 5;
			atom[n].vdw = 1.02;
			atom[n].cov = 0.23;
		} else if(atnam.charAt(0) == 'C' && !atnam.equals("CL") && !atnam.equals("CA2+")){
			// color is an index into col: 5 lightgray for H, 6 mediumgray for C, 3 blue for N and
			// 4 red for O.
			atom[n].element = 6;
			atom[n].color = 6;
			atom[n].vdw = 1.45;
			atom[n].cov = 0.68;
		} else if(atnam.charAt(0) == 'N'){
			atom[n].element = 7;
			atom[n].color = 3;
			atom[n].vdw = 1.32;
			atom[n].cov = .68;
		}else if(atnam.charAt(0) == 'O'){
			atom[n].element = 8;
			atom[n].color = 4;
			atom[n].vdw = 1.29;
			atom[n].cov = 0.68;
		}else if(atnam.equals("F")){
			atom[n].element = 9;
			atom[n].color = 16;
			atom[n].vdw = 1.25;
			atom[n].cov = 0.64;
		}else if(atnam.equals("MG2+")){
			atom[n].element = 0;
			atom[n].color = 10;
			atom[n].vdw = 1.47;
			atom[n].cov = 1.1;
		}else if(atnam.equals("P")){
			atom[n].element = 15;
			atom[n].color = 14;
			atom[n].vdw = 1.53;
			atom[n].cov = 1.05;
		}else if(atnam.charAt(0) == 'S'){
			// Any name starting with S counts as sulfur.
			atom[n].element = 16;
			atom[n].color = 16;
			atom[n].vdw = 1.53;
			atom[n].cov = 1.02;
		}else if(atnam.equals("CL")){
			atom[n].element = 17;
			atom[n].color = 2;
			atom[n].vdw = 1.49;
			atom[n].cov = 0.99;
		}else if(atnam.equals("CA2+")){
			atom[n].element = 0;
			atom[n].color = 10;
			atom[n].vdw = 1.70;
			atom[n].cov = 0.99;
		}else if(atnam.equals("ZN2+")){
			atom[n].element = 0;
			atom[n].color = 18;
			atom[n].vdw = 1.18;
			atom[n].cov = 1.45;
		}else if(atnam.equals("BR")){
			atom[n].element = 35;
			atom[n].color = 18;
			atom[n].vdw = 1.57;
			atom[n].cov = 1.21;
		}else if(atnam.equals("I")){
			atom[n].element = 53;
			atom[n].color = 19;
			atom[n].vdw = 1.68;
			atom[n].cov = 1.40;
		}else{
			// Unrecognized names get element 0, mediumgray and radius 1.00.
			atom[n].element = 0;
			atom[n].color = 6;
			atom[n].vdw = 1.00;
			atom[n].cov = 0.68;
		}
		atom[n].nameFlag = false;
		atom[n].clip = true;
		atom[n].showIt = true;
	}
	// From here on the display count equals the model count.
	numat = natom;
	return;
	}								// end setDisplayVar()

	/**
	 * Builds each atom's neighbour array from bonds: each bond is appended to the first empty slot
	 * of both its atoms, and nb is the count of filled slots.
	 */
	public static void loadBonds() {
	int j, n, nb1, nb2, num;
	// Six slots per atom are cleared; the scans below stop at the first null slot.
	for(n=1; n<=numat; n++){
		for(j=0; j<6; j++) atom[n].bond[j] = null;
	}
	// Both directions are stored, so connected() can walk bonds from either atom.
	for(n=1; n<=nbond; n++){
		nb1 = bonds[n][0];
		nb2 = bonds[n][1];
		// Advances num to the first empty slot.
		for(num=0; atom[nb1].bond[num] != null; num++){};
		atom[nb1].bond[num] = atom[nb2];
		for(num=0; atom[nb2].bond[num] != null; num++){};
		atom[nb2].bond[num] = atom[nb1];
	}
	// Counts neighbours for every atom up to natom.
	for(n=1; n<=natom; n++){
		for(num=0; atom[n].bond[num] != null; num++){};
		atom[n].nb = num;
	}
	return;
	}								// end loadBonds()
	
	/**
	 * Copies bonds into the display bond array and flags atoms that appear in no bond, listing
	 * them in the log.
	 */
	public static void noBondsAtoms() {
	boolean flag;
	int j, k, n;
	k = 0;
	DisplayBond b;
	// k and n advance together, so display bond k is model bond k.
	for(n=1; n<=nbond; n++){
		k++;
		bond[k].b1 = bonds[k][0];
		bond[k].b2 = bonds[k][1];
	}
	numbo = k;
	logText.append(String.format(" %d atom with %d bonds displayed\n", numat, numbo));
	noConnFlag = false;
	// Linear scan over all bonds for each atom; a hit stops the scan.
	for(n=1; n<=numat; n++){
		atom[n].noConn = false;
		flag = false;
		if(numbo > 0){
			j = 0;
			do {
				j++;
				b = bond[j];
				if(n == b.b1 || n == b.b2) flag = true;
			}
			while(!flag && j<numbo);
		}
		// An atom in no bond is marked noConn, and noConnFlag records that at least one exists.
		if(!flag){
			atom[n].noConn = true;
			noConnFlag = true;
			logText.append(String.format(" Atom %-15s has no bonded partners...\n",arlab[n]));
		}
	}
	}							// end noBondsAtoms

	/**
	 * Rebuilds bonds from distances, e.g. radii 1.45 and 1.32 give a limit of 0.518*2.77 = 1.435,
	 * so atoms 1.33 apart are bonded. Candidate pairs are limited as the tests below show, and
	 * bonds are renumbered from 1.
	 */
	public static void recalcBonds() {
	double dist, dx, dy, dz;
	int n, m, nb;
	nb=0;
	for(n=1; n<=natom-1; n++){
		for(m=n+1; m<=natom; m++){
			// Pairs involving a HET residue are never bonded here.
			if(arnam[n][1].equals("HET")||arnam[m][1].equals("HET"))continue;
			// A water atom bonds only within its own residue number.
			if(arnam[n][1].equals("WAT")&&(arnum[n][1]!=arnum[m][1]))continue;
			if(arnam[m][1].equals("WAT")&&(arnum[m][1]!=arnum[n][1]))continue;
			// An S-S pair between two CYX residues is a candidate whatever their residue numbers.
			boolean flag = arnam[n][1].equals("CYX")&&arnam[m][1].equals("CYX")&&
				arnam[n][0].equals("S")&&arnam[m][0].equals("S");
			// Otherwise the residue numbers may differ by at most 1, and across neighbouring
			// residues the lower-indexed atom must have a name starting with C or the
			// higher-indexed one a name starting with N.
			if(flag || (Math.abs(arnum[n][1] - arnum[m][1]) <= 1 && 
				(Math.abs(arnum[n][1] - arnum[m][1]) != 1 || 
				arnam[n][0].charAt(0) == 'C' || arnam[m][0].charAt(0) == 'N'))){
				dx = coords[n][0] - coords[m][0];
				dy = coords[n][1] - coords[m][1];
				dz = coords[n][2] - coords[m][2];
				dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
				// The limit is 0.518 times the sum of the two arrad radii.
				if(dist <= 0.518*(arrad[n] + arrad[m])) {
					nb++;
					bonds[nb][0] = n; 
					bonds[nb][1] = m; 
				}
			}
		}
	}
	nbond=nb;
	logText.append(String.format(" A total of %d bonds have been identifierd\n",nbond));
	return;
	}								// end recalcBonds() method

	/**
	 * Moves the centroid of the view coordinates to the origin, resets move, and shifts dc by the
	 * same amount so later transferToDisplay calls keep the center. It also measures maxSize for
	 * the projection.
	 */
	public static void centerModel() {
	int i, n;
	double xMin[]   =  new double[3];
	double xMax[]   =  new double[3];
	xMin[0] = 1.e12; xMin[1] = 1.e12; xMin[2]= 1.e12;
	xMax[0] = -1.e12; xMax[1] = -1.e12; xMax[2]= -1.e12;
	for(i = 0; i < 3; i++) xsum[i] = 0;
	// The centroid is the plain average of xf over numat atoms.
	for(n = 1; n <= numat; n++){
		for(i = 0; i < 3; i++){
			xsum[i] += atom[n].xf[i];
		}
	}
	for(i = 0; i < 3; i++){
		xsum[i] = xsum[i]/numat;
		move[i] = 0.0;
	}
	xCent = 0.; yCent = 0.; zCent = 0.;
	for(n = 1; n <= numat; n++){
		for(i = 0; i < 3; i++){
			atom[n].xf[i] -= xsum[i];
			if (atom[n].xf[i] > xMax[i]) xMax[i] = atom[n].xf[i];
			if (atom[n].xf[i] < xMin[i]) xMin[i] = atom[n].xf[i];
		}
	}
	// Shifting dc by the same centroid makes transferToDisplay reproduce the centered xf.
	for(n = 0; n < 3; n++) dc[n] -= xsum[n];
	// For each atom, the first of |x|, |y| and |z|, in that order, that exceeds the running value
	// replaces it.
	maxSize = 0;
	for(n = 1; n <= numat; n++){
		if (Math.abs(atom[n].xf[0]) > maxSize){
			maxSize = Math.abs(atom[n].xf[0]);
		} else if (Math.abs(atom[n].xf[1]) > maxSize){
			maxSize = Math.abs(atom[n].xf[1]);
		} else if (Math.abs(atom[n].xf[2]) > maxSize){
			maxSize = Math.abs(atom[n].xf[2]);
		}
	}
	return;		
	} 								// end method centerModel();
	
	/**
	 * Same as centerModel, but the centroid is taken over working-set atoms only; every atom is
	 * still shifted by it.
	 */
	public static void centerWorkingSet() {
	int i = 0, n = 0, num = 0;
	DisplayAtom at;
	for(i = 0; i < 3; i++) xsum[i] = 0;
	for(n = 1; n <= numat; n++){
		at = atom[n];
		if(at.workingSet){
			for(i = 0; i < 3; i++) xsum[i] += at.xf[i];
			num++;
		}
	}
	for(i = 0; i < 3; i++){
		// num counts the working-set atoms found.
		xsum[i] = xsum[i]/num;
		move[i] = 0.0;
	}
	zCent = 0.; yCent = 0.; xCent = 0.;
	// dc is shifted here too, keeping later redraws centered on the set.
	for(i = 0; i < 3; i++) dc[i] -= xsum[i];
	for(n = 1; n <= numat; n++){
		at = atom[n];
		for(i = 0; i < 3; i++) at.xf[i] -= xsum[i];
	}
	maxSize = 0;
	for(i = 1; i <= numat; i++){
		at = atom[i];
		if (Math.abs(at.xf[0]) > maxSize){
			maxSize = Math.abs(at.xf[0]);
		} else if (Math.abs(at.xf[1]) > maxSize){
			maxSize = Math.abs(at.xf[1]);
		} else if (Math.abs(at.xf[2]) > maxSize){
			maxSize = Math.abs(at.xf[2]);
		}
	}
	return;		
	} 								// end method centerWorkingSet();
	
	/**
	 * Projects every display atom into window coordinates with the current GL matrices and
	 * viewport. The results are stored as the integer pixel points xp and yp that mouse picking
	 * tests.
	 */
	private void transformCoords( GL2 gl ) {
	double
		projectionMatrix[] = new double[16],
		modelviewMatrix[] = new double[16],
		ptx[] = new double[3];
	int[] viewportMatrix = new int[4];
	GLU glu = new GLU();
	// The matrices are read back at call time, so this must run with the same projection,
	// modelview and viewport as the drawing it belongs to.
	gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projectionMatrix, 0);// get PROJECTION matrix
	gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, modelviewMatrix, 0);  // get MODELVIEW matrix
	gl.glGetIntegerv(GL2.GL_VIEWPORT, viewportMatrix, 0);   // get VIEWPORT matrix
	for(int n=1; n<=numat; n++){
		glu.gluProject(atom[n].xf[0],atom[n].xf[1],atom[n].xf[2],
				modelviewMatrix, 0,
				projectionMatrix, 0,
				viewportMatrix, 0,
				ptx, 0);
		// Casting truncates the projected coordinates to whole pixels.
		atom[n].xp = (int)ptx[0]; atom[n].yp = (int)ptx[1];
	}
	}
								// end transformCoords()


	static {
		nonbondList = new ArrayList<PairList>(10);
		constrainedList = new ArrayList<PairList>(10);
		hbondList = new ArrayList<PairList>(10);
		hydrophobicList = new ArrayList<PairList>(20);
	}

	/**
	 * Display routine.
	 */
	
	/* Lighting : normal vom surface 
	 * 		: for points, lines, bitmap, no lighting
	 * 			but must specify color before drawing
	 * 		: same for atom label, which are bitmaps
	 * 		: scaling must be applied before translation, otherwise, the translation is also
	 * 		  scaled.
	 */
	

	@Override
	public void display(GLAutoDrawable drawable) {
		// Draws the model in the mode given by drawingType, mono, side-by-side or anaglyph, then
		// overlays text labels with lighting off.
		GL2 gl = drawable.getGL().getGL2();
		GLUT glut = new GLUT();
		double maxDim, fact;
		String label = "";

		// Menu states are refreshed on every repaint.
		validateMenuItems();

		// Clear the drawing area
		gl.glClearColor(backColor[0],backColor[1], backColor[2], backColor[3]);
		gl.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL_PROJECTION);
		gl.glLoadIdentity();
		// Orthographic half-width is maxSize*modelScale, and the height is scaled by
		// screenHeight/screenWidth. maxSize 20 and modelScale 2 give x in -40..40 and, at
		// 645/1184, y in about -21.8..21.8.
		maxDim = maxSize;
		fact = (double) screenHeight/screenWidth;
		maxDim *= modelScale;
		// The depth range of -1000..1000 keeps any model depth inside the view volume.
		gl.glOrtho(-maxDim, maxDim, -maxDim*fact, maxDim*fact, -1000.0, 1000.0);

		// With no atoms the canvas is only cleared.
		if (natom == 0)
			return;
		
		switch (drawingType) {
		case 1: // normal
			// Side-by-side stereo: two full-size viewports shifted left and right by a quarter of
			// the width times stereoSep (148 px for 1184 px and 0.5). The model is turned by
			// -stereoRot for one eye and +stereoRot for the other.
			if (stereoFlag) {
				whichStereo = 2;
				// Each half draws into a full-size viewport shifted sideways by the amount above.
				gl.glViewport((int)(-screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(-stereoRot);
				transformCoords(gl);
				Display.drawNormal(gl);

				whichStereo = 3;
				gl.glViewport((int)(screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				// Turning by 2*stereoRot moves from the left-eye to the right-eye view.
				Display.stereoRotation(2.0*stereoRot);
				transformCoords(gl);
				Display.drawNormal(gl);
				
				// Turning back by -stereoRot leaves the net view rotation unchanged.
				Display.stereoRotation(-stereoRot);
			}
			else if (anaglyphFlag) {
				// Anaglyph: both eyes go into one viewport and are separated by color masks. Which
				// color channels each eye writes depends on glassesType.
				whichStereo = 1;
				gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(-stereoRot);

				/* glassesType = 0, red-blue
				 * glassesType = 1, red-green
				 * glassesType = 2, red-cyan
				 * else, reversed color masks
				 * 
				 * first, draw with left eye
				 * then rotate through angle 2.0*stereoRot, and draw
				 * with right eye
				 * then rotate back by -stereoRot
				 * 
				 */
				
				gl.glColorMask(true, true, true, true);
				// Left eye: red for types 0 to 2, blue for 3, green for 4, green and blue for 5.
				// Other values leave all channels on.
				switch (glassesType) {
				case 0:
				case 1:
				case 2:
					gl.glColorMask(true, false, false, true);
					break;
				case 3:
					gl.glColorMask(false, false, true, true);
					break;
				case 4:
					gl.glColorMask(false, true, false, true);
					break;
				case 5:
					gl.glColorMask(false, true, true, true);
					break;
				}
				Display.drawNormal(gl);
				
				// Switches to the right-eye view before the second pass.
				Display.stereoRotation(2.0*stereoRot);
				
				gl.glColorMask(true, true, true, true);
				// Right eye takes the partner color: blue for 0, green for 1, green and blue for 2
				// (red-cyan), red for 3 to 5.
				switch (glassesType) {
				case 0:
					gl.glColorMask(false, false, true, true);
					break;
				case 1:
					gl.glColorMask(false, true, false, true);
					break;
				case 2:
					gl.glColorMask(false, true, true, true);
					break;
				case 3:
				case 4:
				case 5:
					gl.glColorMask(true, false, false, true);
					break;
				}
				Display.drawNormal(gl);
				
				Display.stereoRotation(-stereoRot);
				// All channels are re-enabled so the labels below draw normally.
				gl.glColorMask(true, true, true, true);
			}
			else {
				// Mono drawing uses the whole panel.
				whichStereo = 1;
				gl.glColorMask(true, true, true, true);
				gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
				Display.drawNormal(gl);
			}
			break;
		// Same stereo, anaglyph and mono passes as case 1, drawing sticks.
		case 2: // stick
			if (stereoFlag) {
				whichStereo = 2;
				gl.glViewport((int)(-screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(-stereoRot);
				transformCoords(gl);
				Display.drawStick(gl);

				whichStereo = 3;
				gl.glViewport((int)(screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(2.0*stereoRot);
				transformCoords(gl);
				Display.drawStick(gl);
				
				Display.stereoRotation(-stereoRot);
			}
			else if (anaglyphFlag) {
				whichStereo = 1;
				gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(-stereoRot);

				/* glassesType = 0, red-blue
				 * glassesType = 1, red-green
				 * glassesType = 2, red-cyan
				 * else, reversed color masks
				 * 
				 * first, draw with left eye
				 * then rotate through angle 2.0*stereoRot, and draw
				 * with right eye
				 * then rotate back by -stereoRot
				 * 
				 */

				gl.glColorMask(true, true, true, true);
				switch (glassesType) {
				case 0:
				case 1:
				case 2:
					gl.glColorMask(true, false, false, true);
					break;
				case 3:
					gl.glColorMask(false, false, true, true);
					break;
				case 4:
					gl.glColorMask(false, true, false, true);
					break;
				case 5:
					gl.glColorMask(false, true, true, true);
					break;
				}
				Display.drawStick(gl);
				
				Display.stereoRotation(2.0*stereoRot);
				
				gl.glColorMask(true, true, true, true);
				switch (glassesType) {
				case 0:
					gl.glColorMask(false, false, true, true);
					break;
				case 1:
					gl.glColorMask(false, true, false, true);
					break;
				case 2:
					gl.glColorMask(false, true, true, true);
					break;
				case 3:
				case 4:
				case 5:
					gl.glColorMask(true, false, false, true);
					break;
				}
				Display.drawStick(gl);
				
				Display.stereoRotation(-stereoRot);
				gl.glColorMask(true, true, true, true);
			}
			else {
				whichStereo = 1;
				gl.glColorMask(true, true, true, true);
				gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
				Display.drawStick(gl);
			}
			break;
		// Same passes, drawing space-filling spheres.
		case 3: // spacefilling
			if (stereoFlag) {
				whichStereo = 2;
				gl.glViewport((int)(-screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(-stereoRot);
				transformCoords(gl);
				Display.drawSpaceFilling(gl);

				whichStereo = 3;
				gl.glViewport((int)(screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(2.0*stereoRot);
				transformCoords(gl);
				Display.drawSpaceFilling(gl);
				
				Display.stereoRotation(-stereoRot);
			}
			else if (anaglyphFlag) {
				whichStereo = 1;
				gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(-stereoRot);
				/* glassesType = 0, red-blue
				 * glassesType = 1, red-green
				 * glassesType = 2, red-cyan
				 * else, reversed color masks
				 * 
				 * first, draw with left eye
				 * then rotate through angle 2.0*stereoRot, and draw
				 * with right eye
				 * then rotate back by -stereoRot
				 * 
				 */
				gl.glColorMask(true, true, true, true);
				switch (glassesType) {
				case 0:
				case 1:
				case 2:
					gl.glColorMask(true, false, false, true);
					break;
				case 3:
					gl.glColorMask(false, false, true, true);
					break;
				case 4:
					gl.glColorMask(false, true, false, true);
					break;
				case 5:
					gl.glColorMask(false, true, true, true);
					break;
				}
				Display.drawSpaceFilling(gl);
				Display.stereoRotation(2.0*stereoRot);
				gl.glColorMask(true, true, true, true);
				switch (glassesType) {
				case 0:
					gl.glColorMask(false, false, true, true);
					break;
				case 1:
					gl.glColorMask(false, true, false, true);
					break;
				case 2:
					gl.glColorMask(false, true, true, true);
					break;
				case 3:
				case 4:
				case 5:
					gl.glColorMask(true, false, false, true);
					break;
				}
				Display.drawSpaceFilling(gl);
				Display.stereoRotation(-stereoRot);
				gl.glColorMask(true, true, true, true);
			}
			else {
				whichStereo = 1;
				gl.glColorMask(true, true, true, true);
				gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
				Display.drawSpaceFilling(gl);
			}
			break;
		// Same passes, drawing through Display.drawLigandAsStick.
		case 4: // ligand shown in stick
			if (stereoFlag) {
				whichStereo = 2;
				gl.glViewport((int)(-screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(-stereoRot);
				transformCoords(gl);
				Display.drawLigandAsStick(gl);

				whichStereo = 3;
				gl.glViewport((int)(screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(2.0*stereoRot);
				transformCoords(gl);
				Display.drawLigandAsStick(gl);
				Display.stereoRotation(-stereoRot);
			}
			else if (anaglyphFlag) {
				whichStereo = 1;
				gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
				Display.stereoRotation(-stereoRot);
				/* glassesType = 0, red-blue
				 * glassesType = 1, red-green
				 * glassesType = 2, red-cyan
				 * else, reversed color masks
				 * 
				 * first, draw with left eye
				 * then rotate through angle 2.0*stereoRot, and draw
				 * with right eye
				 * then rotate back by -stereoRot
				 * 
				 */
				gl.glColorMask(true, true, true, true);
				switch (glassesType) {
				case 0:
				case 1:
				case 2:
					gl.glColorMask(true, false, false, true);
					break;
				case 3:
					gl.glColorMask(false, false, true, true);
					break;
				case 4:
					gl.glColorMask(false, true, false, true);
					break;
				case 5:
					gl.glColorMask(false, true, true, true);
					break;
				}
				Display.drawLigandAsStick(gl);
				Display.stereoRotation(2.0*stereoRot);
				gl.glColorMask(true, true, true, true);
				switch (glassesType) {
				case 0:
					gl.glColorMask(false, false, true, true);
					break;
				case 1:
					gl.glColorMask(false, true, false, true);
					break;
				case 2:
					gl.glColorMask(false, true, true, true);
					break;
				case 3:
				case 4:
				case 5:
					gl.glColorMask(true, false, false, true);
					break;
				}
				Display.drawLigandAsStick(gl);
				Display.stereoRotation(-stereoRot);
				gl.glColorMask(true, true, true, true);
			}
			else {
				whichStereo = 1;
				gl.glColorMask(true, true, true, true);
				gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
				Display.drawLigandAsStick(gl);
			}
			break;
		}
		
		// Neighbour distances are drawn on top of the model while neighbour mode is on.
		if (neighbourFlag)
			Display.drawNeighbourDistances(gl);
		
    	gl.glFlush();
    	
    	// Updates the picking points from the matrices left by the drawing.
    	transformCoords(gl);
		if (numat != 0) {
			// With an identity modelview the raster position is in projection units, so the x and
			// y of xf can be used directly as label positions.
			gl.glPushMatrix();
			gl.glLoadIdentity();

			// Bitmap text is not lit, so lighting is off while labels are drawn.
			gl.glDisable(GL_LIGHTING);
			
			if (workingSetFlag) {
				for (int n=1; n<=numat; n++) {
					if (atom[n].nameFlag && atom[n].workingSet) {
						gl.glColor3f(col[atomColorIndex][0], col[atomColorIndex][1], col[atomColorIndex][2]);
						if (showResidueNameFlag)
							label = String.format("%s %d", atom[n].res, atom[n].origno);
						else
							label = String.format("%d %s %s %d", n, atom[n].orig, atom[n].res, atom[n].origno);
						// Labels sit just right of the atom; the text is "n orig res origno" (e.g.
						// "15 CA ALA 7"), or "res origno" while residue names are shown.
						gl.glRasterPos2d(atom[n].xf[0]+0.1, atom[n].xf[1]);
						glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, label);
					}
				}
			} 
			else {
				for (int n=1; n<=numat; n++) {
					if (atom[n].nameFlag) {
						gl.glColor3f(col[atomColorIndex][0], col[atomColorIndex][1], col[atomColorIndex][2]);						
						if (showResidueNameFlag)
							label = String.format("%s %d", atom[n].res, atom[n].origno);
						else
							label = String.format("%d %s %s %d", n, atom[n].orig, atom[n].res, atom[n].origno);
						gl.glRasterPos2d(atom[n].xf[0]+0.1, atom[n].xf[1]);
						glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, label);
					}
				}
			}
			
			// Charges are printed to three decimals, cyan when zero or positive and red when
			// negative.
			if (workingSetFlag) {
				for (int n=1; n<=numat; n++) {
					if (atom[n].chargeFlag && atom[n].workingSet) {
						// With the working set displayed, only its atoms get charge labels.
						if (charge[n] >= 0.0)
							gl.glColor3f(0.0f, 1.0f, 1.0f);
						else if (charge[n] < 0.0)
							gl.glColor3f(1.0f, 0.0f, 0.0f);
						
						label = String.format("%.3f", charge[n]);
						gl.glRasterPos2d(atom[n].xf[0]+0.1, atom[n].xf[1]);
						glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, label);
					}
				}
			}
			else {
				for (int n=1; n<=numat; n++) {
					if (atom[n].chargeFlag) {
						if (charge[n] >= 0.0)
							gl.glColor3f(0.0f, 1.0f, 1.0f);
						else if (charge[n] < 0.0)
							gl.glColor3f(1.0f, 0.0f, 0.0f);
						
						label = String.format("%.3f", charge[n]);
						gl.glRasterPos2d(atom[n].xf[0]+0.1, atom[n].xf[1]);
						glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, label);
					}
				}
			}
			
			gl.glEnable(GL_LIGHTING);
			gl.glPopMatrix();
		}
		
		/* NOTE: do these after drawing atom labels
		 * in order that nonbond labels are not overwritten by
		 * atom labels.
		 */
		
		if (nonbondList.size() > 0) {
			// Each marked distance is printed at the midpoint of its two atoms.
			gl.glPushMatrix();
			gl.glLoadIdentity();
			
			gl.glDisable(GL_LIGHTING);
			gl.glColor3f(col[nonbondLabelColor][0], col[nonbondLabelColor][1], col[nonbondLabelColor][2]);

			for (int n=0; n<nonbondList.size(); n++) {
				PairList pair = nonbondList.get(n);
				int atom1 = pair.nat1;
				int atom2 = pair.nat2;
				// While the working set is displayed, a label needs both atoms inside the set.
				if (!workingSetFlag || (atom[atom1].workingSet && atom[atom2].workingSet)) {
					double distance = Geometry.distance(atom1, atom2);
					gl.glRasterPos2d((atom[atom1].xf[0] + atom[atom2].xf[0])/2.0,
						(atom[atom1].xf[1] + atom[atom2].xf[1])/2.0);
					String text = String.format("%.2f", distance);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, text);
				}
			}
			
			gl.glEnable(GL_LIGHTING);
			gl.glPopMatrix();
		}

		// H-bond distances appear only when showHBondDistanceFlag is on as well as when the list
		// is filled.
		if (hbondList.size() > 0 && showHBondDistanceFlag) {
			gl.glPushMatrix();
			gl.glLoadIdentity();
			
			gl.glDisable(GL_LIGHTING);
			gl.glColor3f(col[nonbondLabelColor][0], col[nonbondLabelColor][1], col[nonbondLabelColor][2]);

			for (int n=0; n<hbondList.size(); n++) {
				PairList pair = hbondList.get(n);
				int atom1 = pair.nat1;
				int atom2 = pair.nat2;
				if (!workingSetFlag || (atom[atom1].workingSet && atom[atom2].workingSet)) {
					double distance = Geometry.distance(atom1, atom2);
					gl.glRasterPos2d((atom[atom1].xf[0] + atom[atom2].xf[0])/2.0,
						(atom[atom1].xf[1] + atom[atom2].xf[1])/2.0);
					String text = String.format("%.2f", distance);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, text);
				}
			}
			
			gl.glEnable(GL_LIGHTING);
			gl.glPopMatrix();
		}

		// Hydrophobic contact labels print the distance stored in the pair rather than recomputing
		// it.
		if (hydrophobicList.size() > 0 && showContactDistanceFlag) {
			gl.glPushMatrix();
			gl.glLoadIdentity();
			
			gl.glDisable(GL_LIGHTING);
			gl.glColor3f(col[nonbondLabelColor][0], col[nonbondLabelColor][1], col[nonbondLabelColor][2]);

			for (int n=0; n<hydrophobicList.size(); n++) {
				PairList pair = hydrophobicList.get(n);
				int atom1 = pair.nat1;
				int atom2 = pair.nat2;
				// pair.dist is whatever Hydrogen.getHydrophobicContacts stored.
				double distance = pair.dist;
				if (!workingSetFlag || (atom[atom1].workingSet && atom[atom2].workingSet)) {
					gl.glRasterPos2d((atom[atom1].xf[0] + atom[atom2].xf[0])/2.0,
						(atom[atom1].xf[1] + atom[atom2].xf[1])/2.0);
					String text = String.format("%.2f", distance);
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, text);
				}
			}
			
			gl.glEnable(GL_LIGHTING);
			gl.glPopMatrix();
		}
		
		// Constraint pairs show their current distance, not the target r0.
		if (constrainedList.size() > 0) {
			gl.glPushMatrix();
			gl.glLoadIdentity();
			
			gl.glDisable(GL_LIGHTING);
			gl.glColor3f(col[nonbondLabelColor][0], col[nonbondLabelColor][1], col[nonbondLabelColor][2]);

			for (int n=0; n<constrainedList.size(); n++) {
				PairList pair = constrainedList.get(n);
				int atom1 = pair.nat1;
				int atom2 = pair.nat2;
				if (!workingSetFlag || (atom[atom1].workingSet && atom[atom2].workingSet)) {
					double distance = Geometry.distance(atom1, atom2);
					gl.glRasterPos2d((atom[atom1].xf[0] + atom[atom2].xf[0])/2.0,
						(atom[atom1].xf[1] + atom[atom2].xf[1])/2.0);
					String text = String.format("%.2f", Double.valueOf(distance));
					glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, text);
				}
			}
			
			gl.glEnable(GL_LIGHTING);
			gl.glPopMatrix();
		}
		
		// The torsion value is measured anew and printed at the midpoint of the axis bond.
		if (torsionFlag) {
			gl.glPushMatrix();
			gl.glLoadIdentity();

			gl.glDisable(GL_LIGHTING);
			gl.glColor3f(col[torsionColorIndex][0], col[torsionColorIndex][1], col[torsionColorIndex][2]);
			
			gl.glRasterPos2d((torsAtom2.xf[0] + torsAtom3.xf[0])/2.0, (torsAtom2.xf[1] + torsAtom3.xf[1])/2.0);
			double angle = Geometry.torsionAngle(torsAtom1.atno,
				torsAtom2.atno, torsAtom3.atno, torsAtom4.atno);
			String text = String.format("%.2f", angle);
			glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, text);
			
			gl.glEnable(GL_LIGHTING);
			gl.glPopMatrix();
		}
		
		// glFinish waits until all GL commands are done before the Swing updates below.
		gl.glFinish();
		
		logText.setCaretPosition(logText.getDocument().getLength());
		// Gives keyboard focus back to the canvas so key shortcuts keep working after menus and
		// dialogs.
		canvas.requestFocus();
	}
	
	/**
	 * Nothing to do when the display mode or device changes.
	 */
	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged,
			boolean deviceChanged) {
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		// One-time GL state: clear color, blending, depth test, two lights and material settings,
		// and smoothing.
		GL2 gl = drawable.getGL().getGL2();
		
		// A swap interval of 1 syncs buffer swaps to the display refresh.
		gl.setSwapInterval(1); // for vsynch action, 1 use, 0 no use

		// Set the clearing color
		gl.glClearColor(backColor[0], backColor[1], backColor[2], 1.0f);
		gl.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

		// default shade model is smooth shading
		gl.glShadeModel(GL_SMOOTH);

		/*
		 * GL_BLEND - alpha value blending glBlendFunc() determines how
		 * source/destination pixels for blending is done here scale
		 * source/destination using alpha value
		 */
		gl.glEnable(GL_BLEND);
		// Standard alpha blending: source weighted by its alpha, destination by one minus it.
		gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

		/*
		 * GL_DEPTH_TEST - do depth comparisons and update depth buffer
		 * Note: need to do this enable depth testing to ensure that
		 * fragment closest to the clipping volume plane during 3D
		 * spatial projection is retained for final projection during
		 * 2D depth-buffered projection
		 */
		gl.glEnable(GL_DEPTH_TEST);

		// Lights 0 and 1 differ only in position.
		gl.glLightfv(GL_LIGHT0, GL_AMBIENT, ambient, 0);
		gl.glLightfv(GL_LIGHT0, GL_DIFFUSE, diffuse, 0);
		gl.glLightfv(GL_LIGHT0, GL_POSITION, position0, 0);
		gl.glLightfv(GL_LIGHT1, GL_AMBIENT, ambient, 0);
		gl.glLightfv(GL_LIGHT1, GL_DIFFUSE, diffuse, 0);
		gl.glLightfv(GL_LIGHT1, GL_POSITION, position1, 0);

		gl.glMaterialfv(GL_FRONT, GL_SHININESS, front_mat_shininess, 0);
		gl.glMaterialfv(GL_FRONT, GL_SPECULAR, front_mat_specular, 0);
		gl.glMaterialfv(GL_FRONT, GL_DIFFUSE, front_mat_diffuse, 0);
		gl.glMaterialfv(GL_BACK, GL_SHININESS, back_mat_shininess, 0);
		gl.glMaterialfv(GL_BACK, GL_SPECULAR, back_mat_specular, 0);
		gl.glMaterialfv(GL_BACK, GL_DIFFUSE, back_mat_diffuse, 0);
		// Two-sided lighting makes back faces use the GL_BACK material set above.
		gl.glLightModeli(GL_LIGHT_MODEL_TWO_SIDE, 1);
		
		// Only light 0 is switched on here.
		gl.glEnable(GL_LIGHT0);
		
		gl.glEnable(GL_LIGHTING);		
		gl.glEnable(GL_POINT_SMOOTH);
		gl.glEnable(GL_LINE_SMOOTH);
		gl.glHint(GL_LINE_SMOOTH_HINT, GL_NICEST);
	}

	
	/**
	 * Reshape method.
	 * @param drawable drawable
	 * @param x int
	 * @param y int
	 * @param width int
	 * @param height int
	 */
	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
	}
	

	/**
	 * Neither reshape above nor this dispose does any work; display() sets the viewport itself
	 * from screenWidth and screenHeight.
	 */
	@Override
	public void dispose(GLAutoDrawable drawable) {
	}


  /** Handles key presses: I and A (while defining a molecule) restrict movement,
  * S and D change the stereo separation, C and V shift the slab,
  * 7, 8, 9 and 0 move the model, the left and right arrows step through the
  * torsion list, the down arrow reverses the torsion direction and Escape
  * leaves the current mode (deleting the selected residues after confirmation).
  */
  @Override
  public void keyPressed(KeyEvent key) {

    // Scratch label and original residue number tables for the residue deletion below; slot 0
    // stays unused because atoms are numbered from 1, matching arlab.
    String[] trflab = new String[kAtom];
    // Filled only by the residue deletion in the Escape branch.
    int[] trfnum = new int[kAtom];

    int keyCode = key.getKeyCode();
    if (keyCode == KeyEvent.VK_I) moveAll = false;
    else if (keyCode == KeyEvent.VK_A && defineMolFlag) {
      keyAdown = true;
      moveAll = false;
    } else if (keyCode == KeyEvent.VK_S) stereoSep *= 1.02;
    else if (keyCode == KeyEvent.VK_D) stereoSep *= 0.98;
    else if (keyCode == KeyEvent.VK_C) {
      // C moves the slab up by 0.1 and V down by 0.1; its thickness stays the same.
      sliceMin += .1;
      sliceMax += .1;
    } else if (keyCode == KeyEvent.VK_V) {
      sliceMin -= .1;
      sliceMax -= .1;
    } else if (keyCode == KeyEvent.VK_8) {
      // Keys 7/8 move along x and 9/0 along y by step; moveAll is false while A is held in
      // define-molecule mode.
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
      // Every arrow step marks the moving side anew, starting from cleared flags.
      for (int n = 1; n <= numat; n++) atom[n].atConn = false;
      if (peptListFlag) {
        // Steps forward with wrap-around: with five entries, index 4 goes to 0.
        int which = peptList.indexOf(actBond);
        // Steps forward through the peptide torsions, wrapping from the last entry back to the
        // first.
        if (which == peptList.size() - 1) {
          actBond = peptList.get(0);
        } else {
          actBond = peptList.get(which + 1);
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
        // For ligand torsions the next bondList entry keeps the current orientation moveDir.
        int which = bondList.indexOf(actBond);
        if (which == bondList.size() - 1) {
          actBond = bondList.get(0);
        } else {
          actBond = bondList.get(which + 1);
        }
        // moveDir -1 reverses the entry, which swaps the fixed and moving sides.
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
      // Steps backward with wrap-around: index 0 goes to the last entry.
      for (int n = 1; n <= numat; n++) atom[n].atConn = false;
      if (peptListFlag) {
        int which = peptList.indexOf(actBond);
        // Steps backward with wrap-around.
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
      // Reverses the orientation of the current ligand torsion, so the other end of the bond
      // rotates.
      if (moveDir == 1) moveDir = -1;
      else moveDir = 1;
      // Marks the side for the new orientation.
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
      // Removes all atom labels and charge labels.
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
      // Only the first active mode in this chain is ended.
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
        // Deletion happens only here, when Escape ends residue picking.
        logText.append(" A total of " + nscoop + " residues will be deleted\n");
        int option = JOptionPane.showConfirmDialog(null, "Are you sure you want to delete ?",
                     "Delete ?", JOptionPane.YES_NO_OPTION);
        // Only NO cancels. Closing the dialog returns CLOSED_OPTION, and the deletion goes ahead.
        if (option == JOptionPane.NO_OPTION) {
          nscoop = 0;
          return;
        }
        int ntrf = 0;
        // Keeps the label and original residue number of every atom whose residue number
        // (arnum[n][1]) is not in reslist[0..nscoop-1]; the inner loop reaching nscoop means no
        // match was found, so survivors are packed into trflab and trfnum from index 1 in their
        // original order.
        for (int n = 1; n <= natom; n++) {
          int i;
          for (i = 0; i < nscoop; i++) {
            if (arnum[n][1] == reslist[i]) break;
          }
          if (i == nscoop) {
            ntrf++;
            trflab[ntrf] = arlab[n];
            trfnum[ntrf] = arnum[n][13];
          }
        }
        // The model is written to a scratch file in the working directory and read back with mode
        // 0; the file is deleted afterwards.
        File f = new File("deleteresiduescratch.xyz");
        ReadFile.writeScratchFile(f);
        // startFlag is false for this reload, unlike in readFile.
        startFlag = false;
        ReadFile.structureInput(f, 0);
        f.delete();
        // Labels and original residue numbers are copied back only after structureInput has
        // rebuilt the structure, so natom here is the count after deletion and lines up with the
        // packed trflab and trfnum entries.
        for (int n = 1; n <= natom; n++) arlab[n] = trflab[n];
        for (int n = 1; n <= natom; n++) arnum[n][13] = trfnum[n];
        // Rebuilds the display data in the same order as readFile.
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
        // Escape in define-molecule mode clears the rotation center.
        rotCenter = 0;
        clickAtomFlag = false;
        defineMolFlag = false;
      }
    }
    // Redraws after any key, handled or not.
    canvas.display();
  }

  @Override
  public void keyReleased(KeyEvent key) {
    int keyCode = key.getKeyCode();
    // Releasing A ends the hold used with the number keys.
    if (keyCode == KeyEvent.VK_A) keyAdown = false;
    // Any key release restores whole-model movement.
    moveAll = true;
  }

  @Override
  public void keyTyped(KeyEvent key) {
  }

  /**
   * Shows the array-overflow message with the caller's text, then ends the program.
   */
  public static void overload(String message) {
    String str = "Array size exceeded in <" + message + "> \n"
                 + " Inform Acme Research Group";
    JOptionPane.showMessageDialog(null, str, "Error", JOptionPane.ERROR_MESSAGE);
    System.exit(0);
  }

  /**
   * Write failures are ignored so that logging never interrupts the caller; nothing is written
   * while no log is open.
   */
  public static void wlog(String str) {
    try {
      if (log != null)
        log.write(str);
    } catch (IOException e) {
    }
  }

  public static void main(String args[]) {
    // The constructor builds and shows the whole interface.
    new YetiX();
  }
}
