package vn.beldano.fungoal.view.gui;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Plain holder for one crop choice's label, icon and intent.
 */
public class CropOption {

    public CharSequence title; // name text 
    public Drawable icon; // icon drawable
    public Intent appIntent; // object contain data
}
