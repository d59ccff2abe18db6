/*
 * Callback interface that hands an evidence id back to the caller.
 */
package com.galsavan.cloud.act;

public interface IGetEvid {
	public void getEvidInfo(String evidId);
}
