import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

public class YetiX extends WindowAdapter
	implements ActionListener, GLEventListener, KeyListener,
				MouseListener, MouseMotionListener, ComponentListener
{

	//graphics components
	static JFrame frame;  // main YetiX window
	static GLJPanel canvas;  //opengl canvas
	static JTextArea logText;

	/** setup file name and directory */
	static String setupFilePath;

    /** PDB input file name */

    static String fileName;

	static FileWriter log;
	static String logFileName = "none";

	/** translations in three dimensions */
	static double[] move = new double[3];
	/** fixing lengths in three dimensions */
	static double[] fix = new double[3];
	/** displacements in Cartesian coordinates */
	static double[] dc = new double[3];
	/** set of three unit vectors of the axis system */
	static double[][] rot = new double[3][3];

	/** atom names and numbers, as read in */
	static String[] arlab = new String[12000];
	/** number of atoms */
	static int natom;

	/** position number of display routine where return should take place */
	static int mmet;
	/** set of 6 position numbers of display routines where return should take place */
	static int[][][] meset1 = new int[20][6][2];

	static int nscoop;
	static double modelScale = 2.0;

	/* DISPLAY DATA */
	static int selAtomStart = 0;
	static int selAtomEnd = 0;
	/** position number of current routine. */
	static int jmet;

    /** atom number of current central atom */
	static int ncent;

	static double slice;
	static double dminHBond;
	static double dmaxHBond;
	static double dminHydContact;
	static double dmaxHydContact;
	static double wsRadius;
	static double bumpFact;
	/** zone solvation flag */
	static char zsvflg;
	/** zone solvation radius */
	static double solv_rad;

	/* GLOBAL OPTIONS */
	static boolean clickAtomFlag = false;
	static boolean singleResidueFlag = false;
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
	static boolean sliceFlag = false;
	static boolean polarHFlag = false;
	static boolean showHBondDistanceFlag = false;
	static boolean showHydrophobicContactFlag = false;
	static boolean showContactDistanceFlag = false;
	
	static int findResNumber = 0;
	/** 1--lines 2--sticks 3--space filling 4--space filling ligand */
	static int drawingType = 1;
	/** 0--color by atom 1--color by type 2--color by alpha C */
	static int displayType = 0;
	/** read PDB file */
	static boolean writePDBReadin = true;
	static boolean setDefinedFlag = false;
	static boolean workingSetFlag = false;
	static int wsetAtom = 0;

	/** displayed atoms */
	static DisplayAtom[] atom = new DisplayAtom[12000];
	static int numat;
	static boolean stopFlag;
	static ArrayList<PairList> nonbondList = new ArrayList<>(10);
	static ArrayList<PairList> hbondList = new ArrayList<>(10);
	static ArrayList<PairList> calphaList = new ArrayList<>(10);
	static ArrayList<PairList> hydrophobicList = new ArrayList<>(20);

	/** define the log file */
	private void logFileAction(ActionEvent evt) 
	{
		// start in the user's home directory
		String fileDirectory = System.getProperty("user.home");
        FileDialog file = new FileDialog(frame, "Define log file", FileDialog.SAVE);
		file.setDirectory(fileDirectory);
        file.setVisible(true);
        String outName = file.getFile();
        if (outName == null) return;

        fileDirectory = file.getDirectory();
        file.dispose();
		File f = new File(fileDirectory, outName);
			if(f != null){
				logFileName = outName;
				// The log is opened under the name "none" in the working directory. Choosing a
				// file renames that file into the chosen directory. If the rename fails, logging
				// continues under "none", and the file is then deleted on exit because logFileName
				// is no longer "none".
				File ff = new File("none");	
				ff.renameTo(new File(fileDirectory, logFileName));
				// The directory string from FileDialog is joined directly to the name, so the path
				// is shown exactly as the dialog returned it.
				logText.append(" Log file: " + fileDirectory + logFileName + "\n");
			}
	}

	@Override
	public void windowClosing(WindowEvent evt) 
	{
		// This local variable hides the static frame field and takes its value from the event
		// source.
		JFrame frame = (JFrame) evt.getComponent();
		try 
		{
			log.flush();
			log.close();
			// The log is kept only when the user has named a log file. The default "none" file is
			// deleted after it is closed.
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
		// Preferences are saved even when closing the log fails, because the IOException is caught
		// above.
		savePreferences();
		frame.setVisible(false);
        System.exit(0);
	}

	@Override
	public void windowClosed(WindowEvent evt)
	{
		// Performs the same shutdown as windowClosing, so the two methods must be changed
		// together.
		JFrame frame = (JFrame) evt.getComponent();
		try 
		{
			log.flush();
			log.close();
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
		fileName = dia.getFile();
        setupFilePath = dia.getDirectory();
		// The directory is stored before the cancel test, so setupFilePath may change even when no
		// file is picked.
		if (fileName == null) return;
		logText.append(String.format(" setupFilePath, fileName: %s\n", setupFilePath+fileName));
		dia.dispose();
		
		File file = new File(setupFilePath, fileName);
        // reset the view transformation
		for ( int i = 0; i < 3; i++) {
			move[i] = 0.0;
			fix[i] = 1.0;
			dc[i] = 0.0;
			for ( int j = 0; j < 3; j++) {
				if (i == j) rot[i][j] = 1.0;
				else rot[i][j] = 0.0;
			}
		}
		// Clears every saved return position (20 sets of 6 pairs) so that no display routine
		// returns into state left over from the previous model.
		for ( int n = 0; n < 20; n++) {
			for ( int m = 0; m < 6; m++) {
				for ( int i = 0; i < 2; i++)
					meset1[n][m][i] = 0;
			}
		}
		
		// Atom arrays are indexed from 1 to numat; slot 0 is never used by these loops. Every atom
		// from the previous model is put back into the working set before the new file is read.
		for (int n = 1; n <= numat; n++) atom[n].workingSet = true;
		mmet = 0;
		jmet = 0;
		// The second argument 0 marks a fresh read, as opposed to the mode 3 append used by
		// addFileAction. The bond loading, torsion listing and display transfer that follow all
		// rely on the structure read here.
		ReadFile.structureInput(file, 0);
        setDisplayVar();
        loadBonds();
        Geometry.specialTorsionList();
        transferToDisplay();
        noBondsAtoms();
		centerModel();
		selAtomStart = 0;
		selAtomEnd = 0;
		canvas.display();
	}

	/** add a further PDB-format file to the model */
	private void addFileAction(ActionEvent evt) 
	{
		// Sized like arlab so that any label index up to natom fits. Index 0 is left empty because
		// atoms are numbered from 1.
		String[] trflab = new String[12000];
        resetFlags();
        nonbondList.clear();
		
        FileDialog dia = new FileDialog(frame, "Select a PDB file", FileDialog.LOAD);		
		dia.setVisible(true);
		String filename = dia.getFile();
		if (filename == null) return;
		logText.append(String.format(" PDB coordinate file read: %s\n", filename));
		String directory = dia.getDirectory();
		dia.dispose();
		
		// load work file
		writePDBReadin = true;
		File file = new File(directory, filename);

		// keep the labels of the atoms already loaded
		int norig = natom;
		// ReadFile.structureInput is called with mode 3 and may rewrite arlab entries. The labels
		// of atoms 1..norig are therefore saved here and copied back afterwards, so only the added
		// atoms take their labels from the new file.
		for (int n = 1; n <= norig; n++) trflab[n] = arlab[n];

		// transfer data structure
		ReadFile.structureInput(file, 3);

		// restore the labels of the original atoms
		for (int n = 1; n <= norig; n++)arlab[n] = trflab[n];
		
        setDisplayVar();
        loadBonds();
        Geometry.specialTorsionList();
		noBondsAtoms();
        centerModel();
		// Here the display arrays are rebuilt after centering, whereas readFileAction does it
		// before noBondsAtoms and centerModel. Any change to this order should be checked against
		// both actions.
		transferToDisplay();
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
		clickAtomFlag = true;
		singleResidueFlag = true;
		frame.setTitle("Select a residue by clicking one of its atoms");
	}

	/** generate polar hydrogen positions */
	private void generatePolarHAction(ActionEvent evt) 
	{
		Hydpos.generatePolarHAtoms();
		// The display is rebuilt and the menus revalidated only when polarHFlag is false when this
		// check runs; after that only the canvas is redrawn.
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
		// The variables are loaded and prepared on the calling thread, and only after that does
		// the minimization thread start.
		ReadFile.loadVarin();
		ReadFile.eminPrep();
        MinimizeThread mini = new MinimizeThread();
        mini.start();
	}

	private void interruptAction(ActionEvent evt)
	{
		// This only sets the flag; MinimizeThread is expected to check it and stop on its own.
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
		validateMenuItems();
		canvas.display();
	}

	private void glassesStereoAction(ActionEvent evt)
	{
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
		showResidueNameFlag = !showResidueNameFlag;
		if (showResidueNameFlag) 
		{
			// label the first non-hydrogen ligand atom
			for (int n = 1; n <= numat; n++) 
			{
				// Only the first atom outside the receptor that is not element 1 gets a label, and
				// the break ends the search there.
				if (!(atom[n].isRec) && atom[n].element != 1)
				{
					atom[n].nameFlag = true;
					break;
				}
			}

			// label receptor residues at their alpha carbon
			for (int n = 1; n <= numat; n++) 
			{
				if (atom[n].isRec) 
				{
					// Receptor atoms are relabelled in both directions, so only the CA atom of
					// each residue shows the residue name.
					if (atom[n].orig.equals("CA")) atom[n].nameFlag = true;
					else atom[n].nameFlag = false;
				}
			}
		}
		else
		{
			for (int n = 1; n <= numat; n++) atom[n].nameFlag = false;
		}
		canvas.display();
	}

	/** toggle display of hydrogen bonds */
	private void showHBondsAction(ActionEvent evt) 
	{
		hydBondFlag = !hydBondFlag;
		if (hydBondFlag) 
		{
			// The list is emptied before it is recomputed so that bonds are not added twice.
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
		int which = FindResidueDialog.showDialog(frame, frame);
		if (which == 1) 
		{
			findResFlag = true;
			// A residue is centered only when its number is positive. A result of 1 from the
			// dialog still sets findResFlag and redraws even when the number is 0.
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
		nscoop = 0;
		frame.setTitle("Pick residues to be deleted, <Esc> to end");
	}

	/** center the model by atom */
	private void centerAction(ActionEvent evt) 
	{
		resetFlags();
		clickAtomFlag = true;
		selectAtomFlag = true;
		frame.setTitle("select center atom");
	}

	/** center the model on a ligand */
	private void centerLigandAction(ActionEvent evt) 
	{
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
		// Cycles 0 -> 1 -> 2 -> 0, matching the three coloring modes listed at displayType.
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
		if (nonbondList.size() > 0) 
		{
			// Removes only the most recently added pair, so the list behaves as an undo stack.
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
		// Once slicing is on, a thickness of 0 is replaced by 3.0 A so the slab is never empty.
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
		// The working set can be shown only after one has been defined. Without a definition the
		// warning appears and the flag stays unchanged.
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
		// A wsetAtom of 0 means no center atom has been chosen yet, so the set is rebuilt with the
		// new radius only after a center has been picked.
		if (wsetAtom != 0) 
			defineWorkingSet(wsetAtom);
		transferToDisplay();
		canvas.display();
	}

	/** display the clipped model */
	private void clippingAction(ActionEvent evt) 
	{
		// resetFlags runs before the toggle, so any pending click mode is cancelled either way.
		resetFlags();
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
		// For zone solvation, nscoop is reset to start a fresh residue pick, and the picks are
		// ended with Esc.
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

}
