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

/*
 * Main class of YetiX: constants and global state of the modelling program, and the
 * constructor, which builds the main window, the OpenGL canvas, the log area,
 * the cursors and the toolbar, then finishes setup.
 */
public class YetiX extends WindowAdapter implements ActionListener, GLEventListener, KeyListener, MouseListener, MouseMotionListener, ComponentListener {

    // operating systems
    static final int MAC = 1;
    static final int LINUX = 2;
    static final int WINDOWS = 3;

    // max atoms, bonds, residues, metals, constraints, types
    static final int kAtom = 12000;          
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
     * Sized at 1.8 times kInt, i.e. 1,800,000 entries, for each of the two rows of varel.
     */
    static final int kVint = 1800000;          // 1.8 times kInt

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
    /**
     * Room is reserved for 30 colours in col and colName, while only indices 0 to 19 are named
     * here.
     */
    static final int kNumColors = 30;

    // atom element symbols 
    static final int eH = 1;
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
    static final int kStereoLeft = 2;
    static final int kStereoRight = 3;

    // DISPLAY TYPE
    static final int kLineDrawing = 1;
    static final int kStickDrawing = 2;
    static final int kSpaceFillingDrawing = 3;
    static final int kLigandSpaceFilling = 4;

    // additional constants
    static final int bondHit = 2;

    // access to graphic environment
    static JFrame frame;
    static Container container;
    static JPanel oglPanel;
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
     * Defaults to MAC until the constructor inspects os.name.
     */
    static int systemIndicator = MAC;
    static Dimension oldSize = null;
    
    // screen parameters
    static float screenWidth, screenHeight;
    static float halfWidth;

    // window parameters
    static int frameWidth = 1200, frameHeight = 800;
    static int frameX = 15, frameY = 55;
    static int gapX = 8, gapY = 5;
    static int posX = 15, posY = 30;
    static int logTextHeight = 140;
    static int oglPanelWidth, oglPanelHeight;

    // used to determine CMD or CTRL keys in Mac OS X and other OS's
    static int modifier;

    // color parameters
    static int howManyColors;
    static int atomColorIndex = 0;
    static int torsionColorIndex = 0;
    /**
     * Colour indices point into col and colName; with the constants above, 19 is kViolet, 9
     * kSkyblue, 16 kYellow and 18 kBrown.
     */
    static int nonbondColorIndex = 19;
    static int constrainedColorIndex = 9;
    static int hbondColorIndex = 16;
    static int hydColorIndex = 18;
    static int nonbondLabelColor = 0;
    static float[] backColor = new float[4];


    /* ***** Start: Structure Variables *****/
    static StrucType rootstr;
    static TransferType transfer;
    static MetalList rootmetl; // metallic list for associated temporal binding site residue, metal atom and receptor atom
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
    static String logFileName = "none";
    static Process proc;
    static float labelSize = 9.0f;
    static float nonbondLineWidth = 2.0f;
    static float hbondLineWidth = 2.0f;
    static float hydLineWidth = 2.0f;
    static float metalLineWidth = 2.0f;

    static double[] move = new double[3];
    static double[] fix = new double[3];
    static double[] dc = new double[3];
    static double[][] rot = new double[3][3];

    // menu items
    static JMenuItem addFile;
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

