package ch.cydarel.scg.vera.importer;

import ch.cydarel.scg.famix.core.entities.Class;
import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.core.entities.Package;
import ch.cydarel.scg.famix.core.entities.Parameter;
import ch.cydarel.scg.famix.core.entities.Type;
import ch.cydarel.scg.famix.javaee.entities.JavaEEClass;
import ch.cydarel.scg.famix.javaee.entities.JavaEEMethod;
import ch.cydarel.scg.vera.Vera;
import ch.cydarel.scg.vera.extensions.VeraImporter;
import ch.cydarel.scg.vera.model.CollectionFilter;
import ch.cydarel.scg.vera.model.IJavaModelRepository;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaModelException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * Imports EJB Transaction Attributes (CMT) into a Java model from a ejb-jar.xml file.
 * 
 * This importer assumes that an EJB's logical names are unique for the current application. Beans declared
 * in the descriptor are remembered by their EJB name together with the class they refer to.
 * 
 * The <method-intf> element is not supported and <method-params> is only partially supported.
 * 
 */
public class EJBDeploymentDescriptorImporter implements VeraImporter
{
	private Map<String, Class> declaredEJBs;
	private IJavaModelRepository repo;
	
	
	@Override
	public void doImport(IJavaProject project, IJavaModelRepository modelRepository, IProgressMonitor monitor)
	{
		this.repo = modelRepository;
		this.declaredEJBs = new HashMap<String, Class>();
		monitor.beginTask("Extract transaction attributes from the ejb-jar", IProgressMonitor.UNKNOWN);
		URL dd = findEJBDeploymentDescriptor(project);
		if (dd != null) {
			importFrom(dd, monitor);
		} else {
			Vera.LOG.warning("No EJB deployment descriptor found. Visualizations that depend on it might produce unexpected (or no) results.");
			monitor.done();
		}
	}
	
	/**
	 * This skips the project search and beginTask and reads the given descriptor directly;
	 * importFrom still calls done on the monitor.
	 */
	void doImport(URL ejbJarXML, IJavaModelRepository modelRepository, IProgressMonitor monitor)
	{
		this.repo = modelRepository;
		this.declaredEJBs = new HashMap<String, Class>();
		importFrom(ejbJarXML, monitor);
	}
	
