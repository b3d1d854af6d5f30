/*
 * Interface that ties views and activities to a source object, and clears, releases or detaches
 * what is tracked for each source.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

public interface ViewTracker {
    public void clear(Object source);
    public void attachView(Object source, View view);
    public void attachActivity(Object source, Activity activity);

    public void release(Object source);
    public void detach(Object source);
}
