/*
 * Stand-in for the game runner's base of social and ad extension classes; the runner's own one
 * adds nothing that this extension calls.
 */
package com.velnofen.pics;

public class RunnerSocial {
}
