// Stand-in for the spinner dialog library: a plain Dialog showing a ProgressBar, built in code,
// with the Builder calls the app makes.
package com.gmail.samehadar.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public class IOSDialog extends Dialog {

    IOSDialog(Context context, boolean cancelable) {
        super(context);
        setContentView(new ProgressBar(context));
        setCancelable(cancelable);
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setSpinnerClockwise(boolean clockwise) {
            return this;
        }

        public Builder setMessageContentGravity(int gravity) {
            return this;
        }

        public IOSDialog build() {
            return new IOSDialog(context, cancelable);
        }
    }
}
