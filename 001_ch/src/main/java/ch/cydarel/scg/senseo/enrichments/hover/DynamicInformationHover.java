package ch.cydarel.scg.senseo.enrichments.hover;

import ch.cydarel.scg.senseo.storage.items.SenseoMethod;
import ch.cydarel.scg.senseo.storage.items.SenseoWrongPackageException;
import ch.cydarel.scg.senseo.utils.SenseoHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.internal.ui.JavaPlugin;
import org.eclipse.jdt.internal.ui.text.java.hover.JavadocBrowserInformationControlInput;
import org.eclipse.jdt.internal.ui.text.java.hover.JavadocHover;
import org.eclipse.jface.internal.text.html.HTMLPrinter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.swt.graphics.FontData;
import org.osgi.framework.Bundle;

/**
 * custom hover for TextEditor that displays informations about the hovered element
 * 
 */
public class DynamicInformationHover extends JavadocHover {

	/** Style sheet */
	private static String fgStyleSheet;

	/*
	 * @see ITextHover#getHoverInfo(ITextViewer, IRegion)
	 */
	public String getHoverInfo(ITextViewer textViewer,
			IRegion hoverRegion) {
		// Casts whatever getHoverInfo2 returns, including the Javadoc fallback, to the browser
		// input type; null when neither has anything to show.
		JavadocBrowserInformationControlInput info = (JavadocBrowserInformationControlInput) getHoverInfo2(
				textViewer, hoverRegion);
		return info == null ? null : info.getHtml();
	}

	/*
	 * @see ITextHoverExtension2#getHoverInfo2(ITextViewer, IRegion)
	 */
	@Override
	public Object getHoverInfo2(ITextViewer textViewer,
			IRegion hoverRegion) {
		JavadocBrowserInformationControlInput info = internalGetHoverInfo(
				textViewer, hoverRegion);
		// No Senseo data for this spot, so the standard Javadoc hover is shown.
		if (info == null)
			return super.getHoverInfo2(textViewer, hoverRegion);
		return info;
	}

	/**
	 * Get the hover information for the given text hover region
	 * 
	 * @param textViewer
	 *            the viewer
	 * @param hoverRegion
	 *            the region hovered over by the mousepointer
	 * @return the hover input or <code>null</code>
	 *         if no information is available
	 */
	private JavadocBrowserInformationControlInput internalGetHoverInfo(
			ITextViewer textViewer,
			IRegion hoverRegion) {

		IJavaElement[] elements = getJavaElementsAt(textViewer, hoverRegion);
		if (elements == null || elements.length == 0) {
			return null;
		}
		// When several elements match the spot, the Senseo hover is skipped and the Javadoc hover
		// is used.
		if (elements.length > 1) {
			// more than one element, what to show?
			return null;
		}
		StringBuffer htmlBuffer = new StringBuffer();
		IJavaElement element = elements[0];
		// check whether the element is a method
		if (element instanceof IMethod) {
			IMethod method = (IMethod) element;

			// get the corresponding senseomethod
			SenseoMethod senseoMethod = null;
			try {
				senseoMethod = SenseoHelper.getSenseoMethod(method);
			} catch (SenseoWrongPackageException e) {
				e.printStackTrace();
			}
			if (senseoMethod != null) {
				try {
					ISourceRange elementRange = method.getSourceRange();
					// The hover counts as on the declaration only when it lies strictly inside the
					// method's range in the same file. A hover at the exact start offset is treated as
					// a call.
					if (getCodeAssist().equals(method.getCompilationUnit())
							&& elementRange.getOffset() < hoverRegion
									.getOffset()
							&& elementRange.getOffset()
									+ elementRange.getLength() > hoverRegion
									.getOffset()) {
						// the hover lies within the source range of the method
						return showMethodNameHover(htmlBuffer, method,
								senseoMethod);
					} else {
						// hovered a call to this method elsewhere; a call outside a method (a field
						// initializer or an initializer block) gets the Javadoc hover
						IJavaElement callingMethod = ((ICompilationUnit) getCodeAssist())
								.getElementAt(hoverRegion.getOffset());
						if (!(callingMethod instanceof IMethod)) {
							return null;
						}
						return showCalleeHover(htmlBuffer, method,
								senseoMethod, (IMethod) callingMethod);
					}
				} catch (JavaModelException e) {
					return null;
				}

			}
		}
		// a local variable that may be an argument of its method
		else if (element instanceof ILocalVariable
				&& element.getParent() instanceof IMethod) {
			// Parameters are told apart from other locals by name in showArgumentHover.
			ILocalVariable argument = (ILocalVariable) element;
			IMethod method = (IMethod) element.getParent();
			return showArgumentHover(htmlBuffer, method, argument);
		}
		return null;
	}

