/*
 * Game-wide events; here there is only one, for returning to the menu.
 */
package com.rennovel.ddtr.game;

public enum GameEvent {
    TO_MENU,
}
