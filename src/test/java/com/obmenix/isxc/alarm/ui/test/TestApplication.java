/* Test harness: runs the host application and, once the workbench is up, every *Test class of this fragment. */
package com.obmenix.isxc.alarm.ui.test;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.testing.ITestHarness;
import org.eclipse.ui.testing.TestableObject;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import com.obmenix.isxc.client.Application;

public class TestApplication implements IApplication, ITestHarness {
	private TestableObject testable;
	/**
	 * Starts true so that a run that never reaches runTests, or that stops on a
	 * ClassNotFoundException, still exits with 1.
	 */
	private boolean failed = true;

	@Override
	public Object start(IApplicationContext context) throws Exception {
		testable = PlatformUI.getTestableObject();
		// The harness must be set before the workbench starts, since the workbench calls runTests
		// on it once it is up.
		testable.setTestHarness(this);
		new Application().start(context);
		// The exit code of Application is dropped: start returns once the workbench closes, and
		// only the test outcome decides the code.
		return failed ? Integer.valueOf(1) : EXIT_OK;
	}

	@Override
	public void stop() {
	}

	@Override
	public void runTests() {
		testable.testingStarting();
		// runTest runs the body on the UI thread, which is why the UI helpers can rely on
		// Display.getCurrent.
		testable.runTest(() -> {
			try {
				Result result = new JUnitCore().run(testClasses());
				for (Failure failure : result.getFailures()) {
					System.out.println("FAILED " + failure.getTestHeader() + "\n" + failure.getTrace());
				}
				int failures = result.getFailureCount();
				System.out.println((result.getRunCount() - failures) + " passed, " + failures + " failed");
				failed = failures > 0;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		});
		testable.testingFinished();
	}

	private static Class<?>[] testClasses() throws ClassNotFoundException {
		Bundle bundle = FrameworkUtil.getBundle(TestApplication.class);
		List<Class<?>> classes = new ArrayList<>();
		// Every entry named *Test.class anywhere in the bundle counts. For example,
		// /com/obmenix/isxc/alarm/ui/test/StartupTest.class loses its leading slash and the six
		// characters of .class, giving com.obmenix.isxc.alarm.ui.test.StartupTest; this holds only
		// while the classes sit at the bundle root.
		for (URL entry : Collections.list(bundle.findEntries("/", "*Test.class", true))) {
			String path = entry.getPath();
			classes.add(bundle.loadClass(path.substring(1, path.length() - 6).replace('/', '.')));
		}
		return classes.toArray(new Class<?>[0]);
	}
}
