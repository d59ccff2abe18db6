/*
 * Callback that an EvidenceSubject invokes with an icon string.
 */
package com.galsavan.cloud.evidence;

public interface Observer {
	// 更新主题通知
	void Update(String icon);
}