	private JavadocBrowserInformationControlInput showMethodNameHover(
			StringBuffer htmlBuffer, IMember method, SenseoMethod senseoMethod) {
		// A negative count means the metric has no value and its line is left out; zero is still
		// shown.
		int sendersCount = senseoMethod
				.getMetricCount("sendersInvocationCount");
		if (sendersCount >= 0) {
			HTMLPrinter.addSmallHeader(htmlBuffer,
					"Number of method invocations: "
							+ String.valueOf(sendersCount));
		}

		int objectCount = senseoMethod
				.getMetricCount("objectCount");
		if (objectCount >= 0) {
			HTMLPrinter.addSmallHeader(htmlBuffer,
					"Number of created objects: "
							+ String.valueOf(objectCount));
		}

		int objectSize = senseoMethod.getMetricCount("objectSize");
		if (objectSize >= 0) {
			HTMLPrinter.addSmallHeader(htmlBuffer,
					"Size of all created objects: " + String.valueOf(objectSize)
							+ " bytes");
		}

		int calleeCount = senseoMethod
				.getMetricCount("calleeInvocationCount");
		if (calleeCount >= 0) {
			HTMLPrinter.addSmallHeader(htmlBuffer,
					"Number of invoked methods: "
							+ String.valueOf(calleeCount));
		}

		// Sections whose lists are empty are left out by printInformationList.
		printInformationList(htmlBuffer, "Callers", senseoMethod
				.getSendersGroupedByReceiversAsHoverPrintableList(), method);
		printInformationList(htmlBuffer, "Callees", senseoMethod
				.getCalleesWithReceiverTypesAsHoverPrintableList(), method);
		printInformationList(htmlBuffer, "Arguments", senseoMethod
				.getDynamicArgumentConfigurationAsList(), method);
		printInformationList(htmlBuffer, "Return values", senseoMethod
				.getReturnValuesAsHoverPrintableList(), method);

		return prepareHover(htmlBuffer, method);
	}

	private JavadocBrowserInformationControlInput showCalleeHover(
			StringBuffer htmlBuffer, IMember method, SenseoMethod senseoMethod,
			IMethod callingMethod) {
		String methodSignature = SenseoHelper
				.createMethodSignature(callingMethod);

		List<IHoverPrintable> receiverTypes = senseoMethod
				.getReceiverTypesInMethod(methodSignature);
		// With no receivers recorded at this call site, this returns null so the Javadoc hover is
		// used.
		if (receiverTypes.size() < 1) {
			// no informations, no hover
			return null;
		}

		printInformationList(htmlBuffer, "Receivers", receiverTypes, method);

		printInformationList(htmlBuffer, "Arguments", senseoMethod
				.getArgumentConfigurationInMethod(methodSignature), method);

		printInformationList(htmlBuffer, "Return values", senseoMethod
				.getReturnValuesInMethod(methodSignature), method);

		return prepareHover(htmlBuffer, method);

	}

