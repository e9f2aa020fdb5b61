/*
 * Checks that resources packaged for Robolectric resolve to the same ids as the R class compiled
 * into the tests. The splash layout's id looked up by name must equal R.layout.act_normal_splash
 * and inflate to a LinearLayout. app_name must resolve to the same string by constant and by name.
 * The plain Application in @Config keeps the app's own application class out of the run.
 */
package com.drarorel.cpad;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The packaged resources answer to the committed R.java's numbers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcePipelineTest {

	@Test
	public void packagedResourcesCarryRJavaNumbers() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(R.layout.act_normal_splash,
				context.getResources().getIdentifier("act_normal_splash", "layout", context.getPackageName()));
		// Confirms that R here is the app package's own class.
		assertEquals("com.drarorel.cpad.R$layout", R.layout.class.getName());
		View splash = LayoutInflater.from(context).inflate(R.layout.act_normal_splash, null);
		assertEquals(android.widget.LinearLayout.class, splash.getClass());
		assertEquals(context.getString(R.string.app_name),
				context.getResources().getString(context.getResources().getIdentifier("app_name", "string", context.getPackageName())));
	}
}
