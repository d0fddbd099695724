// Stand-in for in.teze.widget.TzDialog: a title-less Dialog that shows its layout at a gravity and size.
package in.teze.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class TzDialog extends Dialog {
    public TzDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public TzDialog(Context context, int theme) {
        super(context, theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /** Shows through Dialog's own show(), since subclasses override show() to call this. */
    public void show(int gravity, int width, int height) {
        super.show();
        getWindow().setGravity(gravity);
        getWindow().setLayout(width, height);
    }
}
