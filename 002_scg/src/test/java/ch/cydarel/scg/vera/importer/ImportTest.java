/*
 * Writes small Java sources into a temporary folder. Each is parsed with JDT against that folder
 * with bindings resolved, and every unit goes through one `ASTImportVisitor` into one repository.
 * The package importer runs after that, and some tests also run the EJB descriptor importer on XML
 * filled into a template. The tests check packages and their parents, classes, supertypes,
 * members, invocations, accesses and transaction attributes. They also cover enum, annotation and
 * wildcard sources, the shared default package, MSE export of the model and of the metamodel,
 * importer ordering with cycle rejection, and EJB method matching. `importEjbJar` works on a
 * repository that `importSources` has already filled.
 */
package ch.cydarel.scg.vera.importer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ch.akuhn.fame.Repository;
import ch.cydarel.scg.famix.core.entities.Invocation;
import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.famix.core.entities.Package;
import ch.cydarel.scg.famix.core.entities.Parameter;
import ch.cydarel.scg.famix.javaee.FAMIX30JavaEEModel;
import ch.cydarel.scg.famix.javaee.entities.JavaEEClass;
import ch.cydarel.scg.famix.javaee.entities.JavaEEMethod;
import ch.cydarel.scg.famix.javaee.entities.TypeArgument;
import ch.cydarel.scg.vera.Vera4Java;
import ch.cydarel.scg.vera.importer.dependencies.DependencyCollection;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Imports a small source tree the way the plug-in does: the AST importer per file, then the package
 * and the EJB deployment descriptor importers.
 */
public class ImportTest {

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * `Service` overloads `order`. `OrderBean` extends `Base`, implements `Service`, initialises a
	 * field from `Collections.emptyList()` and calls the inherited `log()` from its two-argument
	 * `order`.
	 */
	public static final String[][] SOURCES = {
		{ "shop/api/Service.java", "package shop.api; public interface Service { void order(String item, int count); void order(int id); }" },
		{ "shop/impl/Base.java", "package shop.impl; public class Base { protected void log() {} }" },
		{ "shop/impl/OrderBean.java", "package shop.impl; import java.util.*; public class OrderBean extends Base implements shop.api.Service {"
				+ " List<String> items = Collections.emptyList();"
				+ " public void order(String item, int count) { log(); } public void order(int id) {} }" } };

	/**
	 * The placeholders are, in order: the bean class, the method name, extra method content such
	 * as parameters, and the transaction attribute; `importShop` passes `OrderBean`, "*", "" and
	 * "Supports".
	 */
	public static final String EJB_JAR = "<ejb-jar><enterprise-beans><session><ejb-name>Order</ejb-name><ejb-class>%s</ejb-class></session></enterprise-beans>"
			+ "<assembly-descriptor><container-transaction><method><ejb-name>Order</ejb-name><method-name>%s</method-name>%s</method>"
			+ "<trans-attribute>%s</trans-attribute></container-transaction></assembly-descriptor></ejb-jar>";

	/** Parses the sources with bindings, outside the workbench, and runs the AST and package importers. */
	public static IJavaModelRepository importSources(File src, String[][] sources) throws IOException {
		// All files are written before any parse, so each unit can resolve types declared in the
		// other files through the source path.
		for (String[] file : sources) {
			File java = new File(src, file[0]);
			java.getParentFile().mkdirs();
			Files.writeString(java.toPath(), file[1]);
		}
		IJavaModelRepository repo = Vera4Java.createRepo("shop");
		ASTImportVisitor visitor = new ASTImportVisitor();
		for (String[] file : sources) {
			ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
			Map<String, String> options = new HashMap<String, String>();
			JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
			parser.setCompilerOptions(options);
			// The source path is the folder just filled, and the running VM's boot classpath
			// resolves types such as `java.util.List`.
			parser.setEnvironment(null, new String[] { src.getPath() }, null, true);
			// The unit name points at the file's path under that source folder.
			parser.setUnitName(new File(src, file[0]).getPath());
			parser.setSource(file[1].toCharArray());
			parser.setResolveBindings(true);
			visitor.doImport(repo, (CompilationUnit) parser.createAST(null));
		}
		// The package importer runs after every unit is in the repository, as the ordering test
		// below requires.
		new PackageImporter().doImport(null, repo, null);
		return repo;
	}

