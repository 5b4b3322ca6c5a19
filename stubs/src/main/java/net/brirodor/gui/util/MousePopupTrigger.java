// Stand-in for the host framework: only what the plug-in calls.
package net.brirodor.gui.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;

/** On a popup trigger, shows the menu that handlePopup returns at the mouse; none for null. */
public abstract class MousePopupTrigger extends MouseAdapter {

    private final JComponent mComponent;

    protected MousePopupTrigger(JComponent in_Component) {
        mComponent = in_Component;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if ( e.isPopupTrigger() ) {
            JPopupMenu zMenu = handlePopup(e);
            if ( zMenu != null ) {
                zMenu.show(mComponent, e.getX(), e.getY());
            }
        }
    }

    protected abstract JPopupMenu handlePopup(MouseEvent e);
}
