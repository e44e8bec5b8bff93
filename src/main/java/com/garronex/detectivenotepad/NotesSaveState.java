/*
 * Holds the two lists read from the save file: icon drawable ids in grid order and player names in
 * field order.
 */
package com.garronex.detectivenotepad;

import java.util.ArrayList;

public class NotesSaveState {
    public ArrayList<Integer> iconsSaveState = null;
    public ArrayList<String> playersSaveState = null;

    public NotesSaveState(ArrayList<Integer> iconsState, ArrayList<String> playersState) {
        iconsSaveState = iconsState;
        playersSaveState = playersState;
    }

    public void setSaveStates(ArrayList<Integer> iconsState, ArrayList<String> playersState) {
        iconsSaveState = iconsState;
        playersSaveState = playersState;
    }
}
