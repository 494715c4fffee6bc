/*
 * Feeds a small calling context tree into SenseoStorage and checks what the storage derives from
 * it. That covers packages, classes, methods, call edges, hover texts, metric counts and cluster
 * indices, and how CCT signatures are rewritten into the editor's short form. The shared tree is
 * parsed once for project shop before all tests, and the growth test uses its own project so
 * renewing its tree leaves the others alone. Trees are written by CCTStreamClient to a temporary
 * file and read back by CCTReader, the same stream format the socket readers receive.
 */
package ch.cydarel.scg.senseo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ch.cydarel.scg.senseo.enrichments.hover.IHoverPrintable;
import ch.cydarel.scg.senseo.storage.items.ISenseoOverViewDAO;
import ch.cydarel.scg.senseo.storage.items.SenseoAbstractMethod;
import ch.cydarel.scg.senseo.storage.items.SenseoClass;
import ch.cydarel.scg.senseo.storage.items.SenseoClassOverviewDAO;
import ch.cydarel.scg.senseo.storage.items.SenseoMethod;
import ch.cydarel.scg.senseo.utils.SenseoHelper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.belviza.cct.CCT;
import org.belviza.cct.CCTReader;
import org.belviza.cct.CCTStreamClient;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.junit.BeforeClass;
import org.junit.Test;

public class SenseoStorageTest {

	/**
	 * main creates a Cart and calls add 3 times. add's price calls go to both Book and Food
	 * receivers. main also calls price once directly on a Book.
	 */
	static final String TREE = "void demo.Main.main(java.lang.String[]) 1 1 16 - java.lang.String[] -\n"
			+ "  void demo.shop.Cart.<init>() 1 1 24 demo.shop.Cart - -\n"
			+ "  int demo.shop.Cart.add(demo.shop.Item,int) 3 0 0 demo.shop.Cart demo.shop.Book,java.lang.Integer java.lang.Integer\n"
			+ "    int demo.shop.Item.price() 3 0 0 demo.shop.Book,demo.shop.Food - java.lang.Integer\n"
			+ "  int demo.shop.Item.price() 1 0 0 demo.shop.Book - java.lang.Integer\n";

	static SenseoStorage storage;

	@BeforeClass
	public static void parse() throws Exception {
		// Parsed once before all tests, which only read the storage. The exception is
		// parseAllSelectedCCTs, which must leave the counts unchanged.
		storage = SenseoStorage.getInstance("shop");
		storage.parseLatestCCT(CCTReader.readCCT(CCTStreamClient.write(TREE).getPath()));
	}

	static SenseoMethod method(String signature) {
		return storage.getMethodFromSignaturePlus(signature);
	}

	@Test
	public void callsBecomePackagesClassesMethodsAndEdges() throws Exception {
		SenseoClass cart = storage.getSenseoClass("demo.shop.Cart");
		assertEquals("demo.shop.Cart", cart.getClassSignature());
		// The two methods are the constructor, parsed from <init> and named Cart() after its
		// class, and add.
		assertEquals(2, cart.getMethods().size());
		assertTrue(method("demo.shop.Cart.Cart()").isConstructor());
		assertEquals("int demo.shop.Cart.add(Item, int)", method("demo.shop.Cart.add(Item, int)").getFullSignatureWithClass());
		assertSame(storage.getPackagePlus("demo.shop"), cart.getSenseoPackage());

		SenseoMethod price = method("demo.shop.Item.price()");
		// price has two distinct senders, add and main, although it is called four times.
		assertEquals(2, price.getSendersOverviewDAO().size());
		boolean itemCalled = false;
		for (ISenseoOverViewDAO dao : cart.getCalleesOverviewDAO()) {
			if (((SenseoClassOverviewDAO) dao).getClassObj().getClassname().equals("Item")) {
				// The Cart-to-Item edge counts the 3 price calls made from add.
				itemCalled = dao.getCount() == 3;
			}
		}
		assertTrue(itemCalled);
	}

	static String hover(List<IHoverPrintable> list) {
		// The member proxy answers only getHandleIdentifier, with Cart's JDT handle. Links in the
		// hover text are cut down to a bare <a> so the expected strings do not depend on link
		// targets.
		IMember member = (IMember) Proxy.newProxyInstance(IMember.class.getClassLoader(), new Class<?>[] { IMember.class },
				(proxy, method, args) -> method.getName().equals("getHandleIdentifier") ? "=shop/src<demo.shop{Cart.java[Cart" : null);
		List<String> texts = new ArrayList<String>();
		for (IHoverPrintable printable : list) {
			texts.add(printable.printForHover(member).replaceAll("<a href='[^']*'>", "<a>"));
		}
		return texts.toString();
	}

