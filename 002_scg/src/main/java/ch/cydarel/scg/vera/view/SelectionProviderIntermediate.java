package ch.cydarel.scg.vera.view;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;

/**
 * The selection provider of a view whose selection comes from one of several controls: it forwards
 * the selection events of its current delegate, with itself as their source.
 */
public class SelectionProviderIntermediate implements ISelectionProvider {

	private final ListenerList<ISelectionChangedListener> selectionListeners = new ListenerList<ISelectionChangedListener>();
	private ISelectionProvider delegate = null;

	private final ISelectionChangedListener selectionForwarder = new ISelectionChangedListener() {
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			SelectionChangedEvent forwarded = new SelectionChangedEvent(SelectionProviderIntermediate.this, event.getSelection());
			for (ISelectionChangedListener listener : selectionListeners)
				listener.selectionChanged(forwarded);
		}
	};

	/**
	 * @param newDelegate the provider to forward from; null forwards nothing and gives an empty selection
	 */
	public void setSelectionProviderDelegate(ISelectionProvider newDelegate) {
		if (delegate != null) delegate.removeSelectionChangedListener(selectionForwarder);
		delegate = newDelegate;
		if (newDelegate != null) newDelegate.addSelectionChangedListener(selectionForwarder);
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
}
