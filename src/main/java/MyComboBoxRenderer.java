/*
 * Draws combo box entries as the base renderer does, and shows the selected open-list entry's long
 * form from the ProofModel as the list's tooltip.
 */
import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

public class MyComboBoxRenderer extends BasicComboBoxRenderer {
  
  private static final long serialVersionUID = 3126570493187201646L;
  
  ProofModel proofModel;
  int type; // 1: justifications, 2: special symbols
  
  public MyComboBoxRenderer(ProofModel pm, int type) {
    this.proofModel = pm;
    this.type = type;
  }
  
  @Override
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    if (isSelected && index > -1) { // item under the pointer in the open list
      String[] longForms = (type == 1 ? proofModel.getJustificationsLong() : proofModel.getSymbolsLong());
      // Long forms are looked up by list position, so each array must follow the combo box item
      // order.
      list.setToolTipText(longForms[index]);
    }
    return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
  }
}
