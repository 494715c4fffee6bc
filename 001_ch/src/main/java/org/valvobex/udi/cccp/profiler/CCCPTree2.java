/*
 * Exposes a CCCPNode tree through ITree. currentMetric stays at 2, so values come from each node's
 * consumption. getValueAccum computes subtree totals and caches them in the nodes, and
 * getSortedChildren orders children by that cache. The Object overloads cast to INode and
 * delegate.
 */
package org.valvobex.udi.cccp.profiler;

import java.util.List;

import org.belviza.tree.INode;
import org.belviza.tree.ITree;

public class CCCPTree2 implements ITree {

	private static final long serialVersionUID = 2L;

	private final CCCPNode root;
	// consumption, the only value CCCPParser reads
	private int currentMetric = 2;

	private long depth;
	private long nodeCount;
	
	public CCCPTree2(CCCPNode root) {
		this.root = root;
	}

	public Object getMID(INode node) {
		return ((CCCPNode)node).mid;
	}
	
	public INode getRoot() {
		return root;
	}

	/**
	 * The order is only meaningful after getValueAccum has run on these children; a node found
	 * among its own children is reported, not removed.
	 */
	public List<? extends INode> getSortedChildren(INode node) {
		List<? extends INode> l = ((CCCPNode)node).getChildren();
		for(INode n : l) {
			if(n==node) {
				System.out.println("OOps!");
			}
		}
		return l;
	}

	public long getValue(INode node) {
		// The root reports 0 whatever its fields hold, so its total is the sum of its children.
		if(node==root) return 0;
		switch(this.currentMetric) {
		case 1:
			return ((CCCPNode)node).invocations;
		case 2:
			return ((CCCPNode)node).consumption;
		default:
			return 0;
		}
	}

	/**
	 * Metric 1 sums only the direct children's invocations. Metric 2 recurses and memoizes: own
	 * consumption 10 plus child totals 5 and 7 gives 22, which is stored so later calls skip the
	 * recursion. Later edits to consumption are not reflected once a value is cached.
	 */
	public long getValueAccum(INode node) {
		long sum=0;
		switch(this.currentMetric) {
		case 1: 
			// #invocations
			for(CCCPNode c : ((CCCPNode)node).children.values()) {
				sum+=c.invocations;
			}
			break;
		case 2:
			// consumption
			sum = ((CCCPNode)node).accumComsumption;
			if(sum==-1) {
				sum=getValue(node);
				for(CCCPNode c : ((CCCPNode)node).children.values()) {
					sum+=getValueAccum(c);
				}
				((CCCPNode)node).accumComsumption=sum;
			}
			break;
		default:
			sum=0;
		}
		
		return sum;
	}
	
	public INode getParent(INode n) {
		return ((CCCPNode)n).parent;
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
	 * Each Object overload throws ClassCastException for an argument that is not an INode.
	 */
	public Object getMID(Object n) {
		return getMID((INode) n);
	}

	public Object getParent(Object n) {
		return getParent((INode) n);
	}

	public List getSortedChildren(Object n) {
		return getSortedChildren((INode) n);
	}

	public long getValue(Object n) {
		return getValue((INode) n);
	}

	public long getValueAccum(Object n) {
		return getValueAccum((INode) n);
	}

}
