/*
 * Checks the singleton SenseoGlobalDispatcher: which listener kinds hear which changes, and that
 * registering the same project twice notifies once. It also checks that the overview view's tabs
 * do not pile up widgets when the same method or class is shown again, and that nothing fails once
 * the view is disposed. project builds a named IJavaProject from dynamic proxies, which other
 * tests reuse.
 */
package ch.cydarel.scg.senseo.utils.listeners;

import static org.junit.Assert.assertEquals;

import ch.cydarel.scg.senseo.config.SenseoConfig;
import ch.cydarel.scg.senseo.overview.views.SenseoOverviewView;
import ch.cydarel.scg.senseo.overview.views.tabs.SenseoMethodTabItem;
import ch.cydarel.scg.senseo.storage.SenseoStorage;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.belviza.cct.CCTReader;
import org.belviza.cct.CCTStreamClient;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.junit.Test;

public class SenseoGlobalDispatcherTest {

	/**
	 * A Java project that knows only its name and has its folder in /tmp.
	 */
	public static IJavaProject project(final String name) {
		// The project's location is /tmp, so files the plugin writes under the project land there.
		// Every other IProject call returns null.
		final IProject folder = (IProject) Proxy.newProxyInstance(IProject.class.getClassLoader(),
				new Class<?>[] { IProject.class }, (proxy, method, args) -> method.getName().equals("getLocation")
						? new Path("/tmp") : null);
		return (IJavaProject) Proxy.newProxyInstance(IJavaProject.class.getClassLoader(),
				new Class<?>[] { IJavaProject.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getElementName":
						return name;
					case "getProject":
						return folder;
					// Equality is by identity and the hash by name, so the proxy works as a map
					// key.
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return name.hashCode();
					default:
						return null;
					}
				});
	}

	@Test
	public void listenersHearOfTheirChanges() {
		SenseoGlobalDispatcher dispatcher = SenseoGlobalDispatcher.getInstance();
		final List<String> heard = new ArrayList<String>();
		ISenseoMetricListener metricListener = metric -> heard.add("metric " + metric);
		dispatcher.addMetricListener(metricListener);
		dispatcher.addStorageListener("one", () -> heard.add("storage one"));
		dispatcher.addProjectListener(name -> heard.add("project " + name));
		dispatcher.addMethodListener(name -> heard.add("method " + name));

		SenseoConfig config = SenseoConfig.getSenseoConfig("one");
		// Port 0 makes the system pick a free port when the project's reader starts on
		// registration.
		config.setFerrari_port(0);
		SenseoConfig.setGlobalCurrentMetric("objectCount");
		// The listener is removed before the second change, so no one hears that change, but it
		// still reaches the config.
		dispatcher.deleteMetricListener(metricListener);
		SenseoConfig.setGlobalCurrentMetric("objectSize");
		// Storage listeners are kept per project, so only the update for project one is heard.
		dispatcher.updatedStorage("two");
		dispatcher.updatedStorage("one");
		IJavaProject one = project("one");
		dispatcher.registerJavaProject(one);
		// Registering the same project object a second time notifies no one.
		dispatcher.registerJavaProject(one);
		dispatcher.updateMethod("a.B.m()");

		// The heard list follows the call order. The entries that are missing show that the
		// removed listener, project two's storage and the second registration stayed silent.
		assertEquals("[metric objectCount, storage one, project one, method a.B.m()]", heard.toString());
		assertEquals("objectSize", config.getCurrentMetric());
		// The registered project becomes the dispatcher's current storage.
		assertEquals("one", dispatcher.getCurrentStorage().getProjectName());
	}

	@Test
	public void overviewTabsLeaveNoWidgetsAndAClosedOverviewHearsNoMore() throws Exception {
		SenseoGlobalDispatcher dispatcher = SenseoGlobalDispatcher.getInstance();
		SenseoConfig.getSenseoConfig("overview").setFerrari_port(0);
		dispatcher.registerJavaProject(project("overview"));
		SenseoStorage.getInstance("overview").parseLatestCCT(CCTReader.readCCT(CCTStreamClient.write(
				"void demo.Main.main(java.lang.String[]) 1 1 16 - java.lang.String[] -\n"
				+ "  int demo.shop.Cart.add(demo.shop.Item,int) 3 0 0 demo.shop.Cart demo.shop.Book,java.lang.Integer java.lang.Integer\n")
				.getPath()));
		Shell shell = new Shell();
		SenseoOverviewView view = new SenseoOverviewView();
		view.createPartControl(shell);
		// The view puts its tab folder as the shell's first child.
		TabFolder tabs = (TabFolder) shell.getChildren()[0];

		dispatcher.updateMethod("demo.shop.Cart.add(Item, int)");
		// This is the widget count after the method is first shown. Showing it again, or showing
		// the class and then the method, must leave the count unchanged.
		int widgets = tabs.getChildren().length;
		dispatcher.updateMethod("demo.shop.Cart.add(Item, int)");
		dispatcher.updateClass("demo.shop.Cart");
		dispatcher.updateMethod("demo.shop.Cart.add(Item, int)");
		assertEquals(widgets, tabs.getChildren().length);
		// A method tab created and disposed directly must also remove its widgets.
		new SenseoMethodTabItem("demo.shop.Cart.add(Item, int)", tabs, SWT.NONE).dispose();
		assertEquals(widgets, tabs.getChildren().length);

		// After the shell and the view are disposed, these updates and a new registration must run
		// without throwing.
		shell.dispose();
		view.dispose();
		dispatcher.updatePackage("demo.shop");
		dispatcher.updateClass("demo.shop.Cart");
		dispatcher.updateMethod("demo.shop.Cart.add(Item, int)");
		SenseoConfig.getSenseoConfig("overview again").setFerrari_port(0);
		dispatcher.registerJavaProject(project("overview again"));
	}
}
