/*
 * Platform side that shows a DialogRequest and reports whether a dialog is up.
 */
package com.rennovel.ddtr.platform;

import com.rennovel.ddtr.game.DialogRequest;

public interface GameDialogProvider {
	public void processDialog(DialogRequest request);

	public boolean hasDialog();
}