	public static void importEjbJar(File dir, IJavaModelRepository repo, String xml) throws IOException {
		// Each call overwrites the same descriptor file, so a later import in one test replaces
		// the earlier XML.
		File ejbJar = new File(dir, "ejb-jar.xml");
		Files.writeString(ejbJar.toPath(), xml);
		new EJBDeploymentDescriptorImporter().doImport(ejbJar.toURI().toURL(), repo, null);
	}

	private IJavaModelRepository importShop() throws IOException {
		IJavaModelRepository repo = importSources(tmp.newFolder("src"), SOURCES);
		importEjbJar(tmp.getRoot(), repo, String.format(EJB_JAR, "shop.impl.OrderBean", "*", "", "Supports"));
		return repo;
	}

	/**
	 * Keeps collection order and every match, so both overloads of a name are returned.
	 */
	static <T extends NamedEntity> List<T> named(Collection<T> entities, String name) {
		List<T> found = new ArrayList<T>();
		for (T each : entities)
			if (name.equals(each.getName())) found.add(each);
		return found;
	}

	/**
	 * A sorted set: duplicate names collapse, so two `order` methods print as "[order]".
	 */
	static Set<String> names(Collection<? extends NamedEntity> entities) {
		Set<String> names = new TreeSet<String>();
		for (NamedEntity each : entities)
			names.add(each.getName());
		return names;
	}

	@Test
	public void importsPackagesClassesMethodsInheritanceInvocationsAndTransactions() throws IOException {
		IJavaModelRepository repo = importShop();
		Package impl = repo.get(Package.class, "shop/impl");
		// the parent package made for the first of the two, and found for the second
		assertEquals("shop", impl.getParentPackage().getName());
		// Both packages share one `shop` parent object, so the importer reuses a parent it has
		// already made.
		assertSame(impl.getParentPackage(), repo.get(Package.class, "shop/api").getParentPackage());
		JavaEEClass bean = named(repo.getAll(JavaEEClass.class), "OrderBean").get(0);
		assertSame(impl, bean.getContainer());
		assertEquals("shop.impl.OrderBean", bean.getCanonicalName());
		assertEquals("[Base, Service]", names(bean.directSupertypes()).toString());
		assertTrue(named(repo.getAll(JavaEEClass.class), "Service").get(0).isInterface());
		assertEquals("[items]", names(bean.getAttributes()).toString());
		assertEquals("[order]", names(bean.getMethods()).toString());
		assertEquals(2, bean.getMethods().size());

		// Picks the two-argument overload declared in `OrderBean`, not the one-argument one or
		// `Service`'s.
		JavaEEMethod order = named(repo.getAll(JavaEEMethod.class), "order").stream()
				.filter(m -> m.getParentType() == bean && m.getParameters().size() == 2).findFirst().get();
		// Sorted by name, not in declaration order.
		assertEquals("[count, item]", names(order.getParameters()).toString());
		Invocation call = order.getOutgoingInvocations().iterator().next();
		// The call to `log()` has `Base`'s method as its first candidate.
		assertEquals("Base", call.getTo().getParentType().getName());
		assertEquals("Supports", order.getTransaction());
		// The "*" rule reached only the bean's own methods; the inherited `log` has no attribute.
		assertNull(((JavaEEMethod) call.getTo()).getTransaction());
		// The field initialiser's access to `items` is recorded on the `emptyList` method it
		// calls.
		assertEquals("items", named(repo.getAll(JavaEEMethod.class), "emptyList").get(0).getAccesses().iterator().next().getTo().getName());
	}

