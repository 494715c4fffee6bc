package ch.cydarel.scg.senseo.utils.listeners;

import static org.junit.Assert.assertEquals;

import ch.cydarel.scg.senseo.config.SenseoConfig;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IJavaProject;
import org.junit.Test;

public class SenseoGlobalDispatcherTest {

	/**
	 * A Java project that knows only its name and has its folder in /tmp.
	 */
	public static IJavaProject project(final String name) {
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
		config.setFerrari_port(0);
		SenseoConfig.setGlobalCurrentMetric("objectCount");
		dispatcher.deleteMetricListener(metricListener);
		SenseoConfig.setGlobalCurrentMetric("objectSize");
		dispatcher.updatedStorage("two");
		dispatcher.updatedStorage("one");
		IJavaProject one = project("one");
		dispatcher.registerJavaProject(one);
		dispatcher.registerJavaProject(one);
		dispatcher.updateMethod("a.B.m()");

		assertEquals("[metric objectCount, storage one, project one, method a.B.m()]", heard.toString());
		assertEquals("objectSize", config.getCurrentMetric());
		assertEquals("one", dispatcher.getCurrentStorage().getProjectName());
	}
}
