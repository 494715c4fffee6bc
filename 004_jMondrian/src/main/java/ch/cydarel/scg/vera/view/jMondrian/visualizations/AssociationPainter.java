/*
 * Draws associations as lines whose endpoints come from two commands that read the association's
 * from and to entities. Either command throws NullPointerException when its end is missing, so an
 * association with a null end fails as soon as that endpoint is requested rather than being drawn
 * dangling.
 */
package ch.cydarel.scg.vera.view.jMondrian.visualizations;

import ch.cydarel.scg.famix.core.interfaces.IAssociation;
import ch.cydarel.scg.famix.core.interfaces.INamedEntity;

import lrg.jMondrian.access.Command;
import lrg.jMondrian.painters.LineEdgePainter;

public class AssociationPainter<A extends IAssociation, E extends INamedEntity> extends LineEdgePainter<A> {

	public AssociationPainter() {
		super(createFromFilter(), createToFilter());
	}

	private static Command<IAssociation, INamedEntity> createFromFilter() {
		return new Command<IAssociation, INamedEntity>() {
			public INamedEntity execute() {
				INamedEntity from = receiver.getFrom();
				if(from == null)
					throw new NullPointerException();
				return from;
			}
		};
	}
	
	private static Command<IAssociation, INamedEntity> createToFilter() {
		return new Command<IAssociation, INamedEntity>() {
			public INamedEntity execute() {
				INamedEntity to = receiver.getTo();
				if(to == null)
					throw new NullPointerException();
				return to;
			}
		};
	}
}
