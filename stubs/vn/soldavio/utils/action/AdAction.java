/*
 * Stand-in for the SoldaVio ad SDK's AdAction (which network an ad comes from), a part that the
 * first commit lacks.
 */
package vn.soldavio.utils.action;

public enum AdAction {
	SOLDAVIO,
	MEDIATION,
}
