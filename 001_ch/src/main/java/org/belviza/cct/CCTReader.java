/*
 * Reads a CCT from a file of Java-serialized objects in a fixed order: the node link array, the
 * dictionary, the signature array, a Metric array, then one value object per Metric in that
 * array's order. The tree is built from the first three before any metric value is read. Each
 * value then goes to the register call picked by its metric's name and type. Progress and timings
 * go to System.err.
 */
package org.belviza.cct;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;

import org.belviza.tree.Metric;

/**
 * Static class reading the CCT from the stream and creating the model.
 *
 *
 */
public class CCTReader {

    /**
     * Reads the file named by the first argument and drops the returned CCT, so only the lines on
     * System.err show the outcome; with no argument, args[0] throws.
     */
    public static void main(String[] args) {
        readCCT(args[0]);
    }

    /**
     * Reads a file (filename) and outputs a CCT
     *
     * @return The <code>CCT</code> build after reading the given file.
     */
    public static CCT readCCT(String filename) {
        String[] dico = null;
        char[] signatures = null;

        // Stays null until the CCT is built, which lets the final return tell an early failure
        // from a late one.
        CCT cct = null;
        try (FileInputStream in = new FileInputStream(filename);
                ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(in))) {
            // Only classes in java.lang and under org.belviza are accepted; any other class
            // stops reading with an exception.
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.lang.*;org.belviza.**;!*"));
            // Every timing printed below is in milliseconds from this point, which comes after the
            // stream header was read.
            long start = System.currentTimeMillis();

            // nodes
            int[] nodes = (int[]) ois.readObject();
            System.err.println("[" + (System.currentTimeMillis() - start) + "]\t nodes read ( " + nodes.length + " )");

            // members
            if (dico == null) {
                dico = (String[]) ois.readObject();
            } else {
                // update
                String[] tmp = (String[]) ois.readObject();
                // Keeps the old entries at their indexes and appends the new ones, so earlier
                // indexes still name the same strings; for example, 5 old and 3 new give 8, with
                // the new ones at 5 to 7.
                String[] newdico = new String[dico.length + tmp.length];
                System.arraycopy(dico, 0, newdico, 0, dico.length);
                System.arraycopy(tmp, 0, newdico, dico.length, tmp.length);
                System.err.println("updated dico with " + tmp.length + " new elements");
                dico = newdico;
            }
            System.err.println("[" + (System.currentTimeMillis() - start) + "]\t dico read");

            // signatures
            if (signatures == null) {
                signatures = (char[]) ois.readObject();
            } else {
                // update
                char[] tmp = (char[]) ois.readObject();
                char[] newSig = new char[signatures.length + tmp.length];
                System.arraycopy(signatures, 0, newSig, 0, signatures.length);
                System.arraycopy(tmp, 0, newSig, signatures.length, tmp.length);
                System.err.println("updated signatures with " + tmp.length + " new elements, total: " + newSig.length);
                signatures = newSig;
            }
            System.err.println("[" + (System.currentTimeMillis() - start) + "]\t signatures read");

            // all the metrics
            Metric[] metrics = (Metric[]) ois.readObject();

            // init walks the node array from index 0, which becomes the root, so nodes must be
            // read before this.
            cct = new CCT(nodes, dico);

            // update signatures
            cct.updateSignatures(signatures);
            cct.init();

            // actual values and static registration of their value;
            // type 0 marks int values, type 6 marks type-index arrays
            for (Metric m : metrics) {
                // Values arrive in the same order as the descriptors, one object each; a cast that
                // does not match the stored object throws and ends the read.
                String name = m.getName();
                int type = m.getType();
                System.err.print("Expecting " + m);
                if (name.equals("invocations") && type == Metric.INT) {
                    cct.registerInvocations((int[]) ois.readObject());
                    System.err.println("OK\t[" + (System.currentTimeMillis() - start) + "]");
                } else if (name.equals("allocatedObjs") && type == Metric.INT) {
                    cct.registerAllocatedObjs((int[]) ois.readObject());
                    System.err.println("OK\t[" + (System.currentTimeMillis() - start));
                } else if (name.equals("allocatedSize") && type == Metric.INT) {
                    cct.registerAllocatedSize((int[]) ois.readObject());
                    System.err.println("OK\t[" + (System.currentTimeMillis() - start));
                } else if (name.equals("receivers") && type == Metric.TYPES) {
                    cct.registerReceivers((char[][]) ois.readObject());
                    System.err.println("OK\t[" + (System.currentTimeMillis() - start));
                } else if (name.equals("args") && type == Metric.TYPES) {
                    cct.registerArgs((char[][]) ois.readObject());
                    System.err.println("OK\t[" + (System.currentTimeMillis() - start));
                } else if (name.equals("returnTypes") && type == Metric.TYPES) {
                    cct.registerReturnTypes((char[][]) ois.readObject());
                    System.err.println("OK\t[" + (System.currentTimeMillis() - start));
                } else if (name.equals("staticReturnTypes") && type == Metric.CHAR) {
                    cct.registerStaticReturnTypes((char[]) ois.readObject());
                    System.err.println("OK\t[" + (System.currentTimeMillis() - start));
                } else {
                    // The unmatched value is still read, so the stream stays aligned with the next
                    // descriptor.
                    ois.readObject();
                    System.err.println("\n" + "Unknown metric ignored: " + m);
                }
            }
            System.err.println("Receiving metric done");

            System.err.println("[" + (System.currentTimeMillis() - start) + "]\t CCT (re)created");

            return cct;
        } catch (Exception e) {
            // A missing file, a class rejected by the filter or a bad cast all end here and are
            // only printed.
            System.err.println("Reading " + filename + " failed: " + e);
        }

        // After a failure, told on System.err, null is returned if it came before the CCT was
        // created, else the CCT filled up to that point.
        return cct;
    }
}
