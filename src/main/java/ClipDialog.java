/*
 * Shows a modal dialog that edits YetiX.clipRadius, the radius in Angstrom of the clipping zone.
 * The text field starts with the current radius to one decimal and is parsed back only when OK
 * fires, after which the dialog is hidden and showDialog returns. A new dialog is built on every
 * call and kept in the static field for the listener.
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
 *
 * Dialog for clipping
 *
 */
public class ClipDialog extends JDialog implements ActionListener {
    private static ClipDialog dialog;
    private Font font = new Font("Sans serif", Font.PLAIN, 10);
    private Font font1 = new Font("Sans serif", Font.BOLD, 12);
    private JTextField rad;

    public static void showDialog(Component frameComp, Component locationComp)
    {
        Frame frame = JOptionPane.getFrameForComponent(frameComp);
        // The dialog is modal, so setVisible(true) returns only after the OK handler hides it.
        dialog = new ClipDialog(frame, locationComp);
        dialog.setVisible(true);
    }

    private ClipDialog(Frame frame, Component locationComp)
    {
        super(frame, "Clipping", true);
        setResizable(false);

        JPanel pane = new JPanel();
        // With a null layout, every component is placed by the explicit bounds set below.
        pane.setLayout(null);

        JLabel title = new JLabel("Radius of clipping zone in Angstrom");
        title.setFont(font1);
        title.setBounds(20, 20, 300, 20);

        JLabel lab = new JLabel("radius");
        lab.setFont(font);
        lab.setBounds(50, 48, 60, 20);

        // Locale.ROOT keeps a dot decimal separator that parseDouble reads back; a radius of 7.04
        // shows as 7.0, and pressing OK stores the shown value.
        String str = String.format(Locale.ROOT, "%.1f", YetiX.clipRadius);
        rad = new JTextField();
        rad.setFont(font);
        rad.setText(str);
        rad.setBounds(110, 48, 70, 20);

        pane.add(title, null);
        pane.add(lab, null);
        pane.add(rad, null);

        JButton okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        // As the default button, OK also fires when Enter is pressed in the field.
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

    public void actionPerformed(ActionEvent e)
    {
        String s = e.getActionCommand();
        if (s.equals("ok")) {
            // Text that is not a number makes parseDouble throw before the dialog is hidden, so
            // clipRadius keeps its old value.
            YetiX.clipRadius = Double.parseDouble(rad.getText());
            dialog.setVisible(false);
        }
    }
}
