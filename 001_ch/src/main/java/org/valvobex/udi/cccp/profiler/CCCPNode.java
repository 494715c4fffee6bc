/*
 * Nodes of a call tree built from a parsed profile, each keyed by MID under its caller in a hash
 * map and linked back to its parent. getOrCreateCallee adds or reuses a child. getChildren sorts
 * children by the cached accumulated consumption, so that value must be filled before the order
 * means anything.
 */
package org.valvobex.udi.cccp.profiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.valvobex.udi.cccp.runtime.MID;
import org.valvobex.udi.cccp.runtime.MIDImpl;
import org.belviza.tree.INode;

public class CCCPNode implements INode, Comparable<CCCPNode> {

	private static final long serialVersionUID = 1L;
	
	public final Map<MID,CCCPNode> children;
	
	public final MID mid;
	
	public CCCPNode(MID mid, CCCPNode parent) {
		this.parent = parent;
		this.mid = mid;
		this.children = new HashMap<MID,CCCPNode>();
	}
	
	/**
	 * Reuses a stored child whose MID matches as a map key, so an equal MID seen twice under one
	 * caller lands on one node; otherwise it adds a child whose parent is this node.
	 */
	public CCCPNode getOrCreateCallee(MID mid) {
		CCCPNode n = children.get(mid);
		if(n==null) {
			n = new CCCPNode(mid, this);
			children.put(mid,n);
			if(n==this) {
				throw new RuntimeException("OOOPS");
			}
		}
		return n;
	}
	
	public long invocations = 0;
	public long consumption = 0;
	/**
	 * -1 means not yet computed. CCCPTree2.getValueAccum fills it and caches it.
	 */
	public long accumComsumption = -1;
	
	public final CCCPNode parent;

	public List<CCCPNode> getChildren() {
		// The list is a fresh copy, so sorting it leaves the map untouched.
		List<CCCPNode> list = new ArrayList<CCCPNode> (children.values());
		Collections.sort(list);
		for(CCCPNode c : list) {
			if(c==this) {
				throw new RuntimeException("OOPS node in its children set");
			}
		}
		return list;
	}

	/**
	 * Sorts in descending order: 500 against 200 returns -1, so 500 comes first, and nodes still
	 * at -1 sort after any computed value.
	 */
	public int compareTo(CCCPNode o) {
		if(this.accumComsumption - o.accumComsumption == 0) {
			return 0;
		} else if(this.accumComsumption < o.accumComsumption) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public String toString() {
		// Both casts require mid to be a MIDImpl.
		return ((MIDImpl) mid).getClassName() + '.' + ((MIDImpl) mid).getMethodSignature();
	}
	
}
