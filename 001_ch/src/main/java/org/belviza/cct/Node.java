/*
 * A node of a calling-context tree that keeps just its index and its CCT. Signature and type
 * strings are fetched from the CCT on first use and cached. Each metric getter passes this node
 * back to the CCT, which looks the value up by index.
 */
package org.belviza.cct;

import java.util.ArrayList;
import java.util.List;

public class Node {

    /** index inside the CCT */
    private final int index;

    private final CCT cct;

    /** Method signature */
    private String mid;

    /** Class of MID */
    private String type;

    public Node parent;

    private List<Node> callees;

    public Node(int index, CCT cct) {
        super();

        this.callees = new ArrayList<Node>();
        this.index = index;
        this.cct = cct;
    }

    public void addChild(Node n) {
        callees.add(n);
    }

    public List<Node> getChildren() {
        return callees;
    }

    public int getIndex() {
        return index;
    }

    String getSignature() {
        if (mid == null) {
            mid = cct.getSignature(index);
        }

        // The cached text keeps its spaces; they are stripped on each call, so the result never
        // contains any.
        return mid.replace(" ", "");
    }

    public String getFullSignature() {
        return getStaticReturnType() + " " + getSignature();
    }

    /**
     * Unlike the signature, the type is returned as cached; index 0 gives an empty string.
     */
    public String getType() {
        if (type == null) {
            type = cct.getType(index);
        }

        return type;
    }

    @Override
    public String toString() {
        return getSignature();
    }

    public int getInvocations() {
        return cct.getInvocations(this);
    }

    public String[] getReceivers() {
        return cct.getReceivers(this);
    }

    public String[] getArguments() {
        return cct.getArgs(this);
    }

    public int getObjectCount() {
        return cct.getAllocatedObjs(this);
    }

    public int getObjectSize() {
        return cct.getAllocatedSize(this);
    }

    public String[] getReturnTypes() {
        return cct.getReturnTypes(this);
    }

    public String getStaticReturnType() {
        return cct.getStaticReturnType(this);
    }
}
