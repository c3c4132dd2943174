package c.b.a;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

/**
 * Stand-in for an image loader shipped under shrunk names, which no registry serves. Only the
 * chain the app calls is here: b(context).g.c(activity).m(drawableId).s(imageView), which puts
 * the drawable into the ImageView through the platform.
 */
public class c_2 {
    public final Requests g = new Requests();

    public static c_2 b(Context context) {
        return new c_2();
    }

    public static class Requests {
        /** Requests bound to the given activity. */
        public Request c(Activity activity) {
            return new Request(activity);
        }
    }

    public static class Request {
        private final Context context;
        private int resourceId;

        Request(Context context) {
            this.context = context;
        }

        /** Loads the given drawable resource. */
        public Request m(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        /** Shows the loaded drawable in the view. */
        public void s(ImageView view) {
            view.setImageDrawable(context.getDrawable(resourceId));
        }
    }
}
