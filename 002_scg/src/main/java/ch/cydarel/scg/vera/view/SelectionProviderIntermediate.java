package ch.cydarel.scg.vera.view;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The selection provider of a view whose selection comes from one of several controls: it forwards
 * the selection (and post selection) events of its current delegate, with itself as their source.
 */
public class SelectionProviderIntermediate implements IPostSelectionProvider {

	private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<ISelectionChangedListener>();
	private final ListenerList<ISelectionChangedListener> postSelectionListeners = new ListenerList<ISelectionChangedListener>();
	private ISelectionProvider delegate = null;

	private final ISelectionChangedListener selectionForwarder = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			fire(selectionListeners, event.getSelection());
		}
	};

	private final ISelectionChangedListener postSelectionForwarder = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			fire(postSelectionListeners, event.getSelection());
		}
	};

	/**
	 * @param newDelegate the provider to forward from; null forwards nothing and gives an empty selection
	 */
	public void setSelectionProviderDelegate(ISelectionProvider newDelegate) {
		if (delegate == newDelegate) return;
		if (delegate != null) {
			delegate.removeSelectionChangedListener(selectionForwarder);
			if (delegate instanceof IPostSelectionProvider)
				((IPostSelectionProvider) delegate).removePostSelectionChangedListener(postSelectionForwarder);
		}
		delegate = newDelegate;
		if (newDelegate != null) {
			newDelegate.addSelectionChangedListener(selectionForwarder);
			if (newDelegate instanceof IPostSelectionProvider)
				((IPostSelectionProvider) newDelegate).addPostSelectionChangedListener(postSelectionForwarder);
		}
	}

	private void fire(ListenerList<ISelectionChangedListener> listeners, ISelection selection) {
		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);
		for (ISelectionChangedListener listener : listeners)
			listener.selectionChanged(event);
	}

	@Override
	public ISelection getSelection() {
		return delegate == null ? StructuredSelection.EMPTY : delegate.getSelection();
	}

	@Override
	public void setSelection(ISelection selection) {
		if (delegate != null) delegate.setSelection(selection);
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}

	@Override
	public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
		postSelectionListeners.add(listener);
	}

	@Override
	public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
		postSelectionListeners.remove(listener);
	}
}