	@Test
	public void importsEnumConstantCallsAnnotationConstantsAndWildcardBounds() throws IOException {
		// An enum constant passing a call result to its constructor, a constant in an annotation
		// type, and a parameter typed with an upper-bounded wildcard.
		String[][] sources = {
			{ "kinds/Color.java", "package kinds; public enum Color { RED(Integer.parseInt(\"1\")); Color(int code) {} }" },
			{ "kinds/Marker.java", "package kinds; public @interface Marker { int LIMIT = 3; }" },
			{ "kinds/Box.java", "package kinds; import java.util.List; public class Box { int count(List<? extends Box> boxes) { return 0; } }" } };
		IJavaModelRepository repo = importSources(tmp.newFolder("src"), sources);
		// The enum's only method is its constructor.
		assertEquals("[Color]", names(named(repo.getAll(JavaEEClass.class), "Color").get(0).getMethods()).toString());
		assertEquals("[LIMIT]", names(named(repo.getAll(JavaEEClass.class), "Marker").get(0).getAttributes()).toString());
		// The parameter's declared type is a class whose first type argument holds the wildcard.
		TypeArgument wildcard = ((JavaEEClass) named(repo.getAll(Parameter.class), "boxes").get(0).getDeclaredType()).getTypeArguments().get(0);
		assertEquals("[Box]", names(wildcard.getUpperBounds()).toString());
	}

	@Test
	public void defaultPackageHoldsOnlyTheTypesOfTheLatestImport() throws IOException {
		// The same default-package file goes into two repositories. `Package.DEFAULT_PACKAGE` is
		// static, so after the second import it must hold only the second repository's `Loose`.
		String[][] loose = { { "Loose.java", "public class Loose {}" } };
		importSources(tmp.newFolder("first"), loose);
		IJavaModelRepository repo = importSources(tmp.newFolder("second"), loose);
		assertEquals(named(repo.getAll(JavaEEClass.class), "Loose"), new ArrayList<Object>(Package.DEFAULT_PACKAGE.getTypes()));
	}

	@Test
	public void exportsTheImportedModelAsMse() throws IOException {
		// as Vera.getFameModel does, with the metamodel the plug-in declares
		Repository fame = new Repository(FAMIX30JavaEEModel.metamodel());
		// Every entity of the imported shop goes into the Fame repository.
		fame.addAll(importShop().getAll());
		String mse = fame.exportMSE();
		assertTrue(mse.startsWith("(\n\t(") && mse.endsWith("))\n"));
		// Each id found here becomes a `ref` in the next pattern, chaining from package to bean,
		// then to its inheritance of `Base`, then to the `order` method with two parameters and
		// "Supports", and last to that method's invocation.
		String pack = id(mse, "\\(FAMIX.Package \\(id: (\\d+)\\)[^\\n]*\\(name 'shop.impl'\\)");
		String bean = id(mse, "\\(JavaEE.JavaEEClass \\(id: (\\d+)\\)[^\\n]*\\(container \\(ref: " + pack + "\\)\\)[^\\n]*\\(name 'OrderBean'\\)");
		String base = id(mse, "\\(JavaEE.JavaEEClass \\(id: (\\d+)\\)[^\\n]*\\(name 'Base'\\)");
		id(mse, "\\(FAMIX.Association \\(id: (\\d+)\\) \\(from \\(ref: " + bean + "\\)\\) \\(to \\(ref: " + base + "\\)\\)\\)");
		String order = id(mse, "\\(JavaEE.JavaEEMethod \\(id: (\\d+)\\)[^\\n]*\\(name 'order'\\) \\(parameters \\(ref: \\d+\\) \\(ref: \\d+\\)\\) "
				+ "\\(parentType \\(ref: " + bean + "\\)\\) \\(transactionAttribute 'Supports'\\)");
		id(mse, "\\(FAMIX.Invocation \\(id: (\\d+)\\) \\(candidates \\(ref: \\d+\\)\\) \\(from \\(ref: " + order + "\\)\\)");
	}

	@Test
	public void exportsTheMetamodelAsMse() {
		StringBuilder mse = new StringBuilder();
		FAMIX30JavaEEModel.metamodel().exportMSE(mse);
		// `Method`'s id, then the string type's id, then a `transactionAttribute` property typed
		// by it. Last comes `JavaEEMethod`, which owns that property and has `Method` as its first
		// superclass.
		String method = id(mse.toString(), "\\(FM3.Class \\(id: (\\d+)\\)[^\\n]*\\(name 'Method'\\) \\(package 'FAMIX'\\)");
		String string = id(mse.toString(), "\\(FM3.Class \\(id: (\\d+)\\) \\(name 'String'\\) \\(package 'FM3'\\)\\)");
		String transaction = id(mse.toString(), "\\(FM3.Property \\(id: (\\d+)\\)[^\\n]*\\(name 'transactionAttribute'\\) \\(type \\(ref: " + string + "\\)\\)");
		id(mse.toString(), "\\(FM3.Class \\(id: (\\d+)\\) \\(attributes \\(ref: " + transaction + "\\)\\) \\(name 'JavaEEMethod'\\) \\(package 'JavaEE'\\) "
				+ "\\(superclass \\(ref: " + method + "\\) \\(ref: \\d+\\)\\)\\)");
	}

