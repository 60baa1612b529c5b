/*
 * Single-method callback contract: implementers supply the action that execute runs.
 */
package com.ralvitra.liveness.sample.processimp;

public interface CallBackInterface {
    void execute();
}
