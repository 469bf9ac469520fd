/*
 * Shows a modal dialog for three charge-transfer settings held as character flags in YetiX: ctflg
 * ('y' or 'n') from a checkbox, dynflg ('d' or 's') from one radio pair, and ctdflg ('d' or 'r')
 * from another. The controls are preset from the current flags, and each click writes its flag at
 * once, so changes take effect before OK, which only hides the dialog. showDialog creates a fresh
 * instance on every call and blocks until it is hidden.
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 *
 * Dialog for setting related to charge-transfer computing
 *
 */
public class CTSettingsDialog extends JDialog implements ActionListener {
    private static CTSettingsDialog dialog;
    private Font font = new Font("Sans serif", Font.PLAIN, 10);
    private Font font1 = new Font("Sans serif", Font.BOLD, 12);

    public static void showDialog(Component frameComp, Component locationComp)
    {
        Frame frame = JOptionPane.getFrameForComponent(frameComp);
        // Kept in the static field so the listener can hide this instance when OK is pressed.
        dialog = new CTSettingsDialog(frame, locationComp);
        dialog.setVisible(true);
    }

    private CTSettingsDialog(Frame frame, Component locationComp)
    {
        super(frame, "Charge Transfer", true);
        setResizable(false);

        JPanel pane = new JPanel();
        // With a null layout, every control is placed by the explicit bounds set below.
        pane.setLayout(null);

        JLabel title = new JLabel("Charge-transfer Settings");
        title.setFont(font1);
        title.setBounds(40, 20, 160, 20);

        JCheckBox box = new JCheckBox("enable charge-transfer");
        box.setFont(font);
        box.setBounds(20, 48, 180, 20);
        box.setActionCommand("ct");
        box.addActionListener(this);

        JRadioButton dynamic = new JRadioButton("dynamic charge-transfer");
        dynamic.setFont(font);
        dynamic.setBounds(20, 78, 180, 20);
        dynamic.setActionCommand("dynamic");
        dynamic.addActionListener(this);

        JRadioButton ctstatic = new JRadioButton("static charge-transfer");
        ctstatic.setFont(font);
        ctstatic.setBounds(20, 102, 180, 20);
        ctstatic.setActionCommand("static");
        ctstatic.addActionListener(this);

        // Each ButtonGroup makes its two options mutually exclusive; the two pairs are separate
        // groups, so one choice from each is held.
        ButtonGroup group1 = new ButtonGroup();
        group1.add(dynamic);
        group1.add(ctstatic);

        JRadioButton direct = new JRadioButton("directional charge-transfer");
        direct.setFont(font);
        direct.setBounds(20, 160, 180, 20);
        direct.setActionCommand("direct");
        direct.addActionListener(this);

        JRadioButton radial = new JRadioButton("radial charge-transfer");
        radial.setFont(font);
        radial.setBounds(20, 184, 180, 20);
        radial.setActionCommand("radial");
        radial.addActionListener(this);

        ButtonGroup group2 = new ButtonGroup();
        group2.add(direct);
        group2.add(radial);

        pane.add(title, null);
        pane.add(box, null);
        pane.add(dynamic, null);
        pane.add(ctstatic, null);
        pane.add(direct, null);
        pane.add(radial, null);

        JButton okButton = new JButton("OK");
        okButton.setActionCommand("ok");
        okButton.addActionListener(this);

        getRootPane().setDefaultButton(okButton);

        JPanel buttonPane = new JPanel();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPane.add(okButton);

        Container contentPane = getContentPane();
        contentPane.setPreferredSize(new Dimension(260, 280));
        contentPane.add(pane, null);
        contentPane.add(buttonPane, BorderLayout.PAGE_END);

        // Controls mirror the current flags: any ctflg other than 'y' shows the box unchecked.
        if (YetiX.ctflg == 'y')
            box.setSelected(true);
        else
            box.setSelected(false);

        // A dynflg other than 'd' or 's' leaves both buttons unselected, and the flag stays as it
        // is until one of them is clicked; ctdflg is handled the same way below.
        if (YetiX.dynflg == 'd')
            dynamic.setSelected(true);
        else if (YetiX.dynflg == 's')
            ctstatic.setSelected(true);

        if (YetiX.ctdflg == 'd')
            direct.setSelected(true);
        else if (YetiX.ctdflg == 'r')
            radial.setSelected(true);

        pack();
        setLocationRelativeTo(locationComp);
    }

    public void actionPerformed(ActionEvent e)
    {
        String s = e.getActionCommand();
        if (s.equals("ct")) {
            // The checkbox state after the click decides the flag, so unchecking writes 'n'.
            JCheckBox item = (JCheckBox) e.getSource();
            if (item.isSelected())
                YetiX.ctflg = 'y';
            else
                YetiX.ctflg = 'n';
        }
        else if (s.equals("dynamic")) {
            // Each radio button writes its own letter when clicked, including a click on the
            // option already selected.
            YetiX.dynflg = 'd';
        }
        else if (s.equals("static")) {
            YetiX.dynflg = 's';
        }
        else if (s.equals("direct")) {
            YetiX.ctdflg = 'd';
        }
        else if (s.equals("radial")) {
            YetiX.ctdflg = 'r';
        }
        else if (s.equals("ok")) {
            // Hiding the modal dialog returns control to the caller of showDialog.
            dialog.setVisible(false);
        }
    }
}
