/*
 * A calling context tree node that several threads can update at once without locks on the hot
 * path. A node's callees form an unbalanced binary search tree rooted at callees and linked
 * through left and right, keyed by the identity hash of each JoinPoint.StaticPart. New nodes are
 * published by compare-and-set on a null link, and counters are merged with atomic field updaters.
 * integrateCCT folds a thread-local CCTNodeTL tree into this one, and dump writes the result as
 * brace-nested text.
 */
package org.valvobex.udi.ss.runtime;

import java.io.PrintStream;
import java.util.Set;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.concurrent.atomic.AtomicLongFieldUpdater;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.aspectj.lang.JoinPoint;

/**
 * This class represents one node in a Calling Context Tree (CCT). It is
 * implemented so as to facilitate concurrent updates by multiple threads
 * (i.e. thread-safe).
 * <p>
 * It is implemented in this way so as to ultimately unify multiple sequences
 * of method calls from several threads.
 * 
 */
public final class CCTNode {

  // for thread-safe incrementing (CAS)
  private static final AtomicIntegerFieldUpdater<CCTNode> callsUpdater = AtomicIntegerFieldUpdater.newUpdater(CCTNode.class, "calls");
  /**
   * Each updater binds to a field by name and needs it to be volatile and of the matching type; a
   * mismatch fails when the class is initialized.
   */
  private static final AtomicIntegerFieldUpdater<CCTNode> objUpdater = AtomicIntegerFieldUpdater.newUpdater(CCTNode.class, "objCounter");	
  private static final AtomicLongFieldUpdater<CCTNode> objSizeUpdater = AtomicLongFieldUpdater.newUpdater(CCTNode.class, "objSize");
  private static final AtomicReferenceFieldUpdater<CCTNode, CCTNode> leftUpdater = 
    AtomicReferenceFieldUpdater.newUpdater(CCTNode.class, CCTNode.class, "left");
  private static final AtomicReferenceFieldUpdater<CCTNode, CCTNode> rightUpdater = 
    AtomicReferenceFieldUpdater.newUpdater(CCTNode.class, CCTNode.class, "right");
  private static final AtomicReferenceFieldUpdater<CCTNode, CCTNode> calleesUpdater = 
    AtomicReferenceFieldUpdater.newUpdater(CCTNode.class, CCTNode.class, "callees");
  
  /**
   * Every node created by getOrCreateCalleeNoProf gets the calling node as parent, even when it
   * hangs under a sibling's left or right link.
   */
  private final CCTNode parent;
  private final JoinPoint.StaticPart jpsp;
  
  public int index = -1;
  
  private volatile int calls;
  private volatile int objCounter;
  private volatile long objSize;
  
  /**
   * These link siblings within the parent's callee search tree, not calls.
   */
  private volatile CCTNode left;
  private volatile CCTNode right;
  private volatile CCTNode callees;
  
  //set of Types that represents all possible receivers
  private Set<Class<?>> receivers = null;
  //set of Types that represents all posible parameters for this method Call
  private Set<Class<?>> args = null;
  // set retval
  private Set<Class<?>> retVals = null;
  
  /**
   * @function Create the root node of a CCT.
   * @return A new CCTNode root.
   */
  public static CCTNode createRoot() {
    // The root has a null jpsp; dump starts at its callees, so that null is never read there.
    return new CCTNode(null, null, null, null, null, 0, 0, 0);
  }
  
  private CCTNode(CCTNode parent, JoinPoint.StaticPart jpsp, 
      Set<Class<?>> recv, Set<Class<?>> argmnts, Set<Class<?>> ret, 
      int calls, int objCount, long size) {
    this.parent = parent;
    this.jpsp = jpsp;
    
    // Only non-null elements of a snapshot from toArray are copied into a new set; a null set
    // leaves the field null.
    if (recv != null) {
      receivers = new OptSynchHashSet<Class<?>>();
      for (Object receiver : recv.toArray()) {
        if (receiver != null) {
          receivers.add((Class<?>) receiver);
        }
      }
    }
    
    if (argmnts != null) {
      args = new OptSynchHashSet<Class<?>>();
      for (Object argument : argmnts.toArray()) {
        if (argument != null) {
          args.add((Class<?>) argument);
        }
      }
    }
    
    if (ret != null) {
      retVals = new OptSynchHashSet<Class<?>>();
      for (Object returnValue : ret.toArray()) {
        if (returnValue != null) {
          retVals.add((Class<?>) returnValue);
        }
      }
    }
    
    this.calls = calls;
    objCounter = objCount;
    objSize = size;
  }
  
