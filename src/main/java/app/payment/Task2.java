/*
 * Declares one action that takes no arguments and returns nothing.
 */
package app.payment;

public interface Task2 {

    void run();
}
