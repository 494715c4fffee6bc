package ch.cydarel.scg.famix.core.entities;

import ch.cydarel.scg.famix.core.interfaces.IInvocation;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A call from a sender to one of its candidate methods.
 */
public class Invocation extends SourcedEntity implements IInvocation {

	private Method sender = null;
	private final Set<Method> candidates = new LinkedHashSet<Method>();

	public Invocation() {
	}

	/**
	 * Also adds this invocation to the sender's outgoing invocations.
	 */
	public void setSender(Method sender) {
		this.sender = sender;
		sender.getOutgoingInvocations().add(this);
	}

	/**
	 * Also adds this invocation to the candidate's incoming invocations.
	 */
	public void addCandidate(Method candidate) {
		candidates.add(candidate);
		candidate.getIncomingInvocations().add(this);
	}

	@Override
	public Collection<Method> getCandidates() {
		return candidates;
	}

	@Override
	public Method getFrom() {
		return sender;
	}

	/**
	 * The first candidate, or null.
	 */
	@Override
	public Method getTo() {
		return candidates.isEmpty() ? null : candidates.iterator().next();
	}
}
