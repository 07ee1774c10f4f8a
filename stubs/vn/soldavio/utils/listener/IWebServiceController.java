/*
 * Stand-in for the SoldaVio ad SDK's IWebServiceController: hears the ad network's answers.
 */
package vn.soldavio.utils.listener;

import vn.soldavio.utils.action.WebAction;

public interface IWebServiceController {
	public void complete(WebAction code, String data);

	public void error(String data);
}
