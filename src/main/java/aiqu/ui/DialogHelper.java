package aiqu.ui;

import android.view.View;
import android.widget.LinearLayout;

public abstract class DialogHelper implements View.OnClickListener {

    public static void dismiss() {
        throw null;
    }

    public static void attachView(LinearLayout view) {
        throw null;
    }

    public static void reset() {
        throw null;
    }

    public interface Action {
        void run();
    }
}
