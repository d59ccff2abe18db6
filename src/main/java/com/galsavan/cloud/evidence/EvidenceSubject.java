/*
 * Contract for a subject that registers Observer instances and sends each an icon string on
 * notification.
 */
package com.galsavan.cloud.evidence;

public interface EvidenceSubject {
	
	void addObserver(Observer o);

	void removeObserver(Observer o);

	void notifyObservers(String icon);
}
