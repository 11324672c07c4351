/*
 * Declares only a private constant that holds an event number.
 */
package com.velnofen.pics;

public class socialShare {
    private final static int EVENT_OTHER_SOCIAL = 70;	// event number
}
