/*
 * Outcomes MyWebClient reports through Utils.responseCallback: loaded, failed, opened, closed.
 */
package vn.soldavio.utils.action;

public enum ResponseAction {
	SUCCESS,
	FAIL,
	OPEN,
	CLOSE,
}
