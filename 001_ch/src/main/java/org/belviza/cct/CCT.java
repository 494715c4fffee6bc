package org.belviza.cct;

import ch.cydarel.scg.senseo.utils.SenseoConsole;

import java.io.PrintStream;
import java.util.Date;
import java.util.List;

import org.belviza.tree.ITree;
import org.belviza.tree.Metric;

/**
 * A CCT is a runtime context tree obtained by recording all method invocations with their full calling context.
 */
public class CCT implements ITree<Node> {

    private static final long serialVersionUID = 1L;
    /** Root node */
    private Node root;

    /** Per node three entries: left sibling, right sibling and first callee index (-1 if none) */
    private int[] nodes;
    private String[] dico;
    /**
     * Four dictionary indexes per node, read by getSignature and getType.
     */
    private char[] signatures;
    private int[] invocations;
    private int[] allocatedObjs;
    private int[] allocatedSize;
    /** Dictionary indexes of the static return types, per node */
    private char[] staticReturnTypes;

    /** By accessing one can get the possible receivers indexes of a MID */
    private char[][] receivers;
    /** By accessing one can get the possible indexes of the arguments of a MID */
    private char[][] args;
    /** By accessing one can get the indexes of the return types of a MID */
    private char[][] returnVals;

    private long depth;

    private long nodeCount;

    /** Last time this CCT was updated */
    private Date lastUpdate;

    /** Decides whether this CCT is selected or not */
    private boolean isSelected;

    public CCT(int[] n, String[] dico) {
        this.nodes = n;
        this.dico = dico;
        this.isSelected = false;
    }

    /**
     * re-creates the tree model
     */
    public void init() {
        // Needs the node array; builds the whole tree from index 0 and replaces any earlier root.
        this.root = createNode(0, null);
    }

    public void registerInvocations(int[] inv) {
        invocations = inv;
    }

    public void registerAllocatedObjs(int[] objs) {
        allocatedObjs = objs;
    }

    public void registerAllocatedSize(int[] size) {
        allocatedSize = size;
    }

    public void registerReceivers(char[][] r) {
        this.receivers = r;
    }

    public void registerArgs(char[][] a) {
        this.args = a;
    }

    public void registerReturnTypes(char[][] rt) {
        this.returnVals = rt;
    }

    public void updateSignatures(char[] sigs) {
        this.signatures = sigs;
    }

    public String getSignature(int idx) {

        if (idx == 0) {
            // root node
            return "";
        }

        // Node idx uses signatures[4*idx] to signatures[4*idx+3], e.g. node 2 uses 8 to 11. An
        // empty package gives no leading dot, and the fourth entry is appended with no separator.
        String pkg = dico[signatures[idx * 4]];
        return (!pkg.equals("") ? pkg + "." : "") + dico[signatures[idx * 4 + 1]] + "." + dico[signatures[idx * 4 + 2]]
                + dico[signatures[idx * 4 + 3]];
    }

    public String getType(int idx) {

        if (idx == 0) {
            // root node
            return "";
        }

        String pkg = dico[signatures[idx * 4]];
        return (!pkg.equals("") ? pkg + "." : "") + dico[signatures[idx * 4 + 1]];
    }

    /**
     * Creates a node recursively with all its children
     */
    public Node createNode(int index, Node parent) {
        // Each node is attached to the parent before its siblings and callees are built, so child
        // lists keep recursion order. Siblings share this node's parent, and only the callee link
        // descends. Recursion depth grows with the length of sibling chains.
        Node n = new Node(index, this);

        if (parent != null) {
            parent.addChild(n);
        }

        int left = nodes[index * 3];
        if (left != -1) {
            createNode(left, parent);
        }

        int right = nodes[index * 3 + 1];
        if (right != -1) {
            createNode(right, parent);
        }

        int callees = nodes[index * 3 + 2];
        if (callees != -1) {
            createNode(callees, n);
        }

        return n;
    }

    public Object getMID(Node n) {
        return n.getSignature();
    }

    public Metric[] getMetrics() {
        return null;
    }

    public Node getParent(Node n) {
        return n.parent;
    }

    public Node getRoot() {
        return root;
    }

    public List<Node> getSortedChildren(Node n) {
        return n.getChildren();
    }

    /**
     * Unlike getInvocations, this expects invocations to be registered and a node to be given.
     */
    public long getValue(Node n) {
        return invocations[n.getIndex()];
    }

    public int getInvocations(Node n) {
        if (n != null && invocations != null) {
            return invocations[n.getIndex()];
        }

        return 0;
    }

    public int getAllocatedObjs(Node n) {
        return allocatedObjs[n.getIndex()];
    }

    public int getAllocatedSize(Node n) {
        return allocatedSize[n.getIndex()];
    }

    /**
     * Sums invocations over the whole subtree: a node with 2 calls and children with 3 and 5 gives
     * 10.
     */
    public long getValueAccum(Node n) {

        long acc = getValue(n);

        for (Node t : getSortedChildren(n)) {
            acc += getValueAccum(t);
        }

        return acc;
    }