	private JavadocBrowserInformationControlInput showArgumentHover(
			StringBuffer htmlBuffer, IMethod method, ILocalVariable argument) {
		try {
			List<String> argumentNames = Arrays.asList(method
					.getParameterNames());
			if (!argumentNames.contains(argument.getElementName())) {
				// not in the list of argument names
				return null;
			}
			// argument is a method argument
			// get the corresponding senseomethod
			SenseoMethod senseoMethod = null;
			try {
				senseoMethod = SenseoHelper.getSenseoMethod(method);
			} catch (SenseoWrongPackageException e) {
				e.printStackTrace();
			}
			if (senseoMethod == null)
				return null;

			printInformationList(htmlBuffer, "Argument types", senseoMethod
					.getDynamicArgumentConfigurationAsList(), method);

			// Wraps the body the same way prepareHover does.
			HTMLPrinter.insertPageProlog(htmlBuffer, 0, getStyleSheet());
			HTMLPrinter.addPageEpilog(htmlBuffer);

			return new JavadocBrowserInformationControlInput(null, method,
					htmlBuffer.toString(), 0);

		} catch (JavaModelException e) {
			return null;
		}
	}

	private JavadocBrowserInformationControlInput prepareHover(
			StringBuffer htmlBuffer, IMember member) {
		// Wraps the collected fragments into a full HTML page styled like the Javadoc hover.
		HTMLPrinter.insertPageProlog(htmlBuffer, 0, getStyleSheet());
		HTMLPrinter.addPageEpilog(htmlBuffer);

		return new JavadocBrowserInformationControlInput(null, member, htmlBuffer
				.toString(), 0);
	}

	private void printInformationList(StringBuffer buffer, String title,
			List<IHoverPrintable> list, IMember member) {
		// An empty list adds nothing, not even its title.
		if (list.isEmpty())
			return;

		buffer.append("<strong>" + title + ":</strong> ");

		// A single entry follows the title on the same line; several entries go in a bullet list.
		if (list.size() == 1) {
			buffer.append(list.get(0).printForHover(member));
			buffer.append("<br/>");
		} else if (list.size() > 1) {
			HTMLPrinter.startBulletList(buffer);
			for (IHoverPrintable entry : list) {
				HTMLPrinter.addBullet(buffer, entry.printForHover(member));
			}
			HTMLPrinter.endBulletList(buffer);
		}
	}

	/**
	 * Gets the element style sheet.
	 * 
	 * @return the style sheet
	 */
	private static String getStyleSheet() {
		// The raw CSS is cached. A null result (entry not found) is tried again on the next call.
		// The font is converted on every call so font changes are picked up.
		if (fgStyleSheet == null) {
			fgStyleSheet = loadStyleSheet();
		}
		String css = fgStyleSheet;
		if (css != null) {
			// Takes the first font of the registry's Javadoc font entry, so that entry must have
			// at least one font.
			FontData fontData = JFaceResources.getFontRegistry().getFontData(
					"org.eclipse.jdt.ui.javadocfont")[0];
			css = HTMLPrinter.convertTopLevelFont(css, fontData);
		}
		return css;
	}

	/**
	 * Loads and returns the element style sheet.
	 * 
	 * @return the style sheet, or <code>null</code> if unable to load
	 */
	private static String loadStyleSheet() {
		// Uses the JDT UI plug-in's Javadoc hover stylesheet so this hover looks like the standard
		// one.
		Bundle bundle = Platform.getBundle(JavaPlugin.getPluginId());
		URL styleSheetURL = bundle.getEntry("/JavadocHoverStyleSheet.css");
		if (styleSheetURL == null)
			return null;

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(styleSheetURL
					.openStream()));
			// 1500 is only the starting capacity; the buffer grows as needed.
			StringBuffer buffer = new StringBuffer(1500);
			String line = reader.readLine();
			while (line != null) {
				buffer.append(line);
				buffer.append('\n');
				line = reader.readLine();
			}
			return buffer.toString();
		} catch (IOException ex) {
			JavaPlugin.log(ex);
			// An empty string rather than null, so a failed read is cached and not tried again.
			return "";
		} finally {
			// Errors on close are ignored; by then the content has already been returned or the
			// error logged.
			try {
				if (reader != null)
					reader.close();
			} catch (IOException e) {
			}
		}
	}

}