    static String[][] arnam = new String[kAtom][3];   // name of atom, residue, molecule
    static int[][] arnum = new int[kAtom][14];   // numbers associated with atoms
    static String[] arlab = new String[kAtom];   // element label of atom
    static double[][] coords = new double[kAtom][3]; // all atomic coordinates
    static double[] charge = new double[kAtom];   // charge of atoms WORKING set
    static double[] charge0 = new double[kAtom];  // charge of atoms WHOLE set
    static double[] arrad = new double[kAtom];   // atomic displayed radii for display
    static double[][] zone = new double[kAtom][3];
    static boolean[] noconn = new boolean[kAtom];  // flag indicating detached atoms
    static int[] atpart = new int[kAtom];   // part marker assigned to individual atoms
    static int natom;
    static int[][] bonds = new int[kBond][2]; // bonds between atoms
    static int nbond;
    static int[][] angles = new int[kAngle][3]; // atom triples for angles
    static int nangle;
    static int ntors;
    static int[][] torsions = new int[kTor][4]; // atom quadruples for torsional angles
    static int[] zlist = new int[kRes];         // list of residue IDs in file
    static int[] reslist = new int[kRes];
    static String[][] metparnam1 = new String[kMetPar][2]; // bonding site names
    static int[] metparcn1 = new int[kMetPar];              // bonding site subsite count
    static double[][] metparr0e01 = new double[kMetPar][2];  // subsite-metal bond length & radius
    static int nmetpar1;
    static String[] metparnam2 = new String[kMetPar];    // bonding site names for geometries
    static int[] metparcn2 = new int[kMetPar];           // number of bonding locations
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
    static int[][][] meset1 = new int[kMetal][6][2];
    static int[][][] meset2 = new int[kMetal][250][6];
    static int[] nae1 = new int[kMetal];
    static int[] nae2 = new int[kMetal];
    static int[] nae3 = new int[kMetal];
    static int[] nae4 = new int[kMetal];
    static int[] nax1 = new int[kMetal];
    static int[] nax2 = new int[kMetal];

    static String[][] vdwtyp = new String[kType][21];
    static int[] vdweqv = new int[kType];
    static double[][][] vdwcoe = new double[kType][kType][2];
    static int ntype;
    static double[][] vdwpar = new double[kType][2];
    static double[][] hbopar = new double[10][2];
    static double[] vdwrad = new double[kType];
    static String[][] acctyp = new String[kType][21];
    static int[] acceqv = new int[kType];
    static int[] accpar = new int[kType];
    static int nactyp;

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

    static float[] front_mat_shininess = { 60.0f };
    static float[] front_mat_specular = { 0.8f, 0.8f, 0.8f, 1.0f };
    static float[] front_mat_diffuse = { 0.5f, 0.5f, 0.5f, 1.0f };
    static float[] back_mat_shininess = { 60.0f };
    static float[] back_mat_specular = { 0.6f, 0.6f, 0.6f, 1.0f };
    static float[] back_mat_diffuse = { 0.3f, 0.3f, 0.3f, 1.0f };
    static float[][] col = new float[kNumColors][4];
    /* ***** End: openGL stuff ***** */

    static double eps, f14, rms1c, rms2c, rms3c;

    static double tormin;                     // minimum torsional angle
    static double rotmin;                     // minimum rotational angle
    static double trxmin;                     // minimum translational angle
    static double erec;                       // receptor atoms repulsion
    /**
     * Per residue, jTor torsion directions plus 6 more entries, matching the jTor + 6 width of
     * grad.
     */
    static double[][] dirvec = new double[kRes][jTor + 6];
    static double[][] torstep = new double[kRes][jTor];
    static double[][] rotstep = new double[kRes][3];
    static double[][] trxstep = new double[kRes][3];
    static double minstep = 0.05;
    static double maxstep = 4.0;
    static int nsd;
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

    static double modelScale = 2.00;
    static double scaleInc = 0.98;
    static double sliceMax = 100;
    static double sliceMin = -100.0;
    static double stereoSep = 0.5;
    static double stereoRot = 3.0;
    static int selAtomStart = 0;
    static int selAtomEnd = 0;
    static int selAtomCtr = 0;

    static double mm12, mm13, mm23, mm41, mm42, mm43;
    static double pm11, pm12, pm13, pm22, pm23, pm33, pm41, pm42, pm43;
    static int jmet;

    static int[] cov_sub = new int[kRes];

    static int[] icents = new int[kSml];
    static int[] iatoms = new int[kSml];
    /**
     * One list per small molecule (kSml), per torsion (jTor), with jAtom + 1 slots, so one extra
     * entry beyond the atom capacity is available.
     */
    static int[][][] strlst = new int[kSml][jTor][jAtom + 1];

    /**
     * Each residue row holds jTor + 2 entries, two more than the torsion capacity.
     */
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

