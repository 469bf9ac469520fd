/*
 * Shows a modal dialog for editing the step sizes used by keyboard translation and rotation, kept
 * in YetiX.step and YetiX.deltaAngle. Both fields start from the current values. They are parsed
 * back and stored only when OK is pressed, which then hides the dialog.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IncrementDialog extends JDialog implements ActionListener {
	/**
	 * Latest instance built by showDialog. The OK handler hides the window through this field.
	 */
	private static IncrementDialog dialog;
	private Font font = new Font("Sans serif",Font.PLAIN,10);
	private Font font1  =new Font("Sans serif",Font.BOLD,12);
	private JTextField incr;
	private JTextField rot;

	/**
	 * Builds a new dialog on every call. Because it is modal, setVisible(true) blocks until the
	 * dialog is hidden.
	 */
	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new IncrementDialog(frame, locationComp);
		dialog.setVisible(true);
	}

	private IncrementDialog(Frame frame, Component locationComp) {
		super(frame, "Increments", true);
		setResizable(false);
		JPanel pane = new JPanel();
		pane.setLayout(null);
		
		JLabel title = new JLabel("Select increments for translation and rotation with keys");
		title.setFont(font1);
		title.setBounds(20,20,380,20);
		
		JLabel label = new JLabel("Translation increment");
		label.setFont(font);
		label.setBounds(20,48,120,20);
		incr = new JTextField();
		// Locale.ROOT keeps a decimal point so parseDouble can read the text back. For example,
		// 0.5 becomes "0.50".
		String str = String.format(Locale.ROOT, "%.2f",YetiX.step); // 2 decimal places
		incr.setText(str);
		incr.setFont(font);
		incr.setBounds(150,48,70,20);
		
		JLabel ang = new JLabel("Rotation increment");
		ang.setFont(font);
		ang.setBounds(20,72,120,20);
		rot = new JTextField();
		str = String.format(Locale.ROOT, "%.2f",YetiX.deltaAngle); // 2 decimal places
		rot.setText(str);
		rot.setFont(font);
		rot.setBounds(150,72,70,20);
		
		pane.add(title, null);
		pane.add(label, null);
		pane.add(incr, null);
		pane.add(ang, null);
		pane.add(rot, null);
		
		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder( 10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		// pack sizes the window around this 400 by 180 area, which must enclose the 380 pixel wide
		// title placed at x 20.
		contentPane.setPreferredSize(new Dimension(400, 180));
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		pack();
		setLocationRelativeTo(locationComp);
	}
	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		if(s.equals("ok")) {
			// A non-numeric entry makes parseDouble throw NumberFormatException, and the dialog is
			// not hidden. A bad rotation entry leaves the new translation step already stored.
			YetiX.step = Double.parseDouble(incr.getText());
			YetiX.deltaAngle = Double.parseDouble(rot.getText());
			dialog.setVisible(false);
		}
	}
}
