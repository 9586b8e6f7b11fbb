package net.belritec.t;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * MainTabActivity's tabs are activities run by the framework's LocalActivityManager, and they call getParent().
 * Robolectric's shadows of TabActivity/TabHost never start a tab, and its getParent() only answers what a test set:
 * these shadows (robolectric.properties) let the framework's own code run.
 */
public class TabShadows {
	/**
	 * Reads Activity's private mParent directly, because getParent() on Robolectric's
	 * ShadowActivity answers only what setParent gave it.
	 */
	@ForType(Activity.class)
	interface ParentReflector {
		@Accessor("mParent")
		Activity getParent();
	}

	@ForType(Instrumentation.class)
	interface CreateReflector {
		@Direct
		void callActivityOnCreate(Activity activity, Bundle icicle);
	}

	@ForType(TabActivity.class)
	interface TabReflector {
		@Direct
		TabHost getTabHost();

		@Direct
		TabWidget getTabWidget();
	}

	/** A tab's activity answers getParent() with the parent it was attached to, from onCreate on. */
	@Implements(Instrumentation.class)
	public static class Create extends ShadowInstrumentation {
		@RealObject
		Instrumentation real;

		@Implementation
		protected void callActivityOnCreate(Activity activity, Bundle icicle) {
			((ShadowActivity) Shadow.extract(activity)).setParent(reflector(ParentReflector.class, activity).getParent());
			reflector(CreateReflector.class, real).callActivityOnCreate(activity, icicle);
		}
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowTabActivity {
		@RealObject
		TabActivity real;

		@Implementation
		protected TabHost getTabHost() {
			return reflector(TabReflector.class, real).getTabHost();
		}

		@Implementation
		protected TabWidget getTabWidget() {
			return reflector(TabReflector.class, real).getTabWidget();
		}
	}

	/**
	 * This declares no TabHost method of its own, so TabHost's own code runs.
	 */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** ActivityThread.startActivityNow asks this with the system context, which Robolectric leaves null. */
	@Implements(value = android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class Sandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// This always answers false, so the context passed in, which is null here, is never
			// read.
			return false;
		}
	}
}