	/**
	 * Returns group 1 of the first match; when nothing matches the test fails with the whole text
	 * in its message.
	 */
	private static String id(String mse, String regex) {
		Matcher matcher = Pattern.compile(regex).matcher(mse);
		if (!matcher.find()) fail(regex + " not in\n" + mse);
		return matcher.group(1);
	}

	@Test
	public void ordersImportersInLayersAndRejectsCycles() {
		// `packages` needs `ast`, and `ejb` needs both. `other` has no dependencies, so it shares
		// the first layer with `ast`, giving [[ast, other], [packages], [ejb]].
		DependencyCollection<String> importers = new DependencyCollection<String>();
		importers.addAll(Arrays.asList("ast", "packages", "ejb", "other"));
		importers.addDependency("packages", "ast");
		importers.addDependency("ejb", "packages");
		importers.addDependency("ejb", "ast");
		List<Set<String>> layers = new ArrayList<Set<String>>();
		// Each layer is copied into a sorted set so the printed order is fixed.
		for (Set<String> layer : importers.getExecutionOrder())
			layers.add(new TreeSet<String>(layer));
		assertEquals("[[ast, other], [packages], [ejb]]", layers.toString());
		try {
			// `ast` → `ejb` would close the cycle `ejb` → `packages` → `ast` → `ejb`.
			importers.addDependency("ast", "ejb");
			fail("cycle accepted");
		} catch (IllegalArgumentException expected) {
		}
		try {
			importers.addDependency("other", "other");
			fail("self-dependency accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void matchesEjbMethodsByParameterTypesAndTrimmedNamesAndStubsUnknownBeans() throws IOException {
		IJavaModelRepository repo = importSources(tmp.newFolder("src"), SOURCES);
		// Parameter types String and int match only the two-argument overload.
		String params = "<method-params><method-param>java.lang.String</method-param><method-param>int</method-param></method-params>";
		importEjbJar(tmp.getRoot(), repo, String.format(EJB_JAR, "shop.impl.OrderBean", "order", params, "Required"));
		for (JavaEEMethod order : named(repo.getAll(JavaEEMethod.class), "order"))
			if (order.getParentType().getName().equals("OrderBean"))
				assertEquals(order.getParameters().size() == 2 ? "Required" : null, order.getTransaction());

		// pretty-printed: the names and values with line breaks around them
		String spacedParams = params.replace("<method-param>", "<method-param>\n\t").replace("</method-param>", "\n</method-param>");
		// Line breaks and tabs surround the bean class, the ejb name, each parameter type and the
		// attribute; matching must trim them, and "Mandatory" replaces "Required".
		importEjbJar(tmp.getRoot(), repo, String.format(EJB_JAR, "\n\tshop.impl.OrderBean\n", "order", spacedParams, "\n\tMandatory\n")
				.replace("<ejb-name>Order</ejb-name>", "<ejb-name>\n\tOrder\n</ejb-name>"));
		for (JavaEEMethod order : named(repo.getAll(JavaEEMethod.class), "order"))
			if (order.getParentType().getName().equals("OrderBean"))
				assertEquals(order.getParameters().size() == 2 ? "Mandatory" : null, order.getTransaction());

		// A bean class missing from the model is looked up under "ejb-stub:" plus its name, and
		// the entity found there must be exactly the core `Class`, not a subclass.
		importEjbJar(tmp.getRoot(), repo, String.format(EJB_JAR, "shop.impl.Missing", "*", "", "Never"));
		assertTrue(repo.get("ejb-stub:shop.impl.Missing").getClass() == ch.cydarel.scg.famix.core.entities.Class.class);
	}
}