    public void setMetric(Metric m) {

    }

    public void dumpText(PrintStream out) {
        dumpCallees(out, 0, root);
        SenseoConsole.getDefault().printlnInfo("CCT dumped");
    }

    /**
     * Writes one line per node, indented three spaces per level, with braces around non-empty
     * child lists; the root prints only its braces.
     */
    private void dumpCallees(PrintStream out, int level, Node n) {
        if (n != null) {
            printScope(out, level);
            if (n != root) {
                // Fields: static return type, signature, invocations, allocated objects, allocated
                // size, receivers, arguments and return types. A missing type array prints as
                // null.
                out.print(getStaticReturnType(n) + "  " + n.getSignature() + " = " + getValue(n) + ":" + getAllocatedObjs(n) + ":" + getAllocatedSize(n) + ":"
                        + this.arraytoString(this.getReceivers(n)) + ":" + this.arraytoString(this.getArgs(n)) + ":" + this.arraytoString(this.getReturnTypes(n)));
            }

            // get callees
            List<Node> l = n.getChildren();

            if (l.size() > 0) {
                if (n != root) {
                    out.println(" {");
                } else {
                    out.println("{");
                }

                for (Node c : l) {
                    dumpCallees(out, level + 1, c);
                }
                printScope(out, level);
                out.println("}");
            } else {
                out.println();
            }
            // end children iter
        }
    }

    private void printScope(PrintStream out, int level) {
        while (level-- > 0) {
            out.print("   ");
        }
    }

    private String arraytoString(String[] sa) {
        if (sa == null) {
            return null;
        }

        String ret = "{ ";
        for (String s : sa) {
            ret += s + " ";
        }

        ret += "}";
        return ret;
    }

    /**
     * A node with no receiver entry reports a single "<static>" receiver instead of null.
     */
    public String[] getReceivers(Node n) {
        String ret[] = this.getArrayOfTypes(receivers, n.getIndex());
        if (ret == null) {
            ret = new String[] { "<static>" }; // we do this for the static invocations calling
        }
        return ret;
    }

    public String[] getArgs(Node n) {
        return this.getArrayOfTypes(args, n.getIndex());
    }

    public String[] getReturnTypes(Node n) {
        return this.getArrayOfTypes(returnVals, n.getIndex());
    }

    private String[] getArrayOfTypes(char c[][], int index) {
        if (c == null) {
            return null;
        }
        char t[] = c[index];
        if (t == null) {
            return null;
        }
        // Entries are (package, class) index pairs: 5 chars give 2 names and the last char is
        // ignored. A pair with an index outside the dictionary leaves a null in the result.
        String ret[] = new String[t.length / 2];
        for (int i = 0; i < t.length + 1; i += 2) {
            if ((i + 1 < t.length) && (dico.length > t[i]) && (dico.length > t[i + 1])) {
                String p = dico[t[i]];
                String cl = dico[t[i + 1]];
                ret[i / 2] = (p.equals("") ? "" : p + ".") + cl;
            }
        }
        return ret;
    }

    public long getDepth() {
        return depth;
    }

    public long getNodeCount() {
        return nodeCount;
    }

    public void setDepth(long depth) {
        this.depth = depth;
    }

    public void setNodeCount(long nodeCount) {
        this.nodeCount = nodeCount;
    }

    /**
     * Registers the received statically detected return types.
     */
    public void registerStaticReturnTypes(char[] statRet) {
        this.staticReturnTypes = statRet;
    }

    /**
     * @param n
     * @return The statically detected return type of MID represented by node n.
     */
    public String getStaticReturnType(Node n) {

        // Null when no static types were registered, no node is given, or the index or its
        // dictionary entry is out of range.
        if (staticReturnTypes == null) {
            return null;
        }
        if (n == null) {
            return null;
        }

        if (n.getIndex() >= staticReturnTypes.length || staticReturnTypes[n.getIndex()] >= dico.length) {
            return null;
        }

        return dico[staticReturnTypes[n.getIndex()]];
    }

    /**
     * Updates the timestamp of this CCT
     */
    public void updateTimestamp() {
        lastUpdate = new Date();
    }

    /**
     * @return The date of the last update that happened in this CCT on the server
     */
    public Date getLastUpdate() {
        // The first read with no update stamps the current time, and that value then holds until
        // updateTimestamp is called again.
        if (lastUpdate == null) {
            updateTimestamp();
        }

        return lastUpdate;
    }

    /**
     * @return The date of this CCT (last update)
     */
    public String getDateString() {
        return getLastUpdate().toString();
    }

    /**
     * @return <code>true</code> iff this CCT is selected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Selects this CCT
     */
    public void select() {
        isSelected = true;
    }

    /**
     * Deselects this CCT
     */
    public void deselect() {
        isSelected = false;
    }
}
