package org.valvobex.udi.ss.runtime;

import java.util.Set;

import org.aspectj.lang.JoinPoint;

/**
 * This is a thread-local Calling Context Tree (CCT) which only supports binary
 * search tree operations (i.e. search, full traversal and local insertion). 
 * It also holds the receiver and argument types of the calls.
 * 
 */
public final class CCTNodeTL {
  
  /**
   * null only for the root. Compared by reference when searching.
   */
  final JoinPoint.StaticPart jpsp;
  
  /**
   * Same layout as CCTNode: callees roots a binary search tree of callees ordered by identity hash
   * of jpsp, and left and right are siblings. Not synchronized, so one thread owns each tree.
   */
  CCTNodeTL parent;
  int calls;
  int objCounter;
  long objSize;
  
  CCTNodeTL left;
  CCTNodeTL right;
  CCTNodeTL callees;
  
  // set of Types that represents all possible receivers 
  Set<Class<?>> receivers;
  
  // set of Types that represents all posible parameters for this
  // method Call    
  Set<Class<?>> args;
  
  // set of Types that represents all possible return values
  Set<Class<?>> retVals;
  
  // packaged ones
  CCTNodeTL() {
    this.parent = null;
    this.jpsp = null; // root
    this.receivers = null;
    this.args = null;
    this.retVals = null;
    this.calls = 0;
    this.objCounter = 0;
    this.objSize = 0L;
  }
  
  // set one receiver type and one argument type
  CCTNodeTL(final CCTNodeTL parent, JoinPoint.StaticPart jpsp, final Class receiverType, 
      final Class argType, final int calls) {
    this.parent = parent;
    this.jpsp = jpsp;
    if (receiverType != null) {
      // Stores the given class directly, unlike the Object constructor, which stores each object's
      // runtime class.
      this.receivers = new OptHashSet<Class<?>>();
      this.receivers.add(receiverType);
    }
    if (argType != null) {
      this.args = new OptHashSet<Class<?>>();
      this.args.add(argType);
    }
    this.calls = calls;
  }
  
  //This is for define arguments, recever and class
  CCTNodeTL(CCTNodeTL parent, JoinPoint.StaticPart jpsp, final Object receiverType, 
      final Object[] argsTypes, final int calls) {
    this.parent = parent;
    this.jpsp = jpsp;
    if (receiverType != null) {
      this.receivers = new OptHashSet<Class<?>>();
      // Runtime class of the receiver. AspectJ gives a null this for static contexts, which leaves
      // receivers null.
      this.receivers.add(receiverType.getClass());
    }
    if (argsTypes != null) {
      this.args = new OptHashSet<Class<?>>();
      for (final Object argType : argsTypes) {
        // Null arguments have no class and are skipped.
        if (argType != null) {
          this.args.add(argType.getClass());
        }
      }
    }
    this.calls = calls;
  }
  
  public static CCTNodeTL createRoot() {
    return new CCTNodeTL();
  }
  
  /**
   * Finds the callee for jp's static part or inserts it. A match adds calls and records the
   * runtime types of this call's receiver and arguments.
   */
  CCTNodeTL getOrCreateCallee(final JoinPoint jp, final int calls) {
    CCTNodeTL n;
    if ((n = this.callees) == null) {
      return this.callees = new CCTNodeTL(this, jp.getStaticPart(), jp.getThis(), 
          jp.getArgs(), calls);
    }
    final JoinPoint.StaticPart jpsp = jp.getStaticPart();
    final int hash_jpsp = System.identityHashCode(jpsp);
    
    while (true) {
      final JoinPoint.StaticPart n_jpsp = n.jpsp;
      if (n_jpsp == jpsp) {
        // incrementing calls counter
        n.calls += calls;
        
        Object receiverType;
        if ((receiverType = jp.getThis()) != null) {
          n.receivers.add(receiverType.getClass());
        }
        
        Object[] argsType;
        if ((argsType = jp.getArgs()) != null) {
          for (final Object argType : argsType) {
            if (argType != null) {
              n.args.add(argType.getClass());
            }
          }
          return n;
        }
        
        return n;
      }
      else {
        CCTNodeTL lft;
        CCTNodeTL rgt;
        // Ties go left, as in CCTNode, because equal identity hashes need not mean the same static
        // part.
        if (hash_jpsp <= System.identityHashCode(n_jpsp)) {
          if ((lft = n.left) == null) {
            // New nodes take this caller as parent, not the sibling they are linked under.
            return n.left = new CCTNodeTL(this, jpsp, jp.getThis(), jp.getArgs(), calls);
          }
          n = lft;
        }
        else {
          if ((rgt = n.right) == null) {
            return n.right = new CCTNodeTL(this, jpsp, jp.getThis(), jp.getArgs(), calls);
          }
          n = rgt;
        }
      }
    }
  }
  
  /**
   * Like the JoinPoint variant, but takes the argument type as a Class and records at most one
   * argument type.
   */
  CCTNodeTL getOrCreateCallee(final JoinPoint.StaticPart jpsp,
      final Object receiverType, final Class<?> argument, final int calls) {
    CCTNodeTL n;
    if ((n = this.callees) == null) {
      if (receiverType != null) 
        return this.callees = new CCTNodeTL(this, jpsp, receiverType.getClass(), argument, calls);
      else
        return this.callees = new CCTNodeTL(this, jpsp, null, argument, calls);
    }
    
    final int hash_jpsp = System.identityHashCode(jpsp);
    
    while (true) {
      final JoinPoint.StaticPart n_jpsp = n.jpsp;
      if (n_jpsp == jpsp) {
        n.calls += calls;
        
        if (receiverType != null)
          n.receivers.add(receiverType.getClass());
        
        if (argument != null) {
          // argument is already a Class and is stored as given; a node first reached without one
          // has no set yet.
          if (n.args == null) {
            n.args = new OptHashSet<Class<?>>();
          }
          n.args.add(argument);
        }
        return n;
      }
      else {
        CCTNodeTL lft;
        CCTNodeTL rgt;
        if (hash_jpsp <= System.identityHashCode(n_jpsp)) {
          if ((lft = n.left) == null) {
            if (receiverType != null) 
              return n.left = new CCTNodeTL(this, jpsp, receiverType.getClass(), argument, calls);
            else
              return n.left = new CCTNodeTL(this, jpsp, null, argument, calls);
          }
          n = lft;
        }
        else {
          if ((rgt = n.right) == null) {
            if (receiverType != null)
              return n.right = new CCTNodeTL(this, jpsp, receiverType.getClass(), argument, calls);
            else 
              return n.right = new CCTNodeTL(this, jpsp, null, argument, calls);
          }
          n = rgt;
        }
      }
    }
  }
  
}
