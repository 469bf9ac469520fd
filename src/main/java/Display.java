/*
 * Renders the molecule stored in YetiX's static arrays with OpenGL lines and GLU cylinders and
 * spheres, and moves, turns and centres it in place. Each draw path walks the bond, pair or atom
 * lists and drops items that fail the working-set, stereo-half, z-slab or clip tests. It colours
 * the rest from the YetiX.col palette, reduced to a luma gray in anaglyph mode. The transform
 * methods edit either every atom's xf array plus dc and the centre fields, or a selected range of
 * coords followed by transferToDisplay. Whole-display turns are folded into YetiX.rot through the
 * shared scratch matrix mat, and rot in turn steers the selected-atom turns and moves.
 */
import javax.media.opengl.GL2;
import javax.media.opengl.glu.GLU;
import javax.media.opengl.glu.GLUquadric;
import javax.swing.JOptionPane;

public class Display
{
  /**
   * One GLU instance serves every method in the class, and each sphere or cylinder drawn below
   * asks it for a new quadric.
   */
  static private GLU glu = new GLU();
  /**
   * Scratch matrix shared by the three rotateAround methods. Each fills all nine entries with its
   * whole-display rotation and then calls rotMat, which reads it at once, so nothing else may
   * write it in between.
   */
  static double mat[][] = new double[3][3];

  /**
   * Draws the line-style scene: the bonds first, with lighting off inside drawLineBonds, then each
   * optional overlay whose flag or list is set. Every overlay helper disables lighting while
   * drawing its lines and re-enables it on exit, so lighting is on again when this returns.
   */
  static public void drawNormal(GL2 gl2)
  /*********************************

      Draw molecule in normal style

  **********************************/
  {
    gl2.glEnable(GL2.GL_LIGHTING);         //  Prepare for drawing.
    // halfWidth is refreshed before any helper runs because every stereo test compares xp values
    // against it. Example: screenWidth 800 gives halfWidth 400, so mode 2 keeps an item only if
    // its xp values are at most 395, and mode 3 only if they are at least 405. Anything in the
    // 10-unit band around 400 is dropped in both modes.
    YetiX.halfWidth = YetiX.screenWidth / 2f;

    drawLineBonds(gl2);                    //  Line bonds.

    // Empty lists skip the helper entirely, so the line width and stipple state it would set stay
    // untouched.
    if (YetiX.nonbondList.size() > 0)
    {
      drawNonbonded(gl2);                  //  Non-bonded distances.
    }

    if (YetiX.constrainedList.size() > 0)
    {
      drawConstrained(gl2);                //  Constrained distances.
    }

    // rotCenter is used as an atom index, and zero is the value for which no marker is drawn.
    if (YetiX.rotCenter != 0)
    {
      drawRotCenter(gl2);                   //  Rotation centre.
    }

    // drawLineBonds clears hydBondFlag when displayType is 2, so in the C-alpha trace this branch
    // is never taken.
    if (YetiX.hydBondFlag)
    {
      drawHydrogenBonds(gl2);               //  Hydrogen bonds.
    }

    if (YetiX.showHydrophobicContactFlag)
    {
      drawHydrophobicContacts(gl2);         //  Hydrophobic contacts
    }

    // Bump checking compares every atom pair, so its cost grows with the square of numat.
    if (YetiX.bumpFlag)
    {
      bumpCheck(gl2);                       //  Bump checks
    }

    // rootmetl heads the linked list that drawMetal walks; null means there are no metal lines to
    // draw.
    if (YetiX.rootmetl != null)
    {
      drawMetal(gl2);                       //  Metal bonds.
    }
  }
 

  /**
   * Draws every visible bond as GL_LINES in one glBegin/glEnd block. In the C-alpha mode it opens
   * a second block. No-connection atoms are then drawn as small lit spheres. The modelview push at
   * the start is popped at the end of this method.
   */
  private static void drawLineBonds(GL2 gl2)
  /*******************************************

      Draw line bonds for normal display

   *******************************************/
  
  {
    int    n, j;
    double xm[]      = new double[3];
    char   cl, cr, cg;
    DisplayAtom ati, atj;
    double dertrs, derrot, dertor, dermax;
    boolean slice1 = true, slice2 = true;
    int    ccn;
    double grneed[][][], rms1, rms2, rms3;
    int ia, k, m;
    double sliceMax = YetiX.sliceMax;
    double sliceMin = YetiX.sliceMin;
    float  gray;
    int    ind;

    // This push is matched by the glPopMatrix at the very end of the method; the no-connection
    // spheres push and pop their own matrix inside it.
    gl2.glMatrixMode(GL2.GL_MODELVIEW);
    gl2.glPushMatrix();
    gl2.glLineWidth(2f);                          // Line width
    // With lighting off, glColor4f sets the line colour directly. Lighting is switched back on
    // here only if a no-connection sphere gets drawn.
    gl2.glDisable(GL2.GL_LIGHTING);               // Disable lighting
    gl2.glEnable(GL2.GL_LINE_SMOOTH);             // Anti-aliasing on lines
    // Everything up to the first glEnd is one GL_LINES batch, and its vertices are paired in
    // order. Every branch below must therefore emit vertices two at a time; drawTorsion, which
    // adds four, is called inside this batch.
    gl2.glBegin(GL2.GL_LINES);

    //
    //    Draw the bonds.
    //

    for (n = 1; n <= YetiX.numbo; n++)
    {
      // The bond's b1 and b2 values index YetiX.atom directly, and bonds are numbered from 1 to
      // numbo inclusive.
      ati = YetiX.atom[YetiX.bond[n].b1];
      atj = YetiX.atom[YetiX.bond[n].b2];

      // A bond survives this block only if both ends are in the working set, when one is active.
      // In stereo modes 2 and 3 both ends must also lie on the half being drawn. Any failure
      // reaches continue before a colour or vertex is sent.
      if (!YetiX.workingSetFlag || (ati.workingSet && atj.workingSet))
      {
        if (YetiX.whichStereo == 2 || YetiX.whichStereo == 3)
        {
          if (YetiX.whichStereo == 2)
          {
            if (ati.xp > YetiX.halfWidth - 5f || atj.xp > YetiX.halfWidth - 5f)
            {
              continue;
            }
          }

          else if (ati.xp < YetiX.halfWidth + 5f || atj.xp < YetiX.halfWidth + 5f)
          {
            continue;
          }
        }
      }

      else
      {
        continue;
      }

      // A bond is kept when at least one end has xf[2] strictly between sliceMin and sliceMax; the
      // distance overlays further down need both ends instead. Example: with sliceMin 4.9 and
      // sliceMax 6.9, ends at z 5.0 and 8.0 still keep the bond.
      if (YetiX.sliceFlag)                          // Could be a slice.
      {                                             // If not in slice mode
        slice1 = (ati.xf[2] < YetiX.sliceMax       // these are both identically
            && ati.xf[2]   > YetiX.sliceMin);      // true.
        slice2 = (atj.xf[2] < YetiX.sliceMax
            && atj.xf[2]   > YetiX.sliceMin);
      }

      if (!(slice1 || slice2))
      {
        continue;
      }

      //  Skip the bond unless both atoms are inside the clip region.

      if (!(ati.clip && atj.clip))
      {
        continue;
      }

      //  Skip the bond if the first atom is hidden.

      if (!ati.showIt)
      {
        // Only ati's showIt is read, so atj's flag has no effect on whether the bond is drawn.
        continue;
      }

      //  Now get the bond colour and draw the bond.

      if (YetiX.displayType == 0)
      {
        // With displayType 0 and eminFlag set, the bond colour is picked from the varin and grad
        // rows at index ia through the code ccn. ccn 0 gives gray, 1 gives the largest scaled
        // gradient of three kinds, 2 keeps the current GL colour and 3 gives the largest scaled
        // torsion term.
        if (YetiX.eminFlag)
        {
          ccn = 0;
          // ia comes through bonds[n][0], a separate table from bond[n].b1 used for the vertices.
          // It selects the varin and grad rows read below.
          ia  = YetiX.arnum[YetiX.bonds[n][0]][1];

          // The varin flags are tested in a fixed order: column 1 wins over column 0, which wins
          // over column 2. If none is nonzero, ccn keeps its starting 0 and the bond is gray.
          if (YetiX.varin[ia][1] != 0)
          {
            ccn = 1;
          }

          else
          {
            if (YetiX.varin[ia][0] != 0)
            {
              ccn = 2;
            }
            else
            {
              if (YetiX.varin[ia][2] != 0)
              {
                j   = YetiX.bonds[n][0];
                // arlab[j] must hold at least four characters, or charAt(3) throws
                // StringIndexOutOfBoundsException.
                cl  = YetiX.arlab[j].charAt(1);                    //  cl=atom code.
                cr  = YetiX.arlab[j].charAt(2);                  //cr=atom locator.
                cg  = YetiX.arlab[j].charAt(3);                   //cg=side chain start locator.

                // The label tests send N, HN, CA, C and O labels, and CB when the residue name is
                // ALA, to gray (ccn 0). Any other label gets torsion colouring (ccn 3). Example:
                // cl 'C', cr 'A' and cg ' ' match the CA test.
                if ((cl == 'N' && cr == ' ')
                    || (cl == 'H' && cr == 'N' && cg == ' '))
                {
                  ccn = 0;
                }

                else if (cl == 'C' && cr == 'A' && cg == ' ')
                {
                  ccn = 0;
                }

                else if ((cl == 'C' && cr == ' ')
                    || (cl == 'O' && cr == ' '))
                {
                  ccn = 0;
                }

                else if (YetiX.arnam[j][1].equals("ALA") && cl == 'C' && cr == 'B')
                {
                  ccn = 0;
                }

                else
                {
                  ccn = 3;                   //  Set ccn to 3 for any other atom.
                }
              }
            }
          }

          if (ccn == 0)                //  if ccn is 0 use gray.
          {
            // In anaglyph mode the palette colour becomes one luma value with weights 0.299, 0.587
            // and 0.114, and alpha is forced to 1, so pure red (1,0,0) turns into gray 0.299. The
            // same reduction recurs throughout this class.
            if (YetiX.anaglyphFlag)
            {
              ind  = findColor("gray");
              gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                  * 0.587f + YetiX.col[ind][2] * 0.114f;
              gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to gray.
            }

            else
            {
              // findColor returns index 6 for any name missing from colName, and that index is
              // used here without a further check.
              ind = findColor("gray");
              gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
            }
          }

          else if (ccn == 1)
              //  if ccn=1 colour by the largest scaled gradient:
              //  1.red        if dermax > 100
              //  2.orange     if dermax >31.6
              //  3.yellow     if dermax >10.0
              //  4.green      if dermax >3.16
              //  5.blue       otherwise
          {
            // grad is read as [ia][slot][1]. Slots 0–2 and slots 3–5 are each summed with their
            // signs before the absolute value, so opposite signs cancel; the later slots are
            // compared one at a time by magnitude.
            grneed = YetiX.grad;
            dertrs = (Math.abs(grneed[ia][0][1] + grneed[ia][1][1]
                + grneed[ia][2][1])) / 3.0;
            rms3   = YetiX.rms3c;
            // Each part is divided by its own scale (rms3c, rms2c or rms1c) before the comparison.
            // Example: slots 0–2 summing to 30 give 10, and with rms3c at 0.1, dertrs becomes 100.
            dertrs = dertrs / rms3;
            derrot = (Math.abs(grneed[ia][3][1] + grneed[ia][4][1]
                + grneed[ia][5][1])) / 3.0;

            rms2   = YetiX.rms2c;
            derrot = derrot / rms2;
            dertor = 0.;

            // k runs from 1 to 59, so grad slots 6 to 64 are scanned, and only those whose varin
            // entry k+2 equals exactly 1 count. dertor starts at 0, so with no such slot it stays
            // 0 and cannot raise dermax.
            for (k = 1; k < 60; k++)
            {
              if (YetiX.varin[ia][k + 2] == 1)
              {
                if (Math.abs(grneed[ia][k + 5][1]) > dertor)
                {
                  dertor = Math.abs(grneed[ia][k + 5][1]);
                }
              }
            }

            rms1 = YetiX.rms1c;
            dertor = dertor / rms1;

            // The comparisons are strict, so on a tie the later candidate is taken; it has the
            // same value, so dermax is still the largest of the three.
            if (dertrs > derrot && dertrs > dertor)
            {
              dermax = dertrs;
            }

            else if (derrot > dertor)
            {
              dermax = derrot;
            }

            else
            {
              dermax = dertor;
            }

            // The thresholds step by about a factor of √10 (3.16, 10, 31.6, 100), and each test is
            // strict, so exactly 100 gives orange and exactly 3.16 gives blue. Continuing the
            // example, dertrs at 100 with smaller rotational and torsion parts yields orange.
            if (dermax > 100.d)
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("red");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to red.
              }

              else
              {
                ind = findColor("red");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }

            else if (dermax > 31.6d)
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("orange");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to orange.
              }

              else
              {
                ind = findColor("orange");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }

            else if (dermax > 10.d)
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("yellow");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to yellow.
              }

              else
              {
                ind = findColor("yellow");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }

            else if (dermax > 3.16d)
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("green");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to green.
              }

              else
              {
                ind = findColor("green");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }

            else
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("blue");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to blue.
              }

