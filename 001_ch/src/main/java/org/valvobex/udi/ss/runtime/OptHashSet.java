package org.valvobex.udi.ss.runtime;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * Name:
 * 	OptHashSet<br>
 * 
 * Purpose:<br>
 * 	It is a replacement of java's HashSets. It provides the functionality
 * 	only where we require it in our case (addition). Since accesses are
 * 	very fast at runtime, we always expect a linear access to the elements.
 * 
 * Restriction(s)<br>
 * 	- READ THE RESTRICTIONS ALSO FOR OptSynchHashSet <br/>
 * 	- This class is NOT SYNCHRONIZED.<br/>
 * 	
 * 	- The access to methods is limited in order to increase the performance.
 *        Right now we only provide add() access to the elements and a linear access,
 *        via toArray();
 * 	- The Object used as a key of the map is the Object class.
 * 
 * 
 */
public class OptHashSet<E> implements Set<E> {

    private static final int DEFAULT_START_SIZE = 10;

    private static final int INCREMENT_FACTOR = 2;

    /** The size of the presented array. Of course, it is not the exact number
     * of the elements stored inside the Set (it is at least) 
     */
    private int size = DEFAULT_START_SIZE;

    /** Count of the stored elements until now. */
    private int insertedElements = 0;

    /** The array storing the set's elements. */
    private Object objs[];

    /** Contsruct a HashSet */
    public OptHashSet() {
        this.objs = new Object[DEFAULT_START_SIZE];
    }

    /** Contsruct a HashSet with a start-size */
    public OptHashSet(int startSize) {
        // startSize must be at least 1: with 0 the first add or contains takes a remainder by zero
        // and throws ArithmeticException.
        this.objs = new Object[startSize];
        this.size = startSize;
    }

    /** This is a simplified add method - it is not synchronized; the array
     * grows once it is full.<br>
     *
     * Note: Not recommended to use in multithread applications because of a lack of 
     * mutex + unsynch data fields        
     */
    public boolean add(E o) {
        // calculate the identity hash code
        int pos = System.identityHashCode(o) % size;

        // try to find a place in the array
        while (objs[pos] != null) {

            // Linear probing: an occupied slot is compared with equals, then the probe steps to
            // the next slot, wrapping from size-1 to 0. The loop always ends because the table is
            // grown before it is ever full.
            if (objs[pos].equals(o) == true) return false;
            pos++;
            pos = pos % size;
        }
        // give it a place
        objs[pos] = o;

        // count it
        insertedElements++;

        // check to see if the array is full 
        // - we add an element and then we increase the size every time the 
        // - array is full - even if we are not done -
        if (insertedElements == size) {

            // Grows as soon as the count reaches the capacity, so a later add always finds an
            // empty slot: with the default size the 10th insert doubles it to 20. Every element
            // is placed again from its hash slot in the larger array, where later adds probe.
            int newsize = size * INCREMENT_FACTOR;
            Object[] newobjs = new Object[newsize];
            for (Object obj : objs) {
                int newpos = System.identityHashCode(obj) % newsize;
                while (newobjs[newpos] != null) newpos = (newpos + 1) % newsize;
                newobjs[newpos] = obj;
            }
            size = newsize;
            objs = newobjs;
        }

        return true;
    }

    /**
     * Every Set method other than add, contains and toArray prints a warning and ends the JVM with
     * exit status -30.
     */
    public boolean addAll(Collection<? extends E> c) {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);
        return false;
    }

    public void clear() {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);        
    }

    public boolean contains(Object o) {

        // Checks every slot once, starting at the hash slot and wrapping around, and does not stop
        // at an empty slot; with size 10 and start 7 it visits 7, 8, 9, 0, ..., 6.
        int startingPos = System.identityHashCode(o) % size;
        int pos = startingPos;
        do {
            if (objs[pos] != null && objs[pos].equals(o)) {
                return true;
            }
            pos = (pos + 1) % size;
        } while ((pos % size) != startingPos);

        return false;
    }

    public boolean containsAll(Collection<?> c) {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);
        return false;
    }

    public boolean isEmpty() {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);
        return false;
    }

    public Iterator<E> iterator() {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);
        return null;
    }

    public boolean remove(Object o) {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);
        return false;
    }

    public boolean removeAll(Collection<?> c) {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);
        return false;
    }

    public boolean retainAll(Collection<?> c) {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);
        return false;
    }

    public int size() {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);
        return 0;
    }

    /**
     * Hands out the backing array itself, with its null slots and spare capacity, so callers must
     * skip nulls, and writes into it change the set.
     */
    public Object[] toArray() {
        // FIXME get only how many we have and not all of the array
        return this.objs;
    }

    public <T> T[] toArray(T[] a) {
        System.out
        .println("[OptHashSet] Warning! Not implemented!");
        System.exit(-30);
        return null;
    }

}
