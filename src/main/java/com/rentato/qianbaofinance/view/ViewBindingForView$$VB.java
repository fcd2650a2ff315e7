/*
 * Binds any View for RoboBinding by mapping the one-way "enabled" property to setEnabled, then
 * hands the same mappings to the wrapped custom binding.
 */
package com.rentato.qianbaofinance.view;

import android.view.View;

import org.robobinding.viewattribute.property.OneWayPropertyViewAttribute;
import org.robobinding.viewbinding.BindingAttributeMappings;
import org.robobinding.viewbinding.ViewBinding;

public class ViewBindingForView$$VB implements ViewBinding<View> {

	final ViewBindingForView customViewBinding;

	public ViewBindingForView$$VB(ViewBindingForView customViewBinding) {
		this.customViewBinding = customViewBinding;
	}

	public static class EnabledAttribute implements OneWayPropertyViewAttribute<View, Boolean> {

		@Override
		public void updateView(View view, Boolean newValue) {
			// newValue is unboxed, so a null Boolean throws.
			view.setEnabled(newValue);
		}
	}

	@Override
	public void mapBindingAttributes(BindingAttributeMappings<View> bindingAttributeMappings) {
		bindingAttributeMappings.mapOneWayProperty(EnabledAttribute.class, "enabled");
		// Delegating after the built-in mapping lets the custom binding add its own mappings to
		// the same set.
		customViewBinding.mapBindingAttributes(bindingAttributeMappings);
	}
}