    static TorsionList actBond;
    static int ncent;
    static double sw11;
    static double sw12;
    static double sw21;
    static double sw22;
    static double sw31;
    static double sw32;
    static double sw41;
    static double sw42;
    static double econv;
    static int maxcyc;
    static double deltaAngle;
    static double step;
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
    static boolean keyAdown = false;
    static boolean showHBondDistanceFlag = false;
    static boolean showHydrophobicContactFlag = false;
    static boolean showContactDistanceFlag = false;
    static double tors;
    static int geometryInd;
    static int nonbondInd;
    static int rotCenter = 0;
    static int findResNumber = 0;
    static int constrainedInd = 0;

    // distance constraints
    static int nconstr;
    static int[] iconstr = new int[kConstr];
    static int[] jconstr = new int[kConstr];
    static double[] r0_constr = new double[kConstr];
    static double[] k_constr = new double[kConstr];

    static int drawingType = 1;
    static int displayType = 0;
    static int prevMouseX;
    static int prevMouseY;
    static boolean moveAll = true;
    static int clickAtom;
    static DisplayAtom clickBond1;
    static DisplayAtom clickBond2;
    static boolean noConnFlag;
    static double[] xsum = new double[3];
    static double xCent;
    static double yCent;
    static double zCent;
    static double maxSize;
    static int whichStereo;
    static int glassesType;
    static boolean startFlag = true;
    static boolean writePDBReadin = true;
    static DisplayAtom torsAtom1;
    static DisplayAtom torsAtom2;
    static DisplayAtom torsAtom3;
    static DisplayAtom torsAtom4;
    static int workSel = 0;
    static boolean setDefinedFlag = false;
    static boolean workingSetFlag = false;
    static int wsetAtom = 0;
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
    static int numat;
    static DisplayBond[] bond = new DisplayBond[kBond];
    static int numbo;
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

    /**
     * Checked by running calculations so the user can interrupt them.
     */
    static boolean stopFlag; // set to interrupt a running calculation
    static boolean eminFlag = false;

    static boolean peptListFlag;
    static boolean ringFlag;
    static int moveDir;

    /* ************************************************************************* */
    /*                 dynamically expanding data structures                     */
    /* ************************************************************************* */
    static int highestResNum = 0;
    static ArrayList<String> resNames = new ArrayList<>(20);
    static ArrayList<String> watNames = new ArrayList<>(20);
    static ArrayList<String> metalNames = new ArrayList<>(20);
    static ArrayList<String> ligNames = new ArrayList<>(20);
    /**
     * These lists grow as needed, unlike the fixed-size arrays above.
     */
    static ArrayList<PairList> nonbondList = new ArrayList<>(10); // clicked (unconstrained)
    static ArrayList<PairList> constrainedList = new ArrayList<>(10); // clicked and constrained
    static ArrayList<PairList> hbondList = new ArrayList<>(10);
    static ArrayList<PairList> calphaList = new ArrayList<>(10);
    static ArrayList<PairList> neighbourList = new ArrayList<>(50);
    static ArrayList<TorsionList> bondList = new ArrayList<>(100);
    static ArrayList<TorsionList> peptList = new ArrayList<>(100);
    static ArrayList<PairList> hydrophobicList = new ArrayList<>(20);
    static ArrayList<RingList> ringList = new ArrayList<>();

    /**
     * GUI starts here
     */