  public CCTNode getParent() {
    return this.parent;
  }
  
  public JoinPoint.StaticPart getJPSP() {
    return this.jpsp;
  }
  
  public int getCalls() {
    return this.calls;
  }
  
  public CCTNode getLeft() {
    return this.left;
  }
  
  public CCTNode getRight() {
    return this.right;
  }
  
  public CCTNode getCallees() {
    return this.callees;
  }
  
  public int getObjCounter() {
    return this.objCounter;
  }
  
  public long getObjSize() {
    return this.objSize;
  }
  
  public Set<Class<?>> getReceivers() {
    return this.receivers;
  }
  
  public Set<Class<?>> getArgs() {
    return this.args;
  }
  
  public Set<Class<?>> getRetVals() {
    return this.retVals;
  }
  
  /**
   * Return the callee node for a join point static part, creating it if it is
   * missing, and merge the given counts and types into it.
   * @return the callee node for the join point static part
   */
  public CCTNode getOrCreateCalleeNoProf(final JoinPoint.StaticPart jpsp, 
      final Set<Class<?>> recv, final Set<Class<?>> argmnts, final Set<Class<?>> ret, 
      final int calls, final int objCount, final long size) {
    
    // When there are no callees yet, a new node is offered by CAS. If another thread wins the
    // race, the search continues from the node it installed, and this allocation is dropped.
    CCTNode n = this.callees;
    if (n == null) {
      final CCTNode allocated = new CCTNode(this, jpsp, recv, argmnts, ret, calls, objCount, size);
      if (calleesUpdater.compareAndSet(this, null, allocated)) {
        // successfully CAS'ed - return the newly created node
        return allocated;
      } 
      // update failed due to another thread - re-read node
      n = this.callees;
    }
    // Equal hashes go left because of the <= test below. A match needs reference equality, so two
    // distinct static parts with the same hash become separate nodes on one chain.
    final int hash_jpsp = System.identityHashCode(jpsp);
    
    while (true) {
      final JoinPoint.StaticPart n_jpsp = n.jpsp;
      
      if (n_jpsp == jpsp) {
        // updating values, if 2 threads receive the same node 
        callsUpdater.addAndGet(n, calls);
        objUpdater.addAndGet(n, objCount);
        objSizeUpdater.addAndGet(n, size);
        
        if (recv != null) {
          for (final Object receiver : recv.toArray()) {
            if (receiver != null) {
              n.receivers.add((Class<?>) receiver);
            }
          }
        }
        if (argmnts != null) {
          // The set is created lazily under the node's lock so that racing threads do not each
          // install their own; the adds below run outside the lock.
          synchronized (n) {
            if (n.args == null) {
              n.args = new OptSynchHashSet<Class<?>>();
            }
          }
          for (final Object argument : argmnts.toArray()) {
            if (argument != null) {
              n.args.add((Class<?>) argument);
            }
          }
        }
        if (ret != null) {
          // Under the node's lock, so that threads merging at once all add to one set.
          synchronized (n) {
            if (n.retVals == null) {
              n.retVals = new OptSynchHashSet<Class<?>>();
            }
          }
          for (final Object returnValue : ret.toArray()) {
            if (returnValue != null) {
              n.retVals.add((Class<?>) returnValue);
            }
          }
        }
        // return the updated (existing) node
        return n;
      } else if (hash_jpsp <= System.identityHashCode(n_jpsp)) {
        final CCTNode nLeft;
        if ((nLeft = n.left) == null) {
          final CCTNode allocated = new CCTNode(this, jpsp, recv, argmnts, ret, calls, objCount, size);
          // If the CAS fails, another thread filled this link, so the search re-reads it and
          // continues from that node.
          if (leftUpdater.compareAndSet(n, null, allocated)) {
            return allocated;
          }
          n = n.left;
        } else {
          n = nLeft;
        }
      }
      else {
        final CCTNode nRight;
        if ((nRight = n.right) == null) {
          final CCTNode allocated = new CCTNode(this, jpsp, recv, argmnts, ret, calls, objCount, size);
          // Same as the left side: on a lost race the search resumes from the node another thread
          // stored.
          if (rightUpdater.compareAndSet(n, null, allocated)) {
            return allocated;
          }
          n = n.right;
        } else {
          n = nRight;
        }
      }
      
    }
  }
  
