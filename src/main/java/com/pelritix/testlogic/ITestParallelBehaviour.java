/*
 * Declares one entry point, executeParallelBehavoiur, for implementing classes to provide.
 */
package com.pelritix.testlogic;

public interface ITestParallelBehaviour {

    void executeParallelBehavoiur();
}
