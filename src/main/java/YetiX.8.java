import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import javax.media.opengl.GL2;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.media.opengl.glu.GLU;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class YetiX extends WindowAdapter
	implements ActionListener, GLEventListener, KeyListener, MouseListener,
	MouseMotionListener, ComponentListener{ 

	static JPanel oglPanel;
	static GLJPanel canvas;
	static JTextArea logText;
	static JScrollPane scroll;
	static float 
		screenWidth, screenHeight,
		halfWidth;
	static int
		frameWidth 		= 1200,
		frameHeight 	= 800, 
		frameX 			= 15,
		frameY 			= 55,
		gapX 			= 8,
		gapY 			= 5,
		logTextHeight 	=140,
		oglPanelWidth,
		oglPanelHeight;
	static double move[] = new double[3], fix[] = new double[3], dc[] = new double[3];
	static double rot[][] = new double[3][3];
	static String arnam[][] = new String [12000][3],
		arlab[] = new String [12000];
	static int[][] arnum = new int [12000][14];
	static double[][] coords = new double[12000][3];
	static double arrad[] = new double[12000];
	static boolean noconn[] = new boolean[12000];
	static int atpart[] = new int[12000];
	static int natom;
	static int bonds[][] = new int[12000][2];
	static int nbond;
	static boolean noConnFlag;
	static double xsum[]   =  new double[3];
	static double xCent, yCent, zCent; 
	static double maxSize;
	static DisplayAtom torsAtom2, torsAtom3;
	static DisplayAtom[] atom   =  new DisplayAtom[12000];
	static int numat;
	static DisplayBond[] bond   =  new DisplayBond[12000];
	static int numbo;
	static boolean ringFlag;

	@Override
	public void componentResized(ComponentEvent ce) {
	Component c = ce.getComponent();
	if (c instanceof JFrame) {
	    // The frame offsets are taken off the new window size before the panel sizes are worked
	    // out.
	    frameWidth = c.getSize().width-frameX;
	    frameHeight = c.getSize().height-frameY;
	    oglPanelWidth = frameWidth-2*gapX;
	    oglPanelHeight = frameHeight-logTextHeight-3*gapY;
	    screenWidth=oglPanelWidth;
	    halfWidth=screenWidth/2;
	    screenHeight=oglPanelHeight;
	    // The GL panel starts 50 pixels down and is 50 pixels shorter, leaving a strip above it.
	    // The log sits below the full oglPanelHeight.
	    oglPanel.setBounds(gapX,50+gapY,oglPanelWidth,oglPanelHeight-50);
	    oglPanel.revalidate();
	    scroll.setBounds(gapX,gapY+gapY+oglPanelHeight,oglPanelWidth,logTextHeight);
	    scroll.revalidate();
	}
	// This redraws on every resize, including for components other than the frame.
	canvas.display();
	}
 
	@Override   public void componentShown(ComponentEvent ce) {   }
    
	/**
	 * Marks with atConn every atom reachable from nat by bonds. The caller must set ringFlag false
	 * and clear atConn before the first call.
	 */
	public static void connected(DisplayAtom nat){
    DisplayAtom aat, at;
    if(!ringFlag) {
    	for(int n=1; n<=numat; n++){
    		at = atom[n];
    		for(int i=0; i<at.nb; i++){
    			// Each bond is stored on both ends, so the atno comparison visits each bond once;
    			// only bonds touching nat are followed.
    			if(at.bond[i].atno>at.atno && (at==nat || at.bond[i] == nat)){
    				// Reaching torsAtom2 by any bond other than the torsAtom2-torsAtom3 one means
    				// the walk closed a ring; ringFlag stops all further recursion.
    				if(at==torsAtom2 || at.bond[i] == torsAtom2) {
    					boolean flag = (at == torsAtom2 && at.bond[i] == torsAtom3) ||
    						(at == torsAtom3 && at.bond[i] == torsAtom2);
    					if(!flag) {ringFlag = true; return;}
    				}
    				// Recursion happens only while an end is still unmarked, which bounds the
    				// depth by the atom count instead of looping around cycles.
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
	
	public static void transferToDisplay(){
	int i, k, m, n;
	double xold[] = new double[3], xrot[] = new double[3], xtrans[] = new double[3];
	for(m=0; m<3; m++){
		xrot[m] = 0;
		for(k=0; k<3; k++){
			xrot[m] += rot[m][k]*fix[k];
		}
	}
	// xtrans is the rotated fix point minus the old dc, so after rotating and subtracting xtrans,
	// fix lands where dc was. For example, an identity rot with fix = dc gives xtrans = 0 and no
	// shift.
	for(m=0; m<3; m++) xtrans[m] = xrot[m] - dc[m];
	// xf is reloaded from coords before rotating, so rot must hold the whole orientation, not a
	// step added to the last frame.
	for(n=1; n<=natom; n++)
		for(i=0; i<3; i++) atom[n].xf[i] = coords[n][i];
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
	// dc gets the same rotate-and-shift as the atoms so it stays in the display frame.
	for(m=0; m<3; m++) xold[m] = dc[m];
	for(m=0; m<3; m++){
		dc[m] = 0;
		for(k=0; k<3; k++){
			dc[m] += rot[m][k]*xold[k];
		}
		dc[m] -= xtrans[m];
	}
	}								// end transferToDisplay()

	public static void setDisplayVar() {
	int n;
	char br[] = {' '};
	for(n = 1; n<=natom; n++){
		atom[n].at = arnam[n][0];
		atom[n].res = arnam[n][1];
		atom[n].orig = arnam[n][2];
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
		atom[n].noConn = noconn[n];
		atom[n].workingSet = true;
		atom[n].clip = true;
		atom[n].atPart = atpart[n];
		atom[n].atno = n;
		String atnam = arnam[n][0];
		atom[n].resno = arnum[n][1];
		atom[n].origno = arnum[n][13];
		// Elements go by the first letters of the atom name. "CL" and "CA2+" are kept out of the
		// carbon branch so their own branches below can match them. Any name not listed gets
		// element 0 with carbon-like values.
		if(atnam.charAt(0) == 'H'){
			atom[n].element = 1;
			atom[n].color = 5;
			atom[n].vdw = 1.02;
			atom[n].cov = 0.23;
		} else if(atnam.charAt(0) == 'C' && !atnam.equals("CL") && !atnam.equals("CA2+")){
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
			atom[n].element = 0;
			atom[n].color = 6;
			atom[n].vdw = 1.00;
			atom[n].cov = 0.68;
		}
		atom[n].nameFlag = false;
		atom[n].clip = true;
		atom[n].showIt = true;
	}
	// numat is taken from natom; other methods loop up to numat.
	numat = natom;
	return;
	}								// end setDisplayVar()

	public static void loadBonds() {
	int j, n, nb1, nb2, num;
	for(n=1; n<=numat; n++){
		for(j=0; j<6; j++) atom[n].bond[j] = null;
	}
	for(n=1; n<=nbond; n++){
		nb1 = bonds[n][0];
		nb2 = bonds[n][1];
		// Each atom's bond slot list is filled in order up to the first null. An atom with 6 or
		// more bonds walks past the slots that were cleared.
		for(num=0; atom[nb1].bond[num] != null; num++){};
		atom[nb1].bond[num] = atom[nb2];
		for(num=0; atom[nb2].bond[num] != null; num++){};
		atom[nb2].bond[num] = atom[nb1];
	}
	for(n=1; n<=natom; n++){
		// nb counts slots up to the first null, matching how they were filled above.
		for(num=0; atom[n].bond[num] != null; num++){};
		atom[n].nb = num;
	}
	return;
	}								// end loadBonds()
	
	public static void noBondsAtoms() {
	boolean flag;
	int j, k, n;
	k = 0;
	DisplayBond b;
	for(n=1; n<=nbond; n++){
		k++;
		// Copies bond pairs in order, so k equals n here.
		bond[k].b1 = bonds[k][0];
		bond[k].b2 = bonds[k][1];
	}
	numbo = k;
	logText.append(String.format(" %d atom with %d bonds displayed\n", numat, numbo));
	noConnFlag = false;
	for(n=1; n<=numat; n++){
		atom[n].noConn = false;
		flag = false;
		if(numbo > 0){
			j = 0;
			// Scans the bonds until one touches atom n. With no bonds, every atom is flagged as
			// unconnected.
			do {
				j++;
				b = bond[j];
				if(n == b.b1 || n == b.b2) flag = true;
			}
			while(!flag && j<numbo);
		}
		if(!flag){
			atom[n].noConn = true;
			noConnFlag = true;
			logText.append(String.format(" Atom %-15s has no bonded partners...\n",arlab[n]));
		}
	}
	}							// end noBondsAtoms

	public static void recalcBonds() {
	double dist, dx, dy, dz;
	int n, m, nb;
	nb=0;
	// Every pair is checked once, so the cost grows with natom squared. Indices start at 1, and
	// bonds[0] is never filled.
	for(n=1; n<=natom-1; n++){
		for(m=n+1; m<=natom; m++){
			if(arnam[n][1].equals("HET")||arnam[m][1].equals("HET"))continue;
			// Water atoms bond only within their own residue number.
			if(arnam[n][1].equals("WAT")&&(arnum[n][1]!=arnum[m][1]))continue;
			if(arnam[m][1].equals("WAT")&&(arnum[m][1]!=arnum[n][1]))continue;
			boolean flag = arnam[n][1].equals("CYX")&&arnam[m][1].equals("CYX")&&
				arnam[n][0].equals("S")&&arnam[m][0].equals("S");
			// Atoms pair when in the same residue, or in neighbouring residues when the first name
			// starts with C or the second with N. CYX S-S pairs are allowed at any residue
			// distance.
			if(flag || (Math.abs(arnum[n][1] - arnum[m][1]) <= 1 && 
				(Math.abs(arnum[n][1] - arnum[m][1]) != 1 || 
				arnam[n][0].charAt(0) == 'C' || arnam[m][0].charAt(0) == 'N'))){
				dx = coords[n][0] - coords[m][0];
				dy = coords[n][1] - coords[m][1];
				dz = coords[n][2] - coords[m][2];
				dist = Math.sqrt(dx*dx + dy*dy + dz*dz);
				// Bonded when the distance is at most 0.518 times the radius sum. For example,
				// radii of 1.5 and 1.5 give a cutoff of 1.554.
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

	public static void centerModel() {
	int i, n;
	double xMin[]   =  new double[3];
	double xMax[]   =  new double[3];
	xMin[0] = 1.e12; xMin[1] = 1.e12; xMin[2]= 1.e12;
	xMax[0] = -1.e12; xMax[1] = -1.e12; xMax[2]= -1.e12;
	for(i = 0; i < 3; i++) xsum[i] = 0;
	for(n = 1; n <= numat; n++){
		for(i = 0; i < 3; i++){
			xsum[i] += atom[n].xf[i];
		}
	}
	for(i = 0; i < 3; i++){
		// With numat of 0 this divides by zero and gives NaN.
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
	// dc is shifted along with the atoms so the rotation centre in transferToDisplay keeps pace
	// with the recentring.
	for(n = 0; n < 3; n++) dc[n] -= xsum[n];
	maxSize = 0;
	for(n = 1; n <= numat; n++){
		// Because of the else-if, only one axis can raise maxSize per atom, so a larger later axis
		// of the same atom can be missed.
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
		// If no atom is in the working set, num is 0 and every coordinate becomes NaN.
		xsum[i] = xsum[i]/num;
		move[i] = 0.0;
	}
	zCent = 0.; yCent = 0.; xCent = 0.;
	for(i = 0; i < 3; i++) dc[i] -= xsum[i];
	// All atoms are shifted, not just the working set, so the working set's centroid lands at the
	// origin.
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
	 * Stores each atom's window position in xp and yp, using the current GL matrices. This must
	 * run after the modelview is set for the frame.
	 */
	private void transformCoords( GL2 gl ) {
	double
		projectionMatrix[] = new double[16],
		modelviewMatrix[] = new double[16],
		ptx[] = new double[3];
	int[] viewportMatrix = new int[4];
	GLU glu = new GLU();
	gl.glGetDoublev(GL2.GL_PROJECTION_MATRIX, projectionMatrix, 0);// get PROJECTION matrix
	gl.glGetDoublev(GL2.GL_MODELVIEW_MATRIX, modelviewMatrix, 0);  // get MODELVIEW matrix
	gl.glGetIntegerv(GL2.GL_VIEWPORT, viewportMatrix, 0);   // get VIEWPORT matrix
	for(int n=1; n<=numat; n++){
		glu.gluProject(atom[n].xf[0],atom[n].xf[1],atom[n].xf[2],
				modelviewMatrix, 0,
				projectionMatrix, 0,
				viewportMatrix, 0,
				ptx, 0);
		// gluProject gives y from the bottom of the viewport, unlike AWT mouse coordinates.
		atom[n].xp = (int)ptx[0]; atom[n].yp = (int)ptx[1];
	}
	}								// end transformCoords()

}
