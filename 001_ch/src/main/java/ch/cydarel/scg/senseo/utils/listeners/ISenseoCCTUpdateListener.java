package ch.cydarel.scg.senseo.utils.listeners;

import org.belviza.cct.CCT;

/**
 * Told by {@link SenseoGlobalDispatcher} that a project got a new calling context tree.
 */
public interface ISenseoCCTUpdateListener {

	public void updateCCT(String projectName, CCT cct);
}
