/*
 * Stand-in for the LDialogs library's base dialog: a plain android.app.Dialog without a window
 * title (the dialogs draw their own), and the alignments a dialog's title and buttons can take.
 */
package uk.me.lewisdeane.ldialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

public class BaseDialog extends Dialog {

    public enum Alignment {
        LEFT, CENTER, RIGHT;

        /** The gravity of this alignment; LEFT and RIGHT swap sides in a right-to-left dialog. */
        int getGravity() {
            switch (this) {
                case CENTER:
                    return Gravity.CENTER;
                case RIGHT:
                    return Gravity.END | Gravity.CENTER_VERTICAL;
                default:
                    return Gravity.START | Gravity.CENTER_VERTICAL;
            }
        }
    }

    BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
