/*
 * Stand-in for the Android support library (not served by the registries here), built on the
 * platform's own classes: a notification builder over Notification.Builder.
 */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Unlike the support library's builder, which adapts calls to the running API level, every call
 * here goes straight to the platform Notification.Builder and behaves as that platform does.
 */
public class NotificationCompat {
    public static final int PRIORITY_HIGH = Notification.PRIORITY_HIGH;

    public static class Builder {
        private final Notification.Builder _builder;

        public Builder(Context context) {
            _builder = new Notification.Builder(context);
        }

        public Builder setSmallIcon(int icon) { _builder.setSmallIcon(icon); return this; }

        public Builder setWhen(long when) { _builder.setWhen(when); return this; }

        public Builder setTicker(CharSequence ticker) { _builder.setTicker(ticker); return this; }

        public Builder setContentTitle(CharSequence title) { _builder.setContentTitle(title); return this; }

        public Builder setContentText(CharSequence text) { _builder.setContentText(text); return this; }

        public Builder setPriority(int priority) { _builder.setPriority(priority); return this; }

        public Builder setContentIntent(PendingIntent intent) { _builder.setContentIntent(intent); return this; }

        public Builder setStyle(BigTextStyle style) { _builder.setStyle(style._style); return this; }

        public Builder setAutoCancel(boolean autoCancel) { _builder.setAutoCancel(autoCancel); return this; }

        public Builder setOngoing(boolean ongoing) { _builder.setOngoing(ongoing); return this; }

        public Builder setContent(RemoteViews views) { _builder.setContent(views); return this; }

        public Builder setSound(Uri sound) { _builder.setSound(sound); return this; }

        public Builder setDefaults(int defaults) { _builder.setDefaults(defaults); return this; }

        public Builder addAction(int icon, CharSequence title, PendingIntent intent) {
            _builder.addAction(icon, title, intent);
            return this;
        }

        public Notification build() {
            return _builder.build();
        }
    }

    public static class BigTextStyle {
        private final Notification.BigTextStyle _style = new Notification.BigTextStyle();

        public BigTextStyle bigText(CharSequence text) {
            _style.bigText(text);
            return this;
        }
    }

    /**
     * The library's Action also has a constructor taking an icon, a title and an intent; this one
     * has only the three public fields and the default constructor.
     */
    public static class Action {
        public int icon;
        public CharSequence title;
        public PendingIntent actionIntent;
    }
}
