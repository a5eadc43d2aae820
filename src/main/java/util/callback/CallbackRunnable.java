/*
 * Runnable that invokes its stored Function0 each time it runs; mode only decides whether
 * AndroidViewHolder.P is read first.
 */
package util.callback;

import androidx.compose.ui.viewinterop.AndroidViewHolder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class CallbackRunnable implements Runnable {
    public final int mode;
    public final Function0 callback;

    public CallbackRunnable(int mode, Function0 callback) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                this.callback.invoke();
                return;
            // Any mode other than 0 reads the static field before invoking, which loads
            // AndroidViewHolder if it has not loaded yet; a null callback throws
            // NullPointerException in either mode.
            default:
                Function1 function = AndroidViewHolder.P;
                this.callback.invoke();
                return;
        }
    }
}
