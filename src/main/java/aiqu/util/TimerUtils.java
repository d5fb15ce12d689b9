package aiqu.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * Short countdown before an automatic login. The button keeps its label with the seconds left
 * behind it, e.g. "切换账号(3s)"; when the time is up the listener runs.
 */
public class TimerUtils extends CountDownTimer {
    private final TextView button;
    private final CharSequence label;
    private final OnFinishListener listener;

    public interface OnFinishListener {
        void onFinish();
    }

    public TimerUtils(TextView button, long millisInFuture, long countDownInterval, OnFinishListener listener) {
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.label = button.getText();
        this.listener = listener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setText(label + "(" + (millisUntilFinished + 999) / 1000 + "s)");
    }

    @Override
    public void onFinish() {
        button.setText(label);
        listener.onFinish();
    }
}
