/*
 * A marker type that DialogScreen compares by reference to find which open dialogs to dismiss.
 */
package com.rennovel.ddtr.game;

public interface DialogIdentifier {
}
