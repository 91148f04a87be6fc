/*
 * Shows the program's settings in a form filled from Globals and the GeoPos output coordinate
 * system. OK parses the pixel limit first and stops with an error message if it is not an integer.
 * Otherwise OK writes every field back, asks an OpenMapTrack20Frame parent to rewrite its
 * settings, and closes. Cancel closes without writing anything.
 */
package evdazo;

import geo.GeoPos;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog for the settings that settings.txt holds.
 */
public class SettingsDialog extends javax.swing.JDialog {

    /**
     * The order must match the GeoPos codes: combo index + 1 is the code. For example, "swiss
     * grid" at index 2 becomes code 3.
     */
    private static final String[] COORD_SYSTEMS = { "UTM", "lat/lon", "swiss grid" };
    /**
     * Globals.operatingSystem is shown by setSelectedItem. A stored value outside this list, such
     * as "not specified", leaves the combo on its first entry, so OK would store "linux".
     */
    private static final String[] OPERATING_SYSTEMS = { "linux", "win" };

    private JTextField maxPixelTextField;
    private JComboBox coordSysComboBox;
    private JTextField gpxDirectoryTextField;
    private JTextField kmzDirectoryTextField;
    private JComboBox operatingSystemComboBox;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Creates the dialog, showing the current settings.
     *
     * @param parent The frame; OK calls its rewriteSettings() if it is an OpenMapTrack20Frame.
     * @param modal Whether the dialog is modal.
     */
    public SettingsDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void initComponents() {
        setTitle("options");
        JPanel panel = new JPanel(new GridBagLayout());
        maxPixelTextField = new JTextField(Integer.toString(Globals.maxKmzPixelNumber), 20);
        coordSysComboBox = new JComboBox(COORD_SYSTEMS);
        // This converts the GeoPos code (1 to 3) back to a combo index (0 to 2), the reverse of
        // the step in the OK handler.
        coordSysComboBox.setSelectedIndex(GeoPos.getOutputCoordSys() - 1);
        gpxDirectoryTextField = new JTextField(Globals.deviceGpxDirectory, 20);
        kmzDirectoryTextField = new JTextField(Globals.deviceKmzDirectory, 20);
        operatingSystemComboBox = new JComboBox(OPERATING_SYSTEMS);
        operatingSystemComboBox.setSelectedItem(Globals.operatingSystem);
        okButton = new JButton("OK");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        cancelButton = new JButton("cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });

        addRow(panel, 0, "maximum pixels per kmz file", maxPixelTextField);
        addRow(panel, 1, "coordinate system", coordSysComboBox);
        addRow(panel, 2, "gpx folder on the device", gpxDirectoryTextField);
        addRow(panel, 3, "kmz folder on the device", kmzDirectoryTextField);
        addRow(panel, 4, "operating system", operatingSystemComboBox);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // Passing a null label leaves column 0 empty, so the button panel sits under the fields in
        // column 1.
        addRow(panel, 5, null, buttonPanel);
        getContentPane().add(panel);
        pack();
        setLocationRelativeTo(getParent());
    }

    // adds a label and its field as a row of the panel
    private static void addRow(JPanel panel, int row, String label, java.awt.Component field) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = row;
        // Each row gets 10 pixels above and on both sides but none below, so the gaps between rows
        // come only from the top insets.
        gridBagConstraints.insets = new Insets(10, 10, 0, 10);
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        if (label != null) {
            gridBagConstraints.gridx = 0;
            panel.add(new JLabel(label), gridBagConstraints);
        }
        gridBagConstraints.gridx = 1;
        // Only the field stretches horizontally; the label keeps its own width.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(field, gridBagConstraints);
    }

    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        int maxPixel;
        try {
            // The text is trimmed, so " 500000 " parses as 500000. Parsing comes before any
            // assignment, so a bad entry changes none of the settings.
            maxPixel = Integer.parseInt(maxPixelTextField.getText().trim());
        } catch (NumberFormatException ex) {
            JOptionPane.showMessageDialog(this, "The maximum number of pixels must be a number", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        Globals.maxKmzPixelNumber = maxPixel;
        GeoPos.setOutputCoordSys(coordSysComboBox.getSelectedIndex() + 1);
        Globals.deviceGpxDirectory = gpxDirectoryTextField.getText();
        Globals.deviceKmzDirectory = kmzDirectoryTextField.getText();
        Globals.operatingSystem = (String) operatingSystemComboBox.getSelectedItem();
        // Any other parent only gets the new values in Globals and GeoPos.
        if (getParent() instanceof OpenMapTrack20Frame) {
            ((OpenMapTrack20Frame) getParent()).rewriteSettings();
        }
        dispose();
    }
}
