/*
 * Identifiers for the game's dialogs, used to show and later dismiss them.
 */
package com.rennovel.ddtr.game;

public enum GameDialogIdentifier implements DialogIdentifier {
    BUY_LIFE,
    BACK_TO_MENU,
    ASK_BUY,
    ASK_UPDATE;
}
