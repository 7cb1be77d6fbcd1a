// Stand-in for the support library's NotificationCompat, handing on to android.app.Notification.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;

public class NotificationCompat {
    /**
     * Subclasses Notification.Builder, unlike the support library's Builder.
     */
    public static class Builder extends Notification.Builder {
        public Builder(Context context) {
            super(context);
        }
    }

    public static class BigTextStyle extends Notification.BigTextStyle {
    }
}
