/*
 * Builds a Fame metamodel repository that holds the core FAMIX 3.0 metamodel plus the four JavaEE
 * extension interfaces, and can write it out as an MSE file. main calls metamodel, which creates
 * an empty repository and fills it through importInto. importInto loads the core metamodel before
 * registering the extension types.
 */
package ch.cydarel.scg.famix.javaee;

import ch.akuhn.fame.MetaRepository;
import ch.cydarel.scg.famix.core.FAMIX30MetaModel;
import ch.cydarel.scg.famix.javaee.interfaces.IJavaEEClass;
import ch.cydarel.scg.famix.javaee.interfaces.IJavaEEMethod;
import ch.cydarel.scg.famix.javaee.interfaces.ITypeArgument;
import ch.cydarel.scg.famix.javaee.interfaces.ITypeVariable;

import java.io.FileWriter;
import java.io.IOException;

public class FAMIX30JavaEEModel {
    
    public static void main(String[] args) throws IOException {
    	// The relative path is resolved against the working directory, and try-with-resources
    	// closes the writer even if the export throws.
    	try (FileWriter file = new FileWriter("src/main/java/ch/cydarel/scg/famix/javaee/FAMIX JavaEE.mse")) {
    		FAMIX30JavaEEModel.metamodel().exportMSE(file);
    	}
    }
    
    public static MetaRepository metamodel() {
    	MetaRepository ret = new MetaRepository();
        importInto(ret);
        return ret;
    }
    
	/**
	 * Imports the model elements into the target repository. 
	 * @param metamodel the repository to import into
	 */
	public static void importInto(MetaRepository metamodel) {
	    FAMIX30MetaModel.importInto(metamodel);
	    metamodel.with(IJavaEEClass.class);
		metamodel.with(IJavaEEMethod.class);
		metamodel.with(ITypeArgument.class);
		metamodel.with(ITypeVariable.class);
	}
    
}
