/*
 * The annotation declares a one-way "enabled" property for plain Views, which
 * ViewBindingForView$$VB maps.
 */
package com.rentato.qianbaofinance.view;

import android.view.View;

import org.robobinding.annotation.ViewBinding;
import org.robobinding.customviewbinding.CustomViewBinding;

@ViewBinding(simpleOneWayProperties = { "enabled" })
public class ViewBindingForView extends CustomViewBinding<View> {
}
