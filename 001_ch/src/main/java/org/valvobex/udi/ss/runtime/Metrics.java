/*
 * A serializable record of one caller-to-callee edge with a mutable call count; dump prints
 * "[calls]caller->callee", and prints nothing while the count is zero.
 */
package org.valvobex.udi.ss.runtime;

import java.io.PrintStream;
import java.io.Serializable;

public final class Metrics implements Serializable {

        private static final long serialVersionUID = 1L;
        public final String caller;
        public final String callee;
        public int calls;

        public Metrics(String caller, String callee, int calls){
                this.caller = caller;
                this.callee = callee;
                this.calls = calls;
        }

        public void dump(PrintStream out){
                if (calls != 0)
                        out.println("[" + calls + "]" + caller + "->" + callee);
        }

}
