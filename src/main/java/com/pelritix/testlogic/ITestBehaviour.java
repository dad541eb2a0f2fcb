/*
 * Lifecycle calls a test class implements: foreground run, background run, terminate and pause.
 */
package com.pelritix.testlogic;

public interface ITestBehaviour {

    void executeBehaviour();

    void executeBehaviourBackground();

    void terminateExecution();

    void pauseExecution();
}
