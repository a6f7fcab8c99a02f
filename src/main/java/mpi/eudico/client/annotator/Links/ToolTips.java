package mpi.eudico.client.annotator.Links;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer of the group and links tables: shows the cell's text and, as its tool tip, the
 * whole text, so that long joined values can be read.
 */
public class ToolTips extends DefaultTableCellRenderer {

    /**
     * @param kind the kind of column the renderer serves, such as "source" or "type_Group"
     */
    public ToolTips(String kind) {
        super();
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
            boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        setToolTipText(value == null || value.toString().isEmpty() ? null : value.toString());
        return this;
    }
}