	/**
	 * Adds the transaction attribute information from the declaration inside of the passed
	 * ejb-jar.xml URL to the model.
	 * 
	 * This method assumes that there is a repository filled with classes and methods.
	 */
	private void importFrom(URL ejbJarXML, IProgressMonitor optionalMonitor)
	{
		if (optionalMonitor == null) {
			optionalMonitor = new NullProgressMonitor();
		}
		
		// The finally block calls done on the monitor even when the URL is null or the import is
		// cancelled.
		try {
			if (ejbJarXML == null) {
				throw new IllegalArgumentException("The passed file URL must not be null.");
			}
			
			try {
				
				Document dom = parse(ejbJarXML);
				assert dom != null;
				
				if (optionalMonitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				// search for EJB definitions
				Node parentTag = findMandatoryUniqueChildElement(dom, "ejb-jar");
				parentTag.getNextSibling();
				parentTag.getFirstChild();
				
				// first iteration sorts out the bean instances before method specification gets interpreted
				NodeList ejbDeclarations = findMandatoryUniqueChildElement(parentTag, "enterprise-beans").getChildNodes();
				for (int i = 0; i < ejbDeclarations.getLength(); i++) {
					Node declaration = ejbDeclarations.item(i);
					if (declaration.getNodeType() == Node.ELEMENT_NODE) {
						registerEJB(declaration);
					}
					// Work is counted for every child node, whitespace included; the task was
					// started with an unknown total anyway.
					optionalMonitor.worked(1);
				}
				
				if (optionalMonitor.isCanceled()) {
					throw new OperationCanceledException();
				}
				
				// now, go for the transaction information
				NodeList transactionRules = dom.getElementsByTagName("container-transaction");
				for (int i = 0; i < transactionRules.getLength(); i++) {
					Node rule = transactionRules.item(i);
					importTransactionRule(rule);
					optionalMonitor.worked(1);
				}
			} catch (SAXException | IOException e) {
				Vera.LOG.warning("Cannot read the EJB deployment descriptor "+ejbJarXML+" ("+e.getMessage()+"). Visualizations that depend on it might produce unexpected (or no) results.");
			}
			
		} finally {
			optionalMonitor.done();
		}
	}
	
	/**
	 * Searches for an EJB deployment descriptor within the given project.
	 * @param project
	 * @return URL to the target XML if present, null otherwise
	 */
	public static URL findEJBDeploymentDescriptor(IJavaProject project)
	{
		try {
			File projectRoot = new File(project.getUnderlyingResource().getLocationURI());
			LinkedList<File> matches = findFilesNamed(projectRoot, "ejb-jar.xml");
			
			if (matches.isEmpty()) {
				return null;
			} else {
				// Only the first match in traversal order is used; any other ejb-jar.xml files are
				// ignored.
				return matches.getFirst().toURI().toURL();
			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		// Reached only after an exception, so callers cannot tell a failed lookup from a missing
		// descriptor.
		return null;
	}
	
	/**
	 * Recursively collects all files with the given name.
	 * @param herein
	 * @param name
	 * @return List of unique objects, empty if not found.
	 */
	private static LinkedList<File> findFilesNamed(File herein, String name)
	{
		LinkedList<File> matchingFiles = new LinkedList<File>();
		if (herein.isDirectory()) {
			for (File child : herein.listFiles()) {
				matchingFiles.addAll(findFilesNamed(child, name));
			}
		} else {
			// The name is used as a regular expression and must match the whole file name, not
			// just a part of it.
			if (herein.getName().matches(name)) {
				matchingFiles.add(herein);
			}
		}
		return matchingFiles;
	}
	
	private Document parse(URL ejbJarXML) throws SAXException, IOException
	{
		Vera.LOG.fine("Parsing "+ejbJarXML);
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			return
				factory.
					newDocumentBuilder().
						parse(ejbJarXML.openStream());
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw new RuntimeException("Parsing failed.", e);
		} catch (ConnectException e) {
			throw new RuntimeException(
					"Parsing the ejb-jar.xml requires access to its XML definition schema. "+
					"It seems that you referenced a schema from the internet but the parser cannot access it. (Check proxy settings etc.)", e);
		}
	}
	
	/**
	 * Adds an <enterprise-bean> tag to the internal state.
	 */
	private void registerEJB(Node declaration)
	{
		// Trimmed, as createMethodFilter trims the names it looks up.
		String ejbName = findMandatoryUniqueChildElement(declaration, "ejb-name").getTextContent().trim();
		String clazzName = findMandatoryUniqueChildElement(declaration, "ejb-class").getTextContent().trim();
		
		declaredEJBs.put(ejbName, findClassByCanonicalName(clazzName));
	}
	
	private Class findClassByCanonicalName(final String requiredCN)
	{
		// Only classes whose container is a Package can match, so a nested class named in
		// <ejb-class> is not found and gets a stub instead.
		CollectionFilter<JavaEEClass> finder = new CollectionFilter<JavaEEClass>(){
			@Override
			public boolean matches(JavaEEClass clazz) {
				if (clazz.getContainer() instanceof Package && clazz.getCanonicalName().equals(requiredCN)) {
					return true;
				}
				return false;
			}
		};
		Collection<JavaEEClass> matches = repo.getAll(JavaEEClass.class, finder);
		
		if (matches.isEmpty()) {
			Vera.LOG.warning("Problem in ejb-jar.xml: Could not find the enterprise-bean class '"+requiredCN+"' in Vera's model.");
			return classStubFor(requiredCN);
		} else {
			assert matches.size() == 1;
			return matches.iterator().next();
		}
	}
	
	/**
	 * @return Method-less class stub with the correct Famix guid. The stub is also added to the model.
	 */
	private Class classStubFor(String requiredCN)
	{
		// The "ejb-stub:" prefix gives each missing bean class one fixed guid, so a class named by
		// several beans, or by a second import, reuses the stub already in the repository.
		String guid = "ejb-stub:"+requiredCN;
		if (repo.contains(guid)) {
			return repo.get(Class.class, guid);
		}
		Class stub = new Class(guid);
		stub.setName(requiredCN);
		stub.setStub(true);
		repo.add(guid, stub);
		return stub;
	}
	
	private void importTransactionRule(Node rule)
	{
		NodeList ruleChilds = rule.getChildNodes();
		List<JavaEEMethod> affectedMethods = new ArrayList<JavaEEMethod>();
		Node transAttributeNode = null;
		
		// iterate over all children
		for (int j = 0 ; j < ruleChilds.getLength(); j ++) {
			Node item = ruleChilds.item(j);
			String name = item.getNodeName();
			
			// Whitespace text nodes and comments have names such as "#text" that match no case, so
			// they are skipped.
			switch (name) {
				case "description":
					break;
				case "method":
					affectedMethods.addAll(getMethodsDescribedBy(item));
					break;
				case "trans-attribute":
					transAttributeNode = item;
					break;
			}
		}
		
		String attr = transAttributeNode.getTextContent().trim();
		assert attr != null;
		assert ! attr.isEmpty();
		for (JavaEEMethod meth : affectedMethods) {
			meth.setTransaction(attr);
		}
	}
	
	/**
	 * Precondition: The file-internal EJB names are known.
	 * @param node A <code>method</code> node within a <code>container-transaction</code> node.
	 */
	private Collection<JavaEEMethod> getMethodsDescribedBy(Node node)
	{
		CollectionFilter<? super Method> filter = createMethodFilter(node);
		return repo.getAll(JavaEEMethod.class, filter);
	}
	
	private CollectionFilter<? super Method> createMethodFilter(Node node)
	{
		// find the corresponding class
		String ejbName = findMandatoryUniqueChildElement(node, "ejb-name").getTextContent().trim();
		assert declaredEJBs.containsKey(ejbName) : "The bean "+ejbName+" has not been declared in the <enterprise-beans> section, yet.";
		final Class ejbClass = declaredEJBs.get(ejbName);
		
		// create the method filter
		final String methodName = findMandatoryUniqueChildElement(node, "method-name").getTextContent().trim();
		// A method name of "*" matches every method whose parent type is the bean class.
		final boolean wildcardForName = methodName.equals("*");
		CollectionFilter<Method> filter = new CollectionFilter<Method>(){
			@Override
			public boolean matches(Method meth) {
				if (
					meth.getParentType().equals(ejbClass) && (wildcardForName || meth.getName().equals(methodName))) {
					return true;
				} else {
					return false;
				}
			}
			
		};
		
		// create a filter on the parameters. If the method-params are absent, all values are wildcards.
		Node paramsNode = findOptionalUniqueChildElement(node, "method-params");
		if (paramsNode != null) {
			final List<String> paramTypes = getParameterTypeNames(paramsNode);
			filter = filter.and(new CollectionFilter<Method>(){
				@Override
				public boolean matches(Method meth) {
					// Comparing the counts first keeps the two iterators in step, so
					// actualTypes.next() below never runs out before requiredTypes.
					if (meth.getParameters().size() != paramTypes.size()) {
						return false;
					}
					
					Iterator<String> requiredTypes = paramTypes.iterator();
					Iterator<Type> actualTypes = collectTypesOfParameters(meth).iterator();
					
					while (requiredTypes.hasNext()) {
						Type actual = actualTypes.next();
						String required = requiredTypes.next();
						// Each declared parameter type is compared, in order, with the type name
						// written in the corresponding <method-param>.
						if (! actual.isAssignmentCompatible(required)) {
							return false;
						}
					}
					return true;
				}
				
				private List<Type> collectTypesOfParameters(Method meth)
				{
					List<Type> types = new LinkedList<Type>();
					for (Parameter param : meth.getParameters()) {
						Type declaredType = param.getDeclaredType();
						assert declaredType != null; // since we assume correct Java code
						types.add(declaredType);
					}
					return types;
				}
			});
			Vera.LOG.warning("The 'method-params' specification in an ejb-jar is not yet supported. (implemented but not tested)");
		}
		
		// create a filter on the interfaces (optional "method-intf" element); it accepts every method for now
		Node interfaceNode = findOptionalUniqueChildElement(node, "method-intf");
		if (interfaceNode != null) {
			interfaceNode.getTextContent();
			// This filter accepts every method, so a <method-intf> element never narrows the
			// selection.
			filter = filter.and(new CollectionFilter<Method>(){
				@Override
				public boolean matches(Method meth) {
					meth.belongsTo();
					return true;
				}
			});
			Vera.LOG.warning("The 'method-intf' specification in an ejb-jar is not yet supported. (not implemented)");
		}
		
		return filter;
	}
	
	/**
	 * Pre-condition: The parentNode is the <code>method-params</code> XML node.
	 */
	private List<String> getParameterTypeNames(Node paramsNode)
	{
		List<String> names = new LinkedList<String>();
		
		// iterate over all children
		for (Node methodParam : findChildElements(paramsNode, "method-param")) {
			String paramTypeName = methodParam.getTextContent().trim();
			if (paramTypeName == null || paramTypeName.isEmpty()) {
				throw new RuntimeException("Malformed ejb-jar.xml: method-param must not be empty. In \n"+paramsNode.getParentNode().toString());
			}
			names.add(paramTypeName);
		}
		
		return names;
	}
	
	/**
	 * @return A matching child node if present (only first), null else.
	 */
	private static Node findOptionalUniqueChildElement(Node parent, String childName)
	{
		NodeList childNodes = parent.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node item = childNodes.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals(childName)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * @throws RuntimeException if the child node not present
	 */
	private static Node findMandatoryUniqueChildElement(Node parent, String childName)
	{
		Node ret = findOptionalUniqueChildElement(parent, childName);
		if (ret != null) {
			return ret;
		} else {
			throw new RuntimeException("The ejb-jar.xml is missing a mandatory '"+parent.getNodeName()+"/"+childName+"' element.");
		}
	}
	
	/**
	 * @return A list of matching child nodes. May be empty.
	 */
	private static List<Node> findChildElements(Node parent, String childName)
	{
		List<Node> ret = new LinkedList<Node>();
		NodeList childNodes = parent.getChildNodes();
		
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node item = childNodes.item(i);
			if (item.getNodeType() == Node.ELEMENT_NODE && item.getNodeName().equals(childName)) {
				ret.add(item);
			}
		}
		return ret;
	}
}