  /**
   * Only the callees of the other tree's root are merged; the root's own counts are not.
   */
  public void integrateCCT(final CCTNodeTL other) {
    CCTNodeTL otherCallees;
    if ((otherCallees = other.callees) != null) {
      this.integrateCallees(otherCallees);
    }
  }
  
  /**
   * For each node of the other tree's sibling search tree, this merges it into this node's
   * callees. Its callees are merged under the matching node, the right subtree is merged
   * recursively at the same level, and the loop then moves left. Every sibling therefore merges
   * here, and only children go one level down.
   */
  private void integrateCallees(CCTNodeTL otherCallees) {
    CCTNodeTL otherCalleesCallees;
    CCTNodeTL otherCalleesRight;
    CCTNode n;
    do {
      n = this.getOrCreateCalleeNoProf(otherCallees.jpsp, otherCallees.receivers, otherCallees.args, 
          otherCallees.retVals, otherCallees.calls, otherCallees.objCounter, otherCallees.objSize);
      if ((otherCalleesCallees = otherCallees.callees) != null) {
        n.integrateCallees(otherCalleesCallees);
      }
      if ((otherCalleesRight = otherCallees.right) != null) {
        this.integrateCallees(otherCalleesRight);
      }
    } while ((otherCallees = otherCallees.left) != null);
  }
  
  /**
   * Print the CCT to the given stream.
   * @param out
   */
  public void dump(PrintStream out) {
    // Each line has the form "Type.signature =
    // calls:objCounter:objSize:[receivers]:[args]:[retVals];", with a node's callees indented in a
    // nested brace block.
    out.println('{');
    dumpCallees(out, 1, this.getCallees());
    out.println('}');
  }
  
  /**
   * Prints the node, then its left and right subtrees at the same level, since those are siblings
   * rather than callees. Spaces are stripped from the declaring type name.
   */
  private static void dumpCallees(PrintStream out, int level, CCTNode n) {
    if (n != null) {
      final StringBuffer buf = new StringBuffer(
          n.jpsp.getSignature().getDeclaringTypeName().replaceAll(" ", ""));
      buf.append('.');
      final String sig = n.jpsp.getSignature().toString();
      buf.append(sig).append(" = ").append(n.getCalls()).append(":").append(n.objCounter).append(
          ":").append(n.objSize).append(":[");
      if (n.receivers != null) {
        for (Object receiver : n.receivers.toArray()) {
          if (receiver != null) {
            buf.append(((Class<?>) receiver).getName() + "; ");
          }
        }
      }
      buf.append("]").append(":[");
      if (n.args != null) {
        for (Object argElement : n.args.toArray()) {
          if (argElement != null) {
            buf.append(((Class<?>) argElement).getName() + "; ");
          }
        }
      }
      //Types of return values
      buf.append("]").append(":[");
      if (n.retVals != null) {
        for (Object retValsElement : n.retVals.toArray()) {
          if (retValsElement != null) {
            buf.append(((Class<?>) retValsElement).getName() + "; ");
          }
        }
      }
      buf.append("]").append(";");
      n.dumpMethod(out, level, buf.toString());
      dumpCallees(out, level, n.getLeft());
      dumpCallees(out, level, n.getRight());
      
    }
  }
  
  private void dumpMethod(PrintStream out, int level, String context) {
    printScope(out, level);
    out.print(context);
    // Only nodes with callees open a "{" block, and its contents go one level deeper.
    if (this.getCallees() != null) {
      out.println(" {");
      dumpCallees(out, level + 1, this.getCallees());
      printScope(out, level);
      out.println('}');
    }
    else {
      out.println();
    }
  }
  
  private void printScope(PrintStream out, int level) {
    // Indents three spaces per level, so level 2 gives six spaces; a level of 0 or below prints
    // nothing.
    while (level-- > 0) {
      out.print("   ");
    }
  }
  
}
