import static javax.media.opengl.GL2.*;

import com.jogamp.opengl.util.gl2.GLUT;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.util.ArrayList;
import javax.media.opengl.GL2;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.JTextArea;

public class YetiX extends WindowAdapter implements ActionListener, GLEventListener,
		KeyListener, MouseListener, MouseMotionListener, ComponentListener {
	
	static GLJPanel canvas;
	static JTextArea logText;
	static float screenWidth, screenHeight;

	static int atomColorIndex = 0;
	static int torsionColorIndex = 0;
	static int nonbondLabelColor = 0;
	
	static float[] backColor = new float[4];
	
	static double[] charge = new double[12000];
	
	static int natom;
	
	// light_position is NOT default value
	static float ambient[] = { 0.1f, 0.1f, 0.1f, 1.0f };
	static float diffuse[] = { 1.0f, 1.0f, 1.0f, 1.0f };
	static float position0[] = { 10.0f, 20.0f, 50.0f, 1.0f };
	static float position1[] = { 10.0f, 20.0f, -50.0f, 1.0f };

	static float front_mat_shininess[] = { 60.0f };
	static float front_mat_specular[] = { 0.8f, 0.8f, 0.8f, 1.0f };
	static float front_mat_diffuse[] = { 0.5f, 0.5f, 0.5f, 1.0f };
	static float back_mat_shininess[] = { 60.0f };
	static float back_mat_specular[] = { 0.6f, 0.6f, 0.6f, 1.0f };
	static float back_mat_diffuse[] = { 0.3f, 0.3f, 0.3f, 1.0f };

	static float [][]col = new float[30][4];
	static double modelScale = 2.0;
	static double stereoSep = 0.5;
	static double stereoRot = 3.0;
	static boolean torsionFlag = false;
	static boolean stereoFlag = false;
	static boolean anaglyphFlag = false;
	
	static boolean showResidueNameFlag = false;
	static boolean neighbourFlag = false;
	static boolean showHBondDistanceFlag = false;
	static boolean showContactDistanceFlag = false;
	
	// default: normal drawing
	static int drawingType = 1;
	static double maxSize;
	
	// 1 = single view, 2 = left eye, 3 = right eye
	static int whichStereo;
	static int glassesType;
	static DisplayAtom torsAtom1, torsAtom2, torsAtom3, torsAtom4;
	static boolean workingSetFlag = false;

	static DisplayAtom []atom = new DisplayAtom[12000];
	
	static int numat;
	
	static int atom1, atom2;
	static ArrayList<PairList> nonbondList;
	static ArrayList<PairList> constrainedList;
	static ArrayList<PairList> hbondList;
	static ArrayList<PairList> hydrophobicList;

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
		GL2 gl = drawable.getGL().getGL2();
		GLUT glut = new GLUT();
		double maxDim, fact;
		String label = "";

		validateMenuItems();

		// Clear the drawing area
		gl.glClearColor(backColor[0],backColor[1], backColor[2], backColor[3]);
		gl.glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

		gl.glMatrixMode(GL_PROJECTION);
		gl.glLoadIdentity();
		maxDim = maxSize;
		// Aspect ratio of the panel, height over width; e.g. 600/800 gives 0.75, so the vertical
		// half-extent is 0.75 of the horizontal one and atoms stay round. A zero screenWidth gives
		// an infinite or NaN factor.
		fact = (double) screenHeight/screenWidth;
		maxDim *= modelScale;
		// Projection is rebuilt every frame from maxSize times modelScale, so changing either
		// takes effect on the next repaint. With maxSize 20 and modelScale 2.0 the view spans x
		// from -40 to 40. The depth range of plus or minus 1000 must cover every transformed z or
		// atoms get clipped.
		gl.glOrtho(-maxDim, maxDim, -maxDim*fact, maxDim*fact, -1000.0, 1000.0);

		// The projection and clear are done before this check so an empty model still shows a
		// cleared background of the right color.
		if (natom == 0)
			return;
		
		switch (drawingType) {
		case 1: // normal
			if (stereoFlag) {
				whichStereo = 2;
				// Side-by-side stereo keeps a full-size viewport and only shifts its origin by a
				// quarter width times stereoSep; with an 800 pixel panel and stereoSep 0.5 the
				// left image moves 100 pixels left and the right image 100 pixels right.
				gl.glViewport((int)(-screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				// The rotations -stereoRot, +2*stereoRot and -stereoRot add up to zero, so the
				// model ends each frame in the orientation it started with. Changing one step
				// without the others makes the model drift on every repaint.
				Display.stereoRotation(-stereoRot);
				// Coordinates are transformed again after each rotation so the second eye's
				// drawing uses the rotated positions.
				transformCoords(gl);
				Display.drawNormal(gl);

				whichStereo = 3;
				gl.glViewport((int)(screenWidth/4.0f * stereoSep), 0, (int) screenWidth, (int) screenHeight);
				// Turns from the left-eye angle to the right-eye angle, a net +stereoRot from the
				// starting orientation.
				Display.stereoRotation(2.0*stereoRot);
				transformCoords(gl);
				Display.drawNormal(gl);
				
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
				// The first pass writes only the left-eye channel. Types 0 to 2 put the left eye
				// in red; types 3 to 5 swap sides, so the left eye gets blue, green or cyan. Any
				// other value leaves all channels enabled.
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
				// Anaglyph draws both eyes into the same full viewport and does not call
				// transformCoords between passes, unlike the side-by-side branch.
				Display.drawNormal(gl);
				
				Display.stereoRotation(2.0*stereoRot);
				
				gl.glColorMask(true, true, true, true);
				// The second pass writes the opposite channel, so that for each glasses type the
				// two masks share no color channel.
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
				// The color mask is reset to all channels because the mask also limits glClear;
				// leaving it narrowed would stop the next frame from fully clearing.
				gl.glColorMask(true, true, true, true);
			}
			else {
				whichStereo = 1;
				// Restores all channels in case the previous frame ended with a narrowed mask.
				gl.glColorMask(true, true, true, true);
				gl.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
				Display.drawNormal(gl);
			}
			break;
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
		
		if (neighbourFlag)
			Display.drawNeighbourDistances(gl);
		
    	// The model is flushed before the labels are drawn over it.
    	gl.glFlush();
    	
    	// Label positions come from the xf coordinates, so they are refreshed here after any
    	// stereo rotation has been undone.
    	transformCoords(gl);
		if (numat != 0) {
			// Labels are drawn under an identity modelview so xf, which already holds transformed
			// coordinates, is used directly as the raster position. Push and pop keep the model
			// transform for the next frame.
			gl.glPushMatrix();
			gl.glLoadIdentity();

			// Lighting is switched off because bitmap text takes the current color only when
			// lighting is disabled; it is switched back on after the labels.
			gl.glDisable(GL_LIGHTING);
			
			if (workingSetFlag) {
				// Atom indices run from 1 to numat inclusive, so entry 0 of atom and charge is
				// never read, and numat must stay below the array length of 12000.
				for (int n=1; n<=numat; n++) {
					if (atom[n].nameFlag && atom[n].workingSet) {
						gl.glColor3f(col[atomColorIndex][0], col[atomColorIndex][1], col[atomColorIndex][2]);
						if (showResidueNameFlag)
							label = String.format("%s %d", atom[n].res, atom[n].origno);
						else
							label = String.format("%d %s %s %d", n, atom[n].orig, atom[n].res, atom[n].origno);
						// The small x offset of 0.1 keeps the label from sitting right on the atom
						// centre.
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
			
			if (workingSetFlag) {
				for (int n=1; n<=numat; n++) {
					if (atom[n].chargeFlag && atom[n].workingSet) {
						// Charges of zero or more are shown in cyan and negative charges in red.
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
			gl.glPushMatrix();
			gl.glLoadIdentity();
			
			gl.glDisable(GL_LIGHTING);
			gl.glColor3f(col[nonbondLabelColor][0], col[nonbondLabelColor][1], col[nonbondLabelColor][2]);

			// Pair labels sit at the midpoint of the two atoms' transformed x and y. With the
			// working set on, a pair is shown only if both of its atoms are in the set.
			for (int n=0; n<nonbondList.size(); n++) {
				PairList pair = nonbondList.get(n);
				int atom1 = pair.nat1;
				int atom2 = pair.nat2;
				if (!workingSetFlag || (atom[atom1].workingSet && atom[atom2].workingSet)) {
					// The distance is recomputed every frame from the current coordinates, so the
					// label follows atoms as they move.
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

		if (hydrophobicList.size() > 0 && showContactDistanceFlag) {
			gl.glPushMatrix();
			gl.glLoadIdentity();
			
			gl.glDisable(GL_LIGHTING);
			gl.glColor3f(col[nonbondLabelColor][0], col[nonbondLabelColor][1], col[nonbondLabelColor][2]);

			for (int n=0; n<hydrophobicList.size(); n++) {
				PairList pair = hydrophobicList.get(n);
				int atom1 = pair.nat1;
				int atom2 = pair.nat2;
				// Contact labels show the distance stored in the pair, not one recomputed from
				// current coordinates, unlike the other pair lists.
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
		
		if (torsionFlag) {
			gl.glPushMatrix();
			gl.glLoadIdentity();

			gl.glDisable(GL_LIGHTING);
			gl.glColor3f(col[torsionColorIndex][0], col[torsionColorIndex][1], col[torsionColorIndex][2]);
			
			// This expects all four torsion atoms to be set whenever torsionFlag is true. The
			// angle label is placed at the midpoint of the central bond between atoms 2 and 3.
			gl.glRasterPos2d((torsAtom2.xf[0] + torsAtom3.xf[0])/2.0, (torsAtom2.xf[1] + torsAtom3.xf[1])/2.0);
			double angle = Geometry.torsionAngle(torsAtom1.atno,
				torsAtom2.atno, torsAtom3.atno, torsAtom4.atno);
			String text = String.format("%.2f", angle);
			glut.glutBitmapString(GLUT.BITMAP_HELVETICA_10, text);
			
			gl.glEnable(GL_LIGHTING);
			gl.glPopMatrix();
		}
		
		// glFinish blocks until all drawing is done, before the log scrolls and focus returns.
		gl.glFinish();
		
		// Scrolls the log to its end and gives keyboard focus back to the canvas after every
		// repaint.
		logText.setCaretPosition(logText.getDocument().getLength());
		canvas.requestFocus();
	}
	
	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged,
			boolean deviceChanged) {
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		GL2 gl = drawable.getGL().getGL2();
		
		// A swap interval of 1 ties buffer swaps to the display refresh; 0 would swap as fast as
		// possible.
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
		// Standard alpha blending, so partly transparent colors mix with whatever was drawn before
		// them.
		gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

		/*
		 * GL_DEPTH_TEST - do depth comparisons and update depth buffer
		 * Note: need to do this enable depth testing to ensure that
		 * fragment closest to the clipping volume plane during 3D
		 * spatial projection is retained for final projection during
		 * 2D depth-buffered projection
		 */
		gl.glEnable(GL_DEPTH_TEST);

		gl.glLightfv(GL_LIGHT0, GL_AMBIENT, ambient, 0);
		gl.glLightfv(GL_LIGHT0, GL_DIFFUSE, diffuse, 0);
		gl.glLightfv(GL_LIGHT0, GL_POSITION, position0, 0);
		gl.glLightfv(GL_LIGHT1, GL_AMBIENT, ambient, 0);
		gl.glLightfv(GL_LIGHT1, GL_DIFFUSE, diffuse, 0);
		// Light 1 mirrors light 0 across the z plane to light the back, but only LIGHT0 is enabled
		// below, so these settings do nothing until LIGHT1 is enabled too.
		gl.glLightfv(GL_LIGHT1, GL_POSITION, position1, 0);

		gl.glMaterialfv(GL_FRONT, GL_SHININESS, front_mat_shininess, 0);
		gl.glMaterialfv(GL_FRONT, GL_SPECULAR, front_mat_specular, 0);
		gl.glMaterialfv(GL_FRONT, GL_DIFFUSE, front_mat_diffuse, 0);
		gl.glMaterialfv(GL_BACK, GL_SHININESS, back_mat_shininess, 0);
		gl.glMaterialfv(GL_BACK, GL_SPECULAR, back_mat_specular, 0);
		gl.glMaterialfv(GL_BACK, GL_DIFFUSE, back_mat_diffuse, 0);
		// Two-sided lighting makes back faces use the back material, which is dimmer than the
		// front one.
		gl.glLightModeli(GL_LIGHT_MODEL_TWO_SIDE, 1);
		
		gl.glEnable(GL_LIGHT0);
		
		gl.glEnable(GL_LIGHTING);		
		gl.glEnable(GL_POINT_SMOOTH);
		gl.glEnable(GL_LINE_SMOOTH);
		// Point and line smoothing only blend correctly with the blending enabled above.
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
	

	@Override
	public void dispose(GLAutoDrawable drawable) {
	}
	
}  // YetiX
