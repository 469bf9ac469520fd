import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.awt.GLJPanel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;

/**
 * Visualization of 3D molecular structures.
 *
 * Program for visualization and (interactive) optimization of 3D molecular structures. The GUI is OpenGL-based.
 */
public class YetiX extends WindowAdapter implements ActionListener, GLEventListener, KeyListener, 
                                                    MouseListener, MouseMotionListener, ComponentListener {
	// Variables	
    static JFrame frame;
	static Container container;			// container for OpenGL panel	
	static GLJPanel canvas;
    static JTextArea logText;				// text area for log output
    static JToolBar toolbar;
    
	static float screenWidth, screenHeight;
	
    static int frameWidth=1200, frameHeight=800;  // initial frame width and height
    static int frameX=15;                         // extra frame width
    static int frameY=55;                         // extra frame height
    static int posX=15, posY=30;                           	// initial frame position
    
	static float[] backColor = new float[4];	// background color
	// General
	static String userFilePath;
    static double[][] coords = new double[12000][3];
    static int natom;
    static double eps;
    static double f14;
    
    // Energy
    static double rms1c;			// Tor/Rot/Trx parameters
    static double rms2c;			
    static double rms3c;
    static double tormin;			// shifts Tor/Rot/Trx
    static double rotmin;
    static double trxmin;
    
    static double erec;
    static int nsd;
    static char frzflg;
    static double frzfac;
    
    // Torsion rotation: matrix elements and translations for positive (pm) and negative (mm) steps
    static double mm12;
    static double mm13;
    static double mm23;
    static double mm41;
    static double mm42;
    static double mm43;
    
    static double pm11;
    static double pm12;
    static double pm13;
    static double pm22;
    static double pm23;
    static double pm33;
    static double pm41;
    static double pm42;
    static double pm43;           
 	
    // Minimizer
    static double gstep = 1.0;		// step
    static double minstep = 0.05;	// min step length
    static double maxstep = 4.0;	// max step length allowed
    static int ntrial = 5;		 	// number of trials
    
    static double sw11;			// cutoff parameters: swij, i-index: 1 => electrostatic; 2 => van der Waals;
    static double sw12;			// 3 => H bonds; 4 => metals
    static double sw21;			// j-index: lower and upper value
    static double sw22;
    static double sw31;
    static double sw32;
    static double sw41;
    static double sw42;
    
    static double econv;
    static int maxcyc;
    
    // Graphics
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

    static boolean clickAtomFlag=false;
    static boolean clickBondFlag=false;
    static boolean torsionClick=false;
    static boolean torsionFlag=false;
    static boolean labelAtomFlag=false;
	static boolean geometryFlag=false;
	static boolean nonbondFlag=false;
    static boolean defineMolFlag=false;
    static boolean singleResidueFlag=false;
    static boolean zoneFlag=false;
    static boolean findResFlag=false;
    static boolean selectAtomFlag=false;
    static boolean defineWorkingSetFlag=false;
	static boolean clipAtomFlag=false;
	static boolean selectFlag=false;
	static boolean constraintFlag=false;
   
    static double tors;
    static int geometryInd;
    static int nonbondInd;

	static DisplayAtom torsAtom1;
	static DisplayAtom torsAtom2;
	static DisplayAtom torsAtom3;
	static DisplayAtom torsAtom4;
	
    
	// Molecular information
	static DisplayAtom[] atom = new DisplayAtom[12000];
    static int numat;
	static int atom1, atom2, atom3, atom4;
   
    // Read user preferences and apply frame size and position
    private void applyPreferences(){
		// Any parse failure below aborts the rest of the keys, since one catch covers the whole
		// block, but the frame size and position are still applied after it. Keys are read only if
		// the node already exists; otherwise the field defaults stay.
		try{
			String pathName="/ch/biograf/YetiX";
			String istring="", parts[];
			Preferences root=Preferences.userRoot();
			if(root.nodeExists(pathName)){
				Preferences node=root.node(pathName);
				// Background color
				istring=node.get("backcol",null);
				if(istring!=null){
					// Four comma-separated floats are required here. Fewer fields throw and stop
					// all later preferences from loading.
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
					// Only the first character of the stored value is kept. An empty value yields
					// no token and throws, ending the preference load.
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
        // frameWidth and frameHeight describe the drawing area; frameX and frameY add the extra
        // window width and height on top of it.
        frame.setSize(frameWidth+frameX,frameHeight+frameY);
		frame.setLocation(posX,posY);
    }
    
    // Exploding a string into fields
    private static String[] explode(String text, String sep){
    	// StringTokenizer treats each separator character as a delimiter and drops empty fields,
    	// so "1,,2" gives two tokens and an empty string gives a zero-length array.
    	StringTokenizer tokenizer=new StringTokenizer(text,sep);
    	int ct=tokenizer.countTokens();
    	String[] tokens = new String[ct];
    	for(int i=0;i<ct;i++){
    		tokens[i]=tokenizer.nextToken();
    	}
    	return tokens;
    }
    
   	/**
   	 * Writes the current cutoff, energy and minimizer settings to the log, in the same order as
   	 * their field groups.
   	 */
   	private static void printYetiPar(){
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
   		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		// Render button
		String s=userFilePath+"/YetiLibrary/Buttons/RenderButton.gif";
		Icon icon = new ImageIcon(s);
		JButton button = new JButton(icon);
		button.setBorderPainted(false);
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
					// Keeps the newest geometry output visible by moving the caret to the end of
					// the log.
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
   		// The panel's screen position is taken before the file dialog opens, so the capture uses
   		// the position the panel had at the click.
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
		// A cancelled dialog returns null, and then nothing is captured or written.
		if(outName!=null){
			// The suffix is always appended, so a name the user typed with an extension gets a
			// second one.
			outName+=".jpg";
			fileDirectory=file.getDirectory();
			file.dispose();
			File f = new File(fileDirectory,outName);
			try{
				captureRect = new Rectangle(pt.x,pt.y+55,(int)screenWidth,(int)screenHeight-50);
				img = new Robot().createScreenCapture(captureRect);
				ImageIO.write(img,"png",f);
			}catch(Exception ex){
				JOptionPane.showMessageDialog(null,"Could not open output file","Warning",JOptionPane.WARNING_MESSAGE);
			}
		}

   	}
   	
   	private void torsionButtonAction(ActionEvent evt){
   		// The bond pick starts without resetFlags, so any mode already active stays set. tors
   		// restarts at zero until a bond is chosen.
   		clickBondFlag=true;
   		torsionClick=true;
		tors=0;
		frame.setTitle("Click a bond");
   	}
   	
   	private void torsionPlusButtonAction(ActionEvent evt){
		// Only acts after a bond has been chosen and torsionFlag is set; otherwise the click is
		// ignored.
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
    	// With no atoms loaded there is nothing to pick, so the mode is not entered.
    	if (numat==0) return;
    	resetFlags();
		clickAtomFlag=true;
		geometryFlag=true;
		// The pick counter and the four atom slots restart so that a new 2-, 3- or 4-atom
		// measurement does not reuse earlier picks.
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
		nonbondInd=0;
		frame.setTitle("Click atom pairs to mark or to delete nonbonded distances, <Esc> to end");
    }
    
    private void rotCenterButtonAction(ActionEvent evt){
    	resetFlags();
		clickAtomFlag=true;
    	defineMolFlag=true;
		frame.setTitle("Click an atom to select a molecule and its center of rotation");		
    }
    
    private void labelOneButtonAction(ActionEvent evt){
    	resetFlags();
		clickAtomFlag=true;
    	labelAtomFlag=true;
		frame.setTitle("Click atoms to label, <Esc> to end");
    } 
  
    private void centerButtonAction(ActionEvent evt){
    	resetFlags();
    	centerModel();
    	canvas.display();
    } 
    
    /**
     * Clears every pick mode and counter so that only the mode set next is active.
     */
    public static void resetFlags(){
        clickAtomFlag=false;
        clickBondFlag=false;
        torsionClick=false;
        torsionFlag=false;
        labelAtomFlag=false;
		geometryFlag=false;
		geometryInd=0;
		nonbondFlag=false;
		nonbondInd=0;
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
        // Keeps the angle in the range -180 to 180. For example, 175 + 10 = 185 becomes -175.
        if(tors>180.) tors-=360.;
        if(tors<-180.) tors+=360.;
        // Rotate 
        rotate(tsign);
        // New torsion
        transferToDisplay();
		// The stepped value is replaced by the angle measured from the new coordinates, so drift
		// from rounding or wrapping does not accumulate.
		tors=Geometry.torsionAngle(torsAtom1.atno,torsAtom2.atno,torsAtom3.atno,torsAtom4.atno);
		canvas.display();
    }
    
	/**
	 * Moves only atoms flagged atConn. Indices run from 1 to natom, so slot 0 is never touched and
	 * natom must stay below the 12000 array size.
	 */
	private static void rotate(int tsign){
        int i;
        double xt,yt,zt;
        for(i=1;i<=natom;i++){
        	if(atom[i].atConn){
        		xt=coords[i][0];
        		yt=coords[i][1];
        		zt=coords[i][2];
        		// A positive step applies the rotation matrix for +deltaAngle. The negative branch
        		// applies its transpose, which rotates by -deltaAngle, with the matching mm
        		// translations.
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
	 * Builds a rotation by deltaAngle about the line through atom 2 and atom 3 in axis-angle form.
	 * The translations pm41..pm43 and mm41..mm43 equal p - R p for a point p on the axis, so
	 * points on that line stay fixed. For example, deltaAngle 0 gives cs 0 and sinInc 0, so the
	 * diagonal is 1 and all translations are 0, which is the identity.
	 */
	private static void torsRotMat(){
		double cosInc=Math.cos(Math.toRadians(deltaAngle));
		double sinInc=Math.sin(Math.toRadians(deltaAngle));
		double x,y,z,ax,ay,az,len,bb,c2,v2,cs,abc,acc,bcc,asi,bsi,csi,t1,t2;
		double bk,ck;
		int at2=torsAtom2.atno,at3=torsAtom3.atno;
		// Unit vector along rotation axis 23
		x=coords[at2][0];
		y=coords[at2][1];
		z=coords[at2][2];
		ax=coords[at3][0]-x;
		ay=coords[at3][1]-y;
		az=coords[at3][2]-z;
		// Atoms 2 and 3 must not share a position. A zero length gives NaN components and corrupts
		// every rotated coordinate.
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
		// Because the axis is a unit vector, v2 equals 1 - ax*ax. This is the standard diagonal
		// term ax^2 + (1 - ax^2)cos.
		pm11=v2*cosInc+ax*ax;
		// Off-diagonal pairs differ only in the sign of the sine term. The pm and mm values are
		// the two transposed entries, which give the opposite rotation directions.
		pm12=abc+csi;
		mm12=abc-csi;
		pm13=acc-bsi;
		mm13=acc+bsi;
		pm22=bk*cosInc+bb;
		pm23=bcc+asi;
		mm23=bcc-asi;
		pm33=ck*cosInc+c2;
		// t1 and t2 are the cosine and sine parts of the translation. They add for one direction
		// and subtract for the other, matching the sign flip of the off-diagonal terms.
		t1=cs*(x*v2-y*ax*ay-z*ax*az);
		t2=sinInc*(y*az-z*ay);
		pm41=t1+t2;
		mm41=t1-t2;
		t1=cs*(y*bk-x*ax*ay-z*ay*az);
		t2=sinInc*(x*az-z*ax);
		// For the y row the sine term enters with the opposite sign to the x and z rows, because
		// it comes from the cross product of the axis with the point.
		pm42=t1-t2;
		mm42=t1+t2;
		t1=cs*(z*ck-x*ax*az-y*ay*az);
		t2=sinInc*(x*ay-y*ax);
		pm43=t1+t2;
		mm43=t1-t2;
	}

}
