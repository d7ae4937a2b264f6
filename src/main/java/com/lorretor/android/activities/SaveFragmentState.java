/*
 * Records a fragment's class and arguments Bundle so the fragment can be found again or rebuilt
 * later, and carries this record both as a Parcelable and through Java serialization. Bundle is
 * not Serializable, so the bundle field is transient. writeObject and readObject move the bundle
 * as a marshalled Parcel byte array after the default fields, which carry the Class.
 * getFragmentInstance prefers a live fragment whose tag equals the bundle's FragmentName entry and
 * otherwise builds a new one.
 */
package com.lorretor.android.activities;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lorretor.android.util.ClassUtil;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Saves the state of a fragment for later access
 */
public class SaveFragmentState implements Parcelable, Serializable {

    private static final long serialVersionUID = 2188257158260231380L;

    private transient Bundle mBundle;
    private Class mFragmentClass;

    public SaveFragmentState(Fragment fragment) {
        mBundle = fragment.getArguments();
        mFragmentClass = fragment.getClass();
    }

    public SaveFragmentState(Parcel in) {
        mBundle = in.readBundle();
        // The read order, bundle then class, must match the order in writeToParcel.
        mFragmentClass = (Class) in.readSerializable();
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public Class getFragmentClass() {
        return mFragmentClass;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(mBundle);
            // The bundle travels as one byte array written after the default fields, and
            // readObject reads it back in that same position.
            out.writeObject(parcel.marshall());
        } finally {
            parcel.recycle();
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        byte[] data = (byte[]) in.readObject();
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, 0, data.length);
            // unmarshall leaves the position at the end of the data. It has to be rewound, or
            // readBundle would read nothing.
            parcel.setDataPosition(0);
            mBundle = parcel.readBundle(SaveFragmentState.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    public Fragment getFragmentInstance(FragmentManager manager) {
    	// With no bundle there is no tag to look up, so each call returns a fresh instance with no
    	// arguments.
    	if(mBundle == null){
    		return (Fragment) ClassUtil.getPackageClassInstance(mFragmentClass);
    	}
        // SaveNavigationModule writes FragmentName into the bundle. A fragment the manager still
        // holds is returned as-is.
        Fragment currentFragment = manager.findFragmentByTag(mBundle.getString("FragmentName"));
        if (currentFragment == null) {
            currentFragment = (Fragment) ClassUtil.getPackageClassInstance(mFragmentClass);
            // The new instance receives this same Bundle object, not a copy.
            currentFragment.setArguments(mBundle);
        }
        return currentFragment;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Object createFromParcel(Parcel in) {
            return new SaveFragmentState(in);
        }

        public Object[] newArray(int size) {
            return new SaveFragmentState[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int arg1) {
        dest.writeBundle(mBundle);
        dest.writeSerializable(mFragmentClass);
    }
}
