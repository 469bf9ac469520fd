/*
 * Shows a modal dialog where the user edits the distance window, in angstroms, used to draw
 * hydrogen bonds, and toggles whether those distances are shown. The fields start from the shared
 * values YetiX.dminHBond, YetiX.dmaxHBond and YetiX.showHBondDistanceFlag. The checkbox writes its
 * flag as soon as it is clicked. The two distances are parsed and stored only when OK is pressed,
 * after which the dialog hides itself.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class HBondDialog extends JDialog implements ActionListener {
	/**
	 * Holds the instance most recently built by showDialog. actionPerformed hides the window
	 * through this field, so it is set before the dialog is shown.
	 */
	private static HBondDialog dialog;
	private Font font = new Font("Sans serif",Font.PLAIN,11);
	private Font font1  =new Font("Sans serif",Font.BOLD,12);
	private JTextField fromDist;
	private JTextField toDist;
	private JCheckBox showDist;

	/**
	 * Builds a fresh dialog on every call. Because the dialog is modal, setVisible(true) blocks
	 * until OK or the window's close control hides it.
	 */
	public static void showDialog(Component frameComp, Component locationComp) {
		Frame frame = JOptionPane.getFrameForComponent(frameComp);
		dialog = new HBondDialog(frame, locationComp);
		dialog.setVisible(true);
	}

	private HBondDialog(Frame frame, Component locationComp) {
		super(frame, "H bond", true);
		setResizable(false);
		JPanel pane = new JPanel();
		// With no layout manager, every child needs the explicit bounds set below or it will not
		// appear.
		pane.setLayout(null);

		JLabel title = new JLabel("Draw hydrogen bonds (O,N-H ... O,N)");
		title.setFont(font1);
		title.setBounds(40,20,300,20);
		
		JLabel from = new JLabel("from");
		from.setFont(font);
		from.setBounds(20,55,60,20);
		fromDist = new JTextField();
		// Two decimals, e.g. 2.5 shows as "2.50"; the root locale keeps the point that
		// parseDouble later expects.
		String str = String.format(Locale.ROOT, "%.2f",YetiX.dminHBond);
		fromDist.setText(str);
		fromDist.setFont(font);
		fromDist.setBounds(70,55,70,20);
		
		JLabel to = new JLabel("to");
		to.setFont(font);
		to.setBounds(150,55,30,20);
		toDist = new JTextField();
		str = String.format(Locale.ROOT, "%.2f",YetiX.dmaxHBond);
		toDist.setText(str);
		toDist.setFont(font);
		toDist.setBounds(190,55,70,20);
		
		JLabel ang = new JLabel("A");
		ang.setFont(font);
		ang.setBounds(280,55,20,20);

		showDist = new JCheckBox("show H bond distances");
		showDist.setFont(font);
		showDist.setBounds(20, 85, 200, 22);
		showDist.setActionCommand("showDist");
		showDist.addActionListener(this);
		// Mirrors the current shared flag, so reopening the dialog shows the last choice.
		if(YetiX.showHBondDistanceFlag) {
			showDist.setSelected(true);
		} else {
			showDist.setSelected(false);	
		}
		
		pane.add(title, null);
		pane.add(from, null);
		pane.add(fromDist, null);
		pane.add(to, null);
		pane.add(toDist, null);
		pane.add(ang, null);
		pane.add(showDist, null);
		
		JButton okButton = new JButton("OK");
		okButton.setActionCommand("ok");
		okButton.addActionListener(this);
		getRootPane().setDefaultButton(okButton);

		JPanel buttonPane = new JPanel();
		buttonPane.setBorder(BorderFactory.createEmptyBorder( 10, 10, 10, 10));
		buttonPane.add(okButton);

		Container contentPane = getContentPane();
		// pack sizes the window around this fixed 320 by 170 area, which must enclose the absolute
		// bounds above; the rightmost label ends at x 300.
		contentPane.setPreferredSize(new Dimension(320, 170));
		// A null constraint puts the panel in the centre of the content pane's border layout,
		// above the button strip.
		contentPane.add(pane, null);
		contentPane.add(buttonPane, BorderLayout.PAGE_END);

		pack();
		setLocationRelativeTo(locationComp);
	}
	
	public void actionPerformed(ActionEvent e) {
		String s = e.getActionCommand();
		// Applies the checkbox at once, so the choice persists even if the dialog is closed
		// without pressing OK.
		if(s.equals("showDist")) {
			JCheckBox item = (JCheckBox)e.getSource();
			if (item.isSelected()) {
				YetiX.showHBondDistanceFlag = true;
			} else {
				YetiX.showHBondDistanceFlag = false;
			}
		}
		
		if(s.equals("ok")) {
			// Text that is not a number makes parseDouble throw NumberFormatException, so the hide
			// step is skipped and the dialog stays open. If only the second field is bad, the new
			// lower bound has already been stored.
			YetiX.dminHBond = Double.parseDouble(fromDist.getText());
			YetiX.dmaxHBond = Double.parseDouble(toDist.getText());
			dialog.setVisible(false);
		}
	}
}
