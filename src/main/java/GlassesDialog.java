/*
 * A modal dialog lets the user pick one of six two-colour stereo glasses types, writing the choice
 * as an integer 0 to 5 into the shared static YetiX.glassesType. showDialog finds the owner frame,
 * builds a new dialog, stores it in the static field and shows it. Each radio button click updates
 * glassesType at once, and OK only hides the dialog. The value therefore holds whatever was
 * clicked last, however the dialog is closed.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Gets the type of two-colour stereo glasses from the user.
 *
 */
public class GlassesDialog extends JDialog implements ActionListener
{
   /**
    * Holds the instance most recently built by showDialog; actionPerformed hides the dialog
    * through this reference when OK is pressed.
    */
   private static GlassesDialog dialog;

   private Font font = new Font("Sans serif", Font.PLAIN, 10);
   private Font font1 = new Font("Sans serif", Font.BOLD, 12);

  /** Sets up GlassesDialog and makes it visible.
        * @param frameComp  (Frame)
        * @param locationComp  (Component) */
    public static void showDialog(Component frameComp, Component locationComp)
   {
      Frame frame = JOptionPane.getFrameForComponent(frameComp);
      // Must be assigned before setVisible, because the OK handler reads this field while the
      // modal dialog is open.
      dialog = new GlassesDialog(frame, locationComp);
      // The dialog is modal, so this call blocks until OK hides it.
      dialog.setVisible(true);
   }

   private GlassesDialog(Frame frame, Component locationComp) 
   {
      super(frame, "Glasses", true);

      this.setResizable(false);
      // setSelected at the end of the constructor fires no action event, so the red - blue default
      // of 0 is written here directly. Any earlier choice is reset each time the dialog is opened.
      YetiX.glassesType = 0;
      
      //Create a pane for the title and the radio buttons
      JPanel pane = new JPanel();
      // With no layout manager, each component is placed by setBounds in pixels; the radio buttons
      // sit 24 px apart, starting at y = 44.
      pane.setLayout(null);
      
      JLabel l1 = new JLabel("Select type of stereo glasses");
      l1.setFont(font1);
      l1.setBounds(20, 20, 200, 20);
      
      JRadioButton redblue = new JRadioButton("red - blue");
      redblue.setFont(font);
      redblue.setBounds(20, 44, 160, 20);
      redblue.setActionCommand("redblue");
      redblue.addActionListener(this);
      JRadioButton redgreen = new JRadioButton("red - green");
      redgreen.setFont(font);
      redgreen.setBounds(20, 68, 160, 20);
      redgreen.setActionCommand("redgreen");
      redgreen.addActionListener(this);
      JRadioButton redcyan = new JRadioButton("red - cyan");
      redcyan.setFont(font);
      redcyan.setBounds(20, 92, 160, 20);
      redcyan.setActionCommand("redcyan");
      redcyan.addActionListener(this);
      JRadioButton bluered = new JRadioButton("blue - red");
      bluered.setFont(font);
      bluered.setBounds(20, 116, 160, 20);
      bluered.setActionCommand("bluered");
      bluered.addActionListener(this);
      JRadioButton greenred = new JRadioButton("green - red");
      greenred.setFont(font);
      greenred.setBounds(20, 140, 160, 20);
      greenred.setActionCommand("greenred");
      greenred.addActionListener(this);
      JRadioButton cyanred = new JRadioButton("cyan - red");
      cyanred.setFont(font);
      cyanred.setBounds(20, 164, 160, 20);
      cyanred.setActionCommand("cyanred");
      cyanred.addActionListener(this);

      // Grouping makes the six choices mutually exclusive, so only one can be selected at a time.
      ButtonGroup group = new ButtonGroup();
      group.add(redblue);
      group.add(redgreen);
      group.add(redcyan);
      group.add(bluered);
      group.add(greenred);
      group.add(cyanred);

      pane.add(l1, null);
      pane.add(redblue, null);
      pane.add(redgreen, null);
      pane.add(redcyan, null);
      pane.add(bluered, null);
      pane.add(greenred, null);
      pane.add(cyanred, null);
      
      //Create a button and put it in a separate panel
      JButton okButton = new JButton("OK");
      okButton.setActionCommand("ok");
      okButton.addActionListener(this);
      // Pressing Enter triggers OK.
      this.getRootPane().setDefaultButton(okButton);      
      JPanel buttonPane = new JPanel();
      buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
      buttonPane.add(okButton);

      // Layout the component
      Container contentPane = getContentPane();
      // A fixed preferred size is given because the null-layout pane offers pack no useful size of
      // its own.
      contentPane.setPreferredSize(new Dimension(240,260));
      // A null constraint in the default BorderLayout puts the pane in the centre region.
      contentPane.add(pane, null);
      contentPane.add(buttonPane, BorderLayout.PAGE_END);

      redblue.setSelected(true);
      this.pack();
      this.setLocationRelativeTo(locationComp);
      
   } //end Constructor GlassesDialog

   /** 
    * Handles the radio button and OK button actions. 
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      // Commands map in order: redblue 0, redgreen 1, redcyan 2, bluered 3, greenred 4, cyanred 5.
      // Any other command is ignored.
      String s = e.getActionCommand();
      if(s.equals("redblue"))
        YetiX.glassesType = 0;
      else if(s.equals("redgreen"))
        YetiX.glassesType = 1;
      else if(s.equals("redcyan"))
        YetiX.glassesType = 2;
      else if(s.equals("bluered"))
        YetiX.glassesType = 3;
      else if(s.equals("greenred"))
          YetiX.glassesType = 4;
      else if(s.equals("cyanred"))
          YetiX.glassesType = 5;
      else if(s.equals("ok"))
        dialog.setVisible(false);
      
   } //end actionPerformed  
   
} //end class GlassesDialog