	/**
	 * What the hover over the declaration of a method (callers, callees, arguments, return values) and
	 * over a call (receivers at that call) lists.
	 */
	@Test
	public void hoverTextsOfAMethod() {
		SenseoMethod price = method("demo.shop.Item.price()");
		SenseoMethod add = method("demo.shop.Cart.add(Item, int)");
		// Senders are grouped by receiver type. Book receives from add (3) and main (1); Food
		// receives only from add, whose recorded calls list both receivers.
		assertEquals("[<i>Book</i>: int demo.shop.Cart.add(Item, int) (3), void demo.Main.main(String[]) (1), "
				+ "<i>Food</i>: int demo.shop.Cart.add(Item, int) (3)]", hover(price.getSendersGroupedByReceiversAsHoverPrintableList()));
		assertEquals("[int demo.shop.Item.price() (3) on <a>Book</a>, <a>Food</a>]",
				hover(add.getCalleesWithReceiverTypesAsHoverPrintableList()));
		// add's dynamic arguments are the Book passed as an Item and the boxed Integer passed as
		// an int.
		assertEquals("[<a>Book</a>, <a>Integer</a>]", hover(add.getDynamicArgumentConfigurationAsList()));
		assertEquals("[<a>Integer</a>]", hover(price.getReturnValuesAsHoverPrintableList()));
		// The receivers recorded for price calls made inside add.
		assertEquals("[<a>Book</a>, <a>Food</a>]", hover(price.getReceiverTypesInMethod("add(Item, int)")));
	}

	@Test
	public void metricCountsAddUpTheCallingContexts() throws Exception {
		// price is called 3 times from add plus 1 time from main, giving 4.
		assertEquals(4, method("demo.shop.Item.price()").getMetricCount("sendersInvocationCount"));
		assertEquals(4, method("demo.shop.Item.price()").getMetricCount("invocationCount"));
		// main's direct callees are the constructor (1), add (3) and price (1), giving 5.
		assertEquals(5, method("demo.Main.main(String[])").getMetricCount("calleeInvocationCount"));
		// The constructor's node allocated 24 bytes.
		assertEquals(24, method("demo.shop.Cart.Cart()").getMetricCount("objectSize"));
		// A method that the tree never calls reports -1.
		assertEquals(-1, method("demo.shop.Cart.remove(Item)").getMetricCount("objectCount"));

		// Parsing all selected trees again leaves the counts as they were.
		storage.parseAllSelectedCCTs();
		assertEquals(4, method("demo.shop.Item.price()").getMetricCount("sendersInvocationCount"));
	}

	/**
	 * A run sends its tree again as it grows; what was asked of the storage before follows the new
	 * tree.
	 */
	@Test
	public void aNewTreeRenewsTheCollaborationsAndTheDepth() throws Exception {
		SenseoStorage grown = SenseoStorage.getInstance("grown");
		grown.parseLatestCCT(CCTReader.readCCT(CCTStreamClient.write(TREE).getPath()));
		SenseoClass cart = grown.getSenseoClass("demo.shop.Cart");
		// Cart calls Item.price 3 times, from add.
		assertEquals(3, cart.getCollaboratedMethodsIn("demo.shop.Item").get(0).getCount());

		// Resends the tree with price under add now called 5 times and a new Book.cost call under
		// the direct price call. The client updates the existing nodes rather than adding
		// duplicates.
		CCT later = CCTReader.readCCT(CCTStreamClient.write(TREE.replace("price() 3", "price() 5")
				+ "    int demo.shop.Book.cost() 1 0 0 demo.shop.Book - java.lang.Integer\n").getPath());
		later.select();
		grown.parseLatestCCT(later);
		// The same SenseoClass object now reports 5, so results fetched earlier follow the new
		// tree.
		assertEquals(5, cart.getCollaboratedMethodsIn("demo.shop.Item").get(0).getCount());
		// main on level 0, add and price on level 1, their callees on level 2
		assertEquals(2, grown.getLatestCCT().getDepth());
	}

	@Test
	public void clusterIndexGrowsWithTheCount() {
		String metric = "sendersInvocationCount";
		// Cluster indices come from the storage's clustering of that metric's values. 0 falls in
		// the lowest cluster, and -1 maps to -1.
		int low = storage.getMetricClusterIndex(metric, 0);
		int high = storage.getMetricClusterIndex(metric, 4);
		assertEquals(0, low);
		assertTrue(high > storage.getMetricClusterIndex(metric, 3));
		assertEquals(-1, storage.getMetricClusterIndex(metric, -1));
	}

	@Test
	public void signaturesOfTheCCTMeetThoseOfTheEditor() {
		// Packages and outer classes are dropped from parameter types, a $ inner-class name keeps
		// only its inner part, and a space follows each comma.
		assertEquals("int a.B.m(Item, String[], Inner)",
				SenseoMethod.fixMethodNameParameters("int a.B.m(demo.Item,java.lang.String[],a.B$Inner)"));
		assertEquals("m(Item, int)", SenseoAbstractMethod.getNameFromSignature("int a.B.m(Item, int)"));
		assertEquals("m(Item, int)", SenseoAbstractMethod.getNameFromSignature("m(Item, int)"));
		assertEquals("int", SenseoAbstractMethod.getReturnValueFromSignature("int a.B.m(Item, int)"));
		// A signature with no return type in front gives null.
		assertNull(SenseoAbstractMethod.getReturnValueFromSignature("a.B.m(Item, int)"));
		assertEquals("a.B", SenseoClass.getClassSignatureFromMethodSignature("int a.B.m(Item, int)"));
		// the editor's side: generic parameters meet their erasure in the CCT
		IMethod feedAll = (IMethod) Proxy.newProxyInstance(IMethod.class.getClassLoader(), new Class<?>[] { IMethod.class },
				(proxy, method, args) -> method.getName().equals("getElementName") ? "feedAll" : new String[] { "QList<QAnimal;>;", "[I" });
		assertEquals(SenseoAbstractMethod.getNameFromSignature(SenseoMethod.fixMethodNameParameters("int a.B.feedAll(java.util.List,int[])")),
				SenseoHelper.createMethodSignature(feedAll));
	}
}
