/*
 * Checked exception thrown when the product page fetch fails; callers then enter the check-failed
 * state.
 */
package com.obdenix.notifiers.android4instockalarm.service;

public class DidNotSucceedToCheckWebpageException extends Exception {

	private static final long serialVersionUID = -2467107617793954420L;

}
