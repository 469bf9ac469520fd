/*
 * Shows a modal, read-only help dialog listing the mouse gestures and keys that rotate, move and
 * resize the model view, change torsion and stereo settings, and move a slice or a single
 * molecule. Each topic is a red heading label followed by one or two indented plain labels. All
 * labels are placed by fixed pixel bounds on a panel that has no layout manager. The only
 * interaction is the OK button, which hides the dialog; no shared state is read or changed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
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

public class HelpDialog extends JDialog implements ActionListener {
	/**
	 * Latest instance built by showDialog. actionPerformed hides the window through this field.
	 */
	private static HelpDialog dialog;
	/**
	 * Plain 10 point type is used for every heading and body row; only the title uses the bold 12
	 * point font below.
	 */
	private Font font = new Font("Sans serif",Font.PLAIN,10);
	private Font font1  =new Font("Sans serif",Font.BOLD,12);

	/**
	 * Each call constructs a new dialog. The modal setVisible call returns only once the dialog is
	 * hidden.
	 */
	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new HelpDialog(frame, locationComp);
		dialog.setVisible(true);
	}

	private HelpDialog(Frame frame, Component locationComp) {
		super(frame, "Help", true);
		//create GUI 
		setResizable(false);
		JPanel pane = new JPanel();
		// Absolute positioning: every label below carries its own bounds. Rows are laid 20 pixels
		// apart, with headings at x 20 and their text indented to x 40.
		pane.setLayout(null);

		JLabel title = new JLabel("Mouse and key functions for YetiX");
		title.setFont(font1);
		title.setBounds(20,20,300,20);
		
		JLabel lab1 = new JLabel("Rotate around x- and y-axis:");
		lab1.setFont(font);
		lab1.setForeground(Color.RED);
		// Headings are coloured red to set them apart from the indented instructions beneath them.
		lab1.setBounds(20,44,300,20);
		JLabel tex1 = new JLabel("Move mouse left/right and up/down");
		tex1.setFont(font);
		tex1.setBounds(40,64,300,20);
		
		JLabel lab2 = new JLabel("Rotate around z-axis:");
		lab2.setFont(font);
		lab2.setForeground(Color.RED);
		lab2.setBounds(20,84,300,20);
		JLabel tex2a = new JLabel("Press Cmd (Mac) or Ctrl and move mouse left/right");
		tex2a.setFont(font);
		tex2a.setBounds(40,104,300,20);
		
		JLabel lab3 = new JLabel("Move model:");
		lab3.setFont(font);
		lab3.setForeground(Color.RED);
		lab3.setBounds(20,124,300,20);
		JLabel tex3a = new JLabel("Press Alt and move mouse left/right and up/down");
		tex3a.setFont(font);
		// This row and tex5a get wider bounds than the usual 300 pixels because their text is
		// longer. A label narrower than its text is cut off with an ellipsis.
		tex3a.setBounds(40,144,400,20);
		JLabel tex31 = new JLabel("or keys 7: right; 8: left; 9: up; 0: down");
		tex31.setFont(font);
		tex31.setBounds(40,164,300,20);

		JLabel lab4 = new JLabel("Change size:");
		lab4.setFont(font);
		lab4.setForeground(Color.RED);
		lab4.setBounds(20,184,300,20);
		JLabel tex4a = new JLabel("Press Shift and move mouse left/right");
		tex4a.setFont(font);
		tex4a.setBounds(40,204,300,20);

		JLabel lab5 = new JLabel("Change torsion angle:");
		lab5.setFont(font);
		lab5.setForeground(Color.RED);
		lab5.setBounds(20,224,300,20);
		JLabel tex5a = new JLabel("Press Cmd/Shift (Mac) or Ctrl/Shift and move mouse left/right");
		tex5a.setFont(font);
		tex5a.setBounds(40,244,340,20);
		JLabel tex55 = new JLabel("or <+> and <-> toolbar buttons");
		tex55.setFont(font);
		tex55.setBounds(40,264,300,20);

		JLabel lab8 = new JLabel("Change stereo separation:");
		lab8.setFont(font);
		lab8.setForeground(Color.RED);
		lab8.setBounds(20,284,300,20);
		JLabel tex8b = new JLabel("Press 'S' or 'D' key");
		tex8b.setFont(font);
		tex8b.setBounds(40,304,300,20);

		JLabel lab9 = new JLabel("Move slice:");
		lab9.setFont(font);
		lab9.setForeground(Color.RED);
		lab9.setBounds(20,324,300,20);
		JLabel tex9 = new JLabel("Press 'C' or 'V' key");
		tex9.setFont(font);
		tex9.setBounds(40,344,300,20);

		JLabel lab10 = new JLabel("Move selected molecule only:");
		lab10.setFont(font);
		lab10.setForeground(Color.RED);
		lab10.setBounds(20,364,300,20);
		JLabel tex10 = new JLabel("Press 'A' key additionally");
		tex10.setFont(font);
		tex10.setBounds(40,384,300,20);

		// To add a topic, place its heading 20 pixels below the last row (y 404) and add it here.
		// The 480 pixel content height set below must still cover the new row.
		pane.add(title, null);
		pane.add(lab1, null);
		pane.add(tex1, null);
		pane.add(lab2, null);
		pane.add(tex2a, null);
		pane.add(lab3, null);
		pane.add(tex3a, null);
		pane.add(tex31, null);
		pane.add(lab4, null);
		pane.add(tex4a, null);
		pane.add(lab5, null);
		pane.add(tex5a, null);
		pane.add(tex55, null);
		pane.add(lab8, null);
		pane.add(tex8b,null);
		pane.add(lab9,null);
		pane.add(tex9,null);
		pane.add(lab10,null);
		pane.add(tex10,null);

		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder( 10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		// pack sizes the window to this content area. It has to enclose the lowest row, which ends
		// at y 404, plus the button strip at the bottom.
		contentPane.setPreferredSize(new Dimension(440, 480));
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		pack();
		setLocationRelativeTo(locationComp);
	}
	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		// OK is the only command. Closing through the window frame also hides the modal dialog,
		// since hiding is the JDialog default close action.
		if(s.equals("ok")) {
			dialog.setVisible(false);
		}	
	}
}
