/*
 * Wraps any object in a Binder so it can go wherever an IBinder is accepted; getData returns that
 * same reference.
 */
package se.caldevio.android.kotlin.common.ui;

import android.os.Binder;

public class ObjectWrapperForBinder extends Binder {

    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
