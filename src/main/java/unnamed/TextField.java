package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

import com.rennolix.efw.manager.EMidlet;

/**
 * An item holding a line of text the player types in the phone's own text box, drawn as
 * "caption: text".
 */
public final class TextField extends ActionItem {
    private String text = "";

    public TextField(String name) {
        super(name);
    }

    public String getText() {
        return text;
    }

    /**
     * Opens a text box with the current text; OK keeps the typed text, puts the game canvas
     * back and fires action_performed.
     */
    public void select() {
        // Typing is capped at 20 characters. A current text longer than that makes the TextBox
        // constructor throw IllegalArgumentException.
        final TextBox box = new TextBox(caption, text, 20, javax.microedition.lcdui.TextField.ANY);
        final Command ok = new Command("OK", Command.OK, 1);
        box.addCommand(ok);
        box.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                // Only OK acts. The box is given no other command.
                if (command != ok) {
                    return;
                }
                text = box.getString();
                // The canvas is put back before the listeners run, so they act with the game
                // display current.
                EMidlet.getInstance().showCanvas();
                getListeners().fire(1);
            }
        });
        Display.getDisplay(EMidlet.getInstance()).setCurrent(box);
    }

    public void render(Graphics graphics) {
        drawItem(graphics, caption + ": " + text);
    }
}
