/*
 * Shows a modal dialog for editing the shared static YetiX.wsRadius. The field starts with the
 * current radius to one decimal place. Pressing OK parses the text and writes it back before
 * hiding the dialog. A new dialog is built on each call.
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

public class WorkingSetRadiusDialog extends JDialog implements ActionListener {

  private static WorkingSetRadiusDialog dialog;
  private Font font = new Font("Sans serif", Font.PLAIN, 10);
  private Font titleFont = new Font("Sans serif", Font.BOLD, 12);
  private JTextField rad;

  /**
   * Builds a new instance and keeps it in the static field that actionPerformed hides. The dialog
   * is modal, so setVisible blocks until OK hides it.
   */
  public static void showDialog(Component frameComp, Component locationComp) {
    Frame frame = JOptionPane.getFrameForComponent(frameComp);
    dialog = new WorkingSetRadiusDialog(frame, locationComp);
    dialog.setVisible(true);
  }

  private WorkingSetRadiusDialog(Frame frame, Component locationComp) {
    super(frame, "Working set radius", true);

    setResizable(false);

    JPanel pane = new JPanel();
    // With no layout manager, each child shows only at the bounds set with setBounds.
    pane.setLayout(null);

    JLabel title1 = new JLabel("Working set radius in Angstrom");
    title1.setFont(titleFont);
    title1.setBounds(40,20,300,20);

    JLabel lab = new JLabel("radius");
    lab.setFont(font);
    lab.setBounds(40,48,80,20);
    // Locale.ROOT always writes a '.' decimal point, so parseDouble can read the text back; 6
    // shows as "6.0".
    String str = String.format(Locale.ROOT, "%.1f",YetiX.wsRadius);
    rad = new JTextField();
    rad.setFont(font);
    rad.setText(str);
    rad.setBounds(100,48,70,20);

    pane.add(title1, null);
    pane.add(lab, null);
    pane.add(rad, null);

    JButton okButton = new JButton("OK");
    okButton.setActionCommand("ok");
    okButton.addActionListener(this);
    // Pressing Enter in the text field also fires OK.
    getRootPane().setDefaultButton(okButton);

    JPanel buttonPane = new JPanel();
    buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    buttonPane.add(okButton);

    Container contentPane = getContentPane();
    contentPane.setPreferredSize(new Dimension(300, 140));
    // A null constraint in the content pane's BorderLayout places the panel in CENTER.
    contentPane.add(pane, null);
    contentPane.add(buttonPane, BorderLayout.PAGE_END);
    pack();
    setLocationRelativeTo(locationComp);
  }

  public void actionPerformed(ActionEvent e) {
    String s = e.getActionCommand();
    if (s.equals("ok")) {
      // Text that is not a number throws NumberFormatException here, so the radius stays unchanged
      // and the dialog stays open.
      YetiX.wsRadius = Double.parseDouble(rad.getText());
      dialog.setVisible(false);
    }
  }

}
