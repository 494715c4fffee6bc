/*
 * Builds the figure that describes one package. It collects every class reachable from the
 * package's types, including classes nested in classes and classes declared inside methods, sorted
 * by name. Each class becomes one rectangle drawn by a shared ClassPainter, the rectangles use a
 * flow layout, and progress goes to the describer's observer.
 */
package ch.cydarel.scg.vera.view.jMondrian.visualizations.packages;

import ch.cydarel.scg.famix.core.entities.Class;
import ch.cydarel.scg.famix.core.entities.Method;
import ch.cydarel.scg.famix.core.entities.NamedEntity;
import ch.cydarel.scg.famix.core.entities.Package;
import ch.cydarel.scg.vera.view.jMondrian.visualizations.AbstractFamixDescriber;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lrg.jMondrian.figures.Figure;
import lrg.jMondrian.layouts.FlowLayout;

class PackageDescriber extends AbstractFamixDescriber<Package> {

	private static final ClassPainter CLASS_PAINTER = new ClassPainter();
	
	@Override
	public Figure<Package> describe() {
		Figure<Package> in = new Figure<Package>();
		in.observer(observer);
		
		in.nodesUsing(allClasses(receiver), CLASS_PAINTER);
	
		in.layout(new FlowLayout(1.0));
		
		return in;
	}
	
	private List<Class> allClasses(Package container) {
		return NamedEntity.sortedByName(allClassesRec(container.getTypes()));
	}
	
	/**
	 * The recursion descends through class types and method types at any depth. The HashSet keeps
	 * a class that is reached twice only once.
	 */
	private Set<Class> allClassesRec(Set<Class> classes) {
		Set<Class> ret = new HashSet<Class>();
		for (Class clazz : classes) {
			ret.add(clazz);
			ret.addAll(allClassesRec(clazz.getTypes()));
			for (Method meth : clazz.getMethods()) {
				ret.addAll(allClassesRec(meth.getTypes()));
			}
		}
		return ret;
	}
}
