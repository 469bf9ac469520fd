/*
 * Shows a modal dialog with one text field for YetiX.slice, the slice thickness in Angstrom,
 * filled in with the current value to one decimal. Pressing OK or Enter parses the field, stores
 * the value and hides the dialog. There is no Cancel button.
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

/**
 * Show slice thickness
 */

public class SliceDialog extends JDialog implements ActionListener {
	/**
	 * Set by showDialog before the dialog is shown; actionPerformed hides this instance.
	 */
	private static SliceDialog dialog;
	private Font font = new Font("Sans serif", Font.PLAIN, 10);
	private Font font1 = new Font("Sans serif", Font.BOLD, 12);
	private JTextField rad;

	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new SliceDialog(frame, locationComp);
		dialog.setVisible(true);
	}

	private SliceDialog(Frame frame, Component locationComp) {
		super(frame, "Slicing thickness", true);
		setResizable(false);
		JPanel pane = new JPanel();
		pane.setLayout(null);

		JLabel title1 = new JLabel("Thickness in Angstrom");
		title1.setFont(font1);
		title1.setBounds(60, 20, 300, 20);
                JLabel lab = new JLabel("thickness");
                lab.setFont(font);
                lab.setBounds(60, 48, 100, 20);

		// Locale.ROOT writes a decimal point, matching what Double.parseDouble reads back. With
		// one decimal, a stored 2.46 shows as 2.5, and pressing OK without editing stores 2.5.
		String str =  String.format(Locale.ROOT, "%.1f", YetiX.slice);
                rad = new JTextField();
                rad.setFont(font);
                rad.setText(str);
                rad.setBounds(110, 48, 70, 20);
                
                 pane.add(title1, null);
                pane.add(lab, null);
                pane.add(rad, null);
                

		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		// Enter in the text field triggers OK.
		getRootPane().setDefaultButton(okButton);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		contentPane.setPreferredSize(new Dimension(300, 140));
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);
		pack();
		setLocationRelativeTo(locationComp);
	}

	/**
	 * Only the ok command is handled. The parsed text replaces slice before the dialog is hidden.
	 */
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		if (s.equals("ok")) {
			YetiX.slice = Double.parseDouble(rad.getText());
			dialog.setVisible(false);
		}
	}
}