    public YetiX() {

        frame = new JFrame("YetiX");
        // frameX and frameY are added on top of the content size to allow for the window
        // decorations, giving 1215x855 with the defaults.
        frame.setSize(frameWidth + frameX, frameHeight + frameY);
        // Closing the window does nothing by itself; the program's own windowClosing handling,
        // through this WindowAdapter, decides whether to exit.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.setLocation(posX, posY);
        frame.addComponentListener(this);

        userFilePath = System.getProperty("user.dir");
        // Cursor images and other library files are looked up relative to the working directory,
        // so the program has to be started from the folder that holds YetiLibrary.
        exeDirectory = userFilePath + "/YetiLibrary/";
        setupFilePath = System.getProperty("user.dir");

        GLProfile glp = GLProfile.getDefault();
        GLCapabilities caps = new GLCapabilities(glp);

        canvas = new GLJPanel(caps);
        canvas.addGLEventListener(this);
        canvas.addKeyListener(this);
        canvas.addMouseListener(this);
        canvas.addMouseMotionListener(this);
        // The canvas must be focusable to receive the key events registered above.
        canvas.setFocusable(true);

        container = frame.getContentPane();
        container.setSize(frameWidth, frameHeight);
        // A null layout means every child must be given explicit bounds with setBounds, or it will
        // not be shown.
        container.setLayout(null);

        oglPanel = new JPanel();
        oglPanel.setLayout(new BorderLayout());
        oglPanel.setPreferredSize(new Dimension(800, 500));
        oglPanel.setOpaque(false);

        // With the defaults (1200x800 frame, gaps 8 and 5, log 140) this gives 1200 - 16 = 1184
        // wide and 800 - 140 - 15 = 645 high; the three vertical gaps are above the panel, between
        // panel and log, and below the log.
        oglPanelWidth = frameWidth - 2 * gapX;
        oglPanelHeight = frameHeight - logTextHeight - 3 * gapY;

        screenWidth = oglPanelWidth;
        halfWidth = screenWidth / 2.0f;
        screenHeight = oglPanelHeight;
        // The canvas panel starts 50 px below gapY and is 50 px shorter than oglPanelHeight,
        // leaving room for the 22 px toolbar placed at gapY; screenWidth and screenHeight still
        // use the full oglPanelHeight, so they do not match the visible panel height.
        oglPanel.setBounds(gapX, gapY + 50, oglPanelWidth, oglPanelHeight - 50);
        oglPanel.add(canvas, BorderLayout.CENTER);
        container.add(oglPanel, null);

        logText = new JTextArea();
        logText.setEditable(false);
        logText.setFont(new Font("monospaced", Font.PLAIN, 11));

        scroll = new JScrollPane(logText);
        scroll.setBorder(BorderFactory.createLineBorder(new Color(0, 0, 0)));
        // The log sits one gap below the panel area: y = 2*5 + 645 = 655, so it ends at 795,
        // inside the 800 px frameHeight.
        scroll.setBounds(gapX, 2 * gapY + oglPanelHeight, oglPanelWidth, logTextHeight);
        scroll.addComponentListener(this);
        container.add(scroll, null);

        // The hotspot at (10, 10) puts the active point near the centre of the move, rotate and
        // zoom cursor images; the square and diamond cursors below use (4, 4).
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
        String os = env.getProperty("os.name");

        // Checking for both "Mac" and "X" only matches Mac OS X names; an unrecognised system
        // leaves systemIndicator at its initial MAC value.
        if (os.contains("Mac") && os.contains("X")) {
            systemIndicator = MAC;
        } else if (os.contains("Linux")) {
            systemIndicator = LINUX;
        } else if (os.contains("Windows")) {
            systemIndicator = WINDOWS;
        }

        // Menu shortcuts use Command on Mac and Control elsewhere; modifier holds the mask to use
        // for accelerators.
        if (systemIndicator == MAC) {
            modifier = ActionEvent.META_MASK;
        } else {
            modifier = ActionEvent.CTRL_MASK;
        }
	
	// English default	

	Locale.setDefault(new Locale("en", "US"));
		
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

        // The toolbar must exist before it is positioned and added, since initToolbar sets the
        // static toolbar field.
        initToolbar();

        toolbar.setBounds(gapX, gapY, oglPanelWidth, 22);
        container.add(toolbar, null);

        initMenus();
        // Menus are built first, then their enabled state is set, so validateMenuItems sees every
        // item created by initMenus.
        validateMenuItems();
        registerForMacOSXEvents();
        prepareProgram();
        // The frame is shown only after all setup is finished, so the first paint sees the
        // complete window and state.
        frame.setVisible(true);
    }
}