              else
              {
                ind = findColor("blue");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }
          }

          //                 if ccn=2 the current colour is kept.
          else if (ccn == 2)
          {
          }

          //                 if ccn=3 colour by the largest scaled torsion gradient:
          //                       1.red        if dertor >100
          //                       2.orange     if dertor >31.6
          //                       3.yellow     if dertor >10.0
          //                       4.green      if dertor >3.16
          //                       5.blue       otherwise
          else if (ccn == 3)
          {
            // Uses the same thresholds as the ccn 1 case but on dertor alone. Here dertor is taken
            // only over k 1 to 5, that is grad slots 6 to 10, and scaled by rms1c.
            grneed = YetiX.grad;
            dertor = 0.;

            for (k = 1; k < 6; k++)
            {
              if (YetiX.varin[ia][k + 2] == 1)
              {
                if (Math.abs(grneed[ia][k + 5][1]) > dertor)
                {
                  dertor = Math.abs(grneed[ia][k + 5][1]);
                }
              }
            }

            rms1 = YetiX.rms1c;
            dertor = dertor / rms1;

            if (dertor > 100.d)
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("red");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to red.
              }

              else
              {
                ind = findColor("red");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }

            else if (dertor > 31.6d)
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("orange");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to orange.
              }

              else
              {
                ind = findColor("orange");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }

            else if (dertor > 10.d)
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("yellow");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to yellow.
              }

              else
              {
                ind = findColor("yellow");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }

            else if (dertor > 3.16d)
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("green");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to green.
              }

              else
              {
                ind = findColor("green");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }

            else
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("blue");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                    * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);         // Set colour to blue.
              }

              else
              {
                ind = findColor("blue");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }
          }

          else
          {
            if (YetiX.anaglyphFlag)
            {
              ind = findColor("gray");
              gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1]
                  * 0.587f + YetiX.col[ind][2] * 0.114f;
              gl2.glColor4f(gray, gray, gray, 1f);            // Set colour to gray.
            }

            else
            {
              ind = findColor("gray");
              gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
            }
          }

          // The segment runs from atj to ati in one colour, unlike the eminFlag-off branch below,
          // which colours each end by its own atom.
          gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);
          gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
        }

        //
        //      This block is for non eminimization display.
        //

        else
        {
//
// Colour each end of the bond by its own atom.
//
          for (j = 0; j < 3; j++)
          {
            xm[j] = (ati.xf[j] + atj.xf[j]) / 2.0;
          }

          // Each vertex takes the colour set just before it, so the atj vertex gets atj's palette
          // colour and the ati vertex gets ati's. The atom's color field is an index into col.
          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[atj.color][0] * 0.299f + YetiX.col[atj.color][1] * 0.587f + YetiX.col[atj.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            ind = atj.color;
            gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          }

          gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);

          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[ati.color][0] * 0.299f + YetiX.col[ati.color][1] * 0.587f + YetiX.col[ati.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            ind = ati.color;
            gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          }

          gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
        }

        // drawTorsion is called once for every bond that reaches this point, adding its two
        // segments to the same GL_LINES batch each time.
        if (YetiX.torsionFlag)
        {
          drawTorsion(gl2);
        }

        //
        //   Now draw any selected residue magenta.
        //
        if (YetiX.findResFlag)
        {
          // This inner loop runs for every displayType-0 bond that reaches this point. It emits,
          // in magenta, each bond whose two atoms both have origno equal to findResNumber. It
          // overwrites ati and atj, whose outer values are no longer read once the outer bond's
          // vertices are out.
          for (m = 1; m <= YetiX.numbo; m++)
          {
            ati = YetiX.atom[YetiX.bond[m].b1];
            atj = YetiX.atom[YetiX.bond[m].b2];

            if (ati.origno == YetiX.findResNumber && atj.origno == YetiX.findResNumber)
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("magenta");
                gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1] * 0.587f + YetiX.col[ind][2] * 0.114f;
                gl2.glColor4f(gray, gray, gray, 1f);
              }

              else
              {
                ind = findColor("magenta");
                gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
              }

              gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);
              gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
            }
          }
        }
      }

      //
      //     Water and receptor bonds in fixed colours, the rest by atom colour.
      //

      else if (YetiX.displayType == 1)
      {
        for (j = 0; j < 3; j++)
        {
          xm[j] = (ati.xf[j] + atj.xf[j]) / 2.0;
        }

        //
        //  Water bonds.
        //
        if (ati.res.equals("WAT") && atj.res.equals("WAT"))
        {
          // displayType 1 tests for water first, then for receptor-only pairs, and only otherwise
          // uses per-atom colours, so a bond with one receptor end gets per-atom colours. res must
          // be non-null, since equals is called on it.
          if (YetiX.anaglyphFlag)
          {
            // Water bonds use fixed palette entry 9 here and in the C-alpha block; receptor-only
            // bonds below use entry 2.
            gray = YetiX.col[9][0] * 0.299f + YetiX.col[9][1] * 0.587f + YetiX.col[9][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            gl2.glColor4f(YetiX.col[9][0], YetiX.col[9][1], YetiX.col[9][2], YetiX.col[9][3]);
          }

          gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
          gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);
        }

        //
        //  Receptor bonds.
        //
        else if (ati.isRec && atj.isRec)
        {
          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[2][0] * 0.299f + YetiX.col[2][1] * 0.587f + YetiX.col[2][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            gl2.glColor4f(YetiX.col[2][0], YetiX.col[2][1], YetiX.col[2][2], YetiX.col[2][3]);
          }

          gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
          gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);
        }

        //
        //  Other bonds by atom colour.
        //
        else
        {
          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[atj.color][0] * 0.299f + YetiX.col[atj.color][1] * 0.587f + YetiX.col[atj.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            ind = atj.color;
            gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          }

          gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);

          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[ati.color][0] * 0.299f + YetiX.col[ati.color][1] * 0.587f + YetiX.col[ati.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            ind = ati.color;
            gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          }

          gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
        }

        //
        //   Now if enabled, draw the torsion bond.
        //
        if (YetiX.torsionFlag)
        {
          drawTorsion(gl2);
        }
      }
    }

    gl2.glEnd();

    //
    //    if the display type is C-alpha trace..
    //

    if (YetiX.displayType == 2)
    {
      // Clearing hydBondFlag changes shared state for good: drawNormal reads the flag right after
      // this method returns, and it stays false until it is set again elsewhere.
      YetiX.hydBondFlag = false;
      // glLineWidth may not be called between glBegin and glEnd, so the width is set before this
      // second batch opens, after the first batch's glEnd.
      gl2.glLineWidth(2f);
      gl2.glBegin(GL2.GL_LINES);
      if (YetiX.anaglyphFlag)
      {
        gray = YetiX.col[13][0] * 0.299f + YetiX.col[13][1] * 0.587f + YetiX.col[13][2] * 0.114f;
        gl2.glColor4f(gray, gray, gray, 1f);
      }

      else
      {
        // Palette entry 13 colours the whole C-alpha trace.
        gl2.glColor4f(YetiX.col[13][0], YetiX.col[13][1], YetiX.col[13][2], YetiX.col[13][3]);
      }

      // calphaList is read from index 0. The nat1 and nat2 of each pair index the atom array, and
      // each pair becomes one segment with no clip, slice or stereo filtering.
      for (n = 0; n < YetiX.calphaList.size(); n++)
      {
        PairList ca = YetiX.calphaList.get(n);
        gl2.glVertex3d(YetiX.atom[ca.nat1].xf[0],YetiX.atom[ca.nat1].xf[1],YetiX.atom[ca.nat1].xf[2]);
        gl2.glVertex3d(YetiX.atom[ca.nat2].xf[0],YetiX.atom[ca.nat2].xf[1],YetiX.atom[ca.nat2].xf[2]);
      }

      //  Water bonds.

      for (n = 1; n <= YetiX.numbo; n++)
      {
        // In this pass water-water bonds get palette entry 9 without the working-set, slice, clip
        // or stereo filters applied to ordinary bonds.
        ati = YetiX.atom[YetiX.bond[n].b1];
        atj = YetiX.atom[YetiX.bond[n].b2];

        if (ati.res.equals("WAT") && atj.res.equals("WAT"))
        {
          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[9][0] * 0.299f + YetiX.col[9][1] * 0.587f + YetiX.col[9][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            gl2.glColor4f(YetiX.col[9][0], YetiX.col[9][1], YetiX.col[9][2], YetiX.col[9][3]);
          }

          gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
          gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);
        }
      }

      //  Non-receptor bonds by atom colour.

      for (n = 1; n <= YetiX.numbo; n++)
      {
        ati = YetiX.atom[YetiX.bond[n].b1];
        atj = YetiX.atom[YetiX.bond[n].b2];

        // Only bonds where neither atom is a receptor atom are drawn here, each end in its own
        // colour; receptor structure appears only through the C-alpha pairs.
        if (!ati.isRec && !atj.isRec)
        {
          for (j = 0; j < 3; j++)
          {
            xm[j] = (ati.xf[j] + atj.xf[j]) / 2.0;
          }

          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[atj.color][0] * 0.299f + YetiX.col[atj.color][1] * 0.587f + YetiX.col[atj.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            ind = atj.color;
            gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          }

          gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);

          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[ati.color][0] * 0.299f + YetiX.col[ati.color][1] * 0.587f + YetiX.col[ati.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            ind = ati.color;
            gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          }

          gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
        }
      }
      gl2.glEnd();
    }

    //
    //  Draw the no-connection atoms as spheres.
    //

    slice1 = true;

    // slice1 is reset just before this block because the bond loop may have left it false; inside
    // the loop it is recomputed only when sliceFlag is set.
    if (YetiX.noConnFlag)
    {
      for (n = 1; n <= YetiX.numat; n++)
      {
        // An atom gets a sphere only if noConn and showIt are both set, it is in the working set
        // when one is active, and its clip flag is set. It must also lie on the stereo half being
        // drawn and, when slicing, have xf[2] strictly inside the slab.
        if (YetiX.atom[n].noConn && YetiX.atom[n].showIt)
        {
          if ((!YetiX.workingSetFlag || YetiX.atom[n].workingSet) && YetiX.atom[n].clip)
          {
            if (YetiX.whichStereo == 2)
            {
              if (YetiX.atom[n].xp > YetiX.halfWidth - 5f)
              {
                continue;
              }
            }
            else if (YetiX.whichStereo == 3)
            {
              if (YetiX.atom[n].xp < YetiX.halfWidth + 5f)
              {
                continue;
              }
            }

            if (YetiX.sliceFlag)
            {
              slice1 = (YetiX.atom[n].xf[2] < YetiX.sliceMax && YetiX.atom[n].xf[2] > YetiX.sliceMin);
            }

            if (!slice1)
            {
              continue;
            }

            // The spheres need lighting for shading, and GL_COLOR_MATERIAL makes glColor4f drive
            // the ambient and diffuse material so the palette colour still shows. Both states stay
            // enabled after the method returns.
            gl2.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
            gl2.glEnable(GL2.GL_COLOR_MATERIAL);
            gl2.glEnable(GL2.GL_LIGHTING);

            if (YetiX.anaglyphFlag)
            {
              gray = YetiX.col[YetiX.atom[n].color][0] * 0.299f
                  + YetiX.col[YetiX.atom[n].color][1] * 0.587f
                  + YetiX.col[YetiX.atom[n].color][2] * 0.114f;
              gl2.glColor4f(gray, gray, gray, 1f);
            }

            else
            {
              ind = YetiX.atom[n].color;
              gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1],YetiX.col[ind][2], YetiX.col[ind][3]);
            }

            gl2.glMatrixMode(GL2.GL_MODELVIEW);
            gl2.glPushMatrix();
            gl2.glTranslated(YetiX.atom[n].xf[0], YetiX.atom[n].xf[1],YetiX.atom[n].xf[2]);
            // Each sphere has radius 0.2 with ten slices and ten stacks, and it is centred on the
            // atom by the translate above.
            GLUquadric objSphere = glu.gluNewQuadric();
            glu.gluSphere(objSphere, .2, 10, 10);
            gl2.glPopMatrix();
          }
        }
      }
    }
    // Pops the matrix pushed before the first line batch.
    gl2.glPopMatrix();
  }

  /**
   * Draws the stick-style scene: the cylinders and spheres from drawStickBonds, then the same
   * hydrogen-bond, hydrophobic and metal overlays as drawNormal. Unlike drawNormal, it does not
   * refresh halfWidth and draws no non-bonded, constrained, rotation-centre or bump overlays.
   */
  public static void drawStick(GL2 gl2)
  /*************************************

      Draw molecule in stick style

  **************************************/
  {
    gl2.glEnable(GL2.GL_LIGHTING);         //  Prepare for drawing.
    drawStickBonds(gl2);                   //  Sticks

    if (YetiX.hydBondFlag)
    {
      drawHydrogenBonds(gl2);              //  Hydrogen bonds.
    }

    if (YetiX.showHydrophobicContactFlag)
    {
      drawHydrophobicContacts(gl2);        //  Drawn hydrophobic contacts.
    }

    if (YetiX.rootmetl != null)
    {
      drawMetal(gl2);                      //  Metal bonds.
    }
  }
 

  /**
   * Draws each bond as two half-length cylinders of radius 0.15 that meet at the midpoint, the atj
   * half in atj's colour and the ati half in ati's. A sphere of the same radius at each end rounds
   * the joints. Bonds are filtered by working set, slice (either end) and clip (both ends);
   * no-connection atoms then get spheres of radius 0.4.
   */
  private static void drawStickBonds(GL2 gl2)
  /*******************************************

      Draw stick bonds for normal display

   *******************************************/

  {
    int    n, j;
    double alpha, beta;
    double xm[] = new double[3];
    DisplayAtom ati, atj;
    double dx, dy, dz, dr, dxy;
    double cyl = 0.15;
    float  gray;
    int    ind;
    boolean slice1 = true, slice2 = true;

    // Lighting is enabled by the caller, and GL_COLOR_MATERIAL lets each glColor4f set the lit
    // material colour of the solids that follow.
    gl2.glColorMaterial(GL2.GL_FRONT_AND_BACK, GL2.GL_AMBIENT_AND_DIFFUSE);
    gl2.glEnable(GL2.GL_COLOR_MATERIAL);

    for(n = 1; n <= YetiX.numbo; n++)
    {
      ati = YetiX.atom[YetiX.bond[n].b1];
      atj = YetiX.atom[YetiX.bond[n].b2];

      if (!YetiX.workingSetFlag || (ati.workingSet && atj.workingSet))
      {
        if (YetiX.sliceFlag)                          // Could be a slice.
        {                                             // If not in slice mode
          slice1 = (ati.xf[2] < YetiX.sliceMax       // these are both identically
              && ati.xf[2]   > YetiX.sliceMin);      // true.
          slice2 = (atj.xf[2] < YetiX.sliceMax
              && atj.xf[2]   > YetiX.sliceMin);
        }

        if (!(slice1 || slice2))                      // Could be a slice.
        {
          continue;
        }

        //  Draw the bond only if both atoms are inside the clip region.

        if (ati.clip && atj.clip)
        {
          dx = ati.xf[0] - atj.xf[0];                 // Calculate the required
          dy = ati.xf[1] - atj.xf[1];                 // parameters for drawing.
          dz = ati.xf[2] - atj.xf[2];                 // cylinders and spheres.
          // dr is the bond length and dxy its length in the x–y plane. alpha is the angle of
          // ati−atj from +z, and beta is its angle around z measured from +x.
          dr = Math.sqrt(dx * dx + dy * dy + dz * dz);
          dxy = Math.sqrt(dx * dx + dy * dy);
          alpha = Math.acos(dz / dr);

          // A bond parallel to z has dxy 0, and 0/0 would make beta NaN. With 0.01, dx/dxy is 0
          // and beta becomes π/2, which changes nothing because alpha is then 0 or π.
          if (dxy == 0d)
          {
            dxy = 0.01;
          }

          beta = Math.acos(dx / dxy);

          // acos only returns 0 to π, so for negative dy the angle is reflected to 2π−beta to
          // cover the full turn. Example: ati−atj = (0,−1,0) gives dr 1 and alpha π/2, and beta
          // π/2 is reflected to 3π/2 (270°).
          if (dy < 0.d)
          {
            beta = 2d * Math.PI - beta;
          }

          for (j = 0; j < 3; j++)
          {
            xm[j] = (ati.xf[j] + atj.xf[j]) / 2d;
          }

          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[atj.color][0] * 0.299f
                + YetiX.col[atj.color][1] * 0.587f
                + YetiX.col[atj.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            gl2.glColor4f(YetiX.col[atj.color][0],YetiX.col[atj.color][1],YetiX.col[atj.color][2],YetiX.col[atj.color][3]);
          }

          gl2.glMatrixMode(GL2.GL_MODELVIEW);
          gl2.glPushMatrix();
          // GL applies the later call to the geometry first, so the cylinder's +z axis is tilted
          // by alpha about y and then turned by beta about z. That gives the direction (sin α cos
          // β, sin α sin β, cos α) = (ati−atj)/dr, which in the example is (0,−1,0).
          gl2.glTranslated(atj.xf[0], atj.xf[1], atj.xf[2]);
          gl2.glRotated(Math.toDegrees(beta), 0d, 0d, 1d);
          gl2.glRotated(Math.toDegrees(alpha), 0d, 1d, 0d);

          GLUquadric objSphere = glu.gluNewQuadric();
          // gluCylinder extends along +z from the translated origin, so a length of dr/2 ends
          // exactly at the midpoint xm, where the second half starts.
          glu.gluCylinder(objSphere, cyl, cyl, dr / 2d, 10, 1);  // Stick

          objSphere = glu.gluNewQuadric();
          // This sphere is drawn at atj under the same matrix, before the pop.
          glu.gluSphere(objSphere, cyl, 10, 10);              // big end.

          gl2.glPopMatrix();

          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[ati.color][0] * 0.299f
                + YetiX.col[ati.color][1] * 0.587f
                + YetiX.col[ati.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            gl2.glColor4f(YetiX.col[ati.color][0],YetiX.col[ati.color][1],YetiX.col[ati.color][2],YetiX.col[ati.color][3]);
          }

          // The second half starts at xm with the same rotation, so the two halves join into one
          // straight stick that ends at ati.
          gl2.glMatrixMode(GL2.GL_MODELVIEW);
          gl2.glPushMatrix();
          gl2.glTranslated(xm[0], xm[1], xm[2]);
          gl2.glRotated(Math.toDegrees(beta), 0.d, 0.d, 1.d);
          gl2.glRotated(Math.toDegrees(alpha), 0.d, 1.d, 0.d);

          objSphere = glu.gluNewQuadric();
          glu.gluCylinder(objSphere, cyl, cyl, dr / 2d, 10, 1);  // Stick

          gl2.glPopMatrix();

          gl2.glPushMatrix();
          gl2.glTranslated(ati.xf[0], ati.xf[1], ati.xf[2]);

          // The quadric from the second cylinder is reused for the sphere at ati, drawn after a
          // translation only, since a sphere needs no orientation.
          glu.gluSphere(objSphere, cyl, 10, 10);              // big end.
          gl2.glPopMatrix();
        }
      }
    }

    //
    //  Draw the no-connection atoms as spheres.
    //

    slice1 = true;

    // slice1 was reset just above because the bond loop may have left it false. The filters then
    // match the no-connection loop in drawLineBonds, but these spheres have radius 0.4 instead of
    // 0.2.
    if (YetiX.noConnFlag)
    {
      for (n = 1; n <= YetiX.numat; n++)
      {
        if (YetiX.atom[n].noConn && YetiX.atom[n].showIt)
        {
          if ((!YetiX.workingSetFlag || YetiX.atom[n].workingSet) && YetiX.atom[n].clip)
          {
            if (YetiX.whichStereo == 2)
            {
              if (YetiX.atom[n].xp > YetiX.halfWidth - 5f)
              {
                continue;
              }
            }

            else if (YetiX.whichStereo == 3)
            {
              if (YetiX.atom[n].xp < YetiX.halfWidth + 5f)
              {
                continue;
              }
            }

            if (YetiX.sliceFlag)
            {
              slice1 = (YetiX.atom[n].xf[2] < YetiX.sliceMax
                  && YetiX.atom[n].xf[2]   > YetiX.sliceMin);
            }

            if (!slice1)
            {
              continue;
            }

            gl2.glColorMaterial(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE);
            gl2.glEnable(GL2.GL_COLOR_MATERIAL);
            gl2.glEnable(GL2.GL_LIGHTING);

            if (YetiX.anaglyphFlag)
            {
              gray = YetiX.col[YetiX.atom[n].color][0] * 0.299f
                  + YetiX.col[YetiX.atom[n].color][1] * 0.587f
                  + YetiX.col[YetiX.atom[n].color][2] * 0.114f;
              gl2.glColor4f(gray, gray, gray, 1f);
            }

            else
            {
              ind = YetiX.atom[n].color;
              gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1],YetiX.col[ind][2], YetiX.col[ind][3]);
            }

            gl2.glMatrixMode(GL2.GL_MODELVIEW);
            gl2.glPushMatrix();
            gl2.glTranslated(YetiX.atom[n].xf[0], YetiX.atom[n].xf[1],YetiX.atom[n].xf[2]);

            GLUquadric objSphere = glu.gluNewQuadric();
            glu.gluSphere(objSphere, 0.4, 10, 10);
            gl2.glPopMatrix();
          }
        }
      }
    }
  }
 

  /**
   * Draws one sphere of radius vdw per atom in its palette or anaglyph gray, with 30 slices and 30
   * stacks each. The working-set test is the only filter, so the clip, slice, stereo and showIt
   * flags do not apply in this style.
   */
  public static void drawSpaceFilling(GL2 gl2)
  /********************************************

     Draw atoms as spheres at full Vanderwaals
     radius

   ********************************************/

  {
    int    n;
    float  gray;
    DisplayAtom at;

    gl2.glEnable(GL2.GL_LIGHTING);         //  Prepare for drawing.

    gl2.glColorMaterial(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE);
    gl2.glEnable(GL2.GL_COLOR_MATERIAL);

    for(n = 1; n <= YetiX.numat; n++)
    {
      at = YetiX.atom[n];

      if (!YetiX.workingSetFlag || at.workingSet)
      {
        if (YetiX.anaglyphFlag)
        {
          gray = YetiX.col[at.color][0] * 0.299f
              + YetiX.col[at.color][1] * 0.587f
              + YetiX.col[at.color][2] * 0.114f;
          gl2.glColor4f(gray, gray, gray, 1f);
        }

        else
        {
          gl2.glColor4f(YetiX.col[at.color][0],YetiX.col[at.color][1],YetiX.col[at.color][2],YetiX.col[at.color][3]);
        }

        gl2.glMatrixMode(GL2.GL_MODELVIEW);
        gl2.glPushMatrix();
        gl2.glTranslated(at.xf[0], at.xf[1], at.xf[2]);

        GLUquadric objSphere = glu.gluNewQuadric();
        glu.gluSphere(objSphere, at.vdw, 30, 30);
        gl2.glPopMatrix();
      }
    }
  }
 

  public static void drawLigandAsStick(GL2 gl2)
  /********************************************

    Draws receptor bonds as lines and the
    other bonds as sticks.

   ********************************************/

  {
    int    n, m, k;
    double alpha, beta;
    double xm[] = new double[3];
    DisplayAtom ati, atj;
    double dx, dy, dz, dr, dxy;
    double cyl = 0.25;
    float  gray;
    int    ind;
    boolean slice1 = true, slice2 = true;

    gl2.glMatrixMode(GL2.GL_MODELVIEW);
    gl2.glPushMatrix();
    // The matrix pushed here is popped at the end of this method.
    gl2.glLineWidth(2f);                          // Line width
    gl2.glDisable(GL2.GL_LIGHTING);               // Disable lighting
    gl2.glEnable(GL2.GL_LINE_SMOOTH);             // Anti-aliasing on lines
    // Line batch for the first pass: every path below either continues with no vertices or emits
    // an even number, which keeps the GL_LINES pairing.
    gl2.glBegin(GL2.GL_LINES);

    //
    //    Draw the bonds as lines.
    //

 flag: for (m = 1; m <= YetiX.numbo; m++)
    {
      ati = YetiX.atom[YetiX.bond[m].b1];
      atj = YetiX.atom[YetiX.bond[m].b2];

      if (!YetiX.workingSetFlag || (ati.workingSet && atj.workingSet))
      {
        // Same stereo, working-set, slice (either end) and clip (both ends) tests as
        // drawLineBonds, except that showIt is not read in this line pass.
        if (YetiX.whichStereo == 2 || YetiX.whichStereo == 3)
        {
          if (YetiX.whichStereo == 2)
          {
            if (ati.xp > YetiX.halfWidth - 5f || atj.xp > YetiX.halfWidth - 5f)
            {
              continue flag;
            }
          }

          else if (ati.xp < YetiX.halfWidth + 5f || atj.xp < YetiX.halfWidth + 5f)
          {
            continue flag;
          }
        }
      }

      else
      {
        continue flag;
      }

      if (YetiX.sliceFlag)                        // Could be a slice.
      {                                           // If not in slice mode
        slice1 = (ati.xf[2] < YetiX.sliceMax     // these are both identically
            && ati.xf[2]   > YetiX.sliceMin);    // true.
        slice2 = (atj.xf[2] < YetiX.sliceMax
            && atj.xf[2]   > YetiX.sliceMin);
      }

      if (!(slice1 || slice2))                    // Could be a slice.
      {
        continue flag;
      }

      //  Skip the pair unless both atoms are inside the clip region.

      if (! (ati.clip && atj.clip))
      {
        continue flag;
      }

      // Calculate the colour of the line and draw.
      // use calculated mid-points on intermediate lines.

      for (k = 0; k < 3; k++)
      {
        // The midpoint is where the two halves of a receptor bond meet: atj's colour runs from atj
        // to xm and ati's from xm to ati, as two separate segments.
        xm[k] = (ati.xf[k] + atj.xf[k]) / 2.0;
      }

//
// Water bonds in a fixed colour, receptor bonds as half-bonds in the
// atom colours.
//
      if (ati.res.equals("WAT") && atj.res.equals("WAT"))
      {
        if (YetiX.anaglyphFlag)
        {
          // Water bonds in this style use palette entry 3.
          gray = YetiX.col[3][0] * 0.299f + YetiX.col[3][1] * 0.587f + YetiX.col[3][2] * 0.114f;
          gl2.glColor4f(gray, gray, gray, 1f);
        }

        else
        {
          gl2.glColor4f(YetiX.col[3][0], YetiX.col[3][1], YetiX.col[3][2], YetiX.col[3][3]);
        }

        gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
        gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);
      }

      else
      {
        // Bonds that are neither water pairs nor receptor-only are left to the stick pass below,
        // which takes every bond that is not receptor-only, water bonds included.
        if (!(ati.isRec && atj.isRec))
        {
          continue flag;
        }
        else
        {
          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[atj.color][0] * 0.299f + YetiX.col[atj.color][1] * 0.587f + YetiX.col[atj.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            ind = atj.color;
            gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          }

          gl2.glVertex3d(atj.xf[0], atj.xf[1], atj.xf[2]);
          gl2.glVertex3d(xm[0], xm[1], xm[2]);

          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[ati.color][0] * 0.299f + YetiX.col[ati.color][1] * 0.587f + YetiX.col[ati.color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            ind = ati.color;
            gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          }

          gl2.glVertex3d(xm[0], xm[1], xm[2]);
          gl2.glVertex3d(ati.xf[0], ati.xf[1], ati.xf[2]);
        }
      }
    }

    gl2.glEnd();

    //
    //  Draw the no-connection atoms as spheres.
    //

    if (YetiX.noConnFlag)
    {
      // slice1 defaults to true so that no atom is sliced out while sliceFlag is off.
      slice1 = true;

      for (n = 1; n <= YetiX.numat; n++)
      {
        if (YetiX.atom[n].noConn)
        {
          if ((YetiX.workingSetFlag && !YetiX.atom[n].workingSet) || !YetiX.atom[n].clip)
          {
            continue;
          }

          if (YetiX.whichStereo == 2)
          {
            if (YetiX.atom[n].xp > YetiX.halfWidth - 5f)
            {
              continue;
            }
          }

          else if (YetiX.whichStereo == 3)
          {
            if (YetiX.atom[n].xp < YetiX.halfWidth + 5f)
            {
              continue;
            }
          }

          if (YetiX.sliceFlag)
          {
            slice1 = (YetiX.atom[n].xf[2] < YetiX.sliceMax
                && YetiX.atom[n].xf[2]   > YetiX.sliceMin);
          }

          if (!slice1)
          {
            continue;
          }

          if (!YetiX.atom[n].clip)
          {
            continue;
          }

          gl2.glColorMaterial(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE);
          gl2.glEnable(GL2.GL_COLOR_MATERIAL);
          gl2.glEnable(GL2.GL_LIGHTING);

          if (YetiX.anaglyphFlag)
          {
            gray = YetiX.col[YetiX.atom[n].color][0] * 0.299f + YetiX.col[YetiX.atom[n].color][1] * 0.587f + YetiX.col[YetiX.atom[n].color][2] * 0.114f;
            gl2.glColor4f(gray, gray, gray, 1f);
          }

          else
          {
            ind = YetiX.atom[n].color;
            gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          }

          gl2.glMatrixMode(GL2.GL_MODELVIEW);
          gl2.glPushMatrix();
          gl2.glTranslated(YetiX.atom[n].xf[0], YetiX.atom[n].xf[1], YetiX.atom[n].xf[2]);
          GLUquadric objSphere = glu.gluNewQuadric();
          glu.gluSphere(objSphere, .2, 10, 10);
          gl2.glPopMatrix();
        }
      }
    }

    //
    //  Now draw all the non-receptor bonds as stick.
    //

    gl2.glColorMaterial(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE);
    // Sticks are lit solids, so color material and lighting are switched on after the line pass.
    // slice1 and slice2 are reset because the earlier loops may have left them false.
    gl2.glEnable(GL2.GL_COLOR_MATERIAL);
    gl2.glEnable(GL2.GL_LIGHTING);
    slice1 = true;
    slice2 = true;

    for (n = 1; n <= YetiX.numbo; n++)
    {
      ati = YetiX.atom[YetiX.bond[n].b1];
      atj = YetiX.atom[YetiX.bond[n].b2];

      // Receptor-only bonds were drawn as lines in the first pass and are skipped here; a bond
      // with just one receptor end is drawn as a stick.
      if (ati.isRec && atj.isRec)
      {
        continue;
      }

      if (YetiX.workingSetFlag && (!ati.workingSet || !atj.workingSet))
      {
        continue;
      }

      // The stereo test is split into one check per atom, but the effect matches the line pass:
      // the bond is dropped if either end falls off the half being drawn.
      if (YetiX.whichStereo == 2 && ati.xp > YetiX.halfWidth - 5f)
      {
        continue;
      }

      else if (YetiX.whichStereo == 3 && ati.xp < YetiX.halfWidth + 5f)
      {
        continue;
      }

      if (YetiX.whichStereo == 2 && atj.xp > YetiX.halfWidth - 5f)
      {
        continue;
      }

      else if (YetiX.whichStereo == 3 && atj.xp < YetiX.halfWidth + 5f)
      {
        continue;
      }

      if (YetiX.sliceFlag)                        // Could be a slice.
      {                                           // If not in slice mode
        slice1 = (ati.xf[2] < YetiX.sliceMax       // these are both identically
            && ati.xf[2]   > YetiX.sliceMin);      // true.
        slice2 = (atj.xf[2] < YetiX.sliceMax
            && atj.xf[2]   > YetiX.sliceMin);
      }

      if (!(slice1 || slice2))                    // Could be a slice.
      {
        continue;
      }

      //  Skip the pair unless both atoms are inside the clip region
      //  and the first atom is shown.

      if (!(ati.clip && atj.clip) || !ati.showIt)
      {
        continue;
      }

      // The stick geometry is built exactly as in drawStickBonds, only with the larger radius
      // 0.25.
      dx = ati.xf[0] - atj.xf[0];                 // Calculate the required
      dy = ati.xf[1] - atj.xf[1];                 // parameters for drawing.
      dz = ati.xf[2] - atj.xf[2];                 // cylinders and spheres.
      dr = Math.sqrt(dx * dx + dy * dy + dz * dz);
      dxy = Math.sqrt(dx * dx + dy * dy);
      alpha = Math.acos(dz / dr);

      if (dxy == 0d)
      {
        dxy = 0.01;
      }

      beta = Math.acos(dx / dxy);

      if (dy < 0.d)
      {
        beta = 2d * Math.PI - beta;
      }

      for (k = 0; k < 3; k++)
      {
        xm[k] = (ati.xf[k] + atj.xf[k]) / 2d;
      }

      if (YetiX.anaglyphFlag)
      {
        gray = YetiX.col[atj.color][0] * 0.299f
            + YetiX.col[atj.color][1] * 0.587f
            + YetiX.col[atj.color][2] * 0.114f;
        gl2.glColor4f(gray, gray, gray, 1f);
      }

      else
      {
        gl2.glColor4f(YetiX.col[atj.color][0], YetiX.col[atj.color][1], YetiX.col[atj.color][2], YetiX.col[atj.color][3]);
      }

      gl2.glMatrixMode(GL2.GL_MODELVIEW);
      gl2.glPushMatrix();
      gl2.glTranslated(atj.xf[0], atj.xf[1], atj.xf[2]);
      gl2.glRotated(Math.toDegrees(beta), 0d, 0d, 1d);
      gl2.glRotated(Math.toDegrees(alpha), 0d, 1d, 0d);

      GLUquadric objSphere = glu.gluNewQuadric();
      glu.gluCylinder(objSphere, cyl, cyl, dr / 2d, 10, 1);  // Stick

      objSphere = glu.gluNewQuadric();
      glu.gluSphere(objSphere, cyl, 10, 10);        // big end.

      gl2.glPopMatrix();

      if (YetiX.anaglyphFlag)
      {
        gray = YetiX.col[ati.color][0] * 0.299f
            + YetiX.col[ati.color][1] * 0.587f
            + YetiX.col[ati.color][2] * 0.114f;
        gl2.glColor4f(gray, gray, gray, 1f);
      }

      else
      {
        gl2.glColor4f(YetiX.col[ati.color][0], YetiX.col[ati.color][1], YetiX.col[ati.color][2], YetiX.col[ati.color][3]);
      }

      gl2.glMatrixMode(GL2.GL_MODELVIEW);
      gl2.glPushMatrix();
      gl2.glTranslated(xm[0], xm[1], xm[2]);
      gl2.glRotated(Math.toDegrees(beta), 0.d, 0.d, 1.d);
      gl2.glRotated(Math.toDegrees(alpha), 0.d, 1.d, 0.d);

      objSphere = glu.gluNewQuadric();
      glu.gluCylinder(objSphere, cyl, cyl, dr / 2d, 10, 1);  // Stick

      gl2.glPopMatrix();

      gl2.glPushMatrix();

      gl2.glTranslated(ati.xf[0], ati.xf[1], ati.xf[2]);

      glu.gluSphere(objSphere, cyl, 10, 10);        // big end.

      gl2.glPopMatrix();

    }

    // The overlays run after the sticks while this method's matrix push is still in effect; each
    // one disables lighting for its lines and re-enables it on exit.
    if (YetiX.hydBondFlag)
    {
      drawHydrogenBonds(gl2);
    }

    if (YetiX.showHydrophobicContactFlag)
    {
      drawHydrophobicContacts(gl2);
    }

    if (YetiX.rootmetl != null)
    {
      drawMetal(gl2);                            //  Metal bonds.
    }
    // Pops the matrix pushed at the start of the method.
    gl2.glPopMatrix();
  }


  /**
   * Draws each nonbondList pair as a stippled line from nat1 to nat2 in the nonbondColorIndex
   * colour. A pair is dropped if either atom fails the working-set, stereo, slice or clip test;
   * unlike bonds, both atoms must lie inside the slab.
   */
  private static void drawNonbonded(GL2 gl2)
  /*****************************************

    Draw non-bonded distances.

   *****************************************/

  {
    int    n;
    float  gray;
    int    ind;
    boolean slice1 = true, slice2 = true;

    gl2.glDisable(GL2.GL_LIGHTING);
    gl2.glLineWidth(YetiX.nonbondLineWidth);
    // Stipple factor 2 with pattern 0xAAAA, whose bits alternate 1 and 0, stretches each bit over
    // two pixels, giving dashes two pixels on and two pixels off.
    gl2.glLineStipple(2, (short) 0xAAAA);
    gl2.glEnable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LINE_SMOOTH);

    gl2.glBegin(GL2.GL_LINES);

    // The colour is set once for the whole batch, since every pair uses the same palette entry.
    if (YetiX.anaglyphFlag)
    {
      gray = YetiX.col[YetiX.nonbondColorIndex][0] * 0.299f + YetiX.col[YetiX.nonbondColorIndex][1] * 0.587f + YetiX.col[YetiX.nonbondColorIndex][2] * 0.114f;
      gl2.glColor4f(gray, gray, gray, 1f); // Set line colour
    }
    else
    {
      ind = YetiX.nonbondColorIndex;
      gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
    }

    PairList bl = null;
    int at1;
    int at2;

   flag: for (n=0; n<YetiX.nonbondList.size(); n++)
   {
      bl = YetiX.nonbondList.get(n);
      at1 = bl.nat1;
      at2 = bl.nat2;

      if (YetiX.workingSetFlag)                    //  If a working set
      {
        if(!YetiX.atom[at1].workingSet
            || !YetiX.atom[at2].workingSet)
        {
          continue flag;
        }
      }

      // A pair is dropped if either of its atoms lies on the wrong stereo half; for modes other
      // than 2 and 3 neither test runs.
      if (YetiX.whichStereo == 2)
      {
        if (YetiX.atom[at1].xp > YetiX.halfWidth - 5f 
            || YetiX.atom[at2].xp > YetiX.halfWidth - 5f)
        {
          continue flag;
        }
      }

      if (YetiX.whichStereo == 3)
      {
        if (YetiX.atom[at1].xp < YetiX.halfWidth + 5f
            || YetiX.atom[at2].xp < YetiX.halfWidth + 5f)
        {
          continue flag;
        }
      }

      if (YetiX.sliceFlag)                         // Could be a slice.
      {
        slice1 = (YetiX.atom[at1].xf[2] < YetiX.sliceMax
            && YetiX.atom[at1].xf[2]   > YetiX.sliceMin);
        slice2 = (YetiX.atom[at2].xf[2] < YetiX.sliceMax
            && YetiX.atom[at2].xf[2]   > YetiX.sliceMin);
      }

      if (!slice1 || ! slice2)                 // Could be a slice.
      {
        continue flag;
      }
      
      if(! YetiX.atom[at1].clip || !YetiX.atom[at2].clip)
      {
        continue flag;
      }

      gl2.glVertex3d(YetiX.atom[at1].xf[0],YetiX.atom[at1].xf[1],YetiX.atom[at1].xf[2]);

        gl2.glVertex3d(YetiX.atom[at2].xf[0],YetiX.atom[at2].xf[1],YetiX.atom[at2].xf[2]);
    }

    // Stipple is switched off so that later lines are solid, and lighting is restored for what is
    // drawn next. The line width is left at nonbondLineWidth.
    gl2.glEnd();
    gl2.glDisable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LIGHTING);
  }
 
  /**
   * Draws constrainedList exactly as drawNonbonded draws its list, with the constrainedColorIndex
   * colour but the same nonbondLineWidth width and stipple.
   */
  private static void drawConstrained(GL2 gl2)
  /*****************************************

    Draw constrained distances.

   *****************************************/

  {
    int    n;
    float  gray;
    int    ind;
    boolean slice1 = true, slice2 = true;

    gl2.glDisable(GL2.GL_LIGHTING);
    gl2.glLineWidth(YetiX.nonbondLineWidth);
    gl2.glLineStipple(2, (short) 0xAAAA);
    gl2.glEnable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LINE_SMOOTH);

    gl2.glBegin(GL2.GL_LINES);

    if (YetiX.anaglyphFlag)
    {
      gray = YetiX.col[YetiX.constrainedColorIndex][0] * 0.299f + YetiX.col[YetiX.constrainedColorIndex][1] * 0.587f + YetiX.col[YetiX.constrainedColorIndex][2] * 0.114f;
      gl2.glColor4f(gray, gray, gray, 1f); // Set line colour
    }
    else
    {
      ind = YetiX.constrainedColorIndex;
      gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
    }

    PairList bl = null;
    int at1;
    int at2;

    flag:
    for (n=0; n<YetiX.constrainedList.size(); n++)
    {
      bl = YetiX.constrainedList.get(n);
      at1 = bl.nat1;
      at2 = bl.nat2;
      
      if (YetiX.workingSetFlag)                    //  If a working set
      {
        if(!YetiX.atom[at1].workingSet
            || !YetiX.atom[at2].workingSet)
        {
          continue flag;
        }
      }

      if (YetiX.whichStereo == 2)
      {
        if (YetiX.atom[at1].xp > YetiX.halfWidth - 5f 
            || YetiX.atom[at2].xp > YetiX.halfWidth - 5f)
        {
          continue flag;
        }
      }

      if (YetiX.whichStereo == 3)
      {
        if (YetiX.atom[at1].xp < YetiX.halfWidth + 5f
            || YetiX.atom[at2].xp < YetiX.halfWidth + 5f)
        {
          continue flag;
        }
      }

      if (YetiX.sliceFlag)                         // Could be a slice.
      {
        slice1 = (YetiX.atom[at1].xf[2] < YetiX.sliceMax
            && YetiX.atom[at1].xf[2]   > YetiX.sliceMin);
        slice2 = (YetiX.atom[at2].xf[2] < YetiX.sliceMax
            && YetiX.atom[at2].xf[2]   > YetiX.sliceMin);
      }

      if (!slice1 || ! slice2)                 // Could be a slice.
      {
        continue flag;
      }
      
      if(! YetiX.atom[at1].clip || !YetiX.atom[at2].clip)
      {
        continue flag;
      }

      gl2.glVertex3d(YetiX.atom[at1].xf[0],YetiX.atom[at1].xf[1],YetiX.atom[at1].xf[2]);

        gl2.glVertex3d(YetiX.atom[at2].xf[0],YetiX.atom[at2].xf[1],YetiX.atom[at2].xf[2]);
    }

    gl2.glEnd();
    gl2.glDisable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LIGHTING);
  }
  /**
   * Draws a lit blue sphere of radius 0.2 at atom rotCenter. It is skipped when that atom is off
   * the current stereo half, and no working-set, slice or clip test is applied.
   */
  private static void drawRotCenter(GL2 gl2)
  /*******************************************

      Draw a sphere at the rotation centre.

  ***********************************************/

  {
    int     at;
    double  radius = 0.2;
    float   gray;
    GLUquadric objSphere;
    int     ind;

    // rotCenter must be a valid atom index; drawNormal calls this only when it is nonzero.
    at = YetiX.rotCenter;

    if (YetiX.whichStereo == 2)
    {
      if (YetiX.atom[at].xp > YetiX.halfWidth - 5f)
      {
        return;
      }
    }

    else if (YetiX.whichStereo == 3)
    {
      if (YetiX.atom[at].xp < YetiX.halfWidth + 5f)
      {
        return;
      }
    }

    gl2.glColorMaterial(GL2.GL_FRONT_AND_BACK,GL2.GL_AMBIENT_AND_DIFFUSE);
    gl2.glEnable(GL2.GL_COLOR_MATERIAL);
    gl2.glEnable(GL2.GL_LIGHTING);

    if (YetiX.anaglyphFlag)
    {
      ind = findColor("blue");
      gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1] * 0.587f + YetiX.col[ind][2] * 0.114f;
      gl2.glColor4f(gray, gray, gray, 1f);
    }

    else
    {
      ind = findColor("blue");
      gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
    }

    gl2.glMatrixMode(GL2.GL_MODELVIEW);
    gl2.glPushMatrix();
    gl2.glTranslated(YetiX.atom[at].xf[0], YetiX.atom[at].xf[1],YetiX.atom[at].xf[2]);

    objSphere = glu.gluNewQuadric();
    glu.gluSphere(objSphere, radius, 10, 10);
    gl2.glPopMatrix();
  }
  
  /**
   * Adds four vertices, forming two segments that meet at the midpoint of torsAtom2 and torsAtom3.
   * It opens no batch of its own, so it works only inside an open glBegin(GL_LINES) block, as
   * drawLineBonds provides.
   */
  private static void drawTorsion(GL2 gl2)
  /*****************************************

      Draws the torsion bond, first half in cyan.

  ******************************************/

  {
    double xm[] = new double[3];
    int    k;
    float  gray;
    int    ind;

    DisplayAtom a2 = YetiX.torsAtom2;
    DisplayAtom a3 = YetiX.torsAtom3;
    for (k = 0; k < 3; k++)
    {
      // torsAtom2 and torsAtom3 must be non-null whenever torsionFlag is set, or these reads throw
      // NullPointerException.
      xm[k] = (YetiX.torsAtom2.xf[k] + YetiX.torsAtom3.xf[k]) / 2.0;
    }
    //
    //    Draw first half of diagonal.
    //
    if (YetiX.anaglyphFlag)
    {
      ind = findColor("cyan");
      gray = YetiX.col[ind][0] * 0.299f + YetiX.col[ind][1] * 0.587f + YetiX.col[ind][2] * 0.114f;
      gl2.glColor4f(gray, gray, gray, 1f);
    }
    else
    {
      ind = findColor("cyan");
      gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
    }

    // The cyan half runs from torsAtom3 to the midpoint; the other half, from the midpoint to
    // torsAtom2, takes torsAtom2's palette colour.
    gl2.glVertex3d(YetiX.torsAtom3.xf[0],YetiX.torsAtom3.xf[1],YetiX.torsAtom3.xf[2]);
    gl2.glVertex3d(xm[0],xm[1],xm[2]);

    //
    //   Draw second half of diagonal.
    //
    if (YetiX.anaglyphFlag)
    {
      gray = YetiX.col[YetiX.torsAtom2.color][0] * 0.299f + YetiX.col[YetiX.torsAtom2.color][1] * 0.587f + YetiX.col[YetiX.torsAtom2.color][2] * 0.114f;
      gl2.glColor4f(gray, gray, gray, 1f);
    }
    else
    {
      ind = YetiX.torsAtom2.color;
      gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
    }

    gl2.glVertex3d(xm[0],xm[1],xm[2]);
    gl2.glVertex3d(YetiX.torsAtom2.xf[0],YetiX.torsAtom2.xf[1],YetiX.torsAtom2.xf[2]);
  }
  
  
  /**
   * Compares object references, not coordinates, and accepts the pair in either order: (torsAtom2,
   * torsAtom3) and (torsAtom3, torsAtom2) both give true.
   */
  private static boolean testTorsionBond(DisplayAtom at1, DisplayAtom at2)
  /************************************************************************

      Returns true if at1 and at2 define a torsion bond.

  *************************************************************************/

  {
    if (at1 == YetiX.torsAtom2 && at2 == YetiX.torsAtom3 ||
        at1 == YetiX.torsAtom3 && at2 == YetiX.torsAtom2)
    {
      return true;
    }

    return false;
  }  
  
  /**
   * Draws stippled lines for the hbondList pairs in the hbondColorIndex colour at hbondLineWidth,
   * with the same per-pair filters as drawNonbonded, so both atoms must be visible.
   */
  private static void drawHydrogenBonds(GL2 gl2)
  /*****************************************

      Draw hydrogen bonds.  
      
   *****************************************/

  {
    int    n;
    float  gray;
    int    ind;
    boolean slice1 = true, slice2 = true;
    
    gl2.glDisable(GL2.GL_LIGHTING);
    gl2.glLineWidth(YetiX.hbondLineWidth);
    gl2.glLineStipple(2, (short) 0xAAAA);
    gl2.glEnable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LINE_SMOOTH);

    gl2.glBegin(GL2.GL_LINES);

    if (YetiX.anaglyphFlag)
    {
      gray = YetiX.col[YetiX.hbondColorIndex][0] * 0.299f + YetiX.col[YetiX.hbondColorIndex][1] * 0.587f + YetiX.col[YetiX.hbondColorIndex][2] * 0.114f;
      gl2.glColor4f(gray, gray, gray, 1f); // Set line colour
    }
    else
    {
      ind = YetiX.hbondColorIndex;
      gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
    }

    PairList hb = null;
    int at1;
    int at2;

    flag:
    for (n=0; n<YetiX.hbondList.size(); n++)
    {
      hb = YetiX.hbondList.get(n);
      at1 = hb.nat1;
      at2 = hb.nat2;

      if (YetiX.workingSetFlag)                    //  If a working set
      {
        if(!YetiX.atom[at1].workingSet
            || !YetiX.atom[at2].workingSet)
        {
          continue flag;
        }
      }

      if (YetiX.whichStereo == 2)
      {
        if (YetiX.atom[at1].xp > YetiX.halfWidth - 5f 
            || YetiX.atom[at2].xp > YetiX.halfWidth - 5f)
        {
          continue flag;
        }
      }

      if (YetiX.whichStereo == 3)
      {
        if (YetiX.atom[at1].xp < YetiX.halfWidth + 5f
            || YetiX.atom[at2].xp < YetiX.halfWidth + 5f)
        {
          continue flag;
        }
      }

      if (YetiX.sliceFlag)                         // Could be a slice.
      {
        slice1 = (YetiX.atom[at1].xf[2] < YetiX.sliceMax
            && YetiX.atom[at1].xf[2]   > YetiX.sliceMin);
        slice2 = (YetiX.atom[at2].xf[2] < YetiX.sliceMax
            && YetiX.atom[at2].xf[2]   > YetiX.sliceMin);
      }

      if (!slice1 || ! slice2)                 // Could be a slice.
      {
        continue flag;
      }
      
      if(! YetiX.atom[at1].clip || !YetiX.atom[at2].clip)
      {
        continue flag;
      }

      gl2.glVertex3d(YetiX.atom[at1].xf[0],YetiX.atom[at1].xf[1],YetiX.atom[at1].xf[2]);

        gl2.glVertex3d(YetiX.atom[at2].xf[0],YetiX.atom[at2].xf[1],YetiX.atom[at2].xf[2]);
    }

    gl2.glEnd();
    gl2.glDisable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LIGHTING);
  }

  /**
   * Draws hydrophobicList the same way as the hydrogen bonds, using hydColorIndex and hydLineWidth
   * instead.
   */
  private static void drawHydrophobicContacts(GL2 gl2)
  /*************************************************

      Draw hydrophobic contacts.  

   *************************************************/

  {
    int    n;
    float  gray;
    int    ind;
    boolean slice1 = true, slice2 = true;
    
    gl2.glDisable(GL2.GL_LIGHTING);
    gl2.glLineWidth(YetiX.hydLineWidth);
    gl2.glLineStipple(2, (short) 0xAAAA);
    gl2.glEnable(GL2.GL_LINE_STIPPLE);  
    gl2.glEnable(GL2.GL_LINE_SMOOTH);  

    gl2.glBegin(GL2.GL_LINES);

    if (YetiX.anaglyphFlag)
    {
      gray = YetiX.col[YetiX.hydColorIndex][0] 
                  * 0.299f + YetiX.col[YetiX.hydColorIndex][1] 
                      * 0.587f + YetiX.col[YetiX.hydColorIndex][2] * 0.114f;
      gl2.glColor4f(gray, gray, gray, 1f); // Set line colour
    }
    else
    {
      ind = YetiX.hydColorIndex;
      gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],
          YetiX.col[ind][3]);
    }

    PairList hb = null;
    int at1;
    int at2;

    flag:
    for (n=0; n<YetiX.hydrophobicList.size(); n++)
    {
      hb = YetiX.hydrophobicList.get(n);
      at1 = hb.nat1;
      at2 = hb.nat2;

      if (YetiX.workingSetFlag)                    //  If a working set
      {
        if(!YetiX.atom[at1].workingSet
            || !YetiX.atom[at2].workingSet)
        {
          continue flag;
        }
      }

      if (YetiX.whichStereo == 2)
      {
        if (YetiX.atom[at1].xp > YetiX.halfWidth - 5f 
            || YetiX.atom[at2].xp > YetiX.halfWidth - 5f)
        {
          continue flag;
        }
      }

      if (YetiX.whichStereo == 3)
      {
        if (YetiX.atom[at1].xp < YetiX.halfWidth + 5f
            || YetiX.atom[at2].xp < YetiX.halfWidth + 5f)
        {
          continue flag;
        }
      }

      if (YetiX.sliceFlag)                           // Could be a slice.
      {
        slice1 = (YetiX.atom[at1].xf[2] < YetiX.sliceMax
            && YetiX.atom[at1].xf[2]   > YetiX.sliceMin);
        slice2 = (YetiX.atom[at2].xf[2] < YetiX.sliceMax
            && YetiX.atom[at2].xf[2]   > YetiX.sliceMin);
      }

      if (!slice1 || ! slice2)                 // Could be a slice.
      {
        continue flag;
      }
      
      if(! YetiX.atom[at1].clip || !YetiX.atom[at2].clip)
      {
        continue flag;
      }

      gl2.glVertex3d(YetiX.atom[at1].xf[0],YetiX.atom[at1].xf[1],YetiX.atom[at1].xf[2]);

        gl2.glVertex3d(YetiX.atom[at2].xf[0],YetiX.atom[at2].xf[1],YetiX.atom[at2].xf[2]);
    }

    gl2.glEnd();
    gl2.glDisable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LIGHTING);
  }
  /**************************************************************************************

     Draw neighbour distances (from general distance calculation)

   **************************************************************************************/

  public static void drawNeighbourDistances(GL2 gl2)
  /*************************************************

      Draw neighbour distances.  

   *************************************************/

  {
    // Public, unlike the other overlays, and not called from the draw methods of this class. It
    // draws the neighbourList pairs stippled at nonbondLineWidth in fixed palette entry 14, with
    // the same per-pair filters.
    int    n;
    float  gray;
    int    ind;
    boolean slice1 = true, slice2 = true;
    
    gl2.glDisable(GL2.GL_LIGHTING);
    gl2.glLineWidth(YetiX.nonbondLineWidth);
    gl2.glLineStipple(2, (short) 0xAAAA);
    gl2.glEnable(GL2.GL_LINE_STIPPLE);  
    gl2.glEnable(GL2.GL_LINE_SMOOTH);  

    gl2.glBegin(GL2.GL_LINES);

    if (YetiX.anaglyphFlag)
    {
      gray = YetiX.col[14][0] * 0.299f + YetiX.col[14][1] 
          * 0.587f + YetiX.col[14][2] * 0.114f;
      gl2.glColor4f(gray, gray, gray, 1f); // Set line colour
    }
    else
    {
      ind = 14;
      gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],
          YetiX.col[ind][3]);
    }

    PairList bl = null;
    int at1;
    int at2;

    flag:
    for (n=0; n<YetiX.neighbourList.size(); n++)
    {
      bl = YetiX.neighbourList.get(n);
      at1 = bl.nat1;
      at2 = bl.nat2;

      if (YetiX.workingSetFlag)                    //  If a working set
      {
        if(!YetiX.atom[at1].workingSet
            || !YetiX.atom[at2].workingSet)
        {
          continue flag;
        }
      }

      if (YetiX.whichStereo == 2)
      {
        if (YetiX.atom[at1].xp > YetiX.halfWidth - 5f 
            || YetiX.atom[at2].xp > YetiX.halfWidth - 5f)
        {
          continue flag;
        }
      }

      if (YetiX.whichStereo == 3)
      {
        if (YetiX.atom[at1].xp < YetiX.halfWidth + 5f
            || YetiX.atom[at2].xp < YetiX.halfWidth + 5f)
        {
          continue flag;
        }
      }

      if (YetiX.sliceFlag)                         // Could be a slice.
      {
        slice1 = (YetiX.atom[at1].xf[2] < YetiX.sliceMax
            && YetiX.atom[at1].xf[2]   > YetiX.sliceMin);
        slice2 = (YetiX.atom[at2].xf[2] < YetiX.sliceMax
            && YetiX.atom[at2].xf[2]   > YetiX.sliceMin);
      }

      if (!slice1 || ! slice2)                 // Could be a slice.
      {
        continue flag;
      }
      
      if(! YetiX.atom[at1].clip || !YetiX.atom[at2].clip)
      {
        continue flag;
      }

      gl2.glVertex3d(YetiX.atom[at1].xf[0],YetiX.atom[at1].xf[1],YetiX.atom[at1].xf[2]);
        gl2.glVertex3d(YetiX.atom[at2].xf[0],YetiX.atom[at2].xf[1],YetiX.atom[at2].xf[2]);
    }

    gl2.glEnd();
    gl2.glDisable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LIGHTING);
  }

  /**
   * Tests every unordered atom pair once, since m starts at n+1, so numat atoms give
   * numat(numat−1)/2 tests per frame. Receptor-only pairs and pairs sharing an origno are skipped
   * before the geometric filters.
   */
  private static void bumpCheck(GL2 gl2)
  /**************************************

    Bump checks.
    
   **************************************/

  {
    int            n, m;
    DisplayAtom    at1, at2;
    double         d, d2crit1, d2crit2, d2crit3, dmax;
    int ind;
    boolean slice1 = true, slice2 = true;

    gl2.glDisable(GL2.GL_LIGHTING);
    gl2.glLineWidth(1.5f);
    gl2.glLineStipple(2, (short) 0xAAAA);
    gl2.glEnable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LINE_SMOOTH);

    gl2.glBegin(GL2.GL_LINES);

    for (n = 1; n <= YetiX.numat; n++)
    {
      at1 = YetiX.atom[n];

      for (m = n + 1; m <= YetiX.numat; m++)
      {
        at2 = YetiX.atom[m];

        if (at1.isRec && at2.isRec)
        {
          continue;
        }

        if(at1.origno == at2.origno)
        {
          continue;
        }

        if (YetiX.whichStereo == 2)
        {
          if (at1.xp > YetiX.halfWidth - 5f
              || at2.xp > YetiX.halfWidth - 5f)
          {
            continue;
          }
        }
        else if (YetiX.whichStereo == 3)
        {
          if (at1.xp < YetiX.halfWidth + 5f
              || at2.xp < YetiX.halfWidth + 5f)
          {
            continue;
          }
        }

        //  if working set and one not in set, skip

        if (YetiX.workingSetFlag)
        {
          if (!at1.workingSet || !at2.workingSet)
          {
            continue;
          }
        }

        if (YetiX.sliceFlag)                       // Could be a slice.
        {
          slice1 = (at1.xf[2] < YetiX.sliceMax
              && at1.xf[2]   > YetiX.sliceMin);
          slice2 = (at2.xf[2] < YetiX.sliceMax
              && at2.xf[2]   > YetiX.sliceMin);
        }

        if (!slice1 || ! slice2)                 // Could be a slice.
        {continue;}
        
        if(!at1.clip || !at2.clip)
          {continue;}

        // dmax scales the summed vdw values by bumpFact, and the three bands are below dmax, below
        // 0.75·dmax and below 0.5·dmax. Example: vdw 1.7 and 1.5 with bumpFact 0.8 give limits
        // 2.56, 1.92 and 1.28, so a distance of 1.5 is drawn in yellow.
        dmax = (at1.vdw + at2.vdw) * YetiX.bumpFact;
        d2crit1 = dmax;

      
        d2crit2 = dmax * 0.75d;
      
        d2crit3 = dmax * 0.5d;
        d = distance(at1, at2);

        //
        //  Draw a line in red for severe bumps, in yellow or green
        //  for milder ones.
        //
        if (d < d2crit3)
        {
          // The tests run from the tightest band outward, so each pair gets at most one line, in
          // its most severe colour; pairs at dmax or farther get none.
          ind = findColor("red");
          gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          gl2.glVertex3d(at1.xf[0],at1.xf[1],at1.xf[2]);

          gl2.glVertex3d(at2.xf[0],at2.xf[1],at2.xf[2]);
        }

        else if (d < d2crit2)
        {
          ind = findColor("yellow");
          gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          gl2.glVertex3d(at1.xf[0],at1.xf[1],at1.xf[2]);

          gl2.glVertex3d(at2.xf[0],at2.xf[1],at2.xf[2]);
        }
        else if (d < d2crit1)
        {
          ind = findColor("green");
          gl2.glColor4f(YetiX.col[ind][0], YetiX.col[ind][1], YetiX.col[ind][2], YetiX.col[ind][3]);
          gl2.glVertex3d(at1.xf[0],at1.xf[1],at1.xf[2]);

          gl2.glVertex3d(at2.xf[0],at2.xf[1],at2.xf[2]);
        }
      }
    }

    gl2.glEnd();
    gl2.glDisable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LIGHTING);
  }
  
  /**
   * Walks the metal list from rootmetl and, for each entry with nonzero cortyp, draws up to six
   * stippled lines from meset1[nm][m][0] to meset1[nm][m][1]. A base colour comes from cotype, and
   * partners matching the nae or nax entries then override it.
   */
  static private void drawMetal(GL2 gl2)
  /************************************

     Draw metal bonds.

   ***********************************/

  {
    int nm, m;
    float  gray;
    int    ind;
    boolean slice1 = true, slice2 = true;
    
    gl2.glDisable(GL2.GL_LIGHTING);
    gl2.glLineWidth(YetiX.metalLineWidth);
    gl2.glLineStipple(2, (short) 0xAAAA);
    gl2.glEnable(GL2.GL_LINE_STIPPLE);           //  Use a line stipple
    gl2.glEnable(GL2.GL_LINE_SMOOTH);		       // Enable line smoothing

    gl2.glBegin(GL2.GL_LINES);

    nm = 0;

    for (MetalList pm = YetiX.rootmetl; pm != null; pm = pm.next)
    {
      // nm counts only the entries with nonzero cortyp and starts at 1, so it indexes meset1,
      // cotype, nae1, nae2, nax1 and nax2 by position among those entries alone.
      if(pm.cortyp != 0)
      {
        nm++;

        for (m = 0; m < 6; m++)
        {
          // A zero partner index marks an unused slot, which gets no colour change and no line.
          if(YetiX.meset1[nm][m][1] == 0)
          {
            continue;
          }

          // Base colour: th and spl give green, sqp and tbp give magenta, and oh gives yellow; any
          // other cotype keeps whatever colour was set last. cotype[nm] must be non-null, since
          // equals is called on it.
          if(YetiX.cotype[nm].equals("th"))
          {
            if (YetiX.anaglyphFlag)
            {
              ind = findColor("green");
              gray = YetiX.col[ind][0] * 0.299f
                  + YetiX.col[ind][1] * 0.587f
                  + YetiX.col[ind][2] * 0.144f;
              gl2.glColor4f(gray, gray, gray, 1f);         // Set line colour to green
            }
            else
            {
              ind = findColor("green");
              gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
            }
          }

          else if(YetiX.cotype[nm].equals("spl"))
          {
            if (YetiX.anaglyphFlag)
            {
              ind = findColor("green");
              gray = YetiX.col[ind][0] * 0.299f
                  + YetiX.col[ind][1] * 0.587f
                  + YetiX.col[ind][2] * 0.144f;
              gl2.glColor4f(gray, gray, gray, 1f);        
            }
            else
            {
              ind = findColor("green");
              gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
            }
          }
           
          else if(YetiX.cotype[nm].equals("sqp"))
          {
            if (YetiX.anaglyphFlag)
            {
              ind = findColor("magenta");
              gray = YetiX.col[ind][0] * 0.299f 
                  + YetiX.col[ind][1] * 0.587f
                  + YetiX.col[ind][2] * 0.144f;
              gl2.glColor4f(gray, gray, gray, 1f);  
            }
            else
            {
              ind = findColor("magenta");
              gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
            }
          }
          
          else if(YetiX.cotype[nm].equals("tbp"))
          {
            if (YetiX.anaglyphFlag)
            {
              ind = findColor("magenta");
              gray = YetiX.col[ind][0] * 0.299f 
                  + YetiX.col[ind][1] * 0.587f
                  + YetiX.col[ind][2] * 0.144f;
              gl2.glColor4f(gray, gray, gray, 1f); 
            }
            else
            {
              ind = findColor("magenta");
              gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
            }
          }
        
          else if(YetiX.cotype[nm].equals("oh"))
          {
            if (YetiX.anaglyphFlag)
            {
              ind = findColor("yellow");
              gray = YetiX.col[ind][0] * 0.299f 
                  + YetiX.col[ind][1] * 0.587f 
                  + YetiX.col[ind][2] * 0.144f;
              gl2.glColor4f(gray, gray, gray, 1f);         // Set line colour to yellow
            }
            else
            {
              ind = findColor("yellow");
              gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
            }
          }
          
          // For spl, a partner equal to nae1 or nae2 turns skyblue. For oh, a partner equal to
          // nax1 or nax2 turns skyblue, then one equal to nae1 or nae2 turns red, so red wins if
          // both match. Every other type uses only the nax1/nax2 skyblue rule.
          if(YetiX.cotype[nm].equals("spl"))
          {
            if(YetiX.nae1[nm] == YetiX.meset1[nm][m][1])
              {
                if (YetiX.anaglyphFlag)
                {
                  ind = findColor("skyblue");
                  gray = YetiX.col[ind][0] * 0.299f
                      + YetiX.col[ind][1] * 0.587f
                      + YetiX.col[ind][2] * 0.144f;
                  gl2.glColor4f(gray, gray, gray, 1f);
                }
                else
                {
                  ind = findColor("skyblue");
                  gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
                }
              }
              
              else if(YetiX.nae2[nm] == YetiX.meset1[nm][m][1])
              {
                if (YetiX.anaglyphFlag)
                {
                  ind = findColor("skyblue");
                  gray = YetiX.col[ind][0] * 0.299f
                      + YetiX.col[ind][1] * 0.587f
                      + YetiX.col[ind][2] * 0.144f;
                  gl2.glColor4f(gray, gray, gray, 1f);
                }
                else
                {
                  ind = findColor("skyblue");
                  gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
                }
              }
          }
          
          else if(YetiX.cotype[nm].equals("oh"))
          {
            if(YetiX.nax1[nm] == YetiX.meset1[nm][m][1])
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("skyblue");
                gray = YetiX.col[ind][0] * 0.299f
                    + YetiX.col[ind][1] * 0.587f
                    + YetiX.col[ind][2] * 0.144f;
                gl2.glColor4f(gray, gray, gray, 1f);
              }
              else
              {
                ind = findColor("skyblue");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }
            
            else if(YetiX.nax2[nm] == YetiX.meset1[nm][m][1])
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("skyblue");
                gray = YetiX.col[ind][0] * 0.299f
                    + YetiX.col[ind][1] * 0.587f
                    + YetiX.col[ind][2] * 0.144f;
                gl2.glColor4f(gray, gray, gray, 1f);
              }
              else
              {
                ind = findColor("skyblue");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }
            
            if(YetiX.nae1[nm] == YetiX.meset1[nm][m][1])
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("red");
                gray = YetiX.col[ind][0] * 0.299f
                    + YetiX.col[ind][1] * 0.587f
                    + YetiX.col[ind][2] * 0.144f;
                gl2.glColor4f(gray, gray, gray, 1f);
              }
              else
              {
                ind = findColor("red");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }
            
            else if(YetiX.nae2[nm] == YetiX.meset1[nm][m][1])
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("red");
                gray = YetiX.col[ind][0] * 0.299f
                    + YetiX.col[ind][1] * 0.587f
                    + YetiX.col[ind][2] * 0.144f;
                gl2.glColor4f(gray, gray, gray, 1f);
              }
              else
              {
                ind = findColor("red");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }
          }
          
          else
          {
            if(YetiX.nax1[nm] == YetiX.meset1[nm][m][1])
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("skyblue");
                gray = YetiX.col[ind][0] * 0.299f
                    + YetiX.col[ind][1] * 0.587f
                    + YetiX.col[ind][2] * 0.144f;
                gl2.glColor4f(gray, gray, gray, 1f);
              }
              else
              {
                ind = findColor("skyblue");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }
            
            else if(YetiX.nax2[nm] == YetiX.meset1[nm][m][1])
            {
              if (YetiX.anaglyphFlag)
              {
                ind = findColor("skyblue");
                gray = YetiX.col[ind][0] * 0.299f
                    + YetiX.col[ind][1] * 0.587f
                    + YetiX.col[ind][2] * 0.144f;
                gl2.glColor4f(gray, gray, gray, 1f);
              }
              else
              {
                ind = findColor("skyblue");
                gl2.glColor4f(YetiX.col[ind][0],YetiX.col[ind][1],YetiX.col[ind][2],YetiX.col[ind][3]);
              }
            }
          }

          // The colour is chosen before the visibility tests, but glColor only affects vertices
          // emitted after it, so a slot that is then skipped draws nothing.
          int at1 = YetiX.meset1[nm][m][0];
          int at2 = YetiX.meset1[nm][m][1];
          
          if (YetiX.workingSetFlag)                    //  If a working set
          {
            if(!YetiX.atom[at1].workingSet
                || !YetiX.atom[at2].workingSet)
            {
              continue;
            }
          }

          if (YetiX.whichStereo == 2)
          {
            if (YetiX.atom[at1].xp > YetiX.halfWidth - 5f 
                || YetiX.atom[at2].xp > YetiX.halfWidth - 5f)
            {
              continue;
            }
          }

          if (YetiX.whichStereo == 3)
          {
            if (YetiX.atom[at1].xp < YetiX.halfWidth + 5f
                || YetiX.atom[at2].xp < YetiX.halfWidth + 5f)
            {
              continue ;
            }
          }

          if (YetiX.sliceFlag)                         // Could be a slice.
          {
            slice1 = (YetiX.atom[at1].xf[2] < YetiX.sliceMax
                && YetiX.atom[at1].xf[2]   > YetiX.sliceMin);
            slice2 = (YetiX.atom[at2].xf[2] < YetiX.sliceMax
                && YetiX.atom[at2].xf[2]   > YetiX.sliceMin);
          }

          if (!slice1 || ! slice2)                 // Could be a slice.
          {
            continue;
          }
          
          if(! YetiX.atom[at1].clip || !YetiX.atom[at2].clip)
          {
            continue;
          }

          gl2.glVertex3d(YetiX.atom[at1].xf[0],YetiX.atom[at1].xf[1],YetiX.atom[at1].xf[2]);

            gl2.glVertex3d(YetiX.atom[at2].xf[0],YetiX.atom[at2].xf[1],YetiX.atom[at2].xf[2]);

        }
      }
    }

    gl2.glEnd();
    gl2.glDisable(GL2.GL_LINE_STIPPLE);
    gl2.glEnable(GL2.GL_LIGHTING);
  }
  

  /**
   * Only xf[0] and xf[2] change, by x' = x·cos − z·sin and z' = x·sin + z·cos taken relative to
   * (xCent, zCent). Unlike rotateAroundY, this leaves dc and rot as they are. Example: rot 90
   * moves an atom at (xCent+1, y, zCent) to (xCent, y, zCent+1).
   */
  public static void stereoRotation(double rot)
  /*******************************************************

     Rotates the display coordinates about the y axis
     through the centre by rot degrees.

   *******************************************************/

  {
    double be, cb, sb,xc, zc, xt, zt;
    int    n;


    // Converts degrees to radians as 2π·rot/360, so rot 90 gives π/2.
    be = 2d * Math.PI * rot / 360d;
    cb = Math.cos(be);
    sb = Math.sin(be);

    xc = YetiX.xCent;
    zc = YetiX.zCent;

    for (n = 1; n <= YetiX.numat; n++)
    {
      xt = YetiX.atom[n].xf[0] - xc;
      zt = YetiX.atom[n].xf[2] - zc;
      YetiX.atom[n].xf[0] = xt * cb - zt * sb + xc;
      YetiX.atom[n].xf[2] = xt * sb + zt * cb + zc;
    }
  }


  /**
   * Has two modes. With moveAll false, only the coords entries selAtomStart to selAtomEnd turn
   * about the coords of atom selAtomCtr, and then transferToDisplay is called. Otherwise every
   * atom's xf and dc turn about (yCent, zCent), and the same rotation is folded into rot through
   * mat and rotMat.
   */
  public static void rotateAroundX(double dx)
  /*******************************************

    Rotates the molecule, or the selected atoms,
    around the x axis

  ********************************************/

  {
    int    n;
    double al, ca, sa, x0, y0, z0, tx, ty, tz;

    if(!YetiX.moveAll)
    {
      // The pivot is read before the shift loop; selAtomCtr may fall inside the shifted range, and
      // reading it afterwards would give zero.
      x0 = YetiX.coords[YetiX.selAtomCtr][0];// Need to translate so that centre of
      // rotation is at origin
      y0 = YetiX.coords[YetiX.selAtomCtr][1];
      z0 = YetiX.coords[YetiX.selAtomCtr][2];

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        YetiX.coords[n][0] -= x0;
        YetiX.coords[n][1] -= y0;
        YetiX.coords[n][2] -= z0;
      }

      // The negated angle dx, in degrees, is split over three rotations about the coords x, y and
      // z axes, applied in that order and weighted by row 0 of rot; the same row drives moveX in
      // this mode. Example: if row 0 of rot is (1,0,0), only the first rotation turns, by −dx
      // degrees.
      al = -Math.PI * dx / 180d * YetiX.rot[0][0];

      // Rotate axis
      ca = Math.cos(al);
      sa = Math.sin(al);

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        // Both new components are computed from the old values before either is stored, which is
        // why the temporaries are needed.
        ty = YetiX.coords[n][1] * ca - YetiX.coords[n][2] * sa;
        tz = YetiX.coords[n][1] * sa + YetiX.coords[n][2] * ca;
        YetiX.coords[n][1] = ty;
        YetiX.coords[n][2] = tz;
      }

      al = -Math.PI * dx / 180d * YetiX.rot[0][1];
      ca = Math.cos(al);
      sa = Math.sin(al);

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        tx = YetiX.coords[n][2] * sa + YetiX.coords[n][0] * ca;
        tz = YetiX.coords[n][2] * ca - YetiX.coords[n][0] * sa;
        YetiX.coords[n][0] = tx;
        YetiX.coords[n][2] = tz;
      }

      al = -Math.PI * dx / 180d * YetiX.rot[0][2];
      ca = Math.cos(al);
      sa = Math.sin(al);

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        tx = YetiX.coords[n][0] * ca - YetiX.coords[n][1] * sa;
        ty = YetiX.coords[n][0] * sa + YetiX.coords[n][1] * ca;
        YetiX.coords[n][0] = tx;
        YetiX.coords[n][1] = ty;
      }

      // Shifting back puts the pivot atom where it was, so the selection turns about it rather
      // than about the origin.
      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        YetiX.coords[n][0] += x0;
        YetiX.coords[n][1] += y0;
        YetiX.coords[n][2] += z0;
      }

      YetiX.transferToDisplay();
      return;
    }

    // The whole-display angle has the opposite sign to the selected-atom branch. With dx 90, cos
    // is 0 and sin is 1, so an atom at (x, yCent+1, zCent) moves to (x, yCent, zCent−1).
    al = Math.PI * dx / 180d;
    ca = Math.cos(al);
    sa = Math.sin(al);

    for (n = 1; n <= YetiX.numat; n++)
    {
      ty = YetiX.atom[n].xf[1] - YetiX.yCent;
      tz = YetiX.atom[n].xf[2] - YetiX.zCent;
      YetiX.atom[n].xf[1] = ty * ca + tz * sa + YetiX.yCent;
      YetiX.atom[n].xf[2] = -ty * sa + tz * ca + YetiX.zCent;
    }

    // dc goes through the same rotation as the atoms, so it keeps its position relative to them.
    ty = YetiX.dc[1] - YetiX.yCent;
    tz = YetiX.dc[2] - YetiX.zCent;
    YetiX.dc[1] = ty * ca + tz * sa + YetiX.yCent;
    YetiX.dc[2] = -ty * sa + tz * ca + YetiX.zCent;

    // Rows 1 and 2 of mat hold exactly the coefficients used above for (y, z), so rotMat folds the
    // rotation just applied into rot.
    mat[0][0] = 1d;
    mat[0][1] = 0d;
    mat[0][2] = 0d;
    mat[1][0] = 0d;
    mat[1][1] = ca;
    mat[1][2] = sa;
    mat[2][0] = 0d;
    mat[2][1] = -sa;
    mat[2][2] = ca;
    rotMat();

  }


  /**
   * Has the same two modes as rotateAroundX. Row 1 of rot weights the selected-atom rotations, and
   * the whole display turns x and z about (xCent, zCent).
   */
  public static void rotateAroundY(double dy)
  /*******************************************

    Rotates the molecule, or the selected atoms,
    around the y axis

  ********************************************/

  {
    int    n;
    double x0, y0, z0, tx, ty, tz, be, cb, sb;

    if(!YetiX.moveAll)
    {
      x0 = YetiX.coords[YetiX.selAtomCtr][0];// Need to translate so that centre of
      // rotation is at origin
      y0 = YetiX.coords[YetiX.selAtomCtr][1];
      z0 = YetiX.coords[YetiX.selAtomCtr][2];

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        YetiX.coords[n][0] -= x0;
        YetiX.coords[n][1] -= y0;
        YetiX.coords[n][2] -= z0;
      }

      be = -Math.PI * (double) dy / 180d * YetiX.rot[1][0];

      // Rotate axis
      cb = Math.cos(be);
      sb = Math.sin(be);

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        ty = YetiX.coords[n][1] * cb - YetiX.coords[n][2] * sb;
        tz = YetiX.coords[n][1] * sb + YetiX.coords[n][2] * cb;
        YetiX.coords[n][1] = ty;
        YetiX.coords[n][2] = tz;
      }

      be = -Math.PI * (double) dy / 180d * YetiX.rot[1][1];
      cb = Math.cos(be);
      sb = Math.sin(be);

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        tx = YetiX.coords[n][2] * sb + YetiX.coords[n][0] * cb;
        tz = YetiX.coords[n][2] * cb - YetiX.coords[n][0] * sb;
        YetiX.coords[n][0] = tx;
        YetiX.coords[n][2] = tz;
      }

      be = -Math.PI * (double) dy / 180d * YetiX.rot[1][2];
      cb = Math.cos(be);
      sb = Math.sin(be);

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        tx = YetiX.coords[n][0] * cb - YetiX.coords[n][1] * sb;
        ty = YetiX.coords[n][0] * sb + YetiX.coords[n][1] * cb;
        YetiX.coords[n][0] = tx;
        YetiX.coords[n][1] = ty;
      }

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        YetiX.coords[n][0] += x0;
        YetiX.coords[n][1] += y0;
        YetiX.coords[n][2] += z0;
      }

      YetiX.transferToDisplay();
      return;
    }

    // Example: dy 90 moves an atom at (xCent+1, y, zCent) to (xCent, y, zCent+1). This is the
    // formula of stereoRotation, but here dc and rot follow the turn.
    be = Math.PI * (double) dy / 180d;
    cb = Math.cos(be);
    sb = Math.sin(be);

    for (n = 1; n <= YetiX.numat; n++)
    {
      tx = YetiX.atom[n].xf[0] - YetiX.xCent;
      tz = YetiX.atom[n].xf[2] - YetiX.zCent;
      YetiX.atom[n].xf[0] = tx * cb - tz * sb + YetiX.xCent;
      YetiX.atom[n].xf[2] = tx * sb + tz * cb + YetiX.zCent;
    }

    tx = YetiX.dc[0] - YetiX.xCent;
    tz = YetiX.dc[2] - YetiX.zCent;
    YetiX.dc[0] = tx * cb - tz * sb + YetiX.xCent;
    YetiX.dc[2] = tx * sb + tz * cb + YetiX.zCent;

    // mat matches the (x, z) coefficients used above, so rot records this turn.
    mat[0][0] = cb;
    mat[0][1] = 0d;
    mat[0][2] = -sb;
    mat[1][0] = 0d;
    mat[1][1] = 1d;
    mat[1][2] = 0d;
    mat[2][0] = sb;
    mat[2][1] = 0d;
    mat[2][2] = cb;
    rotMat();

  }


  /**
   * Has the same two modes. Row 2 of rot weights the selected-atom rotations, whose angle is not
   * negated here, and the whole display turns x and y about (xCent, yCent).
   */
  public static void rotateAroundZ(double dz)
  /*******************************************

    Rotates the molecule, or the selected atoms,
    around the z axis

  ********************************************/

  {
    int    n;
    double tx, ty, tz, ga, cg, sg, x0, y0, z0;

    if(!YetiX.moveAll)
    {
      x0 = YetiX.coords[YetiX.selAtomCtr][0];// Need to translate so that centre of
      // rotation is at origin
      y0 = YetiX.coords[YetiX.selAtomCtr][1];
      z0 = YetiX.coords[YetiX.selAtomCtr][2];

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        YetiX.coords[n][0] -= x0;
        YetiX.coords[n][1] -= y0;
        YetiX.coords[n][2] -= z0;
      }

      ga = Math.PI * (double) dz / 180d * YetiX.rot[2][0];

      // Rotate axis
      cg = Math.cos(ga);
      sg = Math.sin(ga);

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        ty = YetiX.coords[n][1] * cg - YetiX.coords[n][2] * sg;
        tz = YetiX.coords[n][1] * sg + YetiX.coords[n][2] * cg;
        YetiX.coords[n][1] = ty;
        YetiX.coords[n][2] = tz;
      }

      ga = Math.PI * (double) dz / 180d * YetiX.rot[2][1];
      cg = Math.cos(ga);
      sg = Math.sin(ga);

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        tx = YetiX.coords[n][2] * sg + YetiX.coords[n][0] * cg;
        tz = YetiX.coords[n][2] * cg - YetiX.coords[n][0] * sg;
        YetiX.coords[n][0] = tx;
        YetiX.coords[n][2] = tz;
      }

      ga = Math.PI * (double) dz / 180d * YetiX.rot[2][2];
      cg = Math.cos(ga);
      sg = Math.sin(ga);

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        tx = YetiX.coords[n][0] * cg - YetiX.coords[n][1] * sg;
        ty = YetiX.coords[n][0] * sg + YetiX.coords[n][1] * cg;
        YetiX.coords[n][0] = tx;
        YetiX.coords[n][1] = ty;
      }

      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        YetiX.coords[n][0] += x0;
        YetiX.coords[n][1] += y0;
        YetiX.coords[n][2] += z0;
      }

      YetiX.transferToDisplay();
      return;
    }

    // Example: dz 90 moves an atom at (xCent+1, yCent, z) to (xCent, yCent+1, z).
    ga = Math.PI * (double) dz / 180.d;
    cg = Math.cos(ga);
    sg = Math.sin(ga);

    for (n = 1; n <= YetiX.numat; n++)
    {
      tx = YetiX.atom[n].xf[0] - YetiX.xCent;
      ty = YetiX.atom[n].xf[1] - YetiX.yCent;
      YetiX.atom[n].xf[0] = tx * cg - ty * sg + YetiX.xCent;
      YetiX.atom[n].xf[1] = tx * sg + ty * cg + YetiX.yCent;
    }

    tx = YetiX.dc[0] - YetiX.xCent;
    ty = YetiX.dc[1] - YetiX.yCent;
    YetiX.dc[0] = tx * cg - ty * sg + YetiX.xCent;
    YetiX.dc[1] = tx * sg + ty * cg + YetiX.yCent;

    // mat matches the (x, y) coefficients used above, so rot records this turn.
    mat[0][0] = cg;
    mat[0][1] = -sg;
    mat[0][2] = 0d;
    mat[1][0] = sg;
    mat[1][1] = cg;
    mat[1][2] = 0d;
    mat[2][0] = 0d;
    mat[2][1] = 0d;
    mat[2][2] = 1d;
    rotMat();

  }


  /**
   * Computes b[i][j] = Σk mat[i][k]·rot[k][j] and then copies b into rot. The temporary b is
   * needed because every entry of rot is read for each sum, and writing rot in place would feed
   * updated values into later sums. Example: after turn M1 and then M2, rot holds M2·M1 times the
   * starting rot.
   */
  private static void rotMat()
  /***************************
    Multiplies mat by rot and stores the result in rot,
    so all subsequent rotations are relative to
    the current orientation.
  *****************************/

  {
    int    i, j, k;
    double b[][]  = new double[3][3];

    for (i = 0; i < 3; i++)
    {
      for (j = 0; j < 3; j++)
      {
        b[i][j] = 0d;

        for (k = 0; k < 3; k++)
        {
          b[i][j] += mat[i][k]* YetiX.rot[k][j];
        }
      }
    }

    for (i = 0; i < 3; i++)
    {
      for (j = 0; j < 3; j++)
      {
        YetiX.rot[i][j] = b[i][j];
      }
    }

  }


  /**
   * In selected-atom mode, the coords range moves by −dx along row 0 of rot, and then
   * transferToDisplay is called. Otherwise every atom's xf[0], dc[0], move[0] and xCent all drop
   * by dx together, so the rotation centre stays with the molecule. move[0] accumulates the shift
   * until centerAtom clears it.
   */
  public static void moveX(double dx)
  /*****************************************

    Moves the molecule, or the selected atoms,
    along the x axis.
  *****************************************/

  {
    int    n;

//
//   Move only the selected atoms.
//
    if(!YetiX.moveAll)
    {
      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        YetiX.coords[n][0] -= dx* YetiX.rot[0][0];
        YetiX.coords[n][1] -= dx* YetiX.rot[0][1];
        YetiX.coords[n][2] -= dx* YetiX.rot[0][2];
      }

      YetiX.transferToDisplay();
      return;
    }

    //           Move the whole display.

    for (n = 1; n <= YetiX.numat; n++)
    {
      YetiX.atom[n].xf[0] -= dx;
    }

    YetiX.dc[0] -= dx;
    YetiX.move[0] -= dx;
    YetiX.xCent -= dx;
  }


  /**
   * Works like moveX along y: row 1 of rot drives the selected-atom mode, and otherwise xf[1],
   * dc[1], move[1] and yCent are shifted together.
   */
  public static void moveY(double dy)
  /*****************************************

    Moves the molecule, or the selected atoms,
    along the y axis.

  *****************************************/

  {
    int    n;

    //
    //   Move only the selected atoms.
    //
    if(!YetiX.moveAll)
    {
      for (n = YetiX.selAtomStart; n <= YetiX.selAtomEnd; n++)
      {
        YetiX.coords[n][0] -= dy* YetiX.rot[1][0];
        YetiX.coords[n][1] -= dy* YetiX.rot[1][1];
        YetiX.coords[n][2] -= dy* YetiX.rot[1][2];
      }

      YetiX.transferToDisplay();
      return;
    }

    //           Move the whole display.

    for (n = 1; n <= YetiX.numat; n++)
    {
      YetiX.atom[n].xf[1] -= dy;
    }

    YetiX.dc[1] -= dy;
    YetiX.move[1] -= dy;
    YetiX.yCent -= dy;
  }


  /**
   * Takes one minimum and one maximum over all three coordinates of every atom together, not per
   * axis, and puts the slab's lower edge 0.1 below their midpoint. Example: values spanning −20 to
   * 30 give midpoint 5, so sliceMin is 4.9 and sliceMax is 4.9 + |slice|. With no atoms the start
   * values remain, the midpoint is 0 and sliceMin is −0.1.
   */
  public static void getSlice()
  /******************************

     Set the slice from the middle of the coordinate range.

  ******************************/

  {
    int    n;
    double tmin, tmax;

    tmin =  1.E10;
    tmax = -1.E10;

    DisplayAtom at;

    for (n = 1; n <= YetiX.numat; n++)
    {
      at = YetiX.atom[n];

      if (at.xf[0] > tmax)
      {
        tmax = at.xf[0];
      }

      if (at.xf[1] > tmax)
      {
        tmax = at.xf[1];
      }

      if (at.xf[2] > tmax)
      {
        tmax = at.xf[2];
      }

      if (at.xf[0] < tmin)
      {
        tmin = at.xf[0];
      }

      if (at.xf[1] < tmin)
      {
        tmin = at.xf[1];
      }

      if (at.xf[2] < tmin)
      {
        tmin = at.xf[2];
      }
    }

    YetiX.sliceMin = (tmax + tmin) / 2.d - 0.1;
    // Math.abs gives a negative slice setting the same thickness as a positive one, so sliceMax is
    // never below sliceMin; the draw code compares only xf[2] with the slab.
    YetiX.sliceMax = YetiX.sliceMin + Math.abs(YetiX.slice);
  }


  /**************************************************************************************

          Get clip atoms within a certain distance of an atom.

  **************************************************************************************/

  public static void getClipAtoms(int nat)
  /*************************************

       Gets clip Atoms within a certain distance of the
         current atom.

   *************************************/

  {

    double dist;
    DisplayAtom at1, at2;

    // Every atom's clip flag is rewritten: it is true when the distance to atom nat is strictly
    // less than clipRadius. So atom nat is included whenever clipRadius is positive, and an atom
    // exactly at clipRadius is left out. ReadFile.rotationCenters() runs once all the flags are
    // set.
    at2 = YetiX.atom[nat];

    for (int n = 1; n <= YetiX.numat; n++)
    {
      at1 = YetiX.atom[n];

      dist = Math.sqrt(Math.pow(at1.xf[0] - at2.xf[0], 2d) + Math.pow(at1.xf[1] - at2.xf[1], 2d) +
          Math.pow(at1.xf[2] - at2.xf[2], 2d));

      if (dist < YetiX.clipRadius)
      {
        at1.clip = true;
      }

      else
      {
        at1.clip = false;
      }
    }

    ReadFile.rotationCenters();
  }


  /**
   * Moves the mean position of the atoms whose origno equals findResNumber to the origin, shifting
   * every atom and dc by it and zeroing the three centre fields. With no matching atom it returns
   * before changing anything, including the scale.
   */
  public static void centerResidue()
  /********************************

     Centre on current residue.

   ********************************/

  {
    int    n, m, num;
    double sum[] = new double[3];

    for (m = 0; m < 3; m++)
    {
      sum[m] = 0d;
    }

    num = 0;

    for (n = 1; n <= YetiX.numat; n++)
    {
      if (YetiX.atom[n].origno == YetiX.findResNumber)
      {
        num++;

        for (m = 0; m < 3; m++)
        {
          sum[m] += YetiX.atom[n].xf[m];
        }
      }
    }

    if (num == 0)
    {
      return;
    }

    for (m = 0; m < 3; m++)
    {
      sum[m] /= (double) num;
    }

    for (n = 1; n <= YetiX.numat; n++)
    {
      for (m = 0; m < 3; m++)
      {
        YetiX.atom[n].xf[m] -= sum[m];
      }
    }

    YetiX.zCent = 0d;
    YetiX.yCent = 0d;
    YetiX.xCent = 0d;

    for (m = 0; m < 3; m++)
    {
      YetiX.dc[m] -= sum[m];
    }

    // The scale is multiplied rather than set, so each call shrinks it further; two calls leave
    // 0.36 of the starting value.
    YetiX.modelScale *= .6;
  }


  /**
   * Translates every atom and dc so that atom which lands at (0,0,0), clears move and the centre
   * fields, and redraws through canvas.display(). which must be a valid index into both arnum and
   * atom.
   */
  public static void centerAtom(int which)
  /***********************************************

     Centres the atom which in your current view.

   **********************************************/

  {
    int    i, nc,  ncent;
    int    whichRes;
    double xMin[] = new double[3];
    double xMax[] = new double[3];
    double st;

    for (i = 0; i < 3; i++)
    {
      xMin[i] = 1000000000000.d;
      xMax[i] = -1000000000000.d;
    }

    ncent   = which;                               // ncent is the atom to be centred/
    nc      = ncent;
    whichRes = YetiX.arnum[which][1];
    //
    //    Centre on XSUM --- coordinates at time of functional call.
    //
    for (i = 0; i < 3; i++)
    {
      // The position is copied into xsum before the shift loop; without the copy, atom which would
      // reach zero partway through and the atoms after it would not move.
      YetiX.xsum[i] = YetiX.atom[nc].xf[i];
      YetiX.move[i] = 0d;  // Remove any move.
    }

    YetiX.xCent = 0d;
    YetiX.yCent = 0d;
    YetiX.zCent = 0d;

    //            Shift the protein here..

    for (int n = 1; n <= YetiX.numat; n++)
    {
      for (i = 0; i < 3; i++)
      {
        YetiX.atom[n].xf[i] -= YetiX.xsum[i];

        st = YetiX.atom[n].xf[i];

        if (st > xMax[i])
        {
          xMax[i] = st;
        }

        if (st < xMin[i])
        {
          xMin[i] = st;
        }
      }
    }

    for (int n = 0; n < 3; n++)
    {
      YetiX.dc[n] -= YetiX.xsum[n];
    }


    YetiX.canvas.display();                               // Redraw the display

  }


  /****************************************************************************

     Centres the current ligand in the active model

   ****************************************************************************/

  public static boolean centerLigand()
  /**********************************************

     Centres the ligand in the active window and
      makes ligand atom closest to ligand centre
     the rotation and clip centre.

   **********************************************/

  {
    // Finds the ligand residue, shifts the structure by the mean position of its atoms, then
    // passes the ligand atom nearest that mean to centerAtom and stores it in ncent. It returns
    // false when there is nothing to centre, showing a dialog only when no ligand flag is found.
    int    nc, ilig;
    int    n, i, nlatom;
    double sum[] = new double[3];
    double centx, centy, centz;
    double dx, dy, dz, d2, d2min;

    nc   = 0;
    ilig = 0;

    //   Find out the ligand residue number.

    for (n = 1; n <= YetiX.natom; n++)
    {
      // Atoms 1 to natom are scanned; when several carry the flag, the residue number of the last
      // one wins, so only that ligand is centred.
      if (YetiX.arnum[n][10] != 0)             // Is a ligand so set ilig
      {
        ilig = YetiX.arnum[n][1];
      }
    }

    if (ilig == 0)
    {
      JOptionPane.showMessageDialog(null,
          "No ligand in this structure",
          "Information",
          JOptionPane.INFORMATION_MESSAGE);
      return false;
    }

    //      Now find the centre of the ligand and make this origin..

    for (i = 0; i < 3; i++)
    {
      sum[i] = 0d;
    }

    nlatom = 0;// nlatom counts # ligand atoms.

    for (n = 1; n <= YetiX.numat; n++)
    {
      // Ligand atoms are found by comparing atom[n].resno with the residue number read from
      // arnum[n][1].
      if (YetiX.atom[n].resno == ilig)             // belongs to the ligand
      {
        nlatom++;

        for (i = 0; i < 3; i++)
        {
          sum[i] += YetiX.atom[n].xf[i];
        }
      }
    }

    if (nlatom == 0)
    {
      return false;
    }

    centx = sum[0] / (double) nlatom;
    centy = sum[1] / (double) nlatom;
    centz = sum[2] / (double) nlatom;

    // Now find closest ligand atom to the ligand centre. This becomes the
    // new rotation centre.

    d2min = 1000000.d;

    // d2min starts at 1e6, so an atom is picked only if its squared distance to the mean is below
    // that, that is, within 1000 units. The strict < keeps the first of two equally close atoms.
    for (n = 1; n <= YetiX.numat; n++)
    {
      if (YetiX.atom[n].resno == ilig)
      {
        dx = YetiX.atom[n].xf[0] - centx;
        dy = YetiX.atom[n].xf[1] - centy;
        dz = YetiX.atom[n].xf[2] - centz;
        d2 = dx * dx + dy * dy + dz * dz;

        if (d2 < d2min)
        {
          nc   = n;
          d2min = d2;
        }
      }
    }

    YetiX.logText.append(String.format(" Centering structure on atom %d %s %d %s\n",
        nc,
        YetiX.atom[nc].at,
        YetiX.atom[nc].origno,
        YetiX.atom[nc].res));

    // After this division, sum equals (centx, centy, centz) from above.
    for (i = 0; i < 3; i++)
    {
      sum[i] /= (double) nlatom;
    }

    YetiX.xCent = 0d;
    YetiX.yCent = 0d;
    YetiX.zCent = 0d;

    for (i = 0; i < 3; i++)
    {
      YetiX.dc[i] -= sum[i];
    }

    for (n = 1; n <= YetiX.numat; n++)
    {
      for (i = 0; i < 3; i++)
      {
        YetiX.atom[n].xf[i] -= sum[i];
      }
    }

    // The scale is multiplied by 0.7, so repeated calls compound.
    YetiX.modelScale *= .7;

    // centerAtom subtracts nc's already shifted position, so the two shifts together move nc's
    // original position to the origin. Example: with the mean at (10,0,0) and nc at (11,0,0), the
    // first shift puts nc at (1,0,0) and the second at (0,0,0), a total shift of (11,0,0).
    centerAtom(nc);
    YetiX.ncent = nc;
    return true;
  }


  /**
   * Moves atom Metal.currmetl.metl.atnum to the origin along with every atom and dc, zeroes the
   * centre fields, sets modelScale and redraws. If no index from 1 to numat matches, sum stays
   * zero and only the centres and the scale change.
   */
  public static void centerMetal()
  /**********************************************

     Centres the metal co-ordinator in active window.

   **********************************************/

  {
    int     n, i;
    double  sum[] = new double[3];

    for (i = 0; i < 3; i++)
    {
      sum[i] = 0d;
    }

    for (n = 1; n <= YetiX.numat; n++)
    {
      if (n == Metal.currmetl.metl.atnum)
      {
        for (i = 0; i < 3; i++)
        {
          sum[i] = YetiX.atom[n].xf[i];
        }

        break;
      }
    }

    YetiX.zCent = 0d;
    YetiX.yCent = 0d;
    YetiX.xCent = 0d;

    for (i = 0; i < 3; i++)
    {
      YetiX.dc[i] -= sum[i];
    }

    for (n = 1; n <= YetiX.numat; n++)
    {
      for (i = 0; i < 3; i++)
      {
        YetiX.atom[n].xf[i] -= sum[i];
      }
    }

    // Unlike the other centre methods, the scale is set outright: 2.0 when maxSize is below 5, and
    // 0.75 otherwise, so maxSize exactly 5 gives 0.75.
    if (YetiX.maxSize < 5d)
    {
      YetiX.modelScale = 2.d;
    }
    else
    {
      YetiX.modelScale = .75d;
    }   

    YetiX.canvas.display();
  }
  
  /**************************************************************************************

          Get colour by supplying name.

  **************************************************************************************/
  
  public static int findColor(String color)
  /****************************************

      Finds the colour index using the colour name

   ****************************************/
  {
    // Runs a case-sensitive linear search of colName[0] to colName[howManyColors−1] and returns
    // the first index whose name equals color. A null color throws NullPointerException from
    // equals.
    for (int i = 0; i < YetiX.howManyColors; i++)
    {
      if (color.equals(YetiX.colName[i]))
      {
        return i;
      }
    }


    // Index 6 is the result for any name not found, and callers index col with it without a
    // further check.
    return 6;
  }

  
  /**
   * Example: atoms at (0,0,0) and (3,4,0) give 5. bumpCheck compares this value against its three
   * limits.
   */
  public static double distance(DisplayAtom ati,
                                DisplayAtom atj) 
                              
/********************************************************************************

      Get the distance d between ati and atj using the coordinates
     in the frame.

 ********************************************************************************/

  {
    double dx, dy, dz, d;

    dx = ati.xf[0] - atj.xf[0];
    dy = ati.xf[1] - atj.xf[1];
    dz = ati.xf[2] - atj.xf[2];
    d  = Math.sqrt(dx * dx + dy * dy + dz * dz);

    return d;
  }
  
}
