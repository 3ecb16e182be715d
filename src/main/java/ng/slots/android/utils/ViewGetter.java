/*
 * Looks up views already cast to the type the caller assigns, searching either the held activity
 * or a given parent view.
 */
package ng.slots.android.utils;

import android.app.Activity;
import android.view.View;

public class ViewGetter {

    private Activity activity;

    public ViewGetter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the caller's
     * assignment.
     */
    public <T extends View> T findViewById(int id) {
        return (T) activity.findViewById(id);
    }

    public <T extends View> T findViewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

}
