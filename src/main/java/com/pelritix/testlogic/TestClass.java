/*
 * Wraps a test behaviour and forwards each call to it. Only the field set by the chosen
 * constructor is non-null, so execute, executeBackground, terminateExecution and pauseExecution
 * need the ITestBehaviour constructor, and executeParallel needs the ITestParallelBehaviour one.
 */
package com.pelritix.testlogic;

/**
 * @Description: manage Using Behaviour pattern
 */

public class TestClass {

    public ITestBehaviour behaviour;
    public ITestParallelBehaviour parallelBehaviour;

    public TestClass(ITestBehaviour behaviour){
        this.behaviour = behaviour;
    }

    public TestClass(ITestParallelBehaviour parallelBehaviour) {
        this.parallelBehaviour = parallelBehaviour;
    }

    /**
     * Leaves both behaviours null, so one must be assigned to its public field before any call is
     * forwarded.
     */
    public TestClass() {

    }

    public void execute(){
        behaviour.executeBehaviour();
    }

    public void executeBackground(){
        behaviour.executeBehaviourBackground();
    }

    public void executeParallel(){
        parallelBehaviour.executeParallelBehavoiur();
    }

    public void terminateExecution(){
        behaviour.terminateExecution();
    }

    public void pauseExecution(){
        behaviour.pauseExecution();
    }
}
