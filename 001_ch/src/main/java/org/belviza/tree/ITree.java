/*
 * Serializable tree over nodes of type E: root, parent, sorted children, two long values and
 * getMID for each node, plus settable depth and node count.
 */
package org.belviza.tree;

import java.io.Serializable;
import java.util.List;

public interface ITree<E> extends Serializable {
	public long getValue(E node);
	
	public long getValueAccum(E node);
	
	public List<E> getSortedChildren(E node);
	
	public Object getMID(E node);
	
	public E getRoot();
	
	public E getParent(E node);
	
	public long getDepth();
	
	public long getNodeCount();
	
	public void setDepth(long depth);
	
	public void setNodeCount(long nodeCount);
}
