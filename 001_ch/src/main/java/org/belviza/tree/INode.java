/*
 * Serializable node type that redeclares equals(Object) as part of its contract.
 */
package org.belviza.tree;

import java.io.Serializable;

public interface INode extends Serializable {
	public boolean equals(Object o);
}
