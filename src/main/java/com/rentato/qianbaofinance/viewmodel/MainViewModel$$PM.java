/*
 * Adapts MainViewModel to the RoboBinding presentation model contract. It reports one bindable
 * property, financeIndex, no data-set properties and five no-argument event methods. It then
 * builds the matching property or Function object when the binder asks by name. Every created
 * object calls into the same wrapped model, so a value written from the view or an event fired
 * from a layout goes straight to MainViewModel. Requests for any other name get null.
 */
package com.rentato.qianbaofinance.viewmodel;

import java.util.Map;
import java.util.Set;

import org.robobinding.function.Function;
import org.robobinding.function.MethodDescriptor;
import org.robobinding.presentationmodel.AbstractPresentationModelObject;
import org.robobinding.property.AbstractGetSet;
import org.robobinding.property.DataSetProperty;
import org.robobinding.property.PropertyDescriptor;
import org.robobinding.property.SimpleProperty;
import org.robobinding.util.Maps;
import org.robobinding.util.Sets;

public class MainViewModel$$PM extends AbstractPresentationModelObject {

	/**
	 * The wrapped model that every generated property and function calls into.
	 */
	final MainViewModel presentationModel;

	public MainViewModel$$PM(final MainViewModel presentationModel)
	{
		super(presentationModel);
		this.presentationModel = presentationModel;
	}

	@Override
	public Set<String> propertyNames()
	{
		// Must stay in step with the name matched in tryToCreateProperty, because a name listed
		// here but not matched there yields null.
		return Sets.newHashSet("financeIndex");
	}

	@Override
	public Set<String> dataSetPropertyNames()
	{
		return Sets.newHashSet();
	}

	@Override
	public Set<MethodDescriptor> eventMethods()
	{
		return Sets.newHashSet(createMethodDescriptor("setInit"),createMethodDescriptor("homePage")
		,createMethodDescriptor("myPage"),createMethodDescriptor("safePage"),createMethodDescriptor("financePage"));
	}

	@Override
	public Map<String, Set<String>> propertyDependencies()
	{
		// An empty map means no property change triggers a refresh of another property.
		Map<String, Set<String>> dependencies = Maps.newHashMap();
		return dependencies;
	}

	@Override
	public SimpleProperty tryToCreateProperty(String propertyName)
	{
		if (propertyName.equals("financeIndex")) {
			// The descriptor is marked not readable and writable, so the getter/setter overrides
			// only setValue and the view can push values but never read one back.
			final PropertyDescriptor pd = createPropertyDescriptor(Integer.class, propertyName, false, true);			
			AbstractGetSet<?> gs = new AbstractGetSet<Integer>(pd) {				
				@Override
				public void setValue(Integer newValue)
				{
					// The value is unboxed for setFinanceIndex(int), so a null newValue throws
					// NullPointerException here.
					presentationModel.setFinanceIndex((Integer)newValue);
				}
			};
			return new SimpleProperty(this, pd, gs);
		}
		return null;
	}

	@Override
	public DataSetProperty tryToCreateDataSetProperty(String propertyName)
	{
		return null;
	}

	@Override
	public Function tryToCreateFunction(final MethodDescriptor methodDescriptor)
	{
		// Descriptors are matched with equals against freshly built ones, so matching depends on
		// the method name. Each Function ignores its args and returns null, as the target methods
		// take no arguments and return void.
		if (methodDescriptor.equals(createMethodDescriptor("setInit"))) {
			return new Function() {
				@Override
				public Object call(Object... args)
				{
					presentationModel.setInit();
					return null;
				}
			};
		}		
		if (methodDescriptor.equals(createMethodDescriptor("homePage"))) {
			return new Function() {
				@Override
				public Object call(Object... args)
				{
					presentationModel.homePage();
					return null;
				}
			};
		}		
		if (methodDescriptor.equals(createMethodDescriptor("myPage"))) {
			return new Function() {
				@Override
				public Object call(Object... args)
				{
					presentationModel.myPage();
					return null;
				}
			};
		}		
		if (methodDescriptor.equals(createMethodDescriptor("safePage"))) {
			return new Function() {
				@Override
				public Object call(Object... args)
				{
					presentationModel.safePage();
					return null;
				}
			};
		}		
		if (methodDescriptor.equals(createMethodDescriptor("financePage"))) {
			return new Function() {
				@Override
				public Object call(Object... args)
				{
					presentationModel.financePage();
					return null;
				}
			};
		}
		// Unknown method descriptors fall through to null.
		return null;
	}
}
