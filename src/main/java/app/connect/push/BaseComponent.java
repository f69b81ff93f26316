/*
 * Abstract base holding the Context and an optional LocationCallback for subclasses, which supply
 * start() and canRun().
 */
package app.connect.push;

import android.content.Context;

abstract class BaseComponent {
    protected Context context;
    private LocationCallback listener;

    public BaseComponent(Context c){
	context = c;
    }

    abstract void start();
    abstract boolean canRun();

    public void setListener(LocationCallback listener) {
	this.listener = listener;
    }

    public LocationCallback getListener() {
	return this.listener;
    }
}
