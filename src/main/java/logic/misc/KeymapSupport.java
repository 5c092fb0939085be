package logic.misc;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.JTextComponent;
import javax.swing.text.JTextComponent.KeyBinding;
import javax.swing.text.Keymap;

/**
 * Provides additional keybindings which are loaded into the default keymaps
 * of the java text components.
 */
public class KeymapSupport {

    /**
     * Order matters only where two entries share a key stroke; none do, so each entry adds one
     * binding regardless of position. Ctrl-A here replaces any select-all binding the default
     * keymap may hold for that stroke.
     */
    final static KeyBinding extendedBindings[] = new KeyBinding[]{
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK), DefaultEditorKit.beginLineAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_MASK), DefaultEditorKit.endLineAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK), DefaultEditorKit.previousWordAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.ALT_MASK), DefaultEditorKit.nextWordAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.CTRL_MASK), DefaultEditorKit.previousWordAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, InputEvent.CTRL_MASK), DefaultEditorKit.nextWordAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0), DefaultEditorKit.beginLineAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, 0), DefaultEditorKit.endLineAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, InputEvent.CTRL_MASK), DefaultEditorKit.beginAction),
            new KeyBinding(KeyStroke.getKeyStroke(KeyEvent.VK_END, InputEvent.CTRL_MASK), DefaultEditorKit.endAction)};

    /**
     * This call makes the following default keybindings available to the java componentes:
     * 
     * <ul>
     * <li> Ctrl-A: go to beginning of line 
     * <li> Ctrl-E: go to end of line 
     * <li> Alt-LeftArrow: go to previous word 
     * <li> Alt-RightArrow: go to next word 
     * <li> Ctrl-LeftArrow: go to previous word 
     * <li> Ctrl-RightArrow: go to next word 
     * <li> Home: go to beginning of line 
     * <li> Ctrl-Home: go to beginning 
     * <li> End: go to end of line 
     * <li> Ctrl-End: go to end 
     * </ul>
     */
    public static void installKeymap() {

        // A throwaway text area is created only to reach the shared default keymap and the action
        // table whose names the bindings resolve against.
        JTextComponent jtc = new JTextArea();
        Keymap keymap = jtc.getKeymap();
        // Bindings whose action name is absent from the supplied actions are skipped, so names
        // must match the editor kit actions of this component.
        JTextComponent.loadKeymap(keymap, extendedBindings, jtc.getActions());

        // The editor pane is loaded separately because its keymap and actions may differ from
        // those of the plain text area.
        jtc = new JEditorPane();
        keymap = jtc.getKeymap();
        JTextComponent.loadKeymap(keymap, extendedBindings, jtc.getActions());
    }

}
