/*
 * Shows the width, height and screen position of YetiX's main window in four text fields of a
 * modal dialog. On OK, each field is parsed back into the same static YetiX field, in the order
 * width, height, x, y, and the dialog is hidden.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DisplaySizeDialog extends JDialog implements ActionListener {
	private Font font = new Font("Sans serif",Font.PLAIN,10);
    private Font font1 = new Font("Sans serif",Font.BOLD,12);
	private JTextField windowWidth;
	private JTextField windowHeight;
	private JTextField posX,posY;
	
	/**
	 * The last instance built; actionPerformed hides the dialog through it, which is this instance
	 * while only one is open.
	 */
	private static DisplaySizeDialog dialog;

	public static void showDialog(Component frameComp,Component locationComp)
	{
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new DisplaySizeDialog(frame,locationComp);
		// Blocks until OK hides the modal dialog; on return the YetiX fields hold whatever was
		// stored.
		dialog.setVisible(true);

	}

	private DisplaySizeDialog(Frame frame,Component locationComp)
	{
		super(frame,"Display Size",true);
		String str;
		setResizable(false);

		JPanel pane = new JPanel();
		// The layout is absolute, so each label and field gets explicit bounds and pack() uses the
		// 400 by 180 preferred size below.
		pane.setLayout(null);

		JLabel title = new JLabel("Display Size Parameters");
		title.setFont(font1);
		title.setBounds(100,20,200,20);

		JLabel lab1 = new JLabel("Window width");
		lab1.setFont(font);
		lab1.setBounds(20,50,120,20);
		windowWidth = new JTextField();
		windowWidth.setFont(font);
		windowWidth.setBounds(140,50,50,20);
		str = String.format("%d",YetiX.frameWidth);
		windowWidth.setText(str);

		JLabel lab2 = new JLabel("Window height");
		lab2.setFont(font);
		lab2.setBounds(250,50,120,20);
		windowHeight = new JTextField();
		windowHeight.setFont(font);
		windowHeight.setBounds(330,50,50,20);
		str = String.format("%d",YetiX.frameHeight);
		windowHeight.setText(str);

		JLabel lab3 = new JLabel("Window pos x");
		lab3.setFont(font);
		lab3.setBounds(20,75,120,20);
		posX = new JTextField();
		posX.setFont(font);
		posX.setBounds(140,75,50,20);
		str = String.format("%d",YetiX.posX);
		posX.setText(str);

		JLabel lab4 = new JLabel("Window pos y");
		lab4.setFont(font);
		lab4.setBounds(250,75,120,20);
		posY = new JTextField();
		posY.setFont(font);
		posY.setBounds(330,75,50,20);
		str = String.format("%d",YetiX.posY);
		posY.setText(str);

		pane.add(title,null);
		pane.add(lab1,null);
		pane.add(windowWidth,null);
		pane.add(lab2,null);
		pane.add(windowHeight,null);
		pane.add(lab3,null);
		pane.add(posX,null);
		pane.add(lab4,null);
		pane.add(posY,null);

		JButton okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);
        getRootPane().setDefaultButton(okButton);


        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10,10,10,10));
        buttonPane.add(okButton);

        Container contentPane = getContentPane();
        contentPane.setPreferredSize(new Dimension(400,180));

        contentPane.add(pane, null);
        // The null constraint puts the field panel in the BorderLayout center, and "Last"
        // (PAGE_END) puts the OK button below it.
        contentPane.add(buttonPane, "Last");

        pack();
        setLocationRelativeTo(locationComp);
	}

	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand( );
	
		if(s.equals("ok")) {
    		// Fields are parsed and stored one at a time, so an entry that is not an integer makes
    		// parseInt throw partway through. Earlier fields stay updated, later ones keep their
    		// old values, and the dialog stays open; for example, width 800 with height "abc"
    		// stores 800 but keeps the old height.
    		YetiX.frameWidth = Integer.parseInt(windowWidth.getText());
    		YetiX.frameHeight = Integer.parseInt(windowHeight.getText());

    		YetiX.posX = Integer.parseInt(posX.getText());
    		YetiX.posY = Integer.parseInt(posY.getText());

  	        // This line is reached only when all four parses succeed.
  	        dialog.setVisible(false);
      	}
	}
}
